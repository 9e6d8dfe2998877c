// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.geometry;

/**
 * A point: x is the longitude and y the latitude in WGS84.
 */
public class Point extends Geometry {

    private final double mX;
    private final double mY;

    public Point(double x, double y, SpatialReference spatialReference) {
        super(spatialReference);
        mX = x;
        mY = y;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    /**
     * This stand-in has no separate core geometry: a point is its own internal form.
     */
    public Point getInternal() {
        return this;
    }
}
