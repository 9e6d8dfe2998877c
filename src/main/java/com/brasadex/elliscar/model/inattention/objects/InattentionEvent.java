package com.brasadex.elliscar.model.inattention.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.brasadex.elliscar.model.common.objects.BaseRequestObject;

import java.io.Serializable;

/**
 * A moment of inattention while driving (a phone call or an SMS): its type, its start date as
 * "yyyy-MM-dd HH:mm:ss" and a time value (call duration in ms, or text length for an SMS).
 * Stored locally until sent and passed as an intent extra, so it must stay Serializable.
 */
public class InattentionEvent extends BaseRequestObject implements Serializable {

    private long time;
    private String type;
    private String date;

    private int eventID;

    public long getTime() {
        return time;
    }

    public void setTime(long pTime) {
        this.time = pTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String pType) {
        this.type = pType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String pDate) {
        this.date = pDate;
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int pEventID) {
        eventID = pEventID;
    }

    /**
     * event_id and event_status are not written here; they are only read back in initWithCursor.
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues contentValues = super.getContentValues();
        contentValues.put("time", getTime());
        contentValues.put("type", getType());
        contentValues.put("date", getDate());
        return contentValues;
    }

    @Override
    public void initWithCursor(Cursor pCursor) {
        super.initWithCursor(pCursor);
        setEventID(pCursor.getInt(pCursor.getColumnIndex("event_id")));
        setTime(pCursor.getLong(pCursor.getColumnIndex("time")));
        setType(pCursor.getString(pCursor.getColumnIndex("type")));
        setDate(pCursor.getString(pCursor.getColumnIndex("date")));
    }

    @Override
    public String toString() {
        return "InattentionEvent{" +
                "eventID='" + eventID + '\'' +
                ", time='" + time + '\'' +
                ", type='" + type + '\'' +
                ", date='" + date + '\'' +
                "} " + super.toString();
    }
}
