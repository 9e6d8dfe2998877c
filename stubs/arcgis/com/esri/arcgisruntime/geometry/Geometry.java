// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.geometry;

/**
 * Base class of the geometries; each one knows its spatial reference.
 */
public abstract class Geometry {

    private final SpatialReference mSpatialReference;

    Geometry(SpatialReference spatialReference) {
        mSpatialReference = spatialReference;
    }
}
