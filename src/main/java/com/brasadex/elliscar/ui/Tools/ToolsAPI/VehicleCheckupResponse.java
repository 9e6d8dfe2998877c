/*
 * Read-only holder for the checkup reply: an error flag and its message.
 */
package com.brasadex.elliscar.ui.Tools.ToolsAPI;

import java.io.Serializable;

public class VehicleCheckupResponse implements Serializable {
    boolean Error;
    String Message;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

}
