/*
 * Read-only holder for an odometer result: an error flag, a message returned by getErrorMessage,
 * and the imageReadingValid string.
 */
package com.brasadex.elliscar.ui.Tools.ToolsAPI;

import java.io.Serializable;

public class OdometerResponse implements Serializable {
    boolean Error;
    String Message;
    String imageReadingValid;

    public boolean isError() {
        return Error;
    }

    public String getErrorMessage() {
        return Message;
    }

    public String getImageReadingValid() {
        return imageReadingValid;
    }
}
