package com.brasadex.elliscar;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brasadex.elliscar.api.AlertRequest;
import com.brasadex.elliscar.api.BatteryOptimizationDetectorRequest;
import com.brasadex.elliscar.api.BatteryOptimizationDetectorResponse;
import com.brasadex.elliscar.api.objects.AlertResponse;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.common.cameraKotlin.FloatWidgetKotlinService;
import com.brasadex.elliscar.model.alert.objects.Alert;
import com.brasadex.elliscar.model.appStatus.objects.AppStatusData;
import com.brasadex.elliscar.model.beaconModel.FoundNotificationRequest;
import com.brasadex.elliscar.model.beaconModel.FoundNotificationResponse;
import com.brasadex.elliscar.model.bluetooth.ECBeacon;
import com.brasadex.elliscar.model.inattention.phone.PhoneStateListener;
import com.brasadex.elliscar.model.inattention.sms.SmsObserver;
import com.brasadex.elliscar.model.log.LogInsertBroadcastReceiver;
import com.brasadex.elliscar.model.movement.MovementDataModelImpl;
import com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver;
import com.brasadex.elliscar.model.movement.objects.MovementEvent;
import com.brasadex.elliscar.model.movement.objects.TripAnalyzeEvent;
import com.brasadex.elliscar.model.preferences.SettingsModelImpl;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.ui.emergency.EmergencyActivity;
import com.brasadex.elliscar.ui.main.FloatWidgetRealTimeService;
import com.brasadex.elliscar.ui.main.MainFragment;
import com.brasadex.elliscar.ui.welcome.WelcomeActivity;
import com.brasadex.elliscar.utils.CommonUtils;
import com.brasadex.elliscar.utils.ECBeaconComparator;
import com.brasadex.elliscar.utils.NetworkUtils;
import com.brasadex.elliscar.utils.RxBeacon;
import com.brasadex.elliscar.utils.RxBeaconRange;
import com.brasadex.elliscar.utils.ScheduleUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.altbeacon.beacon.Beacon;
import org.json.JSONObject;

/**
 * The service is itself the completion listener for the shared alert player in startPlayingSound,
 * so one finished speed or accelerometer clip releases that player through onCompletion.
 */
public class BaseBeaconService extends Service implements MediaPlayer.OnCompletionListener {
    public final String TAG = this.getClass().getSimpleName();
    private static final int ONE_MINUTE = 60000;
    /**
     * Time of the last beacon-status broadcast from the scan callback, used to send it at most
     * once per 3000 ms; printDebugStatus and scanForBeacons declare a local of the same name,
     * which hides this field inside them.
     */
    private long lastUpdate = System.currentTimeMillis();
    private boolean isGPSActivated = true;
    /**
     * Accumulates accelerometer samples as "time:x/y/z|" entries between two packets; it becomes
     * the G text of the next movement event and is replaced with an empty builder after each
     * packet and whenever there is no GPS lock.
     */
    private StringBuilder gText = new StringBuilder();
    private long previousPacketTimeSent = System.currentTimeMillis();
    /**
     * Time of the last accelerometer sample that was processed; samples arriving less than
     * G_SENSOR_MIN_RATE after it are dropped.
     */
    private long lastTimeGSensorCheck = System.currentTimeMillis();
    private long lastTimeCheckedNotMoving = System.currentTimeMillis();
    /**
     * Last time the computed speed was above the driving threshold; it is persisted on each update
     * so a restart after the OS kills the service can restore it in
     * checkOSRecoveryIfMinSpeedWasReachedRecently.
     */
    private long lastTimeMinSpeedWasReached = System.currentTimeMillis();
    /**
     * Fix time of the newest location accepted into a movement event, or the wall-clock time after
     * a forced trip end; the no-new-GPS timeout in the sensor listener measures from it.
     */
    private long lastTimeNewGPSDataWasFound = System.currentTimeMillis();
    /**
     * Start of the current trip in epoch milliseconds, -1 when no trip is open; set by
     * startGPSSearch or restored on an OS restart, and reset to -1 by stopGPSAndAnalyze after the
     * range is handed to analysis.
     */
    private long tripTimestampStart = -1;
    /**
     * Copy of the persisted last-driving time read during an OS restart; -1 until that recovery
     * runs.
     */
    private long recoverLastTimeMinSpeedWasReached = -1;
    /**
     * Trip start restored on an OS restart, -1 otherwise; while it is not -1, startGPSSearch keeps
     * the restored start instead of stamping a new one.
     */
    private long recoverTimeStart = -1;

    /**
     * Interval of the database upload cycle and also the 15-second window in isBetterLocation for
     * calling a fix newer or much older.
     */
    private static final int FIFTEEN_SECONDS = 15 * 1000;
    /**
     * The two bounds used when a trip crosses midnight: the first day is queried up to TIME_END
     * and the second from TIME_START.
     */
    private static final String TIME_START = "00:00:00";
    private static final String TIME_END = "23:59:59";
    private Handler databaseCycleHandler;
    private static final String MOVEMENT_SERVICE_CURRENT_DATE_PATTERN = "yyyy-MM-dd";
    /**
     * The '#' separator lets getDate split one formatted timestamp into a date part and a time
     * part.
     */
    private static final String MOVEMENT_SERVICE_GET_DATE_PATTERN = "yyyy-MM-dd#HH:mm:ss";
    private static final String MOVEMENT_SERVICE_CURRENT_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    // Emergency screen
    private static final String FRAGMENT_NAME_KEY = "fragmentKey";
    private static final String FRAGMENT_ON_ACCIDENT = "EmergencyContactsFragment";

    // Beacon
    private long lastTimeSinceBeaconProcessWasLaunched;
    /**
     * Both sets are reloaded from SharedPreferences on every scan callback, so changes stored by
     * other parts of the app are picked up on the next scan.
     */
    private HashSet<ECBeacon> listOfRegisteredBeacons = new HashSet<>();
    private HashSet<ECBeacon> listOfStolenVehicles = new HashSet<>();
    /**
     * Non-null while a beacon scan subscription exists; scanForBeacons starts a new one only when
     * this is null, and it is disposed and nulled when GPS is turned off, when the service quits,
     * or by the scheduler when no scan callback arrived for over a minute.
     */
    private Disposable beaconScanningProcess;
    /**
     * Recomputed on each scan callback from the saved last-seen times; read by the accelerometer
     * listener to decide whether to process samples.
     */
    public static boolean isARegisteredBeaconStillInRange;
    /**
     * Lets accelerometer processing and the trip continue without a beacon in range; set when the
     * speed exceeds the driving threshold or when a restart finds a recent driving time, and
     * cleared once the speed has stayed below the threshold longer than the allowed time.
     */
    private boolean minSpeedForContinuingTripWithoutBeaconIsReached = false;

    // GPS, GSensor
    private static final int G_SENSOR_MIN_RATE = 150;
    /**
     * Used three ways: the size of the accelerometer queue, the number of samples per packet, and
     * the number of processed samples between two status log lines.
     */
    private static final int G_SENSOR_SENT_PER_PACKET = 5;
    private static final int PACKET_SENT_RATE = 1000;
    private LocationManager locationManager;
    /**
     * Last fix delivered to the location listener, or null when GPS is stopped; getAlertData and
     * addDataToSendBuffer dereference it, so their callers run only after it has been checked.
     */
    public static Location lastKnownLocation;
    private MyLocationListener locationListener;
    /**
     * Location updates are requested every 800 ms and after at least 1 m of movement.
     */
    private static final int GPS_UPDATE_TIME_FREQUENCY = 800;
    private static final int GPS_UPDATE_DISTANCE_FREQUENCY = 1;
    /**
     * Speed of the last fix in km/h; read when a speed-limit response arrives, so it may come from
     * a newer fix than the one sent with the request.
     */
    private float currentSpeed;
    public static float currentSpeedWidget;
    /**
     * True after a first fix or any location update, false after GPS stops or is switched off;
     * accelerometer samples are only recorded while it and isGPSShouldRun are both true.
     */
    private boolean isGPSSignalLocked;
    private long timestampAtLastGPSSignalAttempt;
    /**
     * True from startGPSSearch until stopGPS or stopGPSAndAnalyze; the accelerometer listener
     * starts a search whenever it finds this false, and locationListener is set and cleared
     * together with it.
     */
    private boolean isGPSShouldRun;
    /**
     * Progress marker passed as the location argument of most log lines, for example 0.0 during
     * setup, 1.0 after the GPS search starts, 4 at trip end and 5 while quitting.
     */
    private static float currentStep = -1;
    /**
     * Last location accepted by isBetterLocation; the next candidate is compared with it and the
     * accident check uses it as the earlier speed sample.
     */
    Location lastSentLocation;
    /**
     * Non-null exactly while the accelerometer listener is registered, so setUpGSensor registers
     * only once and stopGSensor allows a later registration.
     */
    private SensorManager sensorManager;
    private MyGSensorListener gSensorListener;
    private int indexOfGSensorPulse;
    /**
     * Holds the latest accelerometer samples; its variance and the axis with the largest value
     * feed the accident check and the accelerometer alert.
     */
    private AccelerometerQueue accelerometerQueue;
    private BroadcastReceiver gPSReceiver;
    /**
     * A new calculator with a 200-point window is made by each startGPSSearch, so speed history
     * does not carry over between searches.
     */
    private SpeedGPSCalculator speedCalculator;

    // Scheduling
    private Handler scheduleActivityHandler;
    private Runnable scheduleCheckerRunnable;
    /**
     * Partial wake lock taken at the end of each scheduler run and held until the next run or
     * until stopActivityScheduleChecking releases it.
     */
    private PowerManager.WakeLock scheduleWakeLock;

    // Misc
    private SettingsModelImpl settingsModel;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * One Intent reused for all status broadcasts; each send overwrites its "status" extra.
     */
    private Intent intentToActivity_ServiceStatus;
    private GpsStatus.Listener mGPSStatusListener;
    private GnssStatus.Callback mGnssStatusCallback;
    private BroadcastReceiver notificationBroadcastReceiver;

    // Sessions
    private SessionManager sessionManager;
    /**
     * User ID read once in onCreate; the start and restart paths of onStartCommand do nothing when
     * it is empty.
     */
    private String login;

    // Receivers
    private MovementEventsLoaderReceiver movementEventsLoaderReceiver;
    private LogInsertBroadcastReceiver logInsertLoaderReceiver;

    // Accident detection
    private static final double MIN_TIME_IN_SECONDS_FOR_CHANGE_IN_SPEED_CONSIDERED_AS_ACCIDENT = 3.0;
    private static final int MIN_CHANGE_IN_SPEED_PER_SECOND_CONSIDERED_AS_ACCIDENT = -20;
    private static final int MIN_VARIANCE_CONSIDERED_AS_ACCIDENT = 2000;
    /**
     * Compared with the largest single-axis value of the queue: the accelerometer alert needs that
     * value above 500 while the overall variance stays below the hazardous-event limit of 1000.
     */
    private static final int MIN_VARIANCE_CONSIDERED_AS_ALERT = 500;
    private static final int MIN_VARIANCE_CONSIDERED_AS_HAZARDOUS_EVENT = 1000;

    // Real-time alerts request
    private static final int MAX_WAITING_TIME_FOR_ALERT = 5000;
    public static boolean alertTriggered;
    /**
     * Time of the last real-time alert check that fired; -1 until the first call to
     * checkRealTimeAlert, which sets it to that call's time.
     */
    private long timestampLastAlertSent = -1;
    private static String speedLimit;
    /**
     * When the last alert sound slot was used, shared by speed and accelerometer alerts; starting
     * at 0 lets the first comparison with the alert frequency pass.
     */
    private long alertTimeSent = 0;
    /**
     * 1 after an initial alert and 0 after a reminder, so at most one reminder follows each
     * initial alert in the variable-frequency mode.
     */
    private int alertSoundPlayedCnt = 0;
    private long alertReqStarted = 0;

    private int counter = 0;

    /**
     * The one player for speed and accelerometer alert sounds; the accident sound uses its own
     * player so stopMedia never cuts it off.
     */
    private MediaPlayer player;

    /**
     * Static so the static sendLogWriter helpers can write; they do nothing while it is null,
     * which is why onCreate creates it before its first log call.
     */
    public static LogWriterDB log;

    private Bitmap scaledIcon;

    /**
     * Opens the emergency screen on the contacts fragment unless the allow_emergency_screen_auto
     * preference is false; a missing preference counts as true.
     */
    public void showEmergencyFragment(){

        if(SharedPreferencesUtils.getBoolPrefs("allow_emergency_screen_auto", true)){
            Intent emergencyInfoFragment = new Intent(this, EmergencyActivity.class);
            // A service has no task of its own, so the activity must be started in a new task.
            emergencyInfoFragment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emergencyInfoFragment.putExtra("tddc.ellis_car.action.accident_occurred", true);
            emergencyInfoFragment.putExtra(FRAGMENT_NAME_KEY, FRAGMENT_ON_ACCIDENT);
            startActivity(emergencyInfoFragment);
        }
    }
    /**
     * An abrupt drop in speed within a short time, together with an intense variance of the
     * g-sensor readings, is treated as an accident: the emergency screen is shown and an alert is played.
     *
     * @param currentSpeed         - recent current speed
     * @param lastKnownSpeed       - the last known GPS speed
     * @param currentTimeMillis    - the time in millis of the current speed
     * @param lastKnownTimeMillis  - the time in millis, when the last speed was checked
     */
    public boolean checkIfAccident(double currentSpeed, float lastKnownSpeed, long currentTimeMillis,
                                   long lastKnownTimeMillis) {
        // Converts the gap between the two fixes from milliseconds to seconds.
        double elapsedSeconds = (currentTimeMillis - lastKnownTimeMillis) / 1000.0;
        // Example: a drop from 25 to 5 over 0.8 s gives (5 - 25) / 0.8 = -25 per second, below
        // -20, and 0.8 is under 3 s, so only the variance test remains. If both fixes share a
        // timestamp, elapsedSeconds is 0 and any drop yields negative infinity, which passes the
        // first test.
        double speedChange = (currentSpeed - lastKnownSpeed) / elapsedSeconds;
        if (speedChange < MIN_CHANGE_IN_SPEED_PER_SECOND_CONSIDERED_AS_ACCIDENT &&
                (elapsedSeconds < MIN_TIME_IN_SECONDS_FOR_CHANGE_IN_SPEED_CONSIDERED_AS_ACCIDENT)
                && (accelerometerQueue.getVariance() > MIN_VARIANCE_CONSIDERED_AS_ACCIDENT)) {
            showEmergencyFragment();

            // A separate player released in its own completion callback, independent of the shared
            // player field.
            MediaPlayer mp = MediaPlayer.create(this, R.raw.accident_alert);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer finishedPlayer) {
                    finishedPlayer.release();
                }
            });
            mp.start();
            return true;
        }
        return false;
    }

    private static String getCurrentDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(MOVEMENT_SERVICE_CURRENT_DATE_TIME_PATTERN,
                Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * Date of the moment of the call, not of the fix; addDataToSendBuffer stores it as the event
     * date.
     */
    private static String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(MOVEMENT_SERVICE_CURRENT_DATE_PATTERN,
                Locale.getDefault());
        return dateFormat.format(new Date());
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return sessionManager.getPassword();
    }

    /**
     * Looks through the running services reported by ActivityManager and matches this class's
     * name.
     */
    public static boolean isMyBeaconServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BaseBeaconService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the service with the given action through the application context; fromClassName is
     * stored as an extra so getFromClassName can add the sender to log lines.
     */
    public static void sendIntentToBeaconService(Context context, String action, String fromClassName) {
        LogUtils.LOGD("beaconService", "sendIntentToBeaconService !! The context is " + context + " and action = " + action);
        Intent intent = new Intent(context.getApplicationContext(), BaseBeaconService.class);
        intent.setAction(action);
        intent.putExtra("fromClassName", fromClassName);
        // From API 26 the service must be started as a foreground service, which onCreate
        // satisfies by calling startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        // Created first so the sendLogWriter calls below are written instead of skipped.
        log = new LogWriterDB(this.getApplicationContext());
        sendLogWriter(-1f, "BeaconService: STARTING THE BASE BEACON SERVICE !");
        // init vars
        databaseCycleHandler = new Handler();
        // Runs one cycle now and schedules the next fifteen seconds later.
        startRepeatingDatabaseCycle();

        settingsModel = new SettingsModelImpl(BaseBeaconService.this);

        sessionManager = new SessionManager(this);
        login = sessionManager.getUserID();
        sendLogWriter(-1f, "LOGIN: Login accessed OK! login = " + login);
        intentToActivity_ServiceStatus = new Intent("tddc.ellis_car.intent.gps");

        scaledIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo), 128, 128, false);

        // beacon
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Init g-sensor
        accelerometerQueue = new AccelerometerQueue(G_SENSOR_SENT_PER_PACKET);

        super.onCreate();

        Intent notificationIntent = new Intent(this, WelcomeActivity.class);
        notificationIntent.setAction("action_" + getString(R.string.persistent_notification_name));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);

        // Opens the welcome screen with its parent stack; restartStickyNotification builds the
        // same intent with the same request code 86, and FLAG_UPDATE_CURRENT makes both share one
        // PendingIntent.
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(
                        86,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );


        Notification notification = null;

        // On API 26 and later the notification is bound to the persistent channel, whose id is the
        // persistent_channel_name string, so the channel is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            notification =
                    new Notification.Builder(getApplicationContext(), getResources().getString(R.string.persistent_channel_name))
                            .setContentTitle(getNotificationTitle())
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                            .build();
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        }

        // Notification id 1 is reused by restartStickyNotification to replace this notification.
        // If the first call throws, the channel is created again and the call repeated once; a
        // second failure propagates out of onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForeground(1, notification);
            } catch (Exception e) {
                createNotificationChannel();
                startForeground(1, notification);
            }
        } else {
            // Before API 26 a blank Notification is enough to enter the foreground.
            startForeground(1, new Notification());
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recreated here in case log is null when a start command arrives.
        if (log == null) {
            log = new LogWriterDB(this.getApplicationContext());
        }
        LogUtils.LOGD(TAG, "onStartCommand entered ! with intent = " + intent + " and flags = " + flags + " and startId = " + startId);

        // Build the receivers
        if (logInsertLoaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.brasadex.elliscar.model.log.LogInsertBroadcastReceiver.ADD_LOG");
            logInsertLoaderReceiver = new LogInsertBroadcastReceiver();
            ContextCompat.registerReceiver(getApplicationContext(), logInsertLoaderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        if (movementEventsLoaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.ADD_EVENT");
            IntentFilter tripIntentFilter = new IntentFilter("com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.ANALYZE_TRIP");
            IntentFilter appStatusIntentFilter = new IntentFilter("com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.ADD_APP_STATUS");
            IntentFilter smsIntentFilter = new IntentFilter("com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.ADD_SMS");
            movementEventsLoaderReceiver = new MovementEventsLoaderReceiver();
            // One receiver instance covers four filters, and a single unregisterReceiver call
            // removes all four registrations.
            ContextCompat.registerReceiver(getApplicationContext(), movementEventsLoaderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getApplicationContext(), movementEventsLoaderReceiver, appStatusIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getApplicationContext(), movementEventsLoaderReceiver, tripIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(getApplicationContext(), movementEventsLoaderReceiver, smsIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Registered for the same action that sendNotificationNewStatus broadcasts.
        if (notificationBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("tddc.ellis_car.intent.notification");
            notificationBroadcastReceiver = new NotificationBroadcastReceiver();
            ContextCompat.registerReceiver(getApplicationContext(), notificationBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }


        LogUtils.LOGD(TAG, "registerReceiver movementEventsLoaderReceiver and logInsertLoaderReceiver.");
        // A missing preference counts as active.
        boolean serviceActive = SharedPreferencesUtils.getBoolPrefs("service_active", true);
        {
            sendLogWriter(-1f, "serviceActive = " + serviceActive);
            if (serviceActive) {
                try {
                    // A non-null intent with a null action throws in these comparisons; the
                    // exception is caught by the catch below, which logs the intent.
                    if (intent != null) {
                        sendLogWriter(-1f, "intent is not null START_SERVICE_ACTION = " + intent.getAction().equals("tddc.ellis_car.action.startforground") + "! TextUtils.isEmpty(login) = " + !TextUtils.isEmpty(login));
                    } else {
                        sendLogWriter(-1f, "intent is null !! ");
                    }
                    // Order matters: setUpGPS creates locationManager, which startGPSSearch needs
                    // before it can request updates. Scan callbacks are delivered on the main
                    // thread, which also runs this method, so the first callback cannot run before
                    // these calls return.
                    if (intent != null && intent.getAction().equals("tddc.ellis_car.action.startforground") && !TextUtils.isEmpty(login)) {
                        sendLogWriter(-1f, "BeaconService: Received START_SERVICE_ACTION Intent" + getFromClassName(intent));

                        checkGPSOnStart();
                        setUpBeacons();
                        setUpGPS();
                        registerReceiverGPS();
                        startActivityScheduleChecking();
                        LogUtils.LOGD(TAG, "START SERVICE !!!");
                        // Clearing the launch flag lets the location listener start the floating
                        // widget again on the next fast enough fix.
                        SharedPreferencesUtils.updateBoolPrefs("rtWidget_launch", false);
                    } else if (intent != null && intent.getAction().equals("tddc.ellis_car.action.stopforground")) {
                        sendLogWriter(-1f, "BeaconService: Received STOP_SERVICE_ACTION Intent" + getFromClassName(intent));
                        quitService(true);
                        LogUtils.LOGD(TAG, "QUIT SERVICE !!!");
                        stopRealTimeWidget();
                    } else if (intent == null && !TextUtils.isEmpty(login)) {
                        // This block is executed when the OS kills the service.
                        sendLogWriter(-1f, "BeaconService: WARNING STARTING from an automatic restart from the OS (Intent is null)");
                        LogUtils.LOGD(TAG, "BeaconService: WARNING STARTING from an automatic restart from the OS (Intent is null)");

                        // Restoring the trip start before setup makes startGPSSearch keep it: with
                        // tripTimestampStart at a restored T0, the -1 test there fails and the
                        // later analysis covers T0 to the trip end.
                        tripTimestampStart = SharedPreferencesUtils.getRecoverTimeStart();
                        recoverTimeStart = tripTimestampStart;

                        checkOSRecoveryIfMinSpeedWasReachedRecently();

                        checkGPSOnStart();
                        setUpBeacons();
                        setUpGPS();
                        registerReceiverGPS();
                        startActivityScheduleChecking();
                        SharedPreferencesUtils.updateBoolPrefs("rtWidget_launch", false);

                    } else if (intent != null && intent.getAction().equals("tddc.ellis_car.action.startforground")) {
                        sendLogWriter(-1f, "ERROR: BeaconService: It seems that the login is no entered at boot = " + login + getFromClassName(intent));
                    } else if (!login.contains("@")) {
                        sendLogWriter(-1f, "ERROR: BeaconService: From intent, The user doesn't have a proper login, must have disconnected and restarted");
                    } else {
                        sendLogWriter(-1f, "BeaconService: A2. ERROR !! Received an Intent but it caused an Exception ! intent = " + intent);
                        if (intent != null) {
                            sendLogWriter(-1f, "BeaconService: A3. ERROR !! Received an Intent but it caused an Exception ! getAction = " + intent.getAction() + getFromClassName(intent));
                            sendLogWriter(-1f, "BeaconService: A4. ERROR !! Received an Intent but it caused an Exception ! getDataString = " + intent.getDataString() + getFromClassName(intent));
                            sendLogWriter(-1f, "BeaconService: A4. ERROR !! Received an Intent but it caused an Exception ! getDataString = " + intent.getData() + getFromClassName(intent));
                        }
                    }
                } catch (Exception e) {
                    sendLogWriter(-1f, "BeaconService: B1. ERROR !! Received an Intent but it caused an Exception ! e = " + e);
                    sendLogWriter(-1f, "BeaconService: B2. ERROR !! Received an Intent but it caused an Exception ! intent = " + intent);
                    if (intent != null) {
                        sendLogWriter(-1f, "BeaconService: B3. ERROR !! Received an Intent but it caused an Exception ! getAction = " + intent.getAction() + getFromClassName(intent));
                        sendLogWriter(-1f, "BeaconService: B4. ERROR !! Received an Intent but it caused an Exception ! getDataString = " + intent.getAction() + getFromClassName(intent));
                        sendLogWriter(-1f, "BeaconService: B4. ERROR !! Received an Intent but it caused an Exception ! getDataString = " + intent.getAction() + getFromClassName(intent));
                    }
                }
            } else {
                // While the service is inactive only the stop action is acted on; start requests
                // are ignored.
                LogUtils.LOGD(TAG, "BeaconService cannot start because serviceActive is false !");
                if (intent != null && "tddc.ellis_car.action.stopforground".equals(intent.getAction())) {
                    sendLogWriter(-1f, "BeaconService: Received STOP_SERVICE_ACTION Intent" + getFromClassName(intent));
                    // No flush here: it would wait on this thread for uploads that this thread delivers.
                    quitService(false);
                    stopRealTimeWidget();
                }
            }
            // START_STICKY asks the system to restart the service after it is killed, which
            // arrives as the null-intent branch above.
            return START_STICKY;
        }
    }

    /**
     * Blocks its thread while queued movement events remain, polling the count once a second, and
     * returns early if service_active becomes true. Exceptions from the data model are swallowed,
     * so the method returns silently on failure.
     */
    private void flushDatabase() {
        try {
            MovementDataModelImpl movementDataModelImpl = new MovementDataModelImpl(BaseBeaconService.this.getApplicationContext());
            int dbSize = movementDataModelImpl.getEventsCount();
            if (dbSize > 0) {
                /*
                    Loop until the database is flushed or the service is active again
                 */
                LogUtils.LOGD(TAG, "Flushing database...");
                // If no movement receiver exists, one is registered for the flush action only.
                if (movementEventsLoaderReceiver == null) {
                    IntentFilter intentFilter = new IntentFilter("com.brasadex.elliscar.model.movement.MovementEventsLoaderReceiver.FLUSH_DATA_BASE");
                    movementEventsLoaderReceiver = new MovementEventsLoaderReceiver();
                    ContextCompat.registerReceiver(App.getContext(), movementEventsLoaderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
                }
                // counter is incremented before the modulo test, so the first flush request
                // happens on the 14th pass, about 13 seconds in, and then every 15 passes.
                int counter = 1;
                while (dbSize > 0) {
                    // A missing preference counts as true, so the loop ends at once unless
                    // service_active was stored as false.
                    if (SharedPreferencesUtils.getBoolPrefs("service_active", true)) {
                        break;
                    }
                    counter++;
                    try {
                        // Request a flush every 15 iterations
                        if (counter % 15 == 0 && movementEventsLoaderReceiver != null) {
                            MovementEventsLoaderReceiver.flushDatabase(App.getContext());
                        }
                        Thread.sleep(1000);
                        dbSize = movementDataModelImpl.getEventsCount();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtils.LOGD(TAG, "Movement Events sent successfully!");
            } else {
                LogUtils.LOGD(TAG, "No remaining data in movement tables");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a suffix for log lines naming the sending class, with a fixed text when the extra is
     * absent; the result is not null.
     */
    public String getFromClassName(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().getString("fromClassName") != null)
            return (" fromClassName = " + intent.getExtras().getString("fromClassName"));
        else
            return " fromClassName IS EMPTY !";
    }

    /**
     * Restores the last driving time saved before the OS killed the service; if it is within the
     * allowed gap, the trip may continue without a beacon. Example: a saved time three minutes ago
     * against a five-minute limit sets the flag. Otherwise the flag keeps its current value.
     */
    public void checkOSRecoveryIfMinSpeedWasReachedRecently() {
        recoverLastTimeMinSpeedWasReached = SharedPreferencesUtils.getRecoverLastTimeMinSpeedWasReached();
        lastTimeMinSpeedWasReached = recoverLastTimeMinSpeedWasReached;
        // check if the lastTimeMinSpeedWasReached was at most 5 minutes ago
        if (System.currentTimeMillis() - lastTimeMinSpeedWasReached <= BaseConstants.TIME.MAX_TIME_WITHOUT_REACHING_THE_MINIMUM_SPEED_CONSIDERED_AS_DRIVING) { // 5 minutes
            minSpeedForContinuingTripWithoutBeaconIsReached = true;
        }
    }

    IBinder mBinder;      // interface for clients that bind
    boolean mAllowRebind; // indicates whether onRebind should be used

    @Override
    public IBinder onBind(Intent intent) {
        sendLogWriter(-1f, "BaseBeaconService: onBind A client is binding to the service with bindService() BaseBeaconService: onBind() called !");
        return mBinder;
    }


    /**
     * Returning true makes the system call onRebind for later clients instead of onBind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        sendLogWriter(-1f, "BaseBeaconService: onUnbind All clients have unbound with unbindService() BaseBeaconService: onUnbind() called !");
        return mAllowRebind;
    }

    /**
     * Unregisters the three app-context receivers, stops the database cycle and the scheduler,
     * which releases its wake lock, and removes the GPS status callbacks.
     */
    @Override
    public void onDestroy() {
        LogUtils.LOGD(TAG, "ENDING STOPPING THE BaseBeaconService: ONDESTROY() called !");
        sendLogWriter(-1f, "BaseBeaconService: ENDING STOPPING THE BaseBeaconService: ONDESTROY() called !");

        if (logInsertLoaderReceiver != null) {
            getApplicationContext().unregisterReceiver(logInsertLoaderReceiver);
            LogUtils.LOGD(TAG, "unregisterReceiver onDestroy logInsertLoaderReceiver");
            logInsertLoaderReceiver = null;
        }

        // quitService unregisters this receiver and nulls it, so this check skips a second
        // unregister, which would throw IllegalArgumentException.
        if (movementEventsLoaderReceiver != null) {
            getApplicationContext().unregisterReceiver(movementEventsLoaderReceiver);
            LogUtils.LOGD(TAG, "unregisterReceiver onDestroy movementEventsLoaderReceiver");
            movementEventsLoaderReceiver = null;
        }
        if (notificationBroadcastReceiver != null) {
            getApplicationContext().unregisterReceiver(notificationBroadcastReceiver);
            LogUtils.LOGD(TAG, "unregisterReceiver onDestroy notificationBroadcastReceiver");
            notificationBroadcastReceiver = null;
        }

        stopRepeatingDatabaseCycle();
        stopActivityScheduleChecking();
        unregisterGpsStatusCallbacks();

        super.onDestroy();
    }

    /**
     * Schedules a runnable that repeats every minute as long as the service runs.
     */
    private void startActivityScheduleChecking() {
        LogUtils.LOGD(TAG, "startActivityScheduleChecking ! ");
        // Removing any previous runnable and wake lock first keeps repeated start commands from
        // running two schedulers.
        stopActivityScheduleChecking();
        scheduleActivityHandler = new Handler();
        // Each run is a watchdog first: lastTimeSinceBeaconProcessWasLaunched is updated by every
        // scan callback and starts at 0, so a scan that has delivered no callback for over a
        // minute, or none at all, is disposed.
        scheduleCheckerRunnable = new Runnable() {
            @Override
            public void run() {
                // This is only executed each minute
                if (System.currentTimeMillis() - lastTimeSinceBeaconProcessWasLaunched > ONE_MINUTE && beaconScanningProcess != null) {
                    // PATCH !
                    beaconScanningProcess.dispose();
                    // Nulling the handle lets scanForBeacons start a new scan; checkGPS below does
                    // that when GPS is on and the activity schedule setting is off.
                    beaconScanningProcess = null;
                    sendLogWriter(TAG, -1, "PATCH !! The scanBeacon stopped ! so we had to relaunch it !!");
                }

                // When the schedule setting is on, neither the GPS state nor the beacon scan is
                // rechecked here.
                if (!ScheduleUtils.isActivityScheduleSettingActivated()) {
                    checkGPS();
                }

                printDebugStatus();

                // Repeats every minute so the foreground notification can be rebuilt after its
                // channel preferences change.
                restartStickyNotification();

                //Re-initilize again for it to run after 1 min
                scheduleActivityHandler.postDelayed(scheduleCheckerRunnable, ONE_MINUTE);

                // The tag only labels the wake lock; it is chosen from the SDK level and the
                // manufacturer string.
                String tag = Build.VERSION.SDK_INT == Build.VERSION_CODES.M && Build.MANUFACTURER.equals("Huawei") ? "LocationManagerService" : "com.brasadex.elliscar:LOCK";


                if (scheduleWakeLock != null && scheduleWakeLock.isHeld()) {
                    scheduleWakeLock.release();
                }
                // A new partial wake lock with no timeout keeps the CPU running until the next run
                // replaces it.
                scheduleWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        tag);
                scheduleWakeLock.acquire();
            }
        };
        // The first run happens one minute after start, not immediately.
        scheduleActivityHandler.postDelayed(scheduleCheckerRunnable, ONE_MINUTE);
    }

    /**
     * Only acts on API 26 and later. When any of the three channel preferences is false, the
     * foreground notification is rebuilt under id 1 and the two channel preferences are set back
     * to true, so later runs return early.
     */
    private void restartStickyNotification() {
        boolean isAllChannelsSticky = SharedPreferencesUtils.getBoolPrefs("all_channels", true);
        boolean isPersistentChannelSticky = SharedPreferencesUtils.getBoolPrefs("persistent_channel", true);
        boolean isImportantChannelSticky = SharedPreferencesUtils.getBoolPrefs("important_channel", true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both flags true means nothing to rebuild; the important flag is restored to true
            // only when the persistent channel is not blocked.
            if(isAllChannelsSticky && isPersistentChannelSticky){
                if(!isImportantChannelSticky && !isChannelBlocked(getString(R.string.persistent_channel_name))){
                    SharedPreferencesUtils.updateBoolPrefs("important_channel", true);
                    return;
                } else {
                    return;
                }
            }
            // Rebuilds only when notifications are enabled for the app and the persistent channel
            // is not blocked; otherwise the flags stay as they are and the check repeats next
            // minute.
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            boolean isNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
            if (isNotificationsEnabled && !isChannelBlocked(getString(R.string.persistent_channel_name))) {
                LogUtils.LOGD(TAG, "Recreating sticky notification");
                String persistentNotificationName = getString(R.string.persistent_notification_name);
                Intent notificationIntent = new Intent(this, WelcomeActivity.class);
                notificationIntent.setAction("action_" + persistentNotificationName);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntentWithParentStack(notificationIntent);

                PendingIntent pendingIntent =
                        stackBuilder.getPendingIntent(
                                86,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                Notification notification =
                        new Notification.Builder(getApplicationContext(), getResources().getString(R.string.persistent_channel_name))
                                .setContentTitle(getNotificationTitle())
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                                .build();


                // An exception from startForeground is ignored, and the finally block still
                // restores both flags.
                try {
                    startForeground(1, notification);
                } catch (Exception e) {
                }finally {
                    SharedPreferencesUtils.updateBoolPrefs("all_channels", true);
                    SharedPreferencesUtils.updateBoolPrefs("persistent_channel", true);
                }
            }
        }
    }

    /**
     * The battery_optimization_detector preference holds the time this check or a scan last ran; a
     * gap over 30 minutes (1,800,000 ms) means the one-minute scheduler was held off, and the gap
     * is reported.
     */
    private void printDebugStatus() {
        long now = System.currentTimeMillis();
        long lastUpdate = SharedPreferencesUtils.getLongPrefs("battery_optimization_detector", now);
        // Example: a stored time 2,700,000 ms before now gives a 45-minute gap and a report of
        // both times. When the preference is missing, the default equals now and no report is
        // sent.
        if(lastUpdate > 0 && (now - lastUpdate > 1800000L)){  //if > 30 mins
            sendLogWriter(0f ,"Battery optimization suspected from: " + lastUpdate + " till now: " + now);
            updateBatteryOptimizationSuspicion(String.valueOf(lastUpdate), String.valueOf(now));
        }
        // Stamping now makes the next gap measure from this run.
        SharedPreferencesUtils.updateLongPrefs("battery_optimization_detector", now);

        boolean isSettingsListActivated = SharedPreferencesUtils.getBoolPrefs("settings_list", false);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSACtivated = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isRealTimeAlertActivated = SharedPreferencesUtils.getBoolPrefs("rt2", false);
        boolean isCameraBetaActivated = SharedPreferencesUtils.getBoolPrefs("beta_real_time_camera", false);
        boolean isServiceActive = SharedPreferencesUtils.getBoolPrefs("service_active", false);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        boolean isNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
        // A non-empty selected_beacon means the scan callback last selected a connected beacon.
        boolean isABeaconStillConnected = !SharedPreferencesUtils.getStringPrefs("selected_beacon", "").equals("");

        // The detailed line is written only when both the debug log setting and the settings_list
        // preference are on; a missing Bluetooth adapter throws inside the try and is ignored.
        if (settingsModel.getDebugLog() && isSettingsListActivated) {
            try {
                String isBluetoothActivated = String.valueOf(BluetoothAdapter.getDefaultAdapter().isEnabled());
                StringBuilder debugLog = new StringBuilder();
                debugLog.append("isBluetoothActivated = ").append(isBluetoothActivated);
                debugLog.append(" isGPSActivated = ").append(isGPSACtivated);
                debugLog.append(" isBeaconConnected = ");
                debugLog.append(" lastTimeSinceBeaconProcessWasLaunched = ").append(lastTimeSinceBeaconProcessWasLaunched);
                debugLog.append(" isABeaconStillConnected = ").append(isABeaconStillConnected);
                sendLogWriter(TAG, -1f, debugLog.toString());
            } catch (Exception e) {
                // do nothing
            }
        }
        // isActive is always true from here; updateAppStatus decides whether anything is stored.
        updateAppStatus(true, isGPSACtivated, isRealTimeAlertActivated,
                isCameraBetaActivated, isServiceActive, isABeaconStillConnected, isNotificationsEnabled);
    }

    /**
     * True only when the channel exists with importance NONE; a missing channel returns false.
     */
    private boolean isChannelBlocked(String id) {
        NotificationManager manager = getApplicationContext().getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel(id);
        return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Encodes the seven flags as one string of '0' and '1' and queues an app-status record only
     * when it differs from the stored string or an hour has passed since the last record.
     */
    public void updateAppStatus(boolean isActive, boolean isGPSACtivated, boolean isRealTimeAlertActivated,
                                boolean isCameraBetaActivated, boolean isServiceActive, boolean isABeaconStillConnected, boolean isNotificationsEnabled) {
        // Update database only if status has changed or after an hour
        String appStatus = SharedPreferencesUtils.getStringPrefs("app_status", "0000000");
        Long lastUpdate = SharedPreferencesUtils.getLongPrefs("time_since_last_time_update_app_status", 0L);
        // Fixed order: active, GPS, real-time alerts, camera beta, service, beacon, notifications;
        // for example all on except GPS gives "1011111".
        String newStatus = "" +
                (isActive ? "1" : "0") +         //isActive
                (isGPSACtivated ? "1" : "0") +      //isGPS
                (isRealTimeAlertActivated ? "1" : "0") +  //isRealTimeAlertsActive
                (isCameraBetaActivated ? "1" : "0") +  //isCameraBetaActive
                (isServiceActive ? "1" : "0") +         //isService Active
                (isABeaconStillConnected ? "1" : "0") +  //beaconStillConnected
                (isNotificationsEnabled ? "1" : "0");  //notificationsEnabled
        // With no stored time the default 0 makes the hour test pass, so the first call stores a
        // record.
        if (!appStatus.equals(newStatus) || System.currentTimeMillis() - lastUpdate >= 3600000) {
            BatteryManager batteryManager = (BatteryManager) getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
            // Battery charge as a percentage from BatteryManager.
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            LogUtils.LOGD(TAG, "Battery is " + batteryLevel + "%");
            LogUtils.LOGD(TAG, "updateAppStatus" + newStatus);
            AppStatusData appStatusData = new AppStatusData();
            appStatusData.setTimestamp(System.currentTimeMillis());
            appStatusData.setConnexion(isActive);
            appStatusData.setGps(isGPSACtivated);
            appStatusData.setRealtime(isRealTimeAlertActivated);
            appStatusData.setCamera(isCameraBetaActivated);
            appStatusData.setService(isServiceActive);
            appStatusData.setBeacon(isABeaconStillConnected);
            appStatusData.setNotification(isNotificationsEnabled);
            appStatusData.setBatteryLevel(batteryLevel);
            MovementEventsLoaderReceiver.addAppStatus(getApplicationContext(), appStatusData);
            // Stored after the record is queued so the next comparison uses this status and time.
            SharedPreferencesUtils.updateStringPrefs("app_status", newStatus);
            SharedPreferencesUtils.updateLongPrefs("time_since_last_time_update_app_status", System.currentTimeMillis());
        }
    }

    /**
     * Sends the suspected gap, as millisecond strings, through the app's Volley queue; the
     * response is only parsed and logged.
     */
    public void updateBatteryOptimizationSuspicion(String start, String end){
        BatteryOptimizationDetectorRequest detectorRequest = new BatteryOptimizationDetectorRequest(start, end,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.LOGD(TAG, response);
                    Gson gson = new Gson();
                    BatteryOptimizationDetectorResponse detectorResponse = gson.fromJson(response, BatteryOptimizationDetectorResponse.class);
                    if (!detectorResponse.isError()) {
                        LogUtils.LOGD(TAG, "BatteryOptimizationDetector uploaded!!");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.LOGD(TAG, "BatteryOptimizationDetector" + error.toString());
                }
            });
        App.getInstance().getVolleyProvider().addRequest(detectorRequest);
    }

    /**
     * Tolerates being called before any start: both members are null-checked.
     */
    private void stopActivityScheduleChecking() {
        if (scheduleActivityHandler != null)
            scheduleActivityHandler.removeCallbacks(scheduleCheckerRunnable);
        if (scheduleWakeLock != null && scheduleWakeLock.isHeld()) {
            scheduleWakeLock.release();
        }
    }

    /**
     * Called from the accelerometer listener whenever isGPSShouldRun is false.
     */
    private void startGPSSearch() {
        sendLogWriter(-2, "Start Searching for GPS...");
        // Set first so the next accelerometer sample does not start a second search.
        isGPSShouldRun = true;
        speedCalculator = new SpeedGPSCalculator(200, getApplicationContext());
        locationListener = new MyLocationListener();
        currentStep = 1.0f;
        // Without a LocationManager from setUpGPS no updates are requested and no trip start is
        // stamped.
        if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_TIME_FREQUENCY,
                        GPS_UPDATE_DISTANCE_FREQUENCY, locationListener);
            } catch (SecurityException securityException) {
                sendLogWriter(-2, "SECURITY EXCEPTION: " + securityException.toString());
            }

            LogUtils.LOGD(TAG, "Start searching GPS BEFORE tripTimestampStart = " + tripTimestampStart + " and getRecoverTimeStart = " + recoverTimeStart);
            // A new start is stamped and persisted only when neither a current nor a restored
            // start exists, so a restart that restored T0 keeps T0.
            if (tripTimestampStart == -1 && recoverTimeStart == -1) {
                tripTimestampStart = System.currentTimeMillis();
                SharedPreferencesUtils.updateRecoverTimeStartValue(tripTimestampStart);
            }
            LogUtils.LOGD(TAG, "Start searching GPS AFTER tripTimestampStart = " + tripTimestampStart + " and getRecoverTimeStart = " + recoverTimeStart);
        }
    }

    /**
     * Bluetooth is switched on before scanning starts.
     */
    private void setUpBeacons() {
        turnOnBt();
        scanForBeacons();
    }

    /**
     * Creates the LocationManager and registers a GPS status callback that sets isGPSSignalLocked
     * on the first fix and broadcasts the started status.
     */
    private void setUpGPS() {
        currentStep = 0.0f;
        sendLogWriter(0, "NOTE: Starting GPS from setUpGPS");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Removes any earlier callback so repeated setup does not register two.
        unregisterGpsStatusCallbacks();
        // API 24 and later use GnssStatus.Callback; older versions use the legacy
        // GpsStatus.Listener with the same behavior.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            mGnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onFirstFix(int ttffMillis) {
                    // A first fix marks the signal locked and tells the UI that the service has
                    // started.
                    currentStep = 1.1f;
                    sendLogWriter(currentStep, "NOTE: GPS_EVENT_FIRST_FIX isGPSSignalLocked = true");
                    sendBroadcastIntentNotificationServiceStatus("tddc.ellis_car.service_status.started");
                    isGPSSignalLocked = true;
                }

                @Override
                public void onStarted() {
                    super.onStarted();
                    currentStep = 0.2f;
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    // When the GNSS engine stops, samples stop being recorded until a new fix or
                    // location arrives.
                    isGPSSignalLocked = false;
                }
            };
        } else {
            mGPSStatusListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    switch (event) {
                        case GpsStatus.GPS_EVENT_FIRST_FIX:
                            currentStep = 1.1f;
                            sendLogWriter(currentStep, "NOTE: GPS_EVENT_FIRST_FIX isGPSSignalLocked = true");
                            sendBroadcastIntentNotificationServiceStatus("tddc.ellis_car.service_status.started");
                            isGPSSignalLocked = true;
                            break;
                        case GpsStatus.GPS_EVENT_STARTED:
                            currentStep = 0.2f;
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:
                            isGPSSignalLocked = false;
                            break;
                    }
                }
            };
        }
        try {
            // Registration fails with SecurityException when location permission is missing; that
            // is logged and setup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                locationManager.registerGnssStatusCallback(mGnssStatusCallback);
            else
                locationManager.addGpsStatusListener(mGPSStatusListener);

        } catch (SecurityException securityException) {
            sendLogWriter(-2, "SECURITY EXCEPTION: " + securityException.toString());
        }
    }

    /**
     * Removes whichever callback the API level uses and clears both fields, so a later setUpGPS
     * starts clean.
     */
    private void unregisterGpsStatusCallbacks() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mGnssStatusCallback != null)
                manager.unregisterGnssStatusCallback(mGnssStatusCallback);
        } else if (mGPSStatusListener != null) {
            manager.removeGpsStatusListener(mGPSStatusListener);
        }
        mGnssStatusCallback = null;
        mGPSStatusListener = null;
    }

    /**
     * Registers at most once, on the service context, to rerun checkGPS whenever location
     * providers change; quitService unregisters it.
     */
    private void registerReceiverGPS() {
        LogUtils.LOGD(TAG, "registerReceiverGPS");
        if (gPSReceiver == null) {
            IntentFilter gpsSwitchIntentFilter = new IntentFilter();
            gpsSwitchIntentFilter.addAction("android.location.PROVIDERS_CHANGED");
            gPSReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if ((action != null
                            && action
                            .equals("android.location.PROVIDERS_CHANGED"))) {
                        LogUtils.LOGD(TAG, "PROVIDERS_CHANGED_ACTION !");
                        checkGPS();
                    }
                }
            };
            registerReceiver(gPSReceiver, gpsSwitchIntentFilter);
        }
    }

    private SmsObserver mySmsObserver;
    private PhoneStateListener myPhoneListener;
    private ContentResolver contentResolver;

    /**
     * Uses the ContentResolver saved by registerSmsListener; exceptions are only logged.
     */
    private void unregisterSmsListener() {

        try {
            if (mySmsObserver != null) {
                sendLogWriter(currentStep, "SMS LISTENER: Sms listener has been stopped!");
                contentResolver.unregisterContentObserver(mySmsObserver);
                mySmsObserver = null;
            }
        } catch (Exception e) {
            LogUtils.LOGI(TAG, "unregisterSmsListener: SMS listener has been stopped but an exception has occurred. error e = " + e.getStackTrace());
        }
    }

    private void registerSmsListener() {
        if (mySmsObserver == null && CommonUtils.isPermissionGranted("android.permission.READ_SMS")) {
            sendLogWriter(currentStep, "SMS LISTENER: Sms listener has been started!");
            contentResolver = getContentResolver();
            mySmsObserver = new SmsObserver(new Handler(), getApplicationContext());
            contentResolver.registerContentObserver(Uri.parse("content://sms"), true, mySmsObserver);
        }
    }

    /**
     * Registers a call-state listener once and only with READ_PHONE_STATE granted; called on each
     * processed sample once minimum speed is reached.
     */
    private void registerPhoneListener() {
        try {
            if (CommonUtils.isPermissionGranted("android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (myPhoneListener == null) {
                    sendLogWriter(currentStep, "CALL LISTENER: Call listener has been started!");
                    LogUtils.LOGD(TAG, "registerPhoneListener: ");
                    myPhoneListener = new PhoneStateListener();
                    telephonyManager.listen(myPhoneListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
                }
            } else {
                LogUtils.LOGD(TAG, "FAILED !! registerPhoneListener: PhoneStateListener FAILED no permission was granted !!");
            }
        } catch (Exception e) {
            LogUtils.LOGI(TAG, "registerPhoneListener: Call listener has been started but an exception has occurred. error e = " + e.getStackTrace());
        }
    }

    /**
     * LISTEN_NONE removes the listener from the TelephonyManager.
     */
    private void unregisterPhoneListener() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (myPhoneListener != null) {
                sendLogWriter(currentStep, "CALL LISTENER: Call listener has been stopped");
                LogUtils.LOGD(TAG, "unregisterPhoneListener: ");
                telephonyManager.listen(myPhoneListener, android.telephony.PhoneStateListener.LISTEN_NONE);
                myPhoneListener = null;
            }
        } catch (Exception e) {
            LogUtils.LOGI(TAG, "unregisterPhoneListener: Call listener has been stopped but an exception has occurred. error e = " + e.getStackTrace());
        }
    }

    /**
     * Called by quitService: stops the call and text listeners and the widget, then ends the trip
     * with analysis if the minimum speed was reached, using the current time as the trip end.
     */
    private void onTripFinishedCheckIfTripIsToBeAnalyzed() {
        unregisterSmsListener();
        unregisterPhoneListener();
        stopRealTimeWidget();
        // Without minimum speed no analysis runs; location updates are removed later in
        // quitService's delayed teardown.
        if (speedCalculator != null && speedCalculator.isMinSpeedReached()) {
            currentStep = 3.4f;
            sendLogWriter(currentStep, "BRUTAL END: Application is closing, since the user had isMinSpeedReached, so let's queryTripAnalyzer!");
            if (locationListener != null) {
                locationListener.stopGPSAndAnalyze(0);
                sendLogWriter(currentStep, "BRUTAL END: ERROR: locationListener is not null");
            } else {
                sendLogWriter(-2, "BRUTAL END: ERROR: locationListener is null");
            }
        } else {
            LogUtils.LOGD(TAG, "onTripFinishedCheckIfTripIsToBeAnalyzed No Analysis ! because speedCalculator is not yet ready or still null (speedCalculator is null ? : " + (speedCalculator == null) + ") !");
        }
    }

    /**
     * Called by the provider-change receiver and by the scheduler. GPS on restarts the beacon
     * scan; GPS off stops scanning, ends any trip, marks every saved beacon disconnected and stops
     * the accelerometer. Either way the app status is refreshed.
     */
    private void checkGPS() {
        LogUtils.LOGD(TAG, "CheckGPS()...");
        if (getApplicationContext() != null) {
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean enabled = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (enabled) {
                // scanForBeacons does nothing if a scan subscription already exists.
                scanForBeacons();
                sendBroadcastIntentNotificationServiceStatus("tddc.ellis_car.service_status.started");
                isGPSActivated = true;
                sendNotificationNewStatus();
            } else {
                // GPS OFF !
                sendNotificationNewStatus();
                // Restamps the detector time so the next gap is measured from this moment.
                SharedPreferencesUtils.updateLongPrefs("battery_optimization_detector", System.currentTimeMillis());
                // A null scan handle throws here; the exception is caught and logged.
                try {
                    beaconScanningProcess.dispose();
                    beaconScanningProcess = null;
                } catch (Exception e) {
                    LogUtils.LOGD(TAG, "Error in checkGPS dispose failed e = " + e);
                }
                sendBroadcastIntentNotificationServiceStatus("tddc.ellis_car.service_status.stopped");

                // Reset all the info since it's off.
                isGPSSignalLocked = false;
                isGPSActivated = false;
                // If driving speed was reached, the trip is analyzed up to now; otherwise it is
                // dropped.
                if (speedCalculator != null && speedCalculator.isMinSpeedReached()) {
                    currentStep = 3.4f;
                    sendLogWriter(currentStep, "GPS MANUAL STOP: Even if GPS stopped manually, since the user had isMinSpeedReached or isCheckingIfRestartTrip, then queryTripAnalyzer!");
                    if (locationListener != null) {
                        locationListener.stopGPSAndAnalyze(0);
                    } else {
                        sendLogWriter(-2, "GPS MANUAL STOP: ERROR: locationListener is null. So we cannot start analyzing !!! why ??");
                    }
                } else {
                    // 0.3 only marks this log line; the step is reset to 0.0 right after.
                    currentStep = 0.3f;
                    sendLogWriter(currentStep, "GPS MANUAL STOP: The user was not driving, he just stopped the GPS.");
                    currentStep = 0.0f;
                }

                // All saved beacons are stored as disconnected, so a later scan must see them
                // again before the accelerometer restarts.
                ArrayList<ECBeacon> tempBeacons = new ArrayList<>(SharedPreferencesUtils.getSavedBeacons());
                for (int i = 0; i < tempBeacons.size(); i++) {
                    tempBeacons.get(i).setConnected(false);
                }
                LogUtils.LOGD(TAG, "GPS stopped ! so updating savedBeacons = " + tempBeacons);
                SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(tempBeacons));


                // Unregisters the accelerometer listener so no samples are processed while GPS is
                // off.
                stopGSensor();
            }
            // Rereads the GPS state and preferences so the stored status matches the state just
            // applied.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean isGPSACtivated = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isRealTimeAlertActivated = SharedPreferencesUtils.getBoolPrefs("rt2", false);
            boolean isCameraBetaActivated = SharedPreferencesUtils.getBoolPrefs("beta_real_time_camera", false);
            boolean isServiceActive = SharedPreferencesUtils.getBoolPrefs("service_active", false);
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            boolean isNotificationsEnabled = notificationManagerCompat.areNotificationsEnabled();
            boolean isABeaconStillConnected = !SharedPreferencesUtils.getStringPrefs("selected_beacon", "").equals("");
            updateAppStatus(true, isGPSACtivated, isRealTimeAlertActivated,
                    isCameraBetaActivated, isServiceActive, isABeaconStillConnected, isNotificationsEnabled);


        }
    }

    /**
     * Sets isGPSActivated and broadcasts the status at start; with GPS off and a trip start
     * already set, the trip is ended with analysis if a location listener exists.
     */
    private void checkGPSOnStart() {
        if (getApplicationContext() != null) {
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean enabled = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (enabled) {
                sendNotificationNewStatus();
                sendLogWriter(0, "GPS is Activated !");
                sendBroadcastIntentNotificationServiceStatus("tddc.ellis_car.service_status.started");
                isGPSActivated = true;
            } else {

                if (tripTimestampStart != -1) {
                    if (locationListener != null) {
                        locationListener.stopGPSAndAnalyze(0);
                    } else {
                        sendLogWriter(-2, "GPS MANUAL STOP: ERROR: locationListener is null. So we cannot start analyzing !!! why ??");
                    }
                }

                // GPS OFF !
                sendBroadcastIntentNotificationServiceStatus("tddc.ellis_car.service_status.stopped");
                sendLogWriter(-1, "GPS Off");

                // Reset all the info since it's off.
                isGPSSignalLocked = false;
                isGPSActivated = false;
                sendNotificationNewStatus();
            }
        }
    }

    /**
     * Registers the accelerometer listener only when none is registered; called from every scan
     * callback that selects a connected beacon.
     */
    private void setUpGSensor() {
        if (sensorManager == null) {
            currentStep = 0.1f;
            sendLogWriter(currentStep, "NOTE: Starting a GSensor from setUpGSensor");
            gSensorListener = new MyGSensorListener();
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor mySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(gSensorListener, mySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Null-safe equality; two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Method that stops all
     */
    private void quitService(boolean flush) {
        // Teardown order: stop the scheduler, end any trip, optionally flush, then release the
        // rest one second later.
        currentStep = 5;
        stopActivityScheduleChecking();
        // if the user is still driving, let's launch the analyzis anyway possible
        onTripFinishedCheckIfTripIsToBeAnalyzed();

        // flushDatabase blocks this thread until the queued events are gone or service_active
        // becomes true.
        if (flush) flushDatabase();
        // Posted from the main thread, so the teardown runs on the main thread about one second
        // later.
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (beaconScanningProcess != null) {
                                    beaconScanningProcess.dispose();
                                    beaconScanningProcess = null;
                                }
                                sendLogWriter(-1, "QUIT: quitService requested... so quitting...");
                                {
                                    try {
                                        // After stopGPSAndAnalyze the listener is null and its
                                        // updates already removed, so this step is skipped.
                                        if (locationListener != null && locationManager != null)
                                            locationManager.removeUpdates(locationListener);
                                    } catch (SecurityException securityException) {
                                        sendLogWriter(-1, "SECURITY EXCEPTION: " + securityException.toString());
                                    }
                                }
                                stopGSensor();
                                if (gPSReceiver != null) {
                                    unregisterReceiver(gPSReceiver);
                                    gPSReceiver = null;
                                }

                                // Nulling after unregistering keeps onDestroy from unregistering
                                // it a second time.
                                if (movementEventsLoaderReceiver != null) {
                                    getApplicationContext().unregisterReceiver(movementEventsLoaderReceiver);
                                    LogUtils.LOGD(TAG, "unregisterReceiver quitService movementEventsLoaderReceiver");
                                    movementEventsLoaderReceiver = null;
                                }

                                locationManager = null;
                                // Removes the notification, and stopSelf leads to onDestroy, which
                                // releases the remaining receivers and handlers.
                                stopForeground(true);
                                stopSelf();
                            }
                        }, 1000);
    }

    /**
     * Clearing sensorManager lets setUpGSensor register again later.
     */
    private void stopGSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(gSensorListener);
            sensorManager = null;
        }
    }

    /**
     * Called for each location accepted into a movement event. When alerts are on, enough time has
     * passed since the last one and the device is online, it requests the speed limit if fast
     * enough and plays an accelerometer alert on a strong single-axis reading.
     */
    protected void checkRealTimeAlert() {
        long currentTime = System.currentTimeMillis();
        // The first call stamps now, so nothing fires until one full request interval has passed.
        if (timestampLastAlertSent == -1) {
            timestampLastAlertSent = currentTime;
        }
        boolean isRealTimeAlertActivated = SharedPreferencesUtils.getBoolPrefs("rt2", false);
        LogUtils.LOGD(TAG, "checkRealTimeAlert ! Conditions:  realTimeAlertActivated(on?) = " + isRealTimeAlertActivated + " && currentSpeed(>20?) = " + currentSpeed);
        LogUtils.LOGD(TAG, "checkRealTimeAlert ! Conditions:  accelerometerQueue.getVariance() = " + (accelerometerQueue.getVariance() < MIN_VARIANCE_CONSIDERED_AS_HAZARDOUS_EVENT) + " accelerometerQueue.getAxisWithMaxValue() = " + (accelerometerQueue.getAxisWithMaxValue().second > MIN_VARIANCE_CONSIDERED_AS_ALERT));
        // Speed Alert Logic
        if ((isRealTimeAlertActivated && checkIfTimeWaitingFrequencyOfAlertsIsEnough(currentTime)) && (NetworkUtils.isOnline())) {
            // Fast enough for a speed-limit lookup; the answer arrives later in
            // sendRealTimeAlertRequest.
            if (currentSpeed >= BaseConstants.SPEED.MIN_SPEED_FOR_REAL_TIME_ALERTS) {
                timestampLastAlertSent = currentTime;
                LogUtils.LOGD(TAG, "SOUND ALERT: Current speed: " + currentSpeed);
                sendRealTimeAlertRequest();
            }
            // Low overall variance with one axis above 500 counts as an alert, while higher
            // variance is left to the accident check.
            if ((accelerometerQueue.getVariance() < MIN_VARIANCE_CONSIDERED_AS_HAZARDOUS_EVENT) && (accelerometerQueue.getAxisWithMaxValue() != null)
                    && (accelerometerQueue.getAxisWithMaxValue().second > MIN_VARIANCE_CONSIDERED_AS_ALERT)
            ) {
                timestampLastAlertSent = currentTime;
                LogUtils.LOGD(TAG, "SOUND ALERT: Current value in " + accelerometerQueue.getAxisWithMaxValue().first + " axis : " + accelerometerQueue.getAxisWithMaxValue().second);
                playSoundForAccelerometerAlert();
            }

        }
    }

    /**
     * Compares the time since the last alert with the rtReqFreq preference, or the default
     * interval when it is missing.
     */
    private boolean checkIfTimeWaitingFrequencyOfAlertsIsEnough(long currentTime) {
        LogUtils.LOGD(TAG, "Realtime condition 1 OK !");
        Long minFreqTimeSecAlertDelay = SharedPreferencesUtils.getLongPrefs("rtReqFreq", BaseConstants.TIME.TIME_BETWEEN_REQUEST_OF_SPEED_ALERTS);
        // Strictly greater: with a stored 30000 and the last alert at t, t + 30000 fails and t +
        // 30001 passes.
        return currentTime - timestampLastAlertSent > minFreqTimeSecAlertDelay;
    }

    /**
     * Sends a request for the speed limit at the current position and plays an alert
     * when the current speed is above it.
     */
    private void sendRealTimeAlertRequest() {
        sendLogWriter(0, "sendRealTimeAlertRequest");
        // lastKnownLocation is non-null here because isBetterLocation returned true for it just
        // before checkRealTimeAlert was called.
        Alert realTimeAlert = getAlertData();
        if (realTimeAlert != null) {
            LogUtils.LOGD(TAG, "sendRealTimeAlertRequest alertData != null");
            LogUtils.LOGD(TAG, "SOUNDALERT: Sending request !");
            // A newer request overwrites this start time, so timing is measured from the latest
            // request.
            alertReqStarted = System.currentTimeMillis();
            AlertRequest request = new AlertRequest(realTimeAlert, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.LOGD(TAG, "sendRealTimeAlertRequest response = " + response);
                    try {
                        Gson gson = new Gson();
                        AlertResponse alertResponse = gson.fromJson(response, AlertResponse.class);
                        LogUtils.LOGD(TAG, "sendRealTimeAlertRequest JSON response = " + alertResponse);
                        // A late answer is only logged: no broadcast, no sound, no stored limit.
                        if ((System.currentTimeMillis() - alertReqStarted) < MAX_WAITING_TIME_FOR_ALERT) { // answered within 5 sec
                            if (alertResponse.isError()) {
                                LogUtils.LOGE(TAG, "sendRealTimeAlertRequest: error " + alertResponse.getMessage());
                            } else {
                                boolean isRealTimeAlertActivated = SharedPreferencesUtils.getBoolPrefs("rt2", false);
                                // Without a limit nothing is stored or broadcast.
                                if (alertResponse.getLimit() != null) {
                                    int speedLimit = alertResponse.getLimit();
                                    sendLogWriter(0, "BaseBeaconService RT speed = " + currentSpeed + " AND Limit = " + speedLimit + " -> " + ((currentSpeed > speedLimit) ? "ALERT !!" : "no alert."));
                                    BaseBeaconService.speedLimit = String.valueOf(alertResponse.getLimit()); // Store the current speed limit

                                    Intent intent = new Intent("tddc.ellis_car.intent.alert");
                                    intent.putExtra("tddc.ellis_car.action.speedLimit", alertResponse.getLimit());
                                    intent.putExtra("tddc.ellis_car.action.speedLimitTimeRecorded", System.currentTimeMillis());
                                    // Compares the km/h speed at response time with the returned
                                    // limit; over the limit sets alertTriggered and marks the
                                    // broadcast as an alert.
                                    if (currentSpeed > alertResponse.getLimit()) {

                                        LogUtils.LOGD(TAG, "ALERT TRIGGERED!");
                                        alertTriggered = true;
                                        intent.putExtra("tddc.ellis_car.action.realtimealert", true);


                                        // Reread at response time, so turning alerts off while the
                                        // request was pending still broadcasts the limit but plays
                                        // no sound.
                                        if (isRealTimeAlertActivated) {
                                            // The stored frequency, 600000 by default, picks the
                                            // mode. For one hour or ten minutes, one initial sound
                                            // per period: with ten minutes and the last at t, the
                                            // next plays only after t + 600000.
                                            long alertFrequency = SharedPreferencesUtils.getLongPrefs("rtAlertsFreq", 600000L);
                                            final long FREQ_EVERY_1_HOUR = 3600000, FREQ_EVERY_10_MIN = 600000, DOUBLE_ALERT_WINDOW = 10000;
                                            if (alertFrequency == FREQ_EVERY_1_HOUR || alertFrequency == FREQ_EVERY_10_MIN) {

                                                if ((System.currentTimeMillis() > alertTimeSent + alertFrequency)) {
                                                    LogUtils.LOGE(TAG, "alertTime1MinuteSent = " + alertTimeSent);
                                                    {
                                                        final int PLAY_INITIAL_SOUND_ALERT = 1;
                                                        int chosenSound = getChosenSound(PLAY_INITIAL_SOUND_ALERT);
                                                        if (chosenSound != -1)   // -1 means sound alerts are off
                                                            startPlayingSound(BaseBeaconService.this, chosenSound);
                                                    }
                                                    alertTimeSent = System.currentTimeMillis();
                                                }
                                            } else {
                                                // Any other frequency allows an initial sound once
                                                // the last is older than the frequency, plus one
                                                // reminder older than 10 s. Example with 60000:
                                                // initial at t, reminder at t + 12000 which resets
                                                // the time, then nothing until after t + 72000.
                                                boolean singleAlertErrorWindow = (System.currentTimeMillis() - alertTimeSent) > alertFrequency;
                                                // Play a reminder if the previous alert is older than 10 seconds
                                                boolean doubleAlertErrorWindow = (System.currentTimeMillis() - alertTimeSent) > DOUBLE_ALERT_WINDOW;
                                                if (singleAlertErrorWindow) {
                                                    LogUtils.LOGD(TAG, "SINGLE ALERT because previous was " + (System.currentTimeMillis() - alertTimeSent) + " ms ago");
                                                    final int PLAY_INITIAL_SOUND_ALERT = 1;
                                                    int chosenSound = getChosenSound(PLAY_INITIAL_SOUND_ALERT);
                                                    if (chosenSound != -1)   // -1 means sound alerts are off
                                                        startPlayingSound(BaseBeaconService.this, chosenSound);

                                                    // A count of 1 allows one reminder.
                                                    alertSoundPlayedCnt = 1;
                                                    alertTimeSent = System.currentTimeMillis();
                                                } else if (alertSoundPlayedCnt > 0 && !singleAlertErrorWindow && doubleAlertErrorWindow) {
                                                    LogUtils.LOGD(TAG, "DOUBLE ALERT because previous was " + (System.currentTimeMillis() - alertTimeSent) + " ms ago");
                                                    final int PLAY_REMINDER_SOUND_ALERT = 2;
                                                    int chosenSound = getChosenSound(PLAY_REMINDER_SOUND_ALERT);
                                                    if (chosenSound != -1)   // -1 means sound alerts are off
                                                        startPlayingSound(BaseBeaconService.this, chosenSound);
                                                    alertSoundPlayedCnt = 0;
                                                    alertTimeSent = System.currentTimeMillis();
                                                } else
                                                    LogUtils.LOGD(TAG, "THE ALERT WAS NOT PLAYED ! it should be because you just got another alert less than 10 seconds ago.");

                                            }
                                        }
                                    } else {

                                        intent.putExtra("tddc.ellis_car.action.realtimealert", false);
                                        alertTriggered = false;

                                    }
                                    BaseBeaconService.this.getApplicationContext().sendBroadcast(intent);
                                }
                            }
                        } else {
                            LogUtils.LOGD(TAG, "Alert took too long to fetch ! (over 5 seconds)");
                        }
                    } catch (JsonParseException jsonParseException) {
                        // Malformed JSON and other exceptions, including a null parsed response,
                        // are logged and the response is dropped.
                        LogUtils.LOGE(TAG, "Error while parsing the response of SpeedAlert: e = " + jsonParseException.getStackTrace() + " with response = " + response);
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Error MAJOR EXCEPTION in response of SpeedAlert: e = " + e.getStackTrace() + " with response = " + response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.LOGE(TAG, "sendRealTimeAlertRequest onErrorResponse: " + error);
                }
            });
            // The request is tagged with TAG in the app's Volley queue.
            App.getInstance().getVolleyProvider().addRequest(request, TAG);
        }
    }

    /**
     * Same timing rules as the speed alert but always the single sound clip; it shares
     * alertTimeSent and alertSoundPlayedCnt with speed alerts, so either kind of alert delays the
     * other.
     */
    private void playSoundForAccelerometerAlert() {
        boolean isRealTimeAlertActivated = SharedPreferencesUtils.getBoolPrefs("rt2", false);
        if (isRealTimeAlertActivated) {
            // Muting only silences the clip; times and counters still advance, so the timing
            // continues as if it had played.
            boolean mute = !SharedPreferencesUtils.getBoolPrefs("rtSoundAlerts", true);
            long alertFrequency = SharedPreferencesUtils.getLongPrefs("rtAlertsFreq", 600000L);
            final long FREQ_EVERY_1_HOUR = 3600000, FREQ_EVERY_10_MIN = 600000, DOUBLE_ALERT_WINDOW = 10000;
            if (alertFrequency == FREQ_EVERY_1_HOUR || alertFrequency == FREQ_EVERY_10_MIN) {

                if ((System.currentTimeMillis() > alertTimeSent + alertFrequency)) {
                    LogUtils.LOGE(TAG, "alertTime1MinuteSent = " + alertTimeSent);
                    {
                        if (!mute) {
                            startPlayingSound(BaseBeaconService.this, R.raw.single_sound_alert);
                        }
                    }
                    alertTimeSent = System.currentTimeMillis();
                }
            } else {
                boolean singleAlertErrorWindow = (System.currentTimeMillis() - alertTimeSent) > alertFrequency;
                // Play a reminder if the previous alert is older than 10 seconds
                boolean doubleAlertErrorWindow = (System.currentTimeMillis() - alertTimeSent) > DOUBLE_ALERT_WINDOW;
                if (singleAlertErrorWindow) {
                    LogUtils.LOGD(TAG, "SINGLE ALERT because previous was " + (System.currentTimeMillis() - alertTimeSent) + " ms ago");
                    if (!mute) {
                        startPlayingSound(BaseBeaconService.this, R.raw.single_sound_alert);
                    }

                    alertSoundPlayedCnt = 1;
                    alertTimeSent = System.currentTimeMillis();
                } else if (alertSoundPlayedCnt > 0 && doubleAlertErrorWindow) {
                    LogUtils.LOGD(TAG, "DOUBLE ALERT because previous was " + (System.currentTimeMillis() - alertTimeSent) + " ms ago");
                    if (!mute) {
                        startPlayingSound(BaseBeaconService.this, R.raw.single_sound_alert);
                    }
                    alertSoundPlayedCnt = 0;
                    alertTimeSent = System.currentTimeMillis();
                } else
                    LogUtils.LOGD(TAG, "THE ALERT WAS NOT PLAYED ! it should be because you just got another alert less than 10 seconds ago.");

            }
        }
    }

    /**
     * Broadcast with no extras that tells listeners the selected beacon state changed.
     */
    public void sendBeaconStatusChangeToMainFragment(){
        Intent intent = new Intent("tddc.ellis_car.intent.beacon");
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Returns the raw resource to play, or -1 when sound alerts are off. Voice alerts use the
     * device language: "fr" picks one of three initial clips at random and other languages the
     * English clips; other alert types use the single sound. alertType 1 means initial, any other
     * value reminder.
     */
    public int getChosenSound(int alertType) {
        String country = java.util.Locale.getDefault().getLanguage();
        LogUtils.LOGD("language", country);

        if (SharedPreferencesUtils.getBoolPrefs("rtSoundAlerts", true)) {
            String rtAlertType = SharedPreferencesUtils.getStringPrefs("rtAlertsType", "Voice");
            if (rtAlertType.equals("Voice")) {
                if (country.equalsIgnoreCase("fr")) {
                    int min = 1, max = 3;
                    // nextInt(3) yields 0 to 2, so adding min gives 1 to 3, one value per initial
                    // clip.
                    int generateNumberAlert = new Random().nextInt((max - min) + 1) + min;

                    // The last else belongs to the alertType test, so any type other than 1
                    // returns the reminder clip.
                    if (alertType == 1)
                        if (generateNumberAlert == 1)
                            return R.raw.rt_alert;  // PLAY !
                        else if (generateNumberAlert == 2)
                            return R.raw.rt_alert_1; // PLAY !
                        else
                            return R.raw.rt_alert_2; // PLAY !

                    else
                        return R.raw.rt_alert_reminder;  // PLAY !

                } else {
                    if (alertType == 1)
                        return R.raw.rt_alert_english; // PLAY!
                    else
                        return R.raw.rt_alert_reminder_english;  // PLAY!
                }
            } else {
                // Non-voice alert types use the same clip for initial and reminder.
                return R.raw.single_sound_alert;
            }
        } else {
            return -1;   // Sound alerts are turned off
        }
    }

    /**
     * Holds the last limit received on time, or null before the first one.
     */
    public static String getSpeedLimit() {
        return speedLimit;
    }

    /**
     * The km/h speed of the last fix, copied by the location listener.
     */
    public static float getCurrentSpeed() {
        return currentSpeedWidget;
    }

    public static boolean alertTriggered() {
        return alertTriggered;
    }

    /**
     * Needs lastKnownLocation to be non-null; the speed is sent in km/h.
     */
    private Alert getAlertData() {

        Alert alert = new Alert();

        alert.setCurrentLatitude(lastKnownLocation.getLatitude());
        alert.setCurrentLongitude(lastKnownLocation.getLongitude());
        alert.setCurrentSpeed(currentSpeed);
        return alert;
    }

    private void startPlayingSound(Context context, int soundId) {
        if (SharedPreferencesUtils.getBoolPrefs("rtSoundAlerts", true)) {
            // Each call first releases any player the field still holds, then replaces it.
            // onCompletion stops and releases whichever player the field holds at that moment.
            stopMedia();
            player = MediaPlayer.create(context, soundId);
            player.start();
            player.setOnCompletionListener(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopMedia();
    }

    /**
     * stop, release, then clear the field, so a second call does nothing.
     */
    private void stopMedia() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Analyzes only trips longer than the minimum, splitting a trip that crosses midnight into two
     * queries.
     */
    private void tripAnalyzer(long tripTimestampStart, long tripTimestampEnd) {
        long tripDuration = tripTimestampEnd - tripTimestampStart;
        // Strictly longer: a trip exactly at the minimum is logged as too short.
        if (tripDuration > BaseConstants.TIME.MIN_TIME_OF_TRIP_TO_ANALYZE) { // at least 1 minute of driving
            sendLogWriter(currentStep, "TRIP ANALYSIS:SUCCESS: tripAnalyzer of " + tripTimestampStart + " -> " + tripTimestampEnd + " .Trip duration: " + tripDuration);
            String[] startDateTime = getDate(tripTimestampStart);
            String[] endDateTime = getDate(tripTimestampEnd);
            String dateStart = startDateTime != null ? startDateTime[0] : null;
            String timeStart = startDateTime != null ? startDateTime[1] : null;
            String dateEnd = endDateTime != null ? endDateTime[0] : null;
            String timeEnd = endDateTime != null ? endDateTime[1] : null;
            // Example: a trip from 23:50:00 to 00:20:00 has different dates, so it is queried as
            // 23:50:00 to 23:59:59 on the first date and 00:00:00 to 00:20:00 on the second.
            if (dateStart != null && dateStart.equals(dateEnd)) { // check in the same day or multiple days.
                queryTripAnalyzer(dateStart, timeStart, timeEnd);
            } else {
                queryTripAnalyzer(dateStart, timeStart, TIME_END);
                queryTripAnalyzer(dateEnd, TIME_START, timeEnd);
            }
        } else {
            sendLogWriter(currentStep, String.format("TRIP ANALYSIS:FAILED: The trip is too small to be analysed. Trip duration = " + tripDuration + " ms, times = " + tripTimestampStart + " -> " + tripTimestampEnd + ", BUT MIN trip duration = 60000 ms !"));
        }
    }

    /**
     * Wraps one day's time range in a TripAnalyzeEvent and hands it to
     * MovementEventsLoaderReceiver.analyzeTrip.
     */
    private void queryTripAnalyzer(String date, String timeStart, String timeEnd) {
        sendLogWriter(currentStep, "TRIP ANALYSIS:QUERY: date: " + date + " timeStart: " + timeStart + " timeEnd: " + timeEnd);
        TripAnalyzeEvent tripAnalyzeEvent = new TripAnalyzeEvent();
        tripAnalyzeEvent.setDate(date);
        tripAnalyzeEvent.setStart(timeStart);
        tripAnalyzeEvent.setEnd(timeEnd);
        MovementEventsLoaderReceiver.analyzeTrip(BaseBeaconService.this.getApplicationContext(), tripAnalyzeEvent);
    }

    private String[] getDate(long timestamp) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(MOVEMENT_SERVICE_GET_DATE_PATTERN, Locale.getDefault());
            // The timestamp is formatted in the device's default time zone. Splitting on # gives
            // [date, time], and the method returns null if formatting throws.
            return dateFormat.format(new Date(timestamp)).split("#");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
                return null;
        }
    }

    /**
     * Broadcasts the status on the shared intent after replacing its status extra.
     */
    private void sendBroadcastIntentNotificationServiceStatus(String action) {
        intentToActivity_ServiceStatus.putExtra("status", action);
        getApplicationContext().sendBroadcast(intentToActivity_ServiceStatus);
    }

    /**
     * Method used to add data to be sent during timer
     */
    private void addDataToSendBuffer() {

        // Called only after isBetterLocation accepted lastKnownLocation, so it is non-null here.
        MovementEvent event = new MovementEvent();
        // The event date is today's date at the time of the call, while the timestamp and dateTime
        // come from the fix time.
        event.setDate(getCurrentDate());
        event.setTimestamp(lastKnownLocation.getTime());
        String[] split = getDate(lastKnownLocation.getTime());
        // getDate returns null when formatting fails; requireNonNull then throws
        // NullPointerException instead of storing a partial value.
        event.setDateTime(TextUtils.join(" ", Objects.requireNonNull(split)));
        // gText holds every sample since the previous packet; the caller replaces it right after
        // this call.
        event.setG(gText.toString());
        event.setLatitude(lastKnownLocation.getLatitude());
        event.setLongitude(lastKnownLocation.getLongitude());
        MovementEventsLoaderReceiver.putEvent(getApplicationContext(), event);
    }

    /**
     * Decides whether a new fix is worth recording. Only fixes with accuracy under 20 m qualify;
     * the rest depends on age, distance and accuracy relative to the current best. Passing the
     * same object twice gives a zero delta and zero distance and returns false, so a packet
     * without a new fix is not recorded.
     */
    private boolean isBetterLocation(Location location,
                                     Location currentBestLocation) {

        // No new location is never better
        if (location == null) {
            return false;
        }
        // accept locations with less than 20 meters accuracy only
        boolean validAccuracy = location.getAccuracy() < 20;
        // Without a current best, any accurate fix is accepted.
        if (validAccuracy) {
            // If there isn't a currentBestLocation, then it is automatically a valid location
            if (currentBestLocation == null) {
                return true;
            }
            // Check whether the new location is more recent or less recent
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Example: a fix 20 s newer and 5 m away is newer than 15 s and farther than 2 m, so
            // it is accepted immediately.
            boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
            boolean isNewer = timeDelta > FIFTEEN_SECONDS;
            boolean isSignificantlyOlder = timeDelta < -FIFTEEN_SECONDS;
            boolean isMoreRecent = timeDelta > 0;
            double currentDistance = currentBestLocation.distanceTo(location);

            boolean isDistanceBig = currentDistance > 2;
            // Newer than 15 s and moved more than 2 m is enough on its own.
            if (isNewer && isDistanceBig) {
                return true;
            }
            if (isSignificantlyNewer) {
                return true;
            } else if (isSignificantlyOlder) {
                return false;
            }
            // Check whether the new location fix is more or less accurate
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            // The delta is truncated to int: accuracies 10.9 and 10.2 give 0, so the new fix
            // counts as neither more nor less accurate.
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 7;
            // Check if the old and new location are from the same provider
            boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
            // Determine location quality using a combination of timeliness and accuracy
            if (isMoreAccurate) {
                return true;
            }
            if (isMoreRecent && !isLessAccurate) {
                return true;
            }
            // Last case: newer, at most 7 m less accurate, same provider and moved more than 2 m.
            // A fix 5 s newer, 1 m away and 2 m less accurate fails here on distance.
            return isMoreRecent && !isSignificantlyLessAccurate && isFromSameProvider && isDistanceBig;
        }
        return false;
    }

    /**
     * Stops the floating widget if it runs and clears its launch flag, so the location listener
     * may start it again.
     */
    private void stopRealTimeWidget() {
        if (FloatWidgetRealTimeService.isFloatWidgetRealTimeServiceRunning(getApplicationContext())) {
            Intent floatServiceRealTimeIntent = new Intent(new Intent(getBaseContext(), FloatWidgetRealTimeService.class));
            stopService(floatServiceRealTimeIntent);
        }
        SharedPreferencesUtils.updateBoolPrefs("rtWidget_launch", false);
    }

    /**
     * Compares the given class's canonical name, ignoring case, with the base activity of each
     * task ActivityManager returns.
     */
    Boolean isActivityRunning(Class activityClass)
    {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningTaskInfo task : activityManager
                .getRunningTasks(Integer.MAX_VALUE))
        {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))

                return true;
        }

        return false;
    }

    /**
     * Turns on the bluetooth when the GPS is activated
     */
    private void turnOnBt() {
        try {
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Also refreshes isGPSActivated as a side effect, so every call here updates the flag
            // the accelerometer listener reads.
            isGPSActivated = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            // Bluetooth is enabled only while GPS is on; failures such as a missing adapter are
            // logged.
            if (!mBluetoothAdapter.isEnabled() && isGPSActivated) {
                mBluetoothAdapter.enable();
            }
        } catch (Exception e) {
            LogUtils.LOGD("BaseBeaconService", "turnOnBt FAILED ERROR = " + e);
        }
    }

    /**
     * Scan for new beacons
     */

    public void scanForBeacons() {
        // Runs the same battery-optimization gap check as printDebugStatus before scanning.
        long now = System.currentTimeMillis();
        long lastUpdate = SharedPreferencesUtils.getLongPrefs("battery_optimization_detector", now);
        if (lastUpdate > 0 && (now - lastUpdate > 1800000L)) {  //if > 30 mins
            sendLogWriter(0f, "Battery optimization suspected from: " + lastUpdate + " till now: " + now);
            updateBatteryOptimizationSuspicion(String.valueOf(lastUpdate), String.valueOf(now));
        }
        SharedPreferencesUtils.updateLongPrefs("battery_optimization_detector", now);

        // At most one scan subscription exists; a second call only logs a warning.
        if (beaconScanningProcess == null) {
            sendLogWriter(0, "Starting scanForBeacons");

            LogUtils.LOGD(TAG, "Starting scanForBeacons");
            try {

                // The layout string passed to addBeaconParser tells the scanner which
                // advertisement frames to decode, and callbacks are observed on the main thread so
                // field updates share the thread of the other service callbacks.
                RxBeacon altBeacon = RxBeacon.with(this);
                beaconScanningProcess = altBeacon.addBeaconParser("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
                        .beaconsInRegion()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<RxBeaconRange>() {
                    @Override
                    public void accept(RxBeaconRange rxBeaconRange) throws Exception {

                        LogUtils.LOGD("BeaconService", "Scanning active...");

                        long currentTimestamp = System.currentTimeMillis();
                        // Read by the scheduler's watchdog to detect a scan that stopped
                        // delivering.
                        lastTimeSinceBeaconProcessWasLaunched = currentTimestamp;
                        // Reloaded each time so the matching below works on the stored registered
                        // and lost lists.
                        listOfRegisteredBeacons = SharedPreferencesUtils.getSavedBeacons();
                        listOfStolenVehicles = SharedPreferencesUtils.getLostVehicles();

                        ArrayList<Beacon> rawBeacons = new ArrayList<>();
                        try{
                            LogUtils.LOGD(TAG, "All beacons found are: " + rxBeaconRange.getBeacons());
                            // If reading the range fails, the list stays empty and every
                            // registered beacon is treated as unseen in this callback.
                            rawBeacons.addAll(rxBeaconRange.getBeacons());
                        }catch (Exception e){
                            LogUtils.LOGD("BeaconService", "Error is = "+e.toString());
                            sendLogWriter(0, "Beacon Scanning Error = "+e.toString());
                        }


                        ECBeacon stolenBeacon = null;
                        for (Beacon beacon : rawBeacons) {

                            ECBeacon temp = new ECBeacon(beacon);
                            // A stolen vehicle is reported in each callback where it is seen and
                            // a last GPS fix exists. It
                            // leaves the in-memory list at once, but the list is saved only when
                            // the server answers without error, so a failed report is retried on a
                            // later scan.
                            if (listOfStolenVehicles.contains(temp)) {
                                listOfStolenVehicles.remove(temp);
                                stolenBeacon = temp;
                                LogUtils.LOGD("BeaconService", "FoundAStolenBeacon = " + stolenBeacon);
                                // Uses the last fix the GPS provider reports, not
                                // lastKnownLocation; without one the report is skipped.
                                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (location != null) {
                                    reportStolen(stolenBeacon, sessionManager.getUserID(), sessionManager.getPassword(), stolenBeacon.getBeaconMajor(), stolenBeacon.getBeaconMinor(), location.getLatitude(), location.getLongitude());
                                }
                            }
                            LogUtils.LOGD(TAG, "DEBUG beacon " + "(" + temp.getBeaconMajor() + ", " + temp.getBeaconMajor() + ") signal strength = " + temp.getRssi());
                        }

                        // For each registered beacon every raw beacon is compared through
                        // ECBeacon's equals, so duplicates in the raw list are each processed.
                        boolean foundRegisteredBeacon = false;

                        ArrayList<ECBeacon> tempBeacons = new ArrayList<>(listOfRegisteredBeacons);


                        for (int i = 0; i < tempBeacons.size(); i++) {
                            foundRegisteredBeacon = false;
                            for (int j = 0; j < rawBeacons.size(); j++) {
                                ECBeacon beacon = new ECBeacon(rawBeacons.get(j));
                                if (tempBeacons.get(i).equals(beacon)) {
                                    sendLogWriter(1, "DEBUG: beacon" + beacon + " found ! with RSSI = " + beacon.getRssi());

                                    // A matching beacon refreshes connection and last-seen time
                                    // only at or above the minimum signal strength; a weaker match
                                    // still updates its RSSI.
                                    if (beacon.getRssi() >= BaseConstants.BEACON.MIN_SIGNAL_STRENGTH_CONSIDERED_ACTIVE) {
                                        tempBeacons.get(i).setConnected(true);
                                        tempBeacons.get(i).setLastTimeSeen(currentTimestamp);// Last time registered beacons last seen
                                    }
                                    tempBeacons.get(i).setRssi(beacon.getRssi());
                                    sendLogWriter(1, "Found a registeredBeacon ! = " + tempBeacons.get(i));
                                    foundRegisteredBeacon = true;
                                }
                            }
                            // An unseen beacon shows RSSI 0 and stays connected until its last
                            // sighting is older than the leave-vehicle time.
                            if (!foundRegisteredBeacon) {
                                tempBeacons.get(i).setRssi(0);
                                if (tempBeacons.get(i).isConnected()) {
                                    // Example: last seen at t with a five-minute limit, it is
                                    // disconnected on the first unseen callback after t + 300000.
                                    if (currentTimestamp - tempBeacons.get(i).getLastTimeSeen() > BaseConstants.TIME.MAX_TIME_WITHOUT_FINDING_BEACONS_AROUND_CONSIDERED_AS_LEAVING_VEHICLE) { // 5 minutes
                                        tempBeacons.get(i).setConnected(false);
                                    }
                                }
                            }
                        }

                        // Only the beacon the comparator puts first can be selected.
                        ECBeaconComparator ecBeaconComparator = new ECBeaconComparator();
                        Collections.sort(tempBeacons, ecBeaconComparator);
                        // wasBeaconAlreadySelected is true only when some beacon was already selected before
                        // this callback. The status broadcast therefore fires on the change from
                        // no selection to one, not on a switch between beacons.
                        boolean wasBeaconAlreadySelected = !SharedPreferencesUtils.getStringPrefs("selected_beacon", "").equals("");
                        // The first beacon after sorting, if connected, is stored as "major/minor"
                        // and starts the accelerometer.
                        if (tempBeacons.size() > 0 && tempBeacons.get(0).isConnected()) {
                            SharedPreferencesUtils.updateStringPrefs("selected_beacon", tempBeacons.get(0).getBeaconMajor() + "/" + tempBeacons.get(0).getBeaconMinor());
                            setUpGSensor();
                            if (!wasBeaconAlreadySelected){
                                sendBeaconStatusChangeToMainFragment();
                            }
                        } else {
                            // An empty selection makes status reports show no connected beacon.
                            SharedPreferencesUtils.updateStringPrefs("selected_beacon", "");
                        }

                        LogUtils.LOGD("BeaconService", "1. saved Beacons = " + tempBeacons);
                        // Saved on every callback so the connection states and RSSI values survive
                        // a restart.
                        SharedPreferencesUtils.updateStringPrefs("list_of_saved_beacons", new Gson().toJson(tempBeacons));

                        // The general beacon-status broadcast is sent at most once every 3000 ms.
                        if ((currentTimestamp - BaseBeaconService.this.lastUpdate) > 3000L) {
                            BaseBeaconService.this.lastUpdate = System.currentTimeMillis();
                            for (ECBeacon temp : tempBeacons) {
                                LogUtils.LOGD("BaseBeaconService", "tempBeacon " + temp + " has RSSI = " + temp.getRssi());
                            }
                            getApplicationContext().sendBroadcast(new Intent().setAction("tddc.ellis_car.action.updatebeaconsstatus"));
                        }


                        // Based on the saved last-seen times, not on the connected flags set
                        // above.
                        isARegisteredBeaconStillInRange = checkIfAtLeastOneBeaconStillAvailable();
                        LogUtils.LOGD("BeaconService", "2.6. checkIfAtLeastOneBeaconStillAvailable = " + isARegisteredBeaconStillInRange + " minSpeedForContinuingTripWithoutBeaconIsReached = " + minSpeedForContinuingTripWithoutBeaconIsReached);

                        // Ends the trip when no beacon was seen within the leave-vehicle time, no
                        // recent driving speed keeps it going, and a GPS search is running.
                        if (!isARegisteredBeaconStillInRange && !minSpeedForContinuingTripWithoutBeaconIsReached && isGPSShouldRun) {

                            sendBeaconStatusChangeToMainFragment();
                            LogUtils.LOGD("BeaconService", "2. we were in the middle of a trip and the beacons become out of range");
                            if(locationListener != null) {
                                if (speedCalculator.isMinSpeedReached()) {
                                    sendLogWriter(4, "BeaconService: END ! Went out of the beacon Region with MinSpeedReached so ANALYSIS !");
                                    // The trip end is set back by the leave-vehicle time: with a
                                    // shift of 300000 at time N, the analyzed range ends at N -
                                    // 300000.
                                    locationListener.stopGPSAndAnalyze(BaseConstants.TIME.MAX_TIME_WITHOUT_FINDING_BEACONS_AROUND_CONSIDERED_AS_LEAVING_VEHICLE);// 5 minutes
                                }else{
                                    sendLogWriter(4, "BeaconService: END ! Went out of the beacon Region WITHOUT MinSpeedReached...");
                                    locationListener.stopGPS();
                                }
                                // The accelerometer restarts when a later callback selects a
                                // connected beacon again.
                                stopGSensor();
                            }else{
                                sendLogWriter(-1, "BIG ERROR EXCEPTION: locationListener is null when quitting beacon region !");
                            }
                        } else {
                            LogUtils.LOGD("BeaconService", "3. We were not in the middle of a trip and the beacons become out of range");
                        }
                        LogUtils.LOGD("BaseBeaconService", tempBeacons.toString());

                        // Re-enables Bluetooth after every callback if it was switched off while
                        // GPS is on.
                        turnOnBt();
                    }
                });

            } catch (Exception e) {
                LogUtils.LOGD("BaseBeaconService", "An Error happened during the Scanning... " + e);
            }

        } else {
            LogUtils.LOGD("BaseBeaconService", "Warning: The Scanning tried to be started but it was already running");
        }
    }

    /**
     * True if any saved beacon was seen within the leave-vehicle time; an empty list returns
     * false.
     */
    public boolean checkIfAtLeastOneBeaconStillAvailable() {
        LogUtils.LOGD("BeaconService", "2.5. checkIfAtLeastOneBeaconStillAvailable");
        long currentTimestamp = System.currentTimeMillis();
        ArrayList<ECBeacon> tempBeacons = new ArrayList<>(SharedPreferencesUtils.getSavedBeacons());
        for (ECBeacon temp : tempBeacons) {
            if (currentTimestamp - temp.getLastTimeSeen() < BaseConstants.TIME.MAX_TIME_WITHOUT_FINDING_BEACONS_AROUND_CONSIDERED_AS_LEAVING_VEHICLE) { // 5 minutes
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the found-vehicle report through the app's Volley queue with no error listener; the
     * response listener keeps the beacon to remove it on success.
     */
    public void reportStolen(ECBeacon foundStolenVehicle, String login, final String password, int major, int minor, double lat, double lng) {
        FoundNotificationRequest request = new FoundNotificationRequest(login, password, major, minor, lat, lng, new FoundNotificationListener(foundStolenVehicle), null);
        App.getInstance().getVolleyProvider().addRequest(request, TAG);
    }

    /**
     * Holds the reported beacon so a successful response removes that exact entry from the stored
     * lost-vehicle list.
     */
    private class FoundNotificationListener implements Response.Listener<String> {

        private ECBeacon ecBeacon;

        public FoundNotificationListener(ECBeacon ecBeacon) {
            this.ecBeacon = ecBeacon;
        }

        /**
         * {@inheritDoc}
         *
         * @param response
         */
        @Override
        public void onResponse(String response) {
            try {
                // Invalid JSON throws here and is caught below, so nothing is changed for that
                // response.
                JSONObject jsonResponse = new JSONObject(response);
                FoundNotificationResponse foundNotificationResponse = new Gson().fromJson(jsonResponse.toString(), FoundNotificationResponse.class);
                // On success the reported beacon is removed from the saved stolen list. On error
                // nothing is saved, and the beacon comes back on the next reload.
                if (!foundNotificationResponse.isError()) {
                    // update lost vehicles list
                    HashSet<ECBeacon> savedStolenVehicles = SharedPreferencesUtils.getLostVehicles();
                    savedStolenVehicles.remove(ecBeacon);
                    SharedPreferencesUtils.updateStringPrefs("list_of_lost_vehicles", new Gson().toJson(savedStolenVehicles));
                } else {
                    LogUtils.LOGD("BaseBeaconService", "Error in response of found vehicle notification ! foundNotificationResponse " + foundNotificationResponse);
                }
            } catch (Exception e) {
                LogUtils.LOGD("BaseBeaconService", "Exception in request of found vehicle notification ! " + e.toString());

            }
        }
    }

    /**
     * Processes accelerometer samples and drives the trip: it starts the GPS search, packs samples
     * into movement events, updates the speed state and ends trips.
     */
    private class MyGSensorListener implements SensorEventListener {

        /**
         * Counts processed samples so a status log line is written every G_SENSOR_SENT_PER_PACKET
         * samples.
         */
        private long statusLogCounter;

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
            sendLogWriter(-1, "NOTE: " + sensor + "GSensor accuracy changed = " + i);
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // While the activity schedule setting is on, samples are ignored.
            if(ScheduleUtils.isActivityScheduleSettingActivated()){
                return;
            }
            // Samples count only with GPS on and either a registered beacon in range or driving
            // speed reached recently.
            if (isGPSActivated && (isARegisteredBeaconStillInRange || minSpeedForContinuingTripWithoutBeaconIsReached)) {
                long currentTimeMillis = System.currentTimeMillis();
                // Example: the last sample processed at t, a sample at t + 100 is dropped and one
                // at t + 150 is processed.
                if (lastTimeGSensorCheck + G_SENSOR_MIN_RATE <= currentTimeMillis) { // set a minimum of 150 ms rate

                    // The first processed sample after a stop starts a new GPS search, so
                    // isGPSShouldRun is true and locationListener is set for the rest of this
                    // call.
                    if (!isGPSShouldRun) {
                        startGPSSearch();
                    }

                    statusLogCounter++;

                    // Pushed before the GPS-lock check so variance reflects motion even while
                    // searching for a fix.
                    accelerometerQueue.pushAccelerometerData(new AccelerometerData(sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2]));


                    // Status log every five processed samples.
                    if (statusLogCounter >= G_SENSOR_SENT_PER_PACKET) {
                        sendLogWriter(currentStep, "STATUS:speedCalculator.getCurrentSpeed() = " + (speedCalculator != null ? speedCalculator.getCurrentSpeed() : null)
                                + "\nisGPSSignalLocked = " + isGPSSignalLocked + "\nisGPSShouldRun = " + isGPSShouldRun + "\nspeedCalculator.isMinSpeedReached() = " +
                                (speedCalculator != null ? speedCalculator.isMinSpeedReached() : null)
                                + "\nlastTimeMinSpeedWasReached = " + lastTimeMinSpeedWasReached + "\ntime = " + currentTimeMillis);

                        if (locationListener != null && isGPSShouldRun) {
                            if (!isGPSSignalLocked) {
                                sendLogWriter(currentStep, "NOTE: Searching GPS Signal...");
                            }
                        }
                        statusLogCounter = 0;
                    }
                    // Updated only for processed samples, so the spacing is measured between
                    // processed ones.
                    lastTimeGSensorCheck = currentTimeMillis;
                    // isGPSShouldRun is true here because of the start above, so this test mainly
                    // waits for a GPS lock.
                    if (isGPSSignalLocked && isGPSShouldRun) {  //we have GPS signal

                        if ((speedCalculator != null && speedCalculator.isMinSpeedReached())) {
                            // Call and text listening start once the minimum speed is reached.
                            // The null checks inside keep repeated calls from adding listeners.
                            registerPhoneListener();
                            registerSmsListener();
                        }

                        indexOfGSensorPulse++;
                        // Each entry is the sample time and the three axes, for example
                        // "123456:0.12/9.81/-0.05|".
                        String gSensorPacketStart = currentTimeMillis + ":";
                        StringBuilder gSensorLabelValueLine = new StringBuilder();
                        // Locale.US keeps the decimal point a '.' whatever the device locale.
                        gSensorLabelValueLine.append(String.format(Locale.US, "%.2f", sensorEvent.values[0])).append("/").
                                append(String.format(Locale.US, "%.2f", sensorEvent.values[1]))
                                .append("/").append(String.format(Locale.US, "%.2f", sensorEvent.values[2])).append("|");
                        gText.append(gSensorPacketStart);
                        gText.append(gSensorLabelValueLine);

                        // every second or every 5 pulses add a data point into the buffer
                        if ((currentTimeMillis) >= (previousPacketTimeSent + PACKET_SENT_RATE) || indexOfGSensorPulse >= G_SENSOR_SENT_PER_PACKET) {

                            // A packet is closed after 1000 ms or after five pulses, whichever
                            // comes first.
                            indexOfGSensorPulse = 0;
                            previousPacketTimeSent = currentTimeMillis;
                            // The last fix is paired with the sensor time, so the calculator gets
                            // a point even when no new fix arrived.
                            if (lastKnownLocation != null && speedCalculator != null) {
                                speedCalculator.add(new Pair<>(lastKnownLocation, currentTimeMillis));
                                speedCalculator.computeSpeedOnNPoints(BaseConstants.GPS_DISTANCES.NUMBER_OF_POINTS_TO_COMPUTE_SPEED, BaseConstants.GPS_DISTANCES.MIN_PRECISION_FOR_START_AND_END_POINT_FOR_SPEED_COMPUTATION);

                                // Above the driving threshold the driving time is refreshed and
                                // persisted; at or below it the flag clears only after the allowed
                                // time has passed, and in between it keeps its value.
                                if (speedCalculator.getCurrentSpeed() > BaseConstants.GPS_DISTANCES.MIN_SPEED_CONSIDERED_AS_DRIVING) { //kmh
                                    lastTimeMinSpeedWasReached = currentTimeMillis;
                                    SharedPreferencesUtils.updateRecoverLastTimeMinSpeedWasReached(lastTimeMinSpeedWasReached);

                                    minSpeedForContinuingTripWithoutBeaconIsReached = true;
                                } else if ((currentTimeMillis - lastTimeMinSpeedWasReached) > BaseConstants.TIME.MAX_TIME_WITHOUT_REACHING_THE_MINIMUM_SPEED_CONSIDERED_AS_DRIVING) {
                                    minSpeedForContinuingTripWithoutBeaconIsReached = false;
                                }

                                // At most every 120000 ms, the calculator decides whether the user
                                // has driven enough over its recent points.
                                if (currentTimeMillis - lastTimeCheckedNotMoving > 120000) { // Every 2 minutes check if the person is driving or not
                                    boolean hasNotDrivingEnough = !speedCalculator.hasDrivenEnough(200, 60000, 10);
                                    sendLogWriter(-1, "hasDrivenEnough = " + !hasNotDrivingEnough);

                                    LogUtils.LOGD(TAG, "hasDrivenEnough = " + !hasNotDrivingEnough);
                                    if (hasNotDrivingEnough && speedCalculator.isMinSpeedReached()) {
                                        // The trip end is moved back to the time of the 200th-last
                                        // point: at now N with that point at N - 90000, the delay
                                        // is 90000 and the analysis ends at N - 90000.
                                        int delay = (int) (currentTimeMillis - speedCalculator.getTimeStampOfLastNthPoint(200));
                                        locationListener.stopGPSAndAnalyze(delay);
                                        sendLogWriter(3.3f, "NOT MOVING ENOUGH GPS: but too long without moving, so endTrip with analysis !");
                                        stopRealTimeWidget();
                                    } else if (hasNotDrivingEnough && !speedCalculator.isMinSpeedReached()) {
                                        locationListener.stopGPS();
                                        sendLogWriter(3.3f, "NOT MOVING ENOUGH  GPS: but too long without moving, so endTrip without analysis...");
                                        stopRealTimeWidget();
                                    }
                                    lastTimeCheckedNotMoving = currentTimeMillis;
                                }

                                if (isBetterLocation(lastKnownLocation, lastSentLocation)) {
                                    // Speeds in m/s and fix times of the two accepted locations
                                    // feed the accident check.
                                    if ((lastSentLocation != null) && (lastKnownLocation != null)) {
                                        // Check for an abrupt change of speed
                                        checkIfAccident(lastKnownLocation.getSpeed(), lastSentLocation.getSpeed(), lastKnownLocation.getTime(), lastSentLocation.getTime());
                                    }
                                    sendLogWriter(2, "NOTE: Position YES isBetterLocation! adding to buffer!");
                                    // Alerts are checked only for accepted locations, so
                                    // lastKnownLocation is non-null inside the alert request.
                                    checkRealTimeAlert();
                                    lastSentLocation = lastKnownLocation;

                                    // Moves only forward, so an accepted fix with an earlier time
                                    // does not set it back.
                                    if ((lastSentLocation).getTime() - lastTimeNewGPSDataWasFound > 0) {
                                        lastTimeNewGPSDataWasFound = lastSentLocation.getTime();
                                    }

                                    // Queues the event with the samples collected since the last
                                    // packet.
                                    addDataToSendBuffer();
                                } else {
                                    LogUtils.LOGD(TAG, "New Location is not better than previous...");
                                }
                            }else{
                                sendLogWriter(1,"NOTE: First location, lastLocation is null. GPS signal not found");
                            }
                            // Samples of the packet are dropped after it is processed, whether or
                            // not the location was accepted.
                            gText = new StringBuilder();
                        }
                    } else {
                        // No GPS lock yet: samples are discarded.
                        gText = new StringBuilder();
                        // Example: with a 20-minute limit and the last new fix at T, the first
                        // lockless sample after T + 1200000 ends the trip with analysis, with the
                        // end set back 20 minutes.
                        if (System.currentTimeMillis() - lastTimeNewGPSDataWasFound > BaseConstants.TIME.MAX_TIME_WITHOUT_HAVING_ANY_NEW_GPS) { // 20 minutes without a new GPS point
                            locationListener.stopGPSAndAnalyze(BaseConstants.TIME.MAX_TIME_WITHOUT_HAVING_ANY_NEW_GPS);
                            sendLogWriter(3.3f, "NOT FINDING A NEW GPS POINT FOR TOO LONG, so endTrip with analysis 20 minutes ago !");
                            stopRealTimeWidget();
                            // Reset to now so the next forced end waits a full period.
                            lastTimeNewGPSDataWasFound = System.currentTimeMillis();
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives GPS updates for one search; its creation time is the start of the signal attempt.
     */
    private class MyLocationListener implements LocationListener {
        MyLocationListener() {
            timestampAtLastGPSSignalAttempt = System.currentTimeMillis();
        }

        /**
         * Milliseconds since the listener was created or the last fix arrived.
         */
        long getDurationOfAttempt() {
            return System.currentTimeMillis() - timestampAtLastGPSSignalAttempt;
        }

        @Override
        public void onLocationChanged(Location location) {
            // Any location marks the signal locked, even if the status callback has not reported a
            // first fix.
            isGPSSignalLocked = true;
            long currentTimestamp = System.currentTimeMillis();
            timestampAtLastGPSSignalAttempt = currentTimestamp;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            lastKnownLocation = location;
            currentSpeed = (location.getSpeed() * 3.6f); // Convert from m/s to km/h
            // Static copy for other components through getCurrentSpeed.
            currentSpeedWidget = currentSpeed;
            sendLogWriter(1.1f, "NOTE: Location changed, Accuracy is: " + location.getAccuracy() + " m of real position " + ", currentSpeed = " + currentSpeed + ", latitude,longitude = " + location.getLatitude() + ", " + location.getLongitude());
            // Missing preferences count as true, so the widget starts only after the launch flag
            // was stored as false, which onStartCommand does.
            boolean isRealTimeWidgetActivated = SharedPreferencesUtils.getBoolPrefs("real_time_widget", true);
            boolean isRealTimeWidgetLaunched = SharedPreferencesUtils.getBoolPrefs("rtWidget_launch", true);

            // The floating speed widget starts only when none of the listed screens is the base of
            // a running task and the camera widget is not running; otherwise it is stopped.
            if (!isActivityRunning(MainActivity.class) && !isActivityRunning(MainFragment.class) && !isActivityRunning(WelcomeActivity.class) && !FloatWidgetKotlinService.Companion.isMyCameraWidgetServiceRunning(getApplicationContext())) {
                if ((currentSpeed > 8.0f) && (!isRealTimeWidgetLaunched) && (isRealTimeWidgetActivated) && (!FloatWidgetRealTimeService.isFloatWidgetRealTimeServiceRunning(getBaseContext()))) {
                    // Below API 23 no overlay permission is needed; from 23 on the widget starts
                    // only if drawing over other apps is allowed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        Intent floatServiceRealTimeIntent = new Intent(new Intent(getBaseContext(), FloatWidgetRealTimeService.class));
                        startService(floatServiceRealTimeIntent);
                        SharedPreferencesUtils.updateBoolPrefs("rtWidget_launch", true);
                    } else {
                        boolean hasCanDrawOverlayPermission = Settings.canDrawOverlays(getBaseContext());
                        if (hasCanDrawOverlayPermission) {
                            Intent floatServiceRealTimeIntent = new Intent(new Intent(getBaseContext(), FloatWidgetRealTimeService.class));
                            startService(floatServiceRealTimeIntent);
                            SharedPreferencesUtils.updateBoolPrefs("rtWidget_launch", true);
                        }
                    }
                }
            } else{
                // Stopping also clears the launch flag, so the widget may start again once the
                // conditions hold.
                stopRealTimeWidget();
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
            sendLogWriter(-1, "onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String s) {
            sendLogWriter(-1, "onProviderDisabled");
        }

        /**
         * Ends a search without analysis: listeners and updates are removed and GPS state cleared;
         * tripTimestampStart is left as is, so a following startGPSSearch keeps the earlier start
         * time.
         */
        void stopGPS() {
            try {
                unregisterSmsListener();
                unregisterPhoneListener();
                if (locationManager != null) {
                    locationManager.removeUpdates(this);  // Just stop listening for updates
                    sendLogWriter(currentStep, "GPS STOP: UB Cleared! Min speed not reached and user stopped manually his GPS.");
                    currentStep = 0.2f;
                }
                // Clearing the listener and the run flag lets the next accelerometer sample start
                // a new search.
                locationListener = null;
                isGPSShouldRun = false;
                isGPSSignalLocked = false;
                lastKnownLocation = null;
                stopRealTimeWidget();
            } catch (SecurityException securityException) {
                sendLogWriter(-1, "SECURITY EXCEPTION: " + securityException.toString());
            }
        }

        /**
         * Ends a search and analyzes the trip from tripTimestampStart to now minus the given shift
         * in milliseconds; the analysis runs even if removing updates throws SecurityException.
         */
        void stopGPSAndAnalyze(int temporalShiftWhenLastValidDataWasFound) {
            LogUtils.LOGD("BaseBeaconService", "Starting stopGPSAndAnalyze with param:" + temporalShiftWhenLastValidDataWasFound);
            try {
                unregisterSmsListener();
                unregisterPhoneListener();
                currentStep = 4;
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                    sendLogWriter(currentStep, "TRIP END AND SEND: GPS stopped! Clear CB ! " + "Now let's analyze (min speed reached!)");
                }
                locationListener = null;
                isGPSShouldRun = false;
                isGPSSignalLocked = false;
                lastKnownLocation = null;
                stopRealTimeWidget();
            } catch (SecurityException securityException) {
                FirebaseCrashlytics.getInstance().recordException(securityException);
                sendLogWriter(-1, "SECURITY EXCEPTION: " + securityException.toString());
            }
            // Example: a shift of 300000 at time N gives an end of N - 300000.
            long tripTimestampEnd = System.currentTimeMillis() - temporalShiftWhenLastValidDataWasFound;

            tripAnalyzer(tripTimestampStart, tripTimestampEnd);
            // Clears the start both in memory and in preferences so the next search stamps a new
            // one.
            recoverTimeStart = -1;
            tripTimestampStart = -1;
            SharedPreferencesUtils.clearRecoverTimeStart();
        }
    }

    /**
     * Uploads queued movement events and log lines, at most once per fifteen seconds across
     * restarts, since the last start time is kept in a preference.
     */
    private void launchDatabaseCycle() {
        // Strictly greater: with the last cycle at t, a run at t + 15000 is skipped and one at t +
        // 15001 uploads.
        boolean shouldUploadInitial = (System.currentTimeMillis() - SharedPreferencesUtils.getLongPrefs("last_initiated_movement_cycle", 0L)) > FIFTEEN_SECONDS;
        if (shouldUploadInitial) {
            LogUtils.LOGD(TAG, "UPLOAD INITIAL Starting the Cycle !");
            SharedPreferencesUtils.updateLongPrefs("last_initiated_movement_cycle", System.currentTimeMillis());
            if (movementEventsLoaderReceiver != null) {
                movementEventsLoaderReceiver.upload();
            } else {
                LogUtils.LOGE(TAG, "ERROR TO FIX ! movementEventsLoaderReceiver should never be null AND called for upload() !!");
            }
            if (logInsertLoaderReceiver != null) {
                logInsertLoaderReceiver.upload();
            } else {
                LogUtils.LOGE(TAG, "ERROR TO FIX ! logInsertLoaderReceiver should never be null AND called for upload() !!");
            }
        }
    }

    /**
     * Static so any component can log; nothing is written while log is null.
     */
    public static void sendLogWriter(float where, String msg) {
        if (log != null) {
            log.writeLog("BaseBeaconService", where, msg);
        }
    }

    public static void sendLogWriter(String tag, float where, String msg) {
        if (log != null) {
            log.writeLog(tag, where, msg);
        }
    }

    /**
     * Runs on databaseCycleHandler, created in onCreate on the main thread.
     */
    Runnable databaseCycleStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                launchDatabaseCycle();
            } finally {
                // Always reschedule, even if the cycle throws an exception
                databaseCycleHandler.postDelayed(databaseCycleStatusChecker, FIFTEEN_SECONDS);
            }
        }
    };

    /**
     * Runs the first cycle on the calling thread, and that run schedules the next one.
     */
    private void startRepeatingDatabaseCycle() {
        databaseCycleStatusChecker.run();
    }

    /**
     * Removes pending runs so the cycle stops after onDestroy.
     */
    private void stopRepeatingDatabaseCycle() {
        databaseCycleHandler.removeCallbacks(databaseCycleStatusChecker);
    }

    /**
     * Removes the channels of older builds and creates the persistent, alerts and important channels.
     * The id of the channel does not refer to the display name but
     * rather an id to identify what channel this is.
     */
    private void createNotificationChannel() {

        SharedPreferencesUtils.getStringPrefs("current_app_version",
                Constants.GlobalAppConfig.APP_VERSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);

            // Removes all previous channels form older builds
            for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                // Deletes every channel whose id is not one of the persistent, alerts or important
                // channels.
                if (!channel.getId().equals(getString(R.string.persistent_channel_name)) && !channel.getId().equals(getString(R.string.alerts_channel_name)) && !channel.getId().equals(getString(R.string.important_channel_name))) {
                    notificationManager.deleteNotificationChannel(channel.getId());
                }
            }

            // When the persistent channel is missing or blocked, all three channels are created
            // with high importance.
            if (!isNotificationChannelEnabled(getApplicationContext(), getResources().getString(R.string.persistent_channel_name))) {
                CharSequence name = getString(R.string.persistent_channel_name);
                String description = getString(R.string.persistent_channel_description);
                // Each channel is silent, has a vibration pattern of {0}, is hidden on the lock
                // screen and, on API 29 and later, shows no bubbles.
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.persistent_channel_name), name, NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setDescription(description);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    notificationChannel.setAllowBubbles(false);
                }
                notificationManager.createNotificationChannel(notificationChannel);

                name = getString(R.string.alerts_channel_name);
                description = getString(R.string.alert_channel_description);
                notificationChannel = new NotificationChannel(getString(R.string.alerts_channel_name), name, NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setDescription(description);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    notificationChannel.setAllowBubbles(false);
                }
                notificationManager.createNotificationChannel(notificationChannel);

                name = getString(R.string.important_channel_name);
                description = getString(R.string.important_channel_description);
                notificationChannel = new NotificationChannel(getString(R.string.important_channel_name), name, NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.setDescription(description);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(null, null);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    notificationChannel.setAllowBubbles(false);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }else{
                notificationManager.getNotificationChannel(getResources().getString(R.string.persistent_channel_name)).setImportance(NotificationManager.IMPORTANCE_HIGH);
            }
        }
    }

    /**
     * From API 26 a channel counts as enabled when its id is non-empty, it exists and its
     * importance is not NONE; before 26 the app-wide notification setting is used.
     */
    public boolean isNotificationChannelEnabled(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!TextUtils.isEmpty(channelId)) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
            }
            return false;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * Broadcasts the action that the notification receiver registered in onStartCommand listens
     * for.
     */
    public void sendNotificationNewStatus() {
        Intent intent = new Intent("tddc.ellis_car.intent.notification");
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Picks the notification title in priority order: inactive service, then no registered beacon,
     * then GPS off, else working; missing preferences count as true.
     */
    private String getNotificationTitle() {
        boolean hasRegisteredBeacon =
                SharedPreferencesUtils.getBoolPrefs("has_registered_beacon", true);
        boolean serviceActive = SharedPreferencesUtils.getBoolPrefs("service_active",
                true);
        LocationManager locationManager = (LocationManager)
                getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Example: service active, a beacon registered and GPS off gives the GPS-off title.
        if (!serviceActive) {
            return getString(R.string.persistent_notification_private_mode) + " " + getString(R.string.service_inactive);
        } else if (!hasRegisteredBeacon) {
            return getString(R.string.persistent_notification_no_vehicule);
        } else if (!isGpsOn) {
            return getString(R.string.persistent_notification_gps_off);
        } else {
            return getString(R.string.app_name) + " " + getString(R.string.persistent_notification_works);
        }
    }

}
