/*
 * Pairs a distance and a braking time as strings. The fields are public, so the getters are not
 * the only way to read them.
 */
package com.brasadex.elliscar.api;

public class CarDistances {
    public String distance;
    public String brakingTime;

    public CarDistances(String distance, String brakingTime) {
        this.distance = distance;
        this.brakingTime = brakingTime;
    }

    public String getDistance() {
        return distance;
    }

    public String getBrakingTime() {
        return brakingTime;
    }
}
