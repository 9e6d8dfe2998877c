/*
 * First e-report step: the user enters or edits the insurance company and licence plate of a car.
 * The "type" extra of the host activity's intent fills the type header, coloured light blue for
 * "A" and green for any other type. When the "id", "type", "insurance_number" and "license_plate"
 * extras are all present, the fields are prefilled. Next then saves under the existing id and
 * records step "1;" as completed. Otherwise Next saves a new car under the id from getNewCarId.
 * Text watchers keep insuranceCompanyValue and licensePlateValue in step with the fields, and both
 * values must be non-null before saving and navigating to step E1.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.devicesAdapter.SpinnerBigModel;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.view.CompanyEditText;
import com.brasadex.elliscar.ui.view.CompanyTextView;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Set;

public class EmergencyEReportRegisterCar extends BaseMainFragment {

    public static final String TAG = EmergencyEReportRegisterCar.class.getSimpleName();

    EmergencyMenu emergencyMenu;
    private TextView carType, text1, dumbtextA, dumbtext1;
    private TextView typeValue, typeTitle;
    private CompanyEditText licensePlate, insuranceCompany;

    private LinearLayout typeBg;

    ArrayList<SpinnerBigModel> spinnerList;
    /**
     * These are null until prefilled or typed. Validation checks only for null, so a field that
     * was typed in and then cleared holds "" and still passes.
     */
    String insuranceCompanyValue;
    String licensePlateValue;
    String carTypeVal;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The menu view goes into the container beside this fragment's inflated layout.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        if (container != null)
            container.addView(emergencyMenu.getEmergencyMenu());
        return inflater.inflate(R.layout.e_report_fragment_register_car_e1, container, false);
    }

    @Override
    public void onDestroyView() {
        // Takes the menu back out of the container, so a recreated view does not add a second
        // copy.
        if (emergencyMenu != null) {
            emergencyMenu.removeFromParent();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "View Created!");

        initUI(view);

        Bundle b = getActivity().getIntent().getExtras();


        carTypeVal = b.getString("type", null);

        // carType is found in initUI; all prefilling and the Next wiring depend on it.
        if (carType != null) {
            carType.setText(carTypeVal);
            typeValue.setText(carTypeVal);
            // equalsIgnoreCase, so both "A" and "a" get the light-blue header.
            if(carTypeVal.equalsIgnoreCase("A")){
                typeBg.setBackgroundColor(getResources().getColor(R.color.light_blue));
                typeValue.setTextColor(getResources().getColor(R.color.white));
                typeTitle.setTextColor(getResources().getColor(R.color.white));
            } else {
                typeBg.setBackgroundColor(getResources().getColor(R.color.green));
                typeValue.setTextColor(getResources().getColor(R.color.black));
                typeTitle.setTextColor(getResources().getColor(R.color.black));
            }

            final String idCar = b.getString("id", null);
            String typeExtra = b.getString("type", null);
            String carInsuranceCompany = b.getString("insurance_number", null);
            String carLicensePlate = b.getString("license_plate", null);

            // All four extras must be present for an edit. If any one is missing, the screen is
            // treated as adding a new car.
            if (idCar != null &&
                    typeExtra != null &&
                    carInsuranceCompany != null &&
                    carLicensePlate != null) {
                // EDIT REQUEST
                LogUtils.LOGD(TAG, "Edit Type is: " + carTypeVal);

                final RegisterCar registerCar = new RegisterCar(
                        b.getString("id", null),
                        b.getString("type", null),
                        b.getString("insurance_number", null),
                        b.getString("license_plate", null));

                insuranceCompany.setText(registerCar.insuranceCompany);
                // The values are set directly because the text watchers are only added further
                // down. These setText calls therefore do not reach insuranceCompanyValue or
                // licensePlateValue.
                insuranceCompanyValue = registerCar.insuranceCompany;

                licensePlate.setText(registerCar.licensePlate);
                licensePlateValue = registerCar.licensePlate;

                emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With && the insurance company is checked first. If it fails, the plate
                        // is not checked, so at most one error dialog appears per tap.
                        if (validateInsuranceCompany() && validateLicensePlate()) {
                            SharedPreferencesUtils.editRegisteredCar(new RegisterCar(registerCar.id, registerCar.type,
                                    insuranceCompanyValue, licensePlateValue));
                            Navigator.navigateToEmergencyEReportInsuranceRegistrationsE1(getActivity());
                            LogUtils.LOGD(TAG, "Editing car!");
                            // Only the edit path records step 1; adding a new car does not touch
                            // "etapes_completed".
                            updateEtapesCompleted("1;");
                        }
                    }
                });


            } else {
                LogUtils.LOGD(TAG, "New Type is: " + carTypeVal);
                // ADD REQUEST
                carType.setText(carTypeVal);
                emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (validateInsuranceCompany() && validateLicensePlate()) {

                            // getNewCarId scans all stored entries each time Next passes
                            // validation.
                            SharedPreferencesUtils.editRegisteredCar(new RegisterCar(getNewCarId(), carTypeVal, insuranceCompanyValue,
                                    licensePlateValue));
                            Navigator.navigateToEmergencyEReportInsuranceRegistrationsE1(getActivity());
                            LogUtils.LOGD(TAG, "Adding car!");
                        }
                    }
                });

            }
        }

        // The watchers copy the text on each change into the fields that validation and saving
        // read.
        insuranceCompany.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                insuranceCompanyValue = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        licensePlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                licensePlateValue = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previous goes through the activity's back handling, not through Navigator.
                getActivity().onBackPressed();
            }
        });
    }


    /**
     * Appends the marker only when the stored string does not already contain it. For example,
     * stored "2;" with etape "1;" becomes "2;1;", and calling again with "1;" leaves it unchanged.
     */
    private void updateEtapesCompleted(String etape) {
        String etapesCompleted = SharedPreferencesUtils.getStringPrefs("etapes_completed", null);
        if (etapesCompleted == null) {
            SharedPreferencesUtils.updateStringPrefs("etapes_completed", etape);
        } else {
            if (etapesCompleted != null && !etapesCompleted.contains(etape)) {
                SharedPreferencesUtils.updateStringPrefs("etapes_completed", etapesCompleted + etape);
            }
        }

    }

    /**
     * Returns "1000" when nothing is stored. Otherwise it returns the highest stored id plus one,
     * so "1000" gives "1001". A non-numeric id throws NumberFormatException.
     */
    private String getNewCarId() {
        String idCar = "1000";

        Set<String> savedRegisteredCars = SharedPreferencesUtils.getSavedRegisteredCars();

        if (savedRegisteredCars != null) {

            Integer maxId = null;
            for (String car : savedRegisteredCars) {
                String[] arr = car.split(";");
                if(arr[0] != null) {
                    int id = Integer.parseInt(arr[0]);
                    // Takes the highest id and ignores gaps: stored ids "1000" and "1004" give
                    // maxId 1004 and a new id of "1005". A stored set that is present but empty
                    // leaves maxId null, so the result falls back to "1000".
                    if (maxId == null || id > maxId) maxId = id;
                }
            }
            if (maxId != null) return String.valueOf(maxId + 1);
        }
        return idCar;
    }

    private boolean validateLicensePlate() {
        // The error dialog is shown before returning false, so the caller does not need to show
        // one.
        if(licensePlateValue == null) {
            new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error), getResources().getString(R.string.ereport_validate_license_plate_error));
            return false;
        }
        return true;
    }

    private boolean validateInsuranceCompany() {
        if(insuranceCompanyValue == null) {
            new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error), getResources().getString(R.string.ereport_validate_insurance_company_error));
            return false;
        }
        return true;
    }

    private void initUI(@NonNull View view) {
        typeBg = (LinearLayout) view.findViewById(R.id.typeBg);
        typeTitle = (TextView) view.findViewById(R.id.textdumb1);
        typeValue = (TextView) view.findViewById(R.id.textdumb2);

        text1 = (TextView) view.findViewById(R.id.text1);
        dumbtextA = (TextView) view.findViewById(R.id.dumbtextA);
        dumbtext1 = (TextView) view.findViewById(R.id.dumbtext1);
        // The view is cast to CompanyTextView but stored in a TextView field.
        carType = (CompanyTextView) view.findViewById(R.id.dumbText2);

        insuranceCompany = (CompanyEditText) view.findViewById(R.id.insurance_company);
        licensePlate = (CompanyEditText) view.findViewById(R.id.license_plate_e1);

        // A new TypeKit is created for each of these three calls.
        text1.setTypeface(new TypeKit(getActivity()).AvenirRegular());
        typeTitle.setTypeface(new TypeKit(getActivity()).AvenirBold());
        typeValue.setTypeface(new TypeKit(getActivity()).AvenirBold());
    }
}
