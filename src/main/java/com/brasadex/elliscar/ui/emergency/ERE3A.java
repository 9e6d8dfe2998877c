/*
 * Shows, for each of two vehicles, the list of circumstance statements ticked for it. Each vehicle
 * arrives as a ';'-separated string in the hosting activity's intent extras. onViewCreated splits
 * each string into 22 fields and builds an InsuranceForm from them. prepString then turns each
 * form's "true" flags into HTML lines for the two text views. Next gets a listener only when both
 * strings are present, and it forwards the raw strings unchanged. Previous always goes back
 * through the activity, and initUI must bind the views before any text is set.
 */
package com.brasadex.elliscar.ui.emergency;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.view.CompanyTextView;

public class ERE3A extends BaseMainFragment {
    EmergencyMenu emergencyMenu;

    private CompanyTextView bText;
    private CompanyTextView aText;

    private InsuranceForm A;
    private InsuranceForm B;

    /**
     * Prefix put before every selected statement; together with nl it makes one HTML line per
     * statement.
     */
    private String sep = "+  ";
    /**
     * An HTML break rather than a newline character, so that Html.fromHtml shows each statement on
     * its own line.
     */
    private String nl = "<br>";

    public static final String TAG = "ERE3A";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The menu bar is built before the layout and added straight to the parent container, so
        // it sits beside the fragment's view rather than inside it; with a null container it is
        // never shown.
        emergencyMenu = new EmergencyMenu(getActivity(), getResources().getString(R.string.previous),
                getResources().getString(R.string.next));

        if (container != null) {
            container.addView(emergencyMenu.getEmergencyMenu());
        }

        // attachToRoot is false because the framework attaches the returned view itself.
        return inflater.inflate(R.layout.e_report_fragment_etape_3a, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);

        // Input is read from the activity's intent, not from fragment arguments, so the data
        // belongs to the activity as a whole.
        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null) {
            LogUtils.LOGD(TAG, "bundle not null");

            String carA = bundle.getString("insurance_form_A", null);
            String carB = bundle.getString("insurance_form_B", null);

            // Both strings are required; if either is missing the texts stay empty and Next gets
            // no click listener, leaving only Previous active.
            if(carA != null && carB != null) {
                LogUtils.LOGD(TAG, "cars not null " + carA + " " + carB);

                // Each string must split into at least 22 fields or the indexing below throws
                // ArrayIndexOutOfBoundsException; split drops trailing empty fields, so a record
                // ending in empty values also comes up short.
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

                // Html.fromHtml turns the break markers into line breaks; an empty result leaves
                // the view blank.
                aText.setText(Html.fromHtml(prepString(A)));
                bText.setText(Html.fromHtml(prepString(B)));

                emergencyMenu.getRight().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                         // Hands on the strings exactly as received, since this screen only
                         // displays and edits nothing.
                         Navigator.navigateToEmergencyEReportInsuranceRegistrationsE3B(getActivity(), carA, carB);
                    }
                });
            }
        }

        emergencyMenu.getLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous defers to the activity's back handling and is wired whether or not the
                // data was present.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Appends one line per flag whose text equals "true" ignoring case, in fixed order from s1 to
     * s21; "false", an empty field or any other text adds nothing. For example, with only
     * enStationnement and doublait true the result is sep+s1+nl+sep+s13+nl, and with no flag set
     * it is the empty string.
     */
    private String prepString(InsuranceForm form){

        Resources res = getActivity().getResources();
        String string = "";

        if (form.enStationnement.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s1) + nl;
        }
        if (form.aLarret.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s2) + nl;
        }
        if (form.quittatUnStationnement.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s3) + nl;
        }
        if (form.ouvratUnPortiere.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s4) + nl;
        }
        if (form.prenaitStat.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s5) + nl;
        }
        if (form.sortatitParkingPriveCheminTerre.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s6) + nl;
        }
        if (form.SengageaitParkingPriveCheminTerre.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s7) + nl;
        }
        if (form.SengageaitPlaceGiratoire.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s8) + nl;
        }
        if (form.RoulaitSurPlaceSensGiratore.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s9) + nl;
        }
        if (form.heurtaitLarriereRaoulantMemeFile.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s10) + nl;
        }
        if (form.roulaitMemeSensFileDifferent.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s11) + nl;
        }
        if (form.changaitFile.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s12) + nl;
        }
        if (form.doublait.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s13) + nl;
        }
        if (form.droite.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s14) + nl;
        }
        if (form.gauche.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s15) + nl;
        }
        if (form.reculait.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s16) + nl;
        }
        if (form.voiceReserve.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s17) + nl;
        }
        if (form.vendaitDeDroite.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s18) + nl;
        }
        if (form.signalPriorite.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s19) + nl;
        }
        if (form.feuRouge.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s20) + nl;
        }
        if (form.maSituation.equalsIgnoreCase("true")){
            string += sep + res.getString(R.string.etape3_s21) + nl;
        }

        LogUtils.LOGD(TAG, string);
        return string;
    }

    /**
     * Binds the two output views, which onViewCreated needs before it can set their text.
     */
    private void initUI(View view){
        aText = view.findViewById(R.id.A);
        bText = view.findViewById(R.id.B);
    }
}
