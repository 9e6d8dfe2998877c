package com.brasadex.elliscar.common.cameraKotlin

import android.os.Handler

class CameraRecordingDelayRunnable(val fragment: CameraKotlinFragment) : Runnable {
    /**
     * Handler() uses the calling thread's Looper, so this must run on a looper thread.
     */
    override fun run() {
        // after two seconds get the current speed and put it on the overlay
        Handler().postDelayed(CameraRecordingLogRunnable(
                this
        ), 2000L)
    }
}
