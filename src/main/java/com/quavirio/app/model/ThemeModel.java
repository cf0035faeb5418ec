package com.quavirio.app.model;

import org.json.JSONObject;

/** A background theme: a name and the two colours of its gradient. */
public class ThemeModel {
    private final String name;
    private final String startColor;
    private final String endColor;

    /**
     * Missing colours give empty strings, not null.
     */
    public ThemeModel(JSONObject o) {
        name = o.optString("name");
        startColor = o.optString("start_color");
        endColor = o.optString("end_color");
    }

    public String getName() {
        return name;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }
}
