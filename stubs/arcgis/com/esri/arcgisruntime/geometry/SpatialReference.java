// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.geometry;

/**
 * A spatial reference, known by its well-known id.
 */
public class SpatialReference {

    private final int mWkid;

    SpatialReference(int wkid) {
        mWkid = wkid;
    }
}
