// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.jni;

/**
 * Core form of one satellite: id, elevation, azimuth and whether it is in use.
 */
public class CoreNMEASatelliteInfo {

    private final int mId;
    private final double mElevation;
    private final double mAzimuth;
    private final boolean mInUse;

    public CoreNMEASatelliteInfo(int id, double elevation, double azimuth, boolean inUse) {
        mId = id;
        mElevation = elevation;
        mAzimuth = azimuth;
        mInUse = inUse;
    }

    /** @return azimuth */
    public double b() {
        return mAzimuth;
    }

    /** @return elevation */
    public double c() {
        return mElevation;
    }

    /** @return satellite id */
    public int d() {
        return mId;
    }

    /** @return whether the satellite is in use */
    public boolean e() {
        return mInUse;
    }
}
