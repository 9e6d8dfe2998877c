// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through the points of a collection, in their order.
 */
public class Polyline extends Geometry {

    private final List<Point> mPoints;

    public Polyline(PointCollection points) {
        super(points.getSpatialReference());
        mPoints = new ArrayList<>(points.getPoints());
    }
}
