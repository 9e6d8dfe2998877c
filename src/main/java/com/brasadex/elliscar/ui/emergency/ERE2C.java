/*
 * A fragment screen where the user picks one of ten numbered areas for a saved car record, then
 * stores that choice in the record. onCreateView adds an EmergencyMenu with previous and next
 * buttons to the container and inflates the layout. onViewCreated binds the views into fields and
 * runs setUI, which onResume runs again. Tapping an area stores its number in partNr, paints that
 * area red and the others white, and shows the next button. Next copies the loaded car with partNr
 * added through SharedPreferencesUtils.editRegisteredCar, then moves to the E2D step. The checkbox
 * clears the highlight and unchecks itself after 300 ms.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Iterator;
import java.util.Set;

public class ERE2C extends BaseMainFragment {

    public static final String TAG = ERE2C.class.getSimpleName();
    private TextView carType, heading, desc;
    private LinearLayout box;
    private LinearLayout l1, l2, l3, l4, l5, l6, l7, l8, l9, l10;
    /**
     * Index i holds area l(i+1), as filled by initUI; colorPart and clearParts depend on that
     * order.
     */
    private LinearLayout[] linearLayouts;
    private int x;
    private CheckBox checkBox;
    EmergencyMenu emergencyMenu;
    private ImageView carSkelet;
    /**
     * The chosen area as a decimal string, "1" to "10". It is null until an area is tapped, and it
     * is the only thing validate checks.
     */
    private String partNr;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The menu is added to the container itself rather than to the inflated layout; when
        // container is null the menu is built but never shown.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));
        // Next stays hidden until colorPart shows it.
        emergencyMenu.hideRightBtn();
        if (container != null) {
            container.addView(emergencyMenu.getEmergencyMenu());
        }
        return inflater.inflate(R.layout.e_report_fragment_insurance_registrations_e2c, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        setUI();
    }

    /**
     * Runs from onViewCreated and again on every onResume, so the listeners are set again and the
     * next button is hidden again, even when partNr already holds a value.
     */
    private void setUI() {
        setListeners();
        emergencyMenu.hideRightBtn();
        // getExtras() must return a Bundle, or this call throws before any listener is set.
        String carId = getActivity().getIntent().getExtras().getString("id");
        // Without an id, next and previous get no handlers; only the area and checkbox listeners
        // are active.
        if (carId != null) {
            // carObj is effectively final, so the click handler below captures the record loaded
            // in this setUI call.
            RegisterCar carObj = getCar(carId);
            if (carObj != null) {
                setType(carObj.type);
                LogUtils.LOGD(TAG, carObj.toString());
            }

            emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no area is chosen or no car record was found, control falls through to
                    // the error dialog.
                    if (validate()) {
                        if (carObj != null) {
                            // The arguments follow the constructor order of the loaded fields,
                            // with partNr added as the last one; the saved record's id is carId.
                            SharedPreferencesUtils.editRegisteredCar(new RegisterCar(carId, carObj.type, carObj.insuranceCompany, carObj.licensePlate, carObj.numDeContrat, carObj.nomDelAssureRaisonSociale, carObj.prenomDeLassure, carObj.codePostal, carObj.nomDuCondoctor, carObj.prenomDuConductor, carObj.numeroDeTel, carObj.addresseMail, carObj.vehicleType, carObj.hasRimorque, partNr));
                            // The return keeps the error dialog below from opening after a
                            // successful save.
                            Navigator.navigateToEmergencyEReportInsuranceRegistrationsE2D(getActivity(), carObj.id);
                            return;
                        }
                    }
                    new InfoAlertDialog(getActivity(), getResources().getString(R.string.ereport_validate_error), getResources().getString(R.string.ereport_validate_msg));
                }
            });

            emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
        // Works as a one-shot clear button: only the checked state acts.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    clearParts();
                    // The Handler is bound to the thread that runs setUI, the main thread in
                    // fragment callbacks, so the delayed uncheck runs on the UI thread.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Unchecking calls this listener again with false, which does nothing.
                            checkBox.setChecked(false);
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Returns true for any non-null partNr; the value itself is not checked.
     */
    private boolean validate() {
        if (partNr != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUI();
    }

    /**
     * nr is 1-based. For example, nr = 3 paints linearLayouts[2] red and indexes 0, 1 and 3 to 9
     * white, then shows next. An nr outside 1 to 10 throws ArrayIndexOutOfBoundsException.
     */
    private void colorPart(int nr) {
        linearLayouts[nr - 1].setBackgroundColor(getResources().getColor(R.color.red));
        for (int i = 0; i < linearLayouts.length; i++) {
            if (i != nr - 1) {
                linearLayouts[i].setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
        emergencyMenu.showRightBtn();


    }


    /**
     * Resets only the colors and hides next; partNr is left unchanged.
     */
    private void clearParts() {
        for (int i = 0; i < linearLayouts.length; i++) {
            linearLayouts[i].setBackgroundColor(getResources().getColor(R.color.white));
        }
        emergencyMenu.hideRightBtn();

    }

    /**
     * Must run before setUI, since setListeners, colorPart and clearParts use these fields.
     */
    private void initUI(@NonNull View view) {
        carType = (TextView) view.findViewById(R.id.carType);
        heading = (TextView) view.findViewById(R.id.textdumb1);
        desc = (TextView) view.findViewById(R.id.text);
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
        box = (LinearLayout) view.findViewById(R.id.box);
        carSkelet = (ImageView) view.findViewById(R.id.carImg);

        linearLayouts = new LinearLayout[10];
        linearLayouts[0] = l1;
        linearLayouts[1] = l2;
        linearLayouts[2] = l3;
        linearLayouts[3] = l4;
        linearLayouts[4] = l5;
        linearLayouts[5] = l6;
        linearLayouts[6] = l7;
        linearLayouts[7] = l8;
        linearLayouts[8] = l9;
        linearLayouts[9] = l10;

        // Draws the car image above its sibling views, including any overlapping area layouts;
        // invalidate then asks for a redraw.
        carSkelet.bringToFront();
        view.invalidate();


    }

    /**
     * Only "A" or "B", in any case, restyle the header; any other value leaves the layout colors
     * as they are. type must not be null.
     */
    private void setType(String type) {
        if (type.equalsIgnoreCase("A")) {
            carType.setText("A");
            box.setBackgroundColor(getActivity().getResources().getColor(R.color.aviva_green));
            carType.setTextColor(getActivity().getResources().getColor(R.color.black));
            heading.setTextColor(getActivity().getResources().getColor(R.color.black));
        } else if (type.equalsIgnoreCase("B")) {
            carType.setText("B");
            box.setBackgroundColor(getActivity().getResources().getColor(R.color.light_blue));
            carType.setTextColor(getActivity().getResources().getColor(R.color.white));
            heading.setTextColor(getActivity().getResources().getColor(R.color.white));
        }
    }

    /**
     * Each saved car is one ';'-separated string whose first field is its id. For example, an
     * entry starting "7;A;" matches carId "7", and fields 0 to 13 become the record. The match
     * ignores case and the first match in set order wins. Returns null when the set is null or
     * nothing matches. An entry with fewer than 14 fields throws ArrayIndexOutOfBoundsException.
     */
    private RegisterCar getCar(String carId) {
        Set<String> savedCars = SharedPreferencesUtils.getSavedRegisteredCars();
        if (savedCars != null) {
            Iterator<String> it = savedCars.iterator();
            while (it.hasNext()) {
                String savedCar = it.next();
                String args[] = savedCar.split(";");
                if (args[0].equalsIgnoreCase(carId)) {
                    return new RegisterCar(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10], args[11], args[12], args[13]);
                }
            }
        }
        return null;
    }

    /**
     * Area lN sets partNr to N and calls colorPart(N). The order of registration has no effect.
     */
    private void setListeners() {
        l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNr = String.valueOf(1);
                colorPart(1);
            }
        });
        l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNr = String.valueOf(2);
                colorPart(2);
            }
        });
        l3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNr = String.valueOf(3);
                colorPart(3);
            }
        });
        l4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNr = String.valueOf(4);
                colorPart(4);
            }
        });
        l5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNr = String.valueOf(5);
                colorPart(5);
            }
        });
        l10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNr = String.valueOf(10);
                colorPart(10);
            }
        });
        l6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNr = String.valueOf(6);
                colorPart(6);
            }
        });
        l8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNr = String.valueOf(8);
                colorPart(8);
            }
        });
        l7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNr = String.valueOf(7);
                colorPart(7);
            }
        });
        l9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partNr = String.valueOf(9);
                colorPart(9);
            }
        });
    }
}
