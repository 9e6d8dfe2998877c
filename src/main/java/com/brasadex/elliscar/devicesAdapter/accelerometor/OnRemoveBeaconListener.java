/*
 * Callback contract reporting which ECBeacon a remove click targeted, along with the clicked View.
 */
package com.brasadex.elliscar.devicesAdapter.accelerometor;

import android.view.View;

import com.brasadex.elliscar.model.bluetooth.ECBeacon;

public interface OnRemoveBeaconListener {
    public void onRemoveClickListener(ECBeacon beacons, View view);
}
