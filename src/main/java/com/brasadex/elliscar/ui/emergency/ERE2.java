/*
 * Second insurance-registration step of the emergency report. It looks up a saved vehicle by the
 * "id" intent extra and lets the user type a contract number, an insured name or company name, a
 * first name and a postal code. On Next it writes the vehicle back with those four values appended
 * and moves to the next step. initUI binds the views and wires text watchers that copy each field
 * into a String member. setUI runs from onViewCreated and again from onResume; it styles the
 * header and installs the menu's button listeners. The Next button starts hidden, appears once the
 * first-name field changes, and validate gates the save on the captured values.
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

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.view.CompanyEditText;
import com.brasadex.elliscar.ui.view.CompanyTextView;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Set;

public class ERE2 extends BaseMainFragment{
    public static final String TAG = "ERE2";
    /**
     * Previous/Next bar created in onCreateView and added to the parent container, not to the
     * inflated layout; setUI and the first-name watcher toggle its right button.
     */
    EmergencyMenu emergencyMenu;

    private TextView carType, heading;
    private LinearLayout box;

    private CompanyTextView f1, f2, f3, f4;
    //DATA
    private CompanyEditText numDeContrat, nomDelAssureRaisonSociale, prenomDeLassure, codePostal;
    /**
     * Latest text of each edit field, copied by the watchers in initUI; each stays null until its
     * field is first edited, and validate tests exactly that.
     */
    private String numDeContratVal, nomDelAssureRaisonSocialeVal, prenomDeLassureVal, codePostalVal;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Built with localized labels; hiding the right button here makes Next unreachable until
        // the user has typed something.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        emergencyMenu.hideRightBtn();


        // The menu goes straight into the parent container, while the fragment's own layout is
        // inflated with attachToRoot false and returned for the framework to attach.
        if(container != null)container.addView(emergencyMenu.getEmergencyMenu());

        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e2, container, false);
    }
    /**
     * initUI must run before setUI, because setType writes into views that initUI looks up.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.LOGD(TAG, TAG + "View Created !!!");
        initUI(view);
        setUI();
    }

    /**
     * Also run from onResume, so Next is hidden again on every resume; setOnClickListener replaces
     * any earlier listener, so repeated runs leave one handler per button.
     */
    private void setUI(){

        emergencyMenu.hideRightBtn();

        // Assumes the activity was started with extras; without an "id" entry carId is null, no
        // Next handler is installed and only Previous works.
        final String carId = getActivity().getIntent().getExtras().getString("id");
        if(carId != null) {
            // Null when no saved entry has a matching first field; header styling is then skipped
            // and tapping Next shows the validation dialog.
            final RegisterCar registerCar = getCar(carId);

            if (registerCar != null) {
                setType(registerCar.type);
                LogUtils.LOGD(TAG, registerCar.toString());
            }

            //Set Right button listener
            emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (validate() && registerCar != null) {
                        // Rebuilds the record from the four stored values plus the four typed ones
                        // in screen order, giving the eight-value record that ERE2A reads back by
                        // position 0 to 7; a postal code never edited is passed as null.
                        SharedPreferencesUtils.editRegisteredCar(new RegisterCar(
                                        carId,
                                        registerCar.type,
                                        registerCar.insuranceCompany,
                                        registerCar.licensePlate,
                                        numDeContratVal,
                                        nomDelAssureRaisonSocialeVal,
                                        prenomDeLassureVal,
                                        codePostalVal
                                )
                        );

                        // Passes the id read from the stored entry, which matched carId only
                        // ignoring case, so its letter case may differ from the extra.
                        Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2A(getActivity(), registerCar.id);
                    } else {
                        // Shown both when a required field is still null and when no record
                        // matched carId.
                        new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error),
                                getResources().getString(R.string.ereport_validate_msg));
                    }
                }
            });
        }else {
            LogUtils.LOGD(TAG, "carId NULL");
        }
        //Set Left button listener
        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            // Previous just delegates to the activity's back handling.
            getActivity().onBackPressed();
            }
        });


    }

    /**
     * Linear scan of the saved entries: each is split on ';' and its first field compared to carId
     * ignoring case, with the first match winning. Only positions 0 to 3 are read, so the matching
     * entry needs at least four fields and any later values are ignored. Returns null when the set
     * is null or nothing matches.
     */
    private RegisterCar getCar(String carId){
        Set<String> cars = SharedPreferencesUtils.getSavedRegisteredCars();
        RegisterCar result = null;

        if(cars != null) {
            for (String carString : cars) {
                String[] car = carString.split(";");
                if (car[0].equalsIgnoreCase(carId)) {
                    result = new RegisterCar(car[0], car[1], car[2], car[3]);
                    LogUtils.LOGD(TAG, "Car is::: " + result.toString());
                    break;
                }
            }
        }
        return result;
    }



    @Override public void onResume() {
        super.onResume();
        // Re-applies header styling and listeners when the fragment returns to the foreground, for
        // example after Back from the next step.
        setUI();
    }

    private void initUI(View view) {
        carType = (TextView) view.findViewById(R.id.textdumb22);
        heading = (TextView) view.findViewById(R.id.textdumb1);
        box = (LinearLayout) view.findViewById(R.id.box);

        f1 = (CompanyTextView) view.findViewById(R.id.f1);
        f2 = (CompanyTextView) view.findViewById(R.id.f2);
        f3 = (CompanyTextView) view.findViewById(R.id.f3);
        f4=  (CompanyTextView) view.findViewById(R.id.f4);

        numDeContrat = (CompanyEditText) view.findViewById(R.id.numeroDeContrat);
        nomDelAssureRaisonSociale = (CompanyEditText) view.findViewById(R.id.nomDeLAssureRaisonSociale);
        prenomDeLassure= (CompanyEditText) view.findViewById(R.id.prenomDeLAssure);
        codePostal= (CompanyEditText) view.findViewById(R.id.codePostal);

        // Each watcher copies the whole current text on every change, so the member always mirrors
        // its field; the before and after callbacks have nothing to do.
        numDeContrat.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                numDeContratVal = String.valueOf(s);
            }
            @Override public void afterTextChanged(Editable s) {

            }
        });
        nomDelAssureRaisonSociale.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                nomDelAssureRaisonSocialeVal = String.valueOf(s);
            }
            @Override public void afterTextChanged(Editable s) {
            }
        });
        prenomDeLassure.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                prenomDeLassureVal = String.valueOf(s);
                // Only edits to the first-name field reveal Next, so it can appear while other
                // fields are still empty; validate checks them when Next is tapped.
                emergencyMenu.showRightBtn();
            }
            @Override public void afterTextChanged(Editable s) {

            }
        });
        codePostal.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                codePostalVal = String.valueOf(s);
            }
            @Override public void afterTextChanged(Editable s) {

            }
        });


    }
    /**
     * type must be non-null; it matches "A" or "B" ignoring case and sets the label, box
     * background and text colours, with black text on the green box for the first and white text
     * on light blue for the second. Any other value keeps the layout's defaults.
     */
    private void setType(String type){
        if(type.equalsIgnoreCase("A")){
            carType.setText("A");
            box.setBackgroundColor(getActivity().getResources().getColor(R.color.aviva_green));
            carType.setTextColor(getActivity().getResources().getColor(R.color.black));
            heading.setTextColor(getActivity().getResources().getColor(R.color.black));

        }else if (type.equalsIgnoreCase("B")){
            carType.setText("B");
            box.setBackgroundColor(getActivity().getResources().getColor(R.color.light_blue));
            carType.setTextColor(getActivity().getResources().getColor(R.color.white));
            heading.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
    }

    /**
     * Requires the contract, name and first-name fields to have each been edited at least once;
     * the postal code may stay null. A field typed into and then cleared holds an empty string and
     * still passes.
     */
    private boolean validate() {
        if (
                numDeContratVal != null &&
                nomDelAssureRaisonSocialeVal != null &&
                prenomDeLassureVal != null
        ) {
            LogUtils.LOGD(TAG, " Validated");
            return true;
        } else {
            LogUtils.LOGD(TAG, "Not Validated");
            return false;
        }
    }

}
