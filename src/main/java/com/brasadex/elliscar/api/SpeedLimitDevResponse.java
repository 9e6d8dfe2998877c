package com.brasadex.elliscar.api;

import java.io.Serializable;

/**
 * Result of SpeedLimitDevRequest. Limit reads 0 and Analyzed reads false when they were never
 * assigned.
 */
public class SpeedLimitDevResponse implements Serializable {

    // basic response once there is an error with the webapp (not found the response ect..)
    boolean Error;
    boolean Analyzed;
    String Message;
    int Limit;



    public boolean isError() {
        return Error;
    }

    public boolean isAnalyzed(){
        return Analyzed;
    }


    public String getMessage() {
        return Message;
    }


    public int getLimit() {
        return Limit;
    }
}
