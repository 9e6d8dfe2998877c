/*
 * Plain data holder for one alert: a type, an on/off flag, a count, a time and a trip id, plus a
 * list of the alerts that a combined alert is made of. All fields are public and read directly.
 */
package com.brasadex.elliscar.common.camera;

import java.util.ArrayList;

public class Alert {
    
    
    public  String type;
    public boolean isAlert;
    public int cnt;
    public long timestamp;
    public ArrayList<Alert> alerts; // the array has the alerts which constitue the multiple alert
    public String tripID;
    
    public Alert(boolean isAlert, String type, int cnt, long timestamp){
        this.isAlert = isAlert;
        this.type = type;
        this.cnt = cnt;
        this.timestamp = timestamp;
        this.alerts = new ArrayList<>();
        this.tripID = "";

    }

    public Alert(boolean isAlert, String type, long timestamp, ArrayList<Alert> alerts){
        this.isAlert = isAlert;
        this.type = type;
        this.timestamp = timestamp;
        this.alerts = alerts;
        this.tripID = "";
    }
    
    /**
     * Leaves alerts and tripID null and cnt 0, unlike the other constructors.
     */
    public Alert() {
    }

    @Override
    public String toString() {
        return cnt+" "+isAlert+" "+type+" "+timestamp+" "+tripID;   

    }
    
}
