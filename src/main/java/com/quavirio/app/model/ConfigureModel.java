/*
 * Holds the endpoint, API key and online flag read from a config JSON object; a missing key gives
 * an empty string or false rather than an error.
 */
package com.quavirio.app.model;

import org.json.JSONObject;

public class ConfigureModel {
    private final String urlEndPoint;
    private final String apiKey;
    private final boolean onlineApp;

    public ConfigureModel(JSONObject o) {
        urlEndPoint = o.optString("end_point");
        apiKey = o.optString("api_key");
        onlineApp = o.optBoolean("online_app");
    }

    public String getUrlEndPoint() {
        return urlEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isOnlineApp() {
        return onlineApp;
    }
}
