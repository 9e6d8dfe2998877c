package com.brasadex.elliscar.listeners;

import android.location.Location;

/**
 * Implemented by whoever needs a location once one is retrieved.
 */
public interface LocationListenerInterface {
    /**
     * Called when a location has been retrieved.
     *
     * @param location location object
     */
    void locationRetrived(Location location);
}
