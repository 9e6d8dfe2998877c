/*
 * Wraps a trip-data reply: an error flag, a message and the list of segments; with no setters, the
 * fields can only be filled from within this package or by reflection.
 */
package com.brasadex.elliscar.ui.tripsDataResponse;

import java.io.Serializable;
import java.util.List;

public class BaseTripDatarResponse implements Serializable {

    boolean Error;
    String Message;
    List<TripsDataResponse> trip;


    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

    public List<TripsDataResponse> getTrip() {
        return trip;
    }
}
