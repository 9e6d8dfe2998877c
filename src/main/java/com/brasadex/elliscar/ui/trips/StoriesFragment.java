/*
 * Plays a sequence of local video clips full screen, one after another, with timed progress bars
 * and the clip's file date on top. On creation it reads saved alert records from preferences and
 * keeps those for the trip id in the arguments. It then collects paths from the external storage
 * root into two parallel lists of paths and modification times. initViews builds the bars, wires
 * the previous/next taps and press-to-pause, and starts the first clip. Each completion advances
 * playCnt until the last clip, which closes the screen via back navigation; onPause restores the
 * hidden system bars.
 */
package com.brasadex.elliscar.ui.trips;

import static com.brasadex.elliscar.common.LogUtils.LOGD;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.emergency.TypeKit;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;
import com.brasadex.elliscar.ui.main.fragments.RealTime.CameraModeFragment;
import com.brasadex.elliscar.utils.CommonUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StoriesFragment extends BaseMainFragment {

    private static final String TAG = "StoriesFragment";

    /**
     * Parallel to mFileDates: index i of both lists describes the same file, and showVideoDt reads
     * the date at the index of the playing path.
     */
    private ArrayList<String> mFilePaths = new ArrayList<>();
    private ArrayList<String> mFileDates = new ArrayList<>();

    private VideoView mVideoView;

    /**
     * Index into mFilePaths of the clip now playing; it starts at 0 and moves one step at a time
     * through the previous/next handlers.
     */
    private int playCnt = 0;

    private TextView mStoryDate;
    private LinearLayout mProgressContainer;
    private LinearLayout mProgressContainerRed;

    private ProgressBar mProgressbar;
    /**
     * The main bar runs from 0 to PROGRESSBAR_MAX. PROGRESSBAR_TIME sets the red bar's duration as
     * a third of it, and the main bar's duration with 500 ms added.
     */
    private static final int PROGRESSBAR_MAX = 10000;
    private static final int PROGRESSBAR_TIME = 15900;

    private ObjectAnimator mAnimation;
    private ObjectAnimator mAnimationRed;
    private RelativeLayout prev, next;
    Handler handler;
    Handler handlerRed;

    private JsonParser jsonParser;
    /**
     * Alerts from the recordings preference whose tripID matches the trip_id argument, filled in
     * onViewCreated in reverse of their stored order.
     */
    private ArrayList<CameraModeFragment.Alert> alerts = new ArrayList<>();

    private ProgressBar mProgressbarRed;
    private long currentVideoDuration;
    private boolean isPaused;
    /**
     * Playback position in milliseconds, saved by pauseVideo so that resumeVideo can seek back to
     * it.
     */
    private int videoPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Alert filtering and listScreenRecs run only when a non-empty trip_id argument is
        // present. listScreenRecsDEV and initViews run in every case, and initViews must come last
        // because it starts playing index 0 of mFilePaths.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String tripID = bundle.getString("trip_id", "");
            if (!tripID.isEmpty()) {
                LOGD(TAG, "tripID " + tripID);
                jsonParser = new JsonParser();
                // The recordings preference holds a JSON array of alerts; when it is absent,
                // filtering is skipped and alerts stays empty.
                String response = SharedPreferencesUtils.getStringPrefs("recordings", null);
                if (response != null) {
                    LOGD(TAG, response);
                    JsonArray recordings = jsonParser.parse(response).getAsJsonArray();
                    // Walking from the last element down reverses the order: a stored [a, b, c]
                    // with all three matching gives alerts [c, b, a]. Entries that deserialise to
                    // null or name another trip are skipped.
                    for (int i = recordings.size() - 1; i >= 0; i--) {
                        LOGD(TAG, "alert " + recordings.get(i));
                        CameraModeFragment.Alert alert = new Gson().fromJson(recordings.get(i).toString(), CameraModeFragment.Alert.class);
                        if (alert != null && tripID.equals(alert.tripID)) {
                            alerts.add(alert);
                            LOGD(TAG, "add alert " + alert.tripID + " " + alert.timestamp);
                        }

                    }
                    if (alerts.size() == 0) {
                        LOGD(TAG, "alerts size = 0 close");
                    }
                }
                listScreenRecs();
                LOGD(TAG, "mFilePaths size: " + mFilePaths.size());
            }
        }

        listScreenRecsDEV();
        initViews(view);
    }

    /**
     * Saves the position before pausing. ObjectAnimator.pause exists only from API 19 (KitKat), so
     * on older devices the progress bar keeps running while the video is paused.
     */
    private void pauseVideo() {
        if (mVideoView != null) {
            videoPos = mVideoView.getCurrentPosition();
            mVideoView.pause();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAnimation.pause();
            }
        }
    }

    /**
     * Seeks back to the saved videoPos before starting, so a press and release resumes exactly
     * where the press stopped playback.
     */
    private void resumeVideo() {
        if (mVideoView != null) {
            mVideoView.seekTo(videoPos);
            mVideoView.start();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAnimation.resume();
            }
        }
    }

    /**
     * For each matched alert, every entry in the external storage root is appended with its
     * last-modified time. With 2 alerts and 5 entries the lists gain 10 items, and with no alerts
     * nothing is added.
     */
    private void listScreenRecs() {
        String path = Environment.getExternalStorageDirectory().toString();
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles gives null when the directory cannot be listed; an empty array is used instead
        // so the loops simply do not run.
        if (files == null) {
            files = new File[0];
        }
        for (int i = 0; i < alerts.size(); i++) {
            for (int j = 0; j < files.length; j++) {
                String file_Path = path + "/" + files[j].getName();
                LOGD(TAG, file_Path);
                LOGD(TAG, file_Path);

                mFilePaths.add(file_Path);
                mFileDates.add(String.valueOf(files[j].lastModified()));
            }
        }
        if (mFilePaths.size() == 0) {
            LOGD(TAG, "mFilePaths size = 0 close");
        }

    }

    /**
     * Appends every storage-root entry whose full path contains "alert", regardless of trip, after
     * any entries added by listScreenRecs. Each match is also opened with MediaMetadataRetriever.
     * A RuntimeException from a file that is not media is only logged and the file stays in the
     * lists, and the retriever is released in both cases.
     */
    private void listScreenRecsDEV() {
        String path = Environment.getExternalStorageDirectory().toString();
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (int i = 0; i < files.length; i++) {
            String file_Path = path + "/" + files[i].getName();
            if (file_Path.contains("alert")) {
                LOGD(TAG, file_Path);
                mFilePaths.add(file_Path);
                mFileDates.add(String.valueOf(files[i].lastModified()));
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file_Path);
                } catch (RuntimeException e) {
                    LOGD(TAG, "not readable as media " + file_Path);
                }
                try {
                    retriever.release();
                } catch (Exception e) {
                    LOGD(TAG, "retriever release failed " + file_Path);
                }

            }
        }
        if (mFilePaths.size() == 0) {
            LOGD(TAG, "mFilePaths size = 0 close");
        }

    }


    /**
     * Steps back one clip unless already at index 0. It resets the main bar, plays the previous
     * path, shows its date and restarts both bar animations. Its completion listener hands off to
     * onNextVideoClicked, so playback continues forward from there.
     */
    private void onPreviousVideoClicked() {
        if (playCnt > 0) {
            playCnt--;
            setProgress(mProgressbar, 0);
            mVideoView.setVideoURI(Uri.parse(mFilePaths.get(playCnt)));
            mVideoView.start();
            showVideoDt(playCnt);
            startProgresbars();
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onNextVideoClicked();
                }
            });
        }
    }

    /**
     * Advances only while playCnt + 1 is below the list size, so on the last clip it does nothing.
     * The new completion listener closes the screen through onBackPressed when the finished clip
     * is the last one, and otherwise advances again. With 3 paths, finishing index 1 plays index
     * 2, and finishing index 2 goes back.
     */
    private void onNextVideoClicked() {
        if ((playCnt + 1) < mFilePaths.size()) {
            playCnt++;
            // Each earlier index pauses the main animation and fills the bar; the reset to 0 below
            // then starts the bar over for the new clip.
            for (int i = 0; i < mFilePaths.size(); i++) {
                if (i < playCnt) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        mAnimation.pause();
                    setProgress(mProgressbar, PROGRESSBAR_MAX);
                }
            }
            setProgress(mProgressbar, 0);
            mVideoView.setVideoURI(Uri.parse(mFilePaths.get(playCnt)));
            mVideoView.start();
            showVideoDt(playCnt);
            startProgresbars();
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playCnt == mFilePaths.size() - 1) {
                        getActivity().onBackPressed();
                    } else
                        onNextVideoClicked();
                }
            });
        }
    }


    /**
     * Expects epoch milliseconds as decimal text, as stored in mFileDates from lastModified; a
     * string that is not numeric makes Long.parseLong throw NumberFormatException. The pattern
     * formats in the device's default time zone.
     */
    private void setDate(String timestamp) {
        Timestamp timestamp1 = new Timestamp(Long.parseLong(timestamp));
        Date date = new Date(timestamp1.getTime());
        System.out.println(date);
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String dateFormatted = formatter.format(date);
        LOGD(TAG, timestamp + " " + dateFormatted);
        mStoryDate.setText(dateFormatted);
    }

    /**
     * Returns, as text, the timestamp of the last alert whose tripID equals videoID; a later match
     * overwrites an earlier one. It returns null when videoID is null or nothing matches.
     */
    private String getDateOfVideo(String videoID) {
        String date = null;
        for (int i = 0; i < alerts.size(); i++) {
            if (videoID != null && videoID.equals(alerts.get(i).tripID)) {
                date = String.valueOf(alerts.get(i).timestamp);
            }
        }
        return date;
    }

    /**
     * Both bars restart from 0: the main animation is posted with no delay and the red one 5300 ms
     * later. Because the red animation also lasts 15900 / 3 = 5300 ms, it fills during roughly the
     * middle third of the main bar's run.
     */
    private void startProgresbars() {
        setProgress(mProgressbar, 0);
        setProgress(mProgressbarRed, 0);

        handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                mAnimation.start();
            }
        };
        handler.postDelayed(runnable, 0);

        handlerRed = new Handler();
        Runnable runnableRed = new Runnable() {
            public void run() {
                mAnimationRed.start();
            }
        };
        handlerRed.postDelayed(runnableRed, 5300);
    }

    private void setProgress(final ProgressBar progressBar, int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * Builds the two 1 dp bars in code and adds them to their containers. It must run after
     * initViews has found the containers and before startProgresbars animates mAnimation and
     * mAnimationRed.
     */
    private void buildProgressContainer() {
        mProgressbar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressbar.setMax(PROGRESSBAR_MAX);
        mProgressbar.setProgress(0);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getScreenW(), CommonUtils.dpToPx(1));
        mProgressbar.setLayoutParams(layoutParams);

        mProgressbar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.stories_progress_drawable));
        mProgressbarRed = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressbarRed.setMax(3333);
        mProgressbarRed.setProgress(0);

        // The red bar is a third of the screen wide and offset by a third. On a 1080 px screen it
        // is 360 px wide starting at 360 px, lining up with the middle of the main bar; its max of
        // 3333 is about PROGRESSBAR_MAX / 3.
        LinearLayout.LayoutParams layoutParamsRed = new LinearLayout.LayoutParams(getScreenW() / 3, CommonUtils.dpToPx(1));
        layoutParamsRed.leftMargin = getScreenW() / 3;
        mProgressbarRed.setLayoutParams(layoutParamsRed);
        mProgressbarRed.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.stories_progress_drawable_red));
        // The start value is read here, while progress is still 0. The main animation runs 15900 +
        // 500 = 16400 ms up to PROGRESSBAR_MAX.
        mAnimation = ObjectAnimator.ofInt(mProgressbar, "progress", mProgressbar.getProgress(), PROGRESSBAR_MAX);
        mAnimation.setDuration(PROGRESSBAR_TIME + 500);
        mAnimationRed = ObjectAnimator.ofInt(mProgressbarRed, "progress", mProgressbarRed.getProgress(), 3333);
        mAnimationRed.setDuration(PROGRESSBAR_TIME / 3);
        mProgressContainer.addView(mProgressbar);
        mProgressContainerRed.addView(mProgressbarRed);
    }

    private void initViews(View view) {
        // Enters immersive full screen before finding views; onPause undoes this through
        // showSystemUI.
        hideSysBars();
        mVideoView = view.findViewById(R.id.video_view);
        mStoryDate = view.findViewById(R.id.story_info_text);
        prev = view.findViewById(R.id.prev);
        next = view.findViewById(R.id.next);
        mProgressContainer = view.findViewById(R.id.progress_container);
        mProgressContainerRed = view.findViewById(R.id.progress_container_red);
        buildProgressContainer();
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousVideoClicked();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextVideoClicked();
            }
        });
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseVideo();
            }
        });

        // Playback starts only when at least one path was collected; otherwise no clip plays and
        // both bars stay at 0.
        if (mFilePaths.size() > 0 && mFilePaths.get(playCnt) != null) {
            mVideoView.setVideoURI(Uri.parse(mFilePaths.get(playCnt)));
            mVideoView.start();
            showVideoDt(playCnt);
            startProgresbars();
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playCnt == mFilePaths.size() - 1) {
                        getActivity().onBackPressed();
                    } else
                        onNextVideoClicked();
                }
            });
        }

        mStoryDate.setTypeface(new TypeKit(getContext()).Michroma());
        // Set last. Because MyOnTouchListener returns true, the view's own touch handling does not
        // run, and with it the click listener set above.
        mVideoView.setOnTouchListener(new MyOnTouchListener());

    }

    /**
     * Pauses while a finger is down and resumes on release; other actions such as ACTION_MOVE or
     * ACTION_CANCEL are ignored, and every event is consumed.
     */
    class MyOnTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) { //pause on press, resume on release
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    pauseVideo();
                    LOGD(TAG, "0");
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    LOGD(TAG, "1");
                    resumeVideo();
                    break;
                }
            }
            return true;
        }
    }

    /**
     * Relies on mFileDates being parallel to mFilePaths, so position must be a valid index in both
     * lists.
     */
    private void showVideoDt(int position) {

        setDate(mFileDates.get(position));
    }

    /**
     * Hides the status and navigation bars in immersive sticky mode, so a swipe shows them only
     * briefly, and lays content out behind them.
     */
    private void hideSysBars() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Keeps the layout-stable and hide-navigation layout flags but drops the hide and fullscreen
     * flags, so the bars come back. It also hides the action bar if there is one and clears the
     * window fullscreen flag.
     */
    private void showSystemUI() {
        if (getActivity() != null) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().hide();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns the display width in pixels, or 1 when the fragment is detached; the main bar would
     * then be 1 px wide and the red bar 0 px (1 / 3 = 0 in integer math).
     */
    private int getScreenW() {
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.x;
        }
        return 1;
    }

    /**
     * Restores the system bars whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        showSystemUI();
    }

}
