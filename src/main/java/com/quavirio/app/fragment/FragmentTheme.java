/*
 * Theme list drawn as name rows; tapping a row stores that theme's start and end colours and asks
 * the host to repaint.
 */
package com.quavirio.app.fragment;

import android.widget.ArrayAdapter;

import com.quavirio.app.XRadioFragmentActivity;
import com.quavirio.app.model.DataManager;
import com.quavirio.app.model.ThemeModel;
import com.quavirio.app.ypylibs.fragment.YPYFragment;

import java.util.ArrayList;

import unnamed.AppPreferences;

/** The theme rows; a tap keeps the theme's colours and repaints the screen. */
public class FragmentTheme extends YPYFragment {

    @Override
    protected void loadData() {
        ArrayList<ThemeModel> themes = DataManager.getInstance(requireContext()).getListData(type);
        ArrayList<String> names = new ArrayList<>();
        for (ThemeModel theme : themes) names.add(theme.getName());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ThemeModel theme = themes.get(position);
            // The colours are stored before applyTheme runs, since applyTheme reads them back
            // through getThemeGradient; in the other order it would paint the previous theme.
            AppPreferences.setThemeColors(requireContext(), theme.getStartColor(), theme.getEndColor());
            ((XRadioFragmentActivity<?>) requireActivity()).applyTheme();
        });
    }
}
