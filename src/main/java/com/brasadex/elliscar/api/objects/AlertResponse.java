package com.brasadex.elliscar.api.objects;

import java.io.Serializable;

/**
 * Reply of the speed-alert call: error flag, message and the speed limit (km/h) at the position
 * sent, null when the server knows none. The values arrive only by deserialisation.
 */
public class AlertResponse implements Serializable {

    boolean Error;
    String Message;
    Integer Limit;

    public AlertResponse() {
    }

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

    public Integer getLimit() {
        return Limit;
    }

    @Override
    public String toString() {
        return "AlertResponse{Error=" + Error + ", Message='" + Message + "', Limit=" + Limit + "}";
    }
}
