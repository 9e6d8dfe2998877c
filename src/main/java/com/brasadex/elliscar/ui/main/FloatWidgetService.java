/*
 * Runs a floating overlay window with a live camera preview, the current speed and the speed
 * limit, and records the camera in back-to-back short video sequences while the service is alive.
 * A 500 ms poll reads speed, limit and the alert flag from BaseBeaconService, awards experience
 * points while driving within the limit, and marks overspeed events. A repeating cycle every
 * SCREEN_REC_VID_LENGTH ms stops the current recording, appends an entry to the alerts list and
 * starts the next sequence. It then spreads any pending alert onto the neighbouring sequences,
 * deletes older unflagged sequences and merges three flagged ones in a row. The alerts list index,
 * the sequence counters and the pending mAlert are shared between the poll, the button handlers
 * and that cycle.
 */
package com.brasadex.elliscar.ui.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.DeleteVideoSequencesAsyncTask;
import com.brasadex.elliscar.MergeVideos;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.ui.emergency.TypeKit;
import com.brasadex.elliscar.ui.main.fragments.RealTime.CameraModeFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Listens to the preview TextureView so the camera gets a surface only once the view's
 * SurfaceTexture exists.
 */
public class FloatWidgetService extends Service implements TextureView.SurfaceTextureListener {
    private static final String TAG = FloatWidgetService.class.getSimpleName();
    /**
     * Used in onDestroy to launch MainActivity after the service has stopped itself.
     */
    Context mContext = this;
    private WindowManager mWindowManager;
    private View mFloatingWidget;
    private ImageView focusWidget;
    private ImageView closeWidget;
    private ImageView doubleTap;
    private ImageView speedSignGreen, speedSignOrange, speedSignRed;
    private TextureView textureView;
    /**
     * Set by the focus button; it stops the repeater from rescheduling itself and makes onDestroy
     * open MainActivity.
     */
    private boolean isFocusWidgetClicked = false;
    private TextView speedView;
    private TextView kmhView;
    private TextView limitView;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private File mOutputFile;
    /**
     * Set true only after MediaRecorder.start succeeds in the background task and cleared by
     * stopRec; startCapture uses it to choose between stopping and starting.
     */
    private boolean isRecording = false;
    private boolean alertTriggered = false;
    /**
     * Duration in ms of one recorded sequence; it is the repeater period and the timestamp offset
     * given to neighbouring sequences when an alert is spread.
     */
    private static final int SCREEN_REC_VID_LENGTH = 5300;
    private Handler mScreenHandler;
    private Runnable mScreenRunnable;
    private boolean greenSignVisible, orangeSignVisible, redSignVisible;
    private String speed = "0";
    private String limit = "0";
    /**
     * Default labels that getAlertStrings replaces with string resources in onCreate, before any
     * alert can be raised.
     */
    private static String ALERT_OVERSPEEDING = "Overspeeding Alert";
    private static String ALERT_USER_EVENT = "User Event";
    private static String ALERT_TAILGATING = "Distance too close alert";
    private static String ALERT_BRAKING_TOO_HARD = "Braking too hard Alert";
    /**
     * Flagged entries gathered across cycles, unique by timestamp; serialised to JSON only for the
     * log.
     */
    private ArrayList<CameraModeFragment.Alert> savedAlerts = new ArrayList<>();
    /**
     * One entry per sequence, appended in sequence order from 0, so an entry's index equals its
     * cnt.
     */
    private ArrayList<CameraModeFragment.Alert> alerts = new ArrayList<>();
    /**
     * Rebuilt from scratch by collectTrueAlerts on every cycle.
     */
    private ArrayList<CameraModeFragment.Alert> trueAlerts = new ArrayList<>();
    /**
     * Pending alert written by saveScreenRec and consumed and cleared at the end of the next
     * repeater cycle.
     */
    private CameraModeFragment.Alert mAlert;
    /**
     * Number of the next sequence; after each cycle's increment, mVidSequenceCnt - 1 is the
     * sequence now being recorded.
     */
    private int mVidSequenceCnt = 0;
    private Handler mRepeaterHandler;
    private Runnable mRepeaterRunnable;
    /**
     * Scratch index shared by saveScreenRec and the repeater, both computing it as mVidSequenceCnt
     * - 1.
     */
    private int alertCnt = 0;
    private Handler mFetchDataHandler;
    /**
     * Sequence number used in the output file name, copied from mVidSequenceCnt before the
     * recorder is prepared on a background thread.
     */
    private int mRecSequenceCnt = 0;

    /**
     * Cached copy of the stored experience total; while it is null or empty, no reward is applied.
     */
    private String oldAmountXP;
    /**
     * Time of the last paid reward or reset, the start of the next reward interval.
     */
    private long lastTimeGPSUpdated = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        oldAmountXP = SharedPreferencesUtils.getStringPrefs("local_user_experience", null);
        // Starts as a non-alert on sequence 0 so the repeater's null and isAlert checks find
        // nothing to apply.
        mAlert = new CameraModeFragment.Alert(false, "", 0, getCurrentTimeStamp());

        // Sequence tracking begins 3 s after creation, and its first cycle adds another 2 s.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAlertsTracking();
            }
        }, 3000);

        // Must run before any alert label is stored in mAlert.
        getAlertStrings();

        //Inflate the floating view layout we created
        mFloatingWidget = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);

        //Add the view to the window.
        final int layoutType;
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath while the widget floats on
        // top.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        //Specify the view position
        params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        params.x = 0;
        // Starts 100 px below the top edge; the touch listener moves the window by changing
        // params.x and params.y.
        params.y = 100;

        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingWidget, params);
        // Starts the reward clock at the moment the overlay appears.
        lastTimeGPSUpdated = System.currentTimeMillis();

        //Get AlertData and XP from GPS Tracking
        Handler fetchData = new Handler();
        // Kept in a field so onDestroy can cancel this self-reposting runnable.
        mFetchDataHandler = fetchData;
        fetchData.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Speed is truncated to whole units before display, e.g. 47.9 becomes "47".
                speed = String.valueOf((int) BaseBeaconService.getCurrentSpeed());
                limit = BaseBeaconService.getSpeedLimit();
                if (!speed.equalsIgnoreCase("")) {
                    if (speedView != null) {
                        speedView.setText(speed);
                    }

                    if (limit != null && !limit.equalsIgnoreCase("")) {
                        // Integer.valueOf throws NumberFormatException if the limit text is not a
                        // whole number.
                        int speedLimit = Integer.valueOf(limit);
                        float currentSpeed = BaseBeaconService.getCurrentSpeed();
                        // Rewards are paid only when moving faster than 10 and at or under the
                        // limit.
                        if (currentSpeed <= speedLimit && currentSpeed > 10) {

                            long diff = System.currentTimeMillis() - lastTimeGPSUpdated;
                            // A reward is paid only when 0.5–30 s have passed since the last one.
                            // The timestamp moves forward when a reward is paid or the gap exceeds 30 s.
                            if (Math.abs(diff) > 500 && Math.abs(diff) <= 30000) {
                                int timeDiff = (int) diff;
                                // The cast applies to speed / 5 before multiplying: at 47.9 with a
                                // 2000 ms gap, (int) 9.58 = 9, then 9 * 2000 / 1000 = 18 points; a
                                // 510 ms gap gives 9 * 510 / 1000 = 4.
                                int rAmount = (int) (currentSpeed / 5) * timeDiff / 1000;
                                rewardXpCoinsWidget(String.valueOf(rAmount));
                                // Resetting here makes the next reward cover only the time since
                                // this one.
                                lastTimeGPSUpdated = System.currentTimeMillis();
                                LogUtils.LOGD(TAG, "diff: " + diff / 1000 + " speed: " + currentSpeed + " rAmount: " + ((int) (currentSpeed / 10) * timeDiff / 1000));
                            } else if (Math.abs(diff) > 30000) {
                                // Drops a stale gap, for example after a stretch spent slower than
                                // 10, so it is never paid in one lump.
                                lastTimeGPSUpdated = System.currentTimeMillis();
                            }
                        }
                    }
                }

                if (limit != null) {
                    // show the limit on the floating window when one is known, hide it otherwise
                    if (limitView != null) {
                        limitView.setText(limit);
                        limitView.setVisibility(View.VISIBLE);
                    }
                } else {
                    limitView.setVisibility(View.INVISIBLE);
                }

                // Overspeeding is flagged only when the beacon service reports an alert; speed
                // alone does not raise one.
                alertTriggered = BaseBeaconService.alertTriggered();
                if (alertTriggered) {
                    if (limit != null) {
                        int speedLimit = Integer.valueOf(limit);
                        float currentSpeed = BaseBeaconService.getCurrentSpeed();
                        // setSpeedLimitSign is called only here, so the coloured signs change only
                        // while an alert is reported.
                        if (currentSpeed > speedLimit) {
                            saveScreenRec(ALERT_OVERSPEEDING);
                            setSpeedLimitSign(speedLimit, currentSpeed);
                        }
                    }
                }

                // Reposts itself every 500 ms until onDestroy removes the handler's callbacks.
                fetchData.postDelayed(this, 500);
            }
        }, 1000);

        //Drag and move floating view using user's touch action.
        final View expandedView = mFloatingWidget.findViewById(R.id.expanded_container);
        closeWidget = mFloatingWidget.findViewById(R.id.closeWidget);
        doubleTap = mFloatingWidget.findViewById(R.id.doubleTap);
        focusWidget = mFloatingWidget.findViewById(R.id.focus);
        speedView = mFloatingWidget.findViewById(R.id.speed);
        kmhView = mFloatingWidget.findViewById(R.id.kmh);
        limitView = mFloatingWidget.findViewById(R.id.limitView);
        speedSignGreen = mFloatingWidget.findViewById(R.id.speed_sign_green);
        speedSignRed = mFloatingWidget.findViewById(R.id.speed_sign_red);
        speedSignOrange = mFloatingWidget.findViewById(R.id.speed_sign_orange);

        speedView.setTypeface(new TypeKit(this).Michroma());
        kmhView.setTypeface(new TypeKit(this).Michroma());
        limitView.setTypeface(new TypeKit(this).AvenirBold());

        textureView = mFloatingWidget.findViewById(R.id.view_finder);
        textureView.setSurfaceTextureListener(this);
        // Opens camera 0 right away; the preview starts only in onSurfaceTextureAvailable once the
        // TextureView has a surface.
        mCamera = Camera.open(0);
        // Rotates the preview 90 degrees for a portrait window.
        mCamera.setDisplayOrientation(90);

        mFloatingWidget.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw touch point captured on ACTION_DOWN, so each move is applied
            // as an offset from where the drag began.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);
                        // A release whose raw movement is below 10 px on both axes counts as a tap
                        // rather than a drag.
                        if (Xdiff < 10 && Ydiff < 10) {
                            expandedView.setVisibility(View.VISIBLE);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinate
                        mWindowManager.updateViewLayout(mFloatingWidget, params);
                        return true;
                }
                return false;
            }
        });

        //Set click listener on close button to close the service
        closeWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Frees the recorder and stops the preview first, then cancels the repeater so no
                // new cycle reopens the camera before stopSelf leads to onDestroy.
                releaseMediaRecorder();
                mCamera.stopPreview();
                try {
                    if (mRepeaterHandler != null) {
                        mRepeaterHandler.removeCallbacksAndMessages(null);
                        mRepeaterHandler = null;
                    }
                } catch (Exception e) {

                }
                stopSelf();
            }
        });

        //This button marks the current sequence as a user event.
        doubleTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the sequence being recorded now, plus its neighbours on the next cycle, as
                // a user event.
                saveScreenRec(ALERT_USER_EVENT);
            }
        });

        focusWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close the service and remove the fab view
                isFocusWidgetClicked = true;
                releaseMediaRecorder();
                mCamera.stopPreview();
                try {
                    if (mRepeaterHandler != null) {
                        mRepeaterHandler.removeCallbacksAndMessages(null);
                        mRepeaterHandler = null;
                    }
                } catch (Exception e) {

                }
                stopSelf();
            }
        });
    }

    /**
     * Adds rAmount to the cached total and persists it, e.g. stored "120" and rAmount "18" give
     * "138"; it does nothing when either value is null or empty, and non-numeric text throws
     * NumberFormatException.
     */
    private void rewardXpCoinsWidget(String rAmount) {
        if (oldAmountXP != null && !oldAmountXP.equalsIgnoreCase("") &&
                rAmount != null && !rAmount.equalsIgnoreCase("")) {
            LogUtils.LOGD(TAG, " COINS: oldAmountXP " + oldAmountXP);
            int oldXP = Integer.valueOf(oldAmountXP);
            int opAmount = Integer.valueOf(rAmount);
            int newXpAmount = oldXP + opAmount;
            // Updating the cache lets the next reward build on the new total without rereading
            // preferences.
            oldAmountXP = String.valueOf(newXpAmount);
            SharedPreferencesUtils.updateStringPrefs("local_user_experience", String.valueOf(newXpAmount));
            LogUtils.LOGD(TAG, " COINS: " + oldAmountXP + " " + opAmount + " " + newXpAmount);
        }
    }

    /**
     * Records a pending alert for sequence mVidSequenceCnt - 1, the one being recorded, e.g. 5
     * gives alertCnt 4; events during sequences 0 and 1 are ignored by the alertCnt > 1 check.
     */
    private void saveScreenRec(String eventType) {
        alertCnt = mVidSequenceCnt - 1;
        if (alertCnt > 1) {
            // A second event in the same sequence is kept as an extra MultipleAlert on that
            // sequence's entry.
            if (mAlert.cnt == alertCnt) {
                LogUtils.LOGD(TAG, "Multiple alerts on same sequence cnt " + mAlert.cnt + " " + alertCnt);
                // Same sequence as the previous alert, so record the extra events on that sequence
                alerts.get(mAlert.cnt).alerts.add(
                        new MultipleAlert(true, eventType, mAlert.cnt, getCurrentTimeStamp()));
            }
            LogUtils.LOGD(TAG, "saveScreenRec: " + alertCnt);
            // Overwrites the pending alert, so the latest event's type and timestamp are the ones
            // the repeater spreads.
            mAlert.isAlert = true;
            mAlert.type = eventType;
            mAlert.cnt = alertCnt;
            mAlert.timestamp = getCurrentTimeStamp();
        }
    }

    /**
     * Shows one of three signs by how far speed exceeds the limit: above 0 to 5 green, above 5 to
     * 10 orange, above 10 red; e.g. limit 50 and speed 57.5 give diff 7.5, so orange. At exactly
     * the limit, diff 0 matches no branch and the signs stay as they were.
     */
    private void setSpeedLimitSign(int speedLimit, float currentSpeed) {
        if (currentSpeed >= speedLimit) {
            limitView.setVisibility(View.VISIBLE);
            limitView.setText(String.valueOf(speedLimit));
            float diff = currentSpeed - speedLimit;
            if (diff > 0 && diff <= 5) {
                LogUtils.LOGD(TAG, "speed Sign: Green");
                speedSignGreen.setVisibility(View.VISIBLE);
                speedSignOrange.setVisibility(View.INVISIBLE);
                speedSignRed.setVisibility(View.INVISIBLE);
                greenSignVisible = true;
                redSignVisible = false;
                orangeSignVisible = false;
            } else if (diff > 5 && diff <= 10) {
                LogUtils.LOGD(TAG, "speed Sign: Orange");
                speedSignGreen.setVisibility(View.INVISIBLE);
                speedSignOrange.setVisibility(View.VISIBLE);
                speedSignRed.setVisibility(View.INVISIBLE);
                greenSignVisible = false;
                redSignVisible = false;
                orangeSignVisible = true;
            } else if (diff > 10) {
                LogUtils.LOGD(TAG, "speed Sign: Red");
                speedSignGreen.setVisibility(View.INVISIBLE);
                speedSignOrange.setVisibility(View.INVISIBLE);
                speedSignRed.setVisibility(View.VISIBLE);
                greenSignVisible = false;
                redSignVisible = true;
                orangeSignVisible = false;
            }
        } else {
            LogUtils.LOGD(TAG, "speed Sign: hide signs");
            speedSignGreen.setVisibility(View.INVISIBLE);
            speedSignOrange.setVisibility(View.INVISIBLE);
            speedSignRed.setVisibility(View.INVISIBLE);
            limitView.setVisibility(View.INVISIBLE);
            greenSignVisible = false;
            redSignVisible = false;
            orangeSignVisible = false;
        }
    }

    /**
     * Prepares and starts the recorder off the main thread; the result is not used in
     * onPostExecute.
     */
    class MediaPrepareTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (prepareVideoRecorder()) {
                try {
                    mMediaRecorder.start();
                    // isRecording becomes true only after start() returns without throwing.
                    isRecording = true;
                } catch (Exception e) {
                    return false;
                }
            } else {
                try {
                    // Frees a partly configured recorder when preparation failed.
                    releaseMediaRecorder();
                } catch (Exception e) {

                }
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Toggles recording: while recording, it stops, relocks and releases the camera; otherwise it
     * starts a new sequence through MediaPrepareTask.
     */
    private void startCapture() {
        if (isRecording) {
            // stop recording and release camera
            try {
                mMediaRecorder.stop();  // stop the recording
            } catch (RuntimeException e) {
                // RuntimeException is thrown when stop() is called immediately after start().
                LogUtils.LOGD(TAG, "RuntimeException: stop() is called immediately after start()");
            }
            releaseMediaRecorder(); // release the MediaRecorder object
            // lock() returns camera access from the recorder before the camera object is released.
            mCamera.lock();         // take camera access back from MediaRecorder

            isRecording = false;
            releaseCamera();
        } else {
            // The number is fixed here, on the main thread, before the background task builds the
            // file name from it.
            mRecSequenceCnt = mVidSequenceCnt;
            new MediaPrepareTask().execute(null, null, null);
        }
    }

    /**
     * Ends the current sequence by resetting and releasing the recorder; the camera stays open,
     * and prepareVideoRecorder releases and reopens it.
     */
    private void stopRec() {
        releaseMediaRecorder();
        isRecording = false;
    }

    /**
     * Seeds entry 0, then every SCREEN_REC_VID_LENGTH ms stops recording, adds an entry, and after
     * 500 ms starts the next capture. It then applies the pending alert, saves flagged entries,
     * deletes old sequences, merges, and advances mVidSequenceCnt.
     */
    private void startAlertsTracking() {
        // Entry for sequence 0, added first so list indexes line up with sequence numbers.
        alerts.add(new CameraModeFragment.Alert(false, "", mVidSequenceCnt, getCurrentTimeStamp()));
        mVidSequenceCnt++;
        //Set the repeating handler code here.
        mRepeaterHandler = new Handler();
        mRepeaterRunnable = new Runnable() {
            @Override
            public void run() {

                // Stop previous rec
                stopRec();

                // Added before the delayed increment, so this entry's cnt equals its index.
                alerts.add(new CameraModeFragment.Alert(false, "", mVidSequenceCnt, getCurrentTimeStamp()));

                // Leaves 500 ms between releasing the old recorder and preparing the new one.
                mRepeaterHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Start current rec
                        startCapture();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Triggers autofocus one second after the capture starts; the
                                    // callback result is ignored and any exception is only logged.
                                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                                        @Override
                                        public void onAutoFocus(boolean success, Camera camera) {
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtils.LOGD(TAG, "auto focus didn't work");
                                }
                            }
                        }, 1000);

                        if (mAlert != null && mAlert.type != null) {
                            if (mAlert.isAlert) {
                                LogUtils.LOGD(TAG, "ALERT @ " + mVidSequenceCnt + " alerts size:" + alerts.size());
                                if (alerts.size() > 0) {
                                    // get current sequence cnt
                                    alertCnt = mVidSequenceCnt - 1;
                                    // add prev sequence cnt also as an alert
                                    if (alertCnt - 1 >= 0) {
                                        LogUtils.LOGD(TAG, "ADD Prev seq ! " + (alertCnt - 1) + " size: " + alerts.size());
                                        alerts.get(alertCnt - 1).isAlert = true;
                                        alerts.get(alertCnt - 1).type = mAlert.type;
                                        // Neighbours get timestamps shifted by one sequence length
                                        // plus 200 ms, e.g. 3 gets t - 5100 and 5 gets t + 5500.
                                        // They stay distinct because appendToAlerts de-duplicates
                                        // by timestamp.
                                        alerts.get(alertCnt - 1).timestamp = (mAlert.timestamp - SCREEN_REC_VID_LENGTH) + 200;
                                    }

                                    // set the current alert to true too
                                    LogUtils.LOGD(TAG, "ADD Current seq ! " + alertCnt + " size: " + alerts.size());
                                    alerts.get(alertCnt).isAlert = true;
                                    alerts.get(alertCnt).type = mAlert.type;
                                    alerts.get(alertCnt).timestamp = mAlert.timestamp;

                                    // add next sequence cnt if it already exists
                                    if (alertCnt + 1 < alerts.size()) {
                                        LogUtils.LOGD(TAG, "ADD Next seq ! " + (alertCnt + 1) + " size: " + alerts.size());
                                        alerts.get(alertCnt + 1).isAlert = true;
                                        alerts.get(alertCnt + 1).type = mAlert.type;
                                        alerts.get(alertCnt + 1).timestamp = (mAlert.timestamp + SCREEN_REC_VID_LENGTH) + 200;
                                    }
                                }
                            }
                        }

                        // Dumps every entry's number and flag to the debug log.
                        for (int i = 0; i < alerts.size(); i++) {
                            CameraModeFragment.Alert a = alerts.get(i);
                            LogUtils.LOGD(TAG, a.cnt + " " + a.isAlert);
                        }
                        // collect the true alerts
                        collectTrueAlerts();
                        // Must follow collectTrueAlerts, which rebuilds trueAlerts.
                        appendToAlerts();
                        // As this is a new sequence cnt and previous cnt should be saved, then delete all others
                        deleteScreenRecSequences(mVidSequenceCnt);
                        // Runs after the flags are set in this cycle, so a freshly spread alert on
                        // three sequences is merged at once.
                        mergeVideos();
                        removeFirstNextAlert();
                        // Advances to the next sequence and clears the pending alert, so one event
                        // is applied only once.
                        mVidSequenceCnt++;
                        mAlert.isAlert = false;
                        mAlert.type = "";
                    }
                }, 500);

                // Reschedules the next cycle one sequence length later unless the focus button was
                // pressed.
                if (!isFocusWidgetClicked) {
                    mRepeaterHandler.postDelayed(mRepeaterRunnable, SCREEN_REC_VID_LENGTH);
                }
            }
        };
        //Start the initial runnable task by posting through the handler
        if (!isFocusWidgetClicked) {
            // First cycle runs 2 s after tracking starts, 5 s after onCreate.
            mRepeaterHandler.postDelayed(mRepeaterRunnable, 2000);
        }
    }

    /**
     * Reopens the camera, sets a 640x480 preview, attaches it to the TextureView, and unlocks it
     * for MediaRecorder. The recorder uses the low-quality profile resized to 640x480 and writes
     * to external storage under the sequence number.
     */
    private boolean prepareVideoRecorder() {
        // Frees the preview camera so the same device can be opened again for recording.
        releaseCamera();
        mCamera = Camera.open(0);
        mCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.getSupportedPreviewSizes();
        parameters.getSupportedVideoSizes();

        // Profile supplies encoder settings; only the frame size is overridden.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);

        profile.videoFrameWidth = 640;
        profile.videoFrameHeight = 480;

        parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        mCamera.setParameters(parameters);

        try {
            // A new Camera instance needs the preview texture attached again.
            mCamera.setPreviewTexture(textureView.getSurfaceTexture());
        } catch (IOException e) {
            LogUtils.LOGD(TAG, "Surface texture is unavailable or unsuitable" + e.getMessage());
            return false;
        }

        mMediaRecorder = new MediaRecorder();
        // Step 1: Unlock and set camera to MediaRecorder
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);

        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        mMediaRecorder.setProfile(profile);

        // Step 4: Set the orientation and the file path
        mMediaRecorder.setOrientationHint(90); // For portrait video

        // E.g. sequence 3 writes "3_trip.mp4", the same number that deleteSequence and mergeVideos
        // pass on as text.
        mMediaRecorder.setOutputFile(Environment.getExternalStorageDirectory() + File.separator + File.separator + mRecSequenceCnt + "_trip.mp4");

        // Step 5: Prepare configured MediaRecorder
        try {
            // On either failure the recorder is released and false sends MediaPrepareTask to its
            // failure path.
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            LogUtils.LOGD(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            LogUtils.LOGD(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }

        return true;
    }

    /**
     * Reset then release; nulling the field makes repeated calls from the buttons, onDestroy and
     * stopRec do nothing.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            // clear recorder configuration
            mMediaRecorder.reset();
            // release the recorder object
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * After this, mCamera is null until prepareVideoRecorder opens it again.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            // release the camera for other applications
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the poll, frees recorder and camera, deletes the sequence in progress, removes
        // the overlay, and opens MainActivity if the focus button caused the stop.
        super.onDestroy();

        if (mFetchDataHandler != null) mFetchDataHandler.removeCallbacksAndMessages(null);
        releaseMediaRecorder();
        releaseCamera();

        // Delete last recorded screen recording that might be running now
        deleteLastScreenRecSeq();

        // Removes the overlay window added in onCreate.
        if (mFloatingWidget != null) mWindowManager.removeView(mFloatingWidget);

        if (isFocusWidgetClicked) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // Sizes the camera to the screen before the preview is attached and started.
        initTextTureView();
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        // Ignored, Camera does all the work for us
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Stops the preview and detaches the texture; returning false tells the TextureView not to
        // release the SurfaceTexture itself.
        if (mCamera != null) {
            mCamera.stopPreview();
            try {
                mCamera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * Looks for a picture size whose width/height ratio exactly equals the screen's, then a
     * preview size with that same ratio. E.g. a 1920 x 1080 screen gives about 1.7778, which a
     * 1280 x 720 size matches. The outer loop keeps scanning, so the last matching picture size
     * wins; the inner loop keeps the first matching preview size.
     */
    private void initTextTureView() {
        // This is width divided by height.
        float smartphoneScreenRatio = (getScreenWidth() * 1.0f / getScreenHeight() * 1.0f);
        LogUtils.LOGD(TAG, "SmartphoneScreen Ratio =  ? = " + getScreenWidth() + " / " + getScreenHeight() + " = " + smartphoneScreenRatio);
        Integer optimalPictureWidth = null, optimalPreviewWidth = null;
        Integer optimalPictureHeight = null, optimalPreviewHeight = null;
        for (int x = 0; x < mCamera.getParameters().getSupportedPictureSizes().size(); x++) {
            float currentPictureWidth = (mCamera.getParameters().getSupportedPictureSizes().get(x).width * 1.0f);
            float currentPictureHeight = (mCamera.getParameters().getSupportedPictureSizes().get(x).height * 1.0f);
            LogUtils.LOGD(TAG, "getSupportedPictureSizes " + x + " of camera allowed = " + currentPictureWidth + " X " + currentPictureHeight);
            float currentPictureRatio = currentPictureWidth / currentPictureHeight;
            LogUtils.LOGD(TAG, "currentPictureRatio = " + currentPictureRatio + " smartphoneScreenRatio: " + smartphoneScreenRatio);
            if (currentPictureRatio == smartphoneScreenRatio) {
                LogUtils.LOGD(TAG, "RESOLUTION FOUND ! So now let's if it could also match a preview ratio also.");
                optimalPictureWidth = (int) currentPictureWidth;
                optimalPictureHeight = (int) currentPictureHeight;

                for (int i = 0; i < mCamera.getParameters().getSupportedPreviewSizes().size(); i++) {
                    float currentPreviewWidth = (mCamera.getParameters().getSupportedPreviewSizes().get(i).width * 1.0f);
                    float currentPreviewHeight = (mCamera.getParameters().getSupportedPreviewSizes().get(i).height * 1.0f);
                    float currentPreviewRatio = currentPreviewWidth / currentPreviewHeight;
                    LogUtils.LOGD(TAG, "currentPreviewRatio: " + currentPreviewRatio);
                    if (currentPreviewRatio == currentPictureRatio) {
                        optimalPreviewWidth = (int) currentPreviewWidth;
                        optimalPreviewHeight = (int) currentPreviewHeight;
                        LogUtils.LOGD(TAG, "currentPreviewRatio == currentPictureRatio");
                        break;
                    }
                }
            }
        }

        if (optimalPictureWidth == null || optimalPreviewWidth == null)
            LogUtils.LOGE(TAG, "No camera parameter ratio could not find any match screen for resolution ");

        LogUtils.LOGD(TAG, "So setPictureSize to " + optimalPictureWidth + " X " + optimalPictureHeight + " & setPreviewSize to " + optimalPreviewWidth + " X " + optimalPreviewHeight);

        // With any dimension missing, both sizes fall back to 640x480.
        if (mCamera != null) {
            Camera.Parameters cameraParameters = mCamera.getParameters();
            if (cameraParameters != null
                    && optimalPictureWidth != null && optimalPictureHeight != null
                    && optimalPreviewWidth != null && optimalPreviewHeight != null) {
                LogUtils.LOGD(TAG, "Camera params set!");
                cameraParameters.setPictureSize(optimalPictureWidth, optimalPictureHeight);
                cameraParameters.setPreviewSize(optimalPreviewWidth, optimalPreviewHeight);
            } else {
                cameraParameters.setPictureSize(640, 480);
                cameraParameters.setPreviewSize(640, 480);
            }
            mCamera.setParameters(cameraParameters);
        }

    }


    /**
     * Get strings for Types of alerts.
     */
    private void getAlertStrings() {
        ALERT_OVERSPEEDING = getResources().getString(R.string.alert_overspeeding);
        ALERT_USER_EVENT = getResources().getString(R.string.alert_user_event);
        ALERT_TAILGATING = getResources().getString(R.string.alert_tailgating);
        ALERT_BRAKING_TOO_HARD = getResources().getString(R.string.alert_brake_too_hard);
    }

    /**
     * Get the current timestamp in mills
     *
     * @return timestamp
     */
    private long getCurrentTimeStamp() {
        // Timestamp is built from the current millisecond count, and getTime returns it unchanged.
        return new Timestamp(System.currentTimeMillis()).getTime();
    }

    // Collect all alerts that are events
    private void collectTrueAlerts() {
        // Rebuilds the list from every entry on each cycle rather than adding to it.
        trueAlerts = new ArrayList<>();
        for (int i = 0; i < alerts.size(); i++) {
            if (alerts.get(i).isAlert) {
                trueAlerts.add(alerts.get(i));
            }
        }
    }

    /**
     * Checks the sequence just finished (mVidSequenceCnt - 1) and its two neighbours. When all
     * three are flagged, it constructs MergeVideos with their numbers and the middle entry's
     * timestamp; e.g. an event in sequence 4 merges 3, 4 and 5.
     */
    private void mergeVideos() {
        boolean currentAlert = false, nextAlert = false, previousAlert = false;
        int alertCnt = mVidSequenceCnt - 1;
        if (alertCnt > 0) {
            currentAlert = (alerts.get(alertCnt) != null ? alerts.get(alertCnt).isAlert : false);
            previousAlert = ((alerts.size() > 0 && alerts.get(alertCnt - 1) != null) ? alerts.get(alertCnt - 1).isAlert : false);
            nextAlert = (alerts.size() >= alertCnt + 1 &&
                    alerts.get(alertCnt + 1) != null ? alerts.get(alertCnt + 1).isAlert : false);
        }

        if (previousAlert && currentAlert && nextAlert) { // if condition has been met for 3 seq
            LogUtils.LOGD(TAG, "shouldMerge" + (alertCnt - 1) + " " + alertCnt + " " + (alertCnt + 1));
            new MergeVideos(new String[]{
                    String.valueOf(alerts.get(alertCnt - 1).cnt),
                    String.valueOf(alerts.get(alertCnt).cnt),
                    String.valueOf(alerts.get(alertCnt + 1).cnt)}, String.valueOf(alerts.get(alertCnt).timestamp));
            LogUtils.LOGD("MergeVideos", "MergeVideos " + alerts.get(alertCnt).cnt);
        }
    }

    // Delete previous video sequences whose alerts are false
    private void deleteScreenRecSequences(int currentSeqCnt) {
        // Looks three sequences back: for currentSeqCnt 7, it examines entries 3 and 4. Entry 5 is
        // included only when currentSeqCnt + 1 is below the list size. Each unflagged one is
        // deleted.
        int previousSeqCnt = currentSeqCnt - 3;
        if (alerts.size() > 3 && previousSeqCnt > 0) {
            CameraModeFragment.Alert alertPrev = null;
            if (currentSeqCnt - 1 >= 0) {
                alertPrev = alerts.get(previousSeqCnt - 1);
            }
            CameraModeFragment.Alert alertCurrent = alerts.get(previousSeqCnt);
            CameraModeFragment.Alert alertNext = null;
            if (currentSeqCnt + 1 < alerts.size()) {
                alertNext = alerts.get(previousSeqCnt + 1);
            }

            if (alertPrev != null && !alertPrev.isAlert) {
                deleteSequence(alertPrev.cnt);
            }
            if (alertCurrent != null && !alertCurrent.isAlert) {
                deleteSequence(alertCurrent.cnt);
            }
            if (alertNext != null && !alertNext.isAlert) {
                deleteSequence(alertNext.cnt);
            }
        }
    }

    /**
     * Deletion runs on a background task, keyed by the sequence number as text.
     */
    private void deleteSequence(int cnt) {
        LogUtils.LOGD(TAG, "del: " + cnt + " currentSeq: " + mVidSequenceCnt);
        new DeleteVideoSequencesAsyncTask().execute(String.valueOf(cnt));
    }

    /**
     * Runs the three-back deletion check for the current sequence number and the next two.
     */
    private void deleteLefOverScreenSequences() {
        for (int i = 0; i < 3; i++) {
            int tempMAlertCnt = mVidSequenceCnt + i;
            LogUtils.LOGD(TAG, "deletLeftofvers: " + tempMAlertCnt);
            deleteScreenRecSequences(tempMAlertCnt);
        }
    }

    /**
     * After the cycle's increment, mVidSequenceCnt - 1 is the sequence being recorded, e.g. 8
     * deletes "7".
     */
    private void deleteLastScreenRecSeq() {
        new DeleteVideoSequencesAsyncTask().execute(String.valueOf(mVidSequenceCnt - 1));
    }

    /**
     * Add true alerts that are not saved yet to the saved alerts and log them as JSON
     */
    private void appendToAlerts() {
        // Skips entries whose timestamp is already saved; an entry flagged again with a new
        // timestamp is added a second time.
        for (int i = 0; i < trueAlerts.size(); i++) {
            if (!isAlertSaved(trueAlerts.get(i).timestamp)) {
                savedAlerts.add(trueAlerts.get(i));
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(savedAlerts);
        LogUtils.LOGD(TAG, "NEW SAVED: " + json);
    }

    /**
     * Linear scan matching only on the millisecond timestamp.
     */
    private boolean isAlertSaved(long timestamp) {
        boolean isSaved = false;
        for (CameraModeFragment.Alert a : savedAlerts) {
            if (a.timestamp == timestamp) {
                isSaved = true;
                break;
            }
        }
        return isSaved;
    }

    /**
     * Width and height in pixels of the default display, used only for the aspect ratio in
     * initTextTureView.
     */
    private int getScreenWidth() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getWidth();
    }

    private int getScreenHeight() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Any configuration change, such as a rotation, tears down recording and the repeater and
     * stops the service instead of adapting the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // release the media recorder
        releaseMediaRecorder();
        // Stop preview, release the camera
        mCamera.stopPreview();
        releaseCamera();

        // stop the repeating screen recording
        if (mRepeaterHandler != null) {
            mRepeaterHandler.removeCallbacksAndMessages(null);
        }
        mRepeaterHandler = null;

        // delete current FloatWidgetService
        stopSelf();
    }

    private void removeFirstNextAlert() {
    }

    /**
     * Alert used for extra events in a sequence that already has one; its toString adds all fields
     * to the log.
     */
    private class MultipleAlert extends CameraModeFragment.Alert {
        public MultipleAlert(boolean isAlert, String type, int cnt, long timestamp) {
            super(isAlert, type, cnt, timestamp);
        }

        public MultipleAlert() {
            super();
        }

        @Override
        public String toString() {
            return cnt + " " + isAlert + " " + type + " " + timestamp + " " + tripID;
        }
    }
}
