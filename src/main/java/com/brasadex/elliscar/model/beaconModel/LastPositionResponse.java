/*
 * Holds the last-position reply, mapped by Gson from the annotated keys, and turns the stored
 * coordinate text into a map LatLng when asked.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LastPositionResponse implements Serializable {

    @SerializedName("Message")
    String message;

    @SerializedName("Error")
    boolean error;

    @SerializedName("beacon")
    String beacon;

    @SerializedName("datetimeEnd")
    String dateTimeEnd;

    @SerializedName("lastPosition")
    String lastPosition;

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return error;
    }

    public String getBeacon() {
        return beacon;
    }

    public String getDateTimeEnd() {
        return dateTimeEnd;
    }

    public LatLng getLastPosition() {
        // Splits "lat,lng" on the comma, e.g. "48.85,2.35" gives LatLng(48.85, 2.35); a null
        // value, a missing comma or a non-numeric part throws, and anything after a second comma
        // is ignored.
        return new LatLng(Double.valueOf(lastPosition.split(",")[0]), Double.valueOf(lastPosition.split(",")[1]));
    }
}
