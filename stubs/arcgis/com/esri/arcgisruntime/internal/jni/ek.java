// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.jni;

/**
 * Callback of CoreNMEADataSource for each location it parses.
 */
public interface ek {
    void a(CoreNMEALocation location);
}
