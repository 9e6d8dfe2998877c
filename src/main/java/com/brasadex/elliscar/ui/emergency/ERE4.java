/*
 * Shows step 4 of the accident report, which rebuilds forms A and B from semicolon-separated
 * strings in the host activity's intent extras and lets the user open the E4A step, take a crash
 * photo or move on. The camera tile checks the camera permission and then explains it, requests it
 * or starts the capture intent. The thumbnail returned in onActivityResult is stored as Base64 in
 * shared preferences, written to a JPEG on external storage and appended to both forms'
 * pictureUrl. Every navigation passes both forms re-serialized with toString, so changes made here
 * travel to the next screen.
 */
package com.brasadex.elliscar.ui.emergency;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ERE4 extends BaseMainFragment {

    public static final String TAG = "ERE4";
    /**
     * Bottom bar built in onCreateView. Its left and right views get click listeners in
     * onViewCreated, and the right one is replaced once a photo has been taken.
     */
    EmergencyMenu emergencyMenu;
    private RelativeLayout insuranceLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout sceneLayout;
    /**
     * Request code for the camera intent. onActivityResult handles a result only when it carries
     * this code together with RESULT_OK.
     */
    static final int REQUEST_IMAGE_CAPTURE = 4;
    /**
     * Starts as a single space and becomes the absolute path of the saved JPEG only after a
     * successful write.
     */
    private String pictureUrl = " ";
    private InsuranceForm insuranceFormA;
    private InsuranceForm insuranceFormB;
    /**
     * Request code passed to requestPermissions when asking for the camera permission.
     */
    static final int PERMISSION_CAMERA = 41;

    public ERE4() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The menu is created before the fragment's view exists and is added straight to the
        // parent container, not to the inflated layout. If container is null, the menu is never
        // shown.
        this.emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        if (container != null) {
            container.addView(emergencyMenu.getEmergencyMenu());
        }

        // attachToRoot is false so the fragment manager attaches the returned view itself. Only
        // the menu is added by hand above.
        return inflater.inflate(R.layout.e_report_fragment_etape_4, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);

        // Requires the activity's intent to carry both insurance_form_A and insurance_form_B. A
        // null extras bundle or a missing value makes the following lines throw a
        // NullPointerException.
        Bundle bundle = this.getActivity().getIntent().getExtras();

        String insuranceFormStringA = bundle.getString("insurance_form_A", null);
        String insuranceFormStringB = bundle.getString("insurance_form_B", null);

        LogUtils.LOGD(TAG, "cars not null " + insuranceFormStringA + " " + insuranceFormStringB);
        // split(";") drops trailing empty strings, so "a;b;" gives two tokens, not three. The
        // constructor reads indices 0 to 27 and the sketch lines below read index 29, so at least
        // 30 tokens must survive the split.
        String[] tokenA = insuranceFormStringA.split(";");
        this.insuranceFormA = new InsuranceForm(
                tokenA[0], tokenA[1], tokenA[2], tokenA[3], tokenA[4],
                tokenA[5], tokenA[6], tokenA[7], tokenA[8], tokenA[9],
                tokenA[10], tokenA[11], tokenA[12], tokenA[13], tokenA[14],
                tokenA[15], tokenA[16], tokenA[17], tokenA[18], tokenA[19],
                tokenA[20], tokenA[21], tokenA[22], tokenA[23], tokenA[24],
                tokenA[25], tokenA[26], tokenA[27]);

        String[] tokenB = insuranceFormStringB.split(";");
        this.insuranceFormB = new InsuranceForm(
                tokenB[0], tokenB[1], tokenB[2], tokenB[3], tokenB[4],
                tokenB[5], tokenB[6], tokenB[7], tokenB[8], tokenB[9],
                tokenB[10], tokenB[11], tokenB[12], tokenB[13], tokenB[14],
                tokenB[15], tokenB[16], tokenB[17], tokenB[18], tokenB[19],
                tokenB[20], tokenB[21], tokenB[22], tokenB[23], tokenB[24],
                tokenB[25], tokenB[26], tokenB[27]);
        // The sketch saved in step 4A follows the fields the constructor reads ("null" when none).
        insuranceFormA.accidentSceneUrl = "null".equals(tokenA[29]) ? null : tokenA[29];
        insuranceFormB.accidentSceneUrl = "null".equals(tokenB[29]) ? null : tokenB[29];

        LogUtils.LOGD(TAG, insuranceFormA.toString());
        LogUtils.LOGD(TAG, insuranceFormB.toString());

        // Passes the current state of both forms, including any accidentSceneUrl read above, to
        // the sketch step.
        insuranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE4A(getActivity(), ERE4.this.insuranceFormA.toString(), ERE4.this.insuranceFormB.toString());
            }
        });

        // Default Next handler, which goes to step 5 without writing to shared preferences.
        // onActivityResult replaces it with a handler that saves first.
        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE5(getActivity(), ERE4.this.insuranceFormA.toString(), ERE4.this.insuranceFormB.toString());
            }
        });

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ERE4.this.getActivity().onBackPressed();
            }
        });
    }

    private void initUI(View view) {
        // Views l1, l2 and l3 must exist in e_report_fragment_etape_4. Otherwise findViewById
        // returns null and setting a listener throws.
        insuranceLayout = view.findViewById(R.id.l1);
        cameraLayout = view.findViewById(R.id.l2);
        sceneLayout = view.findViewById(R.id.l3);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three outcomes. If the permission is granted, the camera opens at
                // once. If a rationale should be shown, a dialog appears and its OK button sends
                // the request. Otherwise the permission is requested directly.
                if (ContextCompat.checkSelfPermission(ERE4.this.getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.LOGD(TAG, "Camera Perm !Granted");
                    if (ActivityCompat.shouldShowRequestPermissionRationale(ERE4.this.getActivity(),
                            Manifest.permission.CAMERA)) {
                        ERE4.this.showExplanation(getResources().getString(R.string.permission_needed), getResources().getString(R.string.cameraPermission), Manifest.permission.CAMERA, PERMISSION_CAMERA);
                        LogUtils.LOGD(TAG, "Camera Perm Show Explanation");
                    } else {
                        LogUtils.LOGD(TAG, "Camera Perm Req");
                        ERE4.this.requestPermissionCamera();
                    }
                } else {
                    LogUtils.LOGD(TAG, "Camera Perm Granted");
                    ERE4.this.dispatchTakePictureIntent();
                }
            }
        });
        sceneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture, and then the
        // tap does nothing.
        if (takePictureIntent.resolveActivity(this.getActivity().getPackageManager()) != null) {
            // No EXTRA_OUTPUT is set, so the camera app returns only a small thumbnail Bitmap in
            // the result's "data" extra, which onActivityResult reads.
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        // The dialog has only a positive button. If it is dismissed any other way, the permission
        // is not requested.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ERE4.this.requestPermissionCamera();
                    }
                });
        builder.create().show();
    }

    private void requestPermissionCamera() {
        // Uses the fragment's own requestPermissions, so the answer is delivered to this fragment
        // rather than to the activity.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and other request codes fall through and leave the forms unchanged.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // data and its extras must be non-null here, or the cast and get calls throw.
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            // The thumbnail is stored as Base64 of a quality-100 JPEG under
            // constat_accident_scene, replacing any earlier photo there.
            SharedPreferencesUtils.updateStringPrefs("constat_accident_scene", getBase64String(imageBitmap));


            String root = Environment.getExternalStorageDirectory().toString();
            // Folder at the root of shared external storage. mkdirs returns false without throwing
            // if the folder exists or cannot be made; in the second case the write below fails
            // into the catch.
            File imageDir = new File(root + "/req_images");
            imageDir.mkdirs();
            // The name is fixed, so each new photo replaces the previous file.
            String fileName = "CrashImage.jpg";
            File crashImageFile = new File(imageDir, fileName);

            LogUtils.LOGI(TAG, "" + crashImageFile);
            if (crashImageFile.exists()) {
                crashImageFile.delete();
            }
            try {

                FileOutputStream out = new FileOutputStream(crashImageFile);

                // Use the compress method on the BitMap object to write image to the OutputStream
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                String fname = crashImageFile.getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Runs only after the stream closes without error. Any exception keeps the earlier
                // value.
                pictureUrl = fname;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Appends rather than replaces. Two photos leave "[pic]<first>[pic]<second>" at
                // the end of each form's pictureUrl.
                insuranceFormA.pictureUrl += "[pic]" + getBase64String(imageBitmap);
                insuranceFormB.pictureUrl += "[pic]" + getBase64String(imageBitmap);
                // Replaces the Next handler set in onViewCreated. From now on, Next writes both
                // forms to shared preferences before opening step 5.
                emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Save forms in sharedPrefs
                        SharedPreferencesUtils.updateStringPrefs("insurance_form_A", insuranceFormA.toString());
                        SharedPreferencesUtils.updateStringPrefs("insurance_form_B", insuranceFormB.toString());

                        LogUtils.LOGD(TAG, insuranceFormA.toStringDetailed());
                        LogUtils.LOGD(TAG, insuranceFormB.toStringDetailed());
                        Navigator.navigateToEmergencyEReportInsuranceRegistrationsE5(ERE4.this.getBaseActivity(), ERE4.this.insuranceFormA.toString(), ERE4.this.insuranceFormB.toString());
                    }
                });
            } catch (Exception e) {
                // A failed file write is caught above, so the forms still get the appended image
                // and Next still saves them.
                e.printStackTrace();
            }
        }
    }

    private String getBase64String(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 here, so this string encodes a larger JPEG than the quality-90 file written
        // to disk.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        // NO_WRAP gives a single line with no newline characters.
        String base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        LogUtils.LOGD(TAG + "getBase64String()", base64String);
        return base64String;
    }
}
