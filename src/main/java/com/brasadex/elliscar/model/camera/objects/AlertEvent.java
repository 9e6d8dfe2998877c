/*
 * Carries one alert event (id, timestamp, type code) between a database row and Java code.
 * getContentValues and initWithCursor each call the BaseRequestObject version first and then add
 * or read this class's own columns. As a result, the base dbId is filled from event_id before
 * eventID is set from the same column.
 */
package com.brasadex.elliscar.model.camera.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.brasadex.elliscar.model.common.objects.BaseRequestObject;

import java.io.Serializable;

public class AlertEvent extends BaseRequestObject implements Serializable {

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

  public int getAlertEventType() {
    return alertEventType;
  }

  public void setAlertEventType(int alertEventType) {
    this.alertEventType = alertEventType;
  }

  private int eventID;
  private long timestamp;
  private int alertEventType;

  /**
   * Only timestamp and the type are written, the type under the column alertEvent; eventID is read
   * back in initWithCursor but is not put here.
   */
  @Override public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("timestamp", getTimestamp());
    contentValues.put("alertEvent", getAlertEventType());
    return contentValues;
  }

  @Override public void initWithCursor(Cursor cursor) {
    super.initWithCursor(cursor);
    setEventID(cursor.getInt(cursor.getColumnIndex("event_id")));
    setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
    setAlertEventType(cursor.getInt(cursor.getColumnIndex("alertEvent")));
  }

  @Override public String toString() {
    return "TripAnalyzeEvent{" +
        "eventID='" + eventID + '\'' +
        ", timestamp='" + timestamp + '\'' +
        ", alertEventType='" + alertEventType + '\'' +
        "} " + super.toString();
  }
}
