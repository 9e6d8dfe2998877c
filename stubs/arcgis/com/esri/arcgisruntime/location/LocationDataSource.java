// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.internal.jni.CoreLocation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source of device locations. Subclasses start and stop the device side and report each
 * location with updateLocation.
 */
public abstract class LocationDataSource {

    private final List<LocationChangedListener> mLocationChangedListeners = new CopyOnWriteArrayList<>();
    private boolean mStarted;
    private Throwable mError;

    /**
     * Starts the source. A failure is kept and read with getError; the source then stays stopped.
     */
    public void startAsync() {
        if (mStarted) {
            return;
        }
        try {
            onStart();
            mStarted = true;
            mError = null;
        } catch (RuntimeException e) {
            mError = e;
        }
    }

    public void stop() {
        if (mStarted) {
            mStarted = false;
            onStop();
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * @return why the last start failed, or null
     */
    public Throwable getError() {
        return mError;
    }

    protected abstract void onStart();

    protected abstract void onStop();

    /**
     * Passes a new location to the listeners.
     */
    protected void updateLocation(Location location) {
        for (LocationChangedListener listener : mLocationChangedListeners) {
            listener.onLocationChanged(location);
        }
    }

    public void addLocationChangedListener(LocationChangedListener listener) {
        mLocationChangedListeners.add(listener);
    }

    public boolean removeLocationChangedListener(LocationChangedListener listener) {
        return mLocationChangedListeners.remove(listener);
    }

    public interface LocationChangedListener {
        void onLocationChanged(Location location);
    }

    /**
     * A device location.
     */
    public static class Location {

        private final CoreLocation mCoreLocation;

        Location(CoreLocation coreLocation) {
            mCoreLocation = coreLocation;
        }

        public CoreLocation getInternal() {
            return mCoreLocation;
        }

        /**
         * @return the position, longitude as x and latitude as y in WGS84
         */
        public Point getPosition() {
            return getInternal().getPosition();
        }
    }
}
