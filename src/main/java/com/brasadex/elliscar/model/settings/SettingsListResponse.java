/*
 * Gson target for the settings reply: SerializedName maps the JSON keys "Error", "Message" and
 * "advancedStats" onto the fields below.
 */
package com.brasadex.elliscar.model.settings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Keys missing from the JSON leave their fields at false or null; Serializable allows Java
 * serialization of an instance.
 */
public class SettingsListResponse implements Serializable {
    @SerializedName("Error")
    boolean error;

    @SerializedName("Message")
    String message;

    @SerializedName("advancedStats")
    boolean advancedStats;

    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public boolean getAdvancedStats() {
        return advancedStats;
    }

    @Override
    public String toString() {
        return "Error = " + error + " Message = " + message + " AdvancedStats = " + advancedStats;
    }
}
