/*
 * Result of the experience read: an error flag, a server message and the xp value, kept as a
 * string rather than a number.
 */
package com.brasadex.elliscar.ui.Experience.Network;

import java.io.Serializable;

public class ExperienceGetResponse implements Serializable {
    boolean Error;

    String Message;

    String xp;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

    public String getXp() {
        return xp;
    }

}
