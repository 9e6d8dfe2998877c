/*
 * Represents one bus line direction as returned by the distinct query in readBusLines. It reads
 * the name/direction pair from a cursor and writes it back as content values, on top of what the
 * base class adds.
 */
package com.brasadex.elliscar.model.busLine;

import android.content.ContentValues;
import android.database.Cursor;

import com.brasadex.elliscar.model.common.objects.BaseRequestObject;

import java.io.Serializable;

//  FROM DISTINCT
public class BusLineInfo extends BaseRequestObject implements Serializable {
    private String busName;
    private String busDirection;

    public String getBusName() {
        return busName;
    }

    public void setBusName(String busName) {
        this.busName = busName;
    }

    public String getBusDirection() {
        return busDirection;
    }

    public void setBusDirection(String busDirection) {
        this.busDirection = busDirection;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        // These keys must match the route table's column names.
        cv.put("bus_name", getBusName());
        cv.put("bus_direction", getBusDirection());
        return cv;
    }

    @Override
    public void initWithCursor(Cursor c) {
        super.initWithCursor(c);
        // The distinct query supplies exactly these two columns, which are read by name.
        setBusName(c.getString(c.getColumnIndex("bus_name")));
        setBusDirection(c.getString(c.getColumnIndex("bus_direction")));
    }

    @Override
    public String toString() {
        return "BusLineInfo{" +
                ", busName='" + busName + '\'' +
                ", busDirection='" + busDirection + '\'' +
                "} " + super.toString();
    }
}
