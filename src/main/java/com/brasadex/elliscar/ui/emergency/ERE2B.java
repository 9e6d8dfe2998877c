/*
 * Fourth insurance-registration step: it reloads the record saved by the driver step and lets the
 * user pick one of three vehicle tiles and tick a checkbox. On Next it saves the record extended
 * to fourteen values and moves on. setUI runs from onViewCreated and onResume; it styles the
 * header and, only when the "id" extra is present, installs the tile and menu listeners. Tapping a
 * tile stores its localized label in vehicleType, highlights that tile and reveals Next.
 */
package com.brasadex.elliscar.ui.emergency;

import android.content.res.Resources;
import android.os.Bundle;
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
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Set;

public class ERE2B extends BaseMainFragment {

    public static final String TAG = "ERE2B";
    /**
     * Menu bar added to the parent container in onCreateView; Next stays hidden until a tile is
     * tapped.
     */
    EmergencyMenu emergencyMenu;
    private TextView carType, heading, desc;
    private LinearLayout box;

    /**
     * Three selectable tiles; after any tap exactly one shows the green highlight and the other
     * two are reset to white.
     */
    private LinearLayout car, bike, van;
    /**
     * Display text of the chosen tile, null until a tile is tapped; because it is a localized
     * string, the saved value depends on the device language.
     */
    private String vehicleType;

    private CheckBox checkBox;

    /**
     * Activity resources, refreshed at the start of each setUI and used by the tile listeners to
     * read the labels.
     */
    private Resources resources;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        emergencyMenu.hideRightBtn();

        // The menu joins the parent container, while the returned layout is inflated without
        // attaching.
        if(container != null)container.addView(emergencyMenu.getEmergencyMenu());
        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e2b, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // initUI binds the tiles and header views that setUI then styles and wires.
        setUI();
    }

    /**
     * Hides Next on every run, so after a resume Next stays hidden until a tile is tapped again,
     * even though vehicleType keeps its earlier value.
     */
    private void setUI(){
        emergencyMenu.hideRightBtn();
        resources = getActivity().getResources();

        // Assumes the activity carries extras; when "id" is missing, none of the listeners are
        // installed, Previous included.
        final String carId  = getActivity().getIntent().getExtras().getString("id");
        if(carId != null){
            // Null when no saved entry matches; header styling is skipped and Next then shows the
            // validation dialog.
            final RegisterCar registerCar = getCar(carId);

            if (registerCar != null) {
                setType(registerCar.type);
                LogUtils.LOGD(TAG, registerCar.toString());
            }



            // Each tile listener follows the same pattern: set vehicleType, highlight its own
            // tile, whiten the other two and reveal Next.
            car.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    vehicleType = resources.getString(R.string.etape2B_car);
                    car.setBackgroundColor(getResources().getColor(R.color.aviva_green));
                    bike.setBackgroundColor(getResources().getColor(R.color.white));
                    van.setBackgroundColor(getResources().getColor(R.color.white));
                    emergencyMenu.showRightBtn();
                }
            });
            bike.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    vehicleType = resources.getString(R.string.etape2B_bike);
                    car.setBackgroundColor(getResources().getColor(R.color.white));
                    bike.setBackgroundColor(getResources().getColor(R.color.aviva_green));
                    van.setBackgroundColor(getResources().getColor(R.color.white));
                    emergencyMenu.showRightBtn();
                }
            });
            van.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    vehicleType = resources.getString(R.string.etape2B_van);
                    car.setBackgroundColor(getResources().getColor(R.color.white));
                    bike.setBackgroundColor(getResources().getColor(R.color.white));
                    van.setBackgroundColor(getResources().getColor(R.color.aviva_green));
                    emergencyMenu.showRightBtn();
                }
            });

            //Set Right button listener
            emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(validate() && registerCar != null){
                        // Keeps the twelve stored values and appends vehicleType plus the checkbox
                        // state as the text "true" or "false", read at the moment Next is tapped.
                        SharedPreferencesUtils.editRegisteredCar(new RegisterCar(
                                        carId,
                                        registerCar.type,
                                        registerCar.insuranceCompany,
                                        registerCar.licensePlate,
                                        registerCar.numDeContrat,
                                        registerCar.nomDelAssureRaisonSociale,
                                        registerCar.prenomDeLassure,
                                        registerCar.codePostal,
                                        registerCar.nomDuCondoctor,
                                        registerCar.prenomDuConductor,
                                        registerCar.numeroDeTel,
                                        registerCar.addresseMail,
                                        vehicleType,
                                        String.valueOf(checkBox.isChecked())
                                )
                        );

                        // Forwards the caller's carId unchanged to the next step.
                        Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2C(getActivity(), carId);
                    }else {
                        // Reached when no tile has been chosen or no record matched carId.
                        new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error),
                                getResources().getString(R.string.ereport_validate_msg));
                    }
                }
            });

            //Set Left button listener
            emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Previous hands control to the activity's back handling.
                    getActivity().onBackPressed();
                }
            });


        } //carId not null

    }
    @Override public void onResume() {
        super.onResume();
        // Re-runs setUI so header styling and listeners are reinstalled on return to this screen.
        setUI();
    }

    // A vehicle type must have been selected
    private boolean validate() {
        // Passes for any tile, since each tile listener assigns a non-null label.
        if( vehicleType != null
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * type must be non-null; "A" or "B", ignoring case, sets the label, box background and text
     * colours, and any other value keeps the layout defaults.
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
     * First-match scan like the earlier steps, but it reads twelve positions, so the matching
     * entry must split into at least twelve. Because split drops trailing empty strings,
     * "7;A;X;AB;C;N;P;75;D;J;06;" yields eleven parts when the e-mail is empty, and car[11] is out
     * of range.
     */
    private RegisterCar getCar(String carId){
        Set<String> cars = SharedPreferencesUtils.getSavedRegisteredCars();
        RegisterCar result=null;
        if(cars != null){
            for(String carString:cars){
                String[]car = carString.split(";");
                if(car[0].equalsIgnoreCase(carId)){
                    result = new RegisterCar(
                            car[0],
                            car[1],
                            car[2],
                            car[3],
                            car[4],
                            car[5],
                            car[6],
                            car[7],
                            car[8],
                            car[9],
                            car[10],
                            car[11]
                    );
                    // Stops at the first entry whose id matches, ignoring case; later duplicates
                    // are never read.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Binds the header views, the three tiles and the checkbox; called once per view creation,
     * before setUI needs them.
     */
    private void initUI(View view){
        box = (LinearLayout) view.findViewById(R.id.box);
        heading = (TextView) view.findViewById(R.id.textdumb1);
        carType = (TextView) view.findViewById(R.id.carType);
        desc = (TextView) view.findViewById(R.id.text1);

        car = (LinearLayout) view.findViewById(R.id.car);
        bike = (LinearLayout) view.findViewById(R.id.bike);
        van = (LinearLayout) view.findViewById(R.id.van);

        // Its state is read only when Next is tapped, not when it changes.
        checkBox = (CheckBox) view.findViewById(R.id.etape2B_checkbox);
    }


}
