package com.brasadex.elliscar.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

/**
 * Some manufacturers stop background apps unless the user lists them as protected in their own
 * power saver screen. This finds that screen on the device and asks the user to add the app.
 */
public class ProtectedAppCheck {

    private static final Intent[] POWER_SAVER_INTENTS = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"))
    };

    private static Intent findPowerSaverIntent(Context context) {
        if (context == null) {
            return null;
        }
        for (Intent intent : POWER_SAVER_INTENTS) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * @return true when the device has a manufacturer power saver screen
     */
    public static boolean checkPowerSaverIntent(Context context) {
        return findPowerSaverIntent(context) != null;
    }

    /**
     * Asks the user to protect the app and opens the power saver screen on OK. Once the user has
     * answered, the question is not asked again unless force is true (the settings entry).
     */
    public static void startPowerSaverIntent(Context context, final Activity activity, boolean force) {
        final Intent intent = findPowerSaverIntent(context);
        if (intent == null || activity == null
                || (!force && SharedPreferencesUtils.getBoolPrefs(BaseConstants.POWER_MANAGER.PROTECTED_APP, false))) {
            return;
        }
        new InfoAlertDialog(activity, activity.getString(R.string.protected_apps_title),
                activity.getString(R.string.protected_apps_text, activity.getString(R.string.app_name)),
                new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferencesUtils.updateBoolPrefs(BaseConstants.POWER_MANAGER.PROTECTED_APP, true);
                        activity.startActivity(intent);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferencesUtils.updateBoolPrefs(BaseConstants.POWER_MANAGER.PROTECTED_APP, true);
                    }
                });
    }
}
