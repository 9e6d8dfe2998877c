/*
 * Mirrors FloatServiceStartLocationReference: a bound property reference whose get and set read
 * and write mLocationCallback on the given FloatWidgetKotlinService.
 */
package com.brasadex.elliscar.common.cameraKotlin

import com.google.android.gms.location.LocationCallback

import kotlin.jvm.internal.MutablePropertyReference0Impl

class FloatServiceStopLocationReference(service: FloatWidgetKotlinService) :
        MutablePropertyReference0Impl(
                service,
                FloatWidgetKotlinService::class.java,
                "mLocationCallback",
                "getMLocationCallback()Lcom/google/android/gms/location/LocationCallback;",
                0
        ) {
    /**
     * Returns whatever callback the service holds at the moment of the call, cast back from the
     * stored receiver.
     */
    override fun get() = (receiver as FloatWidgetKotlinService).mLocationCallback

    /**
     * The property is lateinit and cannot be cleared: null or any non-LocationCallback value
     * throws.
     */
    override fun set(value: Any?) {
        (receiver as FloatWidgetKotlinService).mLocationCallback = value as LocationCallback
    }
}
