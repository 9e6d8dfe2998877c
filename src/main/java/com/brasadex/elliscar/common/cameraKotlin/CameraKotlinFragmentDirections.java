/*
 * Supplies the argument-free navigation action from the camera screen to the permissions screen;
 * the private constructor keeps the class static-only.
 */
package com.brasadex.elliscar.common.cameraKotlin;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.brasadex.elliscar.R;

public class CameraKotlinFragmentDirections {
  private CameraKotlinFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionCameraToPermissions() {
    return new ActionOnlyNavDirections(R.id.action_camera_to_permissions);
  }
}
