/*
 * Holds the reply to a token insert: an error flag and a server message, read through getters.
 */
package com.brasadex.elliscar.api;

import java.io.Serializable;

public class RegistrationTokenResponse implements Serializable {

    boolean Error;
    String Message;


    public boolean isError() {
        return Error;
    }


    public String getMessage() {
        return Message;
    }
}
