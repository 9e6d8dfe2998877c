/*
 * Carries one driving sample (id, timestamp, speed, risk) between a database row and Java code. As
 * in the other BaseRequestObject subclasses, the base method runs first in both directions, so
 * dbId and eventID both come from the event_id column.
 */
package com.brasadex.elliscar.model.camera.objects;

import android.content.ContentValues;
import android.database.Cursor;

import com.brasadex.elliscar.model.common.objects.BaseRequestObject;

import java.io.Serializable;

public class DrivingBehaviourData extends BaseRequestObject implements Serializable {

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

  public double getRisk() {
    return risk;
  }

  public void setRisk(double risk) {
    this.risk = risk;
  }

  public double getSpeed() {
    return speed;
  }

  public void setSpeed(double speed) {
    this.speed = speed;
  }

  private int eventID;
  private long timestamp;
  private int eventStatus;
  private double speed;
  private double risk;

  /**
   * Puts timestamp, speed and risk only; eventID is read in initWithCursor but not written here.
   */
  @Override public ContentValues getContentValues() {
    ContentValues contentValues = super.getContentValues();
    contentValues.put("timestamp", getTimestamp());
    contentValues.put("speed", getSpeed());
    contentValues.put("risk", getRisk());
    return contentValues;
  }

  /**
   * Each column is looked up by name, so these names must match the keys written in
   * getContentValues for a stored row to load back into the same fields.
   */
  @Override public void initWithCursor(Cursor cursor) {
    super.initWithCursor(cursor);
    setEventID(cursor.getInt(cursor.getColumnIndex("event_id")));
    setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
    setSpeed(cursor.getDouble(cursor.getColumnIndex("speed")));
    setRisk(cursor.getDouble(cursor.getColumnIndex("risk")));
  }

  @Override public String toString() {
    return "TripAnalyzeEvent{" +
        "eventID='" + eventID + '\'' +
        ", timestamp='" + timestamp + '\'' +
        ", speed='" + speed + '\'' +
        ", risk='" + risk + '\'' +
        "} " + super.toString();
  }
}
