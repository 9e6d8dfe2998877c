/*
 * A fragment screen that lets the user take up to two camera photos and type a statement for a
 * saved car of type A or B. It keeps these in preferences under keys per car type, then saves the
 * car and moves on. onCreateView adds an EmergencyMenu and inflates the layout. onViewCreated
 * binds the views, runs setUI (run again on every resume) and sets the next handler. setUI loads
 * the car named by the intent "id" and wires the back, photo, text and remove handlers. Photos
 * come back to onActivityResult and are stored as Base64 JPEG under a picture_1 or picture_2 key.
 * Next joins both keys into pictureUrl, saves the record, and goes to car B's E1 step for an A car
 * or to E3 for a B car.
 */
package com.brasadex.elliscar.ui.emergency;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ERE2D extends BaseMainFragment {

    public static final String TAG = ERE2D.class.getSimpleName();

    private TextView carType, heading, desc;
    private LinearLayout box;
    private LinearLayout addPhoto;
    private LinearLayout removePhoto1, removePhoto2;
    /**
     * Base64 text of the latest captured photo; empty before any capture.
     */
    private String pictureUrl = "";
    private String descVal;
    private ImageView img, img2;
    /**
     * Set in setUI, and replaced by a fresh load on every resume. It stays null when there is no
     * id or no matching record; then setUI installs no handlers and next returns at once.
     */
    private RegisterCar registerCar;
    /**
     * photo1Taken turns true after any capture; photo2Taken turns true only when a capture fills
     * the second image view. The remove handlers reset them.
     */
    private boolean photo1Taken = false;
    private boolean photo2Taken = false;
    EmergencyMenu emergencyMenu;
    /**
     * REQUEST_IMAGE_CAPTURE is matched against the result in onActivityResult; PERMISSION_CAMERA
     * is the code passed to requestPermissions.
     */
    static final int REQUEST_IMAGE_CAPTURE = 4;
    static final int PERMISSION_CAMERA = 41;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        if (container != null) {
            container.addView(emergencyMenu.getEmergencyMenu());
        }
        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e2d, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        setUI();
        // Set only here, not in setUI, so resumes do not replace it. It reads registerCar at click
        // time, so it uses whatever record setUI last loaded.
        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (registerCar == null) return;
                // Rebuilds pictureUrl from preferences as picture_1, "[pic]", then picture_2. For
                // example, "abc" and "def" give "abc[pic]def". A missing key defaults to "".
                if (registerCar.type.equalsIgnoreCase("A")) {
                    String persistedPic1 = SharedPreferencesUtils.getStringPrefs("constat_car_a_picture_1",
                            "");
                    // With both keys cleared to "", the result is "[pic]"; with only the second
                    // set to "def", it is "[pic]def".
                    if(persistedPic1 != null){
                        registerCar.pictureUrl = persistedPic1;
                    }
                    String persistedPic2 = SharedPreferencesUtils.getStringPrefs("constat_car_a_picture_2",
                            "");
                    if(persistedPic2 != null){
                        registerCar.pictureUrl += "[pic]" + persistedPic2;
                    }
                } else if (registerCar.type.equalsIgnoreCase("B")) {
                    String persistedPic1 = SharedPreferencesUtils.getStringPrefs("constat_car_b_picture_1",
                            "");
                    if(persistedPic1 != null){
                        registerCar.pictureUrl = persistedPic1;
                    }
                    String persistedPic2 = SharedPreferencesUtils.getStringPrefs("constat_car_b_picture_2",
                            "");
                    if(persistedPic2 != null){
                        registerCar.pictureUrl += "[pic]" + persistedPic2;
                    }
                }
                // Saves the record with the rebuilt pictureUrl and the desc last set by the text
                // watcher.
                SharedPreferencesUtils.editRegisteredCar(registerCar);
                // A type other than A or B is saved, but no step follows.
                if (registerCar.type.equalsIgnoreCase("A")) {
                    // navigate to B
                    Navigator.navigateToEmergencyEReportInsuranceRegistrationsE1(getActivity(), "B");
                } else if (registerCar.type.equalsIgnoreCase("B")) {
                    // navigate to E3
                    Navigator.navigateToEmergencyEReportInsuranceRegistrationsE3(getActivity());
                }
                LogUtils.LOGD("ETAPE2FINISHED",registerCar.toStringDetailed());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or any other request code leaves the state unchanged.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Without an output URI, the capture app returns only a small bitmap in the "data"
            // extra.
            final Bundle extras = data.getExtras();
            final Bitmap imageBitmap = (Bitmap) extras.get("data");

            // Trace: the first capture fills img and picture_1. The second, with photo1Taken true,
            // fills img2 and picture_2. A third changes no view but still overwrites picture_2.
            // After removing photo 1, the next capture fills img and picture_1 again.
            if(!photo1Taken) {
                img.setImageBitmap(imageBitmap);
            }
            if(photo1Taken && ! photo2Taken){
                photo2Taken = true;
                img2.setImageBitmap(imageBitmap);

            }
            // The key check below runs before photo1Taken is set, so it sees the state from before
            // this capture.
            pictureUrl = getBase64String(imageBitmap);
            if(!photo1Taken){
                if(registerCar.type.equalsIgnoreCase("A")) {
                    SharedPreferencesUtils.updateStringPrefs("constat_car_a_picture_1",
                            pictureUrl);
                }
                if(registerCar.type.equalsIgnoreCase("B")) {
                    SharedPreferencesUtils.updateStringPrefs("constat_car_b_picture_1",
                            pictureUrl);
                }
            } else {
                if(registerCar.type.equalsIgnoreCase("A")) {
                    SharedPreferencesUtils.updateStringPrefs("constat_car_a_picture_2",
                            pictureUrl);
                }
                if(registerCar.type.equalsIgnoreCase("B")) {
                    SharedPreferencesUtils.updateStringPrefs("constat_car_b_picture_2",
                            pictureUrl);
                }
            }
            photo1Taken = true;
            // Holds only this photo until next rebuilds pictureUrl from both keys.
            registerCar.pictureUrl = pictureUrl;
            LogUtils.LOGD("ETAPE2FINISHEDACTIVITYp",registerCar.toStringDetailed());

        }
    }

    /**
     * Adds "[pic]" after every element, the last one included: ["a", "b"] gives "a[pic]b[pic]",
     * and an empty list gives "".
     */
    private String arrayToString(ArrayList<String> arr) {
        String str = "";
        for (int i = 0; i < arr.size(); i++) {
            str += arr.get(i);
            str += "[pic]";
        }
        return str;
    }

    private void setUI() {
        String carId = getActivity().getIntent().getExtras().getString("id");
        // The assignment inside the condition loads registerCar. Any in-memory desc or pictureUrl
        // from before is replaced by the saved copy.
        if (carId != null && (registerCar = getCar(carId)) != null) {
            setType(registerCar.type);
            LogUtils.LOGD(TAG, registerCar.toString());

            emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            addPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the permission is already granted, the camera opens at once. If not, a
                    // rationale dialog appears first when the platform asks for one; otherwise the
                    // permission is requested directly.
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.CAMERA)) {
                            showExplanation(getResources().getString(R.string.permission_needed),
                                    getResources().getString(R.string.cameraPermission),
                                    Manifest.permission.CAMERA, PERMISSION_CAMERA
                            );

                        } else {
                            requestPermissionCamera();
                        }
                    } else {
                        dispatchTakePictureIntent();
                    }
                }
            });

            // addTextChangedListener adds a watcher rather than replacing one, so each setUI call
            // adds one more watcher; each writes the same values.
            desc.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Every change writes the full text to registerCar.desc and to the statement key
                // for the car's type.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    descVal = String.valueOf(s);
                    registerCar.desc = descVal;
                    if (registerCar.type.equalsIgnoreCase("A")) {
                        SharedPreferencesUtils.updateStringPrefs("constat_car_a_statement", descVal);
                    }
                    if (registerCar.type.equalsIgnoreCase("B")) {
                        SharedPreferencesUtils.updateStringPrefs("constat_car_b_statement", descVal);
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });

            // These handlers change the views and the photo flags, and clear the saved picture key
            // of the removed photo in preferences.
            removePhoto1.setOnClickListener(new View.OnClickListener() {
                // Clearing photo1Taken makes the next capture fill the first slot.
                @Override
                public void onClick(View v) {
                    img.setImageBitmap(null);
                    if(registerCar.type.equalsIgnoreCase("A")) {
                        SharedPreferencesUtils.updateStringPrefs("constat_car_a_picture_1", "");
                    }
                    if(registerCar.type.equalsIgnoreCase("B")) {
                        SharedPreferencesUtils.updateStringPrefs("constat_car_b_picture_1", "");
                    }
                    photo1Taken = false;

                }
            });
            removePhoto2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    img2.setImageBitmap(null);
                    if(registerCar.type.equalsIgnoreCase("A")) {
                        SharedPreferencesUtils.updateStringPrefs("constat_car_a_picture_2", "");
                    }
                    if(registerCar.type.equalsIgnoreCase("B")) {
                        SharedPreferencesUtils.updateStringPrefs("constat_car_b_picture_2", "");
                    }
                    photo2Taken = false;
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        setUI();
    }

    private void initUI(@NonNull View view) {
        carType = (TextView) view.findViewById(R.id.carType);
        desc = (TextView) view.findViewById(R.id.text);
        heading = (TextView) view.findViewById(R.id.textdumb1);
        addPhoto = (LinearLayout) view.findViewById(R.id.addPhoto);
        img = (ImageView) view.findViewById(R.id.img);
        img2 = (ImageView) view.findViewById(R.id.img2);
        box = (LinearLayout) view.findViewById(R.id.box);
        removePhoto1 = (LinearLayout) view.findViewById(R.id.remove_photo1);
        removePhoto2 = (LinearLayout) view.findViewById(R.id.remove_photo2);

    }

    /**
     * Colors the header for type A or B; any other type leaves it unchanged. type must not be
     * null.
     */
    private void setType(String type) {
        if (type.equalsIgnoreCase("A")) {
            carType.setText("A");
            box.setBackgroundColor(getActivity().getResources().getColor(R.color.aviva_green));
            carType.setTextColor(getActivity().getResources().getColor(R.color.black));
            heading.setTextColor(getActivity().getResources().getColor(R.color.black));
        } else if (type.equalsIgnoreCase("B")) {
            carType.setText("B");
            box.setBackgroundColor(getActivity().getResources().getColor(R.color.light_blue));
            carType.setTextColor(getActivity().getResources().getColor(R.color.white));
            heading.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle the capture intent, the tap does nothing.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        // Only the OK button requests the permission; closing the dialog any other way requests
        // nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissionCamera();
                    }
                });
        builder.create().show();
    }

    private void requestPermissionCamera() {
        requestPermissions(
                new String[]{Manifest.permission.CAMERA},
                PERMISSION_CAMERA);
    }

    /**
     * Same lookup as in the previous step, but reads 15 fields (0 to 14), so an entry with fewer
     * than 15 fields throws ArrayIndexOutOfBoundsException.
     */
    private RegisterCar getCar(String carId) {
        Set<String> savedCars = SharedPreferencesUtils.getSavedRegisteredCars();
        if (savedCars != null) {
            Iterator<String> it = savedCars.iterator();
            while (it.hasNext()) {
                String savedCar = it.next();
                String args[] = savedCar.split(";");
                if (args[0].equalsIgnoreCase(carId)) {
                    return new RegisterCar(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10], args[11], args[12], args[13], args[14]);
                }
            }
        }
        return null;
    }

    // encode the image selected to a base 64 string

    private String getBase64String(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG output. Base64.DEFAULT also breaks the text into
        // lines, so the stored strings contain newlines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
}
