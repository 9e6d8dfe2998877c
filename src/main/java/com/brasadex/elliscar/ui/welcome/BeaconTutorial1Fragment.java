/*
 * First beacon tutorial page. When the session says the service is enabled, it checks location,
 * phone, storage and Bluetooth permissions on view creation and asks for the missing ones. The
 * request goes through InfoAlertDialog, and on Android M and later a battery-optimization dialog
 * comes first when the app is not exempt; both of its callbacks lead on to the permission dialog.
 * The permission dialog receives a RequestPermissionsTask, which calls
 * ActivityCompat.requestPermissions with request code 2, so the results go to the activity.
 */
package com.brasadex.elliscar.ui.welcome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BeaconTutorial1Fragment extends SelelctBeaconBaseTutorial {

    /**
     * Request code passed with each permission request; the results carry it back.
     */
    private static final int PERMISSION_CODE = 2;
    private static final int REQUEST_PERMISSIONS_TIMEOUT = 3;

    public final String TAG = this.getClass().getSimpleName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Permissions are checked only when the session reports the service enabled; otherwise the
        // page just shows its content.
        if (getSession().isServiceEnable()) {
            checkPermissionsAndStartService();
        }
    }

    @Override
    int getContentTextViewId() {
        return R.id.tuto1Content;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_beacon_tutorial1;
    }


    private boolean hasPermission(String permission) {
        return isPermissionGranted(permission);
    }

    /**
     * The gap between now and the given date, in milliseconds, is read as a moment after the 1970
     * epoch in the default time zone, and its day of year is returned. Example: a gap of exactly 3
     * days in UTC falls on January 4, giving 4; gaps longer than a year wrap around.
     */
    private int getDayCountBetweenCurrentDateAndParam(Date parameterDate) {
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(endCal.getTimeInMillis() - parameterDate.getTime());
        return endCal.get(Calendar.DAY_OF_YEAR);
    }


    /**
     * Method that check if the app needs some permission to run
     */
    private void checkPermissionsAndStartService() {

        boolean backgroundLocationPermission = false;
        // ACCESS_BACKGROUND_LOCATION exists only from Q on; below that the flag stays false, which
        // keeps the background request in the last branch off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundLocationPermission = !isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        boolean gpsPermissionNotGranted = !isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarsePermissionNotGranted = !isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Despite their names, these flags are true when the permission is missing.
        boolean phonePermission = !hasPermission(Manifest.permission.READ_PHONE_STATE);
        boolean storagePermission = !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean bluetoothPermission = !hasPermission(Manifest.permission.BLUETOOTH);

        // Filled only in the last branch below.
        final List<String> permissionsToRequest = new ArrayList<>();

        // When every checked permission is missing, all are requested together. On Q this batch
        // also adds ACCESS_BACKGROUND_LOCATION and CAMERA; from R on only CAMERA, as background
        // location must be requested on its own. Coarse location is not tested in these two
        // branches and is always included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && backgroundLocationPermission && gpsPermissionNotGranted && phonePermission
                && storagePermission && bluetoothPermission) {
            LogUtils.LOGD(TAG, "NO gpsPermissionNotGranted && phonePermission && smsPermissionNotGranted ARE GRANTED !");

            showPermissionDialog(getString(R.string.fragment_main_request_permission_title),
                    getString(R.string.fragment_main_request_permission_text),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH,
                            Manifest.permission.CAMERA}
                            : new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH,
                            Manifest.permission.CAMERA});
        } else if (gpsPermissionNotGranted && phonePermission && storagePermission && bluetoothPermission) {
            // Reached below Q, or when background location is already granted, if fine location,
            // phone, storage and Bluetooth are all missing.
            LogUtils.LOGD(TAG, "NO gpsPermissionNotGranted && phonePermission && smsPermissionNotGranted ARE GRANTED !");

            showPermissionDialog(getString(R.string.fragment_main_request_permission_title),
                    getString(R.string.fragment_main_request_permission_text),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH});
        } else {
            // Partial case, where each missing permission is listed on its own. Example on R with
            // fine and coarse location granted but background location and Bluetooth missing: the
            // list becomes ACCESS_BACKGROUND_LOCATION and BLUETOOTH. Had fine location also been
            // missing, background location would have waited for a later check.
            LogUtils.LOGD(TAG, "SOME Permissions are GRANTED but not all: gpsPermissionNotGranted = " + gpsPermissionNotGranted + " " +
                    "phonePermission = " + phonePermission + " storagePermissionNotGranted = " + storagePermission + " " +
                    "bluetoothPermissionNotGranted = " + bluetoothPermission);

            // On Q, background location may join the foreground permissions in one request; from R
            // on it is added only once fine and coarse location are both granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && backgroundLocationPermission
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || (!gpsPermissionNotGranted && !coarsePermissionNotGranted))) {
                permissionsToRequest.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            if (gpsPermissionNotGranted) {
                permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (coarsePermissionNotGranted) {
                permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (phonePermission) {
                permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (storagePermission) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (bluetoothPermission) {
                permissionsToRequest.add(Manifest.permission.BLUETOOTH);
            }
            // When every permission is already granted, the list stays empty and no dialog is
            // shown.
            if (permissionsToRequest.size() > 0) {
                // toArray gets an array sized to the list, so the result holds exactly the listed
                // names.
                final String[] array = permissionsToRequest.toArray(new String[permissionsToRequest.toArray().length]);
                LogUtils.LOGD(TAG, "" + array.length);
                showPermissionDialog(getString(R.string.fragment_main_request_permission_title), getString(R.string.fragment_main_request_permission_text), permissionsToRequest.toArray(new String[permissionsToRequest.toArray().length]));
            }
        }
    }

    /**
     * Shows a dialog requesting permissions, first asking to disable battery optimization when it is on
     */
    private void showPermissionDialog(String permission_title, String permission_text, String[] permissions) {
        final String title = permission_title;
        final String text = permission_text;
        final String[] enumPermissions = permissions;

        // isIgnoringBatteryOptimizations exists only from M on, hence the version check.
        PowerManager pm = (PowerManager) getBaseActivity().getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // True means the app is already exempt, so the permission dialog is built directly.
            if (pm.isIgnoringBatteryOptimizations(getBaseActivity().getPackageName())) {
                LogUtils.LOGD(TAG, "GOOD! BATTERY NOT OPTIMIZED");
                // isAdded guards getContext, which returns null once the fragment is detached.
                if (isAdded()) {
                    InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getContext(), title, text, new RequestPermissionsTask(enumPermissions));
                }
            } else {
                LogUtils.LOGD(TAG, "OH NO! BATTERY OPTIMIZED");

                final String battery_title = getResources().getString(R.string.fragment_main_battery_optimization_title);
                final String battery_text = getResources().getString(R.string.fragment_main_battery_optimization_content);

                showOptimizationPermissionDialog(battery_title, battery_text, title, text, enumPermissions);
            }
        } else {
            if (isAdded()) {
                InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getContext(), title, text, new RequestPermissionsTask(enumPermissions));
            }
        }
    }

    /**
     * Builds the battery-optimization dialog with two callbacks. The first opens the system screen
     * that asks to exempt this package and then builds the permission dialog; the second builds
     * the permission dialog directly, so either path leads on to the permission request.
     */
    private void showOptimizationPermissionDialog(String battery_title, String battery_text, String title, String text, String[] enumPermissions) {
        final String permission_title = title;
        final String permission_text = text;
        final String[] permissions = enumPermissions;


        Runnable neutralCallback = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The data must be a package URI naming this app, so the settings screen targets
                // it.
                intent.setData(Uri.fromParts("package", getBaseActivity().getPackageName(), null));

                // Request code 0; the permission dialog is built right after the launch, without
                // waiting for a result.
                startActivityForResult(intent, 0);
                InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getContext(), permission_title, permission_text, new RequestPermissionsTask(permissions));
            }
        };

        Runnable okCallback = new Runnable() {
            @Override
            public void run() {
                InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getContext(), permission_title, permission_text, new RequestPermissionsTask(permissions));
            }
        };

        InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getContext(), battery_title, battery_text, neutralCallback, okCallback);
    }

    /**
     * Method to check if the app has a permission
     */

    private boolean isPermissionGranted(String permission) {
        // Checks against the fragment's context, so the fragment must be attached.
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Runnable handed to InfoAlertDialog; it holds the permission list until it runs.
     */
    public class RequestPermissionsTask implements Runnable {
        private String[] permissions;

        private RequestPermissionsTask(String[] permissions) {
            this.permissions = permissions;
        }

        @Override
        public void run() {
            // Because the activity is passed here, results arrive in the activity's
            // onRequestPermissionsResult under PERMISSION_CODE.
            ActivityCompat.requestPermissions(getActivity(), permissions, PERMISSION_CODE);
        }
    }
}
