/*
 * Connects BeaconTutorial2Fragment's annotated fields to views under a root and routes taps on the
 * help view to showDialog. The constructor looks up each view by id and fails with the quoted
 * field description if a view is missing or of the wrong type. unbind clears the fields and the
 * click listener, and a second call throws IllegalStateException.
 */
package com.brasadex.elliscar.ui.welcome;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class BeaconTutorial2Fragment_ViewBinding implements Unbinder {
  private BeaconTutorial2Fragment target;

  /**
   * Keeps the clickable view so unbind can remove its listener after the target's field is
   * cleared.
   */
  private View view7f0a05b1;

  @UiThread
  public BeaconTutorial2Fragment_ViewBinding(final BeaconTutorial2Fragment target, View source) {
    this.target = target;

    View view;
    target.beaconsRv = Utils.findRequiredViewAsType(source, R.id.beacons_rv, "field 'beaconsRv'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tuto1a, "field 'whyNoBeaconsView' and method 'showDialog'");
    target.whyNoBeaconsView = view;
    view7f0a05b1 = view;
    // The debouncing listener drops rapid repeat taps before calling showDialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BeaconTutorial2Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any later unbind fails fast instead of clearing twice.
    this.target = null;

    target.beaconsRv = null;
    target.progressBar = null;
    target.whyNoBeaconsView = null;

    view7f0a05b1.setOnClickListener(null);
    view7f0a05b1 = null;
  }
}
