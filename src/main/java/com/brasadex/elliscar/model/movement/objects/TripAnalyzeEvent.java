package com.brasadex.elliscar.model.movement.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.brasadex.elliscar.model.common.objects.BaseRequestObject;

import java.io.Serializable;

/**
 * A request to analyse one trip: the day and the start and end times of day. It is stored locally
 * until sent and travels as an intent extra, so it must stay Serializable.
 */
public class TripAnalyzeEvent extends BaseRequestObject implements Serializable {

    private String date;
    private String start;
    private String end;

    private int eventID;

    public String getDate() {
        return date;
    }

    public void setDate(String pDate) {
        this.date = pDate;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String pStart) {
        this.start = pStart;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String pEnd) {
        this.end = pEnd;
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
        contentValues.put("date", getDate());
        contentValues.put("start", getStart());
        contentValues.put("end", getEnd());
        return contentValues;
    }

    @Override
    public void initWithCursor(Cursor pCursor) {
        super.initWithCursor(pCursor);
        setEventID(pCursor.getInt(pCursor.getColumnIndex("event_id")));
        setDate(pCursor.getString(pCursor.getColumnIndex("date")));
        setStart(pCursor.getString(pCursor.getColumnIndex("start")));
        setEnd(pCursor.getString(pCursor.getColumnIndex("end")));
    }

    @Override
    public String toString() {
        return "TripAnalyzeEvent{" +
                "eventID='" + eventID + '\'' +
                ", date='" + date + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                "} " + super.toString();
    }
}
