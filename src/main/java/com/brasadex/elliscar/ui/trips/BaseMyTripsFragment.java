/*
 * Lists the session user's trips in a RecyclerView, grouping rows under day headers drawn by a
 * section decoration. onStart registers the pull-to-refresh listener and calls onRefresh, which
 * clears the current trips and sends a TripsStringRequest with the session credentials. updateView
 * pushes the trips into the adapter and rebuilds mStickyList, one formatted start date per trip in
 * adapter order, which the header callback reads by position. The fragment arguments can carry a
 * notification flag that makes updateView open the first trip's details once.
 */
package com.brasadex.elliscar.ui.trips;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.TripsStringRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.trips.Trip;
import com.brasadex.elliscar.model.trips.TripsModel;
import com.brasadex.elliscar.ui.common.CustomToolbarActivity;
import com.brasadex.elliscar.ui.information.BatteryOptimizationTutorial;
import com.brasadex.elliscar.ui.main.adapters.TripsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseMyTripsFragment extends BaseExtraTripsFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "BaseMyTripsFragment";

    private TextView mEmptyTextView;
    private RecyclerView mRecyclerView;

    /**
     * Holds the trip list on screen; it is created in onViewCreated and cleared before each reload
     * or error.
     */
    TripsModel tripsModel;
    private TripsAdapter tripsAdapter;

    private LinearLayout missingTrips;

    private static final String FIRST_RUN = "first_run";

    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd";
    private static final String TIME_FORMAT_PATTERN = "HH:mm:ss";

    /**
     * One formatted date string per trip, at the same index as its adapter row; the section
     * callback keeps a reference to this list, so it is cleared and refilled here rather than
     * reassigned.
     */
    ArrayList<String> mStickyList;
    /**
     * Lets the first refresh skip showing the missing-trips link.
     */
    private boolean firstTripsLoading = true;
    /**
     * read and userHasClickedOnNotification both latch to true once the notified trip has been
     * opened.
     */
    boolean read = false;
    Bundle bundle;
    boolean userHasClickedOnNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the fragment has no arguments; updateView checks for that before
        // reading it.
        bundle = this.getArguments();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trips, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This local bundle carries only the analytics parameter; the fragment arguments stay in
        // the field.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened trips fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Initialize layout
        ((TextView) view.findViewById(R.id.title_prt)).setText(R.string.fragment_trips_ptr);
        mRecyclerView = view.findViewById(R.id.trips_recycler_view);
        mEmptyTextView = view.findViewById(R.id.trips_empty_text_view);
        missingTrips = (LinearLayout) (view.findViewById(R.id.missing_trips));
        mEmptyTextView.setText(R.string.fragment_trips_empty);

        if(savedInstanceState == null){
            LogUtils.LOGD(TAG, "savedInstanceState was null...");
            }else{
                LogUtils.LOGD(TAG, "savedInstanceState was not Null :)");
        }

        // initRV must run before updateView, which hands the trips to the adapter created there;
        // tripsModel and mStickyList must also exist before that call.
        initRV();
        tripsModel = new TripsModel();
        mStickyList = new ArrayList<>();
        // A trip date that fails to parse only prints the stack trace and leaves the view as far
        // as it was filled.
        try {
            updateView(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // start to open battery optimization tutorial
        missingTrips.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The refresh listener is detached before the tutorial replaces the navigation
                // container; the back stack entry lets Back return here.
                setSwipeRefreshLayoutListener(false);
                BatteryOptimizationTutorial batteryOptimizationTutorial =
                        new BatteryOptimizationTutorial();
                FragmentManager fragmentManager =
                        getBaseActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.navigation_container, batteryOptimizationTutorial, "findThisFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // getData returns mStickyList itself, so the headers follow every later refill by
        // updateView.
        RecyclerSectionItemDecoration sectionItemDecoration =
                new RecyclerSectionItemDecoration(getResources()
                        .getDimensionPixelSize(R.dimen.header),
                        true,
                        getSectionCallback(getData()));
        mRecyclerView.addItemDecoration(sectionItemDecoration);
    }

    private RecyclerSectionItemDecoration.SectionCallback getSectionCallback(final List<String> dates) {
        return new RecyclerSectionItemDecoration.SectionCallback() {
            // Position 0 always starts a section; any other row starts one when its day differs
            // from the row above.
            public boolean isSection(int position) {
                String date = dates.get(position);
                LogUtils.LOGE("date",date);
                return position == 0
                        || !sameDay(dates.get(position),
                        dates.get(position - 1));
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                String date = dates.get(position);

                // The string has the shape EEE MMM dd HH:mm:ss z yyyy, so tokens 0, 2, 1 and 5
                // give a header of weekday, day, month, year.
                String[] arr = date.split(" ");
                return arr[0]+" "+arr[2]+" "+arr[1]+" "+ arr[5];

            }
        };
    }

    /**
     * Compares the weekday, month and day-of-month tokens of two strings in the mStickyList
     * format; the year token is not compared.
     */
    private boolean sameDay(String date1, String date2) {
        String[] arr1 = date1.split(" ");
        String[] arr2 = date2.split(" ");
        return arr1[0].equals(arr2[0]) && arr1[1].equals(arr2[1]) && arr1[2].equals(arr2[2]);
    }

    public ArrayList<String> getData() {
        for (Object date : mStickyList) {
        }
        return mStickyList;
    }

    private void initRV() {
        tripsAdapter = new TripsAdapter(this);
        mRecyclerView.setAdapter(tripsAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Points the activity's swipe-refresh at this fragment or clears it, and does nothing without
     * a CustomToolbarActivity.
     */
    private void setSwipeRefreshLayoutListener(boolean set) {
        CustomToolbarActivity customToolbarActivity = getCustomToolbarActivity();
        if (customToolbarActivity != null) {
            customToolbarActivity.setSwipeRefreshLayoutListener(set ? this : null);
        }
    }

    /**
     * Ties pull-to-refresh to visibility, so only the fragment whose menu is shown answers a
     * swipe.
     */
    @Override public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        setSwipeRefreshLayoutListener(menuVisible);

    }

    /**
     * Empties the shown trips before the request; each call after the first also reveals the
     * missing-trips link.
     */
    @Override public void onRefresh() {
        if(tripsModel.getTrips()!=null) {
            tripsModel.getTrips().clear();
        }
        if (  firstTripsLoading  ) {
            firstTripsLoading = false;
        } else {
            missingTrips.setVisibility(View.VISIBLE);
        }
        loadTrips(getSession().getUserID(), getSession().getPassword());
        LogUtils.LOGD("onRefresh", "called");

    }

    /**
     * Every start reloads the trips, so returning to the screen refreshes the list.
     */
    @Override public void onStart() {
        super.onStart();
        setSwipeRefreshLayoutListener(true);
        onRefresh();
        LogUtils.LOGD("onStart", "triggered");

    }

    @Override public void onStop() {
        super.onStop();
        setSwipeRefreshLayoutListener(false);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    /**
     * isTrip enables the one-time jump to the notified trip. A date or start time that does not
     * parse throws ParseException out of the loop after the adapter already has the list, leaving
     * mStickyList only partly rebuilt.
     */
    public void updateView(boolean isTrip) throws Exception {
        mEmptyTextView.setVisibility(tripsModel.getTrips().isEmpty() ? View.VISIBLE : View.GONE);
        tripsAdapter.setTrips(tripsModel.getTrips());
        mStickyList.clear();


        for (Trip item : tripsModel.getTrips()  ) {

            //Parsing API response date
            SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_PATTERN, Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat sdf2 = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.getDefault());
            // sdf2 keeps the default time zone, so d1 is local midnight of the trip date.
            Date d1 = sdf2.parse(item.getDate());

            // d is the start time on the epoch day in UTC, so its milliseconds equal the time of
            // day; 08:30:00 gives 30,600,000 ms.
            Date d = sdf.parse(item.getStartTime());
            // Local midnight plus the time-of-day offset gives the trip start in local time; with
            // a start of 08:30:00 the sum lies 30,600,000 ms after that midnight.
            long combined = d1.getTime() + d.getTime();


            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(combined);


            // Convering Date into new Format
            SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.getDefault());
            // Formatted in the default locale and zone; the header and sameDay code split this
            // string on spaces.
            mStickyList.add(df.format(cal.getTime()));



        }



        // Runs only when the caller passes true and the notified trip has not been opened yet. The
        // newest trip is taken as the first in the list, so the list must hold at least one trip
        // here.
        if ( isTrip && !read ) {
            if (bundle != null && bundle.containsKey("data_bundle_key") && bundle.getBoolean("data_bundle_key") && !userHasClickedOnNotification ) {

                // Consume the notification flag so the newest trip is opened only once
                bundle.putBoolean("data_bundle_key", false);
                userHasClickedOnNotification = true;
                read = true;

                getActivity().startActivity(new Intent(getContext(), TripDetailsActivity.class)
                        .putExtra("trip_key", new Gson().toJson(tripsModel.getTrips().get(0)))
                        .putExtra("TRIP_ID",tripsModel.getTrips().get(0).getTripID())
                );

            }
        }
    }

    private void loadTrips(String userID, String password) {
        addRequest(new TripsStringRequest(userID, password, new ResponseListener(), new ErrorListener()));
    }

    /**
     * On a failed request the list is emptied, so the empty message shows instead of the previous
     * trips.
     */
    @Override public void showError(String errorMessage) {
        tripsModel.getTrips().clear();
        try {
            updateView(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
