/*
 * Shows and edits emergency phone numbers for nine rows, seven call rows and two SMS rows. Each
 * row is stored as a "name,numbers" string in a saved set, where several numbers are joined by ';'
 * and a single space means no number. The rows are filled on view creation, after the
 * contacts-permission answer, and on each preference change. Each pass walks the resource array of
 * "name,default" entries: names not yet saved are stored with their default, and saved ones show
 * their stored value, turned into contact names when READ_CONTACTS is granted. Tapping a row opens
 * an edit dialog that saves a typed number, starts the contact picker or opens a removal dialog,
 * and the picker's answer comes back through onActivityResult using the row name kept in
 * clickedEmergencyName. Exclamation icons mark rows whose stored value is missing or blank.
 */
package com.brasadex.elliscar.ui.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.preferences.Emergency;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listens to preference changes only between onViewCreated, where it registers, and onDestroyView,
 * where it unregisters.
 */
public class EmergencyList extends BaseMainFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    //SharedPreferences
    SharedPreferences sharedPreferences;

    /**
     * Name of the preferences file the listener is attached to; the register and unregister calls
     * both use it, so they must stay in step.
     */
    public static final String SHARED_PREFS_NAME  = "ellis_car_prefs";

    //Emergencies
    private String[] emergencyArray;
    private final static int EMERGENCY_SIZE = 8;

    int cnt=1;

    //Permissions
    static final int READ_CONTACTS = 190;
    /**
     * False until the first preference change has been handled. That first change takes the branch
     * that can prompt for READ_CONTACTS, and later changes just reload using the current
     * permission state.
     */
    private boolean checkedPerm = false;

    //Set
    Set<String> emergencies;

    //Option rows for police, fire brigade and so on
    RelativeLayout optionPolice,optionFire,optionGeneral,optionAmbulance,optionFriendsFamily,optionOffice,optionSmsFriendsFamily,optionSmsOffice,optionAssist;
    /**
     * Value views of the nine rows, written by show(). initViews must find them before any show()
     * call, or setText would run on null.
     */
    TextView call_assist,emergency_call_office_nr, emergency_contact_ambulance_nr, emergency_contact_friends_family_nr, emergency_contact_general_nr, emergency_fire_dep_nr, emergency_police_nr, sms_office_nr, sms_friends_family_nr;

    /**
     * Warning icons, one per row, made visible when isEmergencyNrEmpty reports the row's stored
     * value as null or a single space.
     */
    ImageView excPolice, excFire, excCallGeneral, excCallAmbulance, excCallFriend, excCallOffice, excSmsFriends, excSmsOffice, excCallAssist;

    //Used for contact picking
    private static final int RESULT_PICK_CONTACT =85;

    private final String TAG = "EmergencyList";

    /**
     * Row name of the last edit dialog opened. onActivityResult stores the picked number under
     * this name, so the picker must be started from that row's dialog.
     */
    String clickedEmergencyName = "";

    @Override
    public int getTitleId() {
        return R.string.fragment_activity_emergency_list;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflates without attaching, because the fragment manager adds the returned view to
        // container itself.
        return inflater.inflate(R.layout.fragment_emergency_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in onViewCreated, so later preference changes no longer reach
        // views that are being torn down.
        getActivity().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the show() calls below, because show() writes into the TextViews
        // found here.
        initViews(view, savedInstanceState);
        //View Title
        getContentActivity().setTitleText(getResources().getString(R.string.fragment_activity_emergency_list));

        // This local instance is the one registered; the field with the same name is not assigned
        // here.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        //Register listener
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // Without READ_CONTACTS no rows are filled in this method. The answer to the request
        // arrives in onRequestPermissionsResult, which then fills them with names or raw numbers.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has refused before without opting out of further prompts; in that
            // case the explanation dialog comes before the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                //Explain to the user why the permission is needed
                showExplanation(getResources().getString(R.string.permission_needed), getResources().getString(R.string.contactPermission), Manifest.permission.READ_CONTACTS, READ_CONTACTS);
            } else {
                //Request the permission
                requestPermission(Manifest.permission.READ_CONTACTS, READ_CONTACTS);
            }
        } else {
            LogUtils.LOGD(TAG, "Permission (already) Granted!");
            // Each resource entry has the form "name,default": index 0 of a comma split is the row
            // name and index 1 is its default value.
            emergencyArray = getResources().getStringArray(R.array.emergencies_array);
            // A null saved set is replaced by an empty one, so every resource entry below counts
            // as missing and gets stored with its default.
            if(SharedPreferencesUtils.getSavedEmergencies() == null) {
                emergencies = new HashSet<>();
                LogUtils.LOGD(TAG, "SP NULL");
            }else {
                emergencies = SharedPreferencesUtils.getSavedEmergencies();
                LogUtils.LOGD(TAG, "SP NOT NULL");
            }
            LogUtils.LOGD(TAG, Arrays.asList(emergencies).toString());
            // Example: a resource entry "A,123" whose name is not saved is stored as
            // Emergency("A","123") and shown. If "A,123;456" is already saved, that saved value is
            // shown instead and nothing is written.
            for (int i = 0; i < emergencyArray.length; i++) {
                if(emergencies != null) {
                    if(!containsEmergency(emergencies,emergencyArray[i].split(",")[0])) {
                        SharedPreferencesUtils.setEmergencies(new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
                        // The flag true makes show() turn numbers into contact names, which this
                        // branch can do because the permission is granted.
                        show(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1], true);
                        LogUtils.LOGD(TAG, "SP !Contains: " + emergencyArray[i].split(",")[0]);
                    }else {
                        // Uses the first saved entry with this name; its second comma part is the
                        // stored number list.
                        String emergency = getEmergencyFromSharedPrefs(emergencyArray[i].split(",")[0],emergencies);
                        if(emergency != null) {
                            if (emergency.split(",")[1] != null) {
                                show(emergency.split(",")[0], emergency.split(",")[1], true);
                                LogUtils.LOGD(TAG, "SP Contains: " + emergency);
                            }
                        }
                        }
                    }else {
                    LogUtils.LOGD(TAG, "Saving" + emergencyArray[i].split(",")[0]);
                    SharedPreferencesUtils.setEmergencies( new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
                    show(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1], true);
                }
                }
            }
        }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer can arrive after the fragment has detached, and getResources() would then
        // throw, so nothing is done without a context.
        if(getContext()!=null){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtils.LOGD(TAG, "Permission Granted!");
                emergencyArray = getResources().getStringArray(R.array.emergencies_array);
                if(SharedPreferencesUtils.getSavedEmergencies() == null) {
                    emergencies = new HashSet<>();
                    LogUtils.LOGD(TAG, "SP NULL");
                }else {
                    emergencies = SharedPreferencesUtils.getSavedEmergencies();
                    LogUtils.LOGD(TAG, "SP NOT NULL");
                }
                // Same loop as in onViewCreated: names not yet saved get their resource default,
                // and present ones show the saved value with contact names.
                for (int i = 0; i < emergencyArray.length; i++) {
                    if(emergencies != null) {
                        if(!containsEmergency(emergencies, emergencyArray[i].split(",")[0])) {
                            SharedPreferencesUtils.setEmergency (new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
                            show(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1], true);
                            LogUtils.LOGD(TAG, "SP !Contains: " + emergencyArray[i].split(",")[0]);
                        }else {
                            //UPDATE
                            String emergency = getEmergencyFromSharedPrefs(emergencyArray[i].split(",")[0],emergencies);
                            if(emergency != null) {
                                if (emergency.split(",")[1] != null) {
                                    show(emergency.split(",")[0], emergency.split(",")[1], true);
                                    LogUtils.LOGD(TAG, "SP Contains: " + emergency);
                                }
                            }
                        }
                    }else {
                        LogUtils.LOGD(TAG, "Saving" + emergencyArray[i].split(",")[0]);
                        SharedPreferencesUtils.setEmergency(new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
                        show(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1], true);
                    }
                }

            } else {
                // Reached on refusal and also when grantResults is empty, which is how a cancelled
                // request arrives.
                LogUtils.LOGD(TAG, "Permission Denied!");
                emergencyArray = getResources().getStringArray(R.array.emergencies_array);
                if(SharedPreferencesUtils.getSavedEmergencies() == null) {
                    emergencies = new HashSet<>();
                    LogUtils.LOGD(TAG, "SP NULL");
                }else {
                    emergencies = SharedPreferencesUtils.getSavedEmergencies();
                    LogUtils.LOGD(TAG, "SP NOT NULL");
                }
                LogUtils.LOGD(TAG, Arrays.asList(emergencies).toString());
                for (int i = 0; i < emergencyArray.length; i++) {
                    if(emergencies != null) {
                        if(!containsEmergency(emergencies,emergencyArray[i].split(",")[0])) {
                            SharedPreferencesUtils.setEmergency(new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
                            // With false, show() prints the stored string unchanged, so "123;456"
                            // appears with its ';' separator and no contact lookup is made.
                            show(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1],false);
                            LogUtils.LOGD(TAG, "SP !Contains: " + emergencyArray[i].split(",")[0]);
                        }else {
                            //UPDATE
                            String emergency = getEmergencyFromSharedPrefs(emergencyArray[i].split(",")[0],emergencies);
                            if(emergency != null) {
                                if (emergency.split(",")[1] != null) {
                                    show(emergency.split(",")[0], emergency.split(",")[1],false);
                                    LogUtils.LOGD(TAG, "SP Contains: " + emergency);
                                }
                            }
                        }
                    }else {
                        LogUtils.LOGD(TAG, "Saving" + emergencyArray[i].split(",")[0]);
                        SharedPreferencesUtils.setEmergency(new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
                        show(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1],false);
                    }
                }
            }
        }
    }

    /**
     * Shows a title and message only. The permission request is started from the dismiss listener,
     * so pressing OK, pressing back or tapping outside all lead to the request.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title)
                .setMessage(message)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every way the dialog closes, which is why the OK handler below
                        // has no body.
                        requestPermission(permission, permissionRequestCode);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dismiss listener requests the permission once the dialog closes
                    }
                });
        builder.create().show();
    }

    /**
     * Asks for READ_CONTACTS with the given request code; the system reports the answer to
     * onRequestPermissionsResult.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
    }

    @Override
    public void onActivityResult (
            int requestCode,
            int resultCode,
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String value = contactPicked(data);

        //if the function does not return null
        if(value != null){
            // Example: a picked "555,12" or "555;12" keeps "555".
            value = value.split("[,;]")[0]; // ',' and ';' are the storage separators; a pause or extension after them is dropped
            LogUtils.LOGD("EmergencyListAR", clickedEmergencyName+value);
            // Picked numbers do not go through validateNr, so unlike typed input they may contain
            // characters such as spaces or '+'.
            SharedPreferencesUtils.setEmergency(new Emergency(clickedEmergencyName, value));
        }
    }

    /**
     * Returns the first saved entry whose part before the first comma equals emergencyName, or
     * null when none matches. If names repeat, the set's iteration order decides which one is
     * returned.
     */
    private String getEmergencyFromSharedPrefs(String emergencyName,Set<String> emergencies) {
        for (String emergency : emergencies) {
            if (emergency.split(",")[0].equals(emergencyName))
                return emergency;
        }
        return null;
    }
    /**
     * Binds the rows option1 to option9 to resource entries 0 to 8, so the array must hold at
     * least nine entries or the index lookups throw. Each row click passes the row's visible name
     * and its rowType to the edit dialog: 1 for calls and 2 for SMS. Each info icon opens
     * InfoAlertDialog with the entry name and that row's OPTIONn text.
     */
    private void initViews(View view, Bundle savedInstanceState) {
        // Local copy captured by the click listeners below; it hides the field of the same name.
        String[] emergencyArray = getResources().getStringArray(R.array.emergencies_array);
        optionPolice = (RelativeLayout) view.findViewById(R.id.option1);

        optionPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView emergencyNr = optionPolice.findViewById(R.id.emergency_police_name);
                // rowType 1 marks a call row, whose dialog offers input only while no number is
                // stored.
                showAlertDialogButtonClicked(v, savedInstanceState, emergencyNr.getText().toString(),1);
            }
        });
        excPolice = (ImageView) view.findViewById(R.id.exc_police);
        // Initial warning state, taken from the stored value of entry 0; onSharedPreferenceChanged
        // recomputes it after every change.
        excPolice.setVisibility(isEmergencyNrEmpty(emergencyArray[0].split(",")[0])? View.VISIBLE: View.INVISIBLE);

        ImageView excSign = view.findViewById(R.id.settings_schedule_info_icon);
        excSign.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new InfoAlertDialog(getContext(), emergencyArray[0].split(",")[0],getString(R.string.OPTION1));
            }
        });

        optionFire = (RelativeLayout) view.findViewById(R.id.option2);

        optionFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView emergencyNr = optionFire.findViewById(R.id.emergency_fire_dep_name);
                showAlertDialogButtonClicked(v, savedInstanceState, emergencyNr.getText().toString(),1);
            }
        });
        excFire = (ImageView) view.findViewById(R.id.exc_fire);
        excFire.setVisibility(isEmergencyNrEmpty(emergencyArray[1].split(",")[0])? View.VISIBLE: View.INVISIBLE);

        ImageView excSign2 = view.findViewById(R.id.settings_schedule_info_icon2);
        excSign2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new InfoAlertDialog(getContext(), emergencyArray[1].split(",")[0],getString(R.string.OPTION2));
            }
        });

        optionGeneral = (RelativeLayout) view.findViewById(R.id.option3);

        optionGeneral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView emergencyNr = optionGeneral.findViewById(R.id.emergency_contact_general_name);
                showAlertDialogButtonClicked(v, savedInstanceState,emergencyNr.getText().toString(),1);
            }
        });
        excCallGeneral = (ImageView) view.findViewById(R.id.exc_call_general);
        excCallGeneral.setVisibility(isEmergencyNrEmpty(emergencyArray[2].split(",")[0])? View.VISIBLE: View.INVISIBLE);

        ImageView excSign3 = view.findViewById(R.id.settings_schedule_info_icon3);
        excSign3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new InfoAlertDialog(getContext(), emergencyArray[2].split(",")[0],getString(R.string.OPTION3));
            }
        });

        optionAmbulance = (RelativeLayout) view.findViewById(R.id.option4);

        optionAmbulance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView emergencyNr = optionAmbulance.findViewById(R.id.emergency_contact_ambulance_name);
                showAlertDialogButtonClicked(v, savedInstanceState, emergencyNr.getText().toString(),1);
            }
        });
        excCallAmbulance = (ImageView) view.findViewById(R.id.exc_call_ambulance);
        excCallAmbulance.setVisibility(isEmergencyNrEmpty(emergencyArray[3].split(",")[0])? View.VISIBLE: View.INVISIBLE);

        ImageView excSign4 = view.findViewById(R.id.settings_schedule_info_icon4);
        excSign4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new InfoAlertDialog(getContext(), emergencyArray[3].split(",")[0],getString(R.string.OPTION4));
            }
        });

        optionFriendsFamily = (RelativeLayout) view.findViewById(R.id.option5);

        optionFriendsFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView emergencyNr = optionFriendsFamily.findViewById(R.id.emergency_contact_friends_family_name);
                showAlertDialogButtonClicked(v, savedInstanceState,emergencyNr.getText().toString(),1);
            }
        });
        excCallFriend = (ImageView) view.findViewById(R.id.exc_call_friend);
        excCallFriend.setVisibility(isEmergencyNrEmpty(emergencyArray[4].split(",")[0])? View.VISIBLE: View.INVISIBLE);

        ImageView excSign5 = view.findViewById(R.id.settings_schedule_info_icon5);
        excSign5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new InfoAlertDialog(getContext(), emergencyArray[4].split(",")[0],getString(R.string.OPTION5));
            }
        });

        optionOffice = (RelativeLayout) view.findViewById(R.id.option6);

        optionOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView emergencyNr = optionOffice.findViewById(R.id.emergency_call_office_name);
                showAlertDialogButtonClicked(v, savedInstanceState,emergencyNr.getText().toString(),1);
            }
        });
        excCallOffice = (ImageView) view.findViewById(R.id.exc_call_office);
        excCallOffice.setVisibility(isEmergencyNrEmpty(emergencyArray[5].split(",")[0])? View.VISIBLE: View.INVISIBLE);

        ImageView excSign6 = view.findViewById(R.id.settings_schedule_info_icon6);
        excSign6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new InfoAlertDialog(getContext(), emergencyArray[5].split(",")[0],getString(R.string.OPTION6));
            }
        });

        optionSmsFriendsFamily = (RelativeLayout) view.findViewById(R.id.option7);

        optionSmsFriendsFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TextView emergencyNr = optionSmsFriendsFamily.findViewById(R.id.sms_friends_family_name);
                // rowType 2 marks an SMS row, whose dialog offers Save and Contacts even when
                // numbers are already stored.
                showAlertDialogButtonClicked(v, savedInstanceState,emergencyNr.getText().toString(),2);
            }
        });
        excSmsFriends = (ImageView) view.findViewById(R.id.exc_sms_friends);
        excSmsFriends.setVisibility(isEmergencyNrEmpty(emergencyArray[6].split(",")[0])? View.VISIBLE: View.INVISIBLE);

        ImageView excSign7 = view.findViewById(R.id.settings_schedule_info_icon7);
        excSign7.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new InfoAlertDialog(getContext(), emergencyArray[6].split(",")[0],getString(R.string.OPTION7));
            }
        });

        optionSmsOffice = (RelativeLayout) view.findViewById(R.id.option8);

        optionSmsOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView emergencyNr = optionSmsOffice.findViewById(R.id.sms_office_name);
                showAlertDialogButtonClicked(v, savedInstanceState,emergencyNr.getText().toString(),2);
            }
        });
        excSmsOffice = (ImageView) view.findViewById(R.id.exc_sms_office);
        excSmsOffice.setVisibility(isEmergencyNrEmpty(emergencyArray[7].split(",")[0])? View.VISIBLE: View.INVISIBLE);

        ImageView excSign8 = view.findViewById(R.id.settings_schedule_info_icon8);
        excSign8.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new InfoAlertDialog(getContext(), emergencyArray[7].split(",")[0],getString(R.string.OPTION8));
            }
        });

        optionAssist = (RelativeLayout) view.findViewById(R.id.option9);

        optionAssist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView emergencyNr = optionAssist.findViewById(R.id.assist_call);
                // The assist row reads its label from assist_call, and that text must match the
                // entry name at index 8.
                showAlertDialogButtonClicked(v, savedInstanceState,emergencyNr.getText().toString(),1);
            }
        });
        excCallAssist = (ImageView) view.findViewById(R.id.exc_call_assist);
        // Index 8, the ninth entry, is the highest index read here.
        excCallAssist.setVisibility(isEmergencyNrEmpty(emergencyArray[8].split(",")[0])? View.VISIBLE: View.INVISIBLE);

        ImageView excSign9 = view.findViewById(R.id.settings_assist_icon);
        excSign9.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new InfoAlertDialog(getContext(), emergencyArray[8].split(",")[0],getString(R.string.OPTION9));
            }
        });

        // Value views are bound last. No show() call happens inside initViews, so their position
        // within this method does not matter.
        emergency_police_nr = (TextView)view.findViewById(R.id.emergency_police_nr);
        emergency_fire_dep_nr = (TextView)view.findViewById(R.id.emergency_fire_dep_nr);
        emergency_contact_general_nr = (TextView)view.findViewById(R.id.emergency_contact_general_nr);
        emergency_contact_ambulance_nr = (TextView)view.findViewById(R.id.emergency_contact_ambulance_nr);
        emergency_contact_friends_family_nr = (TextView)view.findViewById(R.id.emergency_contact_friends_family_nr);
        emergency_call_office_nr = (TextView)view.findViewById(R.id.emergency_call_office_nr);
        sms_friends_family_nr = (TextView)view.findViewById(R.id.sms_friends_family_nr);
        sms_office_nr = (TextView)view.findViewById(R.id.sms_office_nr);
        call_assist = (TextView)view.findViewById(R.id.call_assist_nr);

    }


    /**
     * Chooses the row's value view by comparing key with the nine name string resources; a key
     * that matches none is ignored. When the flag is true, the ';'-separated numbers go through
     * phoneNrsToNames. Example: for "123;456" where only 123 is a contact, the text becomes that
     * contact's name followed by ", 456".
     */
    private void show(String key, String nr, boolean isEmergencyNrContactNamesPermissionGranted){
        LogUtils.LOGD(TAG, "show()" + key + " " + nr + " " +isEmergencyNrContactNamesPermissionGranted);

        // Only some of these comparisons trim the key first, so a key with surrounding spaces can
        // only match those rows.
        if (key.trim().equals(getResources().getString(R.string.emergency_police))) {
            emergency_police_nr.setText(isEmergencyNrContactNamesPermissionGranted?phoneNrsToNames(nr):nr);
        } else if (key.equals(getResources().getString(R.string.emergency_fire_dep))){
            emergency_fire_dep_nr.setText(isEmergencyNrContactNamesPermissionGranted?phoneNrsToNames(nr):nr);
        }else if (key.equals(getResources().getString(R.string.emergency_contact_general))){
            emergency_contact_general_nr.setText(isEmergencyNrContactNamesPermissionGranted?phoneNrsToNames(nr):nr);
        }else if (key.equals(getResources().getString(R.string.emergency_contact_ambulance))){
            emergency_contact_ambulance_nr.setText(isEmergencyNrContactNamesPermissionGranted?phoneNrsToNames(nr):nr);
        }else if (key.equals(getResources().getString(R.string.emergency_contact_friends_family))){
            emergency_contact_friends_family_nr.setText(isEmergencyNrContactNamesPermissionGranted?phoneNrsToNames(nr):nr);
        }else if (key.equals(getResources().getString(R.string.emergency_call_office))){
            emergency_call_office_nr.setText(isEmergencyNrContactNamesPermissionGranted?phoneNrsToNames(nr):nr);
        }else if (key.equals(getResources().getString(R.string.emergency_sms_friends_family))){
            sms_friends_family_nr.setText(isEmergencyNrContactNamesPermissionGranted?phoneNrsToNames(nr):nr);
        } else if (key.trim().equals(getResources().getString(R.string.emergency_sms_office))){
            sms_office_nr.setText(isEmergencyNrContactNamesPermissionGranted?phoneNrsToNames(nr):nr);
        } else if(key.trim().equals(getResources().getString(R.string.emergency_call_assist))){
            call_assist.setText(isEmergencyNrContactNamesPermissionGranted?phoneNrsToNames(nr):nr);
        }
    }

    /**
     * Lists each stored number of a row, labelled with its contact name when one is found, and
     * lets the user tick several. Remove maps the ticked labels back to the numbers at the same
     * positions and passes them to removeEmergencyNr.
     */
    private void showRemoveNrDialog(String emergencyName){
        // The only caller is the Clear button, which appears only when this lookup gave a
        // non-blank value.
        String nrs = getPhoneNr(emergencyName);
        if(nrs!="" || nrs!=" "){
            // Example: "123;456" splits into two items, while a single number gives one item.
            String [] seperated = nrs.split(";");
            CharSequence[] items = new CharSequence[seperated.length];
            LogUtils.LOGD(TAG, String.valueOf(seperated.length));
            if (seperated.length == 1) {
                //Only one number is saved
                String contactName = getContactName(nrs, getContext());
                if(contactName!= null){
                    items[0] = (CharSequence) contactName;
                }else{
                    items[0] = (CharSequence)nrs;
                }
            }else if (seperated.length > 1){
                //Several numbers are saved, separated by ';'
                for (int i = 0; i < seperated.length; i++) {
                    String contactName = getContactName(seperated[i], getContext());
                    if(contactName != null){
                        items[i] = (CharSequence)contactName;
                    }else{
                        items[i] = (CharSequence)seperated[i];
                    }
                }
            }
            // Holds the labels currently ticked; the listener below adds and removes entries by
            // label value.
            ArrayList<CharSequence> selectedItems = new ArrayList<>();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.remove_contact));

            // Specify the list array, the items to be selected by default (null for none),
            // and the listener through which to receive callbacks when items are selected

            builder.setMultiChoiceItems(items, null,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which,
                                            boolean isChecked) {
                            // isChecked tells ticking from unticking; unticking removes one
                            // occurrence of the label.
                            if (isChecked) {
                                // If the user checked the item, add it to the selected items
                                selectedItems.add((String)items[which]);
                            } else if (selectedItems.contains((String)items[which])) {
                                // Else, if the item is already in the array, remove it
                                selectedItems.remove((String)items[which]);
                            }
                        }
                    })
                    // Set the action buttons
                    .setPositiveButton(getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ArrayList<CharSequence> numbersToRemove = new ArrayList<>();
                            // Labels are matched by value, so two numbers that show the same
                            // contact name are both removed when that name is ticked.
                            List<CharSequence> strings = Arrays.asList(items);
                            for (int i=0;i<strings.size();i++) {
                                if(selectedItems.contains(strings.get(i))){
                                    numbersToRemove.add(seperated[i]);
                                }
                            }
                                // Receives an empty list when nothing was ticked.
                                SharedPreferencesUtils.removeEmergencyNr(emergencyName,numbersToRemove);
                        }
                    })

                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Builds the edit dialog for one row; rowType 1 marks a call row and rowType 2 an SMS row.
     * clickedEmergencyName is the row's visible name. It must equal the stored entry name, because
     * getPhoneNr looks the entry up by that text.
     */
    private void showAlertDialogButtonClicked(View view, Bundle savedInstanceState, String clickedEmergencyName,int rowType) {
        // Set before the dialog shows, because a contact pick started from this dialog reports
        // back through onActivityResult, which reads this field.
        this.clickedEmergencyName = clickedEmergencyName;
        // Create an alert builder
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(getContext());

        builder.setTitle(clickedEmergencyName);

        // set the custom layout
        final View customLayout =  getLayoutInflater(savedInstanceState).inflate(R.layout.emergency_dialog, null);
        builder.setView(customLayout);

        // The input field and the noCalls text share the dialog, and a call row with a stored
        // number shows only the text.
        final EditText editText = (EditText) customLayout.findViewById(R.id.emergency_update_nr);
        final TextView clearContacts = (TextView) customLayout.findViewById(R.id.noCalls);

        String  nrs = getPhoneNr(clickedEmergencyName);

        // The Clear button appears only when a stored value exists and is not empty or made of one
        // or two spaces. It leads to showRemoveNrDialog.
        if(clickedEmergencyName !=null && nrs !=null && !nrs.equals("") && !nrs.equals(" ") && !nrs.equals("  ") ){
            builder.setNegativeButton(getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    showRemoveNrDialog(clickedEmergencyName);
                }
            });
        }
        // A call row accepts input only while its first ';' part is a single space, meaning no
        // number is stored; otherwise Clear is the only action offered.
        if(rowType==1){
            String nrscall = getPhoneNr(clickedEmergencyName);
            // When the row has no saved entry at all, no Save or Contacts button is added.
            if(nrscall!=null){
                LogUtils.LOGD("EmergencyListnumbers", ":"+nrscall+":");
                if(nrscall.split(";")[0].equals(" ")){
                    // Hides the noCalls text, so an empty call row shows only the input field.
                    clearContacts.setVisibility(View.GONE);
                    builder.setPositiveButton(getResources().getString(R.string.save),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Example: "0123456789" passes, while "+49 123" or an empty
                                    // field fails and shows a toast. The positive button closes
                                    // the dialog in both cases.
                                    if(validateNr(editText.getText().toString())){
                                        //saving
                                        saveEmergencyNumber(clickedEmergencyName, editText.getText().toString());
                                    }else{
                                        Toast.makeText(getContext(),R.string.wrong_input_number,Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                    // Starts the picker; the chosen number comes back in onActivityResult under
                    // clickedEmergencyName.
                    builder.setNeutralButton(R.string.contacts, (dialog, which) -> openContacts());

                }else{
                    // With a number stored, the call row hides the input and shows noCalls
                    // instead, and no Save button is added.
                    editText.setVisibility(View.GONE);
                    clearContacts.setVisibility(View.VISIBLE);
                }
            }
        }else if(rowType==2){
            // SMS rows offer Contacts and Save whatever is stored.
            builder.setNeutralButton(R.string.contacts, (dialog, which) -> openContacts());
            builder.setPositiveButton(getResources().getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(validateNr(editText.getText().toString())){
                                //saving
                                saveEmergencyNumber(clickedEmergencyName, editText.getText().toString());
                            }else{
                                Toast.makeText(getContext(),R.string.wrong_input_number,Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

        // create and show
        // the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void saveEmergencyNumber(String clickedEmergency, String data) {
        SharedPreferencesUtils.setEmergency(new Emergency(clickedEmergency,data));
    }

    /**
     * Scans the whole set and reports whether any entry's part before the first comma equals
     * emergencyName; an empty set gives false.
     */
    private boolean containsEmergency(Set<String> emergencies, String emergencyName) {
        boolean contains = false;
        for (String emergency : emergencies) {
            if (emergency.split(",")[0].equals(emergencyName)){
                contains = true;
            }
        }
        return contains;
    }

    /**
     * Accepts 1 to 20 ASCII digits only. matches() needs the whole string to fit the pattern, so
     * "" and "12a" fail, and 21 digits fail on the length check.
     */
    private boolean validateNr(String nr){
        return nr.matches("[0-9]+")&&nr.length()<=20;
    }

    /**
     * Opens a picker over the contacts' phone rows, so the returned URI points at a single phone
     * entry that has a NUMBER column.
     */
    private void openContacts(){
        //Open contacts
        Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent,RESULT_PICK_CONTACT);
    }

    /**
     * Reads the NUMBER column of the first row behind the picked URI. Any exception, including a
     * null data intent or an empty cursor, is caught and the method returns null. The cursor is
     * closed whenever it was opened.
     */
    private String contactPicked(Intent data){

        String retVal = null;
        Cursor cursor = null;
        try{
            //getting uri data
            Uri uri = data.getData();

            //creating a cursor to query the uri and get data
            cursor = getContext().getContentResolver().query(uri,null,null, null,null);

            //Cursor object pointing to the first record
            cursor.moveToFirst();
            // getColumnIndex gives -1 for a missing column, and getString then throws, which the
            // catch turns into a null result.
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            retVal = cursor.getString(column);

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * Resolves a number to a contact display name through PhoneLookup. Without READ_CONTACTS it
     * returns the number unchanged. With the permission, null means no contact matched, and
     * callers then fall back to the number. Only the first matching row is read.
     */
    public String getContactName(final String phoneNumber, Context context) {
        boolean permissionGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if(!permissionGranted){
           // Without permission the number itself is used as the name
           return phoneNumber;
        }
        // The number is URL-encoded before it is appended, so characters such as '#' or spaces
        // become part of the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String contactName = null;
        // query may return null; contactName then stays null.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }

    /**
     * Turns a ';'-separated list into display text. Parts equal to a single space are skipped, the
     * others are replaced by their contact name when one is found, and the results are joined with
     * ", ". Example: "123;456" with no matching contacts gives "123, 456", and " " alone gives an
     * empty string.
     */
    private String phoneNrsToNames(String nrs) {
        LogUtils.LOGD("EmergencyListnrsToStr", nrs);
        String[] seperated = nrs.split(";");
        String retStr = "";
        for (int i = 0; i < seperated.length; i++) {
            if(!seperated[i].equals(" ")){
                String contactName = getContactName(seperated[i],getContext());
                if (contactName!=null){
                    retStr += contactName;
                }else{
                    retStr += seperated[i];
                }
            // Adds the separator after each non-blank part that is not the last array element.
            if(i>=0&&i<seperated.length-1)
                retStr+= ", ";
            }
        }
        return retStr;
    }

    /**
     * Returns the part after the first comma of the first saved entry named emergencyName, which
     * is its ';'-joined number list. It returns null when nothing is saved or no name matches.
     * Example: the entry "A,123;456" gives "123;456".
     */
    private String getPhoneNr(String emergencyName) {
        Set<String> emergencies = SharedPreferencesUtils.getSavedEmergencies();
        if(emergencies != null) {
            for (String emergency : emergencies) {

                // Index 1 is read only after the name matches, so a matching entry must contain a
                // comma.
                if(emergency.split(",")[0].equals(emergencyName)){
                    if(emergency.split(",")[1] != null){
                        return emergency.split(",")[1];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Treats a missing entry and a value of exactly one space as empty; any other stored string
     * counts as filled.
     */
    private boolean isEmergencyNrEmpty(String emergencyName) {
        String s = getPhoneNr(emergencyName);
        boolean retVal = true;
        if( s != null){
            if(!s.equals(" "))
                retVal = false;
        }
        return retVal;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        FragmentActivity activity = getActivity();
        LogUtils.LOGD(TAG, "SP CHANGED! " + key);
        // Changes can arrive while the fragment is detached, so resources and views are touched
        // only when it is attached.
        if (activity != null && isAdded()) {
            boolean isEmergencyNrContactNamesPermissionGranted =
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) ==  PackageManager.PERMISSION_GRANTED;
            // After the first call, contact names are shown only if the permission is granted at
            // this moment.
            if (checkedPerm) {
                LogUtils.LOGD(TAG, "PERM GRANTED!");
                emergencyArray = getResources().getStringArray(R.array.emergencies_array);
                if (SharedPreferencesUtils.getSavedEmergencies() == null) {
                    emergencies = new HashSet<>();
                    LogUtils.LOGD(TAG, "SP NULL");
                } else {
                    emergencies = SharedPreferencesUtils.getSavedEmergencies();
                    LogUtils.LOGD(TAG, "SP NOT NULL emergencies = " + emergencies);
                }
                LogUtils.LOGD(TAG, Arrays.asList(emergencies).toString());
                for (int i = 0; i < emergencyArray.length; i++) {
                    if (emergencies != null) {
                        if (!containsEmergency(emergencies, emergencyArray[i].split(",")[0])) {
                            SharedPreferencesUtils.setEmergencies(new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
                            show(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1], isEmergencyNrContactNamesPermissionGranted);
                            LogUtils.LOGD(TAG, "SP !Contains: " + emergencyArray[i].split(",")[0]);
                        } else {
                            String emergency = getEmergencyFromSharedPrefs(emergencyArray[i].split(",")[0], emergencies);
                            if (emergency != null) {
                                if (emergency.split(",")[1] != null) {
                                    show(emergency.split(",")[0], emergency.split(",")[1], isEmergencyNrContactNamesPermissionGranted);
                                    LogUtils.LOGD(TAG, "SP Contains: " + emergency);
                                }
                            }
                        }
                    } else {
                        LogUtils.LOGD(TAG, "Saving" + emergencyArray[i].split(",")[0]);
                        SharedPreferencesUtils.setEmergencies(new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
                        show(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1], isEmergencyNrContactNamesPermissionGranted);
                    }
                }
            } else {
                LogUtils.LOGD(TAG, "We have no permissions !");
                // First call with the permission already granted: the rows are rebuilt with
                // contact names, as in onViewCreated.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    emergencyArray = getResources().getStringArray(R.array.emergencies_array);
                    if (SharedPreferencesUtils.getSavedEmergencies() == null) {
                        emergencies = new HashSet<>();
                        LogUtils.LOGD(TAG, "SP NULL");
                    } else {
                        emergencies = SharedPreferencesUtils.getSavedEmergencies();
                        LogUtils.LOGD(TAG, "SP NOT NULL");
                    }
                    LogUtils.LOGD(TAG, "emergencies = " + Arrays.asList(emergencies).toString());
                    for (int i = 0; i < emergencyArray.length; i++) {
                        if (emergencies != null) {
                            if (!containsEmergency(emergencies, emergencyArray[i].split(",")[0])) {
                                SharedPreferencesUtils.setEmergencies(new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
                                show(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1], true);
                                LogUtils.LOGD(TAG, "SP !Contains: " + emergencyArray[i].split(",")[0]);
                            } else {
                                //UPDATE
                                String emergency = getEmergencyFromSharedPrefs(emergencyArray[i].split(",")[0], emergencies);
                                if (emergency != null) {
                                    if (emergency.split(",")[1] != null) {
                                        show(emergency.split(",")[0], emergency.split(",")[1], true);
                                        LogUtils.LOGD(TAG, "SP Contains: " + emergency);
                                    }
                                }
                            }
                        } else {
                            LogUtils.LOGD(TAG, "Saving" + emergencyArray[i].split(",")[0]);
                            SharedPreferencesUtils.setEmergencies(new Emergency(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1]));
                            show(emergencyArray[i].split(",")[0], emergencyArray[i].split(",")[1], true);
                        }
                    }
                } else {
                    // First call without the permission: no rows are rebuilt here, and the answer
                    // to the request reaches onRequestPermissionsResult.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                        //Explain to the user why the permission is needed
                        showExplanation(getResources().getString(R.string.permission_needed), getResources().getString(R.string.contactPermission), Manifest.permission.READ_CONTACTS, READ_CONTACTS);
                    } else {
                        //Request the permission
                        requestPermission(Manifest.permission.READ_CONTACTS, READ_CONTACTS);
                    }
                }
                // Set on the first call whatever the outcome, so the permission prompt from this
                // listener is not repeated on later changes.
                checkedPerm = true;

            }

            // Local array that shadows the field; its indices 0 to 8 match the rows bound in
            // initViews.
            String[] emergencyArray = getResources().getStringArray(R.array.emergencies_array);

            // Icons are recomputed from storage on every change, so a row's warning disappears
            // once a non-blank value is saved and returns when the value becomes a single space.
            excPolice.setVisibility(isEmergencyNrEmpty(emergencyArray[0].split(",")[0]) ? View.VISIBLE : View.INVISIBLE);
            excFire.setVisibility(isEmergencyNrEmpty(emergencyArray[1].split(",")[0]) ? View.VISIBLE : View.INVISIBLE);
            excCallGeneral.setVisibility(isEmergencyNrEmpty(emergencyArray[2].split(",")[0]) ? View.VISIBLE : View.INVISIBLE);
            excCallAmbulance.setVisibility(isEmergencyNrEmpty(emergencyArray[3].split(",")[0]) ? View.VISIBLE : View.INVISIBLE);
            excCallFriend.setVisibility(isEmergencyNrEmpty(emergencyArray[4].split(",")[0]) ? View.VISIBLE : View.INVISIBLE);
            excCallOffice.setVisibility(isEmergencyNrEmpty(emergencyArray[5].split(",")[0]) ? View.VISIBLE : View.INVISIBLE);
            excSmsFriends.setVisibility(isEmergencyNrEmpty(emergencyArray[6].split(",")[0]) ? View.VISIBLE : View.INVISIBLE);
            excSmsOffice.setVisibility(isEmergencyNrEmpty(emergencyArray[7].split(",")[0]) ? View.VISIBLE : View.INVISIBLE);
            excCallAssist.setVisibility(isEmergencyNrEmpty(emergencyArray[8].split(",")[0]) ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
