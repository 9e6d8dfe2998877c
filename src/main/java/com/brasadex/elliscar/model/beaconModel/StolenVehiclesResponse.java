/*
 * Holds the stolen-vehicles reply: an error flag, a message and a list of ECBeacon entries, each
 * returned through a getter; the list comes back itself, not a copy.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.brasadex.elliscar.model.bluetooth.ECBeacon;

import java.io.Serializable;
import java.util.ArrayList;

public class StolenVehiclesResponse implements Serializable {

    boolean Error;
    String Message;

    ArrayList<ECBeacon> stolenVehicles;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<ECBeacon> getStolenVehicles() {
        return stolenVehicles;
    }

}
