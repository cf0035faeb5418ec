package com.quavirio.app.ypylibs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A list page. Its arguments: "type" (what it lists), "name_screen" and "is_tab". A tab page
 * loads when it is shown first or its tab is selected; a detail page loads when it is shown.
 */
public abstract class YPYFragment extends Fragment {
    protected ListView listView;
    protected int type;
    private boolean loadWhenReady;
    private boolean loading;
    private boolean loaded;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the type is 0.
        type = getArguments() != null ? getArguments().getInt("type") : 0;
        listView = new ListView(inflater.getContext());
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view starts with an empty list, so the page must load again even if an earlier
        // view had loaded.
        loaded = false;
        // A page with no arguments, or one that is not a tab, loads at once. A tab loads only if
        // it is the first tab or was asked to load before its view existed.
        if (loadWhenReady || getArguments() == null || !getArguments().getBoolean("is_tab")) {
            startLoadData();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public String getScreenName() {
        return getArguments() != null ? getArguments().getString("name_screen") : null;
    }

    public void setFirstTab(boolean firstTab) {
        loadWhenReady = firstTab;
    }

    /** Loads the list once; before the page has its view, as soon as it has. */
    public void startLoadData() {
        // Remembered so that onViewCreated can load a page that was asked for before it had a
        // view.
        loadWhenReady = true;
        // Before onCreateView there is no list to fill, so loading waits for onViewCreated.
        if (loaded || listView == null) return;
        loading = true;
        loadData();
        loaded = true;
        loading = false;
    }

    protected abstract void loadData();
}
