/*
 * Holds an error flag and a message behind read-only getters; the whole object is Serializable.
 */
package com.brasadex.elliscar.api;

import java.io.Serializable;

public class InsuranceSetRes implements Serializable{
    boolean Error;
    String Message;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }
}
