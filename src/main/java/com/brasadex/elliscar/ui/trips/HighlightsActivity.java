/*
 * Plays the saved alert dashcam clips of one trip, one after another, with a progress bar that
 * fills during each clip. onCreate reads the stored clip index playCnt. listScreenRecs then builds
 * index-aligned lists of paths, timestamps, alert types and orientations from the JSON alert list
 * in preferences and the files in the recordings folder, and initViews wires the controls and
 * starts the clip at playCnt. Taps on next or previous, clip completion and playback errors move
 * playCnt, save it, and after 300 ms reorient the screen, rebuild the progress animator and play
 * the new clip. Pressing the video pauses both playback and bar, and releasing resumes them; every
 * back path resets the saved index and re-arms the arrow tutorial.
 */
package com.brasadex.elliscar.ui.trips;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.emergency.TypeKit;
import com.brasadex.elliscar.ui.main.fragments.RealTime.CameraModeFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class HighlightsActivity extends AppCompatActivity {
    private static final String TAG = "HighlightsActivity";

    /**
     * Scale of the progress bar: buildProgressContainer sets this as the bar maximum and animates
     * progress from 0 up to it.
     */
    private static final int PROGRESSBAR_MAX = 10000;
    private static final int PROGRESSBAR_TIME = (15900);

    /**
     * Every alert decoded from the "recordings" preference, sorted with SortByTime; only those of
     * the requested trip that have a clip on disk reach the lists below.
     */
    private ArrayList<CameraModeFragment.Alert> alerts = new ArrayList<>();
    /**
     * One entry per playable clip, index-aligned with mFilePaths: 0 when the clip is taller than
     * wide (portrait), 1 otherwise (landscape).
     */
    private ArrayList<Integer> mOrientations = new ArrayList<>();
    /**
     * Alert times as epoch-millisecond strings, index-aligned with mFilePaths; setDate parses them
     * back to long.
     */
    private ArrayList<String> mTimestamps = new ArrayList<>();
    private ArrayList<String> mAlertsType = new ArrayList<>();

    /**
     * Absolute clip paths, played by index playCnt.
     */
    private ArrayList<String> mFilePaths = new ArrayList<>();
    /**
     * Filled only by listScreenRecsDEV, with each file's last-modified time.
     */
    private ArrayList<String> mFileDates = new ArrayList<>();

    /**
     * Index of the current clip, saved as a string under "playCnt" on each move so reopening
     * resumes at that clip; resetPlayCnt puts it back to "0".
     */
    private int playCnt = 0;
    /**
     * True only while a prev or next tap is being handled, so the arrow flash shows on taps but
     * not when completion or an error advances the clip.
     */
    private boolean showArrow;


    private ProgressBar mProgressbar;
    private VideoView mVideoView;
    private TextView mStoryDate;
    private ObjectAnimator mAnimation;
    private ImageView backArrow, pause, forwardArrow;
    private RelativeLayout next, prev;

    /**
     * Playback position in milliseconds saved by pauseVideo and sought back to by resumeVideo.
     */
    private int videoPos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashcam_video_recording_player);

        // The index is stored as a string, so it is parsed here; a missing value defaults to "0",
        // the first clip.
        playCnt = Integer.valueOf(SharedPreferencesUtils.getStringPrefs("playCnt", "0"));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String tripid = extras.getString("trip_id", null);
            // A missing or blank trip id closes the screen and resets the saved index; onCreate
            // still goes on to initViews, which then finds no clips to play.
            if (tripid != null && !tripid.equalsIgnoreCase("")) {
                listScreenRecs(tripid);
            } else {
                super.onBackPressed();
                resetPlayCnt();
            }
        } else {
            super.onBackPressed();
            resetPlayCnt();
        }

        initViews();

    }

    /**
     * Saves the position before pausing so resumeVideo can seek back, shows the pause icon fully
     * opaque, and freezes the progress animator, whose pause() needs API 19 or later.
     */
    private void pauseVideo() {
        if (mVideoView != null) {
            videoPos = mVideoView.getCurrentPosition();
            mVideoView.pause();
            pause.setAlpha(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAnimation.pause();
            }

        }
    }

    private void resumeVideo() {
        if (mVideoView != null) {
            // Seeking before start continues from the saved point; the pause icon then fades out
            // over 300 ms and the bar animation picks up where it was frozen.
            mVideoView.seekTo(videoPos);
            mVideoView.start();
            pause.setAlpha(1);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pause, "alpha", 1f, 0f);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAnimation.resume();
            }

        }
    }


    /**
     * Fills the index-aligned lists for tripID: decodes every stored alert, keeps the trip's
     * alerts whose clip file exists, then finds each clip in the folder and reads its size to
     * choose an orientation.
     */
    private void listScreenRecs(String tripID) {
        String recordingsJson = SharedPreferencesUtils.getStringPrefs("recordings", "");
        if (!recordingsJson.equalsIgnoreCase("")) {
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(recordingsJson).getAsJsonArray();
            // Reads the JSON array from last to first, but the sort below sets the final order, so
            // the reverse walk has no effect on it.
            for (int i = array.size() - 1; i >= 0; i--) {
                // Each element is turned back into JSON text and decoded on its own into an Alert.
                CameraModeFragment.Alert alert = new Gson().fromJson(array.get(i).toString(), CameraModeFragment.Alert.class);
                alerts.add(alert);
            }
            LogUtils.LOGD(TAG, "alerts size: " + alerts.size());
            Collections.sort(alerts, new SortByTime());
            // With no stored alerts at all the screen is closed and the saved index reset.
            if (alerts.size() == 0) {
                super.onBackPressed();
                resetPlayCnt();
            }
        } else {
            super.onBackPressed();
            resetPlayCnt();
        }

        // Recording folder on external storage; fileExists builds the same path, and the two must
        // agree for clips to be found.
        String path = Environment.getExternalStorageDirectory() + File.separator + "Ellis-Car Dashcam recordings";
        // Get all files from directory
        File[] files = new File(path).listFiles();

        for (int i = 0; i < alerts.size(); i++) {
            LogUtils.LOGD(TAG, alerts.get(i).tripID + " " + alerts.get(i).timestamp + "  " + alerts.get(i).type);
            if (alerts.get(i).tripID.equalsIgnoreCase(tripID)) {
                LogUtils.LOGD(TAG, "Valid alert: " + alerts.get(i).tripID + " " + alerts.get(i).timestamp);
                // Only alerts whose "<timestamp>_alert.mp4" exists enter mTimestamps and
                // mAlertsType, so the text shown for a clip always has a matching file.
                if (fileExists(alerts.get(i).timestamp)) {
                    mTimestamps.add(String.valueOf(alerts.get(i).timestamp));
                    mAlertsType.add(alerts.get(i).type);
                }

            }
        }

        // The outer loop runs over timestamps, so mFilePaths gets the same order as mTimestamps
        // and mAlertsType; for timestamps [1000, 2000] it adds "1000_alert.mp4", then
        // "2000_alert.mp4".
        for (int i = 0; i < mTimestamps.size(); i++) {
            for (int j = 0; j < files.length; j++) {
                String filePath = path + File.separator + files[j].getName();
                // Only the file named "<timestamp>_alert.mp4", the name fileExists checks, is added.
                if (files[j].getName().equals(mTimestamps.get(i) + "_alert" + ".mp4")) {
                    LogUtils.LOGD(TAG, "Valid video: " + filePath);
                    mFilePaths.add(filePath);
                    // Reads the clip's stored height and width to pick its screen orientation.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(filePath);
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        LogUtils.LOGD(TAG, "retriever release failed: " + e);
                    }
                    // Height 1280 and width 720 gives 0 (portrait); 720 by 1280, or equal sides,
                    // gives 1 (landscape).
                    if (Integer.valueOf(height) > Integer.valueOf(width)) {
                        //Store vertical videos
                        mOrientations.add(0);
                    } else {
                        //Store horizontal videos
                        mOrientations.add(1);
                    }
                }
            }
        }

        for (int i = 0; i < mOrientations.size(); i++) {
            LogUtils.LOGD(TAG, "orientation: " + String.valueOf(mOrientations.get(i)));
        }
        if (mFilePaths.size() == 0) {
            LogUtils.LOGD(TAG, "mFilePaths size = 0 close");
        }
    }


    // Lists every alert recording in the folder, without filtering by trip
    private void listScreenRecsDEV() {
        String path = Environment.getExternalStorageDirectory() + File.separator + "Ellis-Car Dashcam recordings";
        // Get all files from directory
        File[] files = new File(path).listFiles();

        // Takes every file whose path contains "alert", using the file's last-modified time as its
        // timestamp and a fixed "Overspeeding" label as its type.
        for (int j = 0; j < files.length; j++) {
            String filePath = path + "/" + files[j].getName();
            if (filePath.contains("alert")) {
                LogUtils.LOGD(TAG, filePath);
                mFilePaths.add(filePath);
                mFileDates.add(String.valueOf(files[j].lastModified()));
                mTimestamps.add(String.valueOf(files[j].lastModified()));
                mAlertsType.add("Overspeeding");
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (Integer.valueOf(height) > Integer.valueOf(width)) {
                    //Store vertical videos
                    mOrientations.add(0);
                } else {
                    //Store horizontal videos
                    mOrientations.add(1);
                }
            }
        }

        if (mFilePaths.size() == 0) {
            LogUtils.LOGD(TAG, "mFilePaths size = 0 close");
        }
    }


    /**
     * Runs only when a clip before the current one exists. Math.min pulls a saved index that is
     * past the list back in range: playCnt 5 with 3 files gives min(4, 2) = 2.
     */
    private void onPreviousVideoClicked() {
        if (playCnt > 0 && mFilePaths.size() > 0) {
            playCnt = Math.min(playCnt - 1, mFilePaths.size() - 1);
            SharedPreferencesUtils.updateStringPrefs("playCnt", String.valueOf(playCnt));
            if (showArrow) {
                backArrow.setAlpha(1);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(backArrow, "alpha", 1f, 0f);
                objectAnimator.setDuration(500);
                objectAnimator.start();
            }

            // The switch runs 300 ms later on this thread's looper and reads playCnt at that time,
            // so a second quick tap in the meantime decides which clip plays.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mOrientations.get(playCnt) != null) {
                        if (mOrientations.get(playCnt) == 0) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mStoryDate.setVisibility(View.VISIBLE);

                        }
                        if (mOrientations.get(playCnt) == 1) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        // Cancels the old animator and builds a new one, so the bar restarts from
                        // empty for this clip.
                        buildProgressContainer();
                    }


                    setProgress(mProgressbar, 0);
                    mVideoView.setVideoURI(Uri.parse(mFilePaths.get(playCnt)));
                    mVideoView.start();
                    showVideoDt(playCnt);
                    startProgresbars();
                    // Completion hands off to onNextVideoClicked, which does nothing when playCnt
                    // is already the last index.
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            onNextVideoClicked();

                        }
                    });
                }
            }, 300);
        }
    }

    /**
     * Runs only while a later clip exists: with 3 files and playCnt 2 the test 3 < 3 fails and
     * nothing happens.
     */
    private void onNextVideoClicked() {
        if (playCnt + 1 < mFilePaths.size()) {
            playCnt++;
            SharedPreferencesUtils.updateStringPrefs("playCnt", String.valueOf(playCnt));
            if (showArrow) {
                forwardArrow.setAlpha(1);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(forwardArrow, "alpha", 1f, 0f);
                objectAnimator.setDuration(500);
                objectAnimator.start();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mOrientations.get(playCnt) != null) {
                        if (mOrientations.get(playCnt) == 0) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mStoryDate.setVisibility(View.VISIBLE);
                            LogUtils.LOGD(TAG, " or: set SCREEN_ORIENTATION_PORTRAIT " + mOrientations.get(playCnt));
                        }
                        if (mOrientations.get(playCnt) == 1) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mStoryDate.setVisibility(View.VISIBLE);
                            LogUtils.LOGD(TAG, " or: set SCREEN_ORIENTATION_LANDSCAPE" + mOrientations.get(playCnt));
                        }
                        buildProgressContainer();
                    }

                    for (int j = 0; j < mFilePaths.size(); j++) {
                        if (j < playCnt) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mAnimation.pause();
                            }
                            setProgress(mProgressbar, PROGRESSBAR_MAX);
                        }
                    }

                    setProgress(mProgressbar, 0);
                    mVideoView.setVideoURI(Uri.parse(mFilePaths.get(playCnt)));
                    // A clip that fails to play is skipped through mOnErrorListener.
                    mVideoView.setOnErrorListener(mOnErrorListener);
                    mVideoView.start();
                    showVideoDt(playCnt);
                    startProgresbars();
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // After the last clip the screen closes; the overridden onBackPressed
                            // already resets the saved index, and the second reset writes the same
                            // values.
                            if (playCnt == mFilePaths.size() - 1) {
                                onBackPressed();
                                resetPlayCnt();

                            } else {
                                onNextVideoClicked();

                            }
                        }
                    });


                }
            }, 300);
        }
    }

    /**
     * Skips to the next clip on any playback error. Returning true marks the error as handled, so
     * MediaPlayer does not also call the completion listener.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            LogUtils.LOGD(TAG, "FILE NOT FOUND !!! SKIP");
            onNextVideoClicked();

            return true;
        }
    };

    /**
     * Parses time as epoch milliseconds and formats it in the device locale and time zone, then
     * shows the alert type on the first line and the date and time on the second.
     */
    private void setDate(String alertType, String time) {
        Timestamp stamp = new Timestamp(Long.valueOf(time));
        Date date = new Date(stamp.getTime());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss", Locale.getDefault());
        String sdate = sdf.format(date);
        LogUtils.LOGD(TAG, " setDate" + alertType + " " + sdate);
        mStoryDate.setText(alertType + "\n" + sdate);
        mStoryDate.setText(alertType + "\n" + sdate);

    }

    /**
     * Needs buildProgressContainer to have run first, since that is where mAnimation is created;
     * it restarts the bar from empty.
     */
    private void startProgresbars() {
        setProgress(mProgressbar, 0);
        LogUtils.LOGD(TAG, "start animation ......");

        mAnimation.start();
    }

    private void setProgress(ProgressBar progressBar, int prog) {

        progressBar.setProgress(prog);
    }

    /**
     * Cancels any running animator, clears the bar and builds, without starting, an animator from
     * 0 to PROGRESSBAR_MAX over 16400 ms. ObjectAnimator eases in and out by default, but the
     * curve is symmetric, so the bar is at 5000 after 8200 ms.
     */
    private void buildProgressContainer() {
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        mProgressbar.setMax(PROGRESSBAR_MAX);
        mProgressbar.setProgress(0);
        mProgressbar.setProgressDrawable(getResources().getDrawable(R.drawable.stories_progress_drawable));
        mAnimation = ObjectAnimator.ofInt (mProgressbar, "progress", mProgressbar.getProgress(), PROGRESSBAR_MAX);
        mAnimation.setDuration(16400);
    }

    /**
     * Finds the views, builds the animator before anything can start it, wires tap and touch
     * handling, runs the one-time tutorial, then starts the clip at the saved index when that
     * index is valid.
     */
    private void initViews() {
        hideSysBars();
        mProgressbar = (ProgressBar) findViewById(R.id.progressBarHighlights);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        backArrow = (ImageView) findViewById(R.id.backwardArrow);
        pause = (ImageView) findViewById(R.id.pause);
        forwardArrow = (ImageView) findViewById(R.id.forwardArrow);
        mStoryDate = (TextView) findViewById(R.id.story_info_text);
        prev = (RelativeLayout) findViewById(R.id.prev);
        next = (RelativeLayout) findViewById(R.id.next);


        buildProgressContainer();

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set only around the synchronous part of the call; the delayed clip
                // switch does not read it.
                showArrow = true;
                onPreviousVideoClicked();
                showArrow = false;
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArrow = true;
                onNextVideoClicked();
                showArrow = false;
            }
        });

        showArrowsFirstTime();

        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseVideo();
            }
        });

        // A saved index from an earlier session may be past the end of this trip's list; in that
        // case nothing plays.
        if (mFilePaths.size() > 0 && mFilePaths.size() > playCnt && mFilePaths.get(playCnt) != null) {

            if (mOrientations.get(playCnt) != null) {
                if (mOrientations.get(playCnt) == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mStoryDate.setVisibility(View.VISIBLE);
                } else if (mOrientations.get(playCnt) == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mStoryDate.setVisibility(View.VISIBLE);
                }

                buildProgressContainer();
            }
            mVideoView.setVideoURI(Uri.parse(mFilePaths.get(playCnt)));
            mVideoView.start();
            showVideoDt(playCnt);
            startProgresbars();
            // Completion here either closes the screen after the last clip or advances to the next
            // one.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playCnt == mFilePaths.size() - 1) {
                        onBackPressed();
                        resetPlayCnt();

                    } else {
                        onNextVideoClicked();
                    }
                }
            });
        }

        // Applies the font from TypeKit to the date and type text.
        mStoryDate.setTypeface(new TypeKit(this).Michroma());
        mStoryDate.setTypeface(new TypeKit(this).Michroma());
        mVideoView.setOnTouchListener(new MyOnTouchListener());

    }

    private void showVideoDt(int playCnt) {
        setDate(mAlertsType.get(playCnt), mTimestamps.get(playCnt));
    }

    /**
     * Press pauses playback and the bar, and release resumes both. Other actions are ignored, and
     * every event is consumed.
     */
    class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN: {

                    pauseVideo();
                    LogUtils.LOGD(TAG, "0");

                    return true;
                }
                case MotionEvent.ACTION_UP:
                    LogUtils.LOGD(TAG, "1");
                    //RESUME
                    resumeVideo();

            }
            return true;
        }

    }

    /**
     * Hides the status and navigation bars in sticky immersive mode and sets the window to
     * fullscreen; onPause undoes this through showSystemUI.
     */
    private void hideSysBars() {

        View decorView = getWindow().getDecorView();
        // Hide both the navigation bar and the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(uiOptions);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Keeps the stable layout flags but drops the hide-navigation and fullscreen flags and clears
     * FLAG_FULLSCREEN, so the system bars come back when the screen is left.
     */
    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        // Show the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


    }

    /**
     * Width of the default display in pixels, read with Display.getSize.
     */
    private int getScreenW() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Height of the default display in pixels, read with Display.getSize.
     */
    private int getScreenH() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }


    @Override
    public void onPause() {
        super.onPause();
        showSystemUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Sets the saved index back to "0" and re-enables the arrow tutorial, so the next opening
     * starts at the first clip and shows the hints again.
     */
    private void resetPlayCnt() {
        SharedPreferencesUtils.updateStringPrefs("playCnt", "0");
        SharedPreferencesUtils.updateBoolPrefs("showPlayerTutorial", true);

    }

    /**
     * Every back press, including the automatic close after the last clip, also resets the saved
     * index and tutorial flag.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resetPlayCnt();
    }

    /**
     * True when "<timestamp>_alert.mp4" exists in the recording folder; timestamp 1500 checks
     * "1500_alert.mp4".
     */
    private boolean fileExists(long timestamp) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Ellis-Car Dashcam recordings" + File.separator + timestamp + "_alert" + ".mp4");
        LogUtils.LOGD(TAG, "EXISTS ?" + file.getPath());
        return file.exists();
    }

    /**
     * Runs only when starting at the first clip with the tutorial flag set: it fades all three
     * icons over 800 ms and shows hint backgrounds on both tap areas. Clearing the flag afterwards
     * keeps it from showing again until resetPlayCnt sets it back.
     */
    private void showArrowsFirstTime() {
        boolean showPlayerTutorial = SharedPreferencesUtils.getBoolPrefs("showPlayerTutorial", true);
        if (playCnt == 0 && showPlayerTutorial) {
            backArrow.setAlpha(1);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(backArrow, "alpha", 1f, 0f);
            objectAnimator.setDuration(800);
            objectAnimator.start();

            pause.setAlpha(1);
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(pause, "alpha", 1f, 0f);
            objectAnimator1.setDuration(800);
            objectAnimator1.start();

            forwardArrow.setAlpha(1);
            ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(forwardArrow, "alpha", 1f, 0f);
            objectAnimator3.setDuration(800);
            objectAnimator3.start();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                prev.setBackground(getResources().getDrawable(R.drawable.highlights_vertical_right));
                next.setBackground(getResources().getDrawable(R.drawable.highlights_vertical_left));
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Resource id 0 removes the hint backgrounds 700 ms after they appear.
                    next.setBackgroundResource(0);
                    prev.setBackgroundResource(0);
                }
            }, 700);

            SharedPreferencesUtils.updateBoolPrefs("showPlayerTutorial", false);

        }

    }


}
