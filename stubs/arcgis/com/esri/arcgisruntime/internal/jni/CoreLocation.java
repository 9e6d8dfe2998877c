// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.geometry.Point;

/**
 * Core form of a location.
 */
public class CoreLocation {

    private final Point mPosition;

    public CoreLocation(Point position) {
        mPosition = position;
    }

    public Point getPosition() {
        return mPosition;
    }
}
