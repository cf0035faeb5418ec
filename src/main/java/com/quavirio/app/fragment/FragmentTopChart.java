/*
 * Top-chart list that updates matching stations' favourite marks in place, then redraws its rows.
 */
package com.quavirio.app.fragment;

/** The top-chart tab. */
public class FragmentTopChart extends FragmentDetailList {

    public void updateFavorite(long id, boolean isFavorite) {
        for (int i = 0; i < radios.size(); i++) {
            if (radios.get(i).getId() == id) radios.get(i).setFavorite(isFavorite);
        }
        refresh();
    }
}
