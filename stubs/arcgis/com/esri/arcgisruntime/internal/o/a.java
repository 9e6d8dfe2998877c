// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.o;

import com.esri.arcgisruntime.internal.jni.CoreNMEASatelliteInfo;
import com.esri.arcgisruntime.location.NmeaDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Satellite list to its core form.
 */
public final class a {

    private a() {
    }

    public static List<CoreNMEASatelliteInfo> a(Iterable<NmeaDataSource.Location.SatelliteInfo> satellites) {
        List<CoreNMEASatelliteInfo> core = new ArrayList<>();
        for (NmeaDataSource.Location.SatelliteInfo satellite : satellites) {
            core.add(satellite.getInternal());
        }
        return core;
    }
}
