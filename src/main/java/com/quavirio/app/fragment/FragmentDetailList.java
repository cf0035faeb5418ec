package com.quavirio.app.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavirio.app.R;
import com.quavirio.app.XMultiRadioMainActivity;
import com.quavirio.app.model.DataManager;
import com.quavirio.app.model.RadioModel;
import com.quavirio.app.ypylibs.fragment.YPYFragment;

import java.util.ArrayList;

/**
 * Station rows (name, tags, a favourite toggle): the stations of a type, of the genre "cat_id"
 * (type 7) or matching "search_data" (type 8). A tap plays the station with the list shown.
 */
public class FragmentDetailList extends YPYFragment {
    /**
     * Replaced on every loadData. The adapter and the click handler read this same list.
     */
    protected ArrayList<RadioModel> radios = new ArrayList<>();
    private ArrayAdapter<RadioModel> adapter;

    @Override
    protected void loadData() {
        DataManager dataManager = DataManager.getInstance(requireContext());
        if (type == 7) {
            // requireArguments throws when the fragment has no arguments; types 7 and 8 need them.
            radios = dataManager.getRadiosOfGenre(requireArguments().getLong("cat_id"));
        } else if (type == 8) {
            radios = dataManager.searchRadios(requireArguments().getString("search_data"));
        } else {
            radios = dataManager.getListData(type);
        }
        // A new adapter on every load, because ArrayAdapter keeps the list it was given.
        adapter = new ArrayAdapter<RadioModel>(requireContext(), R.layout.item_radio, R.id.tv_name, radios) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                RadioModel radio = getItem(position);
                ((TextView) row.findViewById(R.id.tv_name)).setText(radio.getName());
                ((TextView) row.findViewById(R.id.tv_tags)).setText(radio.getTags());
                CheckBox favorite = row.findViewById(R.id.cb_favorite);
                favorite.setChecked(radio.isFavorite());
                // Set on every bind, because recycled rows would otherwise keep the previous
                // station's handler.
                favorite.setOnClickListener(v -> activity().toggleFavorite(radio, type));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                activity().onRadioSelected(radios.get(position), radios));
    }

    private XMultiRadioMainActivity activity() {
        return (XMultiRadioMainActivity) requireActivity();
    }

    /** Shows the stations that match a new query in the same list. */
    public void startSearch(String query) {
        // The query is written into the arguments, so every later loadData searches with it.
        requireArguments().putString("search_data", query);
        // Without a list view the query is only stored.
        if (listView != null) loadData();
    }

    /** Brings the rows' favourite marks up to date. */
    protected void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
