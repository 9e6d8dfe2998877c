/*
 * Declares a BroadcastReceiver subclass whose onReceive override returns without reading the
 * context or intent.
 */
package com.brasadex.elliscar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneStateReceiver extends BroadcastReceiver {

	private static final String TAG = "PhoneStateReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
