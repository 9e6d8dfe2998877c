package com.brasadex.elliscar.common.cameraKotlin

import com.brasadex.elliscar.common.LogUtils

class CameraRecordingLogRunnable(private val owner: CameraRecordingDelayRunnable) :
        Runnable {
    override fun run() {
        // Logs the speed as read just before objectDraw runs.
        LogUtils.LOGD("CameraKotlinFragment", "objectDraw = " + owner.fragment.currentSpeed)
        owner.fragment.objectDraw()
    }
}
