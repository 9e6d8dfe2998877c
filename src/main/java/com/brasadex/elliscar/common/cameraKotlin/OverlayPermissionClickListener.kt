/*
 * Handles a click that needs the overlay permission. On Android M and later without that
 * permission, it builds an intent for this app's overlay settings and a dialog whose OK button
 * starts that intent for a result with APP_PERMISSION_REQUEST and then dismisses the dialog.
 * Otherwise, including below M where no check is made, the widget is shown at once.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View

import com.brasadex.elliscar.InfoAlertDialog
import com.brasadex.elliscar.R

class OverlayPermissionClickListener internal constructor(private val fragment: CameraKotlinFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(
                fragment.context
            )
        ) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + fragment.context!!.packageName)
            )
            val dialog = InfoAlertDialog(
                fragment.activity,
                fragment.activity!!.resources.getString(R.string.overlay_perm_title),
                fragment.activity!!.resources.getString(R.string.overlay_perm_desc)
            )
            dialog.findViewById<View>(R.id.okButtonImage)!!
                .setOnClickListener { v ->
                    fragment.startActivityForResult(
                        intent,
                        fragment.APP_PERMISSION_REQUEST
                    )
                    dialog.dismiss()
                }
        } else {
            fragment.showWidget()
        }
    }
}
