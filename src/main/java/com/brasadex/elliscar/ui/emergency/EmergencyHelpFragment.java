/*
 * Shows four emergency buttons and, on a tap, offers to dial the numbers saved for that emergency.
 * On the first run, when no emergencies are saved, it seeds shared preferences from a string array
 * resource whose entries hold a comma-separated name and numbers. Each click handler takes the
 * name at a fixed index of that array, finds the saved numbers through getPhoneNr and shows a
 * dialog listing them, and choosing one opens the dialer. string_array is filled in onViewCreated,
 * which must happen before any handler runs, since each handler indexes it.
 */
package com.brasadex.elliscar.ui.emergency;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.OnClick;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.preferences.Emergency;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Fragmentul ce contine butoanele de emergency .
 */

public class EmergencyHelpFragment extends BaseEmergencyFragment {
    public static final String TAG = "EmergencyHelpFragment";
    private static final String FONTS_FOLDER = "fonts/";
    String clickedEmergencyName = "";
    /**
     * Each entry splits on commas: part 0 is the emergency name and part 1 the number list.
     */
    String[] string_array;

    Set<String> emergencies;
    Bundle savedInstance;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // topLeftButton and the other three buttons come from the base class; each gets a label
        // and the first font named in the fonts array resource.
        topLeftButton.setText(R.string.fragment_emergency_help_fire_dept);
        topLeftButton.setTypeface(getTypeFace());

        topRightButton.setText(R.string.fragment_emergency_help_police);
        topRightButton.setTypeface(getTypeFace());

        botLeftButton.setText(R.string.fragment_emergency_help_nerby);
        botLeftButton.setTypeface(getTypeFace());

        botRightButton.setText(R.string.fragment_emergency_help_ems);
        botRightButton.setTypeface(getTypeFace());

        // Read on every view creation, not only on first run, because the click handlers look
        // names up by index in it.
        this.string_array = getResources().getStringArray(R.array.emergencies_array);

        if (SharedPreferencesUtils.getSavedEmergencies() == null) {
            //inseamna ca e prima data cand se deschide app-ul si trebuie sa populez SharedPreferences

            emergencies = new HashSet<>();
            LogUtils.LOGE(TAG, "SP NULL");

            for (int i = 0; i < string_array.length; i++) {
                // Each entry is saved as an Emergency made from its first two comma-separated
                // parts; an entry without a comma throws ArrayIndexOutOfBoundsException at index
                // 1.
                SharedPreferencesUtils.setEmergency(new Emergency(string_array[i].split(",")[0], string_array[i].split(",")[1]));
            }
        }
    }

    @OnClick(R.id.textView1)
    void onTopLeftButtonClick() {
        String phoneNr;
        // Top-left uses array index 1, top-right 0, bottom-left 2 and bottom-right 3, so
        // reordering the array resource changes which button dials which service.
        phoneNr = getPhoneNr(string_array[1].split(",")[0]);
        // A null number, meaning no saved entry matched, or a single space shows no dialog.
        if (phoneNr != null && !phoneNr.equals(" ")) {
            showAlertDialogButtonClicked(getView(), savedInstance, string_array[1].split(",")[0], phoneNr);
        }
    }

    @OnClick(R.id.textView2)
    void onTopRightButtonClick() {
        //Primul element de emergency trebuie sa fie Police Department
        String phoneNr;
        phoneNr = getPhoneNr(string_array[0].split(",")[0]);
        if (phoneNr != null && !phoneNr.equals(" ")) {
            showAlertDialogButtonClicked(getView(), savedInstance, string_array[0].split(",")[0], phoneNr);
        }
    }

    @OnClick(R.id.textView3)
    void onBotLeftButtonClick() {
        String phoneNr;
        phoneNr = getPhoneNr(string_array[2].split(",")[0]);
        if (phoneNr != null && !phoneNr.equals(" ")) {
            showAlertDialogButtonClicked(getView(), savedInstance, string_array[2].split(",")[0], phoneNr);
        }
    }

    @OnClick(R.id.textView4)
    void onBotRightButtonClick() {
        String phoneNr;
        phoneNr = getPhoneNr(string_array[3].split(",")[0]);
        if (phoneNr != null && !phoneNr.equals(" ")) {
            showAlertDialogButtonClicked(getView(), savedInstance, string_array[3].split(",")[0], phoneNr);
        }
    }

    /**
     * Splits Nr on semicolons and shows each part as a dialog item; tapping item i dials part i,
     * so "112;911" gives two items and tapping the second dials 911.
     */
    public void showAlertDialogButtonClicked(View view, Bundle savedInstanceState, String title, String Nr) {

        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);

        String[] Nr_split = Nr.split(";");
        String[] item = new String[Nr_split.length];

        for (int i = 0; i < Nr_split.length; i++) {
            item[i] = Nr_split[i];
        }
        LogUtils.LOGE(TAG, Arrays.asList(item).toString());

        // add a list
        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startCall(Nr_split[which]);
            }
        });

        // With a single number the dialog also gets a start-call button that dials Nr whole, which
        // then equals its only part.
        if (Nr_split.length == 1)
            builder.setPositiveButton(R.string.start_call, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startCall(Nr);
                }
            });

        // The dialog closes on any button press by default, so this listener only needs to exist
        // for the cancel button to be shown.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        // create and show the alert dialog
        builder.create().show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call;
     * startActivity throws ActivityNotFoundException if no app handles tel: URIs.
     */
    private void startCall(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * Returns the part after the first comma of the saved entry whose first part equals
     * emergencyName, or null when nothing is saved or no entry matches; set order is not defined,
     * so with duplicate names any one of them may win.
     */
    private String getPhoneNr(String emergencyName) {
        Set<String> emergencies = SharedPreferencesUtils.getSavedEmergencies();

        if (emergencies != null) {
            for (String emergencie : emergencies) {
                if (emergencie.split(",")[0].equals(emergencyName)) {
                    if (emergencie.split(",")[1] != null)
                        return emergencie.split(",")[1];
                    else return null;
                }
            }
        }
        return null;
    }

    /**
     * Each call loads the typeface again, so onViewCreated reads the same file four times.
     */
    private Typeface getTypeFace() {
        String[] fontFileList = getActivity().getResources().getStringArray(R.array.fonts);
        return Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fontFileList[0]);
    }
}
