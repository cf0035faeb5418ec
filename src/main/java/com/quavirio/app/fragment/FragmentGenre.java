/*
 * Genre list drawn as plain name rows from the list-type data; tapping a row hands that genre to
 * the main activity to open its stations.
 */
package com.quavirio.app.fragment;

import android.widget.ArrayAdapter;

import com.quavirio.app.XMultiRadioMainActivity;
import com.quavirio.app.model.DataManager;
import com.quavirio.app.model.GenreModel;
import com.quavirio.app.ypylibs.fragment.YPYFragment;

import java.util.ArrayList;

/** The genre rows; a tap opens the genre's stations. */
public class FragmentGenre extends YPYFragment {

    @Override
    protected void loadData() {
        ArrayList<GenreModel> genres = DataManager.getInstance(requireContext()).getListData(type);
        ArrayList<String> names = new ArrayList<>();
        for (GenreModel genre : genres) names.add(genre.getName());
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        // The position indexes genres directly, because names was built from it with one entry per
        // genre in the same order.
        listView.setOnItemClickListener((parent, view, position, id) ->
                ((XMultiRadioMainActivity) requireActivity()).openGenre(genres.get(position)));
    }
}
