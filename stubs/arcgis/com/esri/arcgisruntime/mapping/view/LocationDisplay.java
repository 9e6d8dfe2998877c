// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.mapping.view;

import android.os.Handler;
import android.os.Looper;

import com.esri.arcgisruntime.location.AndroidLocationDataSource;
import com.esri.arcgisruntime.location.LocationDataSource;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows the device location on a map view: it starts its location data source and passes every
 * location the source reports to its LocationChangedListeners.
 */
public final class LocationDisplay {

    /**
     * How the map follows the location.
     */
    public enum AutoPanMode {
        OFF,
        COMPASS_NAVIGATION
    }

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AutoPanModeChangedListener> mAutoPanModeChangedListeners = new CopyOnWriteArrayList<>();
    private final List<DataSourceStatusChangedListener> mDataSourceStatusChangedListeners = new CopyOnWriteArrayList<>();
    private final List<LocationChangedListener> mLocationChangedListeners = new CopyOnWriteArrayList<>();
    private LocationDataSource mLocationDataSource;
    private AutoPanMode mAutoPanMode = AutoPanMode.OFF;
    private boolean mStarted;

    private final LocationDataSource.LocationChangedListener mSourceListener =
            new LocationDataSource.LocationChangedListener() {
                @Override
                public void onLocationChanged(LocationDataSource.Location location) {
                    if (!mStarted) {
                        return;
                    }
                    LocationChangedEvent event = new LocationChangedEvent(LocationDisplay.this, location);
                    for (LocationChangedListener listener : mLocationChangedListeners) {
                        listener.onLocationChanged(event);
                    }
                }
            };

    LocationDisplay(MapView mapView) {
        mMapView = mapView;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Starts the data source (an AndroidLocationDataSource when none was set). The status event
     * comes later on the main thread, as the start of the real runtime is asynchronous.
     */
    public void startAsync() {
        if (mLocationDataSource == null) {
            setLocationDataSource(new AndroidLocationDataSource(mMapView.getContext()));
        }
        mLocationDataSource.startAsync();
        mStarted = mLocationDataSource.isStarted();
        postStatus(new DataSourceStatusChangedEvent(this, mStarted, mLocationDataSource.getError()));
    }

    /**
     * Stops the data source; no more locations are passed on.
     */
    public void stop() {
        if (mLocationDataSource != null) {
            mLocationDataSource.stop();
        }
        if (mStarted) {
            mStarted = false;
            postStatus(new DataSourceStatusChangedEvent(this, false, null));
        }
    }

    public void setAutoPanMode(AutoPanMode autoPanMode) {
        if (autoPanMode == mAutoPanMode) {
            return;
        }
        mAutoPanMode = autoPanMode;
        AutoPanModeChangedEvent event = new AutoPanModeChangedEvent(this);
        for (AutoPanModeChangedListener listener : mAutoPanModeChangedListeners) {
            listener.onAutoPanModeChanged(event);
        }
    }

    /**
     * Replaces the data source; locations come from the new one from now on.
     */
    public void setLocationDataSource(LocationDataSource locationDataSource) {
        if (mLocationDataSource != null) {
            mLocationDataSource.removeLocationChangedListener(mSourceListener);
        }
        mLocationDataSource = locationDataSource;
        mLocationDataSource.addLocationChangedListener(mSourceListener);
    }

    public void addAutoPanModeChangedListener(AutoPanModeChangedListener listener) {
        mAutoPanModeChangedListeners.add(listener);
    }

    public boolean removeAutoPanModeChangedListener(AutoPanModeChangedListener listener) {
        return mAutoPanModeChangedListeners.remove(listener);
    }

    public void addDataSourceStatusChangedListener(DataSourceStatusChangedListener listener) {
        mDataSourceStatusChangedListeners.add(listener);
    }

    public boolean removeDataSourceStatusChangedListener(DataSourceStatusChangedListener listener) {
        return mDataSourceStatusChangedListeners.remove(listener);
    }

    public void addLocationChangedListener(LocationChangedListener listener) {
        mLocationChangedListeners.add(listener);
    }

    public boolean removeLocationChangedListener(LocationChangedListener listener) {
        return mLocationChangedListeners.remove(listener);
    }

    private void postStatus(final DataSourceStatusChangedEvent event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DataSourceStatusChangedListener listener : mDataSourceStatusChangedListeners) {
                    listener.onStatusChanged(event);
                }
            }
        });
    }

    public interface AutoPanModeChangedListener {
        void onAutoPanModeChanged(AutoPanModeChangedEvent autoPanModeChangedEvent);
    }

    public interface DataSourceStatusChangedListener {
        void onStatusChanged(DataSourceStatusChangedEvent dataSourceStatusChangedEvent);
    }

    public interface LocationChangedListener {
        void onLocationChanged(LocationChangedEvent locationChangedEvent);
    }

    /**
     * Fired when the auto pan mode changes.
     */
    public static final class AutoPanModeChangedEvent extends EventObject {
        AutoPanModeChangedEvent(LocationDisplay source) {
            super(source);
        }
    }

    /**
     * Fired when the data source starts, fails to start or stops.
     */
    public static final class DataSourceStatusChangedEvent extends EventObject {

        private final boolean mStarted;
        private final Throwable mError;

        DataSourceStatusChangedEvent(LocationDisplay source, boolean started, Throwable error) {
            super(source);
            mStarted = started;
            mError = error;
        }

        public boolean isStarted() {
            return mStarted;
        }

        /**
         * @return why the start failed, or null
         */
        public Throwable getError() {
            return mError;
        }
    }

    /**
     * Fired for each new location.
     */
    public static final class LocationChangedEvent extends EventObject {

        private final LocationDataSource.Location mLocation;

        LocationChangedEvent(LocationDisplay source, LocationDataSource.Location location) {
            super(source);
            mLocation = location;
        }

        public LocationDataSource.Location getLocation() {
            return mLocation;
        }
    }
}
