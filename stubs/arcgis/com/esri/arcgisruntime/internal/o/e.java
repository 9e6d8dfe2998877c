// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): SDK internal that location/NmeaDataSource.java calls.
package com.esri.arcgisruntime.internal.o;

/**
 * Argument checks.
 */
public final class e {

    private e() {
    }

    /**
     * @throws IllegalArgumentException when the value is null
     */
    public static void a(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException("Parameter " + name + " must not be null");
        }
    }
}
