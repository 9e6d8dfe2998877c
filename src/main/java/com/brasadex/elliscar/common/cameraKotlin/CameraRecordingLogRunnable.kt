package com.brasadex.elliscar.common.cameraKotlin

import com.brasadex.elliscar.common.LogUtils

class CameraRecordingLogRunnable(private val owner: CameraRecordingDelayRunnable) :
        Runnable {
    override fun run() {
        // Logs the speed as read just before showSpeed runs.
        LogUtils.LOGD("CameraKotlinFragment", "showSpeed = " + owner.fragment.currentSpeed)
        owner.fragment.showSpeed()
    }
}
