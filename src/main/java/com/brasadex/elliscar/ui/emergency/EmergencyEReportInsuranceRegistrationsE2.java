/*
 * Collects four insurance details for one registered car and writes them onto that car's saved
 * entry. setUI reads the car id from the hosting activity's intent extras under "id", looks up the
 * matching saved car once and wires the next button. initUI binds four edit fields whose text
 * watchers copy every change into a string field. On next, validate must pass and the car must
 * have been found. If both hold, a RegisterCar with the old type, company and plate plus the four
 * values is passed to editRegisteredCar and the flow advances; otherwise an info dialog is shown.
 * The back button returns to the car list.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.view.CompanyEditText;
import com.brasadex.elliscar.ui.view.CompanyTextView;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.Set;

public class EmergencyEReportInsuranceRegistrationsE2 extends BaseMainFragment {

    public final static String TAG = "EmergencyEReportInsuranceRegistrationsE2";
    EmergencyMenu emergencyMenu;

    private CompanyTextView f1, f2, f3, f4;
    private CompanyEditText numDeContrat, nomDelAssureRaisonSociale, prenomDeLassure, codePostal;
    /**
     * Each value stays null until its field's text first changes. Clearing a field afterwards
     * stores "" rather than null.
     */
    private String numDeContratVal, nomDelAssureRaisonSocialeVal, prenomDeLassureVal, codePostalVal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));

        if (container != null)
            container.addView(emergencyMenu.getEmergencyMenu());

        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogUtils.LOGD(TAG, TAG + "View Created !!!");

        initUI(view);

        setUI();

    }

    private void setUI() {
        // The id comes from the activity's intent, not from fragment arguments, so the caller must
        // put it on the launching intent.
        Bundle bundle = getActivity().getIntent().getExtras();
        final String carId = bundle.getString("id");

        // Without an id the next button gets no listener at all; only a debug line is written.
        if (carId != null) {
            // Looked up once here and captured, so later changes to the saved set are not seen by
            // the click handler.
            final RegisterCar registerCar = getCar(carId);

            emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both checks must pass to save; any failure falls through to the error dialog
                    // below.
                    if (validate()) {
                        if (registerCar != null) {

                            // The new entry keeps the id taken from the intent. getCar matches ids
                            // ignoring case, so this id can differ in case from the stored one.
                            SharedPreferencesUtils.editRegisteredCar(new RegisterCar(carId, registerCar.type, registerCar.insuranceCompany, registerCar.licensePlate, numDeContratVal, nomDelAssureRaisonSocialeVal, prenomDeLassureVal, codePostalVal));
                            LogUtils.LOGD(TAG, registerCar.toString());
                            Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2A(getActivity(), registerCar.id);
                            // Returning here is what keeps the error dialog from also appearing
                            // after a successful save.
                            return;
                        }
                    }
                    // Reached when validation fails or when no saved car matched the id.
                    new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error), getResources().getString(R.string.ereport_validate_msg));
                }
            });
        } else {
            LogUtils.LOGD(TAG, "carId NULL");
        }

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE1(getActivity());
            }
        });
    }


    /**
     * Matches carId against field 0, the id, ignoring case. The entry format is
     * "id;type;company;plate". Returns null when nothing is saved or no id matches.
     */
    private RegisterCar getCar(String carId) {

        RegisterCar registerCar = null;
        Set<String> cars = SharedPreferencesUtils.getSavedRegisteredCars();


        if (cars != null) {
            for (String s : cars) {

                String[] split = s.split(";");
                LogUtils.LOGD(TAG, Arrays.asList(split).toString());

                // Returns on the first match, so with duplicate ids the set's iteration order
                // decides which entry is used.
                if (split[0].equalsIgnoreCase(carId)) {
                    registerCar = new RegisterCar(split[0], split[1], split[2], split[3]);
                    LogUtils.LOGD(TAG, "Car is::: " + registerCar.toString());

                    return registerCar;
                }
            }
        }
        // Still null here: either nothing is saved or no id matched.
        return registerCar;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initUI(View view) {

        f1 = (CompanyTextView) view.findViewById(R.id.f1);
        f2 = (CompanyTextView) view.findViewById(R.id.f2);
        f3 = (CompanyTextView) view.findViewById(R.id.f3);
        f4 = (CompanyTextView) view.findViewById(R.id.f4);

        numDeContrat = (CompanyEditText) view.findViewById(R.id.numeroDeContrat);
        nomDelAssureRaisonSociale = (CompanyEditText) view.findViewById(R.id.nomDeLAssureRaisonSociale);
        prenomDeLassure = (CompanyEditText) view.findViewById(R.id.prenomDeLAssure);
        codePostal = (CompanyEditText) view.findViewById(R.id.codePostal);

        // Each watcher stores the whole current text on every change; the before and after
        // callbacks are left empty.
        numDeContrat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // String.valueOf turns the CharSequence into a String snapshot, so the stored
                // value does not track later edits until the next callback.
                numDeContratVal = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nomDelAssureRaisonSociale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nomDelAssureRaisonSocialeVal = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        prenomDeLassure.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                prenomDeLassureVal = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codePostal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codePostalVal = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks only that all four fields have been edited at least once, not their content. Example:
     * typing "1" and deleting it leaves codePostalVal as "", which passes.
     */
    private boolean validate() {
        if (numDeContratVal != null && nomDelAssureRaisonSocialeVal != null
                && prenomDeLassureVal != null && codePostalVal != null) {

            LogUtils.LOGD(TAG, " Validated");
            return true;
        }

        LogUtils.LOGD(TAG, "Not Validated");
        return false;
    }

}
