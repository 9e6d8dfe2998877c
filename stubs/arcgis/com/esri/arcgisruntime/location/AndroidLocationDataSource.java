// Stand-in for ArcGIS Runtime (not served by any registry; a map renderer): only what the app calls.
package com.esri.arcgisruntime.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.internal.jni.CoreLocation;

/**
 * Locations from Android's LocationManager, by default from the GPS provider.
 */
public class AndroidLocationDataSource extends LocationDataSource {

    private final LocationManager mLocationManager;
    private String mProvider = LocationManager.GPS_PROVIDER;
    private long mMinTime;
    private float mMinDistance;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            updateLocation(new Location(new CoreLocation(
                    new Point(location.getLongitude(), location.getLatitude(), SpatialReferences.getWgs84()))));
        }
    };

    public AndroidLocationDataSource(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Sets the provider and the update interval and distance; a started source restarts with them.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance) {
        mProvider = provider;
        mMinTime = minTime;
        mMinDistance = minDistance;
        if (isStarted()) {
            stop();
            startAsync();
        }
    }

    @Override
    protected void onStart() {
        mLocationManager.requestLocationUpdates(mProvider, mMinTime, mMinDistance, mLocationListener,
                Looper.getMainLooper());
    }

    @Override
    protected void onStop() {
        mLocationManager.removeUpdates(mLocationListener);
    }
}
