// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.o;

import com.esri.arcgisruntime.location.NmeaDataSource;

/**
 * Enum conversions between NmeaDataSource and the core: the fix type is the GGA fix quality
 * (the FixType constants are in that order), the accuracy type the sentence name.
 */
public final class b {

    private b() {
    }

    public static int a(NmeaDataSource.Location.FixType fixType) {
        return fixType.ordinal();
    }

    public static NmeaDataSource.Location.FixType a(int fixQuality) {
        NmeaDataSource.Location.FixType[] types = NmeaDataSource.Location.FixType.values();
        return fixQuality >= 0 && fixQuality < types.length ? types[fixQuality] : NmeaDataSource.Location.FixType.INVALID;
    }

    public static String a(NmeaDataSource.Location.AccuracyType accuracyType) {
        return accuracyType.name();
    }

    public static NmeaDataSource.Location.AccuracyType a(String sentence) {
        return NmeaDataSource.Location.AccuracyType.valueOf(sentence);
    }
}
