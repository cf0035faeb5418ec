/*
 * Loads the bundled data.json once per application context into configuration models and into
 * lists of stations, single-app stations, genres and themes. Each station is marked favourite when
 * its id is in the stored set. Screens read lists by type through getListData, filter stations by
 * genre or search text, and flip favourites. A flip updates both the shared station object and the
 * stored id set.
 */
package com.quavirio.app.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import unnamed.AppPreferences;

/**
 * The app's data, read once from assets/data.json: configuration, stations, genres and themes.
 * List types: 2 top chart, 3 genres, 4 themes, 5 favourites, 9 the single-station app's list.
 */
public class DataManager {
    /**
     * Shared by every caller; it is replaced only when a different application context is passed.
     */
    private static DataManager instance;

    private final Context context;
    private ConfigureModel configure;
    private UIConfigModel uiConfig;
    private final ArrayList<RadioModel> radios = new ArrayList<>();
    private final ArrayList<RadioModel> singleRadios = new ArrayList<>();
    private final ArrayList<GenreModel> genres = new ArrayList<>();
    private final ArrayList<ThemeModel> themes = new ArrayList<>();

    /** One instance for the running application. */
    public static synchronized DataManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DataManager(app);
        }
        return instance;
    }

    private DataManager(Context context) {
        this.context = context;
        // Any failure while reading or parsing is printed and swallowed. The lists keep whatever
        // was added before the failure, and configure or uiConfig stay null if their objects were
        // not reached.
        try (InputStream in = context.getAssets().open("data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            configure = new ConfigureModel(data.getJSONObject("config"));
            uiConfig = new UIConfigModel(data.getJSONObject("ui"));
            Set<String> favorites = AppPreferences.getFavorites(context);
            JSONArray array = data.getJSONArray("radios");
            for (int i = 0; i < array.length(); i++) {
                RadioModel radio = new RadioModel(array.getJSONObject(i));
                // Favourites are stored as decimal id strings; for example, id 12 matches "12".
                radio.setFavorite(favorites.contains(String.valueOf(radio.getId())));
                radios.add(radio);
            }
            array = data.getJSONArray("single");
            // Single stations are not marked from the favourite set.
            for (int i = 0; i < array.length(); i++) singleRadios.add(new RadioModel(array.getJSONObject(i)));
            array = data.getJSONArray("genres");
            for (int i = 0; i < array.length(); i++) genres.add(new GenreModel(array.getJSONObject(i)));
            array = data.getJSONArray("themes");
            for (int i = 0; i < array.length(); i++) themes.add(new ThemeModel(array.getJSONObject(i)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ConfigureModel getConfigure() {
        return configure;
    }

    public UIConfigModel getUiConfig() {
        return uiConfig;
    }

    public RadioModel getSingleRadio() {
        return singleRadios.isEmpty() ? null : singleRadios.get(0);
    }

    /** The list of the given type; genres and themes hold their own models. */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getListData(int type) {
        // Types 2, 3, 4 and 9 return the manager's own lists, so callers share them. Type 5 builds
        // a new list of the currently marked stations, and any other type returns null.
        switch (type) {
            case 2:
                return (ArrayList<T>) radios;
            case 3:
                return (ArrayList<T>) genres;
            case 4:
                return (ArrayList<T>) themes;
            case 5:
                ArrayList<RadioModel> favorites = new ArrayList<>();
                for (RadioModel radio : radios) if (radio.isFavorite()) favorites.add(radio);
                return (ArrayList<T>) favorites;
            case 9:
                return (ArrayList<T>) singleRadios;
            default:
                return null;
        }
    }

    /**
     * A new list of the stations with that genre id, in file order; empty when none match.
     */
    public ArrayList<RadioModel> getRadiosOfGenre(long genreId) {
        ArrayList<RadioModel> list = new ArrayList<>();
        for (RadioModel radio : radios) if (radio.getGenreId() == genreId) list.add(radio);
        return list;
    }

    /** The stations whose name or tags contain the query, ignoring case. */
    public ArrayList<RadioModel> searchRadios(String query) {
        ArrayList<RadioModel> list = new ArrayList<>();
        // A null query becomes empty, and an empty key matches every station. Leading and trailing
        // spaces are trimmed, so " Jazz" matches a station tagged "smooth jazz".
        String key = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (RadioModel radio : radios) {
            String text = (radio.getName() + " " + radio.getTags()).toLowerCase(Locale.ROOT);
            if (text.contains(key)) list.add(radio);
        }
        return list;
    }

    /** Marks or unmarks the station as a favourite, keeps the choice and returns the new state. */
    public boolean toggleFavorite(RadioModel radio) {
        // The object is flipped first, so the same station instance shown in other lists sees the
        // new state. Its id is then added to or removed from the stored set.
        radio.setFavorite(!radio.isFavorite());
        Set<String> ids = AppPreferences.getFavorites(context);
        String id = String.valueOf(radio.getId());
        if (radio.isFavorite()) ids.add(id);
        else ids.remove(id);
        AppPreferences.setFavorites(context, ids);
        return radio.isFavorite();
    }

    /** True when both lists hold the same stations in the same order. */
    public boolean isSameList(ArrayList<RadioModel> first, ArrayList<RadioModel> second) {
        // Uses ArrayList.equals, which needs the same size and element-wise equals in order; a
        // null first list gives false.
        return first != null && first.equals(second);
    }
}
