/*
 * Shows a one-button tutorial dialog built from a custom layout; tapping the OK button dismisses
 * it.
 */
package com.brasadex.elliscar.ui.trips;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.view.CompanyTextView;

public class TripsTutorialDialog extends DialogFragment {
    public final static String TAG = "TripsTutorialDialog";
    CompanyTextView confirmButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated with no parent because the AlertDialog supplies the container once setView
        // attaches the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_trips_tutorial, null);
        confirmButton = view.findViewById(R.id.okButtonImage);
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(getActivity());
        dialogbuilder.setView(view);
        // Closes through DialogFragment.dismiss, so the fragment is removed along with its dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialogbuilder.create();
    }
}
