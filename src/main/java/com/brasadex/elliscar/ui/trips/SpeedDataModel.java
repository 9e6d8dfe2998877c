/*
 * Pairs a list of map coordinates with a colour int; both fields are public, and the getters
 * return the same references.
 */
package com.brasadex.elliscar.ui.trips;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class SpeedDataModel {
    public List<LatLng> coordinates;
    public int color;

    public SpeedDataModel(List<LatLng> coordinates, int color) {
        this.coordinates = coordinates;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public List<LatLng> getCoordinates() {
        return coordinates;
    }
}
