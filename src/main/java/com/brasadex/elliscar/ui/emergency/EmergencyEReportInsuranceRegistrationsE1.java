/*
 * Shows two car slots, A and B, filled from the saved registered-car entries, and lets the user
 * add or edit each one. onViewCreated binds the slots, their texts and action labels, then calls
 * setCars. onResume calls setCars again, so changes made on the register-car screen appear when
 * the user comes back. A saved car shows its company and plate, a highlight color and an edit
 * label, and tapping it opens the register screen with that car. An empty slot opens the same
 * screen with only its type letter. The next button moves on only when car A exists.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.Set;

public class EmergencyEReportInsuranceRegistrationsE1 extends BaseMainFragment {

    public final static String TAG = "EmergencyEReportInsuranceRegistrationsE1";
    EmergencyMenu emergencyMenu;
    private LinearLayout car1, car2;
    private TextView text1, text2, actionA, actionB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));

        if (container != null)
            container.addView(emergencyMenu.getEmergencyMenu());

        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        car1 = (LinearLayout) view.findViewById(R.id.car_1);
        car2 = (LinearLayout) view.findViewById(R.id.car_2);

        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);

        actionA = (TextView) view.findViewById(R.id.dumbtextA);
        actionB = (TextView) view.findViewById(R.id.dumbtextB);

        setCars();

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.navigateToEmergencyEReport2Drivers1PhoneFragment(getActivity());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        setCars();
    }

    private void setCars() {
        // Declared final because the click listeners below capture it.
        final RegisterCar carA = getCar("A");

        // Example: a saved entry "7;A;Insurer;AB-123-CD" makes text1 read "Insurer AB-123-CD".
        if (carA != null) {
            String main = carA.insuranceCompany;
            String sub = carA.licensePlate;

            text1.setText(main + " " + sub);
            car1.setBackgroundColor(getResources().getColor(R.color.aviva_wl_blue));

            actionA.setText(getResources().getString(R.string.edit));

            // setOnClickListener replaces any earlier listener, so repeated setCars calls from
            // onResume do not stack handlers.
            car1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.navigateToEReportRegisterCar(getActivity(), carA);
                }
            });
        } else {
            // With no saved car A, the register screen receives only the type letter, not a
            // RegisterCar.
            car1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.navigateToEReportRegisterCar(getActivity(), "A");
                }
            });
        }

        final RegisterCar carB = getCar("B");
        if (carB != null) {
            String main = carB.insuranceCompany;
            String sub = carB.licensePlate;

            text2.setText(main + " " + sub);
            car2.setBackgroundColor(getResources().getColor(R.color.aviva_wl_blue));

            actionB.setText(getResources().getString(R.string.edit));

            car2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.navigateToEReportRegisterCar(getActivity(), carB);
                }
            });

        } else {
            car2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.navigateToEReportRegisterCar(getActivity(), "B");
                }
            });
        }

        // The listener is set inside setCars, so it captures the carA read on the latest call;
        // while carA is null a tap does nothing.
        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (carA != null) {
                    LogUtils.LOGD(TAG, carA.id);
                    // Passes car A's id, which the next step reads back from the intent extras
                    // under "id".
                    Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2(getActivity(), carA.id);
                }
            }
        });

    }

    /**
     * Splits each saved entry on ";" as id;type;company;plate and returns the first one whose
     * field 1 matches type, ignoring case. The iteration order of the set decides which entry wins
     * when two share a type. Returns null when nothing is saved or no type matches. Each entry is
     * expected to have at least four fields.
     */
    private RegisterCar getCar(String type) {
        Set<String> cars = SharedPreferencesUtils.getSavedRegisteredCars();


        if (cars != null) {
            for (String s : cars) {

                String[] split = s.split(";");
                LogUtils.LOGD(TAG, Arrays.asList(split).toString());

                if (split[1].equalsIgnoreCase(type))
                    return new RegisterCar(split[0], split[1], split[2], split[3]);
            }
        }

        return null;
    }

}
