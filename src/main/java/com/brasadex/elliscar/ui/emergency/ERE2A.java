/*
 * Third insurance-registration step: it reloads the vehicle record saved by the previous step and
 * collects the driver's last name, first name, e-mail and phone number. On Next it saves the
 * record extended to twelve values and moves to the vehicle-type step. initUI binds the views and
 * watchers that mirror each edit field into a String member. setUI runs from onViewCreated and
 * onResume; it styles the header, installs the menu listeners and attaches the watcher that
 * reveals Next once the e-mail field changes.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class ERE2A extends BaseMainFragment {

    public static final String TAG = "ERE2A";
    /**
     * Menu bar added to the parent container in onCreateView; its right button stays hidden until
     * the e-mail field changes.
     */
    EmergencyMenu emergencyMenu;

    private TextView carType, heading;
    private LinearLayout box;

    private CompanyTextView f1, f2, f3, f4;
    //DATA
    private CompanyEditText nomDeConductor, prenomDeCondutor, addressMail, numDeTel;
    /**
     * Mirrors of the four driver fields, each null until its field is first edited; validate
     * requires all four.
     */
    private String nomDeConductorVal, prenomDeCondutorVal, addressMailVal, numDeTelVal;
    private CheckBox conductorEstLAssure;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Labels come from localized resources, and the right button is hidden before the menu is
        // shown.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        emergencyMenu.hideRightBtn();

        // Attached to the parent container rather than to the returned layout, which the framework
        // adds itself.
        if(container != null)container.addView(emergencyMenu.getEmergencyMenu());
        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e2a, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setUI styles them and attaches watchers.
        initUI(view);
        setUI();
    }


    /**
     * Runs on view creation and on every resume; each run hides Next again, replaces both button
     * listeners and adds a further watcher to the e-mail field alongside those added by earlier
     * runs.
     */
    private void setUI(){
        emergencyMenu.hideRightBtn();

        // Assumes the activity carries extras; with no "id" entry the Next handler is never set
        // and only Previous responds.
        final String carId  = getActivity().getIntent().getExtras().getString("id");
        if(carId != null){
            // Null when no saved entry matches; String.valueOf lets the log line print "null"
            // instead of throwing.
            final RegisterCar registerCar = getCar(carId);
            if(registerCar != null) setType(registerCar.type);
            LogUtils.LOGD(TAG, String.valueOf(registerCar));

            emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(validate() && registerCar != null){
                        // Keeps the eight values from the previous step and appends the driver
                        // fields in the order last name, first name, phone, e-mail. This differs
                        // from the on-screen order, and ERE2B reads them back by position 8 to 11.
                        SharedPreferencesUtils.editRegisteredCar(new RegisterCar(
                                carId,
                                registerCar.type,
                                registerCar.insuranceCompany,
                                registerCar.licensePlate,
                                registerCar.numDeContrat,
                                registerCar.nomDelAssureRaisonSociale,
                                registerCar.prenomDeLassure,
                                registerCar.codePostal,
                                nomDeConductorVal,
                                prenomDeCondutorVal,
                                numDeTelVal,
                                addressMailVal
                                )
                        );

                        LogUtils.LOGD(TAG, "id is:  " + carId);
                        // Forwards the caller's carId unchanged rather than the id stored in the
                        // entry.
                        Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2B(getActivity(), carId);

                    }else {
                        // Shown when any driver field is still null or no record matched carId.
                        new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error),
                                        getResources().getString(R.string.ereport_validate_msg));
                    }
                }
            });
        }

        //Set Left button listener
        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Previous hands control to the activity's back handling.
                getActivity().onBackPressed();
            }
        });

        // Only changes to the e-mail field reveal Next; validate checks the other fields when it
        // is tapped.
        addressMail.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                emergencyMenu.showRightBtn();
            }
            @Override public void afterTextChanged(Editable s) {

            }
        });

    }
    @Override public void onResume() {
        super.onResume();
        // Refreshes header styling and listeners each time the fragment comes back to the
        // foreground.
        setUI();
    }


    /**
     * type must be non-null; "A" or "B", ignoring case, selects the label text, box background and
     * text colours, and any other value keeps the layout defaults.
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
     * Same first-match scan as the previous step, but the matching entry must split into at least
     * eight fields or indexing throws. String.split drops trailing empty strings, so an entry
     * ending in empty values yields a shorter array. A stored value containing ';' shifts every
     * later position.
     */
    private RegisterCar getCar(String carId){
        Set<String> cars = SharedPreferencesUtils.getSavedRegisteredCars();
        RegisterCar result=null;
        if(cars != null){
            for(String carString:cars){
                String[]car = carString.split(";");
                if(car[0].equalsIgnoreCase(carId)){
                    // Positions 4 to 7 hold the contract number, insured name, first name and
                    // postal code appended by ERE2.
                    result = new RegisterCar(car[0], car[1], car[2], car[3], car[4], car[5], car[6], car[7]);
                    LogUtils.LOGD(TAG, "Car is:::: "+result);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Called once per view creation; setUI depends on carType, heading, box and addressMail being
     * bound here.
     */
    private void initUI(View view) {
        carType = (TextView) view.findViewById(R.id.carType);
        heading = (TextView) view.findViewById(R.id.textdumb1);
        box = (LinearLayout) view.findViewById(R.id.box);

        f1 = (CompanyTextView) view.findViewById(R.id.f1);
        f2 = (CompanyTextView) view.findViewById(R.id.f2);
        f3 = (CompanyTextView) view.findViewById(R.id.f3);
        f4=  (CompanyTextView) view.findViewById(R.id.f4);

        nomDeConductor = (CompanyEditText) view.findViewById(R.id.nomDeConductor);
        prenomDeCondutor = (CompanyEditText) view.findViewById(R.id.prenomDeConductor);
        addressMail = (CompanyEditText) view.findViewById(R.id.addresseMail);
        numDeTel = (CompanyEditText) view.findViewById(R.id.numDeTel);
        conductorEstLAssure = (CheckBox) view.findViewById(R.id.etape2B_checkbox);

        // Each watcher stores the full current text on every change, so the member always holds
        // what the field shows.
        nomDeConductor.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                nomDeConductorVal = String.valueOf(s);
            }
            @Override public void afterTextChanged(Editable s) {

            }
        });
        prenomDeCondutor.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                prenomDeCondutorVal = String.valueOf(s);
            }
            @Override public void afterTextChanged(Editable s) {

            }
        });
        addressMail.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressMailVal = String.valueOf(s);
            }
            @Override public void afterTextChanged(Editable s) {

            }
        });
        numDeTel.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                numDeTelVal = String.valueOf(s);
            }
            @Override public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * All four driver fields must have been edited at least once; a field cleared after typing
     * holds an empty string and still passes.
     */
    private boolean validate(){
        if(
                nomDeConductorVal != null &&
                        prenomDeCondutorVal!=null &&
                        addressMailVal != null &&
                        numDeTelVal!= null
            ){

            LogUtils.LOGD(TAG, "Validated");
            return  true;
        }else{
            LogUtils.LOGD(TAG, "Not Validated");
            return false;
        }
    }





}
