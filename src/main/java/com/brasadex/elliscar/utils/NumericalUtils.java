package com.brasadex.elliscar.utils;

/**
 * Comparisons used by the sort comparators.
 */
public class NumericalUtils {

    /**
     * Orders the stronger signal first: -50 comes before -70.
     */
    public static int compareRssi(int rssi1, int rssi2) {
        return Integer.compare(rssi2, rssi1);
    }

    /**
     * Ascending order of the two values.
     */
    public static int compareLongValues(long value1, long value2) {
        return Long.compare(value1, value2);
    }
}
