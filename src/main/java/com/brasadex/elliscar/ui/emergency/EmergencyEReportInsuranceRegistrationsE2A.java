/*
 * Collects the driver's last name, first name, email and phone for a saved car entry, then moves
 * on to the E2B step. A TextWatcher on each input copies its text into a String field. The Next
 * button checks those fields and rebuilds the stored entry. When the hosting activity's intent
 * carries an "id", the entry with that id is read, its first eight fields are kept, the four
 * driver values are appended, and the result goes to SharedPreferencesUtils.editRegisteredCar
 * before navigating. Previous returns to the E2 step.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.view.CompanyEditText;
import com.brasadex.elliscar.ui.view.CompanyTextView;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.Set;

public class EmergencyEReportInsuranceRegistrationsE2A extends BaseMainFragment {

    public static final String TAG = "EmergencyEReportInsuranceRegistrationsE2A";
    /**
     * Created in onCreateView, which must run first because onViewCreated and setUI attach click
     * listeners to its left and right buttons.
     */
    EmergencyMenu emergencyMenu;
    private CompanyTextView textOne;
    private CompanyTextView textTwo;
    private CompanyTextView textThree;
    private CompanyTextView textFour;
    private CompanyEditText nomDeConductor;
    private CompanyEditText prenomDeCondutor;
    private CompanyEditText addressMail;
    private CompanyEditText numDeTel;
    private CheckBox conductorEstLAssure;
    /**
     * Latest text of each input, written by that input's TextWatcher; each stays null until its
     * field's text first changes.
     */
    private String nomDeConductorVal;
    private String prenomDeCondutorVal;
    private String addressMailVal;
    private String numDeTelVal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The menu is built here with the "previous" and "next" labels; getLeft is later wired to
        // go back and getRight to go forward.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        if (container != null) {
            // The menu view is attached straight to the container, while the fragment's own layout
            // is inflated unattached and returned. With a null container the menu is never shown,
            // but its buttons still get their listeners.
            container.addView(emergencyMenu.getEmergencyMenu());
        }
        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e2a, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.LOGD(TAG, TAG + "View Created !!!");
        initUI(view);
        // This Next listener only stays in effect when there is no "id" extra, in which case it
        // navigates without validating or saving. When an id exists, setUI, called just after,
        // replaces it.
        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD(TAG, "Click");
                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2B(getActivity());
            }
        });
        setUI();

    }

    private void setUI() {

        //Saving to shared prefs
        final String carId = getActivity().getIntent().getExtras().getString("id");
        // The car id is read once, from the hosting activity's intent extra "id".
        if(carId!=null){
            // The entry is looked up once, when the listener is installed, so a click saves
            // against the entry as it was stored at that moment.
            final RegisterCar registerCar = getCar(carId);
            emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any missing driver value or an id with no saved entry (registerCar null)
                    // shows the validation alert, and the screen does not move on.
                    if (validate() && registerCar != null) {
                        // Twelve values in all: the eight stored fields copied unchanged, then
                        // driver last name, first name, phone and email, in that order (phone
                        // comes before email).
                        SharedPreferencesUtils.editRegisteredCar(new RegisterCar(carId, registerCar.type, registerCar.insuranceCompany, registerCar.licensePlate, registerCar.numDeContrat, registerCar.nomDelAssureRaisonSociale, registerCar.prenomDeLassure, registerCar.codePostal, nomDeConductorVal, prenomDeCondutorVal, numDeTelVal, addressMailVal));
                        LogUtils.LOGD(TAG, registerCar.toString());
                        Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2B(getActivity());
                    } else {
                        new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error), getResources().getString(R.string.ereport_validate_msg));
                    }
                }
            });
        }
        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each saved entry is one ';'-separated string whose first field is the car id. Ids match
     * case-insensitively, e.g. "AB12" finds "ab12", and the first match wins. The entry needs at
     * least eight fields; split keeps trailing empty fields, so an entry ending in empty values
     * still has them. Returns null when nothing is saved or no id matches.
     */
    private RegisterCar getCar(String carId) {
        Set<String> registeredCars = SharedPreferencesUtils.getSavedRegisteredCars();
        if (registeredCars != null) {
            for (String aRegisteredCarString : registeredCars) {
                String[] values = aRegisteredCarString.split(";", -1);
                LogUtils.LOGD(TAG, Arrays.asList(values).toString());
                if (values[0].equalsIgnoreCase(carId)) {
                    RegisterCar car = new RegisterCar(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7]);
                    LogUtils.LOGD(TAG, "Car is:::: " + car);
                    return car;
                }
            }
        }
        return null;
    }

    private void initUI(View view) {
        textOne = (CompanyTextView) view.findViewById(R.id.f1);
        textTwo = (CompanyTextView) view.findViewById(R.id.f2);
        textThree = (CompanyTextView) view.findViewById(R.id.f3);
        textFour = (CompanyTextView) view.findViewById(R.id.f4);
        nomDeConductor = (CompanyEditText) view.findViewById(R.id.nomDeConductor);
        prenomDeCondutor = (CompanyEditText) view.findViewById(R.id.prenomDeConductor);
        addressMail = (CompanyEditText) view.findViewById(R.id.addresseMail);
        numDeTel = (CompanyEditText) view.findViewById(R.id.numDeTel);
        conductorEstLAssure = (CheckBox) view.findViewById(R.id.etape2B_checkbox);
        // Each watcher stores the whole current text on every change, not just the edited part, so
        // the field always mirrors what the input shows.
        nomDeConductor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nomDeConductorVal = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        prenomDeCondutor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                prenomDeCondutorVal = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addressMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressMailVal = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        numDeTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                numDeTelVal = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private boolean validate() {
        // Only checks that all four values have been set at least once; text typed and then erased
        // leaves "" rather than null, so it still passes.
        if (nomDeConductorVal == null || prenomDeCondutorVal == null || addressMailVal == null || numDeTelVal == null) {
            LogUtils.LOGD(TAG, "Not Validated");
            return false;
        } else {
            LogUtils.LOGD(TAG, "Validated");
            return true;
        }

    }
}
