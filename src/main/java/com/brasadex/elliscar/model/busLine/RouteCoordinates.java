/*
 * Represents one point on a bus route: line name and direction, position in the route order,
 * latitude, longitude and a station value. It maps to and from the columns of
 * route_coordinates_data_table. It is Serializable so it can travel as an intent extra to
 * BusLineLoaderReceiver, which inserts it or uses its name and direction to delete the whole line.
 */
package com.brasadex.elliscar.model.busLine;

import android.content.ContentValues;
import android.database.Cursor;

import com.brasadex.elliscar.model.common.objects.BaseRequestObject;

import java.io.Serializable;

public class RouteCoordinates extends BaseRequestObject implements Serializable {
    private String busName;
    private String busDirection;
    /**
     * readRouteCoordinates sorts by this value, so it sets the order of points along a line.
     */
    private int pointIndex;
    private double latitude;
    private double longitude;
    /**
     * Stored in the route_point_stop column; any int is written and read back unchanged.
     */
    private int station;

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

    public int getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(int pointIndex) {
        this.pointIndex = pointIndex;
    }

    public int getStation() {
        return station;
    }

    public void setStation(int station) {
        this.station = station;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public ContentValues getContentValues() {
        // The keys must match the CREATE TABLE columns in BusLineDataModelImpl; an unknown key
        // makes SQLiteDatabase.insert fail and return -1, so insertRouteCoordinates returns false.
        ContentValues cv = super.getContentValues();
        cv.put("bus_name", getBusName());
        cv.put("bus_direction", getBusDirection());
        cv.put("route_point_index", getPointIndex());
        cv.put("route_point_latitude", getLatitude());
        cv.put("route_point_longitude", getLongitude());
        cv.put("route_point_stop", getStation());
        return cv;
    }

    @Override
    public void initWithCursor(Cursor c) {
        super.initWithCursor(c);
        setBusName(c.getString(c.getColumnIndex("bus_name")));
        setBusDirection(c.getString(c.getColumnIndex("bus_direction")));
        setPointIndex(c.getInt(c.getColumnIndex("route_point_index")));
        setLatitude(c.getDouble(c.getColumnIndex("route_point_latitude")));
        setLongitude(c.getDouble(c.getColumnIndex("route_point_longitude")));
        setStation(c.getInt(c.getColumnIndex("route_point_stop")));
    }


    @Override
    public String toString() {
        return "RouteCoordinates{" +
                "busName='" + busName + '\'' +
                ", busDirection='" + busDirection + '\'' +
                ", pointIndex='" + pointIndex + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", station='" + station + '\'' +
                "} " + super.toString();
    }
}
