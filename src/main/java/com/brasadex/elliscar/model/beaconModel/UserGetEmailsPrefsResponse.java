/*
 * Holds the email-preference reply: an error flag, a message and a status string; the status alone
 * can also be changed after parsing, through its setter.
 */
package com.brasadex.elliscar.model.beaconModel;

import java.io.Serializable;

public class UserGetEmailsPrefsResponse implements Serializable {

    boolean Error;
    String Message;
    String Status;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }
}
