package com.brasadex.elliscar.common.cameraKotlin

import android.os.Handler

class OpenCameraDisplayRunnable(
        val service: FloatWidgetKotlinService
) : Runnable {
    override fun run() {
        // Remember the display id, then set up camera and location on the next pass of the loop
        val display = service.viewFinder.display
        // display is null while viewFinder is not attached, which would throw here.
        service.displayId = display.displayId
        Handler()
                .postDelayed(
                        OpenCameraSetupRunnable(this),
                        0L
                )
    }
}
