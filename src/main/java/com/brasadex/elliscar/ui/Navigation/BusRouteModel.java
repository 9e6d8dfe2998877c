/*
 * Serializable holder for one point on a bus route: an index, a latitude/longitude pair and a
 * station number. It has read-only getters and a debug string. It has no setters, so its fields
 * are filled from within the package or by reflection.
 */
package com.brasadex.elliscar.ui.Navigation;

import java.io.Serializable;

class BusRouteModel implements Serializable{
    int pointIndex;
    double latitude;
    double longitude;
    int station;

    public int getPointIndex() {return pointIndex; }
    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public int getStation() {
        return station;
    }

    @Override
    public String toString() {
        return "BusRouteModel{" +
                "pointIndex='" + pointIndex + "\'" +
                "latitude='" + latitude + "\'" +
                "longitude='" + longitude + '\'' +
                ", station='" + station + '\'' +
                '}';
    }
}
