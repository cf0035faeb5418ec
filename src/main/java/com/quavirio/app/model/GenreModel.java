/*
 * Holds a genre read from a JSON object: its numeric id and its name, which fall back to 0 and an
 * empty string when the keys are absent.
 */
package com.quavirio.app.model;

import org.json.JSONObject;

public class GenreModel {
    private final long id;
    private final String name;

    public GenreModel(JSONObject o) {
        id = o.optLong("id");
        name = o.optString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
