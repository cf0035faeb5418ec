/*
 * Holds one radio station parsed from a JSON object. The stream link, artwork, genre id, tags and
 * social links are fixed when the object is built, and missing keys become 0 or an empty string
 * because the opt getters never throw. Only the track text and the favourite flag can change
 * later. The player service writes the track text when stream metadata arrives, and the favourite
 * flag is set through its setter.
 */
package com.quavirio.app.model;

import android.text.TextUtils;

import org.json.JSONObject;

import unnamed.RadioItem;

public class RadioModel implements RadioItem {
    private final long id;
    private final long genreId;
    private final String name;
    private final String tags;
    private final String linkRadio;
    private final String artWork;
    private final String urlFacebook;
    private final String urlTwitter;
    private final String urlWebsite;
    private final String urlInstagram;
    /**
     * Starts null and is later given "artist - title", or just the title, once the stream's
     * metadata has been read.
     */
    private String metaData;
    private boolean favorite;

    public RadioModel(JSONObject o) {
        id = o.optLong("id");
        genreId = o.optLong("genre_id");
        name = o.optString("name");
        tags = o.optString("tags");
        linkRadio = o.optString("link");
        artWork = o.optString("art");
        urlFacebook = o.optString("facebook");
        urlTwitter = o.optString("twitter");
        urlWebsite = o.optString("website");
        urlInstagram = o.optString("instagram");
    }

    @Override
    public long getId() {
        return id;
    }

    public long getGenreId() {
        return genreId;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    public String getLinkRadio() {
        return linkRadio;
    }

    /** The artwork link; a relative one is resolved against the end point. */
    public String getArtWork(String endPoint) {
        // Empty links and links that contain a scheme separator are returned unchanged. Anything
        // else is treated as relative: "img/a.png" with end point "E/" gives "E/img/a.png", and a
        // null end point leaves "img/a.png".
        if (TextUtils.isEmpty(artWork) || artWork.contains("://")) return artWork;
        return (endPoint != null ? endPoint : "") + artWork;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    /** The stream's current track, as its metadata gives it. */
    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
