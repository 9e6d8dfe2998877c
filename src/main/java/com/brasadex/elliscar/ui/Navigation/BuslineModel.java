/*
 * One bus-line entry from the lines reply: a name and a direction. Navigation gathers every entry
 * with the same name to list that line's directions.
 */
package com.brasadex.elliscar.ui.Navigation;

import java.io.Serializable;

public class BuslineModel implements Serializable {
    String busName;
    String busDirection;

    public String getBusName() {
        return busName;
    }

    public String getBusDirection(){
        return busDirection;
    }

    @Override
    public String toString() {
        return "BuslineModel{" +
                "busName='" + busName + '\'' +
                ", busDirection='" + busDirection + '\'';
    }
}
