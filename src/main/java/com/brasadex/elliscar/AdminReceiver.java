/*
 * Device-admin receiver whose lifecycle and lock-task callbacks each write one debug log line
 * under a shared tag; none of them changes policy or any state.
 */
package com.brasadex.elliscar;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasadex.elliscar.common.LogUtils;

public class AdminReceiver extends DeviceAdminReceiver {

    final String TAG = "AdminReceiver";

    @Override
    public void onEnabled(Context context, Intent intent) {
        LogUtils.LOGD(TAG, "ENABLED LOCK");
    }

    /**
     * Android shows the returned text to the user when they ask to disable this admin, so this
     * literal is what appears in that confirmation.
     */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        LogUtils.LOGD(TAG, "DISABLED REQUESTED LOCK");

        return "onDisableRequested";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        LogUtils.LOGD(TAG, "DISABLED LOCK");
    }

    @Override
    public void onLockTaskModeEntering(Context context, Intent intent, String pkg) {
        LogUtils.LOGD(TAG, "LOCK TASK ENTERING LOCK");
    }

    @Override
    public void onLockTaskModeExiting(Context context, Intent intent) {
        LogUtils.LOGD(TAG, "LOCK TASK EXITING LOCK");
    }
}
