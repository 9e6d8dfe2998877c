/*
 * Runs the odometer capture flow. It first secures the camera permission, then shows
 * ScanOdometerFragment in the camera container. When that fragment returns the photo as base64
 * through scanningFinished, it hides the camera controls, shows the photo, and opens
 * CheckupPhotoDialog in odometer mode with the beacon values from the launching intent. When the
 * dialog reports success through odomReadingFinished, the activity leaves through its superclass's
 * back handling. Request code 41 links the permission request to its result handler.
 */
package com.brasadex.elliscar.ui.Tools;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.common.UserActivity;
import com.brasadex.elliscar.ui.emergency.TypeKit;

public class OdometerActivity extends UserActivity implements ScanOdometerFragment.ScanningFinished, CheckupPhotoDialog.OdomReading {

    public static final String TAG = OdometerActivity.class.getSimpleName();

    private RelativeLayout mCameraView;
    private RelativeLayout mReadingView;
    private RelativeLayout mPhotoDialog;
    private ImageView mCameraIcon;
    private ImageView mImageView;
    private LinearLayout mLineView;
    private RelativeLayout mPhotoView;
    private TextView mOdometerTitle;
    private TextView mOdometerValue;
    private TextView mPhotoText;
    private RelativeLayout mDone;
    private FABProgressCircle mProgress;
    /**
     * Holds the latest captured image; the initial value is replaced on the first scan.
     */
    private String mPictureString = "base64";
    /**
     * Read from the intent extras and passed to the dialog unchanged; they stay null when missing,
     * and the dialog then leaves the photo undisplayed.
     */
    private String beaconMinor, beaconMajor;
    private Button mTryAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odometer);

        mCameraView = (RelativeLayout) findViewById(R.id.camera);
        mReadingView = (RelativeLayout) findViewById(R.id.readingView);
        mPhotoDialog = (RelativeLayout) findViewById(R.id.odom_photo_dialog);
        mCameraIcon = (ImageView) findViewById(R.id.camera_icon);
        mImageView = (ImageView) findViewById(R.id.imageView);
        mLineView = (LinearLayout) findViewById(R.id.line);
        mPhotoView = (RelativeLayout) findViewById(R.id.odom_photo);

        mOdometerTitle = (TextView) findViewById(R.id.odom_reading_text);
        mOdometerValue = (TextView) findViewById(R.id.odom_reading);
        mPhotoText = (TextView) findViewById(R.id.odom_cam_text);
        mDone = (RelativeLayout) findViewById(R.id.done);
        mProgress = (FABProgressCircle) findViewById(R.id.fabProgressCircle);
        mTryAgain = (Button) findViewById(R.id.try_again);

        mOdometerTitle.setTypeface(new TypeKit(this).AvenirBold());
        mOdometerValue.setTypeface(new TypeKit(this).Michroma());
        mPhotoText.setTypeface(new TypeKit(this).AvenirBold());

        // Tapping the photo area opens the camera fragment again for a retake.
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraFrag();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            beaconMinor = extras.getString("beaconMinor");
            beaconMajor = extras.getString("beaconMajor");
        }

        // With permission already granted the camera opens at once; otherwise it opens only after
        // onRequestPermissionsResult reports a grant.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showExplanation(getResources().getString(R.string.permission_needed), getResources().getString(R.string.cameraPermission), Manifest.permission.CAMERA, 41);

            } else {

                // No explanation needed, we can request the permission.
                requestPermissionCamera();
            }
        } else {
            showCameraFrag();
        }

        // Replays a tap on mProgress, which runs whatever click listener that view holds at that
        // moment.
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgress.performClick();
            }
        });
    }

    /**
     * Only the OK button leads to the camera request; closing the dialog any other way requests
     * nothing.
     */
    private void showExplanation(String title, String message, final String permission, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermissionCamera();
                    }
                });
        builder.create().show();
    }

    private void requestPermissionCamera() {
        // Runtime permissions start at API 23. On older versions the camera is granted at install,
        // so onCreate reports it as granted and never reaches this request.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 41);
        }
    }

    /**
     * replace swaps out any fragment already in the camera container, so repeated retakes do not
     * stack scanners; the fragment gets the screen size in pixels.
     */
    private void showCameraFrag() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        mPhotoDialog.setVisibility(View.GONE);
        mCameraView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putInt("width", screenW());
        bundle.putInt("height", screenH());
        LogUtils.LOGD(TAG, screenH() + "screen Height");
        ScanOdometerFragment f = new ScanOdometerFragment();
        f.setArguments(bundle);
        transaction.replace(R.id.camera, f);
        transaction.commit();
    }

    /**
     * These keys are the ones CheckupPhotoDialog reads. type set to TAG selects odometer mode, and
     * the image is the one just scanned.
     */
    private void showOdometerReadingFrag(String base64) {
        LogUtils.LOGD(TAG, "ShowOdometerReadingFrag" + base64.length());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        Bundle bundle = new Bundle();
        bundle.putString("id", "0");
        bundle.putString("base64", base64);
        bundle.putString("type", TAG);
        bundle.putString("beaconMinor", beaconMinor);
        bundle.putString("beaconMajor", beaconMajor);
        mPhotoDialog.setVisibility(View.VISIBLE);
        CheckupPhotoDialog f = new CheckupPhotoDialog();
        f.setArguments(bundle);
        transaction.replace(R.id.odom_photo_dialog, f);
        transaction.commit();
    }

    @Override
    public void scanningFinished(String base64) {
        mCameraView.setVisibility(View.GONE);
        mPhotoView.setVisibility(View.GONE);
        mCameraIcon.setVisibility(View.GONE);
        mPhotoText.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageBitmap(base64ToBm(base64));
        mPictureString = base64;
        showOdometerReadingFrag(base64);
    }

    @Override
    public void odomReadingFinished() {
        LogUtils.LOGD(TAG, "OdomReading Finished!");
        super.onBackPressed();
    }

    /**
     * Same decoding as the dialog's; it yields null when the bytes are not an image.
     */
    private Bitmap base64ToBm(String encodedString) {
        byte[] decodeString = Base64.decode(encodedString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 41, the camera request, is handled. Any other code returns without action.
        switch (requestCode) {
            case 41: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showCameraFrag();
                } else {

                    // Ask for the camera permission again, unless the user chose not to be asked.
                    if (Build.VERSION.SDK_INT >= 23
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 41);
                    }
                }
                return;
            }
        }
    }

    /**
     * Display.getSize fills a Point in pixels; y is the height and x is the width, read the same
     * way by screenW.
     */
    private int screenH() {
        Display display = getWindowManager().getDefaultDisplay();
        Point sizeP = new Point();
        display.getSize(sizeP);
        return sizeP.y;
    }

    private int screenW() {
        Display display = getWindowManager().getDefaultDisplay();
        Point sizeP = new Point();
        display.getSize(sizeP);
        return sizeP.x;
    }

    /**
     * The same exit as odomReadingFinished, without the log line.
     */
    private void goBack() {
        super.onBackPressed();

    }


}
