package com.quavirio.app.fragment;

/** The favourite tab: the marked stations. */
public class FragmentFavorite extends FragmentDetailList {

    public void notifyFavoriteChanged() {
        // Favourites are a freshly filtered list on each load, so a reload drops unmarked stations
        // and adds new ones.
        if (listView != null) loadData();
    }
}
