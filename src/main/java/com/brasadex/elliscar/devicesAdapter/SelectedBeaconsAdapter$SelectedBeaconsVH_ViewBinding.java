/*
 * Connects a SelectedBeaconsVH to the views inside one row. The constructor looks up each required
 * view by id in source, checks it against the field's declared class and stores it on the holder.
 * It also attaches debouncing click listeners to four clickable areas, each calling a holder
 * method. unbind undoes both steps: it clears the holder's view fields and removes the four
 * listeners. It may run only once.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class SelectedBeaconsAdapter$SelectedBeaconsVH_ViewBinding implements Unbinder {
  /**
   * Holder that receives the views. unbind sets this to null, and that null is how a repeated
   * unbind is detected.
   */
  private SelectedBeaconsAdapter.SelectedBeaconsVH target;

  /**
   * Kept so that unbind can detach the listener from the vehicle_info_layout view. The next three
   * fields do the same for parking_layout, scan_layout and expand.
   */
  private View view2131363272;

  private View view2131362749;

  private View view2131362908;

  private View view2131362297;

  /**
   * Each lookup throws, with a message naming the field or method in quotes, if source has no view
   * with that id. The typed lookups also throw if the view is not of the given class, so the row
   * layout must contain every id used here.
   */
  public SelectedBeaconsAdapter$SelectedBeaconsVH_ViewBinding(SelectedBeaconsAdapter.SelectedBeaconsVH target,
      View source) {
    this.target = target;

    // Reused for the four clickable views. Each one is copied into its own field before its
    // listener is attached.
    View view;
    target.viewToCollapse = Utils.findRequiredView(source, R.id.viewToCollapse, "field 'viewToCollapse'");
    target.connect = Utils.findRequiredViewAsType(source, R.id.connect, "field 'connect'", LinearLayout.class);
    target.rssi = Utils.findRequiredViewAsType(source, R.id.saved_signal, "field 'rssi'", AppCompatImageView.class);
    target.connected = Utils.findRequiredViewAsType(source, R.id.connected, "field 'connected'", TextView.class);
    target.vehicleInfoIcon = Utils.findRequiredViewAsType(source, R.id.vehicle_info, "field 'vehicleInfoIcon'", AppCompatImageView.class);
    target.removeBeacon = Utils.findRequiredViewAsType(source, R.id.remove_beacon, "field 'removeBeacon'", AppCompatImageView.class);
    target.remove_beacon_layout = Utils.findRequiredViewAsType(source, R.id.remove_beacon_layout, "field 'remove_beacon_layout'", LinearLayout.class);
    target.edit_vehicle = Utils.findRequiredViewAsType(source, R.id.edit_vehicle, "field 'edit_vehicle'", AppCompatImageView.class);
    target.edit_vehicle_layout = Utils.findRequiredViewAsType(source, R.id.edit_vehicle_layout, "field 'edit_vehicle_layout'", LinearLayout.class);
    target.major = Utils.findRequiredViewAsType(source, R.id.major, "field 'major'", TextView.class);
    target.dumbText1 = Utils.findRequiredViewAsType(source, R.id.dumbText1, "field 'dumbText1'", TextView.class);
    target.dumbText2 = Utils.findRequiredViewAsType(source, R.id.dumbText2, "field 'dumbText2'", TextView.class);
    target.dumbText3 = Utils.findRequiredViewAsType(source, R.id.dumbText3, "field 'dumbText3'", TextView.class);
    target.dumbText4 = Utils.findRequiredViewAsType(source, R.id.dumbText4, "field 'dumbText4'", TextView.class);
    target.dumbText5 = Utils.findRequiredViewAsType(source, R.id.dumbText5, "field 'dumbText5'", TextView.class);
    target.dumbText7 = Utils.findRequiredViewAsType(source, R.id.dumbText7, "field 'dumbText7'", TextView.class);
    target.dumbText6 = Utils.findRequiredViewAsType(source, R.id.dumbText6, "field 'dumbText6'", TextView.class);
    target.minor = Utils.findRequiredViewAsType(source, R.id.minor, "field 'minor'", TextView.class);
    target.scanTitle = Utils.findRequiredViewAsType(source, R.id.scan_title, "field 'scanTitle'", TextView.class);
    target.lastConnected = Utils.findRequiredViewAsType(source, R.id.last_connected, "field 'lastConnected'", TextView.class);
    target.model = Utils.findRequiredViewAsType(source, R.id.model, "field 'model'", TextView.class);
    target.make = Utils.findRequiredViewAsType(source, R.id.make, "field 'make'", TextView.class);
    target.plate = Utils.findRequiredViewAsType(source, R.id.plate, "field 'plate'", TextView.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.country, "field 'country'", TextView.class);
    target.makeLogo = Utils.findRequiredViewAsType(source, R.id.makeLogo, "field 'makeLogo'", ImageView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.vehicle_info_layout, "method 'onVehicleInfoClicked'");
    view2131363272 = view;
    // The debouncing listener ignores further clicks until it re-enables itself on a later
    // main-thread pass. A quick double tap therefore calls onVehicleInfoClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVehicleInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.parking_layout, "method 'showLastPosition'");
    view2131362749 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLastPosition();
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_layout, "method 'goToToolsActivity'");
    view2131362908 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToToolsActivity();
      }
    });
    view = Utils.findRequiredView(source, R.id.expand, "method 'expandCollapse'");
    view2131362297 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.expandCollapse();
      }
    });
  }

  @Override
  public void unbind() {
    SelectedBeaconsAdapter.SelectedBeaconsVH target = this.target;
    // A second unbind finds the target already null and throws, instead of clearing everything
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so the guard above trips on any later call even if this
    // one stops partway.
    this.target = null;

    // Nulling every bound field leaves the holder with no references to the row's views.
    target.viewToCollapse = null;
    target.connect = null;
    target.rssi = null;
    target.connected = null;
    target.vehicleInfoIcon = null;
    target.removeBeacon = null;
    target.remove_beacon_layout = null;
    target.edit_vehicle = null;
    target.edit_vehicle_layout = null;
    target.major = null;
    target.dumbText1 = null;
    target.dumbText2 = null;
    target.dumbText3 = null;
    target.dumbText4 = null;
    target.dumbText5 = null;
    target.dumbText7 = null;
    target.dumbText6 = null;
    target.minor = null;
    target.scanTitle = null;
    target.lastConnected = null;
    target.model = null;
    target.make = null;
    target.plate = null;
    target.country = null;
    target.makeLogo = null;
    target.arrow = null;

    // Each anonymous listener captures target, so removing it also removes the path from the view
    // back to the holder.
    view2131363272.setOnClickListener(null);
    view2131363272 = null;
    view2131362749.setOnClickListener(null);
    view2131362749 = null;
    view2131362908.setOnClickListener(null);
    view2131362908 = null;
    view2131362297.setOnClickListener(null);
    view2131362297 = null;
  }
}
