/*
 * Drives the app's settings screen. It finds and tints the views and wires up the switches. Some
 * switches store their state straight through SharedPreferencesUtils (the emergency-screen and
 * kiosk switches), and others go through the settings model, which updateView redraws from. On
 * view creation it checks runtime permissions, shows a grant-permissions row when location, phone
 * or storage access is missing, and on each tap requests the first missing group. It also asks the
 * server for a roaming status that can force roaming off and lock that switch. A shared
 * allPermissionsGranted preference is rewritten on creation, on resume and after permission
 * results, while info icons open explanation dialogs and rows open other screens inside
 * ContentActivity after logging an analytics event.
 */
package com.brasadex.elliscar.ui.common;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brasadex.elliscar.AdminReceiver;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.RoamingRequest;
import com.brasadex.elliscar.api.RoamingResponse;
import com.brasadex.elliscar.common.ProtectedAppCheck;
import com.brasadex.elliscar.model.preferences.ISettingsModel;
import com.brasadex.elliscar.ui.SettingsMyProfileFragment;
import com.brasadex.elliscar.ui.main.ContentActivity;
import com.brasadex.elliscar.ui.main.fragments.BaseSettingsFragment;
import com.brasadex.elliscar.ui.schedule.ScheduleFragment;
import com.brasadex.elliscar.ui.view.CompanyTextView;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import static com.brasadex.elliscar.common.LogUtils.LOGD;

public class SettingsFragment extends BaseSettingsFragment implements View.OnClickListener{

    /**
     * Preference key written as the string "true" or "false" through
     * SharedPreferencesUtils.updateStringPrefs, not as a boolean.
     */
    private static final String ALL_PERMISSIONS_GRANTED = "allPermissionsGranted";
    /**
     * Request code passed by RequestPermissionsTask; onRequestPermissionsResult re-reads
     * permission state only for this code.
     */
    private static final int PERMISSION_CODE = 2;
    /**
     * Minimum gap, in days, compared with getDayCountBetweenCurrentDateAndParam before the phone
     * permission counts as needing a request again.
     */
    private static final int REQUEST_PERMISSIONS_TIMEOUT = 3;
    public static final int RESULT_ENABLE_KIOSK_MODE = 11;
    /**
     * Bound by ButterKnife; made visible in onViewCreated while the session reports the service as
     * disabled.
     */
    @BindView(R.id.settings_connect_beacon)
    View beaconOption;
    CompanyTextView receiveNotifications;
    /**
     * Set in onViewCreated and refreshed in onRequestPermissionsResult;
     * checkPermissionsAndStartService reads them to pick which dialog to show.
     */
    boolean gpsPermissionMissing,phonePermissionMissing,storagePermissionMissing,cameraPermissionMissing,bluetoothPermissionMissing;
    /**
     * True only while updateView sets switch states from the model, so the debug-log and
     * Wi-Fi-only listeners can tell those programmatic changes from user taps and skip their
     * confirmation dialogs.
     */
    boolean isUpdateView;
    private RelativeLayout goToMyProfile;
    private RelativeLayout goToProtectedApps;
    private RelativeLayout goToEmergency;
    private RelativeLayout goToActivitySchedule;

    private ImageView emergencyExc;

    private SwitchCompat emergencyBtnSwitch;

    private ImageView emergencyInfo;
    private ImageView emergencyBtnInfo;
    private SwitchCompat blockCheck;
    private RelativeLayout goToRealTimeSettings;
    private ImageView realTimeSettings;

    private SwitchCompat enableOnlyWiFiModeCheckBox;

    private SwitchCompat allowRoamingCheckbox;
    private SwitchCompat enableDebugLogCheckBox;

    private ImageView defineEmergencyContactsInfo;
    private ImageView allowRoamingInfoIcon;
    private ImageView enableOnlyWiFiModeInfoIcon;
    private ImageView blockInfo;
    private ImageView enableDebugLogInfoIcon;
    private ImageView scheduleInfoButton;
    ImageView settings_enable_pop_ups_info_icon;
    ImageView settings_enable_pop_ups_check_box;
    ComponentName deviceAdmin;
    DevicePolicyManager mDpm;
    ActivityManager am;

    private static final int INFO_ICON_TEXT_COLOR_ID = R.color.settings_info_icon;

    boolean isScreenLocked = false;

    /**
     * Info icon beside the grant-permissions row; shows the same title and text as the combined
     * permission dialog.
     */
    @OnClick(R.id.info_icon_grant_permissions)
    void onPermissionInfo() {
        new InfoAlertDialog(getContext(), getString(R.string.fragment_main_request_permission_title), getString(R.string.fragment_main_request_permission_text));
    }

    @BindView(R.id.grant_permissions)
    RelativeLayout grantPermissionsView;

    /**
     * Returns true only for READ_PHONE_STATE when it is not granted and its last recorded request
     * is old enough. In that case it also stores now as the new request date, so a second call the
     * same day returns false. Every other permission, granted or not, falls through the switch and
     * yields false.
     */
    private boolean isPermissionNeedRequestAccess(@NonNull String permission) {
        if (!isPermissionGranted(permission)) {
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE:
                    // Example: with the timeout of 3, a last request 3 whole days ago gives a day
                    // count of 4, which passes; 2 days ago gives 3, which does not.
                    if (REQUEST_PERMISSIONS_TIMEOUT < getDayCountBetweenCurrentDateAndParam(getSession().getLastPhonePermissionDate())) {
                        getSession().setLastPhonePermissionDate(Calendar.getInstance().getTime());
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * Counts the whole days elapsed, plus one. A gap of 0 returns 1, and a 4-day gap returns 5.
     * A null date throws.
     */
    private int getDayCountBetweenCurrentDateAndParam(Date date) {
        Calendar calendarCurrentDate = Calendar.getInstance();
        return (int) ((calendarCurrentDate.getTimeInMillis() - date.getTime()) / DateUtils.DAY_IN_MILLIS) + 1;
    }

    /**
     * Deferred request handed to InfoAlertDialog, so requestPermissions runs with PERMISSION_CODE
     * only when the dialog runs the task; the answer arrives in onRequestPermissionsResult.
     */
    private class RequestPermissionsTask implements Runnable {
        private String[] permissions;

        private RequestPermissionsTask(String[] permissions) {
            this.permissions = permissions;
        }

        @Override
        public void run() {
            requestPermissions(permissions, PERMISSION_CODE);
        }

    }

    /**
     * Shows at most one permission dialog per call, for the first missing group in a fixed order:
     * location with phone, location, phone (plus storage and Bluetooth when storage is missing
     * too), storage, Bluetooth, camera. It does not re-read permissions itself, so the flags must
     * already be current.
     */
    private void checkPermissionsAndStartService(){
        if(gpsPermissionMissing && phonePermissionMissing){
            // With both location and phone missing, storage and Bluetooth are requested in the
            // same system prompt.
            showPermissionDialog(getString(R.string.fragment_main_request_permission_title),
                    getString(R.string.fragment_main_request_permission_text), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.BLUETOOTH});
        }else if(gpsPermissionMissing){
            if(phonePermissionMissing){
                showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_gps_and_phone),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_PHONE_STATE});

            }else {
                showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_gps),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            }
        } else if (phonePermissionMissing){
            if(storagePermissionMissing){
                    showPermissionDialog(getString(R.string.fragment_main_request_permission_title), getString(R.string.fragment_main_request_permission_text),
                            new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.BLUETOOTH});
            }else{
                showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_phone),
                        new String[]{Manifest.permission.READ_PHONE_STATE});
            }
        }else if(storagePermissionMissing){
            showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_storage),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }else if(bluetoothPermissionMissing){
            showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_gps),
                    new String[]{Manifest.permission.BLUETOOTH});
        } else if (cameraPermissionMissing){
            showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_camera),
                    new String[]{Manifest.permission.CAMERA});
        } else {
            // Reached only when every flag is false; here "true" is stored without consulting the
            // emergency contacts.
            grantPermissionsView.setVisibility(View.GONE);
            SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "true");
        }
    }

    /**
     * The returned dialog is not used by callers in this class.
     */
    private Dialog showPermissionDialog(String title, String text, String[] permissions) {
        return new InfoAlertDialog(getContext(), title, text, new RequestPermissionsTask(permissions));
    }

    /**
     * Uses getContext(), so it needs the fragment to be attached.
     */
    private boolean isPermissionGranted(@NonNull String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true for an empty array because the loop never runs, so a request that yields no
     * results counts as fully granted here.
     */
    private boolean isPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry skips the whole refresh, leaving the flags and the grant row as they
        // were.
        if (isPermissionsGranted(grantResults)) {

            if (requestCode == PERMISSION_CODE) {
                gpsPermissionMissing = !isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
                phonePermissionMissing = !isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
                // Storage access counts as missing only below Android 11 (API 30); from then on
                // this flag is false.
                storagePermissionMissing = Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                cameraPermissionMissing = !isPermissionGranted(Manifest.permission.CAMERA);

                // In both branches the stored flag follows only the emergency-contact check:
                // "false" when some contact lacks a number, otherwise "true". The permission flags
                // decide only whether the grant row is visible, and camera and Bluetooth do not
                // affect it.
                if (gpsPermissionMissing == true || phonePermissionMissing == true || storagePermissionMissing == true) {
                    grantPermissionsView.setVisibility(View.VISIBLE);
                    if (showEmergencyExclamation()) {
                        SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "false");
                    }else if (!showEmergencyExclamation())  {
                        SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "true");
                    }
                } else {
                    grantPermissionsView.setVisibility(View.GONE);
                    if (showEmergencyExclamation()) {
                        SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "false");
                    }else if (!showEmergencyExclamation())  {
                        SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "true");
                    }
                }
            }
        }
    }

    /**
     * Each tap re-enters checkPermissionsAndStartService, which presents the next missing group.
     */
    @OnClick(R.id.grant_permissions_button)
    void grantPermissions() {
        checkPermissionsAndStartService();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the @BindView fields and @OnClick handlers before initViews and setColorInfoIcons
        // use the views; initViews then reassigns grantPermissionsView to the same id.
        ButterKnife.bind(this, view);
        initViews(view);

        // Each flag is true when its permission is missing.
        gpsPermissionMissing = !isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        phonePermissionMissing = !isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
        storagePermissionMissing = Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bluetoothPermissionMissing = isPermissionNeedRequestAccess("android.permission.BLUETOOTH");
        cameraPermissionMissing = !isPermissionGranted(Manifest.permission.CAMERA);

        // Runs after initViews so the info icons it tints are already assigned.
        setColorInfoIcons();

        // This only ever makes the beacon row visible; nothing in this class hides it.
        if (!getSession().isServiceEnable()) {
            beaconOption.setVisibility(View.VISIBLE);
        }

        // Only location, phone and storage decide the grant row's visibility here.
        if (gpsPermissionMissing == true || phonePermissionMissing == true || storagePermissionMissing == true) {
            grantPermissionsView.setVisibility(View.VISIBLE);
            SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "false");
            if (showEmergencyExclamation()) {
                SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "false");
            }else if (!showEmergencyExclamation())
            {
                SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "true");}
        } else {
            grantPermissionsView.setVisibility(View.GONE);

            if (showEmergencyExclamation()) {
                SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "false");
                          }else if (!showEmergencyExclamation())
            {
                SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "true");
            }

        }

        // deviceAdmin, mDpm and am are created here. isScreenLocked dereferences am, so it must
        // not run before this point.
        deviceAdmin =  new ComponentName(getActivity(), AdminReceiver.class);
        mDpm = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        // The roaming status decides whether the roaming switch can be changed
        addRequest(new RoamingRequest(getSession().getUserID(), getSession().getPassword(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body is logged before parsing; a body that is not valid JSON makes Gson
                // throw inside this listener.
                LOGD(TAG, response);
                // The loading animation stops here on success and in the error listener below, so
                // it ends however the request finishes.
                stopLoadingAnimation();
                // Status 1 forces roaming off and greys out the switch so it can't be changed.
                // Status 0 lets the user change it and refreshes the switches from the stored
                // choice. Any other value changes nothing.
                RoamingResponse roamingResponse =
                        new Gson().fromJson(response, RoamingResponse.class);
                ISettingsModel settingsModel = getSettingsModel();
                if (roamingResponse.getRoamingStatus() == 1) {
                    settingsModel.setAllowRoaming(false);
                    // updateView redraws the switch from the model, now false; it returns early by
                    // itself if the fragment is detached.
                    updateView();
                    // getResources on a detached fragment throws, so the tinting stops here if the
                    // response arrives after the fragment has left its activity.
                    if (!isAdded()) return;
                    allowRoamingCheckbox.setClickable(false);
                    // The lighter-gray MULTIPLY tint replaces the on/off colors from
                    // setSwitchColors, marking the switch as locked.
                    allowRoamingCheckbox.getThumbDrawable()
                            .setColorFilter(getResources().getColor(R.color.aviva_lighter_gray), PorterDuff.Mode.MULTIPLY);
                    allowRoamingCheckbox.getTrackDrawable()
                            .setColorFilter(getResources().getColor(R.color.aviva_lighter_gray), PorterDuff.Mode.MULTIPLY);
                }

                if (roamingResponse.getRoamingStatus() == 0) {
                    // Restores clickability after an earlier lock; updateView then reapplies the
                    // normal switch colors through setSwitchColors, replacing the gray tint.
                    allowRoamingCheckbox.setClickable(true);
                    updateView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors change no switch state; only the animation stops.
                stopLoadingAnimation();
            }
        }));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so returning from the emergency list updates both the icon
        // and the stored flag.
        emergencyExc.setVisibility(showEmergencyExclamation() ? View.VISIBLE : View.INVISIBLE);
        if (showEmergencyExclamation()) {
            SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "false");
        }else if (!showEmergencyExclamation())
        {
            SharedPreferencesUtils.updateStringPrefs(ALL_PERMISSIONS_GRANTED, "true");}
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        // Same id as the ButterKnife binding, so the field holds the same view either way.
        grantPermissionsView = v.findViewById(R.id.grant_permissions);

        enableDebugLogInfoIcon = v.findViewById(R.id.advances_statistics_icon);
        enableDebugLogCheckBox = v.findViewById(R.id.advances_statistics_arrow);

        enableOnlyWiFiModeInfoIcon = v.findViewById(R.id.only_use_wifi_icon);
        enableOnlyWiFiModeCheckBox = v.findViewById(R.id.only_use_wifi_arrow);

        goToMyProfile = (RelativeLayout) v.findViewById(R.id.setting_my_profle);

        goToProtectedApps = v.findViewById(R.id.setting_protected_apps);
        // The protected-apps row is hidden when ProtectedAppCheck.checkPowerSaverIntent returns
        // false, though setOnClickListener still registers it.
        if(!ProtectedAppCheck.checkPowerSaverIntent(getContext())) {
            goToProtectedApps.setVisibility(View.GONE);
        }

        allowRoamingInfoIcon = v.findViewById(R.id.allow_roaming_icon);
        allowRoamingCheckbox = v.findViewById(R.id.allow_roaming_arrow);

        defineEmergencyContactsInfo = v.findViewById(R.id.define_emergency_contacts_icon);
        goToEmergency = (RelativeLayout) v.findViewById(R.id.setting_define_emergency_contacts);

        emergencyExc = v.findViewById(R.id.define_emergency_contacts_red_icon);
        emergencyExc.setVisibility(showEmergencyExclamation() ? View.VISIBLE : View.INVISIBLE);

        // Same view id as emergencyExc, so tapping the red exclamation icon opens the emergency
        // info dialog.
        emergencyInfo = v.findViewById(R.id.define_emergency_contacts_red_icon);
        emergencyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmergencyInfo();
            }
        });

        //Settings Schedule Section
        goToActivitySchedule = (RelativeLayout) v.findViewById(R.id.setting_activity_schedule);
        scheduleInfoButton = v.findViewById(R.id.activity_schedule_icon);

        emergencyBtnInfo = v.findViewById(R.id.emergency_btn_icon);
        emergencyBtnSwitch = v.findViewById(R.id.emergency_btn_arrow);
        // Stored directly in preferences rather than in the settings model; defaults to on when
        // nothing is saved.
        boolean allowEmergencyScreen = SharedPreferencesUtils.getBoolPrefs("allow_emergency_screen_auto", true);
        // The listener is attached only afterwards, so this initial setChecked writes nothing back
        // and the colors are set by hand.
        emergencyBtnSwitch.setChecked(allowEmergencyScreen);
        setSwitchColors(emergencyBtnSwitch, allowEmergencyScreen);

        emergencyBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmergencyBtnInfoDialog();
            }
        });

        emergencyBtnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Setting the same value again does not re-fire this listener, since
                // CompoundButton.setChecked ignores an unchanged state.
                emergencyBtnSwitch.setChecked(b);
                SharedPreferencesUtils.updateBoolPrefs("allow_emergency_screen_auto", b);
                setSwitchColors(emergencyBtnSwitch, b);

            }
        });

        realTimeSettings = v.findViewById(R.id.real_time_settings_icon);
        goToRealTimeSettings = (RelativeLayout) v.findViewById(R.id.setting_real_time_settings);

        realTimeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRealTimeInfo();
            }
        });
        // The real-time row and its icon get their own listeners here rather than through
        // setOnClickListener.
        goToRealTimeSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToRealTimeSettings();
            }
        });

        blockInfo = v.findViewById(R.id.block_calls_texts_icon);
        blockCheck = v.findViewById(R.id.block_calls_texts_arrow);
        // Defaults to off when nothing is saved.
        boolean allowKioskMode = SharedPreferencesUtils.getBoolPrefs("allow_kiosk_mode", false);
        // The listener is attached below, so setting the initial state here does not write back to
        // preferences.
        if(!allowKioskMode)
        {
            blockCheck.setChecked(false);
            setSwitchColors(blockCheck, false);
        }else if(allowKioskMode) {
            blockCheck.setChecked(true);
            setSwitchColors(blockCheck, true);
        }

        blockInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new InfoAlertDialog(getActivity(),
                        getResources().getString(R.string.block_calls_info),
                        getResources().getString(R.string.block_calls_dialog));
            }
        });
        // bringToFront moves the info icon to the top of its parent's drawing and touch order, so
        // it gets taps where it overlaps sibling views; invalidate then redraws the root.
        blockInfo.bringToFront();
        v.invalidate();

        // Only stores the kiosk flag and recolors the switch; lock task mode itself is not touched
        // here.
        blockCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                blockCheck.setChecked(b);
                SharedPreferencesUtils.updateBoolPrefs("allow_kiosk_mode", b);
                setSwitchColors(blockCheck, b);
            }
        });

        enableDebugLogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A user who switches this on, rather than updateView, must confirm first.
                // Activate keeps the checked state and colors it on. Cancel unchecks the switch,
                // which re-enters this listener with false and takes the else branch, then calls
                // switchDebugLog, which inverts the stored value and redraws through updateView.
                if (b && !isUpdateView) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(compoundButton.getContext());
                    builder.setMessage(R.string.fragment_settings_enable_debug_log_info);
                    builder.setPositiveButton(R.string.activate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setSwitchColors(enableDebugLogCheckBox, true);
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setSwitchColors(enableDebugLogCheckBox, false);
                            enableDebugLogCheckBox.setChecked(false);
                            switchDebugLog();
                            dialogInterface.cancel();
                        }
                    });
                    builder.show();

                } else {
                    // Turning the switch off, or any change made by updateView, only recolors it.
                    setSwitchColors(enableDebugLogCheckBox, b);
                }

            }
        });

        allowRoamingCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only recolors; the stored roaming value changes through allowRoaming from
                // onClick.
                setSwitchColors(allowRoamingCheckbox, b);
            }
        });

        enableOnlyWiFiModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same confirmation flow as the debug-log switch, with enableOnlyWiFiMode
                // inverting the stored Wi-Fi-only value on Cancel.
                if (b && !isUpdateView) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(compoundButton.getContext());
                    builder.setMessage(R.string.fragment_settings_enable_wi_fi_mode_info);
                    builder.setPositiveButton(R.string.activate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setSwitchColors(enableOnlyWiFiModeCheckBox, true);
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setSwitchColors(enableOnlyWiFiModeCheckBox, false);
                            enableOnlyWiFiModeCheckBox.setChecked(false);
                            enableOnlyWiFiMode();
                            dialogInterface.cancel();
                        }
                    });
                    builder.show();

                } else {
                    setSwitchColors(enableOnlyWiFiModeCheckBox, b);
                }
            }
        });
    }

    /**
     * MULTIPLY tints the existing thumb and track drawables. On uses icons_trips for the thumb and
     * light_blue for the track, and off uses the same gray for both. Each call replaces the
     * previous filter, which is how updateView removes the locked roaming tint.
     */
    private void setSwitchColors(SwitchCompat switchCompat, boolean b) {
        if (b) {
            switchCompat.getThumbDrawable()
                    .setColorFilter(getResources().getColor(R.color.icons_trips), PorterDuff.Mode.MULTIPLY);
            switchCompat.getTrackDrawable()
                    .setColorFilter(getResources().getColor(R.color.light_blue), PorterDuff.Mode.MULTIPLY);
        } else {
            switchCompat.getThumbDrawable()
                    .setColorFilter(getResources().getColor(R.color.aviva_light_gray), PorterDuff.Mode.MULTIPLY);
            switchCompat.getTrackDrawable()
                    .setColorFilter(getResources().getColor(R.color.aviva_light_gray), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Reports whether the task is in lock task mode. It reads am, assigned in onViewCreated, so it
     * must not be called earlier.
     */
    private boolean isScreenLocked() {
        // Lock task mode is only available from Lollipop on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (am.isInLockTaskMode()) {
                return true;
            }
            else {
                return false;
            }
        }

        return false;
    }

    /**
     * Acts only when enabled is false: on Lollipop and later it leaves lock task mode and restores
     * the system bars. Any exception is caught and printed, so the fragment keeps running.
     */
    private void enableKioskMode(boolean enabled, DevicePolicyManager manager) {
        try {
            if (!enabled) {
                // Lock task mode is only available from Lollipop on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().stopLockTask();
                    showSystemUI();
                    LOGD(TAG, "Unlock Screen");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The flags are set together because setSystemUiVisibility replaces the previous flag set
     * rather than adding to it.
     */
    private void hideSystemUI() {
        // Enables sticky immersive mode.
        View decorView = getActivity().getWindow().getDecorView();

        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |

                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |

                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |

                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |

                View.SYSTEM_UI_FLAG_FULLSCREEN |

                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


    }

    /**
     * Because the flag set is replaced, dropping the fullscreen and hide-navigation flags brings
     * the status and navigation bars back, while layout stability and sticky immersion stay.
     */
    private void showSystemUI() {
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

    }

    /**
     * Checks each name in emergencies_array, taken as the text before an entry's first comma, and
     * returns true at the first name with no usable saved number. Example: with entries named A
     * and B and saved emergencies {"A,123"}, A has a number, but B finds no entry and gets null,
     * so the result is true. An empty array gives false.
     */
    private boolean showEmergencyExclamation() {
        boolean showExc = false;
        String[] emergencies = getResources().getStringArray(R.array.emergencies_array);
        for (int i = 0; i < emergencies.length; i++) {
            String name = emergencies[i].split(",")[0];
            showExc = isEmergencyNrEmpty(name);
            if (showExc) {
                break;
            }
        }
        LOGD(TAG, "showEmergencyExclamation = " + showExc);
        return showExc;
    }

    private boolean isEmergencyNrEmpty(final String name) {
        String phoneNr = getPhoneNr(name);
        // A missing entry (null) and a number of a single space both count as empty; any other
        // stored value counts as set.
        return phoneNr != null ? phoneNr.equals(" ") : true;
    }

    @Nullable
    private String getPhoneNr(final String name) {
        // Each saved entry is read as name,number. An entry with nothing after its first comma
        // splits into one part, and index 1 then throws. If several entries share a name, the
        // set's iteration order decides which number is returned, and a null set gives null.
        Set<String> savedEmergencies =
                SharedPreferencesUtils.getSavedEmergencies();
        if (savedEmergencies != null) {
            for (String emergency : savedEmergencies) {
                if (emergency.split(",")[0].equals(name) && emergency.split(",")[1] != null) {
                    return emergency.split(",")[1];
                }
            }
        }
        return null;
    }

    /**
     * Overrides the base hook to route taps on these views to onClick. Every element must already
     * be assigned by initViews, since a null entry throws when the loop calls setOnClickListener
     * on it.
     */
    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();

        View[] viewsToClick = new View[]{
                enableDebugLogInfoIcon,
                enableDebugLogCheckBox,
                enableOnlyWiFiModeInfoIcon,
                enableOnlyWiFiModeCheckBox,
                allowRoamingCheckbox,
                allowRoamingInfoIcon,
                goToEmergency,
                defineEmergencyContactsInfo,
                goToMyProfile,
                goToProtectedApps,
                goToActivitySchedule,
                scheduleInfoButton,
        };

        for (View view : viewsToClick) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Applies the settings_info_icon color filter to three of the info icons; the others keep
     * their drawable colors.
     */
    private void setColorInfoIcons() {
        final int colorIconText =
                ContextCompat.getColor(getActivity(), INFO_ICON_TEXT_COLOR_ID);
        ImageView[] infoIcons = new ImageView[]{
                enableDebugLogInfoIcon, enableOnlyWiFiModeInfoIcon, scheduleInfoButton
        };
        for (ImageView infoIcon : infoIcons) {
            infoIcon.setColorFilter(colorIconText);
        }
    }

    @Override
    protected void updateView() {
        // Also called from the roaming response callback, so it returns early when the fragment
        // has no activity or is detached.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // Brackets the setChecked calls so the switch listeners treat them as programmatic and
        // skip their confirmation dialogs.
        isUpdateView = true;
        ISettingsModel settingsModel = getSettingsModel();

        settingsModel.getNotification();

        enableDebugLogCheckBox.setChecked(settingsModel.getDebugLog());
        setSwitchColors(enableDebugLogCheckBox, settingsModel.getDebugLog());

        enableOnlyWiFiModeCheckBox.setChecked(settingsModel.getOnlyWiFiMode());
        setSwitchColors(enableOnlyWiFiModeCheckBox, settingsModel.getOnlyWiFiMode());

        allowRoamingCheckbox.setChecked(settingsModel.getAllowRoaming());
        setSwitchColors(allowRoamingCheckbox, settingsModel.getAllowRoaming());

        isUpdateView = false;
    }

    /**
     * Logs the select_content event, inverts the pop-ups setting in the model, then redraws the
     * switches.
     */
    private void receiveNotificationsClick() {
        ISettingsModel settingsModel = getSettingsModel();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Settings. Change end trip notification enable");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        settingsModel.setPopUps(!settingsModel.getPopUps());
        updateView();
    }

    /**
     * Inverts the stored debug-log flag and records the current time as its last activation in
     * either direction. It then writes a line with that time through
     * BaseBeaconService.sendLogWriter and redraws. Both onClick and the confirm dialog's Cancel
     * button call it.
     */
    private void switchDebugLog() {
        ISettingsModel settingsModel = getSettingsModel();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Settings. Change debug log enable");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        boolean isCurrentDebugLog = settingsModel.getDebugLog();
        settingsModel.setDebugLog(!isCurrentDebugLog);
        settingsModel.setLastTimeDebugLogActivated(System.currentTimeMillis());
        BaseBeaconService.sendLogWriter(TAG, -1.0F, "advancedStats setLastTimeDebugLogActivated = " + System.currentTimeMillis());
        updateView();
    }

    /**
     * Inverts the stored roaming choice without logging analytics; a roaming response with status
     * 1 sets it back to false.
     */
    private void allowRoaming() {
        ISettingsModel settingsModel = getSettingsModel();
        settingsModel.setAllowRoaming(!settingsModel.getAllowRoaming());
        updateView();
    }

    /**
     * Logs an analytics event, then inverts the stored Wi-Fi-only flag; onClick and the confirm
     * dialog's Cancel button both call it.
     */
    private void enableOnlyWiFiMode() {
        ISettingsModel settingsModel = getSettingsModel();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Settings. Only WiFi mode enable");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        settingsModel.setOnlyWiFiMode(!settingsModel.getOnlyWiFiMode());
        updateView();
    }

    /**
     * Dispatches by view id for the views registered in setOnClickListener; ids with no case do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.define_emergency_contacts_icon:
                showEmergencyInfo();
                break;
            case R.id.real_time_settings_icon:
                showRealTimeInfo();
                break;
            case R.id.real_time_settings_arrow:
                goToRealTimeSettings();
                break;
            case R.id.setting_log_out:
                logOutClick();
                break;
            case R.id.setting_protected_apps:
                ProtectedAppCheck.startPowerSaverIntent(getContext(), getActivity(), true);
                break;
            case R.id.setting_my_profle:
                goToMyProfile();
                break;
            case R.id.setting_activity_schedule:
                goToActivitySchedule();
                break;
            case R.id.setting_rate_the_app:
                evaluateTheAppClick();
                break;
            case R.id.setting_define_emergency_contacts:
                goToEmergency();
                break;
            case R.id.only_use_wifi_icon:
                clickEnableOnlyWiFiModeInfoIcon();
                break;
            case R.id.only_use_wifi_arrow:
                enableOnlyWiFiMode();
                break;
            case R.id.advances_statistics_icon:
                clickEnableDebugLogInfoIcon();
                break;
            case R.id.advances_statistics_arrow:
                switchDebugLog();
                break;
            case R.id.allow_roaming_icon:
                clickRoamingInfoIcon();
                break;
            case R.id.allow_roaming_arrow:
                allowRoaming();
                break;
            case R.id.activity_schedule_icon:
                clickScheduleInfoIcon();
                break;
        }
    }

    /**
     * Unlike the other info dialogs here, this one calls show() on the InfoAlertDialog it builds.
     */
    private void clickRoamingInfoIcon () {
        new InfoAlertDialog(getActivity(),
                getResources().getString(R.string.roaming_dialog_title),
                getResources().getString(R.string.roaming_dialog_desc)).show();
    }

    /**
     * Builds an InfoAlertDialog from two string resources and calls nothing on it afterwards, like
     * most helpers below.
     */
    private void showAppStatusInfoDialog() {
        new InfoAlertDialog(
                getContext(),
                getString(R.string.fragment_settings_enable_notification),
                getString(R.string.fragment_settings_notifications_dialog_message));
    }

    private void showEmergencyBtnInfoDialog() {
        new InfoAlertDialog(
                getContext(),
                getString(R.string.emergency_btn),
                getString(R.string.emergency_btn_dialog_text));
    }


    private void clickScheduleInfoIcon () {
            new InfoAlertDialog(
                    getContext(),
                    getString(R.string.schedule_title),
                    getString(R.string.schedule_info));
        }


    private void clickNotificationInfoIcon () {
        new InfoAlertDialog(
                getContext(),
                getString(R.string.fragment_settings_enable_notification),
                getString(R.string.fragment_settings_enable_notification_info));
    }

    private void clickPopUpsInfoIcon () {
        new InfoAlertDialog(
                getContext(),
                getString(R.string.fragment_settings_enable_pop_ups),
                getString(R.string.fragment_settings_enable_pop_ups_info));
    }

    private void clickEnableDebugLogInfoIcon () {
        new InfoAlertDialog(
                getContext(),
                getString(R.string.fragment_settings_enable_debug_log),
                getString(R.string.fragment_settings_enable_debug_log_info));
    }

    private void clickEnableOnlyWiFiModeInfoIcon () {
        new InfoAlertDialog(
                getContext(),
                getString(R.string.fragment_settings_enable_wi_fi_only),
                getString(R.string.fragment_settings_enable_wi_fi_mode_info));
    }

    private void clickEnableSoundsModeInfoIcon () {
        new InfoAlertDialog(
                getContext(),
                getString(R.string.fragment_settings_enable_sounds),
                getString(R.string.fragment_settings_enable_sounds_mode_info));
    }

    /**
     * Each navigation method logs a select_content event whose item_id names the screen, then
     * opens ContentActivity with that fragment's canonical class name and no extras.
     */
    private void goToMyProfile() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Settings. My Profile");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        ContentActivity.startActivity(getContext(), SettingsMyProfileFragment.class.getCanonicalName(), null);
    }

    private void goToEmergency() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Settings. Activity Emergency List");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        ContentActivity.startActivity(getContext(), EmergencyList.class.getCanonicalName(), null);
    }

    /**
     * Logs the analytics event before building the dialog, as showRealTimeInfo does.
     */
    private void showEmergencyInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Settings. Emergency Info Dialog");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        new InfoAlertDialog(getContext(),
                getResources().getString(R.string.emergency_info_title),
                getResources().getString(R.string.emergency_info_content));
    }

    private void goToActivitySchedule () {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Activity Suspension Schedule");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        ContentActivity.startActivity(getContext(), ScheduleFragment.class.getCanonicalName(), null);
    }

    /**
     * Reached from the real-time row's own listener set in initViews.
     */
    private void goToRealTimeSettings() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Settings. Activity Real Time");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        ContentActivity.startActivity(getContext(), RealTimeSettingsFragment.class.getCanonicalName(), null);
    }

    private void showRealTimeInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Settings. Real Time Info Dialog");
        mFirebaseAnalytics.logEvent("select_content", bundle);
        new InfoAlertDialog(getContext(),
                getResources().getString(R.string.real_time_settings_dialog_info_title),
                getResources().getString(R.string.real_time_settings_dialog_info_desc));
    }

    private void getAdminRights() {

    }
}
