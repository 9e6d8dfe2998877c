/*
 * Turns alert sounds on when the on option in the alert slide is tapped. It mirrors
 * AlertsOffClickListener step for step, but it tints mAlertOnSubMenu, stores true, and uses the on
 * background and text. The slide shrinks to 1 pixel over ALERT_SLIDE_MENU_DURATION. When that
 * delay ends, it is hidden and the sound setting is committed. It becomes transparent 200 ms
 * before that point.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.os.Build
import android.os.Handler
import android.view.View

import androidx.core.content.ContextCompat

import com.brasadex.elliscar.R
import com.brasadex.elliscar.common.LogUtils
import com.brasadex.elliscar.utils.SharedPreferencesUtils

class AlertsOnClickListener internal constructor(private val fragment: CameraKotlinFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Blue marks the tapped option while the slide closes, and the delayed block resets it to
        // white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) fragment.mAlertOnSubMenu!!
            .backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                fragment.activity!!,
                R.color.btn_blue
            )
        )
        // The shrink starts from the slide's last measured width, so a slide that is not fully
        // open still animates from its current size.
        val va = ValueAnimator.ofInt(fragment.mAlertSlide!!.measuredWidth, 1)
        va.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = fragment.mAlertSlide!!.layoutParams
            layoutParams.width = value
            fragment.mAlertSlide!!.layoutParams = layoutParams
        }
        va.duration = fragment.ALERT_SLIDE_MENU_DURATION.toLong()
        va.start()
        // Everything in this block waits for the full menu duration, so the preference and button
        // change only after the slide has closed.
        Handler().postDelayed({
            // on delay runs after slide list behind is moved out of the view
            fragment.mAlertSlide!!.visibility = View.INVISIBLE
            fragment.slideAlertsOpen = false
            // A null check on the activity guards against the fragment being detached during the
            // delay. Without it, getColor would receive a null context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fragment.activity != null) fragment.mAlertOnSubMenu!!
                .backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    fragment.activity!!,
                    R.color.aviva_white
                )
            )
            fragment.allowAlertsSounds = true
            // The setting is persisted under "rtSoundAlerts", the key the off listener also
            // writes.
            SharedPreferencesUtils.updateBoolPrefs("rtSoundAlerts", fragment.allowAlertsSounds)
            fragment.mAlertsBtn!!.setBackgroundResource(R.drawable.rt_alerts_btn_bg_on)
            LogUtils.LOGD(fragment.RT, "allowAlertsSounds" + fragment.allowAlertsSounds)
            if (fragment.activity != null) {
                fragment.mAlertTextView.text = fragment.activity!!.resources.getString(R.string.alerts_on)
            }

            //show turned on text which fades out
            fragment.mAlertHintView.animate().alpha(1f).setDuration(300).start()
            Handler().postDelayed({
                fragment.mAlertHintView.animate().alpha(0f).setDuration(300).start()
            }, fragment.ALERT_SLIDE_HINT_DURATION.toLong())
        }, fragment.ALERT_SLIDE_MENU_DURATION.toLong())
        // This fires 200 ms before the hide above. For example, with a 600 ms duration, alpha
        // drops at 400 ms and visibility changes at 600 ms.
        Handler().postDelayed(
            { fragment.mAlertSlide!!.alpha = 0.0f },
            fragment.ALERT_SLIDE_MENU_DURATION.toLong() - 200
        )
    }
}
