// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.geometry;

/**
 * Geometry operations.
 */
public final class GeometryEngine {

    private GeometryEngine() {
    }

    /**
     * Projects a geometry to the given spatial reference. WGS84 is the only spatial reference of
     * this stand-in, so every geometry is already in it and comes back as it is.
     */
    public static Geometry project(Geometry geometry, SpatialReference spatialReference) {
        return geometry;
    }
}
