/*
 * The last step of the electronic accident report, which submits the report. When its view is
 * created, it reads two semicolon-separated party forms from the host activity's intent extras and
 * takes the date and time from shared preferences. It rebuilds the witnesses and the two
 * registered cars from stored strings and sends everything in one request. The Next button only
 * logs the same data and moves on to the two-drivers/one-phone screen. The Previous button goes
 * back. The server's reply is shown in a dialog, and a successful insert clears the stored report
 * date, time and place.
 */
package com.brasadex.elliscar.ui.emergency;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.InsuranceSetReq;
import com.brasadex.elliscar.api.InsuranceSetRes;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;
import com.brasadex.elliscar.utils.Witness;

import java.util.ArrayList;
import java.util.Set;

public class ERE5 extends BaseMainFragment {
    public static final String TAG = ERE5.class.getSimpleName();

    /**
     * Built in onCreateView, and its buttons get their listeners in onViewCreated, so onCreateView
     * must run first.
     */
    EmergencyMenu emergencyMenu;
    /**
     * Recreated empty on every onViewCreated, so witnesses from an earlier view are not carried
     * into the next request.
     */
    ArrayList<Witness> witnessArrayList;

    /**
     * Set only when both form extras are present; otherwise they stay null and no request is sent.
     */
    private InsuranceForm insuranceFormA, insuranceFormB;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous), getResources().getString(R.string.next));

        // The menu goes into the container, not into the inflated layout. With a null container it
        // is never shown, but its buttons still get listeners below.
        if(container != null)
            container.addView(emergencyMenu.getEmergencyMenu());

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.e_report_fragment_etape_5, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        witnessArrayList = new ArrayList<>();

        // The forms come from the hosting activity's intent, not from fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            LogUtils.LOGD(TAG, "bundle not null");
            String str_insuranceFormA = bundle.getString("insurance_form_A", null);
            String str_insuranceFormB = bundle.getString("insurance_form_B", null);

            // Both forms are required. If either is missing, nothing is sent and the Next button
            // gets no listener.
            if(str_insuranceFormA != null && str_insuranceFormB != null){
                LogUtils.LOGD(TAG, "cars not null "+ str_insuranceFormA + "  "+str_insuranceFormB);
                // split without a limit drops trailing empty fields, so the stored string must
                // still give at least 30 parts: indices 0 to 27 feed the constructor and index 29
                // is read below.
                String[] str_insuranceFormA_array = str_insuranceFormA.split(";");
                LogUtils.LOGD(TAG, ""+str_insuranceFormA_array.length);

                insuranceFormA = new InsuranceForm(str_insuranceFormA_array[0],
                        str_insuranceFormA_array[1],
                        str_insuranceFormA_array[2],
                        str_insuranceFormA_array[3],
                        str_insuranceFormA_array[4],
                        str_insuranceFormA_array[5],
                        str_insuranceFormA_array[6],
                        str_insuranceFormA_array[7],
                        str_insuranceFormA_array[8],
                        str_insuranceFormA_array[9],
                        str_insuranceFormA_array[10],
                        str_insuranceFormA_array[11],
                        str_insuranceFormA_array[12],
                        str_insuranceFormA_array[13],
                        str_insuranceFormA_array[14],
                        str_insuranceFormA_array[15],
                        str_insuranceFormA_array[16],
                        str_insuranceFormA_array[17],
                        str_insuranceFormA_array[18],
                        str_insuranceFormA_array[19],
                        str_insuranceFormA_array[20],
                        str_insuranceFormA_array[21],
                        str_insuranceFormA_array[22],
                        str_insuranceFormA_array[23],
                        str_insuranceFormA_array[24],
                        str_insuranceFormA_array[25],
                        str_insuranceFormA_array[26],
                        str_insuranceFormA_array[27] );

                String[] str_insuranceFormB_array = str_insuranceFormB.split(";");
                LogUtils.LOGD(TAG, ""+str_insuranceFormB_array.length);

                insuranceFormB = new InsuranceForm(str_insuranceFormB_array[0],
                        str_insuranceFormB_array[1],
                        str_insuranceFormB_array[2],
                        str_insuranceFormB_array[3],
                        str_insuranceFormB_array[4],
                        str_insuranceFormB_array[5],
                        str_insuranceFormB_array[6],
                        str_insuranceFormB_array[7],
                        str_insuranceFormB_array[8],
                        str_insuranceFormB_array[9],
                        str_insuranceFormB_array[10],
                        str_insuranceFormB_array[11],
                        str_insuranceFormB_array[12],
                        str_insuranceFormB_array[13],
                        str_insuranceFormB_array[14],
                        str_insuranceFormB_array[15],
                        str_insuranceFormB_array[16],
                        str_insuranceFormB_array[17],
                        str_insuranceFormB_array[18],
                        str_insuranceFormB_array[19],
                        str_insuranceFormB_array[20],
                        str_insuranceFormB_array[21],
                        str_insuranceFormB_array[22],
                        str_insuranceFormB_array[23],
                        str_insuranceFormB_array[24],
                        str_insuranceFormB_array[25],
                        str_insuranceFormB_array[26],
                        str_insuranceFormB_array[27]);
                // The sketch saved in step 4A follows the fields the constructor reads ("null" when none).
                insuranceFormA.accidentSceneUrl = "null".equals(str_insuranceFormA_array[29]) ? null : str_insuranceFormA_array[29];
                // The text "null" is turned back into a Java null; any other text is kept as the
                // scene URL.
                insuranceFormB.accidentSceneUrl = "null".equals(str_insuranceFormB_array[29]) ? null : str_insuranceFormB_array[29];

                // With the "" default, a missing key still overwrites the form date with an empty
                // string. The null check only skips a null returned by the helper.
                String date = SharedPreferencesUtils.getStringPrefs("contat_date", "");
                if (date != null) {
                    insuranceFormA.date = date;
                    insuranceFormB.date = date;
                }
                String time = SharedPreferencesUtils.getStringPrefs("constat_time", "");
                if (time != null) {
                    insuranceFormA.time = time;
                    insuranceFormB.time = time;
                }

                // Each stored witness is one semicolon string. split with -1 keeps trailing empty
                // fields, so "a;b;;;;;;" still gives the 8 parts the constructor needs.
                Set<String> witnesses = SharedPreferencesUtils.getSavedWitnesses();
                if(witnesses != null){
                    for(String s: witnesses){

                        String[] witness = s.split(";", -1);

                        Witness w = new Witness(witness[0],
                                witness[1],
                                witness[2],
                                witness[3],
                                witness[4],
                                witness[5],
                                witness[6],
                                witness[7]);

                        witnessArrayList.add(w);

                        LogUtils.LOGD(TAG+"witness: ", w.toString());
                    }
                }

                // getCar returns null when no saved car has the matching letter, and that null is
                // passed on to the request as is.
                RegisterCar car1 = getCar("A");
                RegisterCar car2 = getCar("B");

                // The report is sent as soon as the view is created, before the user presses Next,
                // so each new view of this fragment sends it again.
                sendInsuranceForm(insuranceFormA, insuranceFormB, car1, car2, witnessArrayList);

                // Next re-reads the cars and witnesses only to log them; what was already sent is
                // not changed.
                emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.LOGD(TAG+"insurance: ", insuranceFormA.toStringDetailed());
                        LogUtils.LOGD(TAG, "----------------------------------");
                        LogUtils.LOGD(TAG+"insurance: ", insuranceFormB.toStringDetailed());
                        LogUtils.LOGD(TAG, "----------------------------------");

                        LogUtils.LOGD(TAG+"car: ", getCar("A") == null ? "null" : getCar("A").toStringDetailed());
                        LogUtils.LOGD(TAG, "----------------------------------");
                        LogUtils.LOGD(TAG+"car: ", getCar("B") == null ? "null" : getCar("B").toStringDetailed());
                        LogUtils.LOGD(TAG, "----------------------------------");

                        Set<String> witnesses = SharedPreferencesUtils.getSavedWitnesses();
                        if(witnesses != null){
                            for(String s: witnesses){

                                String[] witness = s.split(";", -1);

                                Witness w = new Witness(witness[0],
                                        witness[1],
                                        witness[2],
                                        witness[3],
                                        witness[4],
                                        witness[5],
                                        witness[6],
                                        witness[7]);

                                LogUtils.LOGD(TAG+"witness: ", w.toString());
                            }
                        }

                        Navigator.navigateToEmergencyEReport2Drivers1PhoneFragment(getActivity());
                    }
                });

            }
        }
        // Set outside the extras check, so Previous works even when no forms were found.
        // EmergencyActivity's onBackPressed finishes the activity.
        emergencyMenu.getLeft().setOnClickListener(v -> getActivity().onBackPressed());
    }


    /**
     * Queues one request with the session's user ID and password. The listener parses the JSON
     * reply into InsuranceSetRes and reacts to its message text.
     */
    private void sendInsuranceForm(InsuranceForm formA, InsuranceForm formB, final RegisterCar carA, final RegisterCar carB, final ArrayList<Witness> witnesses){
        addRequest(new InsuranceSetReq(getSession().getUserID(), getSession().getPassword(), formA, formB, carA, carB, witnesses,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.LOGD(TAG, "response---" + response);

                    Gson gson = new Gson();
                    InsuranceSetRes res = gson.fromJson(response, InsuranceSetRes.class);

                    // The two substring checks are independent, so a message that matches neither
                    // shows no dialog at all.
                    if (res.getMessage().contains("Error when executing")) {
                        new InfoAlertDialog(getActivity(),
                                getActivity().getResources().getString(R.string.accident_report_title),
                                getActivity().getResources().getString(R.string.accident_report_desc_fail));
                    }
                    // On success, clears the keys this screen and earlier steps share.
                    // "contat_date" is the same key read above, so the next report starts with no
                    // date.
                    if (res.getMessage().contains("ACCIDENT REPORT Insertion Operated succesfully")) {
                        new InfoAlertDialog(getActivity(),
                                getActivity().getResources().getString(R.string.accident_report_title),
                                getActivity().getResources().getString(R.string.accident_report_desc_success));

                        //clear the stored report date, time and place
                        SharedPreferencesUtils.updateStringPrefs("contat_date", "");
                        SharedPreferencesUtils.updateStringPrefs("constat_time", "");
                        SharedPreferencesUtils.updateStringPrefs("constat_street", "");
                        SharedPreferencesUtils.updateStringPrefs("constat_zip_code", "");
                        SharedPreferencesUtils.updateStringPrefs("constat_city", "");
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the user sees no dialog.
                LogUtils.LOGD(TAG, "Error: " + error.toString());
            }
        }));
    }


    /**
     * Scans the saved cars and returns the first one whose second field equals type, ignoring
     * case: "x;a;…" matches "A". It returns null when nothing matches or no set is saved. Each
     * entry must split into at least 17 parts; -1 keeps trailing empty ones.
     */
    private RegisterCar getCar(String type){

        Set<String> cars = SharedPreferencesUtils.getSavedRegisteredCars();
        if(cars != null){
            for(String s: cars){
                String[] cars_array = s.split(";", -1);
                LogUtils.LOGD(TAG, cars_array.length +" "+s);

                if(cars_array[1].equalsIgnoreCase(type))
                    return new RegisterCar(cars_array[0],
                            cars_array[1],
                            cars_array[2],
                            cars_array[3],
                            cars_array[4],
                            cars_array[5],
                            cars_array[6],
                            cars_array[7],
                            cars_array[8],
                            cars_array[9],
                            cars_array[10],
                            cars_array[11],
                            cars_array[12],
                            cars_array[13],
                            cars_array[14],
                            cars_array[15],
                            cars_array[16] );
            }
        }
        return null;
    }
}
