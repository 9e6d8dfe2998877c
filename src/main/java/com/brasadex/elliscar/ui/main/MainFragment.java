/*
 * Runs the app's home screen, which shows either a status circle with trip and distance totals or,
 * while a trip is judged under way, a live speedometer with a risk bar and speed-limit signs.
 * updateShowSpeedometerOrStandardHome picks the screen from the "rt2", "service_active" and
 * schedule settings, GPS state and recent beacon or speed activity. It is rerun from onResume,
 * from the "tripStarted" preference listener and from the provider and beacon receivers. Location
 * fixes flow through one LocationCallback into the needle, the risk bar, its gradient, coin
 * rewards and the signs, compared against a speed limit that arrives by broadcast. Receivers and
 * location updates start in onResume and stop in onPause, while onStart queues account requests
 * whose history answer refreshes the totals.
 */
package com.brasadex.elliscar.ui.main;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.NotificationBroadcastReceiver;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.HistoryStringRequest;
import com.brasadex.elliscar.api.objects.AppVersion;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.common.Power;
import com.brasadex.elliscar.common.ProtectedAppCheck;
import com.brasadex.elliscar.common.cameraKotlin.CameraKotlinActivity;
import com.brasadex.elliscar.model.AppVersionDao;
import com.brasadex.elliscar.model.beaconModel.VersionRequest;
import com.brasadex.elliscar.model.beaconModel.VersionResponse;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.model.settings.SettingsListRequest;
import com.brasadex.elliscar.model.settings.SettingsListResponse;
import com.brasadex.elliscar.ui.Challenge.ChallengeApi.ChallengeRequest;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.ui.emergency.TypeKit;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.schedule.ScheduleFragment;
import com.brasadex.elliscar.ui.trips.TripsFragment;
import com.brasadex.elliscar.utils.CompressedImageTask;
import com.brasadex.elliscar.utils.RiskGradientGenerator;
import com.brasadex.elliscar.utils.ScheduleUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google API client connection callbacks, which here only log, and a
 * SharedPreferences change listener registered in onViewCreated on the "ellis_car_prefs" file. The
 * host activity is cast to MainFragmentInteface for coin rewards and to show the action bar, so it
 * must implement that interface or those calls throw ClassCastException.
 */
public class MainFragment extends BaseMainFragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "MainFragment";
    /**
     * Preference keys for the cached history totals that initViews shows before the history
     * request answers. Both are saved with updateIntPrefs, so distance loses its fraction between
     * launches: a parsed 12.7 km is stored and later restored as 12.
     */
    private static final String TRIPS_KEY = "tripsKey";
    private static final String DISTANCE_KEY = "distanceLey";
    private static final String GPS_STATUS_KEY = "status";

    /**
     * Request code that RequestPermissionsTask passes to requestPermissions;
     * onRequestPermissionsResult reruns automaticallyStartMovementService only for this code and
     * only when every result in the array is granted.
     */
    private static final int PERMISSION_CODE = 2;
    /**
     * Matched by the switch in onRequestPermissionsResult, where a denied or cancelled result
     * opens the app's page in system settings.
     */
    private static final int REQUEST_PERMISSIONS = 10;

    /**
     * Client built by buildGoogleApiClient when startOrStopGPSRegistering finds it or the fused
     * client missing. It is separate from googleApiClient below, which initGoogleApiClient builds
     * once and then reconnects on every call.
     */
    private GoogleApiClient mGoogleApiClient;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * Previous fix, kept so a fix that reports zero speed can be replaced by distance over time
     * since this one.
     */
    private Location lastLoc;
    /**
     * Wall-clock time in milliseconds at which the previous fix was handled; it is the handling
     * time, not the fix's own time stamp.
     */
    long lastLocDate;
    /**
     * GPS provider state, refreshed from LocationManager by several methods and overwritten by
     * GPSBroadcastReceiver from the service status string, so updateView reads whichever source
     * set it last.
     */
    private boolean isGPSEnable;
    private GoogleApiClient googleApiClient;
    private SharedPreferences sharedPreferences;

    private TextView speedLimitTextView;
    private TextView speedCurrentTextView;
    private TextView kmhTextView;
    private TextView distanceTextView;
    private TextView tripsTextView;
    private RelativeLayout mainFragmentView;
    private RelativeLayout container;
    private RelativeLayout mainFragmentSpeedometer;
    private RelativeLayout riskLevel;
    private RelativeLayout riskText;
    private RelativeLayout riskLevelBarHiddenRectangle;
    private Switch serviceActiveButton;
    private TextView beaconTextView;
    private TextView limitDev;
    private TextView circleText;
    private Button buttonCreateWidget;
    private View view;

    private ImageView needle;
    private ImageView speedometer;
    private ImageView speedometerBackground;
    private ImageView mainBackgroundImage;
    private ImageView mainCircle;
    private ImageView rotationCircle;
    private ImageView tripCircle;
    private ImageView speedSignGreen;
    private ImageView speedSignRed;
    private ImageView speedSignOrange;
    private ImageView speedSignBg;

    /**
     * True only after showSpeedometer has shown the speedometer layout with tripStarted read back
     * as true; GPSBroadcastReceiver needs it before clearing the container background.
     */
    private boolean tripOnGoing;

    private TextureView mFrontCameraTexture;
    private Camera mFrontCamera;
    private Spring spring;
    private SpringSystem springSystem;
    /**
     * Record which colored sign setSpeedLimitSign made visible last; at most one of the three is
     * true at a time.
     */
    private boolean greenSignVisible;
    private boolean redSignVisible;
    private boolean orangeSignVisible;

    // dynamic risk level bar
    private float currentSpeed;
    /**
     * Latest limit from the alert broadcast, compared directly with currentSpeed in km/h. It is 0
     * until a broadcast arrives, and the location callback only draws the risk bar, color and
     * signs while it is above 0.
     */
    private int currentSpeedLimit;
    /**
     * Totals shown in the circles: restored from preferences in initViews and replaced by
     * parseResponse when the history request answers.
     */
    private int trips;
    private double distance;
    private RiskGradientGenerator riskGradientGenerator;
    /**
     * Needle rotation animator from the most recent animateNeedleTo call; each call builds a new
     * one.
     */
    private ObjectAnimator currentAnimation;

    /**
     * Receivers are created here and again in onResume, because unregisterAllReceivers sets each
     * field to null after a successful unregister.
     */
    private BroadcastReceiver gpsBroadcastReceiver = new GPSBroadcastReceiver();
    private BroadcastReceiver realTimeAlertBroadcastReceiver = new RealTimeAlertBroadcastReceiver();
    private BroadcastReceiver beaconStatusBroadcastReceiver = new BeaconStatusBroadcastReceiver();
    private BroadcastReceiver mGpsSwitchStateReceiver = new GPSSwitchStateReceiver();
    private BroadcastReceiver notificationBroadcastReceiver = new NotificationBroadcastReceiver();

    private boolean allPermissionsGranted = false;
    private boolean cameraPermGranted = false;
    /**
     * Gates coin rewards and speed signs in the location callback.
     * updateShowSpeedometerOrStandardHome and startOrStopGPSRegistering both write it, so
     * whichever of the two ran last decides its value.
     */
    private boolean realTimeTripOngoing = false;
    private boolean gpsPermissionAskedOnce = false;
    /**
     * Set when a permission dialog for that permission is shown from this screen;
     * cameraPermAskedOnce is also set when a camera result comes back.
     */
    private boolean cameraPermAskedOnce = false;
    private boolean storagePermAskedOnce = false;
    private boolean btPermAskedOnce = false;
    private boolean audioPermAskedOnce = false;
    private boolean phonePermAskedOnce = false;
    private boolean contactsPermsAskedOnce = false;

    /**
     * Pixel height of the rectangle covering the risk bar, stepped toward the targets in speeds by
     * animateRiskBar; it starts at 1 and has no upper or lower clamp.
     */
    private int riskCoverHeight = 1;
    /**
     * Index into speeds and rawSpeeds of the target that spring frames step toward; animateRiskBar
     * moves it after starting each spring.
     */
    private int speedsCnt = 0;
    /**
     * System time of the last fix that had a positive speed limit, used to size coin rewards; 0
     * until such a fix arrives.
     */
    private long lastTimeGPSUpdated = 0;

    /**
     * Time stamp in milliseconds carried by the alert broadcast with the limit; speed signs show
     * only while the device clock is less than 10 s past it.
     */
    private long currentSpeedLimitTimeRecorded = 0;

    /**
     * Handler bound to the looper of the thread that constructs the fragment;
     * updateRealTimeAlertGUI posts myRunnable to it.
     */
    private final Handler myHandler = new Handler();

    private PowerManager mPowerManager;
    /**
     * Every acquire and release checks this lock for null first, and each release also checks
     * isHeld, so the several lifecycle methods that release it do not release a lock that is not
     * held.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * True while the alert slide menu is expanded; the alerts button reads it to choose between
     * opening and closing.
     */
    private boolean slideAlertsOpen = false;

    /**
     * Saved in onResume from the rationale state of fine location.
     */
    private boolean showRationale;

    /**
     * Real-time controls bound in initViews: the slide menu with its on and off choices, hint
     * views and the camera and alerts buttons.
     */
    private LinearLayout mAlertSlide;
    private ImageView mAlertOnSubMenu;
    private ImageView mAlertOffSubMenu;
    private TextView mAlertTextView;
    private LinearLayout mAlertHintView;
    private LinearLayout mCamHintView;
    private TextView mCamTextView;
    private Button mCamBtn;
    private Button mAlertsBtn;

    boolean isGPS = false;
    /**
     * True while a GPS settings prompt from EnableGPSAutomatically is considered pending, so
     * repeated status refreshes do not start another one.
     */
    boolean gpsDialogDisplayed = false;

    /**
     * rawSpeeds gets the truncated km/h speed of every fix, even fixes with no known limit.
     */
    private ArrayList<Integer> rawSpeeds = new ArrayList<>();
    /**
     * Cover-height targets, one per fix that had a positive limit, so this list can be shorter
     * than rawSpeeds.
     */
    private ArrayList<Integer> speeds = new ArrayList<>();

    /**
     * Placeholder arrays, replaced in generateGradients by arrays from RiskGradientGenerator; the
     * sizes written here are not kept. setRiskColor picks one per band of speed as a percentage of
     * the limit.
     */
    private int[] colors10_20 = new int[45];
    private int[] colors20_30 = new int[33];
    private int[] colors30_40 = new int[22];
    private int[] colors40_50 = new int[43];
    private int[] colors50_60 = new int[50];
    private int[] colors60_70 = new int[62];
    private int[] colors70_80 = new int[50];
    private int[] colors80_90 = new int[53];
    private int[] colors90_99 = new int[53];
    private int[] colors0_10 = new int[32];
    private int[] colors100 = new int[1];

    private int ss = 5;

    /**
     * Set by showCameraMode when the camera screen is opened from real-time mode.
     */
    private boolean leftRegularRT = false;
    /**
     * Read by GPSBroadcastReceiver, which clears the container background only while this is true.
     */
    private boolean isCameraOpen = false;

    /**
     * Created in onViewCreated; onStop, onPause, onDestroyView and onDestroy all drop its pending
     * callbacks and messages.
     */
    private Handler rtCameraHandler;

    /**
     * Request code matched in onActivityResult, which only logs whether the picture was saved.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 59;
    /**
     * Log tags passed to LogUtils so front camera, real-time, reward and recording messages can be
     * filtered apart.
     */
    private static final String FC = "FrontCamera";
    private static final String OD = "ObjectDetection";
    private static final String RT = "RealTimeDebug";
    private static final String NOGEO = "NOGEO";
    private static final String COINS = "COINS";
    private static final String REC = "MainSCREEN_RECORDING";

    /**
     * Alert slide timings in milliseconds: the slide animates over 600 ms and the alerts hint
     * stays up 1000 ms before fading.
     */
    private static final int ALERT_SLIDE_MENU_DURATION = 600;
    private static final int ALERT_SLIDE_HINT_DURATION = 1000;
    private SpringListener springListener;
    /**
     * Counts animationTest calls; the demo needle sweep only runs from the third call on.
     */
    private int indexTest;
    /**
     * Initialised to true and not changed anywhere in this class, so showSystemUI applies its
     * flags whenever an activity is attached.
     */
    private boolean isBottomFirstTime = true;

    private boolean allowSendODReq = true;
    /**
     * Interval in milliseconds, 30 seconds.
     */
    private static final int TIME_BETWEEN_OBJECT_DETECTION_REQUESTS = 30000;//millis

    /**
     * Mirrors the "rtSoundAlerts" preference: showSpeedometer loads it with default true and the
     * two alert submenu buttons write it.
     */
    private boolean allowAlertsSounds = true;
    /**
     * Loaded from "beta_real_time_camera" in showSpeedometer to show or hide the camera button,
     * and reset to false in onStop and onPause.
     */
    private boolean allowRTCamera = false;

    private static final String ALERT_BRAKING_TOO_HARD = "braking_too_hard_alert";
    private static final String ALERT_OVERSPEEDING = "overspeeding_alert";
    private static final String ALERT_DISTANCE_TOO_CLOSE = "distance_too_close_alert";
    private static final int MIN_DISTANCE_FROM_OBJECT_AHEAD = 5;
    private static final int PERMISSION_CAMERA = 23;
    private static final int GPS_SETTINGS_CODE = 1;
    /**
     * Duration in milliseconds, 5 seconds.
     */
    private static final int WARNING_VISIBLE_DURATION = 5000;//millis

    /**
     * Makes showSpeedometer offer the overlay-permission prompt at most once per fragment
     * instance.
     */
    private boolean isRTWidgetOpen = false;

    private static final int REQUEST_PERMISSIONS_TIMEOUT = 3;
    /**
     * Limits the partial permission dialog in checkPermissionsAndStartService to one showing per
     * fragment instance.
     */
    private boolean alreadyShowedOnce = false;

    /**
     * Asset folder prefix joined with the first entry of the fonts array in setFonts.
     */
    private static final String FONTS_FOLDER = "fonts/";

    private NavigationView navigationView;

    /**
     * Plain holder for an alert flag, its type key and a count; the public fields are set directly
     * or through the three-argument constructor.
     */
    private class Alert {
        public boolean isAlert;
        public String type;
        public int cnt;

        public Alert(boolean isAlert, String type, int cnt) {
            this.isAlert = isAlert;
            this.type = type;
            this.cnt = cnt;
        }

        public Alert() {
        }
    }

    private Alert mAlert;

    /**
     * Host activity saved in onAttach; it is cast to MainFragmentInteface for coin rewards and to
     * show the action bar.
     */
    private Activity activity;

    /**
     * Writes the current limit into the sign label; posting it through myHandler keeps the write
     * on that handler's thread. Before any alert broadcast the label shows 0.
     */
    final Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            speedLimitTextView.setText("" + currentSpeedLimit);
        }
    };

    /**
     * Inflates without attaching; the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    /**
     * Sets up permissions, location, views and the service switch. Order matters: initViews must
     * bind the views before updateShowSpeedometerOrStandardHome and the switch code touch them,
     * and generateGradients must fill the color arrays before the first fix reaches setRiskColor.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navigationView = getBaseActivity().findViewById(R.id.nav_view);
        navigationView.bringToFront();

        getBaseActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Both may open dialogs before any view is bound; the permission dialog only asks for
        // permissions the user has already denied once.
        checkPermissionsAndStartService();
        askForBattOpt();
        // The callback is only built here when fine location is granted; startLocationUpdates
        // builds it later if it is still null.
        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initializeLocationCallback();
        }
        rtCameraHandler = new Handler();

        this.view = view;

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened main fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle);

        // Keeps the soft keyboard hidden whenever this screen's window gets focus.
        if(getActivity() != null) getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initViews(view);
        generateGradients();

        ProtectedAppCheck.startPowerSaverIntent(getContext(), getActivity(), false);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Recycles bitmaps behind the five images recycleAllImages covers; a BitmapDrawable whose
        // bitmap is already recycled is skipped.
        recycleAllImages();

        // The listener is tied to this file; onSharedPreferenceChanged reacts only to the
        // "tripStarted" key.
        sharedPreferences = getContext().getSharedPreferences("ellis_car_prefs", Context.MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Without fine location the screen choice waits for onResume, which calls it
            // unconditionally.
            updateShowSpeedometerOrStandardHome();
        }

        LogUtils.LOGD(TAG, "startOrStopGPSRegistering() from onViewCreated");
        // Starts fused updates when areConditionGatheredForRT holds and stops them otherwise; it
        // does nothing without fine location.
        startOrStopGPSRegistering();

        springSystem = SpringSystem.create();
        // Add a spring to the system.
        spring = springSystem.createSpring();
        showSysBars();
        serviceActiveButton = (Switch) view.findViewById(R.id.beacon_switch);
        beaconTextView = (TextView)view.findViewById(R.id.onoff);
        beaconTextView.setTypeface((new TypeKit(getActivity())).AvenirBold());

        // The service counts as active unless "service_active" was stored false, so a fresh
        // install starts with the switch on. When off, the status notification broadcast is sent
        // right away so it matches the switch.
        if(SharedPreferencesUtils.getBoolPrefs("service_active", true)){
            serviceActiveButton.setChecked(true);
            beaconTextView.setText(getActivity().getResources().getString(R.string.on));
        } else {
            sendNotificationNewStatus();
            serviceActiveButton.setChecked(false);
            beaconTextView.setText(getActivity().getResources().getString(R.string.off));
        }
        // Each toggle disables the switch and both circles for 1 s so repeated taps cannot overlap
        // the delayed work, then reports the new state through updateAppStatus and a status
        // broadcast.
        serviceActiveButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Turning off only writes "service_active" after the delay, so code reading the
                // preference during that second still sees the old value.
                if (!checked) {
                    BaseBeaconService.sendLogWriter( -1.0f,"Button On/Off Turned SERVICE_ACTIVE OFF !");
                    beaconTextView.setText(getActivity().getResources().getString(R.string.off));

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                        serviceActiveButton.getThumbDrawable().setColorFilter(getResources().getColor(R.color.dot_unselected_color_tutorial), PorterDuff.Mode.MULTIPLY);
                        serviceActiveButton.getTrackDrawable().setColorFilter(getResources().getColor(R.color.aviva_light_gray), PorterDuff.Mode.MULTIPLY);
                    }

                    serviceActiveButton.setClickable(false);
                    mainCircle.setClickable(false);
                    tripCircle.setClickable(false);

                    // After 1000 ms: store the off state, restore clicks, refresh the notification
                    // and return to standard home, whose updateView then lands on the
                    // service-inactive branch.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferencesUtils.updateBoolPrefs("service_active", false);

                            serviceActiveButton.setClickable(true);
                            mainCircle.setClickable(true);
                            tripCircle.setClickable(true);

                            sendNotificationNewStatus();

                            showStandardHome();
                        }
                    }, 1000L);

                    LocationManager locationManager = (LocationManager) getBaseActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean isGPSActive = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean realTimeScreen = SharedPreferencesUtils.getBoolPrefs("rt2" ,false);
                    boolean realTimeCamera = SharedPreferencesUtils.getBoolPrefs("beta_real_time_camera" ,false);
                    // The delayed write above has not run yet, so the value this toggle sets is
                    // used here.
                    boolean serviceActive = false;
                    boolean notificationEnabled = NotificationManagerCompat.from(getBaseActivity()).areNotificationsEnabled();
                    // A beacon counts as selected when the "selected_beacon" string is not empty.
                    boolean atLeastOneBeacon = SharedPreferencesUtils.getStringPrefs("selected_beacon","").equals("") ? false : true;

                    updateAppStatus(true, isGPSActive, realTimeScreen, realTimeCamera, serviceActive, atLeastOneBeacon, notificationEnabled);
                    sendNotificationNewStatus();

                } else {
                    // Turning on stores the state at once and records the current time under
                    // "battery_optimization_detector".
                    BaseBeaconService.sendLogWriter( -1.0f,"Button On/Off Turned SERVICE_ACTIVE ON !");
                    SharedPreferencesUtils.updateLongPrefs("battery_optimization_detector", System.currentTimeMillis());
                    SharedPreferencesUtils.updateBoolPrefs("service_active", true);
                    LogUtils.LOGD(TAG,"SERVICE_ACTIVE is now TRUE !");

                    // Both branches send the same foreground-start intent to the beacon service;
                    // only the already-running path wraps it in a try.
                    if(!BaseBeaconService.isMyBeaconServiceRunning(App.getContext())) {
                        LogUtils.LOGD(TAG,"isMyBeaconService is not Running");
                        BaseBeaconService.sendIntentToBeaconService(App.getContext(), "tddc.ellis_car.action.startforground", TAG);
                    } else {
                        LogUtils.LOGD(TAG,"Returned from backgroundService");
                        try {
                           BaseBeaconService.sendIntentToBeaconService(App.getContext(), "tddc.ellis_car.action.startforground", TAG);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Clicks come back after 1 s, but unlike turning off nothing else is deferred.
                    serviceActiveButton.setClickable(false);
                    mainCircle.setClickable(false);
                    tripCircle.setClickable(false);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            serviceActiveButton.setClickable(true);
                            mainCircle.setClickable(true);
                            tripCircle.setClickable(true);
                        }
                    }, 1000L);

                    // Rereads "service_active", now true, to choose between speedometer and
                    // standard home.
                    updateShowSpeedometerOrStandardHome();
                    beaconTextView.setText(getActivity().getResources().getString(R.string.on));

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                        serviceActiveButton.getThumbDrawable().setColorFilter(getResources().getColor(R.color.icons_trips), PorterDuff.Mode.MULTIPLY);
                        serviceActiveButton.getTrackDrawable().setColorFilter(getResources().getColor(R.color.light_blue), PorterDuff.Mode.MULTIPLY);
                    }

                        LocationManager locationManager = (LocationManager) getBaseActivity().getSystemService(Context.LOCATION_SERVICE);
                        boolean isGPSActive = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean realTimeScreen = SharedPreferencesUtils.getBoolPrefs("rt2" ,false);
                        boolean realTimeCamera = SharedPreferencesUtils.getBoolPrefs("beta_real_time_camera", false);
                        // Reads the value written above, so it is true here.
                        boolean serviceActive = SharedPreferencesUtils.getBoolPrefs("service_active" ,false);
                        boolean notificationEnabled = NotificationManagerCompat.from(getBaseActivity()).areNotificationsEnabled();
                        boolean atLeastOneBeacon = SharedPreferencesUtils.getStringPrefs("selected_beacon", "").equals("") ? false  : true;

                    updateAppStatus(true, isGPSActive, realTimeScreen, realTimeCamera, serviceActive, atLeastOneBeacon, notificationEnabled);
                    sendNotificationNewStatus();
                }
            }
        });

        // Opens the trips page only when the NOGEO preference is 1, its default. The header icon,
        // title and drawer selection are updated first so they match the new page; any failure is
        // printed and the page stays.
        tripCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD(TAG, "tripCircle imageView clicked ! opening myTrips Fragment ");
                if(SharedPreferencesUtils.getIntPrefs(NOGEO, 1) == 1) {
                    try {

                        TripsFragment fragment = new TripsFragment();
                        final String fragmentTransactionTag = fragment.getClass().getSimpleName();

                        navigationView = getActivity().findViewById(R.id.nav_view);

                        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_trips);
                        int itemId = menuItem.getItemId();

                        @SuppressLint("RestrictedApi")
                        ImageView menuIcon = getActivity().findViewById(R.id.currentMenuIcon);

                        menuIcon.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                        TextView menuTitle = getActivity().findViewById(R.id.currentMenuTitle);

                        // getPageTitleDrawable returns a mutated copy, so the header's drawable
                        // state stays apart from the drawer menu's own icon.
                        menuIcon.setImageDrawable(getPageTitleDrawable(menuItem));
                        menuTitle.setText(menuItem.getTitle());
                        navigationView.setCheckedItem(itemId);

                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        // Replaces whatever fragment is in R.id.container; commitAllowingStateLoss
                        // avoids the exception a plain commit throws after the activity saved its
                        // state, at the cost of losing this change if that state is restored.
                        fragmentTransaction.replace(R.id.container, fragment, fragmentTransactionTag);
                        fragmentTransaction.commitAllowingStateLoss();

                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds and registers the five receivers, then refreshes the screen and location updates;
     * onPause undoes the registration and stops updates.
     */
    @Override
    public void onResume() {
        super.onResume();
        initGoogleApiClient();

        // unregisterAllReceivers leaves these fields null, so fresh receivers are needed before
        // registering again.
        if (gpsBroadcastReceiver == null) {
            gpsBroadcastReceiver = new GPSBroadcastReceiver();
        }
        if (realTimeAlertBroadcastReceiver == null) {
            realTimeAlertBroadcastReceiver = new RealTimeAlertBroadcastReceiver();
        }
        if (beaconStatusBroadcastReceiver == null) {
            beaconStatusBroadcastReceiver = new BeaconStatusBroadcastReceiver();
        }
        if (mGpsSwitchStateReceiver == null) {
            mGpsSwitchStateReceiver = new GPSSwitchStateReceiver();
        }
        if (notificationBroadcastReceiver == null) {
            notificationBroadcastReceiver = new NotificationBroadcastReceiver();
        }
        // The app's own actions are registered as not exported so other apps cannot deliver them;
        // the provider-change receiver listens for a system broadcast and is registered without
        // that flag.
        ContextCompat.registerReceiver(getActivity(), gpsBroadcastReceiver, new IntentFilter("tddc.ellis_car.intent.gps"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), realTimeAlertBroadcastReceiver, new IntentFilter("tddc.ellis_car.intent.alert"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), beaconStatusBroadcastReceiver, new IntentFilter("tddc.ellis_car.intent.beacon"), ContextCompat.RECEIVER_NOT_EXPORTED);
        getActivity().registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        ContextCompat.registerReceiver(getActivity(), notificationBroadcastReceiver, new IntentFilter("tddc.ellis_car.intent.notification"), ContextCompat.RECEIVER_NOT_EXPORTED);

        if (notificationBroadcastReceiver == null) {
            notificationBroadcastReceiver = new NotificationBroadcastReceiver();
        }

        // True only when the user has denied fine location before without choosing not to be asked
        // again.
        showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);

        // Refreshes the status circle if the GPS provider is on.
        automaticallyStartMovementService();

        boolean tripStarted = sharedPreferences.getBoolean("tripStarted", false);

        updateShowSpeedometerOrStandardHome();
        LogUtils.LOGD(TAG, "startOrStopGPSRegistering() from onResume");
        startOrStopGPSRegistering();
    }

    /**
     * Runs the version check and starts a thread that queues three account requests, each with the
     * stored user ID and password.
     */
    @Override
    public void onStart() {
        super.onStart();

        checkAppVersion();

        Runnable getDataRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Run the data requests at background priority.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                loadHistory(getSession().getUserID(), getSession().getPassword());

                loadChallenges(getSession().getUserID(), getSession().getPassword());

                loadAdvancedStats(getSession().getUserID(), getSession().getPassword());

            }
        };

        // A new thread is started on every onStart; nothing joins or stops it.
        Thread getDataThread = new Thread(getDataRunnable);
        getDataThread.start();

        // The Google API client is also set up by onResume; here it is only done when the beacon
        // service is running.
        if(BaseBeaconService.isMyBeaconServiceRunning(getContext())){
            initGoogleApiClient();
        }
    }

    /**
     * Undoes view-level state: keep-screen-on, wake lock, queued camera callbacks and receivers,
     * then restores the system UI flags.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.LOGD(TAG, "onDestroyView !");

        if(getActivity() != null) getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            LogUtils.LOGD(TAG,"RELEASE LOCK onDestroyView()");
        }

        if(rtCameraHandler != null) {
            rtCameraHandler.removeCallbacksAndMessages(null);
        }

        unregisterAllReceivers();
        showSysBars();
        showSystemUI();
    }

    /**
     * Repeats onPause's screen and wake-lock cleanup without touching receivers or location
     * updates, and turns the camera option off.
     */
    @Override
    public void onStop() {
        super.onStop();

        if(rtCameraHandler != null) {
            rtCameraHandler.removeCallbacksAndMessages(null);
        }


        showSysBars();
        showSystemUI();

        if(getActivity() != null) getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            LogUtils.LOGD(TAG,"RELEASE LOCK onStop()");
        }

        allowRTCamera = false;
    }

    /**
     * Stops location updates, recycles the main bitmaps and asks for a garbage collection before
     * the remaining cleanup; super.onDestroy runs last.
     */
    @Override
    public void onDestroy() {

        stopLocationUpdates();
        recycleAllImages();
        System.gc();
        LogUtils.LOGD(TAG,"OnDestroy !!");

        if(rtCameraHandler != null) {
            rtCameraHandler.removeCallbacksAndMessages(null);
        }

        showSystemUI();

        if(getActivity() != null) getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            LogUtils.LOGD(TAG,"RELEASE LOCK onDestroy()");
        }

        super.onDestroy();
    }

    /**
     * Stops receivers and location updates so no broadcasts or fixes are handled while paused;
     * onResume restarts both through registration and startOrStopGPSRegistering.
     */
    @Override
    public void onPause() {
        super.onPause();

        LogUtils.LOGD(TAG,"onPause !");

        unregisterAllReceivers();
        stopLocationUpdates();

        if(rtCameraHandler != null) {
            rtCameraHandler.removeCallbacksAndMessages(null);
        }
        if(getActivity() != null) getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            LogUtils.LOGD(TAG,"RELEASE LOCK onPause()");
        }

        allowRTCamera = false;

        showSystemUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtils.LOGD(TAG, requestCode + "" + resultCode);

        // Checked before the request code: any return with result code 1, which is
        // Activity.RESULT_FIRST_USER, refreshes the status whatever request it answers.
        if (resultCode == 1) {
            automaticallyStartMovementService();
        } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                LogUtils.LOGD(RT, "IMAGE SAVED");
            } else {
                LogUtils.LOGD(RT, "IMAGE NOT SAVED");
            }
        } else if(requestCode == 1000){
            if(resultCode == Activity.RESULT_OK){
                String result=data.getStringExtra("result");
            }
        }
    }

    /**
     * Each field takes the helper's result: null after a successful unregister, unchanged when
     * unregistering threw.
     */
    private void unregisterAllReceivers() {

        gpsBroadcastReceiver = unregisterReceiverSafely(gpsBroadcastReceiver);
        realTimeAlertBroadcastReceiver = unregisterReceiverSafely(realTimeAlertBroadcastReceiver);
        beaconStatusBroadcastReceiver = unregisterReceiverSafely(beaconStatusBroadcastReceiver);
        mGpsSwitchStateReceiver = unregisterReceiverSafely(mGpsSwitchStateReceiver);
        notificationBroadcastReceiver = unregisterReceiverSafely(notificationBroadcastReceiver);
    }

    /**
     * Returns null if the receiver was unregistered, otherwise the receiver passed in. An
     * IllegalArgumentException means it was not registered and is logged; any other throwable,
     * such as from a null activity, is swallowed.
     */
    private BroadcastReceiver unregisterReceiverSafely(BroadcastReceiver receiver) {
        try {
            if(receiver != null) {
                getActivity().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (IllegalArgumentException e) {
            LogUtils.LOGW(TAG, "Trying to unregister the receiver " + receiver + " but it is already unregistered.");
        } catch(Throwable throwable) {
            // any other failure while unregistering is ignored
        }
        return receiver;
    }

    /**
     * Returns a mutated copy built from the icon's constant state so changes to it do not reach
     * other users of the same drawable. With no constant state the original icon is returned, and
     * null if the item has no icon.
     */
    private Drawable getPageTitleDrawable(@NonNull MenuItem menuItem) {
        Drawable icon = menuItem.getIcon();
        if (icon != null) {
            Drawable.ConstantState constantState = icon.getConstantState();
            if (constantState != null) {
                icon = constantState.newDrawable().mutate();
            }
        }
        return icon;
    }

    /**
     * Keeps the activity for the later interface casts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Wires the alerts button and its two submenu choices. Both choices follow one timeline: tint
     * blue, shrink the slide from its measured width to 1 px over 600 ms, make it transparent at
     * 400 ms, and at 600 ms hide it, store the sound choice and show the hint.
     */
    private void initAlertBtn() {

        mAlertOnSubMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                   mAlertOnSubMenu.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.btn_blue)));
                }
                // Starts from the slide's current measured width, so a half-open slide closes from
                // where it is.
                ValueAnimator anim = ValueAnimator.ofInt(mAlertSlide.getMeasuredWidth(), 1);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = mAlertSlide.getLayoutParams();
                        layoutParams.width = val;
                        mAlertSlide.setLayoutParams(layoutParams);
                    }
                });
                anim.setDuration(ALERT_SLIDE_MENU_DURATION);
                anim.start();
                // Runs as the width animation ends; getActivity is checked because the fragment
                // may have detached during the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAlertSlide.setVisibility(View.INVISIBLE);
                        slideAlertsOpen = false;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                            mAlertOnSubMenu.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.aviva_white)));
                        }
                        // Stored so showSpeedometer restores the same choice next time.
                        allowAlertsSounds = true;
                        SharedPreferencesUtils.updateBoolPrefs("rtSoundAlerts", allowAlertsSounds);
                        mAlertsBtn.setBackgroundResource(R.drawable.rt_alerts_btn_bg_on);
                        LogUtils.LOGD(RT,"allowAlertsSounds" + allowAlertsSounds);
                        if (getActivity() != null) mAlertTextView.setText(getActivity().getResources().getString(R.string.alerts_on));
                        // The hint fades in over 300 ms and, 1000 ms later, fades out over 300 ms.
                        mAlertHintView.animate().alpha(1.0f).setDuration(300).start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAlertHintView.animate().alpha(0.0f).setDuration(300).start();
                            }
                        }, ALERT_SLIDE_HINT_DURATION);
                    }
                }, ALERT_SLIDE_MENU_DURATION);

                // At 400 ms, 200 ms before the width animation ends, the slide becomes
                // transparent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAlertSlide.setAlpha(0.0f);
                    }
                }, ALERT_SLIDE_MENU_DURATION-200);
            }
        });
        // Same timeline as the on choice, but it stores false and shows the off background and
        // text.
        mAlertOffSubMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD(TAG,"SEBMENU alert button clicked ! slideAlertsOpen = " + slideAlertsOpen);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                   mAlertOffSubMenu.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.btn_blue)));
                }
                ValueAnimator anim = ValueAnimator.ofInt(mAlertSlide.getMeasuredWidth(), 1);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = mAlertSlide.getLayoutParams();
                        layoutParams.width = val;
                        mAlertSlide.setLayoutParams(layoutParams);
                    }
                });
                anim.setDuration(ALERT_SLIDE_MENU_DURATION);
                anim.start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAlertSlide.setVisibility(View.INVISIBLE);
                        slideAlertsOpen = false;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
                            mAlertOffSubMenu.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.aviva_white)));
                        }
                        allowAlertsSounds = false;
                        SharedPreferencesUtils.updateBoolPrefs("rtSoundAlerts", allowAlertsSounds);
                        mAlertsBtn.setBackgroundResource(R.drawable.rt_alerts_btn_bg_off);
                        LogUtils.LOGD(RT,"allowAlertsSounds" + allowAlertsSounds);
                        if (getActivity() != null) mAlertTextView.setText(getActivity().getResources().getString(R.string.alerts_off));
                        mAlertHintView.animate().alpha(1.0f).setDuration(300).start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAlertHintView.animate().alpha(0.0f).setDuration(300).start();
                            }
                        }, ALERT_SLIDE_HINT_DURATION);
                    }
                }, ALERT_SLIDE_MENU_DURATION);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAlertSlide.setAlpha(0.0f);
                    }
                }, ALERT_SLIDE_MENU_DURATION-200);
            }

        });

        mAlertsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.LOGD(TAG,"alert button clicked ! slideAlertsOpen = " + slideAlertsOpen);
                // Closing defers to closeAlertSlide. Opening makes the slide visible, widens it to
                // 145 dp over 600 ms and makes it opaque after 200 ms.
                if (slideAlertsOpen) {
                    closeAlertSlide();
                    slideAlertsOpen = false;
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAlertSlide.setAlpha(1.0f);
                        }
                    }, 200);
                    mAlertSlide.setVisibility(View.VISIBLE);
                    // Target width in pixels: 145 dp at density 2.0 gives 290 px.
                    ValueAnimator anim = ValueAnimator.ofInt(mAlertSlide.getMeasuredWidth(), (int) pxFromDp(145));
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int val = (Integer) valueAnimator.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = mAlertSlide.getLayoutParams();
                            layoutParams.width = val;
                            mAlertSlide.setLayoutParams(layoutParams);
                        }
                    });
                    anim.setDuration(ALERT_SLIDE_MENU_DURATION);
                    anim.start();
                    slideAlertsOpen = true;
                }
            }
        });
    }

    /**
     * Attaches the camera preview to the texture view's surface. The preview texture is set 6 s
     * after the surface becomes available, and the 8 s callback only logs.
     */
    private void initFrontCamera() {

            mFrontCameraTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, int i, int j) {
                    LogUtils.LOGD(FC, "Surface Available!");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mFrontCamera.setPreviewTexture(surfaceTexture);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 6000);
                    new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.LOGD(FC, "START PREVIEW");
                            }
                    }, 8000);

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int j) {
                }

                // Returning false tells the texture view not to release the surface texture
                // itself.
                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                    // Each new frame sets the preview texture again; an IOException here is
                    // ignored.
                    try {
                        mFrontCamera.setPreviewTexture(surfaceTexture);
                    } catch (IOException ioe) {
                        // ignored
                    }
                }
            });
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a temp file in the app's external Pictures
     * folder, named FrontPic, a yyyyMMdd_HHmmss stamp, an underscore and a random part. The
     * returned string is the path of the private directory from getDir, not of the written file,
     * which is only logged.
     */
    private String saveFrontCameraImage(Bitmap bmp) {
        ContextWrapper cw = new ContextWrapper(getActivity());
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "FrontPic" + timeStamp + "_";
        File storageDir = cw.getDir(Environment.DIRECTORY_PICTURES, Context.MODE_PRIVATE);
        File directory = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File mypath = null;
        try {
            mypath = File.createTempFile(imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    directory      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        try {
            // The stream is closed in finally whether or not compress succeeded.
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.LOGD(FC,"saveFrontCameraImage..." + mypath);
        return storageDir.getAbsolutePath();
    }

    /**
     * Looks for a picture size whose width over height equals the screen's height over width, then
     * a preview size with that ratio. Floats are compared exactly: a 1080 by 1920 screen gives
     * 1920/1080 and matches a 1920 by 1080 size, but a ratio off by rounding does not.
     */
    private void initFrontCameraTextTureView(){

        float screenRatio = 1.0f*getScreenH()/(getScreenW()*1.0f);
        Integer widthPic = null; Integer heightPic = null; Integer widthPrev = null; Integer heightPrev = null;

        // The outer loop does not stop on a match, so the last matching picture size and its
        // preview size win.
        for( int i =0; i < mFrontCamera.getParameters().getSupportedPictureSizes().size(); i++){
            float wid = mFrontCamera.getParameters().getSupportedPictureSizes().get(i).width*1.0f;
            float hei = mFrontCamera.getParameters().getSupportedPictureSizes().get(i).height*1.0f;
            float ratio = (wid / hei);
                if( ratio == screenRatio ) {
                    widthPic = (int) wid;
                    heightPic = (int) hei;

                    for( int ii =0; ii < mFrontCamera.getParameters().getSupportedPreviewSizes().size(); ii++){
                        float previewWid = mFrontCamera.getParameters().getSupportedPreviewSizes().get(ii).width*1.0f;
                        float previewHei = mFrontCamera.getParameters().getSupportedPreviewSizes().get(ii).height*1.0f;
                        float ratioPreview = (previewWid / previewHei);
                        if( ratioPreview == ratio ) {
                            widthPrev = (int) previewWid;
                            heightPrev = (int) previewHei;
                            break;
                        }
                    }
                }
        }

        // Whichever branch runs, the calls after it set 640 by 480 for both picture and preview.
        if(mFrontCamera != null
                && mFrontCamera.getParameters() != null
                && widthPic != null && heightPic != null &&
                widthPrev != null && heightPrev != null

        ) {

            mFrontCamera.getParameters().setPictureSize(widthPic,heightPic);
            mFrontCamera.getParameters().setPreviewSize(widthPrev,heightPrev);
        } else {

            mFrontCamera.getParameters().setPictureSize(640,480);
            mFrontCamera.getParameters().setPreviewSize(640,480);
        }
        mFrontCamera.getParameters().setPictureSize(640,480);
        mFrontCamera.getParameters().setPreviewSize(640,480);

        mFrontCamera.getParameters().setPictureSize(640,480);
        mFrontCamera.getParameters().setPreviewSize(640,480);
    }

    /**
     * Builds the single location callback that drives the live screen. Each fix sets currentSpeed
     * in km/h, moves the needle and records the speed; with a positive limit it also updates the
     * risk bar and color, and during a real-time trip grants coins and shows or hides the signs.
     */
    public void initializeLocationCallback() {

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result leaves speed and every view unchanged.
                if (locationResult == null) {
                    return;
                }
                // getSpeed is in metres per second, and times 3.6 gives km/h: 12.5 m/s becomes 45
                // km/h.
                currentSpeed =  (locationResult.getLastLocation().getSpeed()*3.6f);

                // A zero speed is replaced by distance over elapsed handling time: 10 m in 1000 ms
                // gives 10 * 1000 / 1000 = 10 m/s, then 36 km/h. Without a previous fix the zero
                // stands.
                if(lastLoc != null && currentSpeed == 0){
                    // speed from the distance travelled since the last fix, m/s to km/h
                    currentSpeed = (locationResult.getLastLocation().distanceTo(lastLoc)*1000/(new Date(System.currentTimeMillis()).getTime()-lastLocDate))*3.6f;
                }

                // Stored after the estimate above, so each estimate compares against the fix
                // before it.
                lastLoc = locationResult.getLastLocation();
                lastLocDate = new Date(System.currentTimeMillis()).getTime();

                LogUtils.LOGD(RT, "onLocationResult currentSpeed2 = " + currentSpeed
                        + " locationResult.getLastLocation().getTime() = " + locationResult.getLastLocation().getTime()
                        + " locationResult.getLastLocation().getAccuracy() = " + locationResult.getLastLocation().getAccuracy() + ", longitude = " + locationResult.getLastLocation().getLongitude() + ", latitude = " + locationResult.getLastLocation().getLatitude());
                BaseBeaconService.sendLogWriter( 0.0f,"onLocationResult currentSpeed = " + currentSpeed
                        + " locationResult.getLastLocation().getTime() = " + locationResult.getLastLocation().getTime()
                        + " locationResult.getLastLocation().getAccuracy() = " + locationResult.getLastLocation().getAccuracy());

                // rawSpeeds gets the truncated speed of every fix, even ones with no known limit.
                animateNeedleTo(currentSpeed);
                rawSpeeds.add((int) currentSpeed);

                animateNeedleTo(currentSpeed);

                // String.valueOf on an int is never null, so the limit test below is what decides
                // between drawing and hiding.
                String currentSpeedLimitText = String.valueOf(currentSpeedLimit);

                LogUtils.LOGD(RT,"currentSpeedLimit: " + currentSpeedLimit + " currentSpeedLimit " + currentSpeedLimitText);

                if (currentSpeedLimitText != null) {
                    BaseBeaconService.sendLogWriter( 0.0f,"limit: " + currentSpeedLimitText + " currentSpeed: " + currentSpeed);
                    if(currentSpeedLimit > 0) {
                        // The cover target grows as speed falls below the limit. Speed 40, limit
                        // 50, 300 px bar: (1 - 0.8) * 300 = 60, target 170 + 60 = 230. At 60 km/h
                        // the same bar gives -60, target 110. Before layout the height is 0, so
                        // every target is 170.
                        int risk1 = (int) ((1 - currentSpeed / currentSpeedLimit) * (getRiskHeight()));
                        riskText.setVisibility(View.VISIBLE);

                        // add this data to arrayList and animate
                        speeds.add(170 + risk1);
                        // Each call starts one spring that steps the cover toward a stored target
                        // and advances the index.
                        animateRiskBar();

                        // The ratio picks the gradient: 40 of 50 is 0.8, scaled to 80, which falls
                        // in the 70 to 80 band.
                        setRiskColor(currentSpeed / currentSpeedLimit);
                        if(realTimeTripOngoing) {
                            LogUtils.LOGD(COINS, "REWARD COINS: TRIPS ONGOING !!!");

                            // Coins are earned only above 10 km/h and at or under the limit.
                            if(currentSpeed <= currentSpeedLimit && currentSpeed > 10) {
                                try {
                                    // diff is the time since the previous update. On the first
                                    // update lastTimeGPSUpdated is still 0, so the gap is far
                                    // larger than 30 s and nothing is earned.
                                    long diff = System.currentTimeMillis() - lastTimeGPSUpdated;
                                    LogUtils.LOGD(COINS, "diff: " + diff);
                                    // Rewards need a gap from 0.5 s to 30 s. The amount is whole
                                    // tens of km/h times the gap in ms, divided by 1000 in integer
                                    // math: 45 km/h over 2000 ms gives 4 * 2000 / 1000 = 8 coins.
                                    if(Math.abs(diff) > 500 && Math.abs(diff) <= 30000){
                                        ((MainFragmentInteface)activity).rewardExperienceCoinsOnTrip((int)(currentSpeed/10)*(int)diff/1000);
                                            LogUtils.LOGD(COINS, "diff: " + diff / 1000 +
                                                " speed: " + currentSpeed + " rAmount: " + (int)(currentSpeed/10)*(int)diff/1000);
                                    }
                                } catch(ClassCastException ex) {
                                    LogUtils.LOGD(TAG,ex.toString());
                                }
                            }

                            // show the speed sign only while the received limit is recent
                            if (currentSpeed > currentSpeedLimit && System.currentTimeMillis() - currentSpeedLimitTimeRecorded < 10000) {
                                // Shown only while speeding and within 10 s of the time stamp sent
                                // with the limit; otherwise every sign and the limit label are
                                // hidden.
                                setSpeedLimitSign((int) currentSpeed, currentSpeedLimit);
                            } else {
                                hideSpeedSigns();
                            }

                        }

                        // Only fixes with a positive limit update this, so a run longer than 30 s
                        // without a limit makes the next gap too large and that fix earns nothing.
                        lastTimeGPSUpdated = System.currentTimeMillis();
                    } else {
                        hideSpeedSigns();
                    }
                } else {
                    hideSpeedSigns();
                }
            }
        };

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Ignored while detached. Only tripStarted triggers a refresh; a clear passes a null key.
        if (null != getActivity()) {
            if ("tripStarted".equals(key)) {
                updateShowSpeedometerOrStandardHome();
            }
        }
    }

    /**
     * Chooses the real-time speedometer or standard home. All five must hold: "rt2" on, GPS
     * provider on, service active, schedule setting off, and recent activity; anything else shows
     * standard home and clears realTimeTripOngoing.
     */
    public void updateShowSpeedometerOrStandardHome() {
        if(getActivity() != null) {

            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            final boolean allowRealTimeScreen = SharedPreferencesUtils.getBoolPrefs("rt2", false);
            long currentTime = System.currentTimeMillis();
            boolean recentlySeen = false;
            // Recency window: 300000 ms is 5 minutes.
            long PERIOD_RT_ALLOWED = 300000;//5min
            ArrayList<ECBeacon> list = new ArrayList<>(SharedPreferencesUtils.getSavedBeacons());

            long lastTimeMinSppedReached = SharedPreferencesUtils.getLongPrefs("recover_time_min_speed_reached",0L);

            // Recent activity means any saved beacon seen within 5 minutes, or, checked for each
            // beacon not seen, the minimum driving speed reached within 5 minutes. A beacon seen
            // 240000 ms ago passes since 240000 < 300000. With no saved beacons the loop never
            // runs, so recent speed alone does not count.
            for (ECBeacon bec : list) {
                if(currentTime - bec.getLastTimeSeen() < PERIOD_RT_ALLOWED) {
                    recentlySeen = true;
                } else if(currentTime - lastTimeMinSppedReached < PERIOD_RT_ALLOWED){
                    recentlySeen = true;
                }
            }

            // Defaults to true, as elsewhere, so a missing preference counts as active.
            boolean isServiceActive = SharedPreferencesUtils.getBoolPrefs("service_active", true);
            LogUtils.LOGD(TAG, "allowRealTimeScreen = "   + allowRealTimeScreen +
                    " isGPSEnable = " + isGPSEnable
                    + " isServiceActive = " + isServiceActive
                    + " isBeaconInRangeOrDrivingSpeedisReached = " + recentlySeen);

            boolean isScheduleActivityTurnedOff = !ScheduleUtils.isActivityScheduleSettingActivated();

            if(allowRealTimeScreen && isGPSEnable && isServiceActive && recentlySeen && isScheduleActivityTurnedOff) {
                LogUtils.LOGD(TAG,"updateShowSpeedometerOrStandardHome -> showSpeedometer");
                // Written next to the chosen screen so the location callback gates rewards and
                // signs by the same decision.
                realTimeTripOngoing = true;
                showSpeedometer();
            } else {
                LogUtils.LOGD(TAG,"updateShowSpeedometerOrStandardHome -> showStandardHome");
                showStandardHome();
                realTimeTripOngoing = false;
            }
        }
    }

    /**
     * Shrinks the slide from its measured width to 1 px over 600 ms and, at 400 ms, makes it
     * transparent and clears slideAlertsOpen. It changes neither visibility nor the sound setting,
     * and on an already closed slide it animates from 1 px to 1 px.
     */
    private void closeAlertSlide(){

        ValueAnimator anim = ValueAnimator.ofInt(mAlertSlide.getMeasuredWidth(), 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mAlertSlide.getLayoutParams();
                layoutParams.width = val;
                mAlertSlide.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(ALERT_SLIDE_MENU_DURATION);
        anim.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAlertSlide.setAlpha(0.0f);
                slideAlertsOpen = false;
            }
        }, ALERT_SLIDE_MENU_DURATION-200);
    }
    /**
     * Request code given to the overlay permission screen.
     */
    private static final int APP_PERMISSION_REQUEST = 102;

    /**
     * On API 23 and up, when the app cannot draw overlays, builds a dialog whose OK button opens
     * the overlay permission screen for this package with request code 102 and then dismisses the
     * dialog. Nothing happens on older versions or when the permission is already held.
     */
    private void showWidgetOverlayPermissionPopUp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ask for the overlay permission if it is missing
            if (!Settings.canDrawOverlays(getContext())) {

                if(getContext() != null && getActivity() != null) {
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName()));

                    final InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getActivity(),getActivity().getResources().getString(R.string.overlay_perm_title)
                            , getActivity().getResources().getString(R.string.overlay_perm_desc));

                    infoAlertDialog.findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (getActivity() != null) {
                                startActivityForResult(intent, APP_PERMISSION_REQUEST);
                            }
                            infoAlertDialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Offers the overlay prompt once, marks the trip started, loads the sound and camera choices,
     * then shows the speedometer and keeps the screen on.
     */
    private void showSpeedometer() {
        LogUtils.LOGD(TAG,"showSpeedometer! ");

        boolean isRTWidgetActivated = SharedPreferencesUtils.getBoolPrefs("real_time_widget", true);
        if(!isRTWidgetOpen && isRTWidgetActivated) {
            showWidgetOverlayPermissionPopUp();
            isRTWidgetOpen = true;
        }

        // Written through SharedPreferencesUtils and read back through the "ellis_car_prefs"
        // instance; the speedometer appears only if that read returns true, otherwise the else
        // branch falls back to standard home.
        SharedPreferencesUtils.updateBoolPrefs("tripStarted", true);

        boolean tripStarted = sharedPreferences.getBoolean("tripStarted", false);
        allowAlertsSounds = SharedPreferencesUtils.getBoolPrefs("rtSoundAlerts", true);
        allowRTCamera = SharedPreferencesUtils.getBoolPrefs("beta_real_time_camera", false);

        // Alpha 0 hides a button but keeps its layout space. Clickability is set to match so
        // hidden buttons do not react. The alerts button shows the saved alert-sound choice.
        mCamBtn.setAlpha(allowRTCamera? 1.0f : 0.0f);
        mAlertsBtn.setAlpha(1.0f);
        mAlertsBtn.setBackgroundResource(allowAlertsSounds ? R.drawable.rt_alerts_btn_bg_on : R.drawable.rt_alerts_btn_bg_off);

        mCamBtn.setClickable(allowRTCamera);
        mAlertsBtn.setClickable(true);

        closeAlertSlide();

        if (tripStarted) {
            mainFragmentView.setVisibility(View.GONE);
            mainFragmentSpeedometer.setVisibility(View.VISIBLE);
            speedometer.setVisibility(View.VISIBLE);
            riskLevelBarHiddenRectangle.setVisibility(View.VISIBLE);

            tripOnGoing = true;
            // Keeps the screen on while driving; showStandardHome and the lifecycle methods clear
            // the flag and release the lock.
            if(getActivity() != null) getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if(mWakeLock != null) {
                mWakeLock.acquire();
            }
        } else {
            // Reached only when the read-back tripStarted is false; it resets the trip flags,
            // hides the signs and goes to standard home.
            LogUtils.LOGE(TAG, "showSpeedometer Although it should arrive to this method with TAGtarted = FALSE !!");
            tripOnGoing = false;

            mainFragmentSpeedometer.setVisibility(View.GONE);
            mainFragmentView.setVisibility(View.VISIBLE);
            riskLevel.setVisibility(View.VISIBLE);
            hideSpeedSigns();
            showStandardHome();

            if(getActivity() != null) getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if(mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Leaves real-time mode: stores tripStarted false, closes and disables the real-time buttons,
     * shows the action bar, stops keeping the screen on, hides signs and shows the home layout
     * before updateView sets the status circle.
     */
    private void showStandardHome() {
        SharedPreferencesUtils.updateBoolPrefs("tripStarted", false);
        closeAlertSlide();
        mCamBtn.setAlpha(0.0f);
        mAlertsBtn.setAlpha(0.0f);
        mCamBtn.setClickable(false);
        mAlertsBtn.setClickable(false);
        ((MainFragmentInteface) activity).showActionBar();
        if(getActivity() != null) getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        hideSpeedSigns();
        mainFragmentSpeedometer.setVisibility(View.GONE);
        mainFragmentView.setVisibility(View.VISIBLE);
        // updateView reads isGPSEnable, so it relies on the caller having refreshed it.
        updateView();
        LogUtils.LOGD(TAG,"northwind");
        LogUtils.LOGD(TAG,"Update View showStandardHome()");
    }

    /**
     * The connection callbacks only log; no location work waits for them.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        LogUtils.LOGI(TAG, "onConnected ! bundle = " + dataBundle);
    }

    @Override
    public void onConnectionSuspended(int resultCode) {
        LogUtils.LOGW(TAG, "onConnectionSuspended: " + resultCode);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtils.LOGE(TAG, "onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    /**
     * Sets the status circle from the first failing check, in order: GPS off, no saved beacon,
     * schedule on, service off, notifications or a channel blocked, permissions missing,
     * background location missing. Failing branches show the red circle, a message and a click
     * action; only when all pass do the green rotating circle and distance show. Location updates
     * and the trips text are refreshed afterward.
     */
    private void updateView() {

        if(getBaseActivity() != null) {

            LogUtils.LOGD(TAG,"updateView !");

            boolean isGPSActive = true;

            // GPS off only counts while the session reports the service enabled; otherwise the GPS
            // check passes.
            if (!isGPSEnable && getSession().isServiceEnable()) {
                isGPSActive = false;
            }

            // Counts beacons saved in preferences, not the "selected_beacon" value the switch
            // uses.
            boolean checkAtLeastOneBeacon = SharedPreferencesUtils.getSavedBeacons().size() > 0;

            boolean isBeaconServiceActive = SharedPreferencesUtils.getBoolPrefs("service_active", true);

            LogUtils.LOGD(TAG, "1) isBeaconServiceActive = " + BaseBeaconService.isMyBeaconServiceRunning(getBaseActivity().getApplicationContext()) +
                    " checkAtLeastOneBeacon = " + checkAtLeastOneBeacon + " isGPSActive = " + isGPSActive );

            // The background image load is skipped if decoding runs out of memory.
            try {
                new CompressedImageTask(mainBackgroundImage, R.drawable.main_menu_background);
            } catch (OutOfMemoryError oom) {
            }
            if (!isGPSActive) {
                // Every other branch and automaticallyStartMovementService with GPS on clear this
                // flag; a tap on the circle prompts again regardless of it.
                if(!gpsDialogDisplayed) {
                    LogUtils.LOGD(TAG,"GPS ALERT SHOWED");
                    EnableGPSAutomatically();
                }

                updateImageView(mainCircle, R.drawable.red_circle_gps);
                mainCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EnableGPSAutomatically();
                    }
                });
                updateImageView(rotationCircle, R.drawable.main_rotating_red_circle);
                distanceTextView.setText(noGps());
                animateCircle(false);
            } else if (!checkAtLeastOneBeacon) {
                // No beacon is registered: this is the only branch that writes
                // "has_registered_beacon" false.
                gpsDialogDisplayed = false;
                updateImageView(mainCircle, R.drawable.red_circle_gps);
                mainCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.LOGD(TAG, "tripCircle imageView clicked ! opening myTrips Fragment ");
                        if(SharedPreferencesUtils.getIntPrefs(NOGEO, 1) == 1) {
                            try {

                                TripsFragment fragment = new TripsFragment();
                                final String fragmentTransactionTag = fragment.getClass().getSimpleName();

                                navigationView = getBaseActivity().findViewById(R.id.nav_view);

                                MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_trips);
                                int itemId = menuItem.getItemId();

                                @SuppressLint("RestrictedApi")
                                ImageView menuIcon = getBaseActivity().findViewById(R.id.currentMenuIcon);

                                menuIcon.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                                TextView menuTitle = getBaseActivity().findViewById(R.id.currentMenuTitle);

                                menuIcon.setImageDrawable(getPageTitleDrawable(menuItem));
                                menuTitle.setText(menuItem.getTitle());
                                navigationView.setCheckedItem(itemId);

                                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                fragmentTransaction.replace(R.id.container, fragment, fragmentTransactionTag);
                                fragmentTransaction.commitAllowingStateLoss();

                            } catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
                updateImageView(rotationCircle, R.drawable.main_rotating_red_circle);
                distanceTextView.setText(noBeacon());
                animateCircle(false);

                SharedPreferencesUtils.updateBoolPrefs("has_registered_beacon", false);
                sendNotificationNewStatus();

            } else if (ScheduleUtils.isActivityScheduleSettingActivated()) {
                // Activity schedule on: the tap logs an analytics event and opens the schedule
                // settings page.
                SharedPreferencesUtils.updateBoolPrefs("has_registered_beacon", true);
                sendNotificationNewStatus();

                gpsDialogDisplayed = false;
                updateImageView(mainCircle, R.drawable.red_circle_gps);
                mainCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Bundle analyticsBundle = new Bundle();
                            analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Settings. Activity Suspension Schedule");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle);
                            ContentActivity.startActivity(getContext(), ScheduleFragment.class.getCanonicalName(), null);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                updateImageView(rotationCircle, R.drawable.main_rotating_red_circle);
                distanceTextView.setText(noScheduleActivity());
                animateCircle(false);

            } else if (!isBeaconServiceActive) {

                // Service off: the tap asks for confirmation, and Activate checks the switch,
                // which runs the switch's turn-on branch.
                SharedPreferencesUtils.updateBoolPrefs("has_registered_beacon", true);
                sendNotificationNewStatus();

                gpsDialogDisplayed = false;
                updateImageView(mainCircle, R.drawable.red_circle_gps);
                mainCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getResources().getString(R.string.confirm_service_activation))
                                .setPositiveButton(getResources().getString(R.string.activate),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                serviceActiveButton.setChecked(true);
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                });
                updateImageView(rotationCircle, R.drawable.main_rotating_red_circle);
                distanceTextView.setText(noService());
                animateCircle(false);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (!NotificationManagerCompat.from(getBaseActivity()).areNotificationsEnabled() || isChannelBlocked(getString(R.string.persistent_channel_name)) || isChannelBlocked(getString(R.string.important_channel_name))|| isChannelBlocked(getString(R.string.alerts_channel_name)))) {
                // Notifications blocked: channel names are passed as channel IDs, and the matching
                // preference flags are only written false here, per channel or all at once when
                // the app's notifications are off.
                SharedPreferencesUtils.updateBoolPrefs("has_registered_beacon", true);
                sendNotificationNewStatus();

                gpsDialogDisplayed = false;
                updateImageView(mainCircle, R.drawable.red_circle_gps);
                if (!NotificationManagerCompat.from(getBaseActivity()).areNotificationsEnabled()) {
                    SharedPreferencesUtils.updateBoolPrefs("all_channels", false);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isChannelBlocked(getString(R.string.persistent_channel_name))) {
                        SharedPreferencesUtils.updateBoolPrefs("persistent_channel", false);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isChannelBlocked(getString(R.string.important_channel_name))) {
                        SharedPreferencesUtils.updateBoolPrefs("important_channel", false);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isChannelBlocked(getString(R.string.alerts_channel_name))) {
                        SharedPreferencesUtils.updateBoolPrefs("alerts_channel", false);
                    }
                }

                // The tap opens the app's notification settings when all notifications are off,
                // otherwise the settings of the first blocked channel in the order persistent,
                // important, alerts.
                mainCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.LOGD(TAG, "tripCircle imageView clicked ! opening myTrips Fragment ");
                        if (!NotificationManagerCompat.from(getBaseActivity()).areNotificationsEnabled()) {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, getBaseActivity().getPackageName());
                            startActivity(intent);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isChannelBlocked(getString(R.string.persistent_channel_name))) {
                            openChannelSettings(getString(R.string.persistent_channel_name));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isChannelBlocked(getString(R.string.important_channel_name))) {
                            openChannelSettings(getString(R.string.important_channel_name));
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isChannelBlocked(getString(R.string.alerts_channel_name))) {
                            openChannelSettings(getString(R.string.alerts_channel_name));
                        }
                    }
                });
                updateImageView(rotationCircle, R.drawable.main_rotating_red_circle);
                distanceTextView.setText(notificationsOff());
                animateCircle(false);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                   || !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                   || !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)
                   || !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                   || !shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH)
                   || !isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                   || !isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                   || !isPermissionGranted(Manifest.permission.READ_PHONE_STATE)
                   || !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                   || !isPermissionGranted(Manifest.permission.BLUETOOTH))
                   && (!isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                   || !isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                   || !isPermissionGranted(Manifest.permission.READ_PHONE_STATE)
                   || (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                   || !isPermissionGranted(Manifest.permission.BLUETOOTH))){

                // Entered on API 26+ when any of the five listed permissions is not granted,
                // storage counting only below API 30. The first group of the condition is always
                // true whenever the second group is, so the second group decides.
                SharedPreferencesUtils.updateBoolPrefs("has_registered_beacon", true);
                // Missing permissions: the tap opens the app's details page in system settings.
                SharedPreferencesUtils.updateBoolPrefs("missing_permissions", true);

                sendNotificationNewStatus();

                gpsDialogDisplayed = false;
                updateImageView(mainCircle, R.drawable.red_circle_gps);
                mainCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getBaseActivity().getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                updateImageView(rotationCircle, R.drawable.main_rotating_red_circle);
                distanceTextView.setText(permissiionMissing());
                animateCircle(false);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    !isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

                // Background location missing while a rationale is due: the tap asks for it
                // directly through RequestPermissionsTask.
                SharedPreferencesUtils.updateBoolPrefs("has_registered_beacon", true);
                SharedPreferencesUtils.updateBoolPrefs("missing_permissions", true);

                sendNotificationNewStatus();

                gpsDialogDisplayed = false;
                updateImageView(mainCircle, R.drawable.red_circle_gps);
                mainCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new RequestPermissionsTask(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}).run();
                    }
                });
                updateImageView(rotationCircle, R.drawable.main_rotating_red_circle);
                distanceTextView.setText(permissiionMissing());
                animateCircle(false);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    !isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

                // Background location missing with no rationale due: the tap opens the app's
                // settings page instead of requesting.
                SharedPreferencesUtils.updateBoolPrefs("has_registered_beacon", true);
                SharedPreferencesUtils.updateBoolPrefs("missing_permissions", true);

                sendNotificationNewStatus();

                gpsDialogDisplayed = false;
                updateImageView(mainCircle, R.drawable.red_circle_gps);
                mainCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getBaseActivity().getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                updateImageView(rotationCircle, R.drawable.main_rotating_red_circle);
                distanceTextView.setText(permissiionMissing());
                animateCircle(false);

            } else {
                // All checks passed: missing_permissions cleared, green circle, distance text and
                // rotation, and the tap opens trips when NOGEO is 1.
                SharedPreferencesUtils.updateBoolPrefs("missing_permissions", false);

                SharedPreferencesUtils.updateBoolPrefs("has_registered_beacon", true);

                sendNotificationNewStatus();

                gpsDialogDisplayed = false;
                updateImageView(mainCircle, R.drawable.main_circle_gps_activated);
                mainCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtils.LOGD(TAG, "tripCircle imageView clicked ! opening myTrips Fragment ");
                        if(SharedPreferencesUtils.getIntPrefs(NOGEO, 1) == 1) {
                            try {
                                TripsFragment fragment = new TripsFragment();
                                final String fragmentTransactionTag = fragment.getClass().getSimpleName();

                                navigationView = getBaseActivity().findViewById(R.id.nav_view);

                                MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_trips);
                                int itemId = menuItem.getItemId();

                                @SuppressLint("RestrictedApi")
                                ImageView menuIcon = getBaseActivity().findViewById(R.id.currentMenuIcon);

                                menuIcon.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
                                TextView menuTitle = getBaseActivity().findViewById(R.id.currentMenuTitle);

                                menuIcon.setImageDrawable(getPageTitleDrawable(menuItem));
                                menuTitle.setText(menuItem.getTitle());
                                navigationView.setCheckedItem(itemId);

                                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                fragmentTransaction.replace(R.id.container, fragment, fragmentTransactionTag);
                                fragmentTransaction.commitAllowingStateLoss();

                            } catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
                updateImageView(rotationCircle, R.drawable.main_rotating_green_circle);
                distanceTextView.setText(getDistance(distance));
                animateCircle(true);
            }

            LogUtils.LOGD(TAG, "2) isBeaconServiceActive = " + BaseBeaconService.isMyBeaconServiceRunning(getActivity().getApplicationContext()) +
                    " checkAtLeastOneBeacon = " + checkAtLeastOneBeacon + " isGPSActive = " + isGPSActive);

            LogUtils.LOGD(TAG, "startOrStopGPSRegistering() from updateView");
            // Runs after every status refresh so location updates follow the current settings.
            startOrStopGPSRegistering();

            tripsTextView.setText(getTrips(trips));
        }

    }

    /**
     * Starts the rotate animation only if none is attached or the attached one has not started;
     * false clears it. A true call while it runs leaves it alone.
     */
    public void animateCircle(boolean animate) {
        Animation anim = rotationCircle.getAnimation();
        if (animate && (anim == null || false == anim.hasStarted())) {
            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
            rotationCircle.startAnimation(rotate);
        } else if (animate == false) {
            rotationCircle.clearAnimation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.LOGD(TAG,"onRequestPermission");

        // An empty result array counts as granted, since isPermissionsGranted finds no denial in
        // it.
        if(isPermissionsGranted(grantResults) && requestCode == PERMISSION_CODE) {
            automaticallyStartMovementService();
        }
        // Only the camera entry changes cameraPermGranted, which follows its own result.
        for(int i=0;i<permissions.length;i++){
            LogUtils.LOGD(RT,"perm: " + permissions[i] + " " + grantResults[i]);
            if(permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    cameraPermGranted = true;
                       if(allowRTCamera) {
                          cameraPermGranted = true;
                       }
                } else {
                    cameraPermGranted = false;
                }
                cameraPermAskedOnce = true;
            }
        }
        LogUtils.LOGD(RT,"cameraPerm: "+cameraPermGranted);

        // Rechecks every permission; the partial dialog can still appear only once per instance.
        checkPermissionsAndStartService();

        switch (requestCode) {
            // PERMISSION_GRANTED is 0 and a denial -1, so the sum of the first two results is 0
            // only when both were granted; 0 plus -1 opens the app's settings page in a new task
            // without history. An empty, cancelled result opens it too.
            case REQUEST_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] + grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Sets cameraPermGranted from the current grant; when missing it shows an explanation first if
     * a rationale is due, otherwise requests straight away.
     */
    private void checkCameraPerm(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                cameraPermGranted = false;
                LogUtils.LOGD(RT,"PERM CAMERA !GRANTED!");
                showExplanation(getResources().getString(R.string.permission_needed)
                        , getResources().getString(R.string.fragment_main_request_permission_camera), Manifest.permission.CAMERA, PERMISSION_CAMERA);
            } else {
                cameraPermGranted = false;
                requestPermissionCamera();
                LogUtils.LOGD(RT,"PERM CAMERA !GRANTED!");
            }
        } else {
            cameraPermGranted = true;
            LogUtils.LOGD(RT,"PERM CAMERA GRANTED!");
        }
    }

    /**
     * Shows a dialog whose OK button requests the camera permission with code 23.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermissionCamera();
                    }
                });
        builder.create().show();
    }

    /**
     * Informational dialog whose OK button only closes it.
     */
    private void showInfoDialog(String title, String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.create().show();
    }

    /**
     * Runtime requests exist from API 23; below it nothing is asked.
     */
    private void requestPermissionCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);

        }
    }
    /**
     * True unless some entry is not PERMISSION_GRANTED; an empty array gives true.
     */
    private boolean isPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the first entry of the "History" array. A missing array, empty array or missing key
     * throws JSONException to the caller before anything is stored.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {

        JSONObject object = response.getJSONArray("History").getJSONObject(0);

        trips = object.getInt("trips");
        distance = object.getDouble("distance");

        SharedPreferencesUtils.updateIntPrefs(TRIPS_KEY, trips);
        // Distance is stored as an int, so the fraction lives only in memory until the next
        // launch.
        SharedPreferencesUtils.updateIntPrefs(DISTANCE_KEY, (int)distance);

        LogUtils.LOGD(TAG, "UpdateView from parseResponse of History request");
        updateView();
        LogUtils.LOGD(TAG,"Update View parseResponse()");
    }

    /**
     * Applies the system UI flags and records the action bar as visible.
     */
    private void showSysBars(){
        showSystemUI();
        SharedPreferencesUtils.updateBoolPrefs("action_bar_visible", true);
    }

    /**
     * Returns 1 when detached, so ratios built from these sizes stay finite.
     */
    private int getScreenW(){
        if(getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }
        return 1;
    }

    private int getScreenH(){
        if(getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.y;
        }
        return 1;
    }

    /**
     * Fills every band array from RiskGradientGenerator; setRiskColor reads them.
     */
    private void generateGradients(){
        riskGradientGenerator = new RiskGradientGenerator();
        colors0_10 = riskGradientGenerator.generateColors0_10();
        colors10_20 = riskGradientGenerator.generateColors10_20();
        colors20_30 = riskGradientGenerator.generateColors20_30();
        colors30_40 = riskGradientGenerator.generateColors30_40();
        colors40_50 = riskGradientGenerator.generateColors40_50();
        colors50_60 = riskGradientGenerator.generateColors50_60();
        colors60_70 = riskGradientGenerator.generateColors60_70();
        colors70_80 = riskGradientGenerator.generateColors70_80();
        colors80_90 = riskGradientGenerator.generateColors80_90();
        colors90_99 = riskGradientGenerator.generateColors90_99();
        colors100 = riskGradientGenerator.generateColors100();
    }

    /**
     * Uniform in 10000 to 200000 inclusive: nextInt(190001) gives 0 to 190000, then 10000 is
     * added.
     */
    private int randomInt(){
        Random r = new Random();
        return r.nextInt(1 + 200000 - 10000) + 10000;
    }

    /**
     * Gives 0 to 19.
     */
    private int randomIntSmall(){
        Random r = new Random();
        return r.nextInt(20);
    }

    /**
     * Gives 1 to 100: nextInt(100) plus 1.
     */
    private int randomIntRisk(){
        Random r = new Random();
        return r.nextInt((100-1) + 1) + 1;
    }

    /**
     * INVISIBLE keeps the signs' layout space, so the speedometer does not shift when they
     * reappear.
     */
    private void hideSpeedSigns(){
        speedLimitTextView.setVisibility(View.INVISIBLE);
        speedSignGreen.setVisibility(View.INVISIBLE);
        speedSignOrange.setVisibility(View.INVISIBLE);
        speedSignRed.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the first font from the fonts array and a bundled regular font, and resets the speed
     * label to 0. Needs an attached activity and the views bound by initViews.
     */
    private void setFonts(){
        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        Typeface oxygenTypeface = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fonts[0]);
        Typeface fontRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Michroma.ttf");
        speedLimitTextView.setTypeface(oxygenTypeface, Typeface.BOLD);

        speedCurrentTextView.setTypeface(fontRegular, Typeface.BOLD);
        speedCurrentTextView.setText("0");

        kmhTextView.setTypeface(fontRegular, Typeface.BOLD);
        mAlertTextView.setTypeface((new TypeKit(getActivity())).AvenirBold());
        mCamTextView.setTypeface((new TypeKit(getActivity())).AvenirBold());
    }

    /**
     * Scales the speed-to-limit ratio to a percentage and picks one gradient per band: up to 10,
     * above 10 to 20, and so on to above 90 to 99, then above 99. A ratio of 1.05 becomes 105 and
     * uses colors100. The 30 to 40 and 70 to 80 bands draw bottom to top, the rest top to bottom.
     */
    private void setRiskColor(float currentRisk){
        if(getActivity() != null) {
            currentRisk *= 100;
            LogUtils.LOGD("color", "" + currentRisk);
            if (currentRisk <= 10) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors0_10);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            } else if (currentRisk > 10 && currentRisk <= 20) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors10_20);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            } else if (currentRisk > 20 && currentRisk <= 30) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors20_30);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            } else if (currentRisk > 30 && currentRisk <= 40) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        colors30_40);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            } else if (currentRisk > 40 && currentRisk <= 50) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors40_50);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            } else if (currentRisk > 50 && currentRisk <= 60) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors50_60);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            } else if (currentRisk > 60 && currentRisk <= 70) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors60_70);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            } else if (currentRisk > 70 && currentRisk <= 80) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        colors70_80);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            } else if (currentRisk > 80 && currentRisk <= 90) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors80_90);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            } else if (currentRisk > 90 && currentRisk <= 99) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors90_99);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            } else if (currentRisk > 99) {
                GradientDrawable qGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        colors100);
                riskLevel.setBackgroundDrawable(qGradientDrawable);
            }
        }
    }

    /**
     * Pixel step for a rising cover, chosen from the current speed: up to 35 gives 10, up to 40
     * gives 8, up to 70 gives 5, above that 3.
     */
    private int getRiskStep(int previousSpeed, int currentSpeed){
        LogUtils.LOGD("setRiskInterpolator", ""+currentSpeed);
        if(currentSpeed <= 35){
            return 10;
        } else if(currentSpeed <=40){
            return 8;
        } else if(currentSpeed <= 70){
            return 5;
        } else {
            return 3;
        }
    }

    /**
     * 0 until the risk bar has been laid out.
     */
    private int getRiskHeight(){
        return riskLevel.getHeight();
    }

    /**
     * Immersive sticky without a hide flag leaves the system bars visible, and layout stable keeps
     * content in place when they change.
     */
    private void showSystemUI() {
        if(isBottomFirstTime) {
            if (getActivity() != null)
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public void startOrStopGPSRegistering() {
        // location updates need the fine location permission
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Builds the API client and gets a fresh fused client when either is missing.
            if (mGoogleApiClient == null || mFusedLocationClient == null) {
                buildGoogleApiClient();
                reinitializeJustInCaseMFusedLocationClient();
            }

            // The real-time flag follows whether updates are running.
            if (areConditionGatheredForRT()) {

                LogUtils.LOGD(TAG, "startOrStopGPSRegistering START LOCATION UPDATES because areConditionGatheredForRT is TRUE!");
                startLocationUpdates();
                realTimeTripOngoing = true;

            } else {
                LogUtils.LOGD(TAG, "startOrStopGPSRegistering STOP LOCATION UPDATES... BECAUSE areConditionGatheredForRT is FALSE");
                stopLocationUpdates();
                realTimeTripOngoing = false;
            }
        }
    }

    /**
     * True only when tripStarted, "rt2", the GPS provider and service_active are on and the
     * schedule setting is off. Unlike the screen choice it needs tripStarted instead of beacon
     * recency, and it also refreshes isGPSEnable.
     */
    public boolean areConditionGatheredForRT() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        final boolean allowRealTimeScreen = SharedPreferencesUtils.getBoolPrefs("rt2", false);
        boolean tripStarted = sharedPreferences.getBoolean("tripStarted", false);
        boolean isScheduleActivityTurnedOff = !ScheduleUtils.isActivityScheduleSettingActivated(); // if the activity schedule setting activated it should return false

        boolean isServiceActive = SharedPreferencesUtils.getBoolPrefs("service_active", true);

        LogUtils.LOGD(TAG, "areConditionGatheredForRT allowRealTimeScreen = " + allowRealTimeScreen +
                " tipStarted = " + tripStarted + " isGPSEnable = " + isGPSEnable + " isScheduleActivityTurnedOff = " +
                isScheduleActivityTurnedOff + " isServiceActive = " + isServiceActive);

        return tripStarted && allowRealTimeScreen && isGPSEnable && isScheduleActivityTurnedOff && isServiceActive;
    }

    /**
     * Synchronized on the fragment; connect is asynchronous and its callbacks only log.
     */
    private synchronized void buildGoogleApiClient() {
        LogUtils.LOGD(TAG, "buildGoogleApiClient !");

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Gets a fresh fused client bound to the current activity.
     */
    private synchronized void reinitializeJustInCaseMFusedLocationClient(){
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
    }

    /**
     * TESTING PURPOSE
     */

    public void animationTest(){
        // From the third call, moves the needle to 10, 30 and 7 km/h at 1.0, 1.2 and 1.4 s; each
        // step starts from wherever the previous animation has reached.
        ++indexTest;
        if(indexTest > 2 ) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {public void run() {
                    currentSpeed = 10;
                    animateNeedleTo(currentSpeed);
                }
            }, 1000);
            handler.postDelayed(new Runnable() {public void run() {
                    currentSpeed = 30;
                    animateNeedleTo(currentSpeed);
                }
            }, 1200);
            handler.postDelayed(new Runnable() {public void run() {
                    currentSpeed = 7;
                    animateNeedleTo(currentSpeed);
                }
            }, 1400);
        }
    }

    /**
     * Animate needle to specific speed
     *
     * @param newSpeed Speed the needle should be pointing to
     */
    public void animateNeedleTo(float newSpeed) {


        // clearAnimation clears view animations on the needle before a new property animator is
        // built.
        if (currentAnimation != null) {
            needle.clearAnimation();
        }

        int height = needle.getMeasuredHeight();
        int width = needle.getMeasuredWidth();

        // The start angle is the current rotation truncated to a whole degree.
        int startAngle = (int) (needle.getRotation());
        int endAngle = speedToAngle(newSpeed);
        currentAnimation = ObjectAnimator.ofFloat(needle, "rotation", startAngle, endAngle);
        currentAnimation.setDuration(1000);

        // Rotates around the needle image's center; measured size is 0 before layout, which puts
        // the pivot at the corner.
        needle.setPivotX(width / 2);
        needle.setPivotY(height / 2);
        currentAnimation.setInterpolator(new DecelerateInterpolator(1));
        // The label shows the truncated speed at once while the needle is still moving.
        speedCurrentTextView.setText(String.valueOf((int) newSpeed));
        currentAnimation.start();

    }

    /**
     * Each call creates a new spring and listener. On every spring frame the listener moves the
     * cover height riskCoverHeight toward speeds.get(speedsCnt), and the call then advances
     * speedsCnt. Nothing happens while speeds is empty.
     */
    private void animateRiskBar(){

        // Nothing happens until a target exists.
        if(speeds.size() > 0) {
            BaseBeaconService.sendLogWriter( 0.0f,"Risk Updating !");

            // Each call makes its own spring system and spring; driving it toward end value 9 only
            // supplies update frames, and the spring value itself is never read.
            Spring spring = SpringSystem.create().createSpring();

            springListener = new SpringListener() {

                @Override
                public void onSpringUpdate(Spring spring) {

                    // Upward steps use getRiskStep (3 to 10 px) and downward steps are
                    // always 10 px. Stepping stops only when riskCoverHeight equals the target, so
                    // riskCoverHeight can pass the target by one step and then step back.
                    if (riskCoverHeight < speeds.get(speedsCnt)) {
                        // Width is fixed at 200 px and only the height follows riskCoverHeight.
                        // The params are applied before the step, so the view shows the value
                        // riskCoverHeight had at the start of the frame.
                        FrameLayout.LayoutParams coverImageParams = new FrameLayout.LayoutParams(200, riskCoverHeight);
                        riskLevelBarHiddenRectangle.setLayoutParams(coverImageParams);
                        if(speedsCnt > 0) {
                            // Rising steps use the speed-based step for the current recorded
                            // speed; the first target always rises by 10 px.
                            riskCoverHeight += getRiskStep(rawSpeeds.get(speedsCnt - 1), rawSpeeds.get(speedsCnt));
                        } else {
                            riskCoverHeight += 10;
                        }
                    }else if (riskCoverHeight > speeds.get(speedsCnt)) {
                        FrameLayout.LayoutParams coverImageParams = new FrameLayout.LayoutParams(200, riskCoverHeight);
                        riskLevelBarHiddenRectangle.setLayoutParams(coverImageParams);
                        if(speedsCnt > 0) {
                            // Falling steps are always 10 px, whether or not this is the first
                            // target.
                            riskCoverHeight -= 10;
                        } else {
                            riskCoverHeight -= 10;
                        }
                    }
                }
                @Override
                public void onSpringAtRest(Spring spring) {
                }

                @Override
                public void onSpringActivate(Spring spring) {
                }

                @Override
                public void onSpringEndStateChange(Spring spring) {
                }
            };
            spring.addListener(springListener);
            spring.setEndValue(9);
            // Advances to the next target while one exists; at the last target it steps back one,
            // so with no new targets repeated calls alternate between the last two. Frames that
            // run after this method returns read the new index.
            if(speedsCnt < speeds.size()-1) {
                ++speedsCnt;
            } else {
                if(speedsCnt-1 >= 0 ) {
                    --speedsCnt;
                }
            }
        }
    }

    /**
     * Convert speed (km/h) to angle
     *
     * @param speed Speed in km/h
     * @return Needle's angle that match the given speed
     */
    private int speedToAngle(float speed) {
        float ret;
        // Below 100 km/h the angle is 1.38 per km/h from -139, so 0 gives -139 and 50 gives -70.
        // From 100 to under 260 it is 0.69 per km/h from 0, so 180 gives 55. From 260 to under 300
        // it is 0.345 per km/h from 111, so 299 gives 124. At 300 and above it stops at 139. The
        // cast truncates toward zero: 99 gives -2.38, then -2.
        if (speed < 100) {
            ret = speed * 1.38f - 139;
        } else if (speed < 260) {
            ret = (speed - 100) * 0.69f;
        } else if (speed < 300) {
            ret = (speed - 260) * 0.345f + 111;
        } else {
            return 139;
        }

        return (int) ret;
    }

    /**
     * Checks against the base activity; hasPermission also routes here.
     */
    private boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(getBaseActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the beacon service only when neither context reports it running and the account type
     * names a mobile platform.
     */
    public void startServiceIfNeed() {
        if(!BaseBeaconService.isMyBeaconServiceRunning(getBaseActivity()) && !BaseBeaconService.isMyBeaconServiceRunning(getContext())) {
            if(isMobileUser()) {
                BaseBeaconService.sendIntentToBeaconService(getContext(), "tddc.ellis_car.action.startforground", TAG);
            }
        }
    }

    private boolean isMobileUser(){
        SessionManager sessionManager = new SessionManager(getContext());
        // Substring match on the account type, so any type containing Android or iOS counts.
        return sessionManager.getAccountType().contains("Android") || sessionManager.getAccountType().contains("iOS");
    }

    /**
     * Error messages from requests are not shown on this screen.
     */
    @Override
    public void showError(String error) {

    }


    /**
     * Contract the host activity fulfils; the fragment casts its activity to it to show the action
     * bar and to grant trip coins.
     */
    public interface MainFragmentInteface {

        void hideActionBar();
        void showActionBar();

        void rewardExperienceCoinsOnTrip(int amount);
    }

    /**
     * Builds the count, a newline and the lowercased label. Only exactly 1 uses the singular
     * label; 0 uses the plural. The size span covers the digits and bold covers the whole text.
     */
    private CharSequence getTrips(int trips) {
        final String tripCount = String.valueOf(trips);
        String tripsLabel = getString(R.string.trips).toLowerCase();
        if(trips == 1){
            tripsLabel = getString(R.string.trip).toLowerCase();
        }

        final CharSequence styledText = new SpannableString(tripCount + '\n' + tripsLabel);

        ((Spannable) styledText).setSpan(BaseConstants.TEXT_SPAN.tripsValueSizeSpan, 0, tripCount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ((Spannable) styledText).setSpan(BaseConstants.TEXT_SPAN.boldStyleSpan, 0, styledText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return styledText;
    }

    /**
     * Each status message builder below wraps its string resource in the shared status span and
     * the bold style across the whole text.
     */
    private CharSequence noGps(){
        String noGps = getString(R.string.gps_not_activated);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(noGps);

        int start = 0;
        int end = noGps.length();

        builder.setSpan(BaseConstants.TEXT_SPAN.noGpsSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(BaseConstants.TEXT_SPAN.boldStyleSpan, 0, builder.length(), Spannable.SPAN_INTERMEDIATE);
        return builder;
    }

    private CharSequence noService(){
        String message = getString(R.string.service_inactive);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(message);

        int start = 0;
        int end = message.length();

        builder.setSpan(BaseConstants.TEXT_SPAN.noGpsSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(BaseConstants.TEXT_SPAN.boldStyleSpan, 0, builder.length(), Spannable.SPAN_INTERMEDIATE);
        return builder;
    }

    private CharSequence noBeacon(){
        String noBeacon = getString(R.string.no_beacon_registered);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(noBeacon);

        int start = 0;
        int end = noBeacon.length();

        builder.setSpan(BaseConstants.TEXT_SPAN.noGpsSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(BaseConstants.TEXT_SPAN.boldStyleSpan, 0, builder.length(), Spannable.SPAN_INTERMEDIATE);
        return builder;
    }

    private CharSequence permissiionMissing() {
        String message = getString(R.string.permission_missing);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(message);

        int start = 0;
        int end = message.length();

        builder.setSpan(BaseConstants.TEXT_SPAN.noGpsSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(BaseConstants.TEXT_SPAN.boldStyleSpan, 0, builder.length(), Spannable.SPAN_INTERMEDIATE);
        return builder;
    }

    private CharSequence noScheduleActivity(){
        String noScheduleActivity = getString(R.string.activity_schedule_stop);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(noScheduleActivity);

        int start = 0;
        int end = noScheduleActivity.length();

        builder.setSpan(BaseConstants.TEXT_SPAN.noGpsSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(BaseConstants.TEXT_SPAN.boldStyleSpan, 0, builder.length(), Spannable.SPAN_INTERMEDIATE);
        return builder;
    }

    private CharSequence notificationsOff(){
        String noNotifications = getString(R.string.notification_off);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(noNotifications);

        int start = 0;
        int end = noNotifications.length();

        builder.setSpan(BaseConstants.TEXT_SPAN.noGpsSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(BaseConstants.TEXT_SPAN.boldStyleSpan, 0, builder.length(), Spannable.SPAN_INTERMEDIATE);
        return builder;
    }

    /**
     * Lays out the rounded distance, "km" and the label on three lines. For 12.6 the value is
     * "13"; with a label of length L the text length is 6 + L, the value span covers 0 to 2 and
     * the primary span covers 2 to 6, the two newlines and "km".
     */
    private CharSequence getDistance(double distance) {
        String distanceText = getString(R.string.distance);
        String value = String.valueOf(Math.round(distance));
        String representation = "km";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(value)
                .append('\n')
                .append(representation)
                .append('\n')
                .append(distanceText);

        int start = 0;
        int end = value.length();

        builder.setSpan(BaseConstants.TEXT_SPAN.distanceValueSizeSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(BaseConstants.TEXT_SPAN.boldStyleSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setSpan(BaseConstants.TEXT_SPAN.distancePrimarySizeSpan, end, builder.length()- distanceText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Rechecks the GPS provider and, if it is on, refreshes the status circle and clears the GPS
     * prompt flag; with GPS off it only stores the state.
     */
    private void automaticallyStartMovementService() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnable) {
            LogUtils.LOGD(TAG, "UpdateView from automaticallyStartMovementService");
            updateView();
            LogUtils.LOGD(TAG,"Update View automaticallyStartMovementService()");
            gpsDialogDisplayed = false;
        }
    }

    /**
     * Asks again for permissions the user has denied before. Each foreground flag needs both a
     * missing grant and a due rationale, and a rationale is never due for a permission not yet
     * requested, so a first run asks for none of those here. Background location needs only the
     * missing grant.
     */
    private void checkPermissionsAndStartService() {
        boolean locationBackPermissionNotGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        boolean gpsPermissionNotGranted = !isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);

        boolean gpsPermissionLessNotGranted = !isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);

        boolean phonePermissionNotGranted = !hasPermission(Manifest.permission.READ_PHONE_STATE)
                && shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);

        boolean storagePermissionNotGranted = !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean bluetoothPermissionNotGranted = !hasPermission(Manifest.permission.BLUETOOTH)
                && shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH);

        boolean cameraPermissionNotGranted = !hasPermission(Manifest.permission.CAMERA) && shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

        ArrayList<String> permissionsList = new ArrayList<>();

        // The full dialog needs every listed flag to be true. Any mix falls through to the partial
        // list below. From R on, background location must be asked for on its own, after the others.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && locationBackPermissionNotGranted &&
                gpsPermissionNotGranted && phonePermissionNotGranted && storagePermissionNotGranted && bluetoothPermissionNotGranted) {
            LogUtils.LOGD(TAG, "NO gpsPermissionNotGranted && phonePermission && smsPermissionNotGranted ARE GRANTED !");
            showPermissionDialog(getString(R.string.fragment_main_request_permission_title),
                    getString(R.string.fragment_main_request_permission_text),
                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.CAMERA});
        }else if(gpsPermissionNotGranted && phonePermissionNotGranted && storagePermissionNotGranted && bluetoothPermissionNotGranted) {
            LogUtils.LOGD(TAG, "NO gpsPermissionNotGranted && phonePermission && smsPermissionNotGranted ARE GRANTED !");
            showPermissionDialog(getString(R.string.fragment_main_request_permission_title),
                    getString(R.string.fragment_main_request_permission_text),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.CAMERA});

        } else  {
            LogUtils.LOGD(TAG, "SOME Permissions are GRANTED but not all: gpsPermissionNotGranted = " + gpsPermissionNotGranted +
                    " phonePermission = " + phonePermissionNotGranted + " storagePermissionNotGranted = " + storagePermissionNotGranted + " bluetoothPermissionNotGranted = " + bluetoothPermissionNotGranted);

            // Background location joins the list on API 29, or from API 30 on only when neither
            // foreground location flag is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && locationBackPermissionNotGranted
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || (!gpsPermissionNotGranted && !gpsPermissionLessNotGranted))) {
                permissionsList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            if(gpsPermissionNotGranted) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(gpsPermissionLessNotGranted) {
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if(phonePermissionNotGranted) {
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if(storagePermissionNotGranted) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(bluetoothPermissionNotGranted) {
                permissionsList.add(Manifest.permission.BLUETOOTH);
            }

            // The partial dialog shows at most once per fragment instance, even if later checks
            // find other denials.
            if(permissionsList.size() > 0 && !alreadyShowedOnce) {
                Object[] permissionsArray = permissionsList.toArray();
                LogUtils.LOGD(TAG, "" + permissionsArray.length);
                showPermissionDialog(getString(R.string.fragment_main_request_permission_title),
                        getString(R.string.fragment_main_request_permission_text),
                        Arrays.copyOf(permissionsArray, permissionsArray.length, String[].class));
                alreadyShowedOnce = true;
            }
        }
    }

    /**
     * On API 23 and up, if the app is still battery optimized, offers a dialog whose confirm
     * action opens the system request to ignore optimizations for this package; the other action
     * does nothing.
     */
    private void askForBattOpt(){
        PowerManager powerManager = (PowerManager)getBaseActivity().getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager.isIgnoringBatteryOptimizations(getBaseActivity().getPackageName())){
                LogUtils.LOGD(TAG, "GOOD! BATTERY NOT OPTIMIZED");
            } else {

                Runnable openSettings = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.fromParts("package", getBaseActivity().getPackageName(), null));
                        startActivityForResult(intent, 0);

                    }
                };

                Runnable doNothing = new Runnable() {
                    @Override
                    public void run() {
                    }
                };

                new InfoAlertDialog(getContext(), getResources().getString(R.string.fragment_main_battery_optimization_title),
                        getResources().getString(R.string.fragment_main_battery_optimization_content), openSettings, doNothing);
            }
        }
    }

    /**
     * Shows the permission dialog directly, and only while the fragment is added, when the app is
     * exempt from battery optimization or below API 23. Otherwise the battery dialog comes first.
     */
    private void showPermissionDialog(final String title, final String text, final String[] permissions) {
        PowerManager powerManager = (PowerManager)getBaseActivity().getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager.isIgnoringBatteryOptimizations(getBaseActivity().getPackageName())){
                LogUtils.LOGD(TAG, "GOOD! BATTERY NOT OPTIMIZED");
                if (isAdded()) {
                    new InfoAlertDialog(getContext(), title, text, new RequestPermissionsTask(permissions));
                }
            } else {
                LogUtils.LOGD(TAG, "OH NO! BATTERY OPTIMIZED");
                showOptimizationPermissionDialog(getResources().getString(R.string.fragment_main_battery_optimization_title),
                        getResources().getString(R.string.fragment_main_battery_optimization_content), title, text, permissions);
            }
        } else {
            if (isAdded()) {
                new InfoAlertDialog(getContext(), title, text, new RequestPermissionsTask(permissions));
            }
        }
    }

    /**
     * Either battery choice then shows the permission dialog, so the permission request is reached
     * whichever button is pressed.
     */
    private void showOptimizationPermissionDialog(final String title, final String text, final String permissionTitle, final String permissionText, final String[] permissions) {

        Runnable openSettings = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.fromParts("package", getBaseActivity().getPackageName(), null));
                startActivityForResult(intent, 0);

                new InfoAlertDialog(getContext(), permissionTitle, permissionText, new RequestPermissionsTask(permissions));
            }
        };

        Runnable doNothing = new Runnable() {
            @Override
            public void run() {
                new InfoAlertDialog(getContext(), permissionTitle, permissionText, new RequestPermissionsTask(permissions));
            }
        };

        new InfoAlertDialog(getContext(), title, text, openSettings, doNothing);
    }

    private boolean hasPermission(String permission) {
        return isPermissionGranted(permission);
    }

    /**
     * Deferred requestPermissions call with PERMISSION_CODE, skipped if the fragment is no longer
     * added; results arrive in onRequestPermissionsResult.
     */
    private class RequestPermissionsTask implements Runnable {

        private RequestPermissionsTask(String[] permissions) {
            this.permissions = permissions;
        }

        @Override
        public void run() {
            if (isAdded()) {
                requestPermissions(this.permissions, PERMISSION_CODE);
            }
        }

        private String[] permissions;
    }

    /**
     * Treats the millisecond difference between now and date as a time since the epoch and returns
     * its day of year. Three days back lands three days after the epoch, day 4 where the zone has
     * no offset; a difference over a year wraps, so 400 days gives day 36.
     */
    private int getDayCountBetweenCurrentDateAndParam(Date date) {
        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTimeInMillis(oldCalendar.getTimeInMillis() - date.getTime());
        return oldCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Builds the client once and calls connect on every call, including when it is already
     * connected or connecting.
     */
    private void initGoogleApiClient() {
        if(googleApiClient == null) {
            LogUtils.LOGD(TAG, "Starting initGoogleApiClient");
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        googleApiClient.connect();
    }

    /**
     * Queues the history request with the base fragment's response and error listeners.
     */
    private void loadHistory(final String accountId, final String pw) {

        addRequest(new HistoryStringRequest(accountId, pw,
                new BaseFragment.ResponseListener(),
                new BaseFragment.ErrorListener()));
    }

    /**
     * Reads credentials from the session; the response is cached raw and errors are dropped
     * without logging.
     */
    private void loadChallenges(final String accountId, final String pw) {
        addRequest(new ChallengeRequest(getSession().getUserID(),
                getSession().getPassword(), new ChallengeResponseListener(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }


    /**
     * Same pattern for the settings list, answered by SettingsResponseListener.
     */
    private void loadAdvancedStats(final String accountId, final String pw) {
        addRequest(new SettingsListRequest(getSession().getUserID(),
                getSession().getPassword(), new SettingsResponseListener(),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
    }

    /**
     * Stores the raw response text under "challenge_data" without parsing it.
     */
    public class ChallengeResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            SharedPreferencesUtils.updateStringPrefs("challenge_data", response);
        }
    }

    /**
     * Parses the settings list and stores its advanced-stats flag under "settings_list".
     */
    public class SettingsResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {

            try {

                stopLoadingAnimation();
                // Parsing into JSONObject first makes malformed text fail as a JSONException,
                // which is caught, logged and reported to Crashlytics.
                JSONObject json = new JSONObject(response);

                Gson gson = new Gson();
                SettingsListResponse item = gson.fromJson(json.toString(), SettingsListResponse.class);

                SharedPreferencesUtils.updateBoolPrefs("settings_list", item.getAdvancedStats());
                BaseBeaconService.sendLogWriter(TAG, -1.0f,"advancedStats = " + item.getAdvancedStats());

            } catch (JSONException e) {
                stopLoadingAnimation();
                BaseBeaconService.sendLogWriter(TAG, -1.0f,"advancedStats query did not work, EXCEPTION =" + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Compares the installed version code with the minimum and latest versions from the server.
     * Below the minimum, a dialog logs the user out and opens the store page. Below the latest, an
     * optional dialog appears at most once per 24 hours.
     */
    private void checkAppVersion() {
        addRequest(new VersionRequest(getSession().getUserID(),
                getSession().getPassword(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        stopLoadingAnimation();

                        Gson gson = new Gson();
                        VersionResponse item = gson.fromJson(response, VersionResponse.class);

                        LogUtils.LOGD(TAG, "VersionRequest is done !!");
                        LogUtils.LOGD(TAG, response);
                        // The default of 10 ms makes the first check far older than a day, so the
                        // optional dialog can appear on first run.
                        long lastTimeAskedToUpd = SharedPreferencesUtils.getLongPrefs("last_time_ask_upd", 10L);
                        // Negative for any past request time; abs gives the age. Asked 25 hours
                        // ago, the age is 90000000 ms, over the 86400000 ms day, so the dialog
                        // shows again.
                        long dailyUpdate = lastTimeAskedToUpd - System.currentTimeMillis();

                        LogUtils.LOGD(TAG," diff: " + dailyUpdate + " lastTimeAskedToUpd: " + lastTimeAskedToUpd);

                        // With no minimum version in the response, neither dialog is considered.
                        if(item.getAndroidMinimumVersionEllisCar() != null) {
                            // Kept for CheckAppVersionAlarmReceiver's check.
                            new AppVersionDao().saveAppVersion(gson.fromJson(response, AppVersion.class));
                            if (Integer.parseInt(item.getAndroidMinimumVersionEllisCar()) > getInstalledVersion()) {
                                final InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getActivity(),
                                        getResources().getString(R.string.min_update_app_dialog_title),
                                        getResources().getString(R.string.min_update_app_dialog_deec));

                                infoAlertDialog.getWindow().getDecorView().findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The session ends before the store page opens.
                                        logout();
                                        infoAlertDialog.dismiss();
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brasadex.heineken")));
                                    }
                                });
                            }
                            // ask for the optional update at most once a day
                            if (Integer.parseInt(item.getAndroidLatestVersionEllisCar()) > getInstalledVersion() && Math.abs(dailyUpdate) > 86400000L) {
                                LogUtils.LOGD(TAG, "Opening Version update dialog !");
                                final InfoAlertDialog infoAlertDialog = new InfoAlertDialog(getActivity(),
                                        getResources().getString(R.string.update_app_dialog_title),
                                        getResources().getString(R.string.update_app_dialog_deec), true);

                                infoAlertDialog.getWindow().getDecorView().findViewById(R.id.okButtonImage).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brasadex.heineken")));
                                        infoAlertDialog.dismiss();
                                    }
                                });
                                infoAlertDialog.getWindow().getDecorView().findViewById(R.id.cancelDialogButtonImage).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        infoAlertDialog.dismiss();
                                    }
                                });
                                infoAlertDialog.show();
                                // The time is stored only when the optional dialog has been shown.
                                SharedPreferencesUtils.updateLongPrefs("last_time_ask_upd", System.currentTimeMillis());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.LOGD(TAG, "Error login in!");
                    }
                }));
    }

    /**
     * Returns the installed version code, or 0 if the package lookup fails, which makes any
     * positive server version count as newer.
     */
    private int getInstalledVersion() {
        try {
            PackageInfo pInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            LogUtils.LOGD(this.getClass().getSimpleName(), "App Installed Version: " + pInfo.versionCode);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Swaps an image: takes the old drawable, clears the view, starts loading the new resource and
     * then recycles the old bitmap, which the view no longer references.
     */
    public void updateImageView(ImageView imageView, int drawable) {

        Drawable dw = imageView.getDrawable();
        imageView.setImageResource(0);
        new CompressedImageTask(imageView, drawable);
        recycleDrawable(dw);
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable but leaves the drawable set on the view; other
     * drawable types are skipped.
     */
    public void recycleImage(ImageView view){
        if(view != null) {
                Drawable toRecycle = view.getDrawable();
                BitmapDrawable bmpDrawable;
                if (toRecycle instanceof BitmapDrawable) {
                    bmpDrawable = (BitmapDrawable)toRecycle;
                    if (bmpDrawable != null) {
                        Bitmap toRecycleBitmap = ((BitmapDrawable) toRecycle).getBitmap();
                        if (toRecycleBitmap != null && !toRecycleBitmap.isRecycled()) {
                            toRecycleBitmap.recycle();
                        }
                    }
                }
        }
    }

    /**
     * Same as recycleImage for a drawable already taken off its view.
     */
    public void recycleDrawable(Drawable dw){
        if(dw != null) {
                Drawable toRecycle = dw;
                BitmapDrawable bmpDrawable;
                if (toRecycle instanceof BitmapDrawable) {
                    bmpDrawable = (BitmapDrawable)toRecycle;
                    if (bmpDrawable != null) {
                        Bitmap btm = ((BitmapDrawable) toRecycle).getBitmap();
                        if (btm != null && !btm.isRecycled()) {
                            btm.recycle();
                        }
                    }
                }
        }
    }

    /**
     * Recycles the background, speedometer and circle images; the needle, signs and rotating
     * circle are not covered.
     */
    public void recycleAllImages() {
        recycleImage(speedometerBackground);
        recycleImage(speedometer);
        recycleImage(mainBackgroundImage);
        recycleImage(tripCircle);
        recycleImage(mainCircle);
    }

    /**
     * Checks location settings through a separate short-lived client and, if the user can fix
     * them, shows the system dialog to turn location on, with request code 1000 passed to the base
     * activity.
     */
    private void EnableGPSAutomatically() {

        // Set first so refreshes while the prompt is pending do not start another one.
        gpsDialogDisplayed = true;

        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getBaseActivity())
                .addApi(LocationServices.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // 30 s interval with 5 s fastest at high accuracy; used only for the settings check, not
        // for updates.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true); //this is the key ingredient

        PendingResult<LocationSettingsResult> result =          LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The short-lived client is disconnected as soon as the check answers.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        LogUtils.LOGD(TAG,"GPS is on");
                        // All location settings are satisfied. The client can initialize location requests here.
                        break;
                    // The user can change the settings, so the resolution dialog is shown; a
                    // failure to send it is ignored.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        LogUtils.LOGD(TAG,"GPS is not on");
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(getBaseActivity(), 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        LogUtils.LOGD(TAG,"Setting change not allowed");
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });
    }


    /**
     * A channel counts as blocked only if it exists and has importance NONE; a missing channel is
     * not blocked. Callers only use this from API 26.
     */
    private boolean isChannelBlocked(String channelId) {
        NotificationManager manager = (NotificationManager) getBaseActivity().getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel(channelId);
        return channel != null &&
                channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void openChannelSettings(String channelId) {
        // Opens the system page for one notification channel of this app.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getBaseActivity().getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        startActivity(intent);
    }

    /**
     * Broadcasts the status action app-wide; this fragment's notificationBroadcastReceiver also
     * receives it while registered.
     */
    public void sendNotificationNewStatus(){

        App.getContext().sendBroadcast(new Intent("tddc.ellis_car.intent.notification"));
    }

    private class GPSSwitchStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any location provider change reruns the screen choice.
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                updateShowSpeedometerOrStandardHome();
            }
        }
    }

    private class BeaconStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Beacon status changes rerun the screen choice, which reads beacon last-seen times.
            if (intent.getAction().equals("tddc.ellis_car.intent.beacon")) {
                updateShowSpeedometerOrStandardHome();
            }
        }

    }

    private class GPSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bun = intent.getExtras();
            // Needs the gps action and extras. A status of started or searching counts as enabled
            // and any other non-null status as disabled, after which updateView shows the GPS-off
            // branch if the service is enabled.
            if (intent.getAction().equals("tddc.ellis_car.intent.gps") && bun != null) {

                String status = bun.getString(GPS_STATUS_KEY);
                if (status != null) {

                    isGPSEnable = status.equals("tddc.ellis_car.service_status.started") || status.equals("tddc.ellis_car.service_status.searching");

                    LogUtils.LOGD(TAG, "Now isGPSEnable = " + isGPSEnable);

                    LogUtils.LOGD(TAG, "UpdateView from GPSBroadcastReceiver");
                    updateView();
                    // With GPS on during a real-time trip and the camera open, the container
                    // background is cleared and the sign background removed.
                    if(isGPSEnable && tripOnGoing && isCameraOpen) {
                        container.setBackgroundResource(android.R.color.transparent);
                        speedSignBg.setVisibility(View.GONE);
                    }
                }
            }

            // Runs for every broadcast received, with or without extras.
            initGoogleApiClient();
        }

    }
    private class RealTimeAlertBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle currentBundle = intent.getExtras();
            // A limit of -1, whether sent or missing, is not accepted.
            if (intent.getAction().equals("tddc.ellis_car.intent.alert") && currentBundle != null && currentBundle.getInt("tddc.ellis_car.action.speedLimit", -1) != -1) {
                LogUtils.LOGD(TAG, "We just received a broadcast intent from BaseBeaconService of real time alert ! intent = " + intent + " currentBundle = " + currentBundle);

                    // The time stamp defaults to 0 when absent, which keeps signs hidden because
                    // the 10 s window has long passed.
                    currentSpeedLimit = currentBundle.getInt("tddc.ellis_car.action.speedLimit", -1);
                    currentSpeedLimitTimeRecorded = currentBundle.getLong("tddc.ellis_car.action.speedLimitTimeRecorded", 0l);
                    updateRealTimeAlertGUI();

            }  else {
                // Only a flagged real-time alert without a limit is logged as an error; other
                // broadcasts are ignored.
                if (intent.getAction().equals("tddc.ellis_car.intent.alert") && currentBundle != null && currentBundle.getBoolean("tddc.ellis_car.action.realtimealert")) {
                    LogUtils.LOGE(TAG, "We received an intent but it was not appropriate for RT alert because... " +
                            "currentBundle.getInt(BaseConstants.ACTION.REAL_TIME_SPEED_LIMIT_KEY, -1) is -1 !!");
                }
            }
        }
    }

    private void updateRealTimeAlertGUI() {
        // Posts the label update through myHandler rather than setting it here.
        myHandler.post(myRunnable);
    }

    /**
     * Shows the limit and one colored sign by the excess over the limit: 1 to 5 green, 6 to 10
     * orange, over 10 red. At exactly the limit the label shows but the signs keep their previous
     * state. The caller compares floats before truncating, so 50.4 km/h with limit 50 arrives as
     * 50 and lands in that case.
     */
    private void setSpeedLimitSign(int speed, int speedLimit){
        LogUtils.LOGD(REC,"speed Sign: speed: " + speed + " " + speedLimit);
        BaseBeaconService.sendLogWriter(0.0f,"speed Sign: speed: " + speed + " " + speedLimit);
        if(speed >= speedLimit) {
            speedLimitTextView.setVisibility(View.VISIBLE);
            speedLimitTextView.setText(String.valueOf(speedLimit));

            int difference = speed - speedLimit;
            if (difference > 0 && difference <= 5) {
                LogUtils.LOGD(RT, "speed Sign: Green");
                BaseBeaconService.sendLogWriter(0.0f,"speed Sign: Green");
                speedSignGreen.setVisibility(View.VISIBLE);
                speedSignOrange.setVisibility(View.INVISIBLE);
                speedSignRed.setVisibility(View.INVISIBLE);
                greenSignVisible = true;
                redSignVisible = false;
                orangeSignVisible = false;
            } else if (difference > 5 && difference <= 10) {
                LogUtils.LOGD(RT, "speed Sign: Orange");
                BaseBeaconService.sendLogWriter(0.0f,"speed Sign: Orange");
                speedSignGreen.setVisibility(View.INVISIBLE);
                speedSignOrange.setVisibility(View.VISIBLE);
                speedSignRed.setVisibility(View.INVISIBLE);
                greenSignVisible = false;
                redSignVisible = false;
                orangeSignVisible = true;
            } else if (difference > 10) {
                LogUtils.LOGD(RT, "speed Sign: Red");
                BaseBeaconService.sendLogWriter(0.0f,"speed Sign: Red");
                speedSignGreen.setVisibility(View.INVISIBLE);
                speedSignOrange.setVisibility(View.INVISIBLE);
                speedSignRed.setVisibility(View.VISIBLE);
                greenSignVisible = false;
                redSignVisible = true;
                orangeSignVisible = false;
            }
        } else {
            LogUtils.LOGD(RT,"speed Sign: hide signs");
            BaseBeaconService.sendLogWriter(0.0f,"speed Sign: hide signs");
            speedSignGreen.setVisibility(View.INVISIBLE);
            speedSignOrange.setVisibility(View.INVISIBLE);
            speedSignRed.setVisibility(View.INVISIBLE);
            speedLimitTextView.setVisibility(View.INVISIBLE);
            greenSignVisible = false;
            redSignVisible = false;
            orangeSignVisible = false;
        }

    }


    /**
     * High-accuracy requests at a 1000 ms interval, taking fixes as often as every 500 ms.
     */
    protected LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    /**
     * Requests fused updates only if attached and fine and coarse location are granted, plus
     * background location from API 29.
     */
    private void startLocationUpdates() {
        LogUtils.LOGD(TAG,"startLocationUpdates !");

        boolean permGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||  ActivityCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LogUtils.LOGD(TAG, "Permissions for ACCESS_FINE_LOCATION GRANTED ??");
        if (getActivity() != null && permGranted
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LogUtils.LOGD(TAG, "Permissions for ACCESS_FINE_LOCATION were well granted !");

            // stopLocationUpdates nulls the callback, so each restart after a stop builds a new
            // one.
            if(mLocationCallback == null) {
                initializeLocationCallback();
            }
            LogUtils.LOGD(TAG, "mLocationCallback  startLocationUpdates ! now is requestLocationUpdates starting.");
            mFusedLocationClient.requestLocationUpdates(createLocationRequest(),
                    mLocationCallback,
                    null /* Looper */);
        }

        else {
            LogUtils.LOGW(TAG, "Permissions for ACCESS_FINE_LOCATION were NOT granted ! Conditions =  1 = " +
                    (getActivity() != null) + " 2 = " + (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) +
                    " 3 = " + (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED));
        }
    }


    /**
     * Removes updates and drops the callback; if removal throws IllegalArgumentException the
     * callback is kept and a warning logged.
     */
    private void stopLocationUpdates() {
        LogUtils.LOGD(TAG, "stopLocationUpdates ! no more real time gps computations !");

        if(mFusedLocationClient != null && mLocationCallback != null) {
            try {
               mFusedLocationClient.removeLocationUpdates(mLocationCallback);
               mLocationCallback = null;
            }  catch (IllegalArgumentException e) {
                LogUtils.LOGW(TAG, "Trying to unregister the receiver " + mLocationCallback + " but it is already unregistered.");
            }
        }
    }

    /**
     * Binds every view, restores cached totals, starts image loads, sets fonts and wires the alert
     * and camera buttons. Must run before anything touches the fields it sets.
     */
    private void initViews(View view) {
        LogUtils.LOGD(TAG,"initviews()");

        container = (RelativeLayout)view.findViewById(R.id.container);
        mainBackgroundImage = (ImageView)view.findViewById(R.id.main_background);

        mainFragmentView = (RelativeLayout)view.findViewById(R.id.main_fragment_view);
        mainFragmentSpeedometer =  (RelativeLayout)view.findViewById(R.id.main_fragment_speedometer);
        speedometer = (ImageView)view.findViewById(R.id.speedometer);
        speedometerBackground = (ImageView)view.findViewById(R.id.main_fragment_speedometer_bg);
        needle = (ImageView)view.findViewById(R.id.needle);
        speedSignGreen = (ImageView)view.findViewById(R.id.speed_sign_green);
        speedSignOrange = (ImageView)view.findViewById(R.id.speed_sign_orange);
        speedSignRed = (ImageView)view.findViewById(R.id.speed_sign_red);
        speedLimitTextView = (TextView)view.findViewById(R.id.speed_limit);
        speedLimitTextView.bringToFront();
        speedCurrentTextView = (TextView)view.findViewById(R.id.speed_current);
        kmhTextView = (TextView)view.findViewById(R.id.kmh);

        mainCircle = (ImageView)view.findViewById(R.id.mainCircleBackground);
        rotationCircle = (ImageView)view.findViewById(R.id.rotatingCircle);
        distanceTextView =(TextView) view.findViewById(R.id.km_text_view);
        tripsTextView =(TextView) view.findViewById(R.id.trips_text_view);
        trips = SharedPreferencesUtils.getIntPrefs(TRIPS_KEY, 0);
        // Distance is read back as an int and widened to double.
        distance = SharedPreferencesUtils.getIntPrefs(DISTANCE_KEY, 0);
        tripCircle = (ImageView)view.findViewById(R.id.trips_circle);
        riskLevelBarHiddenRectangle = (RelativeLayout)view.findViewById(R.id.risk_level_bar_hidden_rectangle);
        riskLevel = (RelativeLayout)view.findViewById(R.id.risk_level);
        riskText = (RelativeLayout)view.findViewById(R.id.riskText);

        limitDev = (TextView) view.findViewById(R.id.limit_dev);
        speedSignBg = (ImageView) view.findViewById(R.id.speed_sign_bg);

        mAlertSlide = (LinearLayout) view.findViewById(R.id.alert_slide_menu);
        mAlertOnSubMenu = (ImageView) view.findViewById(R.id.alert_option1);
        mAlertOffSubMenu = (ImageView) view.findViewById(R.id.alert_option2);
        mAlertTextView = (TextView) view.findViewById(R.id.alertTextView);
        mAlertHintView = (LinearLayout) view.findViewById(R.id.alertHintView);
        mCamHintView = (LinearLayout) view.findViewById(R.id.camHintView);
        mCamTextView = (TextView) view.findViewById(R.id.camTextView);
        mCamBtn = (Button) view.findViewById(R.id.cam_btn);
        mAlertsBtn = (Button) view.findViewById(R.id.alerts_btn);
        mAlertsBtn.setBackgroundResource(R.drawable.rt_alerts_btn_bg_on);
        mFrontCameraTexture = (TextureView) view.findViewById(R.id.front_camera);

        circleText = (TextView) view.findViewById(R.id.circle_text);

        // Image decoding that runs out of memory leaves the view empty instead of crashing.
        try {
            new CompressedImageTask(speedometer, R.drawable.speedometer);
        } catch (OutOfMemoryError oom) {
        }

        try {
            new CompressedImageTask(speedometerBackground, R.drawable.main_fragment_real_time_bg);
        } catch (OutOfMemoryError oom) {
        }

        // setFonts and initAlertBtn use views bound above, so they come last.
        setFonts();
        initAlertBtn();

        mCamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With camera, storage and audio granted, a battery warning appears unless the
                // user opted out or the device is on power; otherwise camera mode opens directly.
                if( getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                     && ContextCompat.checkSelfPermission(getActivity(),
                     Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        ) {
                    boolean secondTime = SharedPreferencesUtils.getBoolPrefs("camera_consumption_alert", false);
                    if (!secondTime && !(Power.isConnected(getActivity()))) {

                        View checkBoxView = View.inflate(getActivity(), R.layout.checkbox, null);
                        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                            }
                        });
                        checkBox.setText(getResources().getString(R.string.checkbox_dont_show_message));
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.distance_alert));
                        builder.setMessage(getResources().getString(R.string.distance_alert)+ " " + getResources().getString(R.string.distance_alert_consumption_dialog_message))
                                .setView(checkBoxView)
                                .setCancelable(false).setNegativeButton(getResources().getString(R.string.dismiss),  new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The opt-out is saved only when checked, so the warning
                                        // returns next time if left unchecked.
                                        if (checkBox.isChecked()) {
                                            SharedPreferencesUtils.updateBoolPrefs("camera_consumption_alert", checkBox.isChecked());
                                        }
                                        dialog.cancel();
                                        showCameraMode();
                                    }
                                });
                        builder.show();
                    } else {
                        showCameraMode();
                    }
                }
                // Each missing permission gets its own dialog, so several can stack when more than
                // one is missing.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_camera), new String[]{Manifest.permission.CAMERA});
                    cameraPermAskedOnce = true;
                }

                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_storage), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    storagePermAskedOnce = true;
                }
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.RECORD_AUDIO)) {
                    showPermissionDialog(" ", getString(R.string.fragment_main_request_permission_audio), new String[]{Manifest.permission.RECORD_AUDIO});
                    audioPermAskedOnce = true;
                }
            }
        });

        // Tapping the screen background closes the alert slide.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAlertSlide();
            }
        });
        // Click sounds are off for the alert controls.
        mAlertsBtn.setSoundEffectsEnabled(false);

        mAlertOnSubMenu.setSoundEffectsEnabled(false);
        mAlertOffSubMenu.setSoundEffectsEnabled(false);
    }

    /**
     * Pixels from dp: 145 dp at density 3.0 is 435 px.
     */
    private float pxFromDp(float dp) {
        return dp * getActivity().getResources().getDisplayMetrics().density;
    }

    /**
     * Marks that real-time mode was left and opens the camera screen.
     */
    private void showCameraMode() {
        leftRegularRT = true;
        startActivity(new Intent(getActivity(), CameraKotlinActivity.class));
    }
}
