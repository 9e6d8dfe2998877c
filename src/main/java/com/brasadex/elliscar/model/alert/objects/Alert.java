/*
 * Alert record that maps its position and time to and from database rows. getContentValues adds
 * the current_latitude, current_longitude and timestamp columns to the base object's values, and
 * initWithCursor reads the same three columns back after the base class has read its own.
 */
package com.brasadex.elliscar.model.alert.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.brasadex.elliscar.model.common.objects.BaseRequestObject;

import java.io.Serializable;

public class Alert extends BaseRequestObject implements Serializable{

    private double currentLatitude;
    private double currentLongitude;
    /**
     * currentSpeed has no column in either method, so its value does not survive storing an Alert
     * and loading it again.
     */
    private double currentSpeed;
    private long   timeStamp;


    public Alert(){
        super();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values =super.getContentValues();

        values.put("current_latitude", getCurrentLatitude());
        values.put("current_longitude", getCurrentLongitude());
        values.put("timestamp", getTimeStamp());

        return values;
    }


    @Override
    public void initWithCursor(Cursor cursor) {
        // Base fields are restored first. The column names here must stay identical to the keys in
        // getContentValues, because getColumnIndex looks each one up by name.
        super.initWithCursor(cursor);
        setCurrentLatitude(cursor.getDouble(cursor.getColumnIndex("current_latitude")));
        setCurrentLongitude(cursor.getDouble(cursor.getColumnIndex("current_longitude")));
        setTimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
    }


    public double getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public double getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public double getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(double currentSpeed) {
        this.currentSpeed = currentSpeed;
    }
}
