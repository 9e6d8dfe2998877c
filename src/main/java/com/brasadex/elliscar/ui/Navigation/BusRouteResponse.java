/*
 * Gson target for the bus-route reply. The field names Error, Message and bus_route are the JSON
 * keys, since nothing renames them.
 */
package com.brasadex.elliscar.ui.Navigation;

import java.io.Serializable;
import java.util.ArrayList;

public class BusRouteResponse implements Serializable {
    boolean Error;
    String Message;
    ArrayList<BusRouteModel> bus_route;

    public boolean isError() {
        return Error;
    }
    public String getMessage() {
        return Message;
    }

    public ArrayList<BusRouteModel> getBusRoute() {
        return bus_route;
    }
}
