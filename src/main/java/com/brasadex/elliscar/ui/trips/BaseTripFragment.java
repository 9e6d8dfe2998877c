/*
 * Shows one trip's details and lets the user act on it: distance, drive time, a comment picked by
 * device language, two three-column grids of trip data and statistics, a driver-confirmation
 * switch, a screenshot share, a delete action and access to dash-cam recordings whose timestamps
 * fall inside the trip. onViewCreated sets the order: views are bound and looked up, the adapters
 * are created, the trip is read from the arguments, and only then is the screen filled, because
 * updateView needs both the adapters and the trip. The switch and the delete dialog send network
 * requests through addRequest from the base classes. The switch flips the trip's driverConfirmed
 * value between 0.0 and 1.0 and sends the whole trip with tripChange.
 */
package com.brasadex.elliscar.ui.trips;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.DeleteTripRequest;
import com.brasadex.elliscar.api.DeleteTripResponse;
import com.brasadex.elliscar.common.camera.DashCamVideoRecordingPlayerActivity;
import com.brasadex.elliscar.model.trips.Trip;
import com.brasadex.elliscar.model.trips.TripsModel;
import com.brasadex.elliscar.ui.emergency.TypeKit;
import com.brasadex.elliscar.ui.main.ContentActivity;
import com.brasadex.elliscar.ui.main.adapters.TripDataAdapter;
import com.brasadex.elliscar.ui.tripsDataResponse.TripsDataResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.brasadex.elliscar.common.LogUtils.LOGD;
import static com.brasadex.elliscar.common.LogUtils.LOGE;

public class BaseTripFragment extends BaseExtraTripsFragment implements View.OnClickListener {
    private static final String TAG = BaseTripFragment.class.getSimpleName();
    private ImageView driverImageView;
    private TextView kmTextView;
    private TextView timeTextView;
    private TextView messageTextView;
    private View mapButton;
    private RecyclerView dataRecyclerView;
    private RecyclerView statisticsRecyclerView;
    private TripDataAdapter adapter;
    private ScrollView scrollView;
    private StatisticsAdapter statisticsAdapter;
    private Button shareBtn,viewStoriesBtn;
    private TripsModel model;
    private LinearLayout generalView;
    private RelativeLayout textStories;
    private ImageView storiesImg;
    private LinearLayout viewStories;
    private AppBarLayout appBar;
    List<TripsDataResponse> tripData = new ArrayList<>();
    @BindView(R.id.driver_switch)
    Switch driverSwitch;
    @BindView(R.id.collapsing_view)
    LinearLayout collapsingView;
    @BindView(R.id.delete_trip)
    Button deleteTrip;
    /**
     * Set by initTrip from the fragment arguments. It stays null when no trip was passed, and
     * updateView then leaves the views unfilled.
     */
    protected Trip trip;

    /**
     * Builds the arguments that initTrip reads back: the trip stored as a Serializable under
     * TRIP_KEY.
     */
    static Bundle getDataBundle(Trip trip) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(TRIP_KEY, trip);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trip, container, false);
    }

    /**
     * The order of the steps below matters. ButterKnife.bind must come before the switch and
     * delete button are used. initView and initRV must come before initTrip and updateView, which
     * read the looked-up views and fill the adapters.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        LOGE(this.getClass().getSimpleName(), "BasTripFragment");

        super.onViewCreated(view, savedInstanceState);

        // Fills driverSwitch, collapsingView and deleteTrip through the generated binding; they
        // are null before this call.
        ButterKnife.bind(this, view);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened trip fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        model = new TripsModel();

        initView(view);

        initRV();

        initTrip();

        updateView();

        driverImageView.setOnClickListener(this);

        // This listener is attached after updateView has already called setChecked, so the initial
        // state shown on screen is not sent back as a change.
        driverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    expand(collapsingView);
                } else {
                    collapse(collapsingView);

                }
                // Any positive value becomes 0.0 and zero or less becomes 1.0, so the stored flag
                // follows the toggle. The full trip is then sent with the session credentials.
                trip.setDriverConfirmed((trip.getDriverConfirmed() > 0.0) ? 0.0 : 1.0);
                tripChange(getSession().getUserID(), getSession().getPassword(), trip);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareImage(v.getRootView());
            }
        });

        deleteTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                LOGD(TAG, "trip.getStartDate() = " + trip.getStartDate() + " trip.getStartTime() " + trip.getStartTime());
                                // Both bounds use the trip's formatted start date and differ only
                                // by time. For example, start time 08:00 and end time 09:30 give
                                // the date followed by 08:00, and the same date followed by 09:30.
                                deleteTrip(trip.getFormattedStartDate() + " " + trip.getStartTime(), trip.getFormattedStartDate() + " " + trip.getEndTime());
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.confirm_delete_trip_question)).setPositiveButton(getResources().getString(R.string.confirm_delete_trip_yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();

            }
        });
    }

    /**
     * Queues a delete for the given start and end strings. A parsed reply shows either the error
     * dialog or the confirmation dialog, and pressing OK on the confirmation leaves the screen
     * through onBackPressed. A network error shows the same error dialog as a failed reply.
     */
    private void deleteTrip(String startDate, String endDate) {

        DeleteTripRequest deleteTripRequest = new DeleteTripRequest(getSession().getUserID(), getSession().getPassword(),
                startDate, endDate, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //parse data
                Gson gson = new Gson();
                DeleteTripResponse deleteTripResponse = gson.fromJson(response, DeleteTripResponse.class);
                // Dialogs appear only while the fragment is still attached to an activity. A reply
                // that arrives later is only logged.
                if (getActivity() != null) {
                    if (deleteTripResponse.isError()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.trip_delete_error_title)).setMessage(getResources().getString(R.string.trip_delete_error_content))
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.trip_delete_confirm_title)).setMessage(getResources().getString(R.string.trip_delete_confirm_content))
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().onBackPressed();
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
                LOGD(TAG, deleteTripResponse.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    new AlertDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.trip_delete_error_title))
                            .setMessage(getResources().getString(R.string.trip_delete_error_content))
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            }
        });

        addRequest(deleteTripRequest);
    }

    /**
     * Measures the view at the parent's width, or unconstrained if the parent has no width yet,
     * with unbounded height to find its natural height. It then grows the view from 1 px to that
     * height.
     */
    public void expand(final View v) {
        int parentWidth = ((View) v.getParent()).getWidth();
        v.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, parentWidth > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height goes back to WRAP_CONTENT instead of staying
                // fixed, so later changes to the content can still resize the panel.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height toward zero. On the last frame it sets
     * GONE instead of height 0. The shrunken height is left in the layout params, and expand
     * remeasures before growing again.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // For example, with a 400 px start height and interpolatedTime 0.25, the
                    // height becomes 400 - 100 = 300 px.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Reads the trip either as a Serializable Trip, as getDataBundle stores it, or otherwise as a
     * JSON string under the same key. Then it wires four views to open the recording player for
     * the trip's timestamp range. Without TRIP_KEY the trip stays null and none of these click
     * handlers are set.
     */
    private void initTrip() {
        Bundle b = getArguments();
        if (b != null && b.containsKey(TRIP_KEY)) {
            Gson gson = new Gson();
            if (b.getSerializable(TRIP_KEY) instanceof Trip) {
                trip = (Trip) b.getSerializable(TRIP_KEY);
            } else {
                trip = gson.fromJson(getArguments().getString(TRIP_KEY), Trip.class);
            }
            // Runs after initView, which may already have made viewStories visible on API 21 and
            // up. This hides it again when no recording lies within the trip.
            if (!tripHasVideos(trip.getStartTimestamp(), trip.getEndTimestamp())) {
                viewStories.setVisibility(View.GONE);
            }
            viewStories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewStories(trip.getStartTimestamp(), trip.getEndTimestamp());
                    LOGD(BaseTripFragment.class.getSimpleName(), trip.getTripID());
                }
            });
            textStories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewStories(trip.getStartTimestamp(), trip.getEndTimestamp());
                }
            });
            storiesImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewStories(trip.getStartTimestamp(), trip.getEndTimestamp());
                }
            });
            viewStoriesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewStories(trip.getStartTimestamp(), trip.getEndTimestamp());
                }
            });
        }
    }

    /**
     * Looks up the plain views by id. viewStories becomes visible only on API 21 and up, and
     * initTrip can still hide it.
     */
    private void initView(View view) {
        scrollView = view.findViewById(R.id.scroll_view_trip);
        driverImageView = view.findViewById(R.id.driver_image_view);
        kmTextView = view.findViewById(R.id.km_text_view);
        timeTextView = view.findViewById(R.id.time_text_view);
        messageTextView = view.findViewById(R.id.message_text_view);
        dataRecyclerView = view.findViewById(R.id.trip_data_recycler_view);
        statisticsRecyclerView = view.findViewById(R.id.trip_statistics_recycler_view);
        shareBtn = view.findViewById(R.id.shareBtn);
        viewStoriesBtn = view.findViewById(R.id.view_stories_btn);
        storiesImg = view.findViewById(R.id.stories_image);
        viewStories = view.findViewById(R.id.view_stories);
        textStories = view.findViewById(R.id.text_stories);
        generalView = view.findViewById(R.id.general_view_trip);
        mapButton = view.findViewById(R.id.map_button);
        appBar = view.findViewById(R.id.appbar);
        viewStoriesBtn.setTypeface(new TypeKit(getContext()).AvenirBold());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            viewStories.setVisibility(View.VISIBLE);
    }

    /**
     * Both grids use three columns. This must run before updateView, which hands data to both
     * adapters.
     */
    private void initRV() {
        adapter = new TripDataAdapter();
        statisticsAdapter = new StatisticsAdapter();
        dataRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        statisticsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        dataRecyclerView.setAdapter(adapter);
        statisticsRecyclerView.setAdapter(statisticsAdapter);
    }

    /**
     * Nothing is shown for a null trip. The expand or collapse call sets the driver panel's
     * starting state to match the switch.
     */
    private void updateView() {
        if (trip != null) {
            driverSwitch.setChecked(trip.getDriverConfirmed() > 0);
            if (driverSwitch.isChecked()) {
                expand(collapsingView);
            } else {
                collapse(collapsingView);

            }
            kmTextView.setText(trip.formatDecimal(trip.getMileage()));
            timeTextView.setText(trip.getFormattedDriveTime());
            LOGD(TAG, "LANGUAGE = " + Locale.getDefault().getLanguage());
            // A French device language shows getCommentTrip, and every other language shows
            // getEnglishCommentTrip.
            if (Locale.getDefault().getLanguage().equals("fr")) {
                messageTextView.setText(trip.getCommentTrip());
            } else {
                messageTextView.setText(trip.getEnglishCommentTrip());
            }
            LOGD(TAG, "TRIP COMMENT = " + trip.getCommentTrip());
            adapter.setTripData(model.getTripData(trip));
            statisticsAdapter.setStatisticdata(model.getStatisticsTripData(trip));
            // The image shows "on" only when driverConfirmed is 1.0 or more, but the switch is
            // checked for any value above 0. For example, 0.5 checks the switch while the image
            // shows "off".
            driverImageView.setImageResource((trip.getDriverConfirmed() < 1.0) ? R.drawable.button_off : R.drawable.button_on);
        }
    }

    /**
     * The map button reaches this handler only after stopLoadingAnimation has attached the
     * listener. The driver image gets it from onViewCreated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.driver_image_view:
                onChange(trip);
                break;
            case R.id.map_button:
                ContentActivity.startActivity(getContext(), MapFragment.class.getCanonicalName(), MapFragment.getDataBundle(trip));
                break;
        }
    }


    /**
     * Scans DashCamRecordings under external storage and stops at the first file whose name gives
     * a timestamp inside the trip. A missing folder, an unreadable folder or an empty folder all
     * give false.
     */
    private boolean tripHasVideos(long tripStartTimestamp, long tripEndTimestamp) {
        LOGD(TAG, "tripHasVideos of " + tripStartTimestamp + " - " + tripEndTimestamp);
        boolean isVideoContained = false;
        File storiesFolder = new File(Environment.getExternalStorageDirectory(), "DashCamRecordings");

        if (storiesFolder.exists()) {
            File videoChunks[] = storiesFolder.listFiles();
            if (videoChunks != null && videoChunks.length > 0) {
                for (File videoFile : videoChunks) {
                    if (isVideoContained(videoFile, tripStartTimestamp, tripEndTimestamp)) {
                        isVideoContained = true;
                        break;
                    }
                }
            } else {
                isVideoContained = false;
            }

        } else {
            LOGD(TAG, "Trip has no videos !");
            isVideoContained = false;
        }

        if (isVideoContained) {
            LOGD(TAG, "Trip has videos !");
        }
        return isVideoContained;
    }

    /**
     * The file name minus its last 4 characters, typically a ".mp4" extension, must be a number.
     * For example, "1570000000000.mp4" gives 1570000000000. A name that does not parse counts as
     * not contained.
     */
    private boolean isVideoContained(File videoFile, long tripStartTimestamp, long tripEndTimestamp) {
        String sequenceFileName = videoFile.getName();
        long timestamp;
        try {
            // A name shorter than four characters makes substring throw
            // StringIndexOutOfBoundsException, which the catch below turns into false.
            timestamp = Long.parseLong(sequenceFileName.substring(0, sequenceFileName.length() - 4));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return false;
        }
        LOGD(TAG, "sequenceFileName = " + sequenceFileName + ", timestamp =  " + timestamp + ", startTimestamp =  " + tripStartTimestamp + ", endTimestamp = " + tripEndTimestamp);
        // Both bounds are inclusive, so a chunk named exactly at the trip's start or end counts.
        // Only the start time taken from the name is compared, not how long the chunk runs.
        return timestamp >= tripStartTimestamp && timestamp <= tripEndTimestamp;
    }

    /**
     * Passes the range to the player as long extras under "start_timestamp" and "end_timestamp".
     */
    private void viewStories(long startTimestamp, long endTimestamp) {
        LOGD(TAG, "startTimestamp " + startTimestamp + ", endTimestamp" + endTimestamp);
        Intent intent = new Intent(getActivity(), DashCamVideoRecordingPlayerActivity.class);
        intent.putExtra("start_timestamp",
                startTimestamp);
        intent.putExtra("end_timestamp", endTimestamp);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the scroll view back to the top each time the fragment resumes.
        returnScroll();

    }

    private void returnScroll() {
        // Posted so the scroll runs after the pending layout pass rather than against the old
        // content size.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * While loading, removing the listener makes the map button ignore clicks.
     */
    @Override
    public void startLoadingAnimation() {
        super.startLoadingAnimation();
        mapButton.setOnClickListener(null);
    }

    @Override
    public void stopLoadingAnimation() {
        super.stopLoadingAnimation();
        // Restores this fragment as the listener. Before the first call here, the map button has
        // no listener at all.
        mapButton.setOnClickListener(this);
    }

    /**
     * Captures the root view into a bitmap copied from its drawing cache and writes it as a PNG to
     * images/image.png in the cache directory. Each share overwrites the previous image. The file
     * is then sent through a chooser as a FileProvider content URI, with read permission granted.
     * An IOException shows a toast instead.
     */
    private void shareImage(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        try {
            File file = new File(getActivity().getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream oStream = new FileOutputStream(file + "/image.png");
            bmp.compress(Bitmap.CompressFormat.PNG, 100, oStream);
            oStream.close();


            File mFile = new File(getActivity().getCacheDir(), "images");
            File imageFileToShare = new File(mFile, "image.png");
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile fails.
            Uri uri = FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.app_file_provider), imageFileToShare);
            if (uri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(uri, getActivity().getContentResolver().getType(uri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Choose an app"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Unable to share the image", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public int getTitleId() {
        return R.string.fragment_trip_title;
    }
}
