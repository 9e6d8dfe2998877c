/*
 * Callback taking a beacon and whether it is now selected.
 */
package com.brasadex.elliscar.devicesAdapter;

import com.brasadex.elliscar.model.bluetooth.ECBeacon;

public interface OnExpanded {

    void onExpanded(ECBeacon beacon, boolean selected);
}
