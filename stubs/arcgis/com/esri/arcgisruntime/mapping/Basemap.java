// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.mapping;

/**
 * The background layer of a map.
 */
public class Basemap {

    /**
     * The basemap styles in use.
     */
    public enum Type {
        STREETS_WITH_RELIEF_VECTOR
    }
}
