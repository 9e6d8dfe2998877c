/*
 * Switches audio routing between a Bluetooth headset's SCO link and normal output when headset
 * broadcasts arrive, and saves the on/off choice in settings. onReceive creates a settings model
 * and looks up the audio manager for each broadcast. It then picks a path: state-change intents
 * choose by their state extra, and the force intents choose directly.
 */
package com.brasadex.elliscar.model.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.model.preferences.SettingsModelImpl;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
	private final String TAG = this.getClass().getSimpleName();

	private AudioManager localAudioManager;

	private final static String ACTION_BT_HEADSET_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";
	private final static String ACTION_BT_HEADSET_FORCE_ON = "android.bluetooth.headset.action.FORCE_ON";
	private final static String ACTION_BT_HEADSET_FORCE_OFF = "android.bluetooth.headset.action.FORCE_OFF";
	private final static String EXTRA_STATE = "android.bluetooth.headset.extra.STATE";

	private final static int STATE_DISCONNECTED = 0;

	private SettingsModelImpl settingsModel;

	@Override
	public void onReceive(Context context, Intent intent) {
		// bluetoothOn and bluetoothOff read these two fields, so both must be assigned before the
		// switch runs; any other action string matches no case and only these lookups happen.
		settingsModel = new SettingsModelImpl (context);
		localAudioManager=(AudioManager) context.getSystemService (Context.AUDIO_SERVICE);   

		switch (intent.getAction ()) {
		case ACTION_BT_HEADSET_STATE_CHANGED:
			// A state-change intent without the extra defaults to disconnected, so it turns
			// routing off; any non-zero state turns it on.
			if (intent.getIntExtra (EXTRA_STATE, STATE_DISCONNECTED) == STATE_DISCONNECTED)
				bluetoothOff ();
			else
				bluetoothOn ();
			break;
		case ACTION_BT_HEADSET_FORCE_ON:
			bluetoothOn ();
			break;
		case ACTION_BT_HEADSET_FORCE_OFF:
			bluetoothOff ();
			break;
		}
	}

	/**
	 * Undoes bluetoothOn in reverse: SCO is switched off and stopped before the mode returns to
	 * normal.
	 */
	private void bluetoothOff() {
		settingsModel.setBluetooth (false);
		localAudioManager.setBluetoothScoOn (false);
		localAudioManager.stopBluetoothSco ();
		localAudioManager.setMode (AudioManager.MODE_NORMAL);

		BaseBeaconService.sendLogWriter (2.4F, "Bluetooth Headset Off");
	}

	/**
	 * Mode is reset to normal before SCO is enabled and started, and moved to in-call only after
	 * that; the setting is saved first, so it changes even if the audio calls throw.
	 */
	private void bluetoothOn() {
		settingsModel.setBluetooth (true);
		localAudioManager.setMode (AudioManager.MODE_NORMAL);
		localAudioManager.setBluetoothScoOn (true);
		localAudioManager.startBluetoothSco ();
		localAudioManager.setMode (AudioManager.MODE_IN_CALL);

		BaseBeaconService.sendLogWriter (2.4F, "Bluetooth Headset On");		
	}
}
