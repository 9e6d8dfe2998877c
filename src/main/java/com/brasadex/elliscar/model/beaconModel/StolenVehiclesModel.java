/*
 * Holds one vehicle's beacon major and minor numbers as ints, read through getters; the class
 * declares no setters.
 */
package com.brasadex.elliscar.model.beaconModel;

import java.io.Serializable;

public class StolenVehiclesModel implements Serializable {

    int beaconMajor;
    int beaconMinor;

    public int getBeaconMajor() {
        return beaconMajor;
    }

    public int getBeaconMinor() {
        return beaconMinor;
    }

}
