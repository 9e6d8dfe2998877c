/*
 * Lets the user pick car, bike or van for the saved entry being edited. Tapping a tile turns it
 * green, resets the other two to white and records the tile's label from string resources. If the
 * intent carries an "id" and a stored entry matches, that entry's first twelve fields are saved
 * again with the vehicle label and the checkbox state ("true"/"false") appended. Next goes to E2C
 * without requiring a choice, and Previous goes back to E2A.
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

import java.util.Arrays;
import java.util.Set;

public class EmergencyEReportInsuranceRegistrationsE2B extends BaseMainFragment {

    public static final String TAG = "EmergencyEReportInsuranceRegistrationsE2B";
    EmergencyMenu emergencyMenu;
    private TextView carType;
    private TextView desc;
    private LinearLayout car;
    private LinearLayout bike;
    private LinearLayout van;
    private CheckBox checkBox;
    /**
     * Label of the tile tapped most recently; null until a tile is tapped and never cleared
     * afterwards.
     */
    private String vehicleType;
    /**
     * Cached from the activity in setUI so the tile handlers can look up the vehicle labels.
     */
    private Resources resources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        if (container != null) {
            container.addView(emergencyMenu.getEmergencyMenu());
        }
        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e2b, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        setUI();
    }

    private void setUI() {
        resources= getActivity().getResources();
        // Each tap both highlights the tile and saves straight away; picking another tile later
        // saves again over the same entry.
        car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleType =resources.getString(R.string.etape2B_car);
                car.setBackgroundColor(getResources().getColor(R.color.aviva_green));
                bike.setBackgroundColor(getResources().getColor(R.color.white));
                van.setBackgroundColor(getResources().getColor(R.color.white));
                // The id and the stored entry are read again on every tap, so each save starts
                // from what is currently stored.
                final String carId = getActivity().getIntent().getExtras().getString("id");
                if (carId != null) {
                    final RegisterCar registerCar = getCar(carId);
                    if(validate()){
                        // When no stored entry matches the id, the tap only changes the highlight
                        // and saves nothing, with no alert.
                        if(registerCar!=null){
                            // Fourteen values: the twelve stored fields copied as they are, then
                            // the vehicle label and the checkbox state read at this moment. A
                            // checkbox change made after tapping is not stored until a tile is
                            // tapped again.
                            SharedPreferencesUtils.editRegisteredCar(new RegisterCar(carId, registerCar.type, registerCar.insuranceCompany, registerCar.licensePlate, registerCar.numDeContrat, registerCar.nomDelAssureRaisonSociale, registerCar.prenomDeLassure, registerCar.codePostal, registerCar.nomDuCondoctor, registerCar.prenomDuConductor, registerCar.numeroDeTel, registerCar.addresseMail, vehicleType, String.valueOf(checkBox.isChecked())));
                        }
                    }
                    else
                        new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error), getResources().getString(R.string.ereport_validate_msg));
                }
            }
        });
        // Same flow as the car tile, with the bike label and bike highlighted.
        bike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleType =resources.getString(R.string.etape2B_bike);

                bike.setBackgroundColor(getResources().getColor(R.color.aviva_green));
                car.setBackgroundColor(getResources().getColor(R.color.white));
                van.setBackgroundColor(getResources().getColor(R.color.white));
                final String carId = getActivity().getIntent().getExtras().getString("id");
                if (carId != null) {
                    final RegisterCar registerCar = getCar(carId);
                    if(validate()){
                        if(registerCar!=null){
                            SharedPreferencesUtils.editRegisteredCar(new RegisterCar(carId, registerCar.type, registerCar.insuranceCompany, registerCar.licensePlate, registerCar.numDeContrat, registerCar.nomDelAssureRaisonSociale, registerCar.prenomDeLassure, registerCar.codePostal, registerCar.nomDuCondoctor, registerCar.prenomDuConductor, registerCar.numeroDeTel, registerCar.addresseMail, vehicleType, String.valueOf(checkBox.isChecked())));
                        }
                    }
                    else
                        new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error), getResources().getString(R.string.ereport_validate_msg));
                }
            }
        });
        // Same flow as the car tile, with the van label and van highlighted.
        van.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleType =resources.getString(R.string.etape2B_van);
                bike.setBackgroundColor(getResources().getColor(R.color.white));
                car.setBackgroundColor(getResources().getColor(R.color.white));
                van.setBackgroundColor(getResources().getColor(R.color.aviva_green));
                final String carId = getActivity().getIntent().getExtras().getString("id");
                if (carId != null) {
                    final RegisterCar registerCar = getCar(carId);
                    if(validate()){
                        if(registerCar!=null){
                            SharedPreferencesUtils.editRegisteredCar(new RegisterCar(carId, registerCar.type, registerCar.insuranceCompany, registerCar.licensePlate, registerCar.numDeContrat, registerCar.nomDelAssureRaisonSociale, registerCar.prenomDeLassure, registerCar.codePostal, registerCar.nomDuCondoctor, registerCar.prenomDuConductor, registerCar.numeroDeTel, registerCar.addresseMail, vehicleType, String.valueOf(checkBox.isChecked())));
                        }
                    }
                    else
                        new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error), getResources().getString(R.string.ereport_validate_msg));
                }
            }
        });
        // Moves on whether or not a tile was tapped, and saves nothing itself.
        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2C(getActivity());
            }
        });
        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2A(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean validate() {
        // True once any tile has been tapped; since vehicleType is never reset, it stays true for
        // the rest of the fragment's life.
        return !(vehicleType == null);

    }

    /**
     * Uses the same entry format and case-insensitive id match as the E2A lookup, and reads the
     * first twelve fields, so an entry needs at least twelve. Returns null when nothing is saved
     * or no id matches.
     */
    private RegisterCar getCar(String carId) {
        Set<String> registeredCars = SharedPreferencesUtils.getSavedRegisteredCars();
        if (registeredCars != null) {
            for (String aRegisteredCarString : registeredCars) {
                // With no limit given, split drops trailing empty fields, so "a;b;;" gives two
                // values, not four; an entry whose last fields are empty yields fewer values than
                // were written.
                String[] values = aRegisteredCarString.split(";");
                LogUtils.LOGD(TAG, Arrays.asList(values).toString());
                // The first entry whose id matches, ignoring case, is returned, and later matches
                // are ignored.
                if (values[0].equalsIgnoreCase(carId))
                    return new RegisterCar(values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], values[9], values[10], values[11]);
            }
        }
        return null;
    }
    private void initUI(View view) {
        carType = (TextView) view.findViewById(R.id.carType);
        desc = (TextView) view.findViewById(R.id.text1);
        car = (LinearLayout) view.findViewById(R.id.car);
        bike = (LinearLayout) view.findViewById(R.id.bike);
        van = (LinearLayout) view.findViewById(R.id.van);
        checkBox = (CheckBox) view.findViewById(R.id.etape2B_checkbox);
    }
}
