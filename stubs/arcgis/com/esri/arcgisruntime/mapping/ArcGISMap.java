// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.mapping;

/**
 * A map: a basemap and its initial view point (latitude, longitude, level of detail).
 */
public class ArcGISMap {

    private final Basemap.Type mBasemapType;
    private final double mLatitude;
    private final double mLongitude;
    private final int mLevelOfDetail;

    public ArcGISMap(Basemap.Type basemapType, double latitude, double longitude, int levelOfDetail) {
        mBasemapType = basemapType;
        mLatitude = latitude;
        mLongitude = longitude;
        mLevelOfDetail = levelOfDetail;
    }
}
