/*
 * One trim entry: its name plus an int vehicleTypeID, which VehicleInfoRequest takes as a String.
 */
package com.brasadex.elliscar.model.beaconModel;

import java.io.Serializable;

public class VehicleTrimModel implements Serializable {

    String trim;
    int vehicleTypeID;

    public String getTrim() {
        return trim;
    }

    public int getVehicleTypeID() {
        return vehicleTypeID;
    }

}
