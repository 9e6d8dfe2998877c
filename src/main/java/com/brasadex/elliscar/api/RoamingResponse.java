package com.brasadex.elliscar.api;

import java.io.Serializable;

public class RoamingResponse implements Serializable {
    //basic response once there is an error with the webapp (not found the response ect..)
    boolean Error;
    String Message;
    /**
     * This field is public and is also read through getRoamingStatus. It is 0 when never set.
     */
    public int roamingStatus;

    public boolean isError() {
        return Error;
    }


    public String getMessage() {
        return Message;
    }


    public int getRoamingStatus() {
        return roamingStatus;
    }
}
