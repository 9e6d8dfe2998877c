/*
 * Lets the user pick one of ten boxes in an e-report step and saves the chosen index onto the
 * stored car. A tap on a box stores its zero-based index in partNr and repaints the row so that
 * only that box is white. Next reads the car id from the host activity's intent extras and looks
 * up the stored entry with getCar. If a box has been picked, it writes that entry back with the
 * index added. Previous navigates to step 2B. initUI has to fill boxes before setUI runs, because
 * setUI wires a listener on each box.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.Set;

public class EmergencyEReportInsuranceRegistrationsE2C extends BaseMainFragment {

    public static final String TAG = EmergencyEReportInsuranceRegistrationsE2C.class.getSimpleName();

    /**
     * Built in onCreateView and added to the container, not to this fragment's own layout; setUI
     * wires its left and right buttons.
     */
    EmergencyMenu emergencyMenu;

    private TextView carType, desc;
    private CheckBox checkBox;

    private LinearLayout l1, l2, l3, l4, l5, l6, l7, l8, l9,l10;
    private LinearLayout[] boxes;
    /**
     * Zero-based index of the tapped box as text, for example "0" to "9". It stays null until a
     * box is tapped, and validate relies on that.
     */
    private String partNr;
    private int x;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The menu view goes into the container next to this fragment's view. The layout is
        // inflated with attachToRoot false, so the fragment system attaches the returned view
        // itself.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        if (container != null)
            container.addView(emergencyMenu.getEmergencyMenu());
        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e2c, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: setUI loops over boxes, which only initUI creates.
        initUI(view);
        setUI();
    }

    private void setUI() {
        for(int i = 0; i < boxes.length; i++){
            x = i;
            // Each listener captures its own final copy of the index. partNr is zero-based and
            // colorPart takes a one-based number, so tapping boxes[2] stores "2" and calls
            // colorPart(3).
            final int part = i;
            boxes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    partNr = String.valueOf(part);
                    colorPart(part + 1);
                }
            });
        }


        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing at all happens on Next when the intent carries no "id" string.
                String carId = getActivity().getIntent().getExtras().getString("id");
                if (carId != null) {
                    final RegisterCar tempCar = getCar(carId);

                    // With no box picked, the user gets an error dialog. With a box picked but no
                    // stored entry for the id, nothing is saved and the screen stays as it is.
                    if (validate()) {
                        if (tempCar != null) {
                            // The stored fields are carried over and the box index is added.
                            SharedPreferencesUtils.editRegisteredCar(new RegisterCar(carId, tempCar.type,
                                    tempCar.insuranceCompany, tempCar.licensePlate, tempCar.numDeContrat, tempCar.nomDelAssureRaisonSociale,
                                    tempCar.prenomDeLassure, tempCar.codePostal, tempCar.nomDuCondoctor, tempCar.prenomDuConductor,
                                    tempCar.numeroDeTel, tempCar.addresseMail, tempCar.vehicleType, tempCar.hasRimorque, partNr));
                        }
                    } else {
                        new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error),
                                getResources().getString(R.string.ereport_validate_msg));
                    }
                }
            }
        });

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2B(getActivity());
            }
        });
    }

    private boolean validate() {
        if(partNr == null ){
            return false;
        }
        return  true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The box at index x-1 turns white and every other box turns red, so x=3 whitens boxes[2].
     */
    private void colorPart(int  x){
        for(int i=0; i < boxes.length; i++){
            if(i == (x-1)){
                boxes[i].setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                boxes[i].setBackgroundColor(getResources().getColor(R.color.red));
            }
        }
    }


    private void initUI(@NonNull View view) {
        carType = (TextView) view.findViewById(R.id.carType);
        desc = (TextView) view.findViewById(R.id.text1);
        checkBox = (CheckBox) view.findViewById(R.id.etape2C_checkbox);
        l1 = (LinearLayout) view.findViewById(R.id.l1);
        l2 = (LinearLayout) view.findViewById(R.id.l2);
        l3 = (LinearLayout) view.findViewById(R.id.l3);
        l4 = (LinearLayout) view.findViewById(R.id.l4);
        l5 = (LinearLayout) view.findViewById(R.id.l5);
        l6 = (LinearLayout) view.findViewById(R.id.l6);
        l7 = (LinearLayout) view.findViewById(R.id.l7);
        l8 = (LinearLayout) view.findViewById(R.id.l8);
        l9 = (LinearLayout) view.findViewById(R.id.l9);
        l10 = (LinearLayout) view.findViewById(R.id.l10);
        // The order of this array fixes how indices map to layouts: boxes[0] is l1 and boxes[9] is
        // l10. partNr and colorPart both depend on this mapping.
        boxes = new LinearLayout[10];
        boxes[0] = l1;
        boxes[1] = l2;
        boxes[2] = l3;
        boxes[3] = l4;
        boxes[4] = l5;
        boxes[5] = l6;
        boxes[6] = l7;
        boxes[7] = l8;
        boxes[8] = l9;
        boxes[9] = l10;

    }

    /**
     * Stored entries are ";"-separated with the id first, compared case-insensitively. An entry
     * with fewer than fourteen fields throws ArrayIndexOutOfBoundsException. Returns null when
     * nothing is stored or no id matches.
     */
    private RegisterCar getCar(String id) {
        Set<String> savedRegisteredCars = SharedPreferencesUtils.getSavedRegisteredCars();

        if (savedRegisteredCars != null) {

            for (String car : savedRegisteredCars) {
                String[] arr = car.split(";");
                LogUtils.LOGD(TAG, Arrays.asList(arr).toString());
                // Only the first fourteen fields are passed to the constructor; any later fields
                // of a matching entry are ignored.
                if (arr[0].equalsIgnoreCase(id)) return new RegisterCar(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7], arr[8], arr[9], arr[10], arr[11], arr[12], arr[13]);
            }
        }
        return null;
    }
}
