package com.brasadex.elliscar.api.objects;

import com.brasadex.elliscar.model.log.objects.LogData;

import java.util.List;

/**
 * Body of the multiple-log upload. Serialised by Gson, so the field names are the JSON keys.
 */
public class MultipleLogData {
    private String id;
    private String password;
    private List<LogData> data;
    private String version;
    private String deviceType;

    public MultipleLogData(String id, String password, List<LogData> data) {
        this.id = id;
        this.password = password;
        this.data = data;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
