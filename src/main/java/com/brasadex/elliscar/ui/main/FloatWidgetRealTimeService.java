/*
 * Draws a draggable floating overlay that shows the current speed against the speed limit reported
 * by BaseBeaconService. It flashes a limit sign while the speed is over the limit and adds
 * experience points to a stored total while driving within it. onCreate attaches the overlay to
 * the window manager and starts a Runnable that polls BaseBeaconService on the shared Handler,
 * updating the text, the progress ring and the alert state, and calling rewardXpCoinsWidget. Touch
 * and click handlers move the window, close it or open MainActivity, and onDestroy stops the
 * polling loop and removes the overlay.
 */
package com.brasadex.elliscar.ui.main;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

public class FloatWidgetRealTimeService extends Service implements View.OnClickListener {
    private View floatingWidget, collapsedView, expandedView, speedLimitSign;
    private TextView limitSpeed;
    private TextView limitView;
    private ImageView openAppIcon;
    private int pStatus = 0;
    private TextView txtProgress;
    private Handler handler = new Handler();
    private static final String TAG = FloatWidgetRealTimeService.class.getSimpleName();
    private WindowManager mWindowManager;
    int counter = 0;
    private String speed = "0";
    private String limit = "0";
    private ProgressBar progressBar;
    private boolean alertTriggered = false;
    boolean alertIsVisible = false;
    private String oldAmountXP;

    /**
     * Compares this class's name against each running service reported by ActivityManager and
     * returns true on the first match.
     */
    public static boolean isFloatWidgetRealTimeServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (FloatWidgetRealTimeService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached experience total: rewardXpCoinsWidget adds to this copy and writes the sum back,
        // so the two stay in step while the service runs.
        oldAmountXP = SharedPreferencesUtils.getStringPrefs("local_user_experience", null);

        floatingWidget = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget_real_time, null);

        int layoutType;

        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O onward, and older releases
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE lets key input keep going to the app underneath while the widget
        // floats over it.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With top-left gravity, x and y are offsets from the screen's top-left corner, so the
        // widget starts at the left edge 100 px down. The drag handler changes these same fields.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(floatingWidget, params);

        collapsedView = floatingWidget.findViewById(R.id.layoutCollapsed);
        expandedView = floatingWidget.findViewById(R.id.layoutExpanded);
        openAppIcon = floatingWidget.findViewById(R.id.open_app_button);
        txtProgress = (TextView) floatingWidget.findViewById(R.id.speed);
        progressBar = (ProgressBar) floatingWidget.findViewById(R.id.circular_progressBar);
        speedLimitSign = (View) floatingWidget.findViewById(R.id.speed_limit_sign);
        limitView = (TextView) floatingWidget.findViewById(R.id.limitView);
        limitSpeed = (TextView) floatingWidget.findViewById(R.id.limit_speed);

        // This is the same handler that onDestroy clears with removeCallbacksAndMessages(null),
        // which is what ends this self-reposting loop.
        final Handler updateHandler = handler;
        Runnable checkLocation = new Runnable() {
            @Override
            public void run() {

                // An alert raised 3000 ms or more ago is hidden here. The over-limit check
                // further down shows it again in the same tick if the speed is still above the
                // limit.
                if (alertIsVisible) {
                    if (System.currentTimeMillis() - lastTimeAlertIsActivated >= 3000) {
                        hideAlert();
                        alertIsVisible = false;
                    }
                }

                speed = String.valueOf((int) BaseBeaconService.getCurrentSpeed());
                limit = BaseBeaconService.getSpeedLimit();

                if (!speed.equalsIgnoreCase("")) {
                    if (txtProgress != null) {
                        txtProgress.setText(speed);
                    }

                    if (limit != null && !limit.equalsIgnoreCase("")) {
                        int speedLimit = Integer.valueOf(limit);
                        float currentSpeed = BaseBeaconService.getCurrentSpeed();
                        // Points accrue only while the speed is above 10 and not over the limit.
                        if (currentSpeed <= speedLimit && currentSpeed > 10.f) {

                            // lastTimeGPSUpdated starts at 0, so the first qualifying tick sees a
                            // huge diff, takes the reset branch below and earns nothing; rewards
                            // begin on later ticks.
                            long diff = System.currentTimeMillis() - lastTimeGPSUpdated;

                            // Gaps of 500 ms or less are left to grow until a later tick, and gaps
                            // above 30 s reset the clock without paying a reward.
                            if (Math.abs(diff) > 500 && Math.abs(diff) <= 30000) {
                                // Whole fifths of the speed times the elapsed ms, divided by 1000
                                // in integer maths: speed 47 and diff 2000 give (int)9.4 = 9, then
                                // 9*2000 = 18000, then /1000 = 18.
                                int rAmount = (int) (currentSpeed / 5.0f) * (int) diff / 1000;
                                rewardXpCoinsWidget(String.valueOf(rAmount));
                                lastTimeGPSUpdated = System.currentTimeMillis();
                                LogUtils.LOGD(TAG, "diff: " + diff / 1000 + " speed: " + currentSpeed + " rAmount: " + (int) (currentSpeed / 10.0f) * (int) diff / 1000);
                            } else if (diff > 30000) {
                                lastTimeGPSUpdated = System.currentTimeMillis();
                            }
                        }
                    }
                }

                if (limit != null) {
                    if (limitView != null) {
                        limitView.setText(limit);
                        // The ring's maximum is the limit and its progress is the speed, so a full
                        // ring means driving at the limit. The animation lasts 500 ms, the same as
                        // the polling period.
                        progressBar.setMax(Integer.valueOf(limit));

                        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", Integer.valueOf(speed));
                        animation.setDuration(500);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.start();
                    }
                } else {
                    // With no limit known, the ring drains to empty.
                    ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0);
                    animation.setDuration(500);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }

                alertTriggered = BaseBeaconService.alertTriggered();

                // An alert needs both the service's trigger flag and a speed strictly above the
                // limit. Each such tick refreshes lastTimeAlertIsActivated, pushing the 3000 ms
                // hide deadline forward.
                if (alertTriggered && limit != null) {
                    int speedLimit = Integer.valueOf(limit);

                    if (BaseBeaconService.getCurrentSpeed() > speedLimit) {
                        limitSpeed.setText(limit);
                        showAlert();
                        lastTimeAlertIsActivated = System.currentTimeMillis();
                        alertIsVisible = true;
                    }
                }

                updateHandler.postDelayed(this, 500);
            }
        };
        // The first poll runs 1000 ms after creation, and each later one 500 ms after the
        // previous.
        updateHandler.postDelayed(checkLocation, 1000);


        //Add a click listener to the button which will close the widget
        floatingWidget.findViewById(R.id.buttonClose).setOnClickListener(this);
        expandedView.setOnClickListener(this);
        openAppIcon.setOnClickListener(this);

        floatingWidget.findViewById(R.id.relativeLayoutParent).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                LogUtils.LOGD(TAG, "event.getAction()=" + event.getAction());

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        initialX = params.x;
                        initialY = params.y;

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        return true;
                    case MotionEvent.ACTION_UP:

                        // A release always toggles the expanded panel, including at the end of a
                        // drag.
                        toggleView(expandedView);
                        return true;
                    case MotionEvent.ACTION_MOVE:

                        // The new position is the position at ACTION_DOWN plus the finger's
                        // movement in raw screen pixels: start x 0 with a touch moving from 200 to
                        // 260 gives x 60.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        mWindowManager.updateViewLayout(floatingWidget, params);
                        return true;

                    case MotionEvent.ACTION_BUTTON_PRESS:
                        stopSelf();
                        startMainActivity();
                        return true;
                }
                return false;
            }
        });


    }

    /**
     * The alert replaces both panels, and hideAlert brings back only the collapsed one.
     */
    private void showAlert() {
        speedLimitSign.setVisibility(View.VISIBLE);
        collapsedView.setVisibility(View.GONE);
        expandedView.setVisibility(View.GONE);
    }


    private void hideAlert() {
        speedLimitSign.setVisibility(View.GONE);
        collapsedView.setVisibility(View.VISIBLE);
        expandedView.setVisibility(View.GONE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the polling Runnable would keep reposting itself and updating views of a
        // removed overlay.
        handler.removeCallbacksAndMessages(null);
        if (floatingWidget != null)
            mWindowManager.removeView(floatingWidget);
    }

    @Override
    public void onClick(View v) {
        // Both closing actions call stopSelf, which leads to onDestroy tearing the overlay down.
        switch (v.getId()) {
            case R.id.buttonClose:
                stopSelf();
                break;

            case R.id.layoutCollapsed:
                toggleView(expandedView);
                break;

            case R.id.open_app_button:
                stopSelf();
                startMainActivity();
                break;
            default:
                break;
        }
    }

    public void startMainActivity() {
        // A service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from it.
        Intent i = new Intent(mContext, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * Time the alert was last shown; the polling loop compares it with the clock to hide the sign
     * after 3000 ms.
     */
    long lastTimeAlertIsActivated = 0;
    Context mContext = this;

    /**
     * Time of the last reward or reset; its difference to now is the interval a reward is paid
     * for.
     */
    private long lastTimeGPSUpdated = 0;

    /**
     * Only GONE and VISIBLE are flipped, and an INVISIBLE view is left as it is.
     */
    public void toggleView(View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is added unless a non-empty total is already cached. Stored 120 plus reward 18 saves
     * "138" under local_user_experience.
     */
    private void rewardXpCoinsWidget(String rAmount) {
        if (oldAmountXP != null && !oldAmountXP.equalsIgnoreCase("")) {
            if (rAmount != null && !rAmount.equalsIgnoreCase("")) {
                LogUtils.LOGD(TAG, " COINS: " + "oldAmountXP " + oldAmountXP);

                int oldAmount = Integer.valueOf(oldAmountXP);
                int extraAmount = Integer.valueOf(rAmount);

                int amount = oldAmount + extraAmount;

                oldAmountXP = String.valueOf(amount);

                SharedPreferencesUtils.updateStringPrefs("local_user_experience", String.valueOf(amount));
                LogUtils.LOGD(TAG, " COINS: " + oldAmountXP + " " + extraAmount + " " + amount);
            }
        }
    }

}
