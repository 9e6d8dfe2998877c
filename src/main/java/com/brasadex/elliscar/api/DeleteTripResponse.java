/*
 * Serializable holder for a trip-deletion reply, with an error flag and the message returned by
 * getErrorMessage.
 */
package com.brasadex.elliscar.api;

import java.io.Serializable;

public class DeleteTripResponse implements Serializable {

    boolean Error;
    String Message;

    public DeleteTripResponse() {
    }

    public boolean isError(){
        return  Error;
    }

    public String getErrorMessage(){

        return Message;
    }
}
