/*
 * Runs the in-app camera screen. onViewCreated posts DisplayIdRunnable to viewFinder, and none of
 * the internal set-up methods (overlay views, preview and video binding, location callback and
 * registration, recording loop) are called from inside this class. Location fixes go through
 * mLocationCallback into currentSpeed, which showSpeed draws, and each startRecordingVideo writes
 * one .mp4 into outputDirectory. The recording Timer's tick and onDestroyView lock on the fragment
 * itself, so a clip restart never interleaves with the stop done at teardown. Location requests
 * and removals are skipped while mFusedLocationClient is null, and this class only reads that
 * field.
 */
package com.brasadex.elliscar.common.cameraKotlin

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.media.CamcorderProfile
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraX
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.core.VideoCaptureConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.FixedSizeTextureViewImplementation
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.common.util.concurrent.ListenableFuture
import com.brasadex.elliscar.BaseConstants
import com.brasadex.elliscar.R
import com.brasadex.elliscar.common.LogUtils
import com.brasadex.elliscar.utils.SharedPreferencesUtils

import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Camera mode: a full-screen preview that records rolling 10 s clips into
 * CameraKotlinActivity.getOutputDirectory, with the current speed on top, the alert-sounds slide
 * menu (pref "rtSoundAlerts") and a button that moves the recording to the floating widget.
 * The in-app sibling of FloatWidgetKotlinService.
 */
class CameraKotlinFragment : Fragment() {

    val RT = "CameraModeRealTimeDebug"
    private val TAG = "CameraKotlinFragment"

    /**
     * In milliseconds. closeAlertSlide shrinks the slide over this span and hides it at 500 - 200
     * = 300 ms.
     */
    val ALERT_SLIDE_MENU_DURATION = 500
    val ALERT_SLIDE_HINT_DURATION = 1000
    /**
     * Only an onActivityResult carrying this code can lead to showWidget.
     */
    val APP_PERMISSION_REQUEST = 102

    /**
     * closeAlertSlide sets this back to false together with the alpha change, 300 ms after the
     * collapse starts.
     */
    var slideAlertsOpen = false
    /**
     * initViews replaces this with the "rtSoundAlerts" pref, which defaults to true when unset.
     */
    var allowAlertsSounds = true

    /**
     * These nullable views stay null until updateCameraUi finds them. initViews and
     * closeAlertSlide dereference them with !!, so updateCameraUi must run before either of them.
     */
    var mAlertSlide: View? = null
    var mAlertOnSubMenu: View? = null
    var mAlertOffSubMenu: View? = null
    var mAlertsBtn: View? = null
    /**
     * This is lateinit, like speedView, so reading it before updateCameraUi assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAlertTextView: TextView
    lateinit var mAlertHintView: View
    private var mWidgetBtn: View? = null
    /**
     * showSpeed writes to this view, so every caller needs updateCameraUi to have run first,
     * including location fixes and the delayed runnable posted for each clip.
     */
    private lateinit var speedView: TextView

    lateinit var viewFinder: PreviewView
    var displayId: Int = -1

    /**
     * Held in km/h and 0 until the first fix. showSpeed truncates toward zero, so 59.9 is shown as
     * 59.
     */
    var currentSpeed: Float = 0f
    /**
     * Null until initializeLocationCallback runs. While it is null, startOrStopGPSRegistering
     * neither requests nor removes updates, and stopLocationUpdates returns at once.
     */
    var mLocationCallback: LocationCallback? = null
    var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Refreshed from LocationManager on each startOrStopGPSRegistering call. setGPSEnable only
     * changes this flag and does not itself start or stop updates.
     */
    private var gpsEnabled = false

    private val cameraSelector: CameraSelector =
        CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
    /**
     * Created in onViewCreated, so bindCameraUseCases must not run before that.
     */
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    private var preview: Preview? = null
    /**
     * Null until bindCameraUseCases runs. Before that, starting and stopping a recording skip the
     * camera call through ?. but still update mIsRecordingVideo.
     */
    private var videoCapture: VideoCapture? = null

    private lateinit var outputDirectory: File
    /**
     * A tick compares its own timer with this field under the fragment's lock. Replacing or
     * clearing the field therefore stops further restarts, even if cancel races a tick that is
     * already running.
     */
    private var recordingLoopTimer: Timer? = null
    private var mIsRecordingVideo = false
    /**
     * Bound to the main looper, so work posted from the Timer thread still runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_camera_kotlin, container, false)
    }

    /**
     * The camera starts once viewFinder is attached, because DisplayIdRunnable reads its display.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewFinder = view.findViewById(R.id.view_finder)!!
        outputDirectory = CameraKotlinActivity.getOutputDirectory(requireContext())
        cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        viewFinder.post(DisplayIdRunnable(this))
    }

    /**
     * The camera permission can be withdrawn while paused: then it goes back to the permissions
     * screen.
     */
    override fun onResume() {
        super.onResume()
        // hasPermissions checks every entry of PERMISSIONS_REQUIRED, which holds only the camera
        // permission.
        if (!PermissionsFragment.hasPermissions(requireContext())) {
            Navigation.findNavController(requireActivity(), R.id.fragment_kotlin_container)
                .navigate(CameraKotlinFragmentDirections.actionCameraToPermissions())
        }
    }

    /**
     * Stops the loop, the recording and the location updates, and frees the camera.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the same lock as the timer tick. A tick that is already inside finishes its stop
        // and start first, and any later tick finds a different timer and returns.
        synchronized(this) {
            recordingLoopTimer?.cancel()
            recordingLoopTimer = null
            stopRecordingVideo()
        }
        stopLocationUpdates()
        // Unbinds every use case bound through CameraX, which releases the camera.
        CameraX.unbindAll()
    }

    /**
     * Finds the overlay controls and wires the alert slide and the widget button.
     */
    internal fun updateCameraUi() {
        val root = view ?: return
        speedView = root.findViewById(R.id.speed)!!
        mAlertSlide = root.findViewById(R.id.alert_slide_menu)
        mAlertOnSubMenu = root.findViewById(R.id.alert_option1)
        mAlertOffSubMenu = root.findViewById(R.id.alert_option2)
        mAlertsBtn = root.findViewById(R.id.alerts_btn)
        mAlertTextView = root.findViewById(R.id.alertTextView)!!
        mAlertHintView = root.findViewById(R.id.alertHintView)!!
        mWidgetBtn = root.findViewById(R.id.widget_btn)

        mAlertsBtn!!.setOnClickListener(AlertSubMenuClickListener(this))
        mAlertOnSubMenu!!.setOnClickListener(AlertsOnClickListener(this))
        mAlertOffSubMenu!!.setOnClickListener(AlertsOffClickListener(this))
        mWidgetBtn!!.setOnClickListener(OverlayPermissionClickListener(this))
    }

    /**
     * Shows the saved alert-sounds choice and the speed.
     */
    internal fun initViews() {
        allowAlertsSounds = SharedPreferencesUtils.getBoolPrefs("rtSoundAlerts", true)
        mAlertsBtn!!.setBackgroundResource(
            if (allowAlertsSounds) R.drawable.rt_alerts_btn_bg_on else R.drawable.rt_alerts_btn_bg_off
        )
        showSpeed()
    }

    /**
     * Puts the current speed in km/h on the overlay.
     */
    fun showSpeed() {
        speedView.text = currentSpeed.toInt().toString()
    }

    /**
     * Collapses the slide to 1 pixel and makes it transparent 200 ms before the end.
     */
    fun closeAlertSlide() {
        // Starts from measuredWidth, so the slide must already be measured. For example, a 300 px
        // slide shrinks to 1 px over 500 ms.
        val animator = ValueAnimator.ofInt(mAlertSlide!!.measuredWidth, 1)
        animator.addUpdateListener { valueAnimator ->
            val layoutParams = mAlertSlide!!.layoutParams
            layoutParams.width = valueAnimator.animatedValue as Int
            mAlertSlide!!.layoutParams = layoutParams
        }
        animator.duration = ALERT_SLIDE_MENU_DURATION.toLong()
        animator.start()
        mainHandler.postDelayed({
            mAlertSlide!!.alpha = 0.0f
            slideAlertsOpen = false
        }, ALERT_SLIDE_MENU_DURATION.toLong() - 200)
    }

    /**
     * Multiplies by screen density: at density 2.0, 8 dp gives 16 px.
     */
    fun pxFromDp(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    /**
     * Preview matched to the screen ratio and video capture from the 480p time-lapse profile, both
     * bound to this fragment once the provider is ready.
     */
    @SuppressLint("RestrictedApi", "UnsafeExperimentalUsageError")
    internal fun bindCameraUseCases() {
        // viewFinder.display is null until the view is attached, so this must run after that.
        val metrics = DisplayMetrics().also { viewFinder.display.getRealMetrics(it) }
        // Divides the long side by the short side, so orientation does not matter. For example,
        // 2340x1080 gives 2.17, which is nearer 16:9 (1.78) than 4:3 (1.33), so RATIO_16_9 is
        // picked. A tie goes to 4:3.
        val previewRatio = max(metrics.widthPixels, metrics.heightPixels).toDouble() / min(metrics.widthPixels, metrics.heightPixels)
        val screenAspectRatio = if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9

        preview = Preview.Builder().setTargetAspectRatio(screenAspectRatio).build()
        val fixedSizeTextureViewImplementation = FixedSizeTextureViewImplementation()
        fixedSizeTextureViewImplementation.init(viewFinder)
        preview!!.setPreviewSurfaceProvider(fixedSizeTextureViewImplementation.previewSurfaceProvider)

        // When the profile is null, the builder keeps its own defaults for bit rates, frame rate
        // and resolution.
        val profile = CamcorderProfile.get(CamcorderProfile.QUALITY_TIME_LAPSE_480P)
        val videoConfig = VideoCaptureConfig.Builder()
        // The rotation is taken once, at bind time.
        videoConfig.setTargetRotation(viewFinder.display.rotation)
        if (profile != null) {
            videoConfig.setBitRate(profile.videoBitRate)
            videoConfig.setAudioSampleRate(profile.audioSampleRate)
            videoConfig.setAudioBitRate(profile.audioBitRate)
            videoConfig.setVideoFrameRate(profile.videoFrameRate)
            videoConfig.setDefaultResolution(Size(profile.videoFrameWidth, profile.videoFrameHeight))
        }
        videoCapture = videoConfig.build()

        // Binding waits on the main executor until the provider is ready, so get() returns without
        // blocking.
        cameraProviderFuture.addListener(Runnable {
            cameraProviderFuture.get().bindToLifecycle(this, cameraSelector, preview, videoCapture)
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * Speed from each fix, converted from m/s to km/h, shown on the overlay.
     */
    internal fun initializeLocationCallback() {
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Multiplying by 3.6 converts m/s to km/h: 10 m/s becomes 36.0, shown as 36.
                currentSpeed = locationResult.lastLocation.speed * 3.6f
                showSpeed()
            }
        }
    }

    /**
     * Same rule as the widget: updates run only with the location permission, the "rt2" and
     * "tripStarted" prefs on and GPS on.
     */
    @SuppressLint("MissingPermission")
    internal fun startOrStopGPSRegistering() {
        val context = context ?: return
        // Without fine location permission the method returns before starting or stopping
        // anything.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val allowRealTimeScreen = SharedPreferencesUtils.getBoolPrefs("rt2", false)
        val tripStarted = SharedPreferencesUtils.getBoolPrefs("tripStarted", false)
        LogUtils.LOGD(TAG, "startOrStopGPSRegistering allowRealTimeScreen = $allowRealTimeScreen tripStarted = $tripStarted gpsEnabled = $gpsEnabled")
        val callback = mLocationCallback
        if (allowRealTimeScreen && tripStarted && gpsEnabled && callback != null) {
            // Asks for a fix about every 1000 ms and accepts fixes as often as every 500 ms.
            val locationRequest = LocationRequest()
            locationRequest.setInterval(1000L)
            locationRequest.setFastestInterval(500L)
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            // A null looper delivers fixes on the calling thread's looper. Nothing is requested
            // while mFusedLocationClient is null.
            mFusedLocationClient?.requestLocationUpdates(locationRequest, callback, null)
        } else {
            stopLocationUpdates()
        }
    }

    private fun stopLocationUpdates() {
        val callback = mLocationCallback ?: return
        mFusedLocationClient?.removeLocationUpdates(callback)
    }

    fun setGPSEnable(enabled: Boolean) {
        gpsEnabled = enabled
        LogUtils.LOGD(TAG, "GPS enabled = $enabled")
    }

    /**
     * Starts a clip now and a new one every 10000 ms, each named by its start time in millis.
     */
    internal fun startRecordingLoop() {
        startRecordingVideo()
        val timer = Timer()
        recordingLoopTimer = timer
        // Delay and period are both RECORDING_DEFAULT_DURATION. Ticks run on the Timer's own
        // thread, not the main thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                synchronized(this@CameraKotlinFragment) {
                    // A tick from a timer that was replaced or cleared does nothing.
                    if (recordingLoopTimer !== timer) return
                    stopRecordingVideo()
                    startRecordingVideo()
                }
            }
        }, BaseConstants.CAMERA_SETTINGS.RECORDING_DEFAULT_DURATION.toLong(), BaseConstants.CAMERA_SETTINGS.RECORDING_DEFAULT_DURATION.toLong())
    }

    private fun startRecordingVideo() {
        val file = File(outputDirectory, System.currentTimeMillis().toString() + ".mp4")
        // The saved and error callbacks are delivered on the main thread to
        // CameraVideoSavedListener, which only logs them.
        videoCapture?.startRecording(file, ContextCompat.getMainExecutor(viewFinder.context), CameraVideoSavedListener())
        mIsRecordingVideo = true
        // CameraRecordingDelayRunnable waits another 2000 ms before refreshing the speed display
        // for the new clip.
        mainHandler.post(CameraRecordingDelayRunnable(this))
    }

    private fun stopRecordingVideo() {
        if (mIsRecordingVideo) {
            mIsRecordingVideo = false
            videoCapture?.stopRecording()
        }
    }

    /**
     * Hands the recording over to the floating widget and leaves camera mode, which frees the
     * camera for it.
     */
    fun showWidget() {
        val activity = activity ?: return
        activity.startService(Intent(activity, FloatWidgetKotlinService::class.java))
        activity.onBackPressed()
    }

    /**
     * Back from the overlay settings: shows the widget if overlays are now allowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Below API 23 overlays need no runtime grant; from API 23 on, canDrawOverlays decides.
        // resultCode is not consulted.
        if (requestCode == APP_PERMISSION_REQUEST
            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))) {
            showWidget()
        }
    }
}
