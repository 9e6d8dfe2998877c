/*
 * Records the viewfinder's display id, then waits 200 ms before setting up the camera screen. In
 * order, it sets up the UI, binds the camera use cases, initialises the views, adds a location
 * callback if fine location is granted, creates the fused location client, handles GPS
 * registration, sets the GPS-enabled state and starts the recording loop. The delayed block
 * returns early once the fragment has lost its activity or view.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Handler

import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationServices

class DisplayIdRunnable(private val fragment: CameraKotlinFragment) : Runnable {
    override fun run() {
        // This is read at once, so viewFinder must already be attached to a window, or display is
        // null.
        fragment.displayId = fragment.viewFinder.display.displayId
        // set up the camera UI and location updates after a short delay
        Handler().postDelayed({
            val activity = fragment.activity
            if (activity == null || fragment.view == null) return@postDelayed
            fragment.updateCameraUi()
            fragment.bindCameraUseCases()
            fragment.initViews()
            // The location callback is created only when fine location is granted, while the
            // client and GPS steps below run regardless.
            if (ContextCompat.checkSelfPermission(
                    fragment.viewFinder.context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                fragment.initializeLocationCallback()
            }

            fragment.mFusedLocationClient =
                LocationServices.getFusedLocationProviderClient(
                    activity
                )
            fragment.startOrStopGPSRegistering()

            //check for gps enabled
            val locationManager =
                activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // This passes whether the GPS provider is enabled at this moment, and it is not
            // updated later here.
            fragment.setGPSEnable(locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER))
            // The recording loop starts last, after the use cases are bound and location is set
            // up.
            fragment.startRecordingLoop()
        }, 200)
    }
}
