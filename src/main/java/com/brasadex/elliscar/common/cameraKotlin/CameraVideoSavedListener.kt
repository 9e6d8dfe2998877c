/*
 * Recording callback for CameraKotlinFragment's clips. It logs the path of each saved file at
 * debug level and the message of each failure at error level, under the fragment's tag.
 */
package com.brasadex.elliscar.common.cameraKotlin

import androidx.camera.core.VideoCapture

import com.brasadex.elliscar.common.LogUtils

import java.io.File

class CameraVideoSavedListener : VideoCapture.OnVideoSavedCallback {
    override fun onVideoSaved(file: File) {
        LogUtils.LOGD("CameraKotlinFragment", "Video File : $file")
    }

    override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
        LogUtils.LOGE("CameraKotlinFragment", "Video Error: $message")
    }
}
