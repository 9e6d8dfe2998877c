/*
 * Collects a written description and one camera photo for the stored car in an e-report step. A
 * tap on the add-photo area checks the camera permission. If it is missing, it either shows an
 * explanation dialog whose OK button requests it, or requests it directly. If it is granted, it
 * launches the camera app. The returned bitmap is JPEG-compressed and Base64-encoded into
 * pictureUrl. Next reads the car id from the intent extras, looks up the stored entry, and saves
 * it again with the description text and the encoded photo appended. The menu is added to the
 * container in onCreateView and removed again in onDestroyView.
 */
package com.brasadex.elliscar.ui.emergency;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Set;

public class EmergencyEReportInsuranceRegistrationsE2D extends BaseMainFragment {

    public static final String TAG = EmergencyEReportInsuranceRegistrationsE2D.class.getSimpleName();

    EmergencyMenu emergencyMenu;

    private TextView carType, desc;

    /**
     * Request code for the camera activity; onActivityResult accepts a result only when this code
     * comes back.
     */
    static final int REQUEST_IMAGE_CAPTURE = 4;
    /**
     * Holds a Base64-encoded JPEG string, not an address. It is null until a photo returns, and
     * validate requires it to be set.
     */
    private String pictureUrl;
    /**
     * Request code passed with the camera permission request.
     */
    static final int PERMISSION_CAMERA = 41;

    private LinearLayout addPhoto;
    private ImageView img;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        if (container != null)
            container.addView(emergencyMenu.getEmergencyMenu());
        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e2d, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        setUI();
    }

    private void setUI() {

        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three paths. If permission is granted, the camera opens at once. If
                // the system asks for a rationale, a dialog explains first. Otherwise the
                // permission is requested without a dialog.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA)) {

                        showExplanation(getResources().getString(R.string.permission_needed),
                                getResources().getString(R.string.cameraPermission),
                                Manifest.permission.CAMERA,
                                PERMISSION_CAMERA);
                    } else {
                        requestPermissionCamera();
                    }
                } else {
                    dispatchTakePictureIntent();
                }
            }
        });

        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As in step 2C, the car id comes from the host activity's intent extras; Next
                // does nothing when it is absent.
                String carId = getActivity().getIntent().getExtras().getString("id");
                if (carId != null) {
                    final RegisterCar tempCar = getCar(carId);

                    if (validate()) {
                        if (tempCar != null) {
                            // Every stored field, including the box index chosen in step 2C
                            // (tempCar.partNr), is copied over. The current description text and
                            // the encoded photo are then added at the end.
                            RegisterCar registerCar = new RegisterCar(carId, tempCar.type,
                                    tempCar.insuranceCompany, tempCar.licensePlate, tempCar.numDeContrat, tempCar.nomDelAssureRaisonSociale,
                                    tempCar.prenomDeLassure, tempCar.codePostal, tempCar.nomDuCondoctor, tempCar.prenomDuConductor,
                                    tempCar.numeroDeTel, tempCar.addresseMail, tempCar.vehicleType, tempCar.hasRimorque, tempCar.partNr,
                                    desc.getText().toString(), pictureUrl);
                            SharedPreferencesUtils.editRegisteredCar(registerCar);
                        }
                    } else {
                        new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error),
                                getResources().getString(R.string.ereport_validate_msg));
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // onCreateView adds a new menu to the container on every view creation. Removing it here
        // stops a second copy from piling up when the view is recreated.
        if (emergencyMenu != null) {
            emergencyMenu.removeFromParent();
        }
        super.onDestroyView();
    }

    private void initUI(@NonNull View view) {
        carType = (TextView) view.findViewById(R.id.carType);
        desc = (TextView) view.findViewById(R.id.text1);

        addPhoto = (LinearLayout) view.findViewById(R.id.addPhoto);
        img= (ImageView) view.findViewById(R.id.img);

    }

    /**
     * Since toString on the text never returns null, the result in practice turns on pictureUrl
     * being set by onActivityResult.
     */
    private boolean validate() {
        if((desc.getText().toString() != null) && pictureUrl != null){
            return true;
        }
        return  false;
    }

    private void dispatchTakePictureIntent() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture; the tap then
        // does nothing.
        if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult with the same request code.
            startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
        }
    }


    /**
     * Compresses at JPEG quality 100 and encodes with NO_WRAP, so the result is one line with no
     * newline characters. The Base64 alphabet never contains ';', which matters because stored
     * entries are split on ';' in getCar.
     */
    private String getBase64String(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
        byte[] byteArray = byteStream.toByteArray();
        String base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        LogUtils.LOGD(TAG + "getBase64String()", base64String);
        return base64String;
    }

    /**
     * Only the OK button triggers the permission request. Closing the dialog any other way
     * requests nothing, and the permission argument is not read.
     */
    private void showExplanation(@NonNull final String title, @NonNull final String message, @NonNull final String permission, @NonNull final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermissionCamera();
                    }
                });
        builder.create().show();
    }


    private void requestPermissionCamera() {
        // Uses the fragment's requestPermissions, so the outcome is reported to this fragment
        // rather than to the activity.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Without an output location, ACTION_IMAGE_CAPTURE returns a small thumbnail Bitmap in
            // the "data" extra. That thumbnail, not a full-size photo, is what gets encoded.
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            pictureUrl = getBase64String(imageBitmap);
            LogUtils.LOGD("base64", pictureUrl);
        }
    }

    /**
     * Same lookup as in step 2C, reading one field more (the box index): the id is the first ";"
     * field, compared case-insensitively, and the result is null when nothing matches.
     */
    private RegisterCar getCar(String id) {
        Set<String> savedRegisteredCars = SharedPreferencesUtils.getSavedRegisteredCars();

        if (savedRegisteredCars != null) {

            for (String car : savedRegisteredCars) {
                String[] arr = car.split(";");
                LogUtils.LOGD(TAG, Arrays.asList(arr).toString());
                // Fifteen fields are read here, so an entry with fewer than fifteen throws
                // ArrayIndexOutOfBoundsException.
                if (arr[0].equalsIgnoreCase(id)) return new RegisterCar(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7], arr[8], arr[9], arr[10], arr[11], arr[12], arr[13], arr[14]);
            }
        }
        return null;
    }
}
