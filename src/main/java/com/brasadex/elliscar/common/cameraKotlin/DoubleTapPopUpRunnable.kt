package com.brasadex.elliscar.common.cameraKotlin

import android.animation.ObjectAnimator
import android.view.View

/**
 * The view ends at alpha 0 but keeps its visibility and still takes touches.
 */
class DoubleTapPopUpRunnable(
        private val customView: View) : Runnable {
    override fun run() {
        // this animator will fade out the alpha over one second
        val fadeOut = ObjectAnimator.ofFloat(customView, "alpha", 1f, 0f)
        fadeOut.duration = 1000L
        fadeOut.start()
    }
}
