/*
 * Holds one recorded location sample (date strings, a timestamp, latitude and longitude, a g
 * string and a beacon) along with its database row id and status. It converts the sample to and
 * from a database row. getContentValues adds its columns on top of the base class's values, and
 * initWithCursor reads those columns back along with event_id and event_status. Because it is
 * Serializable, it can travel as an intent extra between the broadcast senders and the receiver.
 */
package com.brasadex.elliscar.model.movement.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.brasadex.elliscar.model.common.objects.BaseRequestObject;

import java.io.Serializable;

public class MovementEvent  extends BaseRequestObject implements Serializable {

    /**
     * Serialization checks this value, so changing it makes instances written by the earlier class
     * fail to deserialize with InvalidClassException.
     */
    static final long serialVersionUID = -7197152429271724099L;
    private String date;
    private String datetime;

    private long timestamp;
    private double latitude;
    private double longitude;
    private String g;
    private String beacon;

    /**
     * eventID and eventStatus are set only from the cursor; getContentValues does not write them.
     */
    private int eventID;
    private int eventStatus;

    public String getDate() {
        return date;
    }

    public void setDate(String pDate) {
        this.date = pDate;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDateTime(String pDateTime) {
        this.datetime = pDateTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long pTimeStamp) {
        this.timestamp = pTimeStamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double pMLatitude) {
        this.latitude = pMLatitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double pMLongitude) {
        this.longitude = pMLongitude;
    }

    public String getG() {
        return g;
    }

    public void setG(String pGData) {
        this.g = pGData;
    }

    public String getBeacon() {
        return beacon;
    }

    public void setBeacon(String pBeacon) {
        this.beacon = pBeacon;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int pEventID) {
        eventID = pEventID;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int pEventStatus) {
        eventStatus = pEventStatus;
    }

    /**
     * These column names must match the names read in initWithCursor, or a stored value would not
     * be read back.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues contentValues = super.getContentValues();
        contentValues.put("date", getDate());
        contentValues.put("datetime", getDatetime());
        contentValues.put("timestamp", getTimestamp());
        contentValues.put("latitude", getLatitude());
        contentValues.put("longitude", getLongitude());
        contentValues.put("g", getG());
        contentValues.put("beacon", getBeacon());
        return contentValues;
    }

    @Override
    public void initWithCursor(Cursor pCursor) {
        super.initWithCursor(pCursor);
        // getColumnIndex returns -1 for a column the cursor lacks, and reading index -1 throws, so
        // the query must select event_id, event_status and every column below.
        setEventID(pCursor.getInt(pCursor.getColumnIndex("event_id")));
        setEventStatus(pCursor.getInt(pCursor.getColumnIndex("event_status")));
        setDate(pCursor.getString(pCursor.getColumnIndex("date")));
        setTimestamp(pCursor.getLong(pCursor.getColumnIndex("timestamp")));
        setDateTime(pCursor.getString(pCursor.getColumnIndex("datetime")));
        setLatitude(pCursor.getDouble(pCursor.getColumnIndex("latitude")));
        setLongitude(pCursor.getDouble(pCursor.getColumnIndex("longitude")));
        setG(pCursor.getString(pCursor.getColumnIndex("g")));
        setBeacon(pCursor.getString(pCursor.getColumnIndex("beacon")));
    }

    /**
     * Shows only the id, status, datetime and timestamp, followed by the base class's string.
     */
    @Override
    public String toString() {
        return "MovementEvent{" +
                "eventID='" + eventID + '\'' +
                ", eventStatus='" + eventStatus + '\'' +
                ", datetime='" + datetime + '\'' +
                ", timestamp='" + timestamp + '\'' +
                "} " + super.toString();
    }
}
