/*
 * Log record that maps to JSON through the Gson names eventID, message, datetime and step, and to
 * a local database row through ContentValues and Cursor. Being Serializable lets it travel as an
 * intent extra.
 */
package com.brasadex.elliscar.model.log.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.brasadex.elliscar.model.common.objects.BaseRequestObject;

import java.io.Serializable;

public class LogData extends BaseRequestObject implements Serializable {

    @SerializedName("eventID")
    private int eventID;

    @SerializedName("message")
    private String text;

    /**
     * Text that uploadIfNeed parses with the pattern yyyy-MM-dd HH:mm:ss; any other format counts
     * as unparseable there.
     */
    @SerializedName("datetime")
    private String time;

    @SerializedName("step")
    private float step;

    public LogData() {
    }

    public LogData(String text, String time, float step) {
        this.text = text;
        this.time = time;
        this.step = step;
    }

    public LogData(int eventID, String text, String time, float step) {
        this.eventID = eventID;
        this.text = text;
        this.time = time;
        this.step = step;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        // eventID is not written, so inserts carry only text, time and step. The column names
        // differ from the JSON names above.
        contentValues.put("text", getText());
        contentValues.put("time", getTime());
        contentValues.put("step", getStep());
        return contentValues;
    }

    @Override
    public void initWithCursor(Cursor cursor) {
        // Reads eventID from the event_id column, which getContentValues never writes.
        setEventID(cursor.getInt(cursor.getColumnIndex("event_id")));
        setText(cursor.getString(cursor.getColumnIndex("text")));
        setTime(cursor.getString(cursor.getColumnIndex("time")));
        setStep(cursor.getFloat(cursor.getColumnIndex("step")));
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public float getStep() {
        return step;
    }

    public void setStep(float step) {
        this.step = step;
    }

    @Override
    public String toString() {
        // Shows only eventID and text; time and step are left out.
        return "LogData{"
                + "eventID='" + eventID + '\''
                + "text='" + text + '\''
                + "} ";
    }
}
