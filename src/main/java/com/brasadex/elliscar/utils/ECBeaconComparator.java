/*
 * Sorts beacons so connected ones come first, then by NumericalUtils.compareRssi, then most
 * recently seen first, then by make in alphabetical order, with a missing make treated as empty.
 */
package com.brasadex.elliscar.utils;

import com.brasadex.elliscar.model.bluetooth.ECBeacon;

import java.util.Comparator;

public class ECBeaconComparator implements Comparator<ECBeacon> {
    @Override
    public int compare(ECBeacon b1, ECBeacon b2) {
        // connected takes precedence over everything, connected first
        int result = Boolean.compare(b2.isConnected(), b1.isConnected());
        if (result == 0) {
            result = NumericalUtils.compareRssi(b1.getRssi(), b2.getRssi()); // RSSI
            if (result == 0) {
                // The long difference is reduced to its sign rather than cast to int, which could
                // overflow and flip the order for widely separated times.
                long seenDiff = b1.getLastTimeSeen() - b2.getLastTimeSeen();
                result = seenDiff > 0 ? -1 : (seenDiff < 0 ? 1 : 0); // latest seen first
                if (result == 0) {
                    // fall back to alphabetical order by make
                    String make1 = b1.getMake() == null ? "" : b1.getMake();
                    String make2 = b2.getMake() == null ? "" : b2.getMake();
                    result = make1.compareTo(make2);
                }
            }
        }

        return result;
    }
}
