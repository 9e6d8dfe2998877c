/*
 * Holds the reply to a sighting report: an error flag and a server message, read through two
 * getters.
 */
package com.brasadex.elliscar.model.beaconModel;

import java.io.Serializable;

public class FoundNotificationResponse implements Serializable {

    boolean Error;
    String Message;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

}
