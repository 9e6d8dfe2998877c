/*
 * Holds the make-list reply: error flag, message and Brands_found. The getter returns the stored
 * list itself, so a caller that edits it changes this response.
 */
package com.brasadex.elliscar.model.beaconModel;

import java.io.Serializable;
import java.util.ArrayList;

public class VehicleMakeResponse implements Serializable {

    boolean Error;
    String Message;

    ArrayList<String> Brands_found;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<String> getBrands_found() {
        return Brands_found;
    }
}
