/*
 * Holds the version reply: error flag, message, and the minimum and latest Android version strings
 * read through getters; comparing versions is left to the caller because the values stay text.
 */
package com.brasadex.elliscar.model.beaconModel;

import java.io.Serializable;

public class VersionResponse implements Serializable {

    boolean Error;
    String  Message,AndroidMinimumVersionEllisCar,AndroidLatestVersionEllisCar;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }


    public String getAndroidMinimumVersionEllisCar() {
        return AndroidMinimumVersionEllisCar;
    }

    public String getAndroidLatestVersionEllisCar() {
        return AndroidLatestVersionEllisCar;
    }

}
