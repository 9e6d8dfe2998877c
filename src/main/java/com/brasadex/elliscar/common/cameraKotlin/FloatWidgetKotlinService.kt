/*
 * Runs a floating dashcam overlay as a service: it draws a draggable window over other apps, shows
 * the back camera preview in it, and records video in rolling segments to external storage.
 * onCreate builds the lifecycle, inflates and attaches the overlay, then opens the camera and
 * registers the broadcast receivers, and bindCameraUseCases ties preview and video capture to the
 * service's own lifecycle. A Timer rotates recordings, while videosToKeep, guarded by the
 * service's monitor, lists each segment's path and whether an alert marked it to keep; older
 * unmarked segments are deleted along with their driving-behaviour rows. Fused location updates
 * turn GPS speed into km/h and compare it with a speed limit received by broadcast, to log driving
 * behaviour, award coins and raise overspeeding alerts. onDestroy undoes this setup and removes
 * the overlay.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.location.Location
import android.location.LocationManager
import android.media.CamcorderProfile
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.util.DisplayMetrics
import android.util.Log
import android.util.Pair
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraX
import androidx.camera.core.CameraXConfig
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.core.VideoCaptureConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.FixedSizeTextureViewImplementation
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.common.util.concurrent.ListenableFuture
import com.brasadex.elliscar.BaseBeaconService
import com.brasadex.elliscar.BaseConstants
import com.brasadex.elliscar.R
import com.brasadex.elliscar.common.LogUtils
import com.brasadex.elliscar.model.camera.CameraDataModelImpl
import com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver
import com.brasadex.elliscar.model.camera.objects.AlertEvent
import com.brasadex.elliscar.model.camera.objects.DrivingBehaviourData
import com.brasadex.elliscar.ui.common.MainActivity
import com.brasadex.elliscar.ui.emergency.TypeKit
import com.brasadex.elliscar.utils.SharedPreferencesUtils

import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executor
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The service is its own LifecycleOwner so CameraX use cases can be bound to it, its own
 * CameraXConfig.Provider, and its own callback for both Google API clients it builds.
 */
class FloatWidgetKotlinService : Service(), LifecycleOwner, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CameraXConfig.Provider {

    /**
     * Supplies the Camera2-backed default configuration, which onCreate also passes to
     * CameraX.initialize.
     */
    override fun getCameraXConfig(): CameraXConfig {
        return Camera2Config.defaultConfig()
    }

    private val TAG = "FloatWidgetKtService"

    private lateinit var mWindowManager: WindowManager

    private lateinit var mFloatingWidget: View
    /**
     * Moved to CREATED and then STARTED in onCreate and to DESTROYED in onDestroy; the camera use
     * cases bound in bindCameraUseCases run only while this is at least STARTED.
     */
    private lateinit var lifeCycleRegistry: LifecycleRegistry

    private lateinit var expandedView: View
    /**
     * Holds the FloatingLayout that attached mFloatingWidget to the window manager in initViews.
     */
    private var mContainer: FloatingLayout? = null
    private var mRecRedIcon: RelativeLayout? = null

    /**
     * The preview surface inside the overlay; its context is also used to register and unregister
     * cameraEventsLoaderReceiver, so both calls must go through the same view.
     */
    internal lateinit var viewFinder: PreviewView
    /**
     * Built by initializeLocationCallback; startLocationUpdates and stopLocationUpdates check
     * isInitialized before using it.
     */
    lateinit var mLocationCallback: LocationCallback

    private lateinit var focusWidget: ImageView
    private lateinit var closeWidget: ImageView
    private lateinit var doubleTap: ImageView

    private var speedometer: ImageView? = null
    private var needle: ImageView? = null

    private lateinit var limitView: TextView
    private lateinit var kmhView: TextView
    private lateinit var speedView: TextView
    private var speedCurrentTextView: TextView? = null
    private var kmhTextView: TextView? = null
    /**
     * Speed in km/h from the latest location fix, overwritten on every location result.
     */
    private var currentSpeed: Float = 0.toFloat()

    private lateinit var speedSignRed: ImageView
    private lateinit var speedSignOrange: ImageView
    private lateinit var speedSignGreen: ImageView

    var isGPSEnable: Boolean = false
    /**
     * Time sent along with the last speed limit broadcast; it stamps driving-behaviour rows and
     * bounds how long that limit can trigger overspeeding alerts.
     */
    var currentSpeedLimitTimeRecorded: Long = 0
    /**
     * Start of the current coin interval; set when views are built and after each fix that arrives
     * while a speed limit is known.
     */
    private var lastTimeGPSUpdated: Long = 0
    var googleApiClient: GoogleApiClient? = null

    private var isTextureViewOpened: Boolean = false

    var tripOnGoing = false
    var isWidgetShowed = false
    /**
     * Set by startOrStopGPSRegistering to whether location updates were started; coins are awarded
     * only while it is true.
     */
    var realTimeTripOngoing = false
    /**
     * Set only by the focus button, so onDestroy knows to open MainActivity after the service
     * stops.
     */
    private var isFocusWidgetClicked: Boolean = false

    private var outputDirectory: File? = null

    /**
     * Both preview and video capture are bound to the back-facing lens.
     */
    val cameraSelector: CameraSelector =
        CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()

    /**
     * Obtained in onCreate; openCameraAndStartRecordingLoop and bindCameraUseCases both wait on it
     * through addListener rather than blocking.
     */
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>

    /** Main thread executor used for the camera callbacks */
    private lateinit var mExecutor: Executor

    private var preview: Preview? = null
    /**
     * Null until bindCameraUseCases runs, so recordings started before that only list a file path
     * and write nothing.
     */
    private var videoCapture: VideoCapture? = null
    private var videoCaptureConfig: VideoCaptureConfig? = null
    private var mScreenHandler: Handler? = null
    private var handler: Handler? = null

    /** File where the recording will be saved */
    private var mCurrentFile: File? = null

    /** Whether the app is recording video now */
    private var mIsRecordingVideo: Boolean = false

    private var mVidSequenceCnt = 0

    private var recordingLoopTimer: Timer? = null
    private var displayManager: DisplayManager? = null
    private lateinit var speedLimitTextView: TextView
    private var speedsCnt = 0
    val GPS_STATUS_KEY = "status"
    /**
     * Latest speed limit in km/h from RealTimeAlertBroadcastReceiver; 0 means no limit has
     * arrived, which switches the location callback to its risk-0 branch.
     */
    private var currentSpeedLimit: Int = 0

    /**
     * A single instance is registered for three actions; non-null here also gates every put and
     * delete call to CameraEventsLoaderReceiver.
     */
    private var cameraEventsLoaderReceiver: CameraEventsLoaderReceiver? = null

    private var reloadActivity: Boolean = false


    var showRationale = false

    private var currentAnimation: ObjectAnimator? = null

    /**
     * Each receiver is created at construction, so the null checks before registering only matter
     * if onDestroy has already cleared them.
     */
    var realTimeAlertBroadcastReceiver: BroadcastReceiver? = RealTimeAlertBroadcastReceiver() // grab action.real_time_speed_limit_key from BaseBeaconService
    var gpsBroadcastReceiver: BroadcastReceiver? = GPSBroadcastReceiver()
    var kioskBroadcastReceiver: BroadcastReceiver? = KioskBroadcastReceiver()

    /**
     * The periodic task of the first recording loop; newRecordingEvent requires it to be non-null
     * before it acts, and it stays set after the timer is replaced.
     */
    private var myTaskRegular: TimerTask? = null
    private var myTaskWithAlert: TimerTask? = null

    val myHandler = Handler()

    internal var displayId: Int = -1

    var mGoogleApiClient: GoogleApiClient? = null
    var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Previous fix and its wall-clock time in ms, used only to estimate speed when a fix reports
     * 0.
     */
    private var lastLoc: Location? = null
    private var currentSpeedService: Float = 30.0f

    private var canRecord = true

    private val ALERT_TAILGATING = "Distance too close alert"
    private val ALERT_BRAKING_TOO_HARD = "Braking too hard Alert"
    private val ALERT_OVERSPEEDING = "Overspeeding Alert"
    private val ALERT_USER_EVENT = "User Event"

    private val RT = "CameraModeRealTimeDebug"
    private val ROTATE = "CameraModeRotate"
    private val OD = "CameraModeObjectDet"
    private val REC = "SCREEN_RECORDING"

    private val FONTS_FOLDER = "fonts/"
    private val COINS = "COINS"

    private var upd = 1

    private val APP_PERMISSION_REQUEST = 102

    private var lastLocDate: Long = 0

    private var firstCameraOpen = true

    /**
     * Recorded segments in start order, each as its absolute path and a flag that is true once an
     * alert has marked it to keep; created in openCameraAndStartRecordingLoop and read or replaced
     * only while holding this service's monitor.
     */
    private lateinit var videosToKeep: ArrayList<Pair<String, Boolean>>

    private var OD_THRESHOLD = 2.0

    companion object {
        /**
         * Returns true on the first running service whose class name equals this service's,
         * otherwise false.
         */
        fun isMyCameraWidgetServiceRunning(context: Context): Boolean {
            // Asks the ActivityManager for up to Integer.MAX_VALUE running services and compares
            // class names, so the check matches any running instance of this class.
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (FloatWidgetKotlinService::class.java.name == service.service.className) {
                    return true
                }
            }
            return false
        }

        /**
         * Deletes the given paths on a background thread so file removal does not block the
         * caller; only params[0] is read.
         */
        class DeleteVideosAsyncTask : AsyncTask<ArrayList<String>, Int, String>() {
            override fun doInBackground(vararg params: ArrayList<String>): String? {
                LogUtils.LOGD(TAG, params[0].toString())
                for (filePath in params[0]) {
                    try {
                        // The Boolean returned by File.delete is ignored, so a path that could not
                        // be removed is not reported.
                        deleteSequence(filePath)
                    } catch (e: Exception) {
                        LogUtils.LOGE(TAG, "VidSequence does not exist !")
                    }
                }
                return null
            }

            private fun deleteSequence(filePath: String) {
                LogUtils.LOGD(TAG, "VidSequence being deleted... = $filePath")
                File(filePath).delete()
            }

            companion object {
                private val TAG: String = DeleteVideosAsyncTask::class.java.simpleName
            }
        }
    }

    /**
     * Must run before any recording: it sets videosToKeep, which startRecordingVideo and the
     * cleanup methods read, and registers the receivers that onDestroy later unregisters through
     * the same contexts.
     */
    private fun openCameraAndStartRecordingLoop() {
        outputDirectory = CameraKotlinActivity.getOutputDirectory(baseContext)
        // Posting to viewFinder defers the camera work until after the overlay has been attached
        // and laid out.
        viewFinder.post(object : Runnable {
            override fun run() {
                val collapsedRunnable: Runnable = object : Runnable {
                    override fun run() {
                        try {
                            // Any exception while opening the display is caught and logged here,
                            // so a binding failure leaves the overlay shown without a camera.
                            OpenCameraDisplayRunnable(this@FloatWidgetKotlinService).run()
                        } catch (e: Exception) {
                            LogUtils.LOGE(TAG, "Use case binding failed: $e")
                        }
                    }
                }

                cameraProviderFuture.addListener(
                    collapsedRunnable,
                    ContextCompat.getMainExecutor(viewFinder.context)
                )
            }
        })

        if (realTimeAlertBroadcastReceiver == null) realTimeAlertBroadcastReceiver = RealTimeAlertBroadcastReceiver()
        if (gpsBroadcastReceiver == null) gpsBroadcastReceiver = GPSBroadcastReceiver()
        if (kioskBroadcastReceiver == null) kioskBroadcastReceiver = KioskBroadcastReceiver()

        // The alert, gps and trip receivers are registered on baseContext as not exported, and
        // onDestroy unregisters them through baseContext too.
        ContextCompat.registerReceiver(baseContext, realTimeAlertBroadcastReceiver, IntentFilter("tddc.ellis_car.intent.alert"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(baseContext, gpsBroadcastReceiver, IntentFilter("tddc.ellis_car.intent.gps"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(baseContext, kioskBroadcastReceiver, IntentFilter("tripStarted"), ContextCompat.RECEIVER_NOT_EXPORTED)
        // Registered without an export flag; mGpsSwitchStateReceiver is a property initialised
        // during construction, so it is already non-null here.
        baseContext.registerReceiver(mGpsSwitchStateReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        videosToKeep = ArrayList()

        // The check stops a second registration if this method runs again while the receiver is
        // still set.
        if (cameraEventsLoaderReceiver == null) {
            val intentFilterAlert = IntentFilter("com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.ADD_ALERT_EVENT")
            val intentFilterDriving = IntentFilter("com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.ADD_DRIVING_BEHAVIOUR_EVENT")
            val intentFilterDeleteDriving = IntentFilter("com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.DELETE_DRIVING_BEHAVIOUR_EVENT")
            cameraEventsLoaderReceiver = CameraEventsLoaderReceiver()
            ContextCompat.registerReceiver(viewFinder.context, cameraEventsLoaderReceiver, intentFilterAlert, ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(viewFinder.context, cameraEventsLoaderReceiver, intentFilterDriving, ContextCompat.RECEIVER_NOT_EXPORTED)
            ContextCompat.registerReceiver(viewFinder.context, cameraEventsLoaderReceiver, intentFilterDeleteDriving, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Order matters: the lifecycle registry must exist before anything can query getLifecycle, the
     * overlay must be inflated before initViews looks up its children, and views must exist before
     * the camera opens.
     */
    override fun onCreate() {
        super.onCreate()
        lifeCycleRegistry = LifecycleRegistry(this)
        lifeCycleRegistry.currentState = Lifecycle.State.CREATED

        // Blocks the main thread for 500 ms before CameraX is initialised.
        Thread.sleep(500)
        CameraX.initialize(this.baseContext, getCameraXConfig())
        cameraProviderFuture = ProcessCameraProvider.getInstance(baseContext)
        mExecutor = ContextCompat.getMainExecutor(baseContext)
        handler = Handler()
        mFloatingWidget =
            LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null)
        initViews()
        // STARTED is set before the camera opens so use cases bound to this owner become active
        // right away.
        lifeCycleRegistry.currentState = Lifecycle.State.STARTED

        // isTextureViewOpened keeps the camera opening and receiver registration to once per
        // service instance.
        if (!isTextureViewOpened) {
            openCameraAndStartRecordingLoop()
            isTextureViewOpened = true
        }
    }

    private fun initViews() {
        mWindowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Starting the coin interval here means the first fix with a known limit measures its time
        // gap from view creation.
        this.lastTimeGPSUpdated = System.currentTimeMillis()
        expandedView = mFloatingWidget.findViewById(R.id.expanded_container)!!
        closeWidget = mFloatingWidget.findViewById(R.id.closeWidget)!!
        focusWidget = mFloatingWidget.findViewById(R.id.focus)!!

        val handlerHide = Handler()
        // Hides the focus and close buttons 3000 ms after creation; FloatingLayout brings them
        // back for another 3000 ms on each touch.
        handlerHide.postDelayed(object : Runnable {
                override fun run() {
                    focusWidget.visibility = View.GONE
                    closeWidget.visibility = View.GONE
                }
            }, 3000)

        doubleTap = mFloatingWidget.findViewById(R.id.doubleTap)!!
        speedView = mFloatingWidget.findViewById(R.id.speed)!!
        kmhView = mFloatingWidget.findViewById(R.id.kmh)!!
        limitView = mFloatingWidget.findViewById(R.id.limitView)!!
        speedSignRed = mFloatingWidget.findViewById(R.id.speed_sign_red)!!
        speedSignGreen = mFloatingWidget.findViewById(R.id.speed_sign_green)!!
        speedSignOrange = mFloatingWidget.findViewById(R.id.speed_sign_orange)!!

        val typeKit = TypeKit(this)
        speedView.typeface = typeKit.Michroma()
        kmhView.typeface = typeKit.Michroma()
        limitView.typeface = typeKit.AvenirBold()

        viewFinder = mFloatingWidget.findViewById(R.id.view_finder)!!

        // Setting visible to true calls addView, so from here on the overlay is on screen.
        val floaty = FloatingLayout(mWindowManager, mFloatingWidget)
        floaty.visible = true
        mContainer = floaty

        closeWidget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // stopSelf leads to onDestroy, which stops recording, deletes unmarked segments
                // and removes the overlay.
                stopSelf()
            }
        })

        doubleTap.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val timestampMillis = System.currentTimeMillis()
                // A manual event both marks the latest segments to keep and stores an alert row
                // with the tap time, captured before the marking work runs.
                newRecordingEvent("Manual Event")
                if (cameraEventsLoaderReceiver != null) {
                    val alertEvent = AlertEvent()
                    alertEvent.timestamp = timestampMillis
                    alertEvent.alertEventType = BaseConstants.CAMERA_ALERT_TYPES.ALERT_MANUAL_EVENT_VALUE
                    CameraEventsLoaderReceiver.putAlertEvent(viewFinder.context, alertEvent)
                }
            }
        })

        focusWidget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The flag is set before stopSelf so onDestroy, which reads it, starts
                // MainActivity.
                isFocusWidgetClicked = true
                stopSelf()
            }
        })
    }

    /**
     * viewFinder must be attached to a display, because its real metrics and rotation are read
     * here.
     */
    @SuppressLint("RestrictedApi", "UnsafeExperimentalUsageError")
    internal fun bindCameraUseCases() {
        val metrics = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
        Log.d(TAG, "Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")

        // For example, a 2280 x 1080 display has ratio 2.11, nearer 16:9 than 4:3, so the preview
        // requests RATIO_16_9.
        val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
        Log.d(TAG, "Preview aspect ratio: $screenAspectRatio")

        preview = Preview.Builder().apply {
            setTargetAspectRatio(screenAspectRatio)
        }.build()

        // Attach the viewfinder's surface provider to preview use case
        val fixedSizeTextureViewImplementation = FixedSizeTextureViewImplementation()
        fixedSizeTextureViewImplementation.init(viewFinder)
        preview!!.setPreviewSurfaceProvider(fixedSizeTextureViewImplementation.previewSurfaceProvider)

        // Default params
        val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_480P)
        val videoConfig = VideoCaptureConfig.Builder()
        videoConfig.setTargetRotation(viewFinder.display.rotation)
        videoConfig.setBitRate(profile.videoBitRate)
        videoConfig.setAudioSampleRate(profile.audioSampleRate)
        videoConfig.setAudioBitRate(profile.audioBitRate)
        videoConfig.setVideoFrameRate(profile.videoFrameRate)
        videoConfig.setDefaultResolution(Size(profile.videoFrameWidth, profile.videoFrameHeight))

        videoCapture = videoConfig.build()

        // Binding runs on the main executor once the provider future resolves; the use cases then
        // follow this service's lifecycle until onDestroy.
        val bindUseCasesRunnable = Runnable {
            cameraProviderFuture.get().bindToLifecycle(this@FloatWidgetKotlinService, cameraSelector, preview, videoCapture)
        }

        cameraProviderFuture.addListener(bindUseCasesRunnable, mExecutor)

    }

    /**
     *  Detecting the most suitable ratio (4:3 or 16:9) for dimensions provided in @params by
     *  comparing the absolute difference of the preview ratio to each of these values.
     *
     *  @param width - preview width
     *  @param height - preview height
     *  @return suitable aspect ratio
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // Dividing the larger side by the smaller makes the result independent of orientation; for
        // example, 640 x 480 gives 1.333, an exact 4:3, and a tie also picks 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    @SuppressLint("MissingPermission")
    internal fun initializeLocationCallback() {
        LogUtils.LOGD(TAG, "initializeLocationCallback !")

        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Location speed is in m/s and 3.6 converts it to km/h, so 15 m/s shows as 54
                // km/h.
                this@FloatWidgetKotlinService.currentSpeed = locationResult.lastLocation.speed * 3.6f

                // When a fix reports 0, speed is estimated from the distance to the previous fix:
                // 10 m over 1000 ms gives 10 * 1000 / 1000 = 10 m/s, times 3.6 is 36 km/h.
                if (lastLoc != null && currentSpeed == 0f) {
                    currentSpeed = locationResult.lastLocation.distanceTo(lastLoc!!) * 1000 / (Date(System.currentTimeMillis()).time - lastLocDate) * 3.6f
                }

                // The fix time is taken from the device clock at arrival, not from the Location
                // object.
                lastLoc = locationResult.lastLocation
                lastLocDate = Date(System.currentTimeMillis()).time

                speedView.text = currentSpeed.toInt().toString()

                if (currentSpeedLimit > 0) {
                    if (currentSpeedLimit > 0) {

                        if (cameraEventsLoaderReceiver != null) {
                            val drivingBehaviour = DrivingBehaviourData()
                            drivingBehaviour.timestamp = currentSpeedLimitTimeRecorded
                            drivingBehaviour.speed = currentSpeed.toDouble()
                            // Risk is speed divided by the limit, so 60 km/h under a 50 km/h limit
                            // gives 1.2, and any value above 1 means over the limit.
                            drivingBehaviour.risk = currentSpeed.toDouble() / currentSpeedLimit
                            CameraEventsLoaderReceiver.putDrivingBehaviourEvent(baseContext, drivingBehaviour)
                        }

                        if (realTimeTripOngoing) {
                            LogUtils.LOGD(COINS, "REWARD COINS: TRIPS ONGOING !!!")
                            // Earn experience coins while the speed does not exceed the speed limit
                            if (currentSpeed <= currentSpeedLimit) {
                                // Coins are earned only at or under the limit and above 10 km/h.
                                // timeDiff is now minus the last update, and the window of 500 to
                                // 30000 ms is checked on its absolute value.
                                if (currentSpeed > 10) {
                                    try {
                                        val timeDiff = System.currentTimeMillis() - this@FloatWidgetKotlinService.lastTimeGPSUpdated
                                        LogUtils.LOGD(COINS, "diff: $timeDiff")
                                        if (abs(timeDiff) > 500 && abs(timeDiff) <= 30000) {

                                            if (currentSpeed > 0 && viewFinder.context != null) { // no reward when speed == 0

                                                // The view's context is this service, so the coins
                                                // go to the stored balance, as the other widgets do.
                                                val rAmount = (currentSpeed / 10).toInt() * timeDiff.toInt() / 1000
                                                // The balance is stored as a string, so a value that
                                                // will not parse throws the NumberFormatException
                                                // caught below.
                                                val oldAmountXP = SharedPreferencesUtils.getStringPrefs("local_user_experience", "0")
                                                SharedPreferencesUtils.updateStringPrefs("local_user_experience", (oldAmountXP.toInt() + rAmount).toString())

                                                LogUtils.LOGD(COINS, "diff: " + timeDiff / 1000 + " speed: " + currentSpeed + " rAmount: " + rAmount)
                                            }
                                        }
                                    } catch (e: NumberFormatException) {
                                        // Only a stored balance that is not a number is caught here.
                                        LogUtils.LOGD(TAG, "$e")
                                    }
                                }
                            }
                        }
                    }

                    // Alerts need speed above the limit and a limit recorded less than
                    // MAX_TIME_FOR_REAL_TIME_SPEED_LIMIT_EXPIRATION ms ago; an older limit still
                    // feeds risk rows but raises no alert.
                    if (currentSpeed > currentSpeedLimit && System.currentTimeMillis() - currentSpeedLimitTimeRecorded < BaseConstants.TIME.MAX_TIME_FOR_REAL_TIME_SPEED_LIMIT_EXPIRATION) {
                        this@FloatWidgetKotlinService.setSpeedLimitSign(this@FloatWidgetKotlinService.currentSpeed.toInt(), currentSpeedLimit)
                    }

                    // Reset only while a limit is known, so the next coin interval starts at this
                    // fix.
                    lastTimeGPSUpdated = System.currentTimeMillis()
                } else if (cameraEventsLoaderReceiver != null) {
                    // With no known limit, rows are stamped with the current time and risk 0.
                    val drivingBehaviour = DrivingBehaviourData()
                    drivingBehaviour.timestamp = System.currentTimeMillis()
                    drivingBehaviour.speed = currentSpeed.toDouble()
                    drivingBehaviour.risk = 0.0
                    CameraEventsLoaderReceiver.putDrivingBehaviourEvent(baseContext, drivingBehaviour)
                }
            }
        }
    }

    /**
     * The speed passed in is truncated, so 50.4 km/h against a 50 km/h limit counts as 50 >= 50
     * and is treated as overspeeding.
     */
    private fun setSpeedLimitSign(speed: Int, limit: Int) {
        if (speed >= limit) {
            // Overspeeding marks the latest segments to keep and restarts the recording timer, the
            // same path a manual tap takes.
            newRecordingEvent(ALERT_OVERSPEEDING)
            if (cameraEventsLoaderReceiver != null) {
                val alertEvent = AlertEvent()
                alertEvent.timestamp = System.currentTimeMillis()
                alertEvent.alertEventType = BaseConstants.CAMERA_ALERT_TYPES.ALERT_OVERSPEEDING_VALUE
                CameraEventsLoaderReceiver.putAlertEvent(viewFinder.context, alertEvent)
            }
        } else {
            LogUtils.LOGD(RT, "speed Sign: hide signs")

            speedSignGreen.visibility = View.INVISIBLE
            speedSignOrange.visibility = View.INVISIBLE
            speedSignRed.visibility = View.INVISIBLE

            speedLimitTextView.visibility = View.INVISIBLE
        }
    }

    /**
     * Asks for high-accuracy fixes every 1000 ms and accepts them as often as every 500 ms.
     */
    protected fun createLocationRequest(): LocationRequest {
        val mLocationRequest = LocationRequest()
        mLocationRequest.setInterval(1000L)
        mLocationRequest.setFastestInterval(500L)
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        return mLocationRequest
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {

        LogUtils.LOGD(TAG, "startLocationUpdates !")

        LogUtils.LOGD(TAG, "Permissions for ACCESS_FINE_LOCATION GRANTED ??")

        if (ActivityCompat.checkSelfPermission(
                this.baseContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            LogUtils.LOGD(TAG, "Permissions for ACCESS_FINE_LOCATION were well granted !")
        }

        if (this::mLocationCallback.isInitialized) {
            LogUtils.LOGD(TAG, "GOOD mLocationCallback != null")
            val mLocationRequest = createLocationRequest()
            // A null looper makes the fused client deliver results on the calling thread's looper.
            this.mFusedLocationClient!!.requestLocationUpdates(
                mLocationRequest,
                this.mLocationCallback,
                null /* Looper */
            )
        }
    }

    private fun stopLocationUpdates() {
        LogUtils.LOGD(TAG, "stopLocationUpdates ! no more real time gps computations !")

        // Safe to call when updates were never started, because both the client and the callback
        // are checked first.
        if (mFusedLocationClient != null && this::mLocationCallback.isInitialized) {
            mFusedLocationClient!!.removeLocationUpdates(this.mLocationCallback)
        }
    }

    /**
     * Does nothing without fine-location permission, so realTimeTripOngoing keeps whatever it held
     * before.
     */
    internal fun startOrStopGPSRegistering() {
        LogUtils.LOGD(TAG, "mGoogleApiClient  = " + mGoogleApiClient + " mFusedLocationClient = " + mFusedLocationClient)

        if (ContextCompat.checkSelfPermission(this.baseContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (mGoogleApiClient == null || mFusedLocationClient == null) {
                buildGoogleApiClient()
                reinitializeJustInCaseMFusedLocationClient()
            }

            val locationManager = baseContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Reads the GPS provider state directly instead of trusting isGPSEnable, which the
            // receivers may have set.
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

            val allowRealTimeScreen = SharedPreferencesUtils.getBoolPrefs("rt2", false)
            val tripStarted = SharedPreferencesUtils.getBoolPrefs("tripStarted", false)

            LogUtils.LOGD(TAG, "startOrStopGPSRegistering allowRealTimeScreen = $allowRealTimeScreen TAGtarted = $tripStarted isGPSEnable = $isGPSEnable")
            var GPSregistering = false
            // Updates start only when the rt2 preference, the tripStarted preference and the GPS
            // provider are all on; otherwise they stop.
            if (allowRealTimeScreen && tripStarted && isGPSEnable) {
                LogUtils.LOGD(TAG, "startOrStopGPSRegistering START LOCATION UPDATES !")
                this.startLocationUpdates()
                GPSregistering = true
            } else {
                LogUtils.LOGD(TAG, "startOrStopGPSRegistering STOP LOCATION UPDATES...")
                this.stopLocationUpdates()
            }
            this.realTimeTripOngoing = GPSregistering
        }
    }

    /**
     * Builds and connects mGoogleApiClient, which is separate from googleApiClient built by
     * initGoogleApiClient; onDestroy disconnects both.
     */
    private fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(baseContext)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        mGoogleApiClient!!.connect()
    }

    private fun reinitializeJustInCaseMFusedLocationClient() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this.baseContext)
    }

    /**
     * The client is built once but connect is called on every invocation, which happens on each
     * GPSBroadcastReceiver broadcast.
     */
    private fun initGoogleApiClient() {
        if (googleApiClient == null) {
            LogUtils.LOGD(TAG, "Starting initGoogleApiClient")
            googleApiClient = GoogleApiClient.Builder(baseContext).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build()
        }
        googleApiClient!!.connect()
    }

    /**
     * These three callbacks serve both API clients and only log.
     */
    override fun onConnected(bundle: Bundle?) {
        LogUtils.LOGI(TAG, "onConnected ! bundle = $bundle")
    }

    override fun onConnectionSuspended(i: Int) {
        LogUtils.LOGW(TAG, "onConnectionSuspended: $i")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        LogUtils.LOGE(TAG, "onConnectionFailed: " + connectionResult.errorMessage)
    }

    /**
     * The first segment starts at once; then every RECORDING_DEFAULT_DURATION ms the timer thread
     * stops it, starts the next file and trims videosToKeep, so segments roll on a background
     * thread.
     */
    internal fun startRecordingLoop() {
        startRecordingVideo()
        recordingLoopTimer = Timer()
        myTaskRegular = object : TimerTask() {
            override fun run() {
                LogUtils.LOGD(TAG, "NEW loop of startRecordingLoop()")
                try {
                    // A failing stop is printed and skipped, so a new segment is still started.
                    stopRecordingVideo()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                startRecordingVideo()
                this@FloatWidgetKotlinService.cleanVideoToKeep()
            }
        }
        recordingLoopTimer!!.schedule(myTaskRegular, BaseConstants.CAMERA_SETTINGS.RECORDING_DEFAULT_DURATION.toLong(), BaseConstants.CAMERA_SETTINGS.RECORDING_DEFAULT_DURATION.toLong())
    }

    /**
     * Names each file after the current time in ms plus .mp4;
     * deleteDrivingBehavioursOfSequenceFromDatabase depends on this name to find the segment's
     * start time.
     */
    private fun getOutputMediaFile(): File? {
        val mediaStorageDir =
            File(Environment.getExternalStorageDirectory(), "DashCamRecordings")

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            LogUtils.LOGD(TAG, "Oops! Failed create DashCamRecordings directory")
            // A null here makes the !! in startRecordingVideo throw, and its empty catch then
            // leaves videosToKeep and mIsRecordingVideo unchanged.
            return null
        }

        return File(mediaStorageDir.path + File.separator + System.currentTimeMillis().toString() + ".mp4")
    }

    @SuppressLint("RestrictedApi", "UnsafeExperimentalUsageError")
    private fun startRecordingVideo()    {
        LogUtils.LOGD(TAG, "START RECORDING VIDEO !")
        try {
            mCurrentFile = getOutputMediaFile()


            // The new path is listed as not kept before recording begins, under the same monitor
            // that newRecordingEvent and the cleanup methods hold.
            synchronized(this) { this.videosToKeep.add(Pair(mCurrentFile!!.absolutePath, false)) }

            // If videoCapture is still null this call is skipped, yet the path stays listed and
            // the recording flag below is set.
            videoCapture?.startRecording(mCurrentFile!!, mExecutor, videoSavedListener)

            this.mIsRecordingVideo = true
        } catch ( e: Exception ) { }
    }

    @Throws(Exception::class)
    fun stopRecordingVideo() {
        // The flag is cleared before stopping, so a second call while the first is still running
        // does nothing.
        if (this.mIsRecordingVideo) {

            LogUtils.LOGD(TAG, "STOP RECORDING VIDEO !")

            this.mIsRecordingVideo = false
            if (videoCapture != null) {
                videoCapture?.let {
                    it.stopRecording()
                }
            }

            LogUtils.LOGD(TAG, "STOP RECORDING VIDEO (END) !")
        }

    }

    /**
     * Does nothing until startRecordingLoop has created both the timer and its task.
     */
    private fun newRecordingEvent(alertType: String) {
        LogUtils.LOGD(TAG, "NEW Alert Received ! alert type = $alertType")

        val recordingLoopTimer = this.recordingLoopTimer
        val myTaskRegular = this.myTaskRegular

        // mark the latest sequences to be kept
        if (recordingLoopTimer != null && myTaskRegular != null) {

            synchronized(this) {
            val videos = this.videosToKeep

            // Marks the two newest segments: with [a, b, c] where c is being recorded, b and c
            // become kept, so the footage just before and during the event survives cleanup.
            if (videos.size >= 2) {

                videos[videos.size - 2] =
                    Pair(videos[videos.size - 2].first, true)
                videos[videos.size - 1] =
                    Pair(videos[videos.size - 1].first, true)
            } else if (videos.size == 1) {

                videos[0] = Pair(videos[videos.size - 1].first, true)
            }
            this.videosToKeep = videos
            }

            LogUtils.LOGD(TAG, "videosToKeep = $videosToKeep")

            // Cancelling the old timer and scheduling a fresh one lets the current segment run a
            // full RECORDING_AFTER_NEW_EVENT_DURATION ms from the alert before rotating.
            recordingLoopTimer.cancel()
            recordingLoopTimer.purge()

            this.recordingLoopTimer = Timer()
            this.myTaskWithAlert = object : TimerTask() {
                override fun run() {
                    LogUtils.LOGD(TAG, "NEW loop of startRecordingLoop()")
                    try {
                        stopRecordingVideo()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    startRecordingVideo()
                    this@FloatWidgetKotlinService.cleanVideoToKeep()
                }
            }
            // The new task repeats at the after-event period, so rotation stays on that period
            // until the next alert replaces the timer again.
            this.recordingLoopTimer!!.schedule(myTaskWithAlert, BaseConstants.CAMERA_SETTINGS.RECORDING_AFTER_NEW_EVENT_DURATION.toLong(), BaseConstants.CAMERA_SETTINGS.RECORDING_AFTER_NEW_EVENT_DURATION.toLong())
        }
    }

    /// Clean videosToKeep parameter
    @Synchronized
    fun cleanVideoToKeep() {
        val sequencesToDelete = ArrayList<String>()
        var newVideosToKeep = ArrayList<Pair<String, Boolean>>()
        val videos = this.videosToKeep

        // With fewer than three entries nothing is trimmed, so the current and the previous
        // segment are always kept.
        if (videos.size >= 3) {
            // For example, [a, b*, c, d] with b marked deletes a, keeps b's file but drops it from
            // the list, and leaves [c, d].
            for (i in 0 until videos.size - 2) {
                if (!videos[i].second) {
                    try {
                        val sequence = videos[i].first
                        // A failure here, such as unreadable duration metadata, is only logged;
                        // the file is still queued for deletion.
                        deleteDrivingBehavioursOfSequenceFromDatabase(sequence)
                    } catch (e: Exception) {
                        LogUtils.LOGD(TAG, "corrupted file")
                    }
                    sequencesToDelete.add(videos[i].first)
                }
            }
            // Only the two latest sequences are kept
            newVideosToKeep.add(videos[videos.size - 2])
            newVideosToKeep.add(videos[videos.size - 1])

            this.videosToKeep = newVideosToKeep

            LogUtils.LOGD(TAG, "videosToKeep = $videosToKeep")
            LogUtils.LOGD(TAG, "videosToRemove = $sequencesToDelete")

            deleteVideo(sequencesToDelete)
        }
    }


    /// Clean videosToKeep parameter
    @Synchronized
    private fun cleanVideoToKeepOnQuit() {
        val sequencesToDelete = ArrayList<String>()
        var newVideosToKeep = ArrayList<Pair<String, Boolean>>()
        val videos = this.videosToKeep

        for (i in 0 until videos.size) {
            if (videos[i].second == false) {
                sequencesToDelete.add(videos[i].first)
            } else {
                newVideosToKeep.add(videos[i])
            }
        }
        this.videosToKeep = newVideosToKeep

        deleteVideo(sequencesToDelete)

    }

    @Throws(IOException::class)
    private fun deleteDrivingBehavioursOfSequenceFromDatabase(sequence: String) {
        val dataModelImpl = CameraDataModelImpl(baseContext)
        val sequenceFile = File(sequence)
        val sequenceName = sequenceFile.name
        // Drops the 4-character .mp4 suffix, so 1000.mp4 gives a start of 1000 ms.
        val sequenceStartTimestamp = sequenceName.substring(0, sequenceName.length - 4)
        val retriever = MediaMetadataRetriever()
        try {
        retriever.setDataSource(baseContext, Uri.fromFile(sequenceFile))
        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        // A missing duration makes parseLong throw, which the caller catches; with a 60000 ms
        // duration and a 1000 start the span is 1000 to 61000.
        val timeInMilliseconds = java.lang.Long.parseLong(time)
        val iMinDeletionTime: Long = java.lang.Long.parseLong(sequenceStartTimestamp)
        val iMaxDeletionTime = timeInMilliseconds + iMinDeletionTime

        LogUtils.LOGD(TAG, "deleteDrivingBehavioursOfSequenceFromDatabase begin for sequence: " +
                sequenceStartTimestamp + ", count = " + dataModelImpl.getDrivingBehaviourEventsCount(iMinDeletionTime, iMaxDeletionTime))

        dataModelImpl.deleteDrivingBehaviourEvents(iMinDeletionTime, iMaxDeletionTime)

        if (cameraEventsLoaderReceiver != null) {
            val drivingBehaviour = DrivingBehaviourData()
            CameraEventsLoaderReceiver.deleteDrivingBehaviourEvent(
                baseContext,
                drivingBehaviour,
                iMinDeletionTime,
                iMaxDeletionTime
            )
        }

        LogUtils.LOGD(TAG, "deleteDrivingBehavioursOfSequenceFromDatabase end. count = "  + dataModelImpl.getDrivingBehaviourEventsCount(iMinDeletionTime, iMaxDeletionTime))
        } finally {
            // The retriever is released even when reading metadata or deleting rows throws.
            retriever.release()
        }
    }

    private fun deleteVideo(arr: ArrayList<String>) {
        // Each call starts a new background task with its own list, so deletions from rotation and
        // from quitting do not share state.
        FloatWidgetKotlinService.Companion.DeleteVideosAsyncTask().execute(arr)
    }

    /**
     * Shows the latest speed limit in limitView; it must run on the main thread, which
     * runOnUiThread arranges.
     */
    val myRunnable: Runnable = Runnable {
        limitView.text = "" + currentSpeedLimit.toString()
    }

    private fun runOnUiThread(runnable: Runnable) {
        // Posts to the handler created in onCreate, so it can only be used after onCreate has run.
        this.handler!!.post(runnable)
    }

    override fun getLifecycle(): Lifecycle {
        return lifeCycleRegistry
    }

    override fun onDestroy() {
        // Receivers are unregistered before recording stops, so no alert or fix can start new work
        // during teardown.
        super.onDestroy()

        if (realTimeAlertBroadcastReceiver != null) {
            this.baseContext.unregisterReceiver(realTimeAlertBroadcastReceiver)
            realTimeAlertBroadcastReceiver = null
        }

        if (gpsBroadcastReceiver != null) {
            this.baseContext.unregisterReceiver(gpsBroadcastReceiver)
            gpsBroadcastReceiver = null
        }

        if (kioskBroadcastReceiver != null) {
            this.baseContext.unregisterReceiver(kioskBroadcastReceiver)
            kioskBroadcastReceiver = null
        }

        this.baseContext.unregisterReceiver(this@FloatWidgetKotlinService.mGpsSwitchStateReceiver)

        if (cameraEventsLoaderReceiver != null) {
            viewFinder.context.unregisterReceiver(cameraEventsLoaderReceiver)
            cameraEventsLoaderReceiver = null
        }

        try {
            // The timer is null if the loop never started; the resulting exception is swallowed so
            // teardown continues.
            this.recordingLoopTimer!!.cancel()
            this.recordingLoopTimer!!.purge()
        } catch (e: Exception) {

        }

        stopLocationUpdates()
        mGoogleApiClient?.disconnect()
        googleApiClient?.disconnect()

        // Recording must stop before cleanVideoToKeepOnQuit, because that method deletes the last
        // unmarked file.
        this.stopRecordingVideo()

        cleanVideoToKeepOnQuit()

        CameraX.unbindAll()
        CameraX.shutdown()

        if (this.isFocusWidgetClicked) {
            // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            val mainActivityIntent = Intent(this.baseContext, MainActivity::class.java)
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.baseContext.startActivity(mainActivityIntent)
        }

        lifeCycleRegistry.currentState = Lifecycle.State.DESTROYED

        // Removes the overlay directly through the window manager, leaving FloatingLayout.visible
        // set to true.
        mWindowManager.removeView(mFloatingWidget)
    }

    /**
     * Binding is not supported; the service runs only as a started service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    inner class RealTimeAlertBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val currentBundle = intent.extras
            // Acts only when the alert action carries extras with the realtimealert flag set to
            // true.
            if (intent.action == "tddc.ellis_car.intent.alert" && currentBundle != null && currentBundle.getBoolean("tddc.ellis_car.action.realtimealert")) {
                // -1 marks a missing speed limit, and such broadcasts leave the stored limit
                // unchanged.
                if (currentBundle.getInt("tddc.ellis_car.action.speedLimit", -1) != -1) {
                    LogUtils.LOGD(TAG, "We just received a broadcast intent from BaseBeaconService of real time alert ! intent = $intent currentBundle = $currentBundle")
                    currentSpeedLimit = currentBundle.getInt("tddc.ellis_car.action.speedLimit", -1)
                    // A missing time defaults to 0.
                    currentSpeedLimitTimeRecorded = currentBundle.getLong("tddc.ellis_car.action.speedLimitTimeRecorded", 0)
                } else {
                    LogUtils.LOGE(TAG, "We received an intent but it was not appropriate for RT alert because... currentBundle.getInt(BaseConstants.ACTION.REAL_TIME_SPEED_LIMIT_KEY, -1) is -1 !!")
                }
            }
        }
    }

    inner class GPSBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val currentBundle = intent.extras
            if (action == "tddc.ellis_car.intent.gps" && currentBundle != null) {
                val status: String? = currentBundle.getString(GPS_STATUS_KEY)
                if (status != null) {
                    // GPS counts as enabled when the status is started or searching; any other
                    // status disables it.
                    this@FloatWidgetKotlinService.isGPSEnable = status == "tddc.ellis_car.service_status.started" || status == "tddc.ellis_car.service_status.searching"
                    LogUtils.LOGD(TAG, "Now isGPSEnable = " + this@FloatWidgetKotlinService.isGPSEnable)
                    LogUtils.LOGD(TAG, "UpdateView from GPSBroadcastReceiver")

                    LogUtils.LOGD(TAG, "Update View GPSBroadcastReceiver()")

                    if (this@FloatWidgetKotlinService.isGPSEnable && this@FloatWidgetKotlinService.tripOnGoing) {
                    }
                }
            }
            // Runs for every broadcast this receiver gets, whether or not it carried a status.
            initGoogleApiClient()
        }
    }

    inner class KioskBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            LogUtils.LOGD(TAG, "KioskBroadcastReceiver received intent ! Is it the right one ?")
            val action = intent.action
            val currentBundle = intent.extras
            // A matching trip-start broadcast is only logged here; no state changes.
            if (action == "tripStarted" && currentBundle != null) {
                LogUtils.LOGD(TAG, "KioskBroadcastReceiver received GOOD INTENT ! So starting Kiosk mode !")
            }
        }
    }

    // Listen when GPS switch state changes
    private val mGpsSwitchStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                val manager = baseContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // Refreshes isGPSEnable from the system when location providers change; the
                // preferences are read only for the log.
                this@FloatWidgetKotlinService.isGPSEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)

                val allowRealTimeScreen = SharedPreferencesUtils.getBoolPrefs("rt2", false)
                val tripStarted = SharedPreferencesUtils.getBoolPrefs("tripStarted", false)
                LogUtils.LOGD(TAG, "BroadcastReceiver allowRealTimeScreen = $allowRealTimeScreen tripStarted = $tripStarted isGPSEnable = $isGPSEnable")
            }
        }
    }

    /**
     * Completion and errors are only logged; videosToKeep is not touched on failure.
     */
    private val videoSavedListener = object : VideoCapture.OnVideoSavedCallback {
        override fun onVideoSaved(file: File) {
            LogUtils.LOGD(TAG, "onVideoSaved to " + file)
        }

        override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
            Log.e(TAG, "Video capture failed: $message", cause)
        }
    }

    private var lastOrientation: Int? = null

    /**
     * Owns the overlay window: it adds or removes the view when visible changes and moves the
     * window while the view is dragged.
     */
    class FloatingLayout(
        private val windowManager: WindowManager,
        val view: View
    ) {

        private var initial: Position? = null

        /**
         * The window wraps its content, floats over other apps and is not focusable, so key input
         * still goes to the app behind it.
         */
        private val params =
            WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                // Before Android O, overlays use TYPE_PHONE; from O on, TYPE_APPLICATION_OVERLAY
                // is required.
                WindowManager.LayoutParams.TYPE_PHONE
            },
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            // Anchored to the top-left, so x and y are offsets from that corner, starting at 100
            // pixels each.
            x = 100
            y = 100
        }

        var visible: Boolean = false
            set(value) {
                // Acting only on a change keeps the view from being added twice, which addView
                // would reject.
                if (field != value) {
                    field = value
                    if (value) {
                        windowManager.addView(view, params)
                    } else {
                        windowManager.removeView(view)
                    }
                }
            }

        /**
         * Keeps positions as floats so raw touch offsets add without loss; x and y truncate only
         * when written back to the window.
         */
        private data class Position(val fx: Float, val fy: Float) {
            val x: Int get() = fx.toInt()
            val y: Int get() = fy.toInt()
            operator fun plus(pos: Position) = Position(fx + pos.fx, fy + pos.fy)
            operator fun minus(pos: Position) = Position(fx - pos.fx, fy - pos.fy)
        }


        init {
            // Dragging the widget moves the overlay window; touching it shows the buttons for 3 seconds
            view.setOnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Every press shows the focus and close buttons and posts its own hide
                        // after 3000 ms, so a second press 2500 ms after the first still sees them
                        // hidden 500 ms later.
                        val focus =  view.findViewById<ImageView>(R.id.focus)
                        val close = view.findViewById<ImageView>(R.id.closeWidget)
                        focus!!.visibility = View.VISIBLE
                        close!!.visibility = View.VISIBLE
                        val handler = Handler()
                        handler.postDelayed({
                            focus.visibility = View.GONE
                            close.visibility = View.GONE
                        }, 3000)
                        // Stores the window position minus the finger's raw screen position: a
                        // window at (100, 100) touched at (150, 220) gives (-50, -120).
                        initial = params.getPosition() - event.getPosition()
                    }
                    MotionEvent.ACTION_UP -> {
                        initial = null
                    }
                    MotionEvent.ACTION_MOVE -> {
                        initial?.let { initial ->
                            params.setPosition(initial + event.getPosition())
                            windowManager.updateViewLayout(view, params)
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // and the buttons still get touches.
                false
            }
            // The empty click listener makes the view clickable, so it accepts the press and keeps
            // getting the move and up events a drag needs.
            view.setOnClickListener { }
        }

        private fun MotionEvent.getPosition(): Position {
            // Raw coordinates are screen-relative and do not shift as the window moves, which
            // keeps the drag offset stable.
            return Position(rawX, rawY)
        }

        private fun WindowManager.LayoutParams.getPosition(): Position {
            return Position(x.toFloat(), y.toFloat())
        }

        private fun WindowManager.LayoutParams.setPosition(pos: Position) {
            x = pos.x
            y = pos.y
        }
    }
}
