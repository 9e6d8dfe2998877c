/*
 * Binds a SettingsFragment to views under source. The grant-permissions view becomes
 * grantPermissionsView and the beacon option view becomes beaconOption, and debounced clicks on
 * grant-permissions and permissions-info call grantPermissions and onPermissionInfo. unbind clears
 * those fields and both click listeners, and it works only once.
 */
package com.brasadex.elliscar.ui.common;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brasadex.elliscar.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming this field and method if the id is
    // absent under source; castView does the same for a view that is not a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.grant_permissions, "field 'grantPermissionsView' and method 'grantPermissions'");
    target.grantPermissionsView = Utils.castView(view, R.id.grant_permissions, "field 'grantPermissionsView'", RelativeLayout.class);
    grantPermissionsClickView = view;
    // The debouncing listener ignores rapid repeat clicks after the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.grantPermissions();
      }
    });
    target.beaconOption = Utils.findRequiredView(source, R.id.settings_connect_beacon, "field 'beaconOption'");
    view = Utils.findRequiredView(source, R.id.permissions_info, "method 'onPermissionInfo'");
    permissionsInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPermissionInfo();
      }
    });
  }

  @Override public void unbind() {
    SettingsFragment target = this.target;
    // target is nulled just below, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.grantPermissionsView = null;
    target.beaconOption = null;

    grantPermissionsClickView.setOnClickListener(null);
    grantPermissionsClickView = null;
    permissionsInfoView.setOnClickListener(null);
    permissionsInfoView = null;
  }

  private View grantPermissionsClickView;
  private View permissionsInfoView;
}
