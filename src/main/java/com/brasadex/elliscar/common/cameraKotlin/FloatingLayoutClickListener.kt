/*
 * A single shared click listener for the floating layout that only writes a debug log line.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.view.View

import com.brasadex.elliscar.common.LogUtils

object FloatingLayoutClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        LogUtils.LOGD("FloatWidgetKotlinService", "onClick")
    }
}
