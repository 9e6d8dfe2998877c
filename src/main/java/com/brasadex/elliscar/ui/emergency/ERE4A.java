/*
 * Runs the sketch step of the accident report. It rebuilds forms A and B from semicolon-separated
 * intent extras and sets up a PaintView with the display metrics. Save (the left button) captures
 * the PaintView's drawing cache, writes it as a PNG in the app cache and stores its Base64 in both
 * forms' accidentSceneUrl. Next (the right button) looks up registered cars A and B in shared
 * preferences, logs them and returns to step 4 with both forms re-serialized. The sketch reaches
 * the forms only if Save is pressed before Next.
 */
package com.brasadex.elliscar.ui.emergency;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.InsuranceSetReq;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.Paint.PaintView;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.brasadex.elliscar.utils.Witness;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class ERE4A extends BaseMainFragment {

    public static final String TAG = "ERE4A";
    /**
     * Bottom bar with a literal "Save" label on the left and the localized next label on the
     * right.
     */
    EmergencyMenu emergencyMenu;
    /**
     * Recreated empty on every onViewCreated.
     */
    ArrayList<Witness> witnessArrayList;
    private InsuranceForm insuranceFormA;
    private InsuranceForm insuranceFormB;
    /**
     * Drawing surface from the layout. initUI assigns it before any listener can call screenshot.
     */
    private PaintView paintView;


    public ERE4A() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Added to the parent container when there is one, not to the inflated view.
        this.emergencyMenu = new EmergencyMenu(getActivity(), "Save", getResources().getString(R.string.next));
        if (container != null) {
            container.addView(emergencyMenu.getEmergencyMenu());
        }

        return inflater.inflate(R.layout.e_report_fragment_etape_4a, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        witnessArrayList = new ArrayList<>();

        // Needs both insurance_form_A and insurance_form_B in the activity's intent extras. A null
        // bundle or value throws at getString or split.
        Bundle bundle = getActivity().getIntent().getExtras();

        LogUtils.LOGD(TAG, "bundle not null");

        String insuranceFormStringA = bundle.getString("insurance_form_A", null);
        String insuranceFormStringB = bundle.getString("insurance_form_B", null);

        LogUtils.LOGD(TAG, "cars not null " + insuranceFormStringA + " " + insuranceFormStringB);
        // At least 28 tokens must remain after split, which drops trailing empty fields. Index 29
        // is not read here, so only Save below sets the sketch.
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

        LogUtils.LOGD(TAG, insuranceFormA.toString());
        LogUtils.LOGD(TAG, insuranceFormB.toString());

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save keeps this screen open. A failed write makes screenshot return null, and
                // both forms' accidentSceneUrl then stay unchanged.
                Bitmap sketch = screenshot();
                // Base64.DEFAULT inserts line breaks every 76 characters, unlike the NO_WRAP
                // encoding that step 4 uses for photos.
                String pictureUrl = sketch != null ? getBase64String(sketch) : null;
                if (pictureUrl != null) {
                    ERE4A.this.insuranceFormA.accidentSceneUrl = pictureUrl;
                    ERE4A.this.insuranceFormB.accidentSceneUrl = pictureUrl;
                }

            }
        });

        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.LOGD("ETAPE4FINISHED", ERE4A.this.insuranceFormA.toStringDetailed());
                LogUtils.LOGD("ETAPE4FINISHED", ERE4A.this.insuranceFormB.toStringDetailed());

                // The cars are looked up only for logging here. Either one is null if no saved
                // entry matches.
                RegisterCar car = getCar("A");
                RegisterCar car2 = getCar("B");

                LogUtils.LOGD("ETAPE4FINISHED", String.valueOf(car));
                LogUtils.LOGD("ETAPE4FINISHED", String.valueOf(car2));

                // Step 4 splits these same strings again and takes its sketch from token 29.
                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE4(ERE4A.this.getActivity(), ERE4A.this.insuranceFormA.toString(), ERE4A.this.insuranceFormB.toString());

            }
        });
    }

    private Bitmap screenshot() {
        // The drawing cache must be enabled and built before getDrawingCache returns the rendered
        // view. createBitmap runs while that cache is still valid, before it is disabled.
        paintView.setDrawingCacheEnabled(true);
        paintView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(paintView.getDrawingCache());
        paintView.setDrawingCacheEnabled(false);

        String path = null;

        // try to FileOutputStream it
        FileOutputStream out = null;
        try {
            File imagesDir = new File(getActivity().getCacheDir(), "images");
            imagesDir.mkdirs();

            // The name is fixed, so each Save overwrites the previous PNG in the app's private
            // cache folder.
            path = imagesDir.getPath() + "/accidentScene.png";
            out = new FileOutputStream(path);
            // PNG is lossless, and the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            File imagePath = new File(getActivity().getCacheDir(), "images");
            File newFile = new File(imagePath, "image.png");

            Uri contentUri = FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.app_file_provider), newFile);

            LogUtils.LOGD(TAG, contentUri.toString());
            // The bitmap is returned only if the write and the URI lookup complete. An IOException
            // makes the whole capture return null.
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveImage(Bitmap bitmap, String name) {
        String root = Environment.getExternalStorageDirectory().toString();
        File rootDir = new File(root);
        rootDir.mkdirs();
        String fileName = "Image-" + name + ".jpg";
        File imageFile = new File(rootDir, fileName);

        LogUtils.LOGI(TAG, "" + root + fileName);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {

            FileOutputStream out = new FileOutputStream(imageFile);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initUI(View view) {
        // Passes the default display's metrics to PaintView.init before the user draws.
        paintView = view.findViewById(R.id.paintView);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        paintView.init(displayMetrics);
    }

    private void sendInsuranceForm(InsuranceForm insuranceFormA, InsuranceForm insuranceFormB, RegisterCar registerCar, RegisterCar registerCarB, ArrayList<Witness> witnessArrayList) {

        addRequest(new InsuranceSetReq(getSession().getUserID(),
                getSession().getPassword(),
                insuranceFormA,
                insuranceFormB,
                registerCar,
                registerCarB,
                witnessArrayList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String insuranceRep) {
                        LogUtils.LOGD(TAG, insuranceRep);
                    }
                },
                new BaseFragment.ErrorListener()
        ));
    }


    /**
     * Each saved entry needs at least 4 ";"-separated fields. Field 1 is the car type, compared
     * ignoring case, and the first match wins.
     */
    private RegisterCar getCar(String type) {

        // Returns null when nothing is saved or no entry matches. For example, type "b" matches a
        // saved "x;B;y;z" and builds RegisterCar("x", "B", "y", "z"). The set has no fixed order,
        // so when several entries match, which one counts as first is not fixed.
        Set<String> cars = SharedPreferencesUtils.getSavedRegisteredCars();
        if (cars != null) {
            for (String car : cars) {
                String[] fields = car.split(";");
                LogUtils.LOGD(TAG, Arrays.asList(fields).toString());
                if (fields[1].equalsIgnoreCase(type)) {
                    return new RegisterCar(fields[0], fields[1], fields[2], fields[3]);
                }
            }
        }

        return null;
    }

    private String getBase64String(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Lossless PNG, matching the file format that screenshot writes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);

    }
}
