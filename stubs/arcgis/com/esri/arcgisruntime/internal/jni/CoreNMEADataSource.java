// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.jni;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

/**
 * Core NMEA parser: collects the bytes into lines and reports each GGA sentence with a position
 * to the callback.
 */
public class CoreNMEADataSource {

    private final StringBuilder mBuffer = new StringBuilder();
    private ek mCallback;

    public CoreNMEADataSource() {
    }

    /**
     * Sets the callback for parsed locations.
     */
    public void a(ek callback) {
        mCallback = callback;
    }

    /**
     * Parses NMEA bytes; a sentence cut between two calls is completed by the next call.
     */
    public void a(byte[] data) {
        mBuffer.append(new String(data, StandardCharsets.US_ASCII));
        int end;
        while ((end = mBuffer.indexOf("\n")) >= 0) {
            CoreNMEALocation location = parseGga(mBuffer.substring(0, end).trim());
            mBuffer.delete(0, end + 1);
            if (location != null && mCallback != null) {
                mCallback.a(location);
            }
        }
    }

    /**
     * $xxGGA,time,lat,N|S,lon,E|W,quality,satellites,hdop,altitude,M,geoid separation,M,dgps age,station*checksum
     */
    private static CoreNMEALocation parseGga(String sentence) {
        int star = sentence.indexOf('*');
        String[] f = (star >= 0 ? sentence.substring(0, star) : sentence).split(",", -1);
        if (f.length < 15 || !f[0].startsWith("$") || !f[0].endsWith("GGA") || f[2].isEmpty() || f[4].isEmpty()) {
            return null;
        }
        try {
            double latitude = degrees(f[2], 2) * ("S".equals(f[3]) ? -1 : 1);
            double longitude = degrees(f[4], 3) * ("W".equals(f[5]) ? -1 : 1);
            return new CoreNMEALocation(new Date(), new Point(longitude, latitude, SpatialReferences.getWgs84()),
                    Double.NaN, Double.NaN, Double.NaN, Double.NaN, false, Double.NaN, number(f[8]), Double.NaN,
                    number(f[13]), f[14].isEmpty() ? 0 : Integer.parseInt(f[14]), Integer.parseInt(f[6]),
                    new ArrayList<CoreNMEASatelliteInfo>(), "GGA", number(f[11]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "ddmm.mmmm" (or "dddmm.mmmm") to degrees. */
    private static double degrees(String value, int degreeDigits) {
        return Integer.parseInt(value.substring(0, degreeDigits)) + Double.parseDouble(value.substring(degreeDigits)) / 60;
    }

    private static double number(String value) {
        return value.isEmpty() ? Double.NaN : Double.parseDouble(value);
    }
}
