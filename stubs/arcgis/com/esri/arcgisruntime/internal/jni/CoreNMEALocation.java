// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.geometry.Point;

import java.util.Date;
import java.util.List;

/**
 * Core form of a location read from NMEA. The fix type is the GGA fix quality (0 invalid ...
 * 8 simulation) and the accuracy type the name of the sentence that carried the accuracy.
 * Time, accuracies, speed and course are not kept by this stand-in.
 */
public class CoreNMEALocation extends CoreLocation {

    private final double mPdop;
    private final double mHdop;
    private final double mVdop;
    private final double mDgpsAge;
    private final int mDgpsStationId;
    private final int mFixType;
    private final List<CoreNMEASatelliteInfo> mSatellites;
    private final String mAccuracyType;
    private final double mGeoidSeparation;

    public CoreNMEALocation(Date timestamp, Point position, double verticalAccuracy, double speed, double course,
                            double horizontalAccuracy, boolean hasSpeed, double pdop, double hdop, double vdop,
                            double dgpsAge, int dgpsStationId, int fixType, List<CoreNMEASatelliteInfo> satellites,
                            String accuracyType, double geoidSeparation) {
        super(position);
        mPdop = pdop;
        mHdop = hdop;
        mVdop = vdop;
        mDgpsAge = dgpsAge;
        mDgpsStationId = dgpsStationId;
        mFixType = fixType;
        mSatellites = satellites;
        mAccuracyType = accuracyType;
        mGeoidSeparation = geoidSeparation;
    }

    /** @return DGPS age */
    public double j() {
        return mDgpsAge;
    }

    /** @return HDOP */
    public double k() {
        return mHdop;
    }

    /** @return PDOP */
    public double l() {
        return mPdop;
    }

    /** @return VDOP */
    public double m() {
        return mVdop;
    }

    /** @return accuracy type */
    public String n() {
        return mAccuracyType;
    }

    /** @return fix type */
    public int o() {
        return mFixType;
    }

    /** @return geoid separation */
    public double p() {
        return mGeoidSeparation;
    }

    /** @return DGPS station id */
    public int q() {
        return mDgpsStationId;
    }

    /** @return satellites */
    public List<CoreNMEASatelliteInfo> r() {
        return mSatellites;
    }
}
