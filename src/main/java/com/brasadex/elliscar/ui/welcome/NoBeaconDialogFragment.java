package com.brasadex.elliscar.ui.welcome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.brasadex.elliscar.R;

/**
 * Help dialog of the beacon scans: tells why no beacon may be found. Its OK button only closes it.
 */
public class NoBeaconDialogFragment extends DialogFragment {

    private static final String TAG = "NoBeaconDialogFragment";

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.no_beacon_dialog_title)
                .setMessage(R.string.no_beacon_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
