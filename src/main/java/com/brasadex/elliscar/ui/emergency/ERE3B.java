/*
 * Records the accident's date and time in both vehicles' records before moving on. Like ERE3A, it
 * reads two 22-field ';'-separated strings from the activity's intent and parses them into
 * InsuranceForm objects. The real work happens in the Next click, which reads the pickers and
 * stores the values in shared preferences. It then rebuilds each form with the date and time as
 * two extra fields and forwards each form's toString output.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Date;

public class ERE3B extends BaseMainFragment {
    EmergencyMenu emergencyMenu;

    private DatePicker date;
    private TimePicker time;

    private String dateVal;
    private String timeVal;

    private InsuranceForm A;
    private InsuranceForm B;

    public static final String TAG = "ERE3B";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The menu is added to the parent container, not to the inflated layout.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous),
                getResources().getString(R.string.next));

        if (container != null) {
            container.addView(emergencyMenu.getEmergencyMenu());
        }

        return inflater.inflate(R.layout.e_report_fragment_etape_3b, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);

        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null) {
            LogUtils.LOGD(TAG, "bundle not null");

            String carA = bundle.getString("insurance_form_A", null);
            String carB = bundle.getString("insurance_form_B", null);

            // Without both strings Next has no listener, so the date and time are never recorded.
            if(carA != null && carB != null) {
                LogUtils.LOGD(TAG, "cars not null " + carA + " " + carB);

                // At least 22 fields are needed after split, which drops trailing empty ones;
                // fewer throws ArrayIndexOutOfBoundsException.
                String[] arrA = carA.split(";");

                A = new InsuranceForm(arrA[0], arrA[1], arrA[2], arrA[3],
                        arrA[4], arrA[5], arrA[6], arrA[7], arrA[8], arrA[9],
                        arrA[10], arrA[11], arrA[12], arrA[13], arrA[14],
                        arrA[15], arrA[16], arrA[17], arrA[18], arrA[19],
                        arrA[20], arrA[21]);

                String[] arrB = carB.split(";");

                B = new InsuranceForm(arrB[0], arrB[1], arrB[2], arrB[3],
                        arrB[4], arrB[5], arrB[6], arrB[7], arrB[8], arrB[9],
                        arrB[10], arrB[11], arrB[12], arrB[13], arrB[14],
                        arrB[15], arrB[16], arrB[17], arrB[18], arrB[19],
                        arrB[20], arrB[21]);

                LogUtils.LOGD(TAG, A.toString());
                LogUtils.LOGD(TAG, B.toString());

                emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // DatePicker months are zero-based, so 1 is added for the text form: a
                        // picker on month index 2, day 5 yields "-3-5", with no zero padding.
                        int month = date.getMonth() + 1;
                        int day = date.getDayOfMonth();

                        A.date = date.getYear() + "-" + month + "-" + day;
                        B.date = date.getYear() + "-" + month + "-" + day;

                        // The hour is on a 0 to 23 scale and neither part is padded, so 9 h 5 min
                        // becomes "9:5".
                        A.time = time.getCurrentHour() + ":" + time.getCurrentMinute();
                        B.time = time.getCurrentHour() + ":" + time.getCurrentMinute();

                        // Also saved in shared preferences under these keys, so the values are
                        // available apart from the forwarded forms.
                        SharedPreferencesUtils.updateStringPrefs("contat_date", date.getYear() + "-" + month + "-" + day);
                        SharedPreferencesUtils.updateStringPrefs("constat_time", time.getCurrentHour() + ":" + time.getCurrentMinute());

                        LogUtils.LOGD(TAG, date.getYear() + "-" + month + "-" + day);
                        LogUtils.LOGD(TAG, time.getCurrentHour() + ":" + time.getCurrentMinute());

                        // Reparses the string captured at view creation; the new form takes the
                        // date and time only from the two extra arguments.
                        String[] arrA = carA.split(";");

                        // Rebuild A with the picked date and time appended (Date takes years since 1900)
                        A = new InsuranceForm(arrA[0], arrA[1], arrA[2], arrA[3],
                                arrA[4], arrA[5], arrA[6], arrA[7], arrA[8], arrA[9],
                                arrA[10], arrA[11], arrA[12], arrA[13], arrA[14],
                                arrA[15], arrA[16], arrA[17], arrA[18], arrA[19],
                                arrA[20], arrA[21], new Date(date.getYear() - 1900, date.getMonth(), date.getDayOfMonth()).toString() , time.getCurrentHour() + ":" + time.getCurrentMinute());

                        // The date argument is Date.toString text for midnight in the device's
                        // time zone, a different format from the year-month-day string saved
                        // above.
                        String[] arrB = carB.split(";");

                        // Rebuild B with the picked date and time appended
                        B = new InsuranceForm(arrB[0], arrB[1], arrB[2], arrB[3],
                                arrB[4], arrB[5], arrB[6], arrB[7], arrB[8], arrB[9],
                                arrB[10], arrB[11], arrB[12], arrB[13], arrB[14],
                                arrB[15], arrB[16], arrB[17], arrB[18], arrB[19],
                                arrB[20], arrB[21], new Date(date.getYear() - 1900, date.getMonth(), date.getDayOfMonth()).toString() , time.getCurrentHour() + ":" + time.getCurrentMinute());

                        LogUtils.LOGD(TAG, A.toStringDetailed());
                        LogUtils.LOGD(TAG, B.toStringDetailed());

                        // Forwards the rebuilt forms' toString output; ERE3C reads 24 fields per
                        // vehicle from its extras.
                        Navigator.navigateToEmergencyEReportInsuranceRegistrationsE3C(getActivity(), A.toString(), B.toString());
                    }
                });
            }
        }

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Binds the pickers that the Next click reads.
     */
    private void initUI(View view){
        date = view.findViewById(R.id.date);
        time = view.findViewById(R.id.time);
    }
}
