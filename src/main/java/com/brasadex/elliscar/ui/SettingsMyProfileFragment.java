/*
 * Shows the signed-in user's profile details from SessionManager and lets them change the email
 * preference and open the password change screen. When the view is created, it logs an analytics
 * event, sets the title, requests the current email preference from the server, binds the views
 * and fills them from the session. The email switch is kept in step both ways: EmailPrefsListener
 * sets it from the server reply, and toggling it sends a UserSetEmailsPrefsRequest with the new
 * state. The rows for the join date and the car are hidden when their text is too short.
 */
package com.brasadex.elliscar.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.beaconModel.UserGetEmailPrefsRequest;
import com.brasadex.elliscar.model.beaconModel.UserGetEmailsPrefsResponse;
import com.brasadex.elliscar.model.beaconModel.UserSetEmailsPrefsRequest;
import com.brasadex.elliscar.ui.main.ContentActivity;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.main.fragments.ChangePasswordFragment;
import com.brasadex.elliscar.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsMyProfileFragment extends BaseMainFragment implements View.OnClickListener {

    /**
     * Parse pattern for the first ten characters of the stored creation value, reading year, month
     * and day as numeric fields.
     */
    private static final String MY_PROFILE_PARSE_DATE_PATTERN = "yyy-MM-dd";
    /**
     * Display pattern with the full month name, which getProfileJoined lower-cases after
     * formatting.
     */
    private static final String MY_PROFILE_FORMAT_DATE_PATTERN = "dd MMMM yyyy";
    private SessionManager sessionManager;

    private TextView mProfileName;
    private TextView mProfileEmail;
    private TextView mProfileJoined;
    private TextView mProfileMyCarAndModel;
    private TextView mProfileVersion;
    /**
     * Text of this length or less hides its row in checkEmpty; a single character is what a blank
     * brand and model leave behind, namely the joining space.
     */
    private static final int MAX_HIDDEN_LENGTH = 1;
    /**
     * getProfileJoined needs more than this many characters, that is at least ten, before it takes
     * the first ten as a date.
     */
    private static final int MIN_LENGTH = 9;
    private Switch mEmailsSwitch;
    private ImageView mEmailsInfoIcon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it is ready before onViewCreated calls fillTextViews.
        sessionManager = new SessionManager(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_my_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened my profile fragment (from settings)");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        getContentActivity().setTitleText(getResources().getString(R.string.fragment_my_profile_title));

        // Issued before the views are bound; EmailPrefsListener checks mEmailsSwitch for null
        // before touching it.
        addRequest(new UserGetEmailPrefsRequest(getSession().getUserID(),
                getSession().getPassword(),
                new EmailPrefsListener(),
                new ErrorListener()));

        // initTextViews must run before fillTextViews and before the listeners below, which all
        // use the fields it assigns.
        initTextViews(view);
        fillTextViews();

        view.findViewById(R.id.settings_my_profile_change_my_password).setOnClickListener(this);
        // Fires on user toggles and also when EmailPrefsListener changes the checked state, so
        // each actual change sends the new state to the server.
        mEmailsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean email_state) {
                UserSetEmailsPrefsRequest request = new UserSetEmailsPrefsRequest(getSession().getUserID(),
                        getSession().getPassword(),
                        email_state,
                        new ResponseListener(),
                        new ErrorListener());
                LogUtils.LOGE("Switch", String.valueOf(email_state));
                addRequest(request);
            }
        });
        // show dialog if info icon is clicked
        mEmailsInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // No reference to the dialog is kept; only its constructor is called, with the title
            // and body text from resources.
            new InfoAlertDialog(getContext(),
                    getResources().getString(R.string.email_report_dialog_title),
                    getResources().getString(R.string.email_report_dialog_content));
            }
        });
    }

    @Override
    public void parseResponse(JSONObject object) throws JSONException {
        super.parseResponse(object);
    }

    private void initTextViews(View view) {
        mProfileName = (TextView) view.findViewById(R.id.settings_my_profile_name);
        mProfileEmail = (TextView) view.findViewById(R.id.settings_my_profile_email);
        mProfileJoined = (TextView) view.findViewById(R.id.settings_my_profile_joined_date);
        mProfileMyCarAndModel = (TextView) view.findViewById(R.id.settings_my_profile_my_car);
        mProfileVersion = (TextView) view.findViewById(R.id.settings_my_profile_version);
        mEmailsSwitch = (Switch) view.findViewById(R.id.email_prefs_switch);
        mEmailsInfoIcon = (ImageView) view.findViewById(R.id.settings_email_weekly_report_icon2);
    }

    private void fillTextViews() {
        String profileName = getProfileName();
        // The email row shows the session's id value.
        String profileEmail = sessionManager.getId();
        String profileJoined = getProfileJoined();
        String profileMyCarAndModel = getProfileMyCarAndModel();

        mProfileName.setText(profileName);
        mProfileEmail.setText(profileEmail);

        checkEmpty(mProfileJoined, profileJoined);
        checkEmpty(mProfileMyCarAndModel, profileMyCarAndModel);

        String stringVersion = String.valueOf(CommonUtils.getAppVersion());
        // The version is appended after a colon to whatever label text the layout holds, so this
        // is meant to run once per created view.
        mProfileVersion.setText(mProfileVersion.getText() + ": " + stringVersion);
    }

    private void checkEmpty(TextView mProfileSetting, String profileSetting) {
        // Shows the row only for values longer than MAX_HIDDEN_LENGTH. Shorter ones remove it from
        // layout with GONE.
        if (profileSetting.length() > MAX_HIDDEN_LENGTH) {
            mProfileSetting.setVisibility(View.VISIBLE);
            mProfileSetting.setText(profileSetting);
        } else {
            mProfileSetting.setVisibility(View.GONE);
        }
    }

    public String getProfileName() {
        String firstName = sessionManager.getFirstName();
        String lastName = sessionManager.getLastName();

        // Both names are joined with one space; an empty first name therefore yields a leading
        // space.
        return firstName.concat(" ").concat(lastName);
    }

    private String getProfileJoined() {
       // Values of nine characters or fewer return an empty string, which checkEmpty then hides.
       if (sessionManager.getCreated().length() > MIN_LENGTH) {
           // Only the leading date part is parsed; anything after the tenth character, such as a
           // time portion, is dropped.
           String profileJoined = sessionManager.getCreated().substring(0,10);
           SimpleDateFormat parseDateFormat =
                   new SimpleDateFormat(MY_PROFILE_PARSE_DATE_PATTERN, Locale.getDefault());
           SimpleDateFormat dateFormat =
                   new SimpleDateFormat(MY_PROFILE_FORMAT_DATE_PATTERN, Locale.getDefault());
           try {
               Date date = parseDateFormat.parse(profileJoined);
               String joined = dateFormat.format(date);
               // Lower-cases the month name that was produced in the device locale.
               joined = joined.toLowerCase();
               return joined;
           } catch (ParseException e) {
               FirebaseCrashlytics.getInstance().recordException(e);
               // On a parse failure the raw ten-character text is shown instead, and the exception
               // is recorded in Crashlytics.
               return profileJoined;
           }
       }
       return "";
    }

    public String getProfileMyCarAndModel() {
        String brand = sessionManager.getBrand();
        String model = sessionManager.getModel();

        // Brand and model are joined by a space; when both are empty the result is a single space
        // of length 1, which checkEmpty hides.
        return brand.concat(" ").concat(model);
    }

    @Override
    public void onClick(View v) {
        // Only the change password row is registered with this listener, in onViewCreated.
        if (v.getId() == R.id.settings_my_profile_change_my_password) {
            changeMyPasswordClick();
        }
    }

    public void changeMyPasswordClick() {
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Settings. My Profile. Change password");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // Passes ChangePasswordFragment's canonical class name to ContentActivity.startActivity
        // with null extras.
        ContentActivity.startActivity(getContext(), ChangePasswordFragment.class.getCanonicalName(), null);
    }
    @Override
    public int getTitleId() {
        return R.string.fragment_my_profile_title;
    }

    // sets the email switch from the received email preferences
    private class EmailPrefsListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            stopLoadingAnimation();
            JSONObject jsonResponse = null;
            try {
                // Malformed JSON leaves the switch unchanged; the loading animation has already
                // been stopped above.
                jsonResponse = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // Gson re-parses the validated JSON into the response model, whose status string holds
            // the preference.
            UserGetEmailsPrefsResponse userGetEmailsPrefsResponse = new Gson().fromJson(jsonResponse.toString(), UserGetEmailsPrefsResponse.class);

            // The switch is updated only while it is on screen; a status of true in any letter
            // case checks it, and every other value unchecks it.
            if (mEmailsSwitch != null && mEmailsSwitch.isShown()){
                if(userGetEmailsPrefsResponse.getStatus().equalsIgnoreCase("true")){
                    mEmailsSwitch.setChecked(true);
                } else {
                    mEmailsSwitch.setChecked(false);
                }
            }
            LogUtils.LOGE("SwitchResponse", userGetEmailsPrefsResponse.getStatus());
        }
    }
}
