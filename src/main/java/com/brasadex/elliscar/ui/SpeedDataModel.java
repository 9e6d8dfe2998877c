package com.brasadex.elliscar.ui;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One line segment of a drawn path: its points and the single color they share.
 */
public class SpeedDataModel {

    public int color; //the new color to use for this line segment
    public List<LatLng> coordinates; //the coordinates of this line segment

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
