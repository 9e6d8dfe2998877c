package com.brasadex.elliscar.api.objects;

import com.google.gson.JsonObject;

/**
 * One GPS point of a multiple-GPS upload. Serialised by Gson, so the field names are the JSON
 * keys. The accelerometer samples go either as the text g or as the object gArray.
 */
public class GpsData {
    private String date;
    private String datetime;
    private String g;
    private JsonObject gArray;
    private long timestamp;
    private double latitude;
    private double longitude;

    public void setDate(String date) {
        this.date = date;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setG(String g) {
        this.g = g;
    }

    public void setGArray(JsonObject gArray) {
        this.gArray = gArray;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
