/*
 * Shows one trip's details: a map in a collapsing app bar above a trip fragment, plus popup menus
 * that choose which metric colors the route. Each time the activity resumes it requests the trip's
 * sample points, and parseResponse refills tripData. Once the first layout pass has drawn the
 * gradient view into bmp, the response has arrived and onMapClicked has fired, mapLogic colors the
 * points by relative speed and hands them to the map fragment. Every color method writes one color
 * per point by reading row 7 of bmp at an x proportional to the chosen value. Tapping the map
 * overlay expands the map to full height, and back or up shrinks it again before the activity
 * closes.
 */
package com.brasadex.elliscar.ui.trips;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.TripsDataRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.trips.Trip;
import com.brasadex.elliscar.ui.common.BaseActivity;
import com.brasadex.elliscar.ui.tripsDataResponse.BaseTripDatarResponse;
import com.brasadex.elliscar.ui.tripsDataResponse.TripsDataResponse;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapClickedListener so that the MapFragment, given this activity through setListener
 * in onCreate, can call onMapClicked.
 */
public class TripDetailsActivity extends BaseActivity implements OnMapClickedListener {


    /**
     * Created in onCreate but placed into R.id.backdrop only inside the posted UI block; popups
     * and mapLogic push tripData into it.
     */
    MapFragment mapFragment;
    /**
     * Display height in pixels, set in the posted UI block; onBackPressed and the offset listener
     * compare the frame height against it to decide whether the map is full screen.
     */
    int fullScreen;
    /**
     * Collapsed map height, a third of the display height, for example 1920 / 3 = 640 pixels.
     */
    int oneThirdOfScreen;
    private DisplayMetrics metrics;
    /**
     * Kept at peek height 0 and collapsed; it is expanded only while the map is full screen and
     * the app bar is fully expanded.
     */
    private BottomSheetBehavior mBottomSheetBehavior;
    /**
     * Alerts menu, anchored to the risks view; its click listener is attached in showAlerts rather
     * than in inflatePopUps.
     */
    PopupMenu popup;
    PopupMenu popupMaptype;
    PopupMenu popupRisks;
    PopupMenu popupSpeed;
    /**
     * Map container whose height switches between oneThirdOfScreen and fullScreen.
     */
    RelativeLayout frame;
    /**
     * Shows the title of the menu item chosen last in the alerts, risks or speed popups.
     */
    @BindView(R.id.selectedOtpionName)
    TextView selectedOptionName;
    @BindView(R.id.speedOmeter)
    AppCompatImageView speedOmeter;
    @BindView(R.id.risks)
    AppCompatImageView risks;
    @BindView(R.id.speed_gradient)
    View speedGradient;
    @BindView(R.id.map_type)
    View mapType;
    Drawable drawable;
    GradientDrawable gd;
    public int range;
    /**
     * Label at the top end of the color scale: 130 for speed, 3, 4 or 3 for turning, braking or
     * acceleration, 100 for risks, the computed maximum for relative speed, and empty after an
     * alert choice.
     */
    @BindView(R.id.max_range)
    TextView maxRange;
    /**
     * Sample points shared by every color method and the map. parseResponse replaces the contents,
     * and each generate method overwrites every element's speed color, so the last method run
     * decides the colors the map receives.
     */
    List<TripsDataResponse> tripData = new ArrayList<>();
    /**
     * Width matches the parent and height is a third of the screen; applied to frame in the posted
     * UI block.
     */
    CollapsingToolbarLayout.LayoutParams params;
    CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAppBarLayout;
    Trip trip;
    /**
     * Backdrop height in pixels, read only in the runnable posted to the app bar after layout.
     */
    int heightPx;
    /**
     * heightPx is still 0 when this initializer runs, so the value is 0 until the posted runnable
     * sets half the backdrop height, and later the latest app bar offset.
     */
    int verticalOffset = heightPx / 2;

    /**
     * Called both by the posted runnable and by the app bar offset listener, so the field holds
     * whichever value was written last.
     */
    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public static String FROM_NOTIFICATION = "from_notification";

    /**
     * Shows the map-type popup built in inflatePopUps; onCreate builds every popup right after
     * binding, before any click can arrive.
     */
    @OnClick(R.id.map_type)
    void changeMapType() {
        popupMaptype.show();
    }

    /**
     * Shows the risk-metric popup; its listener recolors tripData by one risk score.
     */
    @OnClick(R.id.risks)
    void showRisks() {
        popupRisks.show();
    }

    /**
     * Attaches a new listener on every click and then shows the alerts popup. A choice puts its
     * title in selectedOptionName, clears maxRange and flips the item's checked state; the route
     * colors are left as they are.
     */
    @OnClick(R.id.alerts)
    void showAlerts() {

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectedOptionName.setText(item.getTitle());
                maxRange.setText("");
                item.setChecked(!item.isChecked());

                int id = item.getItemId();

                return true;
            }


        });
        popup.show();

    }

    /**
     * Speed at which the fixed speed scale saturates; any speed above it takes the last gradient
     * column.
     */
    public final int SPEED_MAX_RANGE = 130;
    /**
     * Scale limit for |z| on acceleration points, that is points with negative z.
     */
    public final int ACCELERATING = 3;
    /**
     * Scale limit for z on braking points, that is points with positive z.
     */
    public final int BREAKING = 4;
    /**
     * Scale limit for |x| on turning points.
     */
    public final int TURNING = 3;

    /**
     * Writes true to the "firstTime" preference each time the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferencesUtils.updateBoolPrefs("firstTime", true);

    }

    /**
     * Tap-catching overlay on the map; hidden while the map is full screen and the app bar fully
     * expanded, shown otherwise.
     */
    FrameLayout onMapClickView;

    /**
     * Colors each point by its turn risk. Risks whose absolute value is above 100 take the last
     * gradient column, risks from 1 to 100 are scaled across the bitmap, and risks of 0 or below
     * are grey. Needs bmp, which is created in the first layout pass. Bitmap.getPixel throws when
     * row 7 lies outside the bitmap, so the gradient view must be at least 8 pixels tall.
     */
    private void generateTurningRiskColors() {
        LogUtils.LOGD(TAG, "generateTurningRiskColors");
        for (int i = 0; i < tripData.size(); i++) {
            LogUtils.LOGD(TAG, tripData.get(i).toString());
            // The saturation test runs first, so a risk of -150 takes the last column while a risk
            // of -20 falls through to grey.
            if (Math.abs(tripData.get(i).getTurnRisk()) > 100) {
                tripData.get(i).setSpeedColor(bmp.getPixel(bmp.getWidth() - 1, 7));
            } else {
                int color;
                if (tripData.get(i).getTurnRisk() > 0) {
                    int value = tripData.get(i).getTurnRisk();
                    // The risk scale runs from 0 to 100 across the bitmap width. For example, a
                    // width of 300 and a risk of 50 gives (299 * 50) / 100 = 149. Risks of 0 or
                    // below are shown grey.
                    int pixels = (bmp.getWidth() - 1) * value / 100;
                    color = bmp.getPixel(pixels, 7);
                } else {
                    color = Color.GRAY;
                }

                tripData.get(i).setSpeedColor(color);
            }
        }
    }

    /**
     * Same scale as generateTurningRiskColors, but reads the braking risk: absolute values above
     * 100 saturate, 1 to 100 scale linearly, and values of 0 or below are grey.
     */
    private void generateBreakingRiskColors() {

        for (int i = 0; i < tripData.size(); i++) {
            if (Math.abs(tripData.get(i).getBrakingRisk()) > 100) {
                tripData.get(i).setSpeedColor(bmp.getPixel(bmp.getWidth() - 1, 7));
            } else {
                int color;
                if (tripData.get(i).getBrakingRisk() > 0) {
                    int value = tripData.get(i).getBrakingRisk();
                    int pixels = (bmp.getWidth() - 1) * value / 100;
                    color = bmp.getPixel(pixels, 7);
                } else {
                    color = Color.GRAY;
                }

                tripData.get(i).setSpeedColor(color);
            }
        }
    }

    /**
     * Same scale again, reading the acceleration risk; for example a width of 300 and a risk of
     * 100 gives 299, the last column.
     */
    private void generateAccelerationRiskColors() {

        for (int i = 0; i < tripData.size(); i++) {
            if (Math.abs(tripData.get(i).getAccelerationRisk()) > 100) {
                tripData.get(i).setSpeedColor(bmp.getPixel(bmp.getWidth() - 1, 7));
            } else {
                int color;
                if (tripData.get(i).getAccelerationRisk() > 0) {
                    int value = tripData.get(i).getAccelerationRisk();
                    int pixels = (bmp.getWidth() - 1) * value / 100;
                    color = bmp.getPixel(pixels, 7);
                } else {
                    color = Color.GRAY;
                }
                tripData.get(i).setSpeedColor(color);
            }
        }
    }


    /**
     * Shows the speed-metric popup, which holds speed, relative speed, turning, braking and
     * acceleration.
     */
    @OnClick(R.id.speedOmeter)
    void showSpeed() {
        popupSpeed.show();
    }

    @BindView(R.id.alerts)
    View alerts;
    /**
     * ARGB_8888 snapshot of the gradient view, drawn once in the first global layout; every color
     * method reads row 7 of it, and it stays null until that layout pass.
     */
    Bitmap bmp;

    /**
     * Returns the highest speed in the list, cast to int when stored; speeds 30, 85 and 60 give
     * 85, and an empty list gives Integer.MIN_VALUE.
     */
    public int getMax(List<TripsDataResponse> inputList) {
        int maxVal = Integer.MIN_VALUE;
        for (int i = 0; i < inputList.size(); i++) {
            if (inputList.get(i).getSpeed() > maxVal) {
                maxVal = (int) inputList.get(i).getSpeed();
            }
        }
        return maxVal;
    }

    /**
     * Upper end of the relative speed scale, set by generateRelativeSpeedColors and shown in
     * maxRange.
     */
    private int maxRelativeSpeed;

    /**
     * Colors each point by speed relative to a maximum: the trip's own max speed when it is
     * non-zero, otherwise the highest sampled speed. The proportional branch divides by
     * maxRelativeSpeed, so that maximum must be positive there.
     */
    private void generateRelativeSpeedColors() {
        // A stored max speed of 0 counts as absent; with sample speeds peaking at 95 the scale
        // then runs from 0 to 95.
        if (trip.getMaxSpeed() == 0) {
            maxRelativeSpeed = getMax(tripData);
        } else {
            maxRelativeSpeed = (int) trip.getMaxSpeed();
        }
        // The label is written before the loop, so it shows the new maximum even if coloring a
        // point later throws.
        maxRange.setText(String.valueOf(maxRelativeSpeed));
        for (int i = 0; i < tripData.size(); i++) {
            int color;
            if (bmp == null) {
                int y = 7;
                int colorXstart = (int) ((width / maxRelativeSpeed) * tripData.get(i).getSpeed());
                color = bmp.getPixel(colorXstart, y);
            } else if (Math.abs(tripData.get(i).getSpeed()) > maxRelativeSpeed) {
                color = bmp.getPixel(bmp.getWidth() - 1, 7);
            } else {
                // For example, a width of 360 and a max of 120 maps a speed of 40 to
                // x = 359 * 40 / 120 = 119. Speeds above the max take the last column
                // instead.
                int colorXstart = (int) ((bmp.getWidth() - 1) * tripData.get(i).getSpeed() / maxRelativeSpeed);
                color = bmp.getPixel(colorXstart, 7);
            }

            tripData.get(i).setSpeedColor(color);
        }
    }

    /**
     * Display width in pixels from the metrics read in the posted UI block.
     */
    private int width;

    /**
     * Colors only points with analyzable equal to 1, by |x| on the 0 to TURNING scale; any value
     * above 3 takes the last column, and every other point is grey.
     */
    public void generateTurningColors() {
        for (int i = 0; i < tripData.size(); i++) {
            int color;
            if (tripData.get(i).getAnalyzable() == 1) {
                if (Math.abs(tripData.get(i).getX()) > TURNING) {
                    color = bmp.getPixel(bmp.getWidth() - 1, 7);
                } else {
                    // The absolute X value is scaled to TURNING. For example, a width of 300 maps
                    // |x| = 1.5 to x = 299 * 1.5 / 3 = 149.
                    int colorXstart = (int) ((bmp.getWidth() - 1) * Math.abs(tripData.get(i).getX()) / TURNING);
                    color = bmp.getPixel(colorXstart, 7);
                }

            } else {
                color = Color.GRAY;
            }
            tripData.get(i).setSpeedColor(color);
        }
    }

    /**
     * Braking points are analyzable points with z above 0; their z is scaled to BREAKING, so a
     * width of 300 and z = 2 gives 299 * 2 / 4 = 149, and z above 4 saturates. Points with z of 0
     * or below, or not analyzable, are grey.
     */
    public void generateBreakingColors() {
        for (int i = 0; i < tripData.size(); i++) {
            int color;
            if (tripData.get(i).getAnalyzable() == 1 && tripData.get(i).getZ() > 0) {
                if (Math.abs(tripData.get(i).getZ()) > BREAKING) {
                    color = bmp.getPixel(bmp.getWidth() - 1, 7);
                } else {
                    int colorXstart = (int) ((bmp.getWidth() - 1) * Math.abs(tripData.get(i).getZ()) / BREAKING);
                    color = bmp.getPixel(colorXstart, 7);
                }

            } else {
                color = Color.GRAY;
            }

            tripData.get(i).setSpeedColor(color);
        }
    }

    /**
     * Acceleration points are analyzable points with z below 0; |z| is scaled to ACCELERATING, so
     * a width of 300 and z = -2 gives 299 * 2 / 3 = 199, and |z| above 3 saturates. Everything
     * else is grey.
     */
    public void generateAccelerationColors() {
        for (int i = 0; i < tripData.size(); i++) {
            int color;
            if (tripData.get(i).getAnalyzable() == 1 && tripData.get(i).getZ() < 0) {
                try {
                    if (Math.abs(tripData.get(i).getZ()) > ACCELERATING) {
                        color = bmp.getPixel(bmp.getWidth() - 1, 7);
                    } else {
                        int colorXstart = (int) ((bmp.getWidth() - 1) * Math.abs(tripData.get(i).getZ()) / ACCELERATING);
                        color = bmp.getPixel(colorXstart, 7);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    color = 0;
                }

            } else {
                color = Color.GRAY;
            }

            tripData.get(i).setSpeedColor(color);
        }
    }

    // Maps each speed onto the gradient bitmap, 0..SPEED_MAX_RANGE across its width
    public void generateColorsByRange() throws Exception {

        // Speeds are clamped with Math.min before scaling, so a width of 261 maps 65 to 260 * 65 /
        // 130 = 130 and maps 200 to the last column. The method declares throws Exception, so its
        // caller wraps it in a try block.
        for (int i = 0; i < tripData.size(); i++) {
            int color;
            if (bmp == null) {
                int colorXstart = (int) ((width / SPEED_MAX_RANGE) * tripData.get(i).getSpeed());
                color = bmp.getPixel(colorXstart, 7);
            } else {
                int colorXstart = (int) ((bmp.getWidth() - 1) * Math.min(tripData.get(i).getSpeed(), SPEED_MAX_RANGE) / SPEED_MAX_RANGE);
                color = bmp.getPixel(colorXstart, 7);
            }

            // The clamp above caps only large positive speeds; this check also sends speeds below
            // -130 to the last column.
            if (Math.abs(tripData.get(i).getSpeed()) > SPEED_MAX_RANGE) {
                color = bmp.getPixel(bmp.getWidth() - 1, 7);
            }

            tripData.get(i).setSpeedColor(color);
        }
    }

    /**
     * Positive speed risks are capped at 100 and scaled across the bitmap, so a width of 201 and a
     * risk of 50 gives 200 * 50 / 100 = 100. Risks of 0 or below start as grey, and any risk whose
     * absolute value is above 100 is then overwritten with the last column, so -150 ends up at the
     * last column, not grey.
     */
    public void generateSpeedRiskColors() {
        for (int i = 0; i < tripData.size(); i++) {
            int color;
            if (tripData.get(i).getSpeedRisk() > 0) {
                int value = tripData.get(i).getSpeedRisk();
                int pixels = (bmp.getWidth() - 1) * Math.min(value, 100) / 100;
                color = bmp.getPixel(pixels, 7);
            } else {
                color = Color.GRAY;
            }
            if (Math.abs(tripData.get(i).getSpeedRisk()) > 100) {
                color = bmp.getPixel(bmp.getWidth() - 1, 7);
            }
            tripData.get(i).setSpeedColor(color);
        }
    }

    /**
     * Requests the trip data on every resume, not just once, so returning to the activity
     * refreshes tripData; parseResponse clears the list first, so points are not duplicated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTrips(getIntent().getStringExtra("TRIP_ID"));
    }


    /**
     * Order matters here: the views must be bound before inflatePopUps, because the popups anchor
     * to the bound views. The trip is parsed from the "trip_key" JSON extra, and the same JSON
     * goes to both fragments as arguments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        ButterKnife.bind(this);
        inflatePopUps();

        // generateRelativeSpeedColors reads this trip's max speed.
        trip = new Gson().fromJson(getIntent().getStringExtra("trip_key"), Trip.class);


        mapFragment = new MapFragment();
        mapFragment.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("trip_key", getIntent().getStringExtra("trip_key"));
        mapFragment.setArguments(bundle);
        TripFragment tripFragment = new TripFragment();
        tripFragment.setArguments(bundle);
        // The trip fragment is committed now; the map fragment is committed later, inside the
        // posted UI block.
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.trip_frame, tripFragment).commit();
        // The new thread only lowers its own priority and posts the view setup back with
        // runOnUiThread, so the setup runs on the main thread after onCreate has returned. Fields
        // set in it, such as frame, fullScreen, width and mBottomSheetBehavior, stay null or zero
        // until then.
        Runnable r = new Runnable() {
            @Override
            public void run() {

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                        toolbar.setTitle("");
                        speedOmeter.setImageDrawable(getResources().getDrawable(R.drawable.round_speedometer));
                        risks.setImageDrawable(getResources().getDrawable(R.drawable.do_not_disturb_rounded_sign));
                        setSupportActionBar(toolbar);

                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setDisplayShowHomeEnabled(true);
                        drawable = speedGradient.getBackground();

                        metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        View bottomSheet = findViewById(R.id.bottom_sheet);
                        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                        // A peek height of 0 in the collapsed state keeps the sheet out of view
                        // until the offset listener expands it.
                        mBottomSheetBehavior.setPeekHeight(0);
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        // A second BottomSheetBehavior.from call on the same view returns its
                        // existing behavior, so setHideable(false) applies to the same object
                        // configured above.
                        BottomSheetBehavior.from(bottomSheet)
                                .setHideable(false);
                        frame = (RelativeLayout) findViewById(R.id.frame);
                        fullScreen = metrics.heightPixels;
                        width = metrics.widthPixels;
                        oneThirdOfScreen = metrics.heightPixels / 3;
                        params = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, oneThirdOfScreen);

                        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
                        // commitAllowingStateLoss lets this delayed commit go through even if the
                        // activity state has already been saved by the time the posted block runs.
                        getSupportFragmentManager().
                                beginTransaction().
                                replace(R.id.backdrop, mapFragment).commitAllowingStateLoss();
                        // Measured sizes are valid only after layout, so the bitmap is built in
                        // the first global layout callback; the listener removes itself first so
                        // the bitmap is created only once. Bitmap.createBitmap throws if the
                        // measured width or height is 0.
                        mCoordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                mCoordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // The bitmap matches the gradient view's measured size, so its
                                // width is the scale length every color method uses.
                                bmp = Bitmap.createBitmap(speedGradient.getMeasuredWidth(), speedGradient.getMeasuredHeight(),
                                        Bitmap.Config.ARGB_8888);
                                Canvas c = new Canvas(bmp);
                                // Draws the gradient view into the bitmap so its colors can be
                                // read pixel by pixel.
                                speedGradient.draw(c);
                                // isLaidOut, hasResponse and mapIsLoaded are three independent
                                // readiness flags. Whichever of layout, response and map callback
                                // arrives last triggers mapLogic, so the first polyline is drawn
                                // exactly when all inputs exist.
                                isLaidOut = true;
                                if (hasResponse && mapIsLoaded) {
                                    try {
                                        mapLogic();
                                    } catch (Exception e) {
                                        LogUtils.LOGD("PolyLineDidntAppear", e.toString());
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
                        // The map frame starts at a third of the screen height.
                        frame.setLayoutParams(params);

                        frame.requestLayout();

                        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
                        onMapClickView = (FrameLayout) findViewById(R.id.onClick);

                        // The animator runs from oneThirdOfScreen to the same value over 400 ms.
                        // Each update sets the frame height to fullScreen and expands the app bar,
                        // so the frame reaches full height on the first update.
                        onMapClickView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ValueAnimator animator = ValueAnimator.ofInt(oneThirdOfScreen, oneThirdOfScreen);
                                animator.setDuration(400);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        Integer value = (Integer) animation.getAnimatedValue();

                                        frame.getLayoutParams().height = fullScreen;
                                        mAppBarLayout.setExpanded(true);
                                        frame.requestLayout();

                                    }

                                });
                                animator.start();

                            }
                        });
                        // Swaps in a new AppBarLayout.Behavior whose canDrag returns false, so the
                        // app bar cannot be dragged directly and moves only through setExpanded or
                        // nested scrolling.
                        final CoordinatorLayout.LayoutParams params = ((CoordinatorLayout.LayoutParams) mAppBarLayout
                                .getLayoutParams());
                        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
                        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                            @Override
                            public boolean canDrag(AppBarLayout appBarLayout) {
                                return false;
                            }
                        });

                        params.setBehavior(behavior);


                        // Posting waits until the app bar has been laid out, so the backdrop
                        // height is known; a 600 pixel backdrop gives a starting offset of 300.
                        mAppBarLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                heightPx = findViewById(R.id.backdrop).getHeight();
                                setVerticalOffset(heightPx / 2);
                                LogUtils.LOGD("verticaloffset", "" + verticalOffset);
                                // The offset is 0 when the app bar is fully expanded and goes
                                // negative as it collapses.
                                mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                                    @Override
                                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                                        setVerticalOffset(verticalOffset);
                                        // Only when the app bar is fully expanded and the frame is
                                        // at full screen does the overlay hide and the sheet
                                        // expand; any other combination shows the overlay and
                                        // collapses the sheet.
                                        if (verticalOffset == 0 && frame.getHeight() == fullScreen) {
                                            onMapClickView.setVisibility(View.GONE);
                                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                        } else {
                                            onMapClickView.setVisibility(View.VISIBLE);
                                            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

            }

        };

        Thread t = new Thread(r);
        t.start();


    }

    /**
     * Builds the map-type, alerts, risks and speed popups. The map-type and speed popups mark the
     * chosen entry with a blue span and reset the other entries to white. The risks and speed
     * popups each re-inflate the other's menu, dropping its highlight, so only one metric family
     * looks selected.
     */
    private void inflatePopUps() {
        popupMaptype = new PopupMenu(this, mapType);

        popupMaptype.getMenuInflater().inflate(R.menu.menu_map_type, popupMaptype.getMenu());
        popup = new PopupMenu(this, risks);
        popup.getMenuInflater().inflate(R.menu.menu_alerts, popup.getMenu());
        // The map-type entry at index 2 starts highlighted.
        SpannableString s = new SpannableString(popupMaptype.getMenu().getItem(2).getTitle());
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#2878ff")), 0, s.length(), 0);
        popupMaptype.getMenu().getItem(2).setTitle(s);
        popupMaptype.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The chosen title is copied before the loop below rewrites every title, including
                // this item's, in white.
                SpannableString s = new SpannableString(item.getTitle());
                for (int i = 0; i < popupMaptype.getMenu().size(); i++) {
                    SpannableString apply = new SpannableString(popupMaptype.getMenu().getItem(i).getTitle());
                    apply.setSpan(new ForegroundColorSpan(Color.WHITE), 0, apply.length(), 0);
                    popupMaptype.getMenu().getItem(i).setTitle(apply);

                }
                s.setSpan(new ForegroundColorSpan(Color.parseColor("#2878ff")), 0, s.length(), 0);
                item.setTitle(s);

                // Each case switches the map fragment to the matching GoogleMap type; the hybrid
                // case returns false and the others return true.
                switch (item.getItemId()) {
                    case R.id.normal:
                        mapFragment.changeMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.satelite:
                        mapFragment.changeMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case R.id.terrain:
                        mapFragment.changeMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case R.id.hybrid:
                        mapFragment.changeMapType(GoogleMap.MAP_TYPE_HYBRID);
                        return false;
                }
                return true;

            }
        });

        // Risk-metric menu, anchored to the risks view like the alerts menu.
        popupRisks = new PopupMenu(this, risks);
        popupRisks.getMenuInflater().inflate(R.menu.menu_risks, popupRisks.getMenu());
        popupRisks.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Re-inflating the speed menu drops its blue highlight, so the speed icon and
                // title reset to plain.
                popupSpeed.getMenu().clear();
                popupSpeed.getMenuInflater().inflate(R.menu.menu_speed, popupSpeed.getMenu());
                selectedOptionName.setText(item.getTitle());
                // Every risk score uses a 0 to 100 scale, so the label is the same for all four.
                maxRange.setText("100");
                // Tints the risks icon and gives it the chosen item's icon, while the speedometer
                // goes back to the neutral drawable.
                risks.setColorFilter(Color.parseColor("#FFA500"));
                speedOmeter.setImageDrawable(getResources().getDrawable(R.drawable.do_not_disturb_rounded_sign));
                risks.setImageDrawable(item.getIcon());

                // Each case dismisses the popup and recolors tripData on the main thread through a
                // short-lived thread that posts back with runOnUiThread.
                switch (item.getItemId()) {
                    case R.id.turning_risk: {
                        popupRisks.dismiss();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        generateTurningRiskColors();
                                    }
                                });

                            }

                        };

                        Thread t = new Thread(r);
                        t.start();
                        break;

                    }
                    case R.id.acceleration_risk:
                        popupRisks.dismiss();
                        Runnable r0 = new Runnable() {
                            @Override
                            public void run() {

                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        generateAccelerationRiskColors();
                                    }
                                });

                            }

                        };

                        Thread t0 = new Thread(r0);
                        t0.start();
                        break;
                    case R.id.breaking_risk:
                        popupRisks.dismiss();
                        Runnable r1 = new Runnable() {
                            @Override
                            public void run() {

                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        generateBreakingRiskColors();
                                    }
                                });

                            }

                        };

                        Thread t1 = new Thread(r1);
                        t1.start();

                        break;
                    case R.id.speed_risk:
                        popupRisks.dismiss();
                        Runnable r2 = new Runnable() {
                            @Override
                            public void run() {

                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        generateSpeedRiskColors();
                                    }
                                });

                            }

                        };

                        Thread t2 = new Thread(r2);
                        t2.start();
                        break;

                }

                // Runs for every risk choice, including one without a matching case, and passes
                // tripData to generateColorsAndPoints; failures are logged and the map keeps its
                // previous drawing.
                Runnable r4 = new Runnable() {
                    @Override
                    public void run() {

                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mapFragment.generateColorsAndPoints(tripData);
                                } catch (Exception e) {
                                    LogUtils.LOGD("PolylineDidntAppear", e.toString());
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                };

                Thread t4 = new Thread(r4);
                t4.start();
                return true;


            }
        });

        // Speed-metric menu, anchored to the speedometer; the entry at index 0 starts highlighted.
        popupSpeed = new PopupMenu(this, speedOmeter);
        popupSpeed.getMenuInflater().inflate(R.menu.menu_speed, popupSpeed.getMenu());
        SpannableString s1 = new SpannableString(popupSpeed.getMenu().getItem(0).getTitle());
        s1.setSpan(new ForegroundColorSpan(Color.parseColor("#2878ff")), 0, s1.length(), 0);
        popupSpeed.getMenu().getItem(0).setTitle(s1);
        popupSpeed.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Re-inflating the risks menu clears the risk selection so that only the speed
                // family looks active.
                popupRisks.getMenu().clear();
                popupRisks.getMenuInflater().inflate(R.menu.menu_risks, popupRisks.getMenu());
                SpannableString s = new SpannableString(item.getTitle());

                for (int i = 0; i < popupSpeed.getMenu().size(); i++) {
                    SpannableString apply = new SpannableString(popupSpeed.getMenu().getItem(i).getTitle());
                    apply.setSpan(new ForegroundColorSpan(Color.WHITE), 0, apply.length(), 0);
                    popupSpeed.getMenu().getItem(i).setTitle(apply);

                }
                s.setSpan(new ForegroundColorSpan(Color.parseColor("#2878ff")), 0, s.length(), 0);
                item.setTitle(s);
                // selectedOptionName gets the title in a white span; the span end uses s.length(),
                // which equals s1's length because both hold the same title text.
                SpannableString s1 = new SpannableString(item.getTitle());
                s1.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, s.length(), 0);
                selectedOptionName.setText(s1);
                speedOmeter.setImageDrawable(item.getIcon());
                risks.setImageDrawable(getResources().getDrawable(R.drawable.do_not_disturb_rounded_sign));

                switch (item.getItemId()) {
                    // Fixed range mode: the label shows 130, and the points are colored by
                    // generateColorsByRange and then passed with setSpeedData.
                    case R.id.speed: {
                        popupSpeed.dismiss();
                        maxRange.setText(String.valueOf(SPEED_MAX_RANGE));
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            generateColorsByRange();
                                            mapFragment.setSpeedData(tripData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }

                        };

                        Thread t = new Thread(r);
                        t.start();
                        break;
                    }
                    // The label shows 3, and the turning colors go to the map through
                    // setTurningData.
                    case R.id.turning: {
                        popupSpeed.dismiss();
                        maxRange.setText(String.valueOf(TURNING));
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        generateTurningColors();
                                        mapFragment.setTurningData(tripData);
                                    }
                                });

                            }

                        };

                        Thread t = new Thread(r);
                        t.start();
                        break;
                    }

                    // The label shows 3, and the acceleration colors go to the map through
                    // setAccelerationData.
                    case R.id.acceleration: {
                        popupSpeed.dismiss();
                        maxRange.setText(String.valueOf(ACCELERATING));
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        generateAccelerationColors();
                                        mapFragment.setAccelerationData(tripData);
                                    }
                                });

                            }

                        };

                        Thread t = new Thread(r);
                        t.start();
                        break;
                    }


                    // The label shows 4, and the braking colors go to the map through
                    // setBrakingData.
                    case R.id.breaking: {
                        popupSpeed.dismiss();
                        maxRange.setText(String.valueOf(BREAKING));
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        generateBreakingColors();
                                        mapFragment.setBreakingData(tripData);
                                    }
                                });

                            }

                        };

                        Thread t = new Thread(r);
                        t.start();
                        break;
                    }
                    // Relative mode recomputes the maximum and passes the points to
                    // setRelativeData, the same path mapLogic uses for the first drawing.
                    case R.id.relative: {

                        popupSpeed.dismiss();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        generateRelativeSpeedColors();
                                        mapFragment.setRelativeData(tripData);
                                    }
                                });

                            }

                        };

                        Thread t = new Thread(r);
                        t.start();
                        // This runs before the posted block, so it writes the maximum left by the
                        // previous run (0 before any run); generateRelativeSpeedColors writes the
                        // label again when it runs.
                        maxRange.setText(String.valueOf(maxRelativeSpeed));
                        break;
                    }
                    default:
                        break;
                }
                return true;


            }
        });
    }

    /**
     * Sends the toolbar home/up button through onBackPressed, so up first shrinks a full-screen
     * map, just as back does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * If the frame is at full height, animates it back to a third over 400 ms, for example 1920
     * down to 640 pixels; otherwise it closes the activity. So the first back press collapses the
     * map and the second one exits.
     */
    @Override
    public void onBackPressed() {


        if (frame.getLayoutParams().height == fullScreen) {
            ValueAnimator animator = ValueAnimator.ofInt(fullScreen, oneThirdOfScreen);
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    frame.getLayoutParams().height = value;

                    frame.requestLayout();

                }

            });
            animator.start();
        } else {
            finish();
        }

    }

    /**
     * Moves the app bar by passing offsetPx as the vertical scroll distance to the behavior's
     * onNestedPreScroll, as if content had scrolled. The cast needs the app bar's behavior to be
     * an AppBarLayout.Behavior.
     */
    private void setAppBarOffset(int offsetPx) {
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        behavior.onNestedPreScroll(mCoordinatorLayout, mAppBarLayout, mAppBarLayout, 0, offsetPx, new int[]{0, 0});
    }

    /**
     * Queues a trip data request built from the trip id and the session's user id and password,
     * with new response and error listener objects.
     */
    void loadTrips(String id) {

        addRequest(new TripsDataRequest(id,
                getSession().getUserID(),
                getSession().getPassword(),
                new ResponseListener(), new ErrorListener()));


    }

    /**
     * Clears tripData and refills it from the parsed response's trip list. If parsing throws, the
     * error is logged and the list stays empty. hasResponse is set either way, so the map may be
     * handed an empty list.
     */
    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        super.parseResponse(response);

        Gson gson = new Gson();
        tripData.clear();
        try {
            BaseTripDatarResponse jsonResponse = gson.fromJson(response.toString(), BaseTripDatarResponse.class);
            tripData.addAll(jsonResponse.getTrip());

        } catch (Exception e) {
            LogUtils.LOGD("responseError", e.toString());
        }

        hasResponse = true;
        // hasResponse was just set, so this test waits only on layout and the map callback.
        if (hasResponse && isLaidOut && mapIsLoaded) {
            mapLogic();
        }


    }

    /**
     * Default view: colors by relative speed and passes the points to the map. A failure while
     * coloring is logged, and setRelativeData still receives tripData with whatever colors it
     * holds.
     */
    private void mapLogic() {
        try {
            generateRelativeSpeedColors();
        } catch (Exception e) {
            LogUtils.LOGD("PolylineDidntAppear", e.toString());
            e.printStackTrace();
        }
        mapFragment.setRelativeData(tripData);
    }

    /**
     * The three readiness flags are set but never cleared in this class, so once all are true,
     * each later response, such as the reload in onResume, calls mapLogic at once.
     */
    boolean mapIsLoaded = false;
    boolean hasResponse = false;
    boolean isLaidOut = false;

    /**
     * Runs mapLogic only if the trip data has already arrived and the layout pass has created the
     * gradient bitmap, then marks the map as loaded. A
     * response or layout pass that comes later sees mapIsLoaded and draws from its own path.
     */
    @Override
    public void onMapClicked() {
        if (hasResponse && isLaidOut) {
            mapLogic();
        }
        // The flag is set after the check, so this call draws only if the other two inputs already
        // exist; later arrivals see it and draw themselves.
        mapIsLoaded = true;
    }
}
