/*
 * Connects an AddBeaconsDialogFragment's list, status text, progress bar and hint view to the
 * views in its layout, and routes clicks on the no_beacon view to showPopUp. unbind clears those
 * fields and the click listener, so the fragment no longer holds the views.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class AddBeaconsDialogFragment_ViewBinding implements Unbinder {
    private AddBeaconsDialogFragment target;

    private View noBeaconView;

    public AddBeaconsDialogFragment_ViewBinding(final AddBeaconsDialogFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or, where a type is given, the view is of
        // another type.
        target.devicesRecyclerView = Utils.findRequiredViewAsType(source, R.id.devices_rv, "field 'devicesRecyclerView'", RecyclerView.class);
        target.scanning = Utils.findRequiredViewAsType(source, R.id.scanning, "field 'scanning'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.whyNoBeaconsView = Utils.findRequiredView(source, R.id.tuto1a, "field 'whyNoBeaconsView'");
        View view;
        view = Utils.findRequiredView(source, R.id.no_beacon, "method 'showPopUp'");
        noBeaconView = view;
        // Quick repeated taps are debounced rather than each calling showPopUp.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showPopUp();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddBeaconsDialogFragment target = this.target;
        // A second unbind fails here because target was cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.devicesRecyclerView = null;
        target.scanning = null;
        target.progressBar = null;
        target.whyNoBeaconsView = null;

        // Removing the listener drops the reference its anonymous class holds to the fragment.
        noBeaconView.setOnClickListener(null);
        noBeaconView = null;
    }
}
