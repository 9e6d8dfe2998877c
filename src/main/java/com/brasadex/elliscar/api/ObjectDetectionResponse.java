package com.brasadex.elliscar.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Result of ObjectDetectionRequest. Getters return null for lists and objects that were never
 * assigned.
 */
public class ObjectDetectionResponse implements Serializable {

    // basic response once there is an error with the webapp (not found the response ect..)
    boolean Error;
    String Message;
    // list of all the vehicle detected
    ArrayList<CarDistances> carDistances;
    vehicle vehicle;


    public boolean isError() {
        return Error;
    }

    public ArrayList<com.brasadex.elliscar.api.CarDistances> getCarDistances() {
        return carDistances;
    }

    public String getMessage() {
        return Message;
    }

    public com.brasadex.elliscar.api.vehicle getVehicle() {
        return vehicle;
    }
}
