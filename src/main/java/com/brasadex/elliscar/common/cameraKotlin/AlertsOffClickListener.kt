/*
 * Turns alert sounds off when the off option in the alert slide is tapped. The option is tinted
 * blue, and the slide's width is animated down to 1 pixel over ALERT_SLIDE_MENU_DURATION. After
 * that same delay, the slide is hidden, slideAlertsOpen is cleared, the tint goes back to white,
 * false is stored under "rtSoundAlerts", the alerts button switches to its off background and the
 * off hint flashes. A separate timer makes the slide transparent 200 ms before the shrink ends.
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

class AlertsOffClickListener internal constructor(private val fragment: CameraKotlinFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Tint lists need API 21, so on older devices the option is never tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) fragment.mAlertOffSubMenu!!
            .backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                fragment.activity!!,
                R.color.btn_blue
            )
        )
        val va = ValueAnimator.ofInt(fragment.mAlertSlide!!.measuredWidth, 1)
        // Each frame writes the new width back into the layout params, so the slide is laid out
        // again at that width.
        va.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = fragment.mAlertSlide!!.layoutParams
            layoutParams.width = value
            fragment.mAlertSlide!!.layoutParams = layoutParams
        }
        va.duration = fragment.ALERT_SLIDE_MENU_DURATION.toLong()
        va.start()
        Handler().postDelayed({
            // on delay runs after slide list behind is moved out of the view
            fragment.mAlertSlide!!.visibility = View.INVISIBLE
            fragment.slideAlertsOpen = false
            // The activity is checked again because the fragment may have been detached during the
            // delay. Only the tint and text depend on this check, and the other steps run either
            // way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fragment.activity != null) fragment.mAlertOffSubMenu!!
                .backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    fragment.activity!!,
                    R.color.aviva_white
                )
            )
            fragment.allowAlertsSounds = false
            // AlertsOnClickListener writes true under the same key, so whichever option was tapped
            // last decides the stored value.
            SharedPreferencesUtils.updateBoolPrefs("rtSoundAlerts", fragment.allowAlertsSounds)
            fragment.mAlertsBtn!!.setBackgroundResource(R.drawable.rt_alerts_btn_bg_off)
            LogUtils.LOGD(fragment.RT, "allowAlertsSounds" + fragment.allowAlertsSounds)
            if (fragment.activity != null) {
                fragment.mAlertTextView.text = fragment.activity!!.resources.getString(R.string.alerts_off)
            }

            //show turned off text which fades out
            fragment.mAlertHintView.animate().alpha(1f).setDuration(300).start()
            Handler().postDelayed({
                fragment.mAlertHintView.animate().alpha(0f).setDuration(300).start()
            }, fragment.ALERT_SLIDE_HINT_DURATION.toLong())
        }, fragment.ALERT_SLIDE_MENU_DURATION.toLong())
        // For example, with a 500 ms menu duration the slide turns transparent at 300 ms and is
        // hidden at 500 ms.
        Handler().postDelayed({ fragment.mAlertSlide!!.alpha = 0.0f },fragment.ALERT_SLIDE_MENU_DURATION.toLong()-200)
    }
}
