/*
 * Holds the UI layout choices read from a JSON object as integer codes. Absent keys read as 0,
 * except the player layout, which defaults to 6.
 */
package com.quavirio.app.model;

import org.json.JSONObject;

public class UIConfigModel {
    private final int isFullBg;
    private final int uiPlayer;
    private final int uiGenre;
    private final int uiThemes;

    public UIConfigModel(JSONObject o) {
        isFullBg = o.optInt("full_bg");
        uiPlayer = o.optInt("ui_player", 6);
        uiGenre = o.optInt("ui_genre");
        uiThemes = o.optInt("ui_themes");
    }

    public int getIsFullBg() {
        return isFullBg;
    }

    public int getUiPlayer() {
        return uiPlayer;
    }

    public int getUiGenre() {
        return uiGenre;
    }

    public int getUiThemes() {
        return uiThemes;
    }
}
