package com.brasadex.elliscar.model.trips;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One GPS point of a trip as the server sends it. Gson maps the JSON keys latitude, longitude and
 * alert to these fields. alert holds the raw comma-separated alerts of the point; alerts holds the
 * ones parsed from it.
 */
public class TripGPS implements Serializable {

    /**
     * Null when the server sends no coordinate; such points are left off the map.
     */
    private Double latitude;
    private Double longitude;
    private String alert;
    /**
     * Initialised so a point never returns a null list from getAlerts.
     */
    private List<TripAlert> alerts = new ArrayList<>();

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getAlert() {
        return alert;
    }

    public List<TripAlert> getAlerts() {
        return alerts;
    }
}
