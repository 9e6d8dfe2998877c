/*
 * Wires a DevicesViewHolder to the views of its row and sends clicks on the connect view to the
 * holder's connect method. The constructor fills the holder's view fields and keeps the connect
 * view so that unbind can later detach its listener. unbind nulls those fields and may run only
 * once per binding.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class DevicesViewHolder_ViewBinding implements Unbinder {
  private DevicesViewHolder target;

  /**
   * Kept only so unbind can remove the click listener set on the connect view.
   */
  private View view7f0a0152;

  public DevicesViewHolder_ViewBinding(final DevicesViewHolder target, View source) {
    this.target = target;

    View view;
    // The check box is optional, so checkBox may be null. The other three views must exist or
    // binding throws.
    target.checkBox = Utils.findOptionalViewAsType(source, R.id.check_box, "field 'checkBox'", CheckBox.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.rssi = Utils.findRequiredViewAsType(source, R.id.rssi, "field 'rssi'", AppCompatImageView.class);
    // A layout without the connect view makes binding throw here instead of failing later on a
    // click.
    view = Utils.findRequiredView(source, R.id.connect, "method 'connect'");
    view7f0a0152 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connect();
      }
    });
  }

  @Override
  public void unbind() {
    DevicesViewHolder target = this.target;
    // Setting target to null just below makes a second call fail here, rather than clearing fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.address = null;
    target.rssi = null;

    // Removing the listener drops the anonymous callback, which still refers to the old holder.
    view7f0a0152.setOnClickListener(null);
    view7f0a0152 = null;
  }
}
