/*
 * Works the same as CameraFragmentStartLocationReference: a bound property reference whose get and
 * set read and write mLocationCallback on the given CameraKotlinFragment.
 */
package com.brasadex.elliscar.common.cameraKotlin

import com.google.android.gms.location.LocationCallback

import kotlin.jvm.internal.MutablePropertyReference0Impl

class CameraFragmentStopLocationReference(fragment: CameraKotlinFragment) :
        MutablePropertyReference0Impl(
                fragment,
                CameraKotlinFragment::class.java,
                "mLocationCallback",
                "getMLocationCallback()Lcom/google/android/gms/location/LocationCallback;",
                0
        ) {
    override fun get() = (receiver as CameraKotlinFragment).mLocationCallback

    /**
     * Accepts null to clear the field, and anything that is not a LocationCallback fails the cast
     * and throws.
     */
    override fun set(value: Any?) {
        (receiver as CameraKotlinFragment).mLocationCallback = value as LocationCallback?
    }
}
