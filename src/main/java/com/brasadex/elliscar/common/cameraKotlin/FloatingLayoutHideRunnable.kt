/*
 * When run, hides the given focus and close images by setting both to GONE, so they also take no
 * layout space.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.view.View
import android.widget.ImageView

class FloatingLayoutHideRunnable(
        private val focusWidget: ImageView,
        private val closeWidget: ImageView
) : Runnable {
    override fun run() {
        focusWidget.visibility = View.GONE
        closeWidget.visibility = View.GONE
    }
}
