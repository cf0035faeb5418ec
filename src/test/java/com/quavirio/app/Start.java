/*
 * Builds each of two main activities under Robolectric and prints what its first screen shows,
 * asserting nothing. Both methods register the shipped streams before building the activity and
 * call Host.run after setup, so views are read only after that. multi prints the action bar title,
 * each tab label and each station with its tags from the first pager page; single prints the
 * title, the player's song and artist text and the label of every shown social button.
 */
package com.quavirio.app;

import android.widget.ListView;

import com.quavirio.app.model.RadioModel;
import com.quavirio.app.ypylibs.fragment.YPYFragmentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts a program under Robolectric, its host here, and prints what its first screen shows:
 * mvn -q test -Dtest=Start#multi (or Start#single). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void multi() {
        Host.registerShippedStreams();
        XMultiRadioMainActivity activity = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        Host.run();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (int i = 0; i < activity.binding.tabLayout.getTabCount(); i++) {
            System.out.println("Tab: " + activity.binding.tabLayout.getTabAt(i).getText());
        }
        // The casts assume the first page's view is a ListView whose items are RadioModel; any
        // other layout throws ClassCastException here.
        ListView list = (ListView) ((YPYFragmentAdapter) activity.binding.viewPager.getAdapter()).getItem(0).getView();
        for (int i = 0; i < list.getCount(); i++) {
            RadioModel radio = (RadioModel) list.getItemAtPosition(i);
            System.out.println("Station: " + radio.getName() + " (" + radio.getTags() + ")");
        }
    }

    @Test
    public void single() {
        Host.registerShippedStreams();
        XSingleRadioMainActivity activity = Robolectric.buildActivity(XSingleRadioMainActivity.class).setup().get();
        Host.run();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Station: " + activity.binding.layoutPlayer.tvSongTitle.getText()
                + " (" + activity.binding.layoutPlayer.tvArtist.getText() + ")");
        for (android.view.View layout : new android.view.View[]{activity.binding.layoutPlayer.layoutFacebook,
                activity.binding.layoutPlayer.layoutTwitter, activity.binding.layoutPlayer.layoutWebsite,
                activity.binding.layoutPlayer.layoutInstagram}) {
            // Hidden buttons are skipped; each label is read from the layout's first child, which
            // must be a TextView or the cast fails.
            if (layout.isShown()) {
                System.out.println("Button: " + ((android.widget.TextView) ((android.view.ViewGroup) layout).getChildAt(0)).getText());
            }
        }
    }
}
