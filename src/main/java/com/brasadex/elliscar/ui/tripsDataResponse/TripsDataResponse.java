/*
 * Holds one trip segment record with identifiers, time, speed, coordinates, rpm and several risk
 * scores, all read-only through getters except speedcolor.
 */
package com.brasadex.elliscar.ui.tripsDataResponse;

import java.io.Serializable;

public class TripsDataResponse implements Serializable {

    String tripid;
    int segmentnumber;
    String datetime;
    String miniways;

    double speed;
    /**
     * The only field meant to be written after loading, either directly since it is public or
     * through setSpeedColor.
     */
    public int speedcolor;

    double x,z;

    public int getSpeedColor() {
        return speedcolor;
    }

    public void setSpeedColor(int speedcolor) {
        this.speedcolor = speedcolor;
    }

    /**
     * Read through getters whose names differ in case from the fields, for example rpm is read by
     * getRPM.
     */
    int analyzable, rpm, risk, speedrisk, turnrisk, brakingrisk, accelerationrisk;
    String alert;

    public String getTripID() {
        return tripid;
    }

    public int getSegmentNumber() {
        return segmentnumber;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getMiniways() {
        return miniways;
    }

    public double getSpeed() {
        return speed;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public int getAnalyzable() {
        return analyzable;
    }

    public int getRPM() {
        return rpm;
    }

    public int getRisk() {
        return risk;
    }

    public int getSpeedRisk() {
        return speedrisk;
    }

    public int getTurnRisk() {
        return turnrisk;
    }

    public int getBrakingRisk() {
        return brakingrisk;
    }

    public int getAccelerationRisk() {
        return accelerationrisk;
    }

    public String getAlert() {
        return alert;
    }
}
