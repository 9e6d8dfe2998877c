package com.brasadex.elliscar.utils;

import android.content.Context;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * RxJava wrapper around the AltBeacon ranging: {@code RxBeacon.with(context).addBeaconParser(layout)
 * .beaconsInRegion()} emits one {@link RxBeaconRange} per scan cycle until the subscription is
 * disposed, which stops the ranging.
 */
public class RxBeacon {

    private static final AtomicInteger REGION_COUNTER = new AtomicInteger();

    private final BeaconManager beaconManager;
    private final Long scanPeriod;

    private RxBeacon(Context context, Long scanPeriod) {
        this.beaconManager = BeaconManager.getInstanceForApplication(context.getApplicationContext());
        this.scanPeriod = scanPeriod;
    }

    public static RxBeacon with(Context context) {
        return new RxBeacon(context, null);
    }

    /**
     * @param scanPeriod length in ms of a foreground scan cycle, so also the time between two
     *                   emitted results
     */
    public static RxBeacon with(Context context, int scanPeriod) {
        return new RxBeacon(context, (long) scanPeriod);
    }

    /**
     * Registers a beacon layout with the shared beacon manager, once.
     */
    public RxBeacon addBeaconParser(String beaconLayout) {
        BeaconParser parser = new BeaconParser().setBeaconLayout(beaconLayout);
        List<BeaconParser> parsers = beaconManager.getBeaconParsers();
        if (!parsers.contains(parser)) {
            parsers.add(parser);
        }
        return this;
    }

    /**
     * Ranges every beacon (a region with no identifiers) and emits each scan result.
     */
    public Observable<RxBeaconRange> beaconsInRegion() {
        final Region region = new Region("rxbeacon-" + REGION_COUNTER.incrementAndGet(), null, null, null);
        return Observable.create(new ObservableOnSubscribe<RxBeaconRange>() {
            @Override
            public void subscribe(final ObservableEmitter<RxBeaconRange> emitter) {
                final RangeNotifier rangeNotifier = new RangeNotifier() {
                    @Override
                    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region rangedRegion) {
                        if (region.equals(rangedRegion) && !emitter.isDisposed()) {
                            emitter.onNext(new RxBeaconRange(new ArrayList<>(beacons), rangedRegion));
                        }
                    }
                };
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        beaconManager.stopRangingBeacons(region);
                        beaconManager.removeRangeNotifier(rangeNotifier);
                    }
                });
                if (scanPeriod != null) {
                    beaconManager.setForegroundScanPeriod(scanPeriod);
                }
                beaconManager.addRangeNotifier(rangeNotifier);
                beaconManager.startRangingBeacons(region);
            }
        });
    }
}
