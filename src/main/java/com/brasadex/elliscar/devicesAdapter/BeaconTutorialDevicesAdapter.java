package com.brasadex.elliscar.devicesAdapter;

import com.brasadex.elliscar.model.bluetooth.ECBeacon;

/**
 * Shows the beacons found during the welcome tutorial. The rows only show; a tap does nothing.
 */
public class BeaconTutorialDevicesAdapter extends DevicesAdapter {

    public BeaconTutorialDevicesAdapter() {
        super(new OnConnectClickedListener() {
            @Override
            public void onConnectClicked(ECBeacon item, int position) {
            }
        });
    }
}
