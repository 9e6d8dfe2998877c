/*
 * Holds the parsed tutorial-link reply: Gson fills the three fields from the JSON keys Error,
 * Message and tuto named in the annotations, and the getters only read them back.
 */
package com.brasadex.elliscar.model.batteryOptimizationTutorial;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BatteryOptimizationTutorialLinkResponse implements Serializable {

    @SerializedName("Error")
    boolean error;

    @SerializedName("Message")
    String message;

    @SerializedName("tuto")
    String tuto;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getTuto() {
        return tuto;
    }

    @Override
    public String toString() {
        return "Error = " + error + " Message = " + message + " tuto = " + tuto;
    }
}
