/*
 * Holds a geolocation reply as an error flag, a server message and an integer geolocation value,
 * each read through a getter.
 */
package com.brasadex.elliscar.api;

import java.io.Serializable;

public class NoGeoResponse implements Serializable {

    boolean Error;
    String Message;
    int  geoLocalisation;


    public boolean isError() {
        return Error;
    }


    public String getMessage() {
        return Message;
    }


    @Override
    public String toString() {
        return "ChallengeResponse{" +
                "Error=" + Error +
                ", Message='" + Message + '\'' +
                ", geoLocalisation=" + geoLocalisation +
                '}';
    }

    /**
     * Returns the integer exactly as stored; no range is checked here.
     */
    public int getGeo() {

        return geoLocalisation;
    }
}
