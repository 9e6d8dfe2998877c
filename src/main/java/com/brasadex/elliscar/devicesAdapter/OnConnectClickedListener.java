/*
 * Callback for a tap on a row's connect control, with beacon and position.
 */
package com.brasadex.elliscar.devicesAdapter;

import com.brasadex.elliscar.model.bluetooth.ECBeacon;

public interface OnConnectClickedListener {
    void onConnectClicked(ECBeacon item, int position);
}
