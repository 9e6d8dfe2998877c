package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.internal.h.b.j;
import com.esri.arcgisruntime.internal.jni.CoreLocation;
import com.esri.arcgisruntime.internal.jni.CoreNMEADataSource;
import com.esri.arcgisruntime.internal.jni.CoreNMEALocation;
import com.esri.arcgisruntime.internal.jni.CoreNMEASatelliteInfo;
import com.esri.arcgisruntime.internal.jni.ek;
import com.esri.arcgisruntime.internal.o.a;
import com.esri.arcgisruntime.internal.o.af;
import com.esri.arcgisruntime.internal.o.b;
import com.esri.arcgisruntime.internal.o.e;
import com.esri.arcgisruntime.internal.o.i;

import java.util.Calendar;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A data source that parses NMEA data and notifies listeners as the location changes.
 */
public final class NmeaDataSource {

    private final List<j<LocationChangedListener, LocationChangedEvent>> mLocationChangedListeners;

    private final ek mCoreLocationChangedCallbackListener;

    private final CoreNMEADataSource mCoreNmeaDataSource;

    /**
     * Constructs a new NmeaDataSource.
     */
    public NmeaDataSource() {
        this(new CoreNMEADataSource());
    }

    private NmeaDataSource(CoreNMEADataSource coreNMEADataSource) {
        mLocationChangedListeners = new CopyOnWriteArrayList<>();
        mCoreNmeaDataSource = coreNMEADataSource;

        mCoreLocationChangedCallbackListener = new ek() {
            @Override
            public void a(CoreNMEALocation coreLocation) {
                if (mLocationChangedListeners.isEmpty()) {
                    return;
                }
                final LocationChangedEvent locationChangedEvent = new LocationChangedEvent(
                        NmeaDataSource.this, Location.createFromInternal(coreLocation));
                for (j<LocationChangedListener, LocationChangedEvent> listenerWrapper: mLocationChangedListeners) {
                    listenerWrapper.b(locationChangedEvent);
                }
            }
        };

        // set the callback in the core
        mCoreNmeaDataSource.a(mCoreLocationChangedCallbackListener);
    }

    /**
     * Adds a listener that is notified when the location changes.
     *
     * @param locationChangedListener listener for location changes
     */
    public void addLocationChangedListener(LocationChangedListener locationChangedListener) {
        e.a(locationChangedListener, "locationChangedListener");
        mLocationChangedListeners.add(new j<LocationChangedListener, LocationChangedEvent>(
                locationChangedListener) {
            @Override
            protected void a(LocationChangedEvent locationChangedEvent) {
                locationChangedListener.onLocationChanged(locationChangedEvent);
            }
        });
    }

    /**
     * Removes a listener for location changes.
     *
     * @param locationChangedListener listener to remove
     * @return whether the listener was removed
     */
    public boolean removeLocationChangedListener(LocationChangedListener locationChangedListener) {
        return j.a(mLocationChangedListeners, locationChangedListener);
    }

    /**
     * Parses packets of NMEA data and relays location updates to the listeners.
     *
     * @param data byte array of data to process.
     */
    public void parseData(byte[] data) {
        mCoreNmeaDataSource.a(data);
    }

    public CoreNMEADataSource getInternal() {
        return this.mCoreNmeaDataSource;
    }

    public static NmeaDataSource createFromInternal(CoreNMEADataSource internalDataSource) {
        return internalDataSource != null ? new NmeaDataSource(internalDataSource) : null;
    }

    /**
     * Listens for change events that occur when the location changes.
     */
    public interface LocationChangedListener {

        /**
         * Called when the location changes.
         *
         * @param locationChangedEvent details of the location change
         */
        void onLocationChanged(LocationChangedEvent locationChangedEvent);
    }


    /**
     * Represents an event that was fired when the location has changed.
     */
    public static final class LocationChangedEvent extends EventObject {

        private static final long serialVersionUID = 1L;

        private final NmeaDataSource mNmeaDataSource;
        private final Location mLocation;

        /**
         * @param nmeaDataSource source of the event
         * @param location       the new location
         */
        public LocationChangedEvent(NmeaDataSource nmeaDataSource, Location location) {
            super(nmeaDataSource);

            this.mNmeaDataSource = nmeaDataSource;
            this.mLocation = location;
        }

        /**
         * Gets the NMEA data source that fired this event.
         *
         * @return the NMEA data source that is the source of this event.
         */
        @Override
        public NmeaDataSource getSource() {
            return this.mNmeaDataSource;
        }

        /**
         * Gets the new location.
         *
         * @return location that has changed
         */
        public Location getLocation() {
            return this.mLocation;
        }
    }

    /**
     * A location parsed from NMEA data.
     */
    public static final class Location extends LocationDataSource.Location {

        private List<SatelliteInfo> mSatellites;

        private final CoreNMEALocation mCoreNmeaLocation;

        /**
         * Constructs a new Location using the specified internal representation.
         *
         * @param coreNMEALocation the internal representation of the location
         */
        private Location(CoreNMEALocation coreNMEALocation) {
            super(coreNMEALocation);
            mCoreNmeaLocation = coreNMEALocation;
        }

        /**
         * Constructs a new Location with the specified properties.
         */
        public Location(Calendar timestamp, Point position, double verticalAccuracy, double speed, double course,
                        double horizontalAccuracy, boolean hasSpeed, double pdop, double hdop, double vdop, double dgpsAge,
                        int dgpsStationID, FixType fixType, Iterable<SatelliteInfo> satelliteInfoList,
                        AccuracyType accuracyType, double geoidSeparation) {
            this(a(timestamp, position, verticalAccuracy, speed, course, horizontalAccuracy, hasSpeed,
                    pdop, hdop, vdop, dgpsAge, dgpsStationID, fixType, satelliteInfoList, accuracyType, geoidSeparation));
        }

        private static CoreNMEALocation a(Calendar timestamp, Point position, double verticalAccuracy, double speed,
                double course, double horizontalAccuracy, boolean hasSpeed, double pdop, double hdop, double vdop, double dgpsAge,
                int dgpsStationID, FixType fixType, Iterable<SatelliteInfo> satelliteInfoList, AccuracyType accuracyType,
                double geoidSeparation) {
            e.a(timestamp, "timeStamp");
            e.a(position, "position");
            e.a(fixType, "fixType");
            e.a((Object) satelliteInfoList, "satelliteInfoList");
            e.a(accuracyType, "accuracyType");

            return new CoreNMEALocation(i.a(timestamp), position.getInternal(),
                    verticalAccuracy, speed, course, horizontalAccuracy, hasSpeed, pdop, hdop, vdop, dgpsAge,
                    dgpsStationID, b.a(fixType), a.a(satelliteInfoList),
                    b.a(accuracyType), geoidSeparation);
        }

        /**
         * Gets the position dilution of precision (PDOP) of the location. This is an indication of position quality.
         *
         * @return position dilution of precision
         */
        public double getPdop() {
            return mCoreNmeaLocation.l();
        }

        /**
         * Gets the horizontal dilution of precision (HDOP) of the location. This is an indication of position quality.
         *
         * @return horizontal dilution of precision
         */
        public double getHdop() {
            return mCoreNmeaLocation.k();
        }

        /**
         * Gets the vertical dilution of precision (VDOP) of the location. This is an indication of position quality.
         *
         * @return vertical dilution of precision
         */
        public double getVdop() {
            return mCoreNmeaLocation.m();
        }

        /**
         * Differential GPS (DGPS) age, the time since the latest DGPS correction.
         *
         * @return time elapsed since last DGPS correction
         */
        public double getDgpsAge() {
            return mCoreNmeaLocation.j();
        }

        /**
         * Gets the ID of the DGPS base station used to calculate corrections for this location.
         *
         * @return the reference station ID
         */
        public int getReferenceStationId() {
            return mCoreNmeaLocation.q();
        }

        /**
         * Gets the mode in which this location was read.
         *
         * @return one of the {@link FixType} enumerations
         */
        public FixType getFixType() {
            return b.a(mCoreNmeaLocation.o());
        }

        /**
         * Gets the list of satellites received from the GPS device.
         *
         * @return a list of {@link SatelliteInfo} objects
         */
        public List<SatelliteInfo> getSatellites() {
            if (mSatellites == null) {
                mSatellites = af.a(mCoreNmeaLocation.r());
            }
            return mSatellites;
        }

        /**
         * Gets the type of accuracy of the location.
         *
         * @return the accuracy type (e.g. GST, GSA or GGA)
         */
        public AccuracyType getAccuracyType() {
            return b.a(mCoreNmeaLocation.n());
        }

        /**
         * Gets the geoid separation of the location.
         *
         * @return the geoid separation
         */
        public double getGeoidSeparation() {
            return mCoreNmeaLocation.p();
        }

        /**
         * Indicates the type of accuracy stored in a {@link Location}.
         */
        public enum AccuracyType {

            /**
             * Accuracy is stored in a GST (pseudorange noise statistics) NMEA sentence.
             */
            GST,

            /**
             * Accuracy is stored in a GSA (DOP and active satellites) NMEA sentence.
             */
            GSA,

            /**
             * Accuracy is stored in a GGA (Global Positioning System) NMEA sentence.
             */
            GGA
        }

        /**
         * Indicates the type of GPS fix (as stored in a GGA NMEA sentence).
         */
        public enum FixType {
            /**
             * Invalid fix.
             */
            INVALID,
            /**
             * GPS fix.
             */
            STANDARD,
            /**
             * Differential GPS fix.
             */
            DGPS,
            /**
             * PPS fix.
             */
            PPS,
            /**
             * Real-Time Kinematic (RTK) fix.
             */
            RTK,
            /**
             * Float RTK fix.
             */
            FRTK,
            /**
             * Estimated (dead reckoning) fix.
             */
            ESTIMATED,
            /**
             * Manual input mode.
             */
            MANUAL,
            /**
             * Simulation mode.
             */
            SIMULATION
        }

        /**
         * Represents an instance of satellite information.
         */
        public static final class SatelliteInfo {

            private final CoreNMEASatelliteInfo mCoreNmeaSatelliteInfo;

            private SatelliteInfo(CoreNMEASatelliteInfo coreNMEASatelliteInfo) {
                this.mCoreNmeaSatelliteInfo = coreNMEASatelliteInfo;
            }


            public SatelliteInfo(int id, double elevation, double azimuth, boolean isInUse) {
                this(a(id, elevation, azimuth, isInUse));
            }

            private static CoreNMEASatelliteInfo a(int id, double elevation, double azimuth, boolean isInUse) {
                return new CoreNMEASatelliteInfo(id, elevation, azimuth, isInUse);
            }

            /**
             * Gets the individual satellite's ID.
             *
             * @return the satellite's ID
             */
            public int getId() {
                return mCoreNmeaSatelliteInfo.d();
            }

            /**
             * Gets the individual satellite's elevation.
             *
             * @return the satellite's elevation
             */
            public double getElevation() {
                return mCoreNmeaSatelliteInfo.c();
            }

            /**
             * Gets the individual satellite's azimuth.
             *
             * @return the satellite's azimuth
             */
            public double getAzimuth() {
                return mCoreNmeaSatelliteInfo.b();
            }

            /**
             * Gets whether the satellite is being used.
             *
             * @return a boolean value to indicating whether the satellite is being used
             */
            public boolean isInUse() {
                return mCoreNmeaSatelliteInfo.e();
            }

            /**
             * @exclude
             * <p>
             * Returns the internal implementation.
             */
            public CoreNMEASatelliteInfo getInternal() {
                return mCoreNmeaSatelliteInfo;
            }

            /**
             * @exclude
             * <p>
             * Creates an instance using the specified internal implementation.
             */
            public static SatelliteInfo createFromInternal(CoreNMEASatelliteInfo coreNMEASatelliteInfo) {
                return coreNMEASatelliteInfo != null ? new SatelliteInfo(coreNMEASatelliteInfo) : null;
            }
        }

        /**
         * @exclude
         * <p>
         * Returns the internal implementation.
         */
        @Override
        public CoreLocation getInternal() {
            return mCoreNmeaLocation;
        }

        /**
         * @exclude
         * <p>
         * Creates an instance using the specified internal implementation.
         */
        public static Location createFromInternal(CoreNMEALocation coreNMEALocation) {
            return coreNMEALocation != null ? new Location(coreNMEALocation) : null;
        }
    }

}
