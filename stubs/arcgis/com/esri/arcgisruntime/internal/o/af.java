// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.o;

import com.esri.arcgisruntime.internal.jni.CoreNMEASatelliteInfo;
import com.esri.arcgisruntime.location.NmeaDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Core satellite list to the public form.
 */
public final class af {

    private af() {
    }

    public static List<NmeaDataSource.Location.SatelliteInfo> a(List<CoreNMEASatelliteInfo> satellites) {
        List<NmeaDataSource.Location.SatelliteInfo> list = new ArrayList<>();
        for (CoreNMEASatelliteInfo satellite : satellites) {
            list.add(NmeaDataSource.Location.SatelliteInfo.createFromInternal(satellite));
        }
        return list;
    }
}
