/*
 * Shows two car slots, A and B, filled from the registered cars saved in shared preferences as
 * semicolon-separated strings. setCars runs in onViewCreated and again in onResume. Each time it
 * shows the details and an edit label for every saved car, and makes each slot open the
 * registration screen with either the saved car or its type letter. The left menu button goes
 * back. The right one moves on with car A's id, or with car B's id when the activity's "type"
 * extra is "B" and both cars exist.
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

public class ERE1 extends BaseMainFragment {

    public static final String TAG = "ERE1";
    EmergencyMenu emergencyMenu;
    private LinearLayout car1;
    private LinearLayout car2;

    private TextView text1;
    private TextView text2;
    private TextView actionA;
    private TextView actionB;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // As in DrawFragment, the menu is added to the container separately and has to be removed
        // in onDestroyView.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        //attach the menu to the container
        if(container != null){
            container.addView(emergencyMenu.getEmergencyMenu());
        }

        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        car1 = view.findViewById(R.id.car_1);
        car2 = view.findViewById(R.id.car_2);
        text1 = view.findViewById(R.id.text1);
        text2 = view.findViewById(R.id.text2);
        actionA = view.findViewById(R.id.dumbtextA);
        actionB = view.findViewById(R.id.dumbtextB);
        // onResume runs again right after this, so setCars runs twice on the first display; each
        // run replaces the earlier click listeners.
        setCars();




        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the preferences again here lets a car saved on the registration screen show up
        // when the user returns to this one.
        setCars();

    }

    @Override
    public void onDestroyView() {
        if (emergencyMenu != null) {
            emergencyMenu.removeFromParent();
        }
        super.onDestroyView();
    }

    private void setCars(){
        //fill the text
        final RegisterCar carA = getCar("A");
        if(carA != null){
            text1.setText(carA.insuranceCompany +" " + carA.licensePlate);
            car1.setBackgroundColor(getResources().getColor(R.color.aviva_wl_blue));
            actionA.setText(getResources().getString(R.string.edit));
            car1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.navigateToEReportRegisterCar(getActivity(), carA);
                }
            });
        }else{
            car1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no saved car, only the type letter is passed on, so the registration
                    // screen starts a new car of that type.
                    Navigator.navigateToEReportRegisterCar(getActivity(), "A");
                }
            });

        }
        final RegisterCar carB = getCar("B");
        if(carB != null){
            text2.setText(carB.insuranceCompany +" " + carB.licensePlate);
            car2.setBackgroundColor(getResources().getColor(R.color.aviva_wl_blue));

            actionB.setText(getResources().getString(R.string.edit));
            car2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The car's type field is set to "B" before it is handed to the registration
                    // screen.
                    carB.type = "B";
                    Navigator.navigateToEReportRegisterCar(getActivity(), carB);
                }
            });
        }else {

            car2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.navigateToEReportRegisterCar(getActivity(), "B");
                }
            });

        }

        // By default the next button does something only when car A exists; otherwise a tap has no
        // effect.
        emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (carA != null) {
                    LogUtils.LOGD(TAG, carA.id);
                    Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2(getActivity(), carA.id);

                }
            }
        });


        //when opened with type B, continue with car B's id
        String type = getActivity().getIntent().getExtras().getString("type");
        if ( type != null && type.equalsIgnoreCase( "B" ) ) {



            // A view keeps just one click listener, so this replaces the default set above. It
            // moves on only when both cars exist, and passes car B's id.
            emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (carA != null && carB != null) {
                        LogUtils.LOGD(TAG, carA.id);
                        Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2(getActivity(), carB.id);

                    }
                }
            });
        }

    }


    /**
     * Splits each saved entry on ";" and compares its second field with type, ignoring case; the
     * first match is built from its first four fields. For example, an entry "7;a;x;y" matches
     * type "A" and gives RegisterCar("7", "a", "x", "y"). An entry with fewer than four fields,
     * when it matches, throws ArrayIndexOutOfBoundsException. With duplicate types, which entry
     * wins depends on the set's iteration order.
     */
    private RegisterCar getCar(String type){
        Set<String> cars = SharedPreferencesUtils.getSavedRegisteredCars();
        if(cars != null) {
            LogUtils.LOGD(TAG, String.valueOf(cars.size()));
            LogUtils.LOGD(TAG, Arrays.asList(cars).toString());
            for (String car : cars) {
                String [] contents = car.split(";");
                if(contents[1].equalsIgnoreCase( type)){
                    return new RegisterCar(contents[0], contents[1], contents[2], contents[3]);
                }
            }

        }
        // Reached when nothing is saved or no entry has the type; setCars treats null as an empty
        // slot.
        return null;
    }


}
