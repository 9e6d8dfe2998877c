package com.brasadex.elliscar.utils;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

import java.util.Collection;

/**
 * One ranging result of {@link RxBeacon#beaconsInRegion()}: the beacons seen in the last scan
 * cycle and the region they were ranged in.
 */
public class RxBeaconRange {
    private final Collection<Beacon> beacons;
    private final Region region;

    public RxBeaconRange(Collection<Beacon> beacons, Region region) {
        this.beacons = beacons;
        this.region = region;
    }

    public Collection<Beacon> getBeacons() {
        return beacons;
    }

    public Region getRegion() {
        return region;
    }
}
