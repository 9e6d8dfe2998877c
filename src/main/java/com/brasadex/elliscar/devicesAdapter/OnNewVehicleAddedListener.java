/*
 * Callback that receives a single beacon, passed as the vehicle.
 */
package com.brasadex.elliscar.devicesAdapter;

import com.brasadex.elliscar.model.bluetooth.ECBeacon;

public interface OnNewVehicleAddedListener {
    void onNewVehicleAdded(ECBeacon vehicle);
}
