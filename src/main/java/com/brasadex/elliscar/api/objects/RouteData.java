package com.brasadex.elliscar.api.objects;

import com.google.gson.JsonArray;

/**
 * Body of the bus route upload: a '%'-separated token and one '%'-separated text per point.
 * Serialised by Gson, so the field names are the JSON keys.
 */
public class RouteData {
    private String token;
    private JsonArray elements;

    public void setToken(String token) {
        this.token = token;
    }

    public void setElements(JsonArray elements) {
        this.elements = elements;
    }
}
