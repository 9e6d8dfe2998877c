/*
 * Volley error listener for object detection requests. It logs one fixed message and drops the
 * VolleyError's details.
 */
package com.brasadex.elliscar.common.cameraKotlin

import com.android.volley.Response
import com.android.volley.VolleyError
import com.brasadex.elliscar.common.LogUtils

object ObjectDetectionErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        LogUtils.LOGE("CameraKotlinFragment", "Something went wrong! Object Detection Failed!")
    }
}
