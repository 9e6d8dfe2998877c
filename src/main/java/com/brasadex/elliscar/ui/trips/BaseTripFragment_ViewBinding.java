/*
 * Binds and clears the three ButterKnife fields of BaseTripFragment. The constructor looks up the
 * switch, the collapsing layout and the delete button by id and fails if any is missing or has the
 * wrong type. unbind sets them to null, and a second call throws because the target was already
 * cleared.
 */
package com.brasadex.elliscar.ui.trips;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class BaseTripFragment_ViewBinding implements Unbinder {
  private BaseTripFragment target;

  public BaseTripFragment_ViewBinding(BaseTripFragment target, View source) {
    this.target = target;

    target.driverSwitch = Utils.findRequiredViewAsType(source, R.id.driver_switch, "field 'driverSwitch'", Switch.class);
    target.collapsingView = Utils.findRequiredViewAsType(source, R.id.collapsing_view, "field 'collapsingView'", LinearLayout.class);
    target.deleteTrip = Utils.findRequiredViewAsType(source, R.id.delete_trip, "field 'deleteTrip'", Button.class);
  }

  @Override
  public void unbind() {
    BaseTripFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.driverSwitch = null;
    target.collapsingView = null;
    target.deleteTrip = null;
  }
}
