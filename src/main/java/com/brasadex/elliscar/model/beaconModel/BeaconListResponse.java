/*
 * Holds a parsed vehicle-list reply as an error flag, a message and a list of ECBeacon objects.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.brasadex.elliscar.model.bluetooth.ECBeacon;

import java.io.Serializable;
import java.util.ArrayList;

public class BeaconListResponse implements Serializable {

    boolean Error;
    String Message;
    ArrayList<ECBeacon> Driver_Vehicles;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<ECBeacon> getDriverVehicles() {
        return Driver_Vehicles;
    }

    @Override
    public String toString() {
        return "Error = " + Error + " Message = " + Message + " Driver_Vehicles = " + Driver_Vehicles;
    }

}
