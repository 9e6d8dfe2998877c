/*
 * Toggles the alert slide on each click. If slideAlertsOpen is set, closing is left to the
 * fragment. Otherwise the slide is made visible and its width is animated from its last measured
 * width to 145 dp, which the fragment converts to pixels.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.animation.ValueAnimator
import android.os.Handler
import android.view.View

class AlertSubMenuClickListener internal constructor(private val fragment: CameraKotlinFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.slideAlertsOpen) {
            fragment.closeAlertSlide()
            fragment.slideAlertsOpen = false
        } else {
            // make the slide opaque again shortly after it is shown
            Handler().postDelayed({ fragment.mAlertSlide!!.alpha = 1.0f }, 200)
            fragment.mAlertSlide!!.visibility = View.VISIBLE
            val animator = ValueAnimator.ofInt(
                fragment.mAlertSlide!!.measuredWidth,
                fragment.pxFromDp(145f).toInt()
            )
            animator.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                val layoutParams = fragment.mAlertSlide!!.layoutParams
                layoutParams.width = value
                fragment.mAlertSlide!!.layoutParams = layoutParams
            }
            animator.duration = fragment.ALERT_SLIDE_MENU_DURATION.toLong()
            animator.start()
            // The flag is set when the animation starts, not when it ends, so a second click
            // during the animation takes the close branch.
            fragment.slideAlertsOpen = true
        }
    }
}
