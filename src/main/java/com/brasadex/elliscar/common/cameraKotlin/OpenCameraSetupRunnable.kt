/*
 * Finishes the floating widget's camera start-up on the service held by OpenCameraDisplayRunnable.
 * It works in a fixed order: bind the camera use cases, create the location callback if fine
 * location is granted, attach the fused location client, apply the GPS registration rule, record
 * whether GPS is on, and then start the recording loop.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationServices

class OpenCameraSetupRunnable(private val owner: OpenCameraDisplayRunnable) : Runnable {
    @SuppressLint("MissingPermission")
    override fun run() {

        // Bind the camera use cases
        owner.service.bindCameraUseCases()
        if (ContextCompat.checkSelfPermission(
                        owner.service.viewFinder.context,
                        "android.permission.ACCESS_FINE_LOCATION"
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            owner.service.initializeLocationCallback()
        }
        // baseContext!! throws if the service has no base context.
        owner.service.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(
                owner.service.baseContext!!
        )
        owner.service.startOrStopGPSRegistering()
        val locationManager =
                owner.service.baseContext!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        owner.service.isGPSEnable =
                locationManager.isProviderEnabled(
                        LocationManager.GPS_PROVIDER
                ) // Stores whether GPS is enabled or disabled.
        owner.service.startRecordingLoop()
    }
}
