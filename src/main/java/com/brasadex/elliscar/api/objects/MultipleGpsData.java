package com.brasadex.elliscar.api.objects;

import com.google.gson.JsonArray;

/**
 * Body of the multiple-GPS uploads. Serialised by Gson, so the field names are the JSON keys and
 * fields left null are left out: the first two requests fill id to beaconID, the third only token
 * and elements.
 */
public class MultipleGpsData {
    private String id;
    private String password;
    private GpsData[] data;
    private String version;
    private String deviceType;
    private String beaconID;
    private String token;
    private JsonArray elements;

    public void setId(String id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setData(GpsData[] data) {
        this.data = data;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setBeaconID(String beaconID) {
        this.beaconID = beaconID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setElements(JsonArray elements) {
        this.elements = elements;
    }
}
