/*
 * Collects where the accident happened, namely place, city, postal code and an optional GPS fix,
 * and copies each value into both vehicles' forms. Two 24-field records are read from the
 * activity's intent and become forms A and B. Text watchers set up by initUI write each edit into
 * both forms and save the text in shared preferences. The location button reads the last GPS fix,
 * asking for permission first if needed, and onRequestPermissionsResult completes the read once
 * permission is granted. Next serializes both forms again and forwards them.
 */
package com.brasadex.elliscar.ui.emergency;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.view.CompanyEditText;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

public class ERE3C extends BaseMainFragment {
    EmergencyMenu emergencyMenu;

    private CompanyEditText lieu;
    private CompanyEditText ville;
    private CompanyEditText code;
    private RelativeLayout geo;

    private String lieuVal;
    private String villeVal;
    private String codeVal;

    /**
     * Holds "latitude,longitude" once a fix has been read; it starts as a single space.
     */
    private String coordinates = " ";

    private InsuranceForm A;
    private InsuranceForm B;
    private String aString;
    private String bString;

    public static final String TAG = "ERE3C";

    static final int REQUEST_ACCESS_FINE_LOCATION = 0x3;
    /**
     * Request code passed to requestPermissions in getLocation and matched in
     * onRequestPermissionsResult.
     */
    static final int PERMISSION_ACCESS_FINE_LOCATION = 0x1f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous),
                getResources().getString(R.string.next));

        if (container != null) {
            container.addView(emergencyMenu.getEmergencyMenu());
        }

        return inflater.inflate(R.layout.e_report_fragment_etape_3c, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);

        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null) {
            LogUtils.LOGD(TAG, "bundle not null");

            String carA = bundle.getString("insurance_form_A", null);
            String carB = bundle.getString("insurance_form_B", null);

            if(carA != null && carB != null) {
                LogUtils.LOGD(TAG, "cars not null " + carA + " " + carB);

                // Twenty-four fields are needed here, two more than ERE3A and ERE3B parse; a
                // shorter split throws ArrayIndexOutOfBoundsException.
                String[] arrA = carA.split(";");

                A = new InsuranceForm(arrA[0], arrA[1], arrA[2], arrA[3],
                        arrA[4], arrA[5], arrA[6], arrA[7], arrA[8], arrA[9],
                        arrA[10], arrA[11], arrA[12], arrA[13], arrA[14],
                        arrA[15], arrA[16], arrA[17], arrA[18], arrA[19],
                        arrA[20], arrA[21], arrA[22], arrA[23]);

                String[] arrB = carB.split(";");

                B = new InsuranceForm(arrB[0], arrB[1], arrB[2], arrB[3],
                        arrB[4], arrB[5], arrB[6], arrB[7], arrB[8], arrB[9],
                        arrB[10], arrB[11], arrB[12], arrB[13], arrB[14],
                        arrB[15], arrB[16], arrB[17], arrB[18], arrB[19],
                        arrB[20], arrB[21], arrB[22], arrB[23]);

                // Snapshots taken when the view is created. The Next click refreshes them from the
                // forms before forwarding.
                aString = A.toString();
                bString = B.toString();

                emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Serialized again at click time, so text typed and coordinates read since
                        // view creation are included.
                        aString = A.toString();
                        bString = B.toString();
                        LogUtils.LOGD(TAG, aString);
                        LogUtils.LOGD(TAG, bString);
                        Navigator.navigateToEmergencyEReportInsuranceRegistrationsE4(getActivity(), aString, bString);
                    }
                });
            }
        }

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Runs before A and B are built; the listeners touch those fields only when they fire, after
     * onViewCreated has finished.
     */
    private void initUI(final View view){
        lieu = view.findViewById(R.id.lieu);
        code = view.findViewById(R.id.codePostal);
        ville = view.findViewById(R.id.street);
        geo = view.findViewById(R.id.geo);

        lieu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires on each edit, keeping both forms in step with the field;
                // both vehicles get the same place.
                lieuVal = String.valueOf(s);
                A.lieu = lieuVal;
                B.lieu = lieuVal;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saved after each change, so the preference holds the latest full text.
                SharedPreferencesUtils.updateStringPrefs("constat_street", s.toString());
            }
        });


        ville.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                villeVal = String.valueOf(s);
                // Same pattern as the place field: one value is written into both forms.
                A.ville = villeVal;
                B.ville = villeVal;
            }

            @Override
            public void afterTextChanged(Editable s) {
                SharedPreferencesUtils.updateStringPrefs("constat_city", s.toString());
            }
        });


        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeVal = String.valueOf(s);
                // Postal code is kept as plain text, with no format check.
                A.codePostal = codeVal;
                B.codePostal = codeVal;
            }

            @Override
            public void afterTextChanged(Editable s) {
                SharedPreferencesUtils.updateStringPrefs("constat_zip_code", s.toString());
            }
        });


        // The location button is the only trigger for reading GPS.
        geo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocation();
            }
        });

    }

    private void requestPermission(String permissions, int requestCode) {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
    }

    private void getLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Without the permission it asks for it and stops; the fix is then read in
        // onRequestPermissionsResult, so a single tap is enough once the user grants it.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.LOGD(TAG, "REQUEST_PERMISSION");
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
        } else {

            // getLastKnownLocation returns a cached fix or null and starts no new request, so with
            // no cached GPS fix the coordinates stay as they were.
            if (lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {

                // Latitude 48.85 and longitude 2.35 give "48.85,2.35", using the default double
                // text, which may carry many decimals.
                coordinates = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude() + "," +
                        lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();

                LogUtils.LOGD(TAG, coordinates);
                A.coordinates = coordinates;
                B.coordinates = coordinates;

            } else {
                LogUtils.LOGD(TAG, "GPS_PROVIDER NULL");
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogUtils.LOGD(TAG, String.valueOf(requestCode));

        // Only this fragment's location request code is handled; other codes are ignored.
        switch (requestCode) {
            case PERMISSION_ACCESS_FINE_LOCATION: {
                // An empty results array means the request was interrupted, so it is treated as a
                // refusal.
                if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED) {
                    // Checked again before getLastKnownLocation, which needs the permission to be
                    // held.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                        if (lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                            // The fix is written into the coordinates field and into both forms.
                            coordinates = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude() + "," +
                                    lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLongitude();

                            LogUtils.LOGD(TAG, "coordinates: " + coordinates);
                            A.coordinates = coordinates;
                            B.coordinates = coordinates;
                        }
                    }
                }
                break;
            }
        }
    }

}
