/*
 * Binds VehicleFragment's annotated fields and click handlers to a root view and releases them
 * again. The constructor looks up each view by id and fails when one is missing. It routes both
 * add buttons through DebouncingOnClickListener, which drops rapid repeat clicks. unbind nulls the
 * fragment's fields and detaches the listeners.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class VehicleFragment_ViewBinding implements Unbinder {
  private VehicleFragment target;

  private View addBeaconFabView;
  private View addBeaconView;

  public VehicleFragment_ViewBinding(final VehicleFragment target, View source) {
    this.target = target;

    View view;
    // The error strings name the field or method, so a missing view shows which binding failed.
    target.savedBeaconsRV = Utils.findRequiredViewAsType(source, R.id.paired_beacons_rv, "field 'savedBeaconsRV'", RecyclerView.class);
    target.add = Utils.findRequiredView(source, R.id.add, "field 'add'");
    target.noBeaconText = Utils.findRequiredViewAsType(source, R.id.no_beacon_text, "field 'noBeaconText'", TextView.class);
    target.addBeaconText = Utils.findRequiredViewAsType(source, R.id.add_button_text, "field 'addBeaconText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_beacon_fab, "method 'addABeaconFab'");
    addBeaconFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addABeaconFab();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_beacon, "method 'addABeacon'");
    addBeaconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addABeacon();
      }
    });
  }

  @Override
  public void unbind() {
    VehicleFragment target = this.target;
    // A second unbind throws because target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.savedBeaconsRV = null;
    target.add = null;
    target.noBeaconText = null;
    target.addBeaconText = null;

    // The views are kept only so that their click listeners can be removed here.
    addBeaconFabView.setOnClickListener(null);
    addBeaconFabView = null;
    addBeaconView.setOnClickListener(null);
    addBeaconView = null;
  }
}
