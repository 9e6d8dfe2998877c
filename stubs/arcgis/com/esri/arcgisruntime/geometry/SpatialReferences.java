// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.geometry;

/**
 * The spatial references in use.
 */
public final class SpatialReferences {

    private static final SpatialReference WGS84 = new SpatialReference(4326);

    private SpatialReferences() {
    }

    /**
     * @return WGS84 (wkid 4326): longitude and latitude in degrees
     */
    public static SpatialReference getWgs84() {
        return WGS84;
    }
}
