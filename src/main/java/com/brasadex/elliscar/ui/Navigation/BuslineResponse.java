/*
 * Gson target for the bus-lines reply. Its field names are the JSON keys; Navigation parses it
 * only when a bus_lines key is present.
 */
package com.brasadex.elliscar.ui.Navigation;

import java.io.Serializable;
import java.util.ArrayList;

public class BuslineResponse implements Serializable {
    boolean Error;
    String Message;
    ArrayList<BuslineModel> bus_lines;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<BuslineModel> getBusline() {
        return bus_lines;
    }
}
