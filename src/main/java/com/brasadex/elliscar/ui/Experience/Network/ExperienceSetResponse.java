/*
 * Reply to the experience update, carrying only an error flag and a server message.
 */
package com.brasadex.elliscar.ui.Experience.Network;

import java.io.Serializable;

public class ExperienceSetResponse implements Serializable {
    boolean Error;

    String Message;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

}
