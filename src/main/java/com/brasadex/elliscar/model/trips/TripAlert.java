/*
 * Serializable value object for one alert along a trip. It holds a position, int ids for the
 * title, icon and background colour, a speed limit and a penalty, each with a getter and setter.
 * The position is kept as two primitive doubles and converted to and from a maps LatLng when it is
 * read or set.
 */
package com.brasadex.elliscar.model.trips;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Represents alert during the trip
 */

public class TripAlert implements Serializable {
    /**
     * getCoordinates builds a new LatLng on each call, and setCoordinates copies the two values,
     * so the object passed in is not kept.
     */
    private double lat;
    private double lng;
    private int titleId;
    private double speedLimit;
    private int iconId;
    private int backgroundColorId;
    private double penalty;

    public TripAlert() {

    }

    public LatLng getCoordinates() {
        return new LatLng(lat, lng);
    }

    public void setCoordinates(LatLng coordinates) {
        this.lat = coordinates.latitude;
        this.lng = coordinates.longitude;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public double getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(double speedLimit) {
        this.speedLimit = speedLimit;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public double getPenalty() {
        return penalty;
    }

    public void setPenalty(double penalty) {
        this.penalty = penalty;
    }

    public int getBackgroundColorId() {
        return backgroundColorId;
    }

    public void setBackgroundColorId(int backgroundColorId) {
        this.backgroundColorId = backgroundColorId;
    }
}
