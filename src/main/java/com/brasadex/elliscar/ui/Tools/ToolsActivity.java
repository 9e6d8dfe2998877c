/*
 * Presents two tool entries, odometer scan and vehicle checkup, and opens the matching activity
 * with the beacon identifiers received in the launching intent. Both click handlers check the
 * camera permission first. When it is missing, they show an InfoAlertDialog whose action runs
 * RequestPermissionsTask to ask for it. Click handlers are attached only when the intent carries
 * extras, so without extras the two entries do nothing on tap.
 */
package com.brasadex.elliscar.ui.Tools;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.emergency.TypeKit;

public class ToolsActivity extends AppCompatActivity {
    private static final String TAG = ToolsActivity.class.getSimpleName();
    private LinearLayout mOdometerView, mVehicleCheckupView;
    private TextView mOdometerText, mVehicleCheckupText;
    private TextView mOdoDescription, mVehicleCheckUpDescription;

    /**
     * Copied from the launch extras and forwarded unchanged to whichever tool activity is opened;
     * either can be null if its key is absent.
     */
    private String beaconMajor, beaconMinor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_activity);
        mOdometerView = (LinearLayout) findViewById(R.id.odom);
        mVehicleCheckupView = (LinearLayout) findViewById(R.id.health);

        mOdometerText = (TextView) findViewById(R.id.odom_text);
        mVehicleCheckupText = (TextView) findViewById(R.id.health_text);
        mOdoDescription = (TextView) findViewById(R.id.tools_odom_description);
        mVehicleCheckUpDescription = findViewById(R.id.tools_vhc_description);

        // Each call builds a new TypeKit, and all four labels get the same bold face.
        mOdometerText.setTypeface(new TypeKit(this).AvenirBold());
        mVehicleCheckupText.setTypeface(new TypeKit(this).AvenirBold());
        mOdoDescription.setTypeface(new TypeKit(this).AvenirBold());
        mVehicleCheckUpDescription.setTypeface(new TypeKit(this).AvenirBold());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            beaconMajor = extras.getString("beaconMajor");
            beaconMinor = extras.getString("beaconMinor");
            LogUtils.LOGD(TAG, beaconMajor + " " + beaconMinor);
            mOdometerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If the camera doesn't have permission, show the grant permission dialog.
                    if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Posting with zero delay shows the dialog after the current click
                        // dispatch returns rather than inside it. No activity is started on this
                        // path, so the user must tap again after granting.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_camera_mileage), new String[]{Manifest.permission.CAMERA});
                            }
                        }, 0);
                    } else {
                        LogUtils.LOGD(ToolsActivity.class.getSimpleName(), "Launching OdometerActivity");
                        // Both beacon values are forwarded under the same keys they arrived with,
                        // so the tool activity reads them the same way.
                        Intent mIntent = new Intent(ToolsActivity.this, OdometerActivity.class)
                                .putExtra("beaconMajor", beaconMajor)
                                .putExtra("beaconMinor", beaconMinor);
                        startActivity(mIntent);
                    }
                }
            });


            mVehicleCheckupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If the camera doesn't have permission, show the grant permission dialog.
                    if (ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_camera_checkup), new String[]{Manifest.permission.CAMERA});
                            }
                        }, 0);
                    } else {
                        // Mirrors the odometer branch, differing only in the permission message
                        // and the target activity.
                        LogUtils.LOGD(ToolsActivity.class.getSimpleName(), "Launching VehicleCheckupActivity");
                        Intent mIntent = new Intent(ToolsActivity.this, VehicleCheckupActivity.class)
                                .putExtra("beaconMajor", beaconMajor).putExtra("beaconMinor", beaconMinor);
                        startActivity(mIntent);
                    }
                }
            });
        }
    }

    /**
     * Adds nothing to the default back handling and only delegates to the superclass.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    //Permission methods
    private Dialog showPermissionDialog(final String title, final String message, final String[] permissions) {
        // The permission request is deferred into the runnable handed to InfoAlertDialog, and
        // callers ignore the returned dialog.
        return new InfoAlertDialog(ToolsActivity.this, title, message, new RequestPermissionsTask(permissions));
    }

    /**
     * Wraps the permission request in a Runnable so the dialog can trigger it; it keeps the array
     * it was built with.
     */
    private class RequestPermissionsTask implements Runnable {
        private String[] permissions;

        private RequestPermissionsTask(final String[] permissions) {
            this.permissions = permissions;
        }

        @Override
        public void run() {
            // Runtime permission requests exist only from API 23 (M); below that CAMERA is granted
            // at install, so nothing happens. Request code 2 is the code the activity's
            // onRequestPermissionsResult receives.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ToolsActivity.this.requestPermissions(permissions, 2);
        }
    }
}
