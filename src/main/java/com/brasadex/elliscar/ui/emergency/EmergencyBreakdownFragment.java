/*
 * The breakdown screen: a four-button grid where three buttons are hidden and the top-right tap
 * dials the assistance number. On first use, it seeds the stored emergency list from a
 * "name,number" resource array. The assistance number is read from shared preferences and, when it
 * is absent, fetched from the server, which also caches the emergency and SMS numbers. The class
 * also holds helpers that pick a contact, handle permission results, look up contact names, and
 * open the dialer or an SMS with the last known location.
 */
package com.brasadex.elliscar.ui.emergency;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.EmergencyNumbersReq;
import com.brasadex.elliscar.api.EmergencyNumbersRes;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.preferences.Emergency;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.HashSet;
import java.util.Set;

public class EmergencyBreakdownFragment extends BaseEmergencyFragment {
    public static final String TAG = EmergencyBreakdownFragment.class.getSimpleName();

    /**
     * Set only in onRequestPermissionsResult; while false, getContactName returns the number
     * unchanged.
     */
    boolean hasContactPermission;

    /**
     * Request codes that onRequestPermissionsResult switches on to tell the two permission replies
     * apart.
     */
    static final int READ_CONTACTS = 120;
    static final int ACCESS_FINE_LOCATION = 183;

    private static final String FONTS_FOLDER = "fonts/";

    /**
     * Each entry is "name,number", split at the comma when the list is seeded.
     */
    String [] string_array;


    Bundle savedInstance;
    /**
     * Stored together with the picked number in onActivityResult.
     */
    String clickedEmergencyName = "";

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topRightButton.setVisibility(View.INVISIBLE);

        topLeftButton.setText(R.string.fragment_emergency_breakdown_assist);
        // The typeface is loaded again from assets on each call to getTypeFace.
        topRightButton.setTypeface(getTypeFace());
        botLeftButton.setVisibility(View.INVISIBLE);
        botLeftButton.setTypeface(getTypeFace());
        botRightButton.setVisibility(View.INVISIBLE);
        botRightButton.setTypeface(getTypeFace());


        //Build emergency array from xml
        string_array = getResources().getStringArray(R.array.emergencies_array);

        //If emergency info is not stored in SP yet, store it
        if (SharedPreferencesUtils.getSavedEmergencies() == null) {
            emergencies = new HashSet<>();
            LogUtils.LOGE(TAG, "SP NULL");
            for (int k = 0; k < string_array.length; k++) {
                SharedPreferencesUtils.setEmergency(new Emergency(string_array[k].split(",")[0], string_array[k].split(",")[1]));
            }
        }
    }

    @OnClick(R.id.homeTopRight)
    void onTopRightButtonClick() {
        // A cached number skips the network; null is the signal to fetch.
        String str_phoneNr = SharedPreferencesUtils.getStringPrefs("phone_assistance_nr", null);
        if(str_phoneNr == null){
            // The reply caches all three numbers, so later taps dial straight from preferences.
            addRequest( new EmergencyNumbersReq(getSession().getUserID(), getSession().getPassword(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.LOGD(EmergencyContactsFragment.class.getSimpleName(), response);

                    Gson gson = new Gson();
                    EmergencyNumbersRes res = gson.fromJson(response, EmergencyNumbersRes.class);

                    LogUtils.LOGD(EmergencyContactsFragment.class.getSimpleName(), res.getPhoneEmergencyNumber() + " " + res.getSmsEmergencyNumber());
                    SharedPreferencesUtils.updateStringPrefs("phone_emergency_nr", res.getPhoneEmergencyNumber());
                    SharedPreferencesUtils.updateStringPrefs("sms_emergency_nr", res.getSmsEmergencyNumber());
                    SharedPreferencesUtils.updateStringPrefs("phone_assistance_nr", res.getPhoneAssistanceNumber());

                    startCall(res.getPhoneAssistanceNumber());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.LOGD(TAG, error.toString());
                    // On failure, no call is started and the user is only told the numbers are
                    // unavailable.
                    showNumbersUnavailable();
                }
            }));
        }else
            startCall(str_phoneNr);
    }

    private Typeface getTypeFace() {
        // Uses the first font name in the array, loaded from the assets fonts folder.
        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        return Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fonts[0]);
    }

    //Get phone number if previously selected
    private String getPhoneNr(String str_clickedEmergency) {

        // Returns the text between the first and second commas of the first saved entry whose name
        // matches exactly. It returns null when no set is saved or no name matches.
        LogUtils.LOGE(TAG, str_clickedEmergency);
        Set<String> emergencies = SharedPreferencesUtils.getSavedEmergencies();
        if (emergencies != null) {
            for (String s : emergencies) {
                if (s.split(",")[0].equals(str_clickedEmergency))
                    if (s.split(",")[1] != null)
                        return s.split(",")[1];
            }
        }
        return null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        LogUtils.LOGE(TAG, "hasContactPermission");
        // Only the two codes above are handled; any other code is ignored.
        switch (requestCode) {
            case READ_CONTACTS: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LogUtils.LOGE(TAG, "Permission Granted!");
                    hasContactPermission = true;

                } else {
                    LogUtils.LOGE(TAG, "Permission Denied!");
                    hasContactPermission = false;
                }
                return;
            }

            case ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LogUtils.LOGE(TAG, "Permission Granted!");
                    // Stored only in this flag for later checks.
                    hasLocationPermission = true;

                } else {
                    LogUtils.LOGE(TAG, "Permission Denied!");
                    hasLocationPermission = false;
                }
                return;
            }
        }

    }

    ///    CONTACTS
    private static final int RESULT_PICK_CONTACT = 85;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for every result code. On a cancelled pick the intent is null, and contactPicked
        // catches the resulting exception and returns null, so nothing is stored.
        String nr = contactPicked(intent);

        // Only the part before the first separator is kept: "111,222" stores "111".
        if (nr != null) {
            nr = nr.split("[,;]")[0]; // ',' and ';' are the storage separators
            LogUtils.LOGE(TAG + "AR", clickedEmergencyName + nr);
            SharedPreferencesUtils.setEmergency(new Emergency(clickedEmergencyName, nr));
        }
    }

    /**
     * Reads the phone number from the first row of the picked contact's URI. Any failure, such as
     * a null intent or no rows, is caught and gives null, and the finally block closes the cursor
     * even after the return.
     */
    private String contactPicked(Intent data) {
        Cursor cursor = null;
        try {
            // getData() method will have the Content Uri of the selected contact
            Uri uri = data.getData();
            //Query the content uri
            cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            // column index of the phone number
            int phoneIndex =
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // column index of the contact name
            int nameIndex =
                    cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            return cursor.getString(phoneIndex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    /**
     * The request code is passed on so the answer reaches the matching case in
     * onRequestPermissionsResult.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        requestPermissions(
                new String[]{Manifest.permission.READ_CONTACTS},
                permissionRequestCode);
    }

    boolean hasLocationPermission = false;

    private void openContacts() {
        Intent contactPickerIntent =
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // The picked contact comes back in onActivityResult under this request code.
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }

    private void sendMessage(String str_contat_number) {
        Double latitude = null, longitude = null;

        // Location comes from the static last known location; while it is null, both coordinates
        // stay null.
        if (BaseBeaconService.lastKnownLocation != null) {
            LogUtils.LOGE(TAG, BaseBeaconService.lastKnownLocation.toString());
            latitude = BaseBeaconService.lastKnownLocation.getLatitude();
            longitude = BaseBeaconService.lastKnownLocation.getLongitude();

        } else if (BaseBeaconService.lastKnownLocation != null) {
            LogUtils.LOGE(TAG, BaseBeaconService.lastKnownLocation.toString());
            longitude = BaseBeaconService.lastKnownLocation.getLongitude();
            latitude = BaseBeaconService.lastKnownLocation.getLatitude();
        }

        String str_msg;

        // With coordinates, the message has a map search link between parts 2 and 3; without them,
        // part 2 and the link are left out.
        if (latitude != null && longitude != null)
            str_msg = getResources().getString(R.string.AccidentMessagePart1) + " " + getSession().getFirstName() + " " + getSession().getLastName() + " " +
                    getResources().getString(R.string.AccidentMessagePart2) +
                    " https://www.google.com/maps/search/?api=1&query=" + latitude + "," + longitude + " "
                    + getResources().getString(R.string.AccidentMessagePart3);
        else {
            str_msg = getResources().getString(R.string.AccidentMessagePart1) + " " + getSession().getFirstName() + " " + getSession().getLastName() + " " +
                    getResources().getString(R.string.AccidentMessagePart3);

        }
        LogUtils.LOGE(TAG, str_contat_number + str_msg);
        // The number may be several numbers joined by makeNrReadyForSMS. The body goes in the
        // "sms_body" extra of an ACTION_VIEW on an sms: URI.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", str_contat_number, null));
        smsIntent.putExtra("sms_body", str_msg);
        startActivity(smsIntent);
    }

    private void startCall(String str_contat_number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user must still place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + str_contat_number));
        startActivity(intent);
    }

    /**
     * nr may hold several numbers separated by ";". Action 1 shows a dialog to call one of them,
     * action 2 opens one SMS to all of them, and any other action does nothing.
     */
    public void showAlertDialogButtonClicked(View view, Bundle savedInstanceState, String name, String nr, int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(name);
        String[] numbers = nr.split(";");


        //Show the contact name where one is known, else the number
        final String[] displayName = new String[numbers.length];

        for (int i = 0; i < numbers.length; i++) {

            // Shows the contact's name when one is found; otherwise the raw number is shown.
            String contactName = getContactName(numbers[i], getContext());
            LogUtils.LOGE(TAG, numbers[i]);

            if (contactName != null)
                displayName[i] = contactName;
            else
                displayName[i] = numbers[i];
        }


        if (action == 1) {
            // add a list
            builder.setItems(displayName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (action == 1) {
                        startCall(numbers[which]);
                    }
                }
            });

            // With a single number, a Call button is added that dials the whole nr string.
            if (numbers.length == 1)
                builder.setPositiveButton(R.string.start_call, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (action == 1) {
                            startCall(nr);
                        }
                    }
                });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // removes the AlertDialog in the screen
                }
            });

            builder.create().show();
        }else if(action == 2){
            sendMessage(makeNrReadyForSMS(numbers));
        }

    }

    /**
     * Joins numbers with ", ": ["1","2","3"] gives "1, 2, 3", one number gives itself, and an
     * empty array gives "".
     */
    private String makeNrReadyForSMS(String[] nr){
        String result = "";

        for(int i = 0; i < nr.length; i++) {
            result += nr[i];
            if (i < nr.length-1)
                result += ", ";
        }

        return result;
    }

    Set<String> emergencies;

    /**
     * Looks the number up through the contacts phone-lookup filter URI and returns the first
     * match's display name, or null when none is found. It skips the query and returns the number
     * itself when contact permission is not recorded.
     */
    public String getContactName(String phoneNumber, Context context) {

        if(hasContactPermission) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

            String contactName = null;
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);


            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(0);
                }
                cursor.close();
            }

            return contactName;
        }else
            return phoneNumber;
    }
}
