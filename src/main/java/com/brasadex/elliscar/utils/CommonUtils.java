package com.brasadex.elliscar.utils;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BuildConfig;

/**
 * Small helpers shared across the app.
 */
public class CommonUtils {

    /**
     * @return the version code of the app, the number the server compares with its latest
     * version and that requests send as "version"
     */
    public static int getAppVersion() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * @param permission a permission name, e.g. "android.permission.READ_PHONE_STATE"
     * @return true when the app holds the permission
     */
    public static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(App.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows a short toast with the application context.
     */
    public static void showToast(String message) {
        Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts density-independent pixels to pixels of this screen, rounded.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
