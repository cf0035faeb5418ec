/*
 * Feeds a fixed list of fragments to a view pager. Before serving them, it removes any fragments
 * that the fragment manager restored under the same pager id, so only the given instances are
 * shown.
 */
package com.quavirio.app.ypylibs.fragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/** Serves the given pages to the pager. */
public class YPYFragmentAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public YPYFragmentAdapter(FragmentManager manager, ArrayList<Fragment> fragments, View pager) {
        // With this behaviour only the visible page is resumed; the pages beside it stop at the
        // started state.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        // Pages that the manager restored for this pager are dropped: the given ones replace them.
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getId() == pager.getId() && !fragments.contains(fragment)) transaction.remove(fragment);
        }
        // commitNow applies the removal before the constructor returns, so the stale pages are
        // gone before the pager first asks for items.
        transaction.commitNow();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The list is held as passed, not copied, so changes to it must be followed by notifying
        // the adapter.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
