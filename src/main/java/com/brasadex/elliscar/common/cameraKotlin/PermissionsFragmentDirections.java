/*
 * Supplies the argument-free navigation action from the permissions screen to the camera screen;
 * the private constructor keeps the class static-only.
 */
package com.brasadex.elliscar.common.cameraKotlin;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brasadex.elliscar.R;

public class PermissionsFragmentDirections {
  private PermissionsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionPermissionsToCamera() {
    return new ActionOnlyNavDirections(R.id.action_permissions_to_camera);
  }
}
