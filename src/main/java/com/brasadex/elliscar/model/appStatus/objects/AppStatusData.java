/*
 * Snapshot of app status flags and battery level, stored as a database row through the base
 * request object's conversion methods. getContentValues writes the timestamp, seven boolean flags
 * and the battery level on top of the base values. initWithCursor reads all of these back, plus
 * event_id. toString lists every field and then appends the base object's own string.
 */
package com.brasadex.elliscar.model.appStatus.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.brasadex.elliscar.model.common.objects.BaseRequestObject;

import java.io.Serializable;

public class AppStatusData extends BaseRequestObject implements Serializable {

    /**
     * eventID is read from the event_id column but is not put into the values, so on writes its
     * value comes from the stored row rather than from this object.
     */
    private int eventID;
    private long timestamp;
    private boolean connexion;
    private boolean gps;
    private boolean realtime;
    private boolean camera;
    private boolean service;
    private boolean beacon;
    private boolean notification;
    /**
     * Saved under the column name "battery", and both conversion methods must use that same key.
     */
    private int batteryLevel;

    public AppStatusData() {
        super();
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isConnexion() {
        return connexion;
    }

    public void setConnexion(boolean connexion) {
        this.connexion = connexion;
    }

    public boolean isGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public boolean isService() {
        return service;
    }

    public void setService(boolean service) {
        this.service = service;
    }

    public boolean isBeacon() {
        return beacon;
    }

    public void setBeacon(boolean beacon) {
        this.beacon = beacon;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values =super.getContentValues();
        values.put("timestamp", getTimestamp());
        // ContentValues booleans are bound as 1 or 0 when they are inserted into SQLite, which is
        // why initWithCursor reads each flag back with getInt.
        values.put("connexion", isConnexion());
        values.put("gps", isGps());
        values.put("realtime", isRealtime());
        values.put("camera", isCamera());
        values.put("service", isService());
        values.put("beacon", isBeacon());
        values.put("notification", isNotification());
        values.put("battery", getBatteryLevel());
        return values;
    }

    @Override
    public void initWithCursor(Cursor cursor) {
        // Base fields are loaded first. Each lookup is by column name, so these names must match
        // the keys written in getContentValues.
        super.initWithCursor(cursor);
        setEventID(cursor.getInt(cursor.getColumnIndex("event_id")));
        setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        // Any nonzero integer reads as true: a stored 1 gives 1 > 0, which is true, and a stored 0
        // gives false.
        setConnexion(cursor.getInt(cursor.getColumnIndex("connexion"))>0);
        setGps(cursor.getInt(cursor.getColumnIndex("gps"))>0);
        setRealtime(cursor.getInt(cursor.getColumnIndex("realtime"))>0);
        setCamera(cursor.getInt(cursor.getColumnIndex("camera"))>0);
        setService(cursor.getInt(cursor.getColumnIndex("service"))>0);
        setBeacon(cursor.getInt(cursor.getColumnIndex("beacon"))>0);
        setNotification(cursor.getInt(cursor.getColumnIndex("notification"))>0);
        setBatteryLevel(cursor.getInt(cursor.getColumnIndex("battery")));
    }


    @Override
    public String toString() {
        // The prefix reads AppStatusEvent rather than the class name, and the base object's
        // toString follows after a space.
        return "AppStatusEvent{" +
                "eventID='" + eventID + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", connexion='" + connexion + '\'' +
                ", gps='" + gps + '\'' +
                ", realtime='" + realtime + '\'' +
                ", camera='" + camera + '\'' +
                ", service='" + service + '\'' +
                ", beacon='" + beacon + '\'' +
                ", notification='" + notification + '\'' +
                ", batteryLevel='" + batteryLevel + '\'' +
                '}' +
                " " + super.toString();
    }
}
