// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of points in one spatial reference.
 */
public class PointCollection {

    private final SpatialReference mSpatialReference;
    private final List<Point> mPoints = new ArrayList<>();

    public PointCollection(SpatialReference spatialReference) {
        mSpatialReference = spatialReference;
    }

    public boolean add(Point point) {
        return mPoints.add(point);
    }

    SpatialReference getSpatialReference() {
        return mSpatialReference;
    }

    List<Point> getPoints() {
        return mPoints;
    }
}
