/*
 * Runs the crash screen of the emergency section, in which three buttons are active: the first
 * dials an assistance number, the second opens the crash information screen and the third shows a
 * toast. When no assistance number is cached, it is fetched from the server and stored in shared
 * preferences with two other numbers before the dialler opens. On view creation the button labels
 * and font are set, and saved emergency entries, each a "name,number" string, are seeded from a
 * resource array if none are saved yet. A contact picked through the contact picker is stored as
 * the number for clickedEmergencyName. Permission results set flags that getContactName reads when
 * showAlertDialogButtonClicked labels numbers for a call dialog or builds an SMS that can carry
 * the last known location.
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
import com.brasadex.elliscar.utils.CommonUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.HashSet;
import java.util.Set;

public class EmergencyCrashFragment extends BaseEmergencyFragment {

    public static final String TAG = EmergencyCrashFragment.class.getSimpleName();
    /**
     * Request code passed by openContacts when it starts the contact picker.
     */
    private static final int RESULT_PICK_CONTACT = 85;
    String clickedEmergencyName;
    Set<String> emergencies;
    Bundle savedInstance;
    /**
     * Request codes that onRequestPermissionsResult matches to decide which flag to set.
     */
    static final int READ_CONTACTS = 120;
    static final int ACCESS_FINE_LOCATION = 183;
    private static final String FONTS_FOLDER = "fonts/";
    /**
     * Stays false until a READ_CONTACTS grant arrives, and while false getContactName skips the
     * contacts lookup.
     */
    boolean hasContactPermission;

    String[] string_array;
    boolean hasLocationPermission = false;
    /**
     * clickedEmergencyName starts empty, so a contact picked before any name is chosen is stored
     * under "".
     */
    public EmergencyCrashFragment(){
        clickedEmergencyName = "";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        topLeftButton.setText(R.string.emergency_call_assist);
        topLeftButton.setTypeface(getTypeFace());

        topRightButton.setText(R.string.fragment_emergency_breakdown_informations);
        topRightButton.setTypeface(getTypeFace());

        botLeftButton.setText(R.string.fragment_emergency_breakdown_constat);
        botLeftButton.setTypeface(getTypeFace());

        // The button ends INVISIBLE rather than GONE, so it keeps its place in the layout.
        botRightButton.setVisibility(View.VISIBLE);
        botRightButton.setTypeface(getTypeFace());
        botRightButton.setVisibility(View.INVISIBLE);

        // Each element is read as a name before the first comma and a number after it.
        string_array = getResources().getStringArray(R.array.emergencies_array);

        // Seed the saved emergencies from the resource list on first use
        if (SharedPreferencesUtils.getSavedEmergencies() == null){
            emergencies = new HashSet<>();
            LogUtils.LOGE(TAG, "SP NULL");
            for (int i = 0; i < string_array.length; ++i){
                // An element "A,B" is stored as Emergency("A", "B"); an element with no comma
                // throws ArrayIndexOutOfBoundsException. The emergencies field is set to an empty
                // set here and is not filled.
                SharedPreferencesUtils.setEmergency(new Emergency(string_array[i].split(",")[0], string_array[i].split(",")[1]));
            }
        }
    }

    @OnClick(R.id.textView1)
    void onTopLeftButtonClick() {
        // A null result means the numbers were never fetched, so the network path is taken.
        String phoneAssistanceNumber = SharedPreferencesUtils.getStringPrefs("phone_assistance_nr", null);
        if (phoneAssistanceNumber == null){
            // The request carries the session user ID and password, and on success all three
            // numbers are cached before the call starts.
            addRequest(new EmergencyNumbersReq(getSession().getUserID(), getSession().getPassword(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.LOGD(EmergencyContactsFragment.class.getSimpleName(), response);
                    Gson gson = new Gson();
                    // The response body is parsed as JSON into EmergencyNumbersRes.
                    EmergencyNumbersRes res = gson.fromJson(response, EmergencyNumbersRes.class);
                    LogUtils.LOGD(EmergencyContactsFragment.class.getSimpleName(), res.getPhoneEmergencyNumber() + " " + res.getSmsEmergencyNumber());
                    // Storing the numbers lets later clicks take the cached branch without a
                    // network round trip.
                    SharedPreferencesUtils.updateStringPrefs("phone_emergency_nr", res.getPhoneEmergencyNumber());
                    SharedPreferencesUtils.updateStringPrefs("sms_emergency_nr", res.getSmsEmergencyNumber());
                    SharedPreferencesUtils.updateStringPrefs("phone_assistance_nr", res.getPhoneAssistanceNumber());
                    startCall(res.getPhoneAssistanceNumber());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // No dialler opens without the number, so the driver is told and can try
                    // again.
                    LogUtils.LOGD(TAG, error.toString());
                    showNumbersUnavailable();
                }
            }));
        } else {
            startCall(phoneAssistanceNumber);
        }
    }

    @OnClick(R.id.textView3)
    void onBottomLeftButtonClick(){
        CommonUtils.showToast(getString(R.string.coming_soon));
    }

    @OnClick(R.id.textView2)
    void onTopRightButtonClick() {
        Intent i = new Intent(getActivity(), CrashInfoActivity.class);
        startActivity(i);
    }

    /**
     * Walks the saved entries in the set's own order and returns the text after the comma in the
     * first entry whose text before the comma equals rescuer, for example "A,B" with rescuer "A"
     * gives "B". Returns null when nothing is saved or no entry matches.
     */
    private String getPhoneNr(String rescuer) {
        LogUtils.LOGE(TAG, rescuer);
        Set<String> emergencies = SharedPreferencesUtils.getSavedEmergencies();
        if (emergencies != null) {
            for (String s : emergencies) {
                if (s.split(",")[0].equals(rescuer) && s.split(",")[1] != null)
                    return s.split(",")[1];
            }
        }else return null;

        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first grant result is checked, and an empty array, which means the request was
        // cancelled, clears the flag; request codes other than the two constants are ignored.
        LogUtils.LOGE(TAG, "hasContactPermission");
        switch (requestCode) {
            case READ_CONTACTS:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LogUtils.LOGE(TAG, "Permission Granted!");
                    hasContactPermission = true;
                } else {

                    LogUtils.LOGE(TAG, "Permission Denied!");
                    hasContactPermission = false;
                }
                break;

            case ACCESS_FINE_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    LogUtils.LOGE(TAG, "Permission Granted!");
                    hasLocationPermission = true;
                } else {

                    LogUtils.LOGE(TAG, "Permission Denied!");
                    hasLocationPermission = false;
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for any request code and result code; contactPicked returns null when there is no
        // intent or the lookup fails, and then nothing is stored. A number "A,B" is saved as "A".
        String number = contactPicked(intent);
        if (number != null) {
            number = number.split("[,;]")[0]; // ',' and ';' are the storage separators
            LogUtils.LOGE(TAG + "AR", clickedEmergencyName + number);
            SharedPreferencesUtils.setEmergency(new Emergency(clickedEmergencyName, number));
        }
    }

    /**
     * Queries the content URI returned by the picker and reads the phone number column of the
     * first row. Any exception, such as a null intent, an empty cursor or a missing column, is
     * printed and null is returned, and the finally block closes the cursor on every path.
     */
    private String contactPicked(Intent data) {
        String number = null;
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
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            number = cursor.getString(phoneIndex);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }

    /**
     * Shows a dialog whose only button, OK, starts the permission request with the given request
     * code; dismissing the dialog requests nothing.
     */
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
     * The outcome arrives in onRequestPermissionsResult under permissionRequestCode.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        requestPermissions(
                new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
    }


    /**
     * Limiting the picker to phone data rows makes the returned URI point at a row that has the
     * phone number column contactPicked reads.
     */
    private void openContacts() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }

    /**
     * Reads the static last known location kept by BaseBeaconService; with a location the text
     * holds a map search link built as "latitude,longitude", and without one only the first and
     * third message parts. The numbers become the recipients of an sms: URI, and the sms_body
     * extra prefills the text, which the user then sends from the messaging app.
     */
    private void sendMessage(String numbers) {
        String message;
        Double longitude = null, latitude = null;

        if (BaseBeaconService.lastKnownLocation != null) {
            LogUtils.LOGE(TAG, BaseBeaconService.lastKnownLocation.toString());
            latitude = BaseBeaconService.lastKnownLocation.getLatitude();
            longitude = BaseBeaconService.lastKnownLocation.getLongitude();
        } else if (BaseBeaconService.lastKnownLocation != null) {
            LogUtils.LOGE(TAG, BaseBeaconService.lastKnownLocation.toString());
            longitude = BaseBeaconService.lastKnownLocation.getLongitude();
            latitude = BaseBeaconService.lastKnownLocation.getLatitude();
        }

        // Both coordinates are set together, so they are either both null or both present.
        if (latitude != null && longitude != null) {
            message = getResources().getString(R.string.AccidentMessagePart1) + " "
                    + getSession().getFirstName() + " "
                    + getSession().getLastName() + " "
                    + getResources().getString(R.string.AccidentMessagePart2) + " "
                    + "https://www.google.com/maps/search/?api=1&query=" + latitude + ","
                    + longitude + " "

                    + getResources().getString(R.string.AccidentMessagePart3);
        } else {
            message = getResources().getString(R.string.AccidentMessagePart1) + " "
                    + getSession().getFirstName() + " "
                    + getSession().getLastName() + " "
                    + getResources().getString(R.string.AccidentMessagePart3);
        }

        LogUtils.LOGE(TAG, numbers + message);
        Intent smsVIntent = new Intent(Intent.ACTION_VIEW,
                Uri.fromParts("sms", numbers, null));
        smsVIntent.putExtra("sms_body", message);
        startActivity(smsVIntent);
    }

    /**
     * ACTION_DIAL opens the dialler with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    private void startCall(String number) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);

    }

    // type 1 shows a call dialog, type 2 sends an SMS to all numbers
    public void showAlertDialogButtonClicked(View rootView, Bundle onSavedInstanceState,
                                             String title, final String nr, final int type) {
        // nr holds numbers split on ';', so "A;B" gives two entries; a type other than 1 or 2 does
        // nothing. rootView and onSavedInstanceState are not read.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(title);

        final String[] nrList = nr.split(";");

        final String[] contacList = new String[nrList.length];
        String name;
        // Each label is the contact's display name when the lookup finds one and the raw number
        // otherwise.
        for (int i = 0; i < nrList.length; ++i) {
            name = getContactName(nrList[i], getContext());
            LogUtils.LOGE(TAG, nrList[i]);
            if (name != null) {
                contacList[i] = name;
            } else {
                contacList[i] = nrList[i];
            }
        }
        if (type == 1) {

            // Tapping a list item dials the number at the same index as its label.
            builder.setItems(contacList, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (type == 1)
                                startCall(nrList[which]);
                        }
                    }
            );
            // With one number a Call button is added, and it dials the whole nr string.
            if (nrList.length == 1) {
                builder.setPositiveButton(R.string.start_call, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (type == 1)
                                    startCall(nr);
                            }
                        }
                );
            }

            // Cancel only dismisses the dialog.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });

            builder.create().show();
        } else if (type == 2) {
            // For type 2 no dialog is shown; the numbers go straight into one SMS.
            sendMessage(makeNrReadyForSMS(nrList));
        }
    }

    /**
     * Joins the numbers with ", ": {"A", "B"} gives "A, B", a single number gets no separator, and
     * an empty array gives "".
     */
    private String makeNrReadyForSMS(String[] nrList) {

        String result = "";
        for (int j = 0; j < nrList.length; ++j) {
            result += nrList[j];
            if (j < nrList.length - 1)
                result += ", ";
        }
        return result;
    }

    // Without contact permission the number itself is returned
    public String getContactName(String phoneNumber, Context context) {
        String contactName = phoneNumber;

        if (hasContactPermission) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
            // With permission the result is reset to null, so a number that matches no contact
            // returns null and the caller falls back to the number itself.
            contactName = null;
            // The PhoneLookup filter URI matches contacts by the encoded number, and the first
            // row's display name is used.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return contactName;
    }

    /**
     * Loads the first entry of the fonts array from assets under "fonts/". A new Typeface is
     * created on each call, and onViewCreated calls this four times; it needs the fragment to be
     * attached to an activity.
     */
    private Typeface getTypeFace() {
        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        return Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fonts[0]);
    }
}
