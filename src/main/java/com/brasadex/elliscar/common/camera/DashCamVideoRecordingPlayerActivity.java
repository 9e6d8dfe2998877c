/*
 * Plays back the dash-cam recordings whose file-name timestamps fall between the start and end
 * timestamps passed in the intent extras, one file after another, with a speedometer needle, a
 * risk bar and an info caption kept in step with playback. onCreate fills mFilePaths and
 * mOrientations through listScreenRecs, then initViews binds the views and starts the file at
 * playCnt. Next and previous taps, clip completion and playback errors move playCnt and reload.
 * For each file, setUpStoryData reads the sequence bounds, alert type and driving data. A
 * once-a-second handler loop then maps elapsed wall-clock time onto that data. Each reload must
 * call setUpStoryData, then buildProgressContainer, then startProgressBars, because each step uses
 * what the one before it set.
 */
package com.brasadex.elliscar.common.camera;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.camera.CameraDataModelImpl;
import com.brasadex.elliscar.model.camera.objects.AlertEvent;
import com.brasadex.elliscar.model.camera.objects.DrivingBehaviourData;
import com.brasadex.elliscar.ui.emergency.TypeKit;
import com.brasadex.elliscar.ui.main.fragments.RealTime.CameraModeFragment;
import com.brasadex.elliscar.utils.CompressedImageTask;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import static com.brasadex.elliscar.common.LogUtils.LOGD;

public class DashCamVideoRecordingPlayerActivity extends AppCompatActivity {
    private static final String TAG = "DashCamVideoRecordingPlayerActivity";
    private VideoView mVideoView;
    private ArrayList<CameraModeFragment.Alert> alerts = new ArrayList<>();
    /**
     * Playback position in milliseconds, saved by pauseVideo and sought back to by resumeVideo.
     */
    private int videoPos;

    ProgressBar riskBar;

    private ProgressBar mProgressbar;
    private ImageView backArrow;
    private ImageView forwardArrow;
    private ImageView pause;
    private TextView mStoryDate;
    private RelativeLayout prev;
    private RelativeLayout next;
    private ObjectAnimator mAnimation;

    private ImageView speedometer;
    private ImageView needle;
    private ImageView speedSignGreen, speedSignOrange, speedSignRed;

    private RelativeLayout riskLevel;
    private TextView speedLimitTextView;
    private TextView speedCurrentTextView;
    private TextView kmhTextView;
    private RelativeLayout riskText;
    private boolean showArrow;
    private ObjectAnimator currentAnimation;

    private CameraDataModelImpl model;
    Handler speedAndRiskLoopHandler;
    Runnable speedAndRiskLoopRunnable;
    private DrivingBehaviourData [] currentDrivingBehaviourData;
    /**
     * Parallel to mFilePaths: 1 when the video is taller than wide, otherwise 0. Both lists are
     * appended together in listScreenRecs, so the same playCnt indexes both.
     */
    private ArrayList<Integer> mOrientations = new ArrayList<Integer>();
    private ArrayList<String> mTimestamps = new ArrayList<String>();
    private ArrayList<String> mAlertsType = new ArrayList<String>();

    private ArrayList<String> mFilePaths = new ArrayList<String>();
    private ArrayList<String> mFileDates = new ArrayList<String>();

    /**
     * Zero-based index of the playing file in mFilePaths and mOrientations. The next and previous
     * guards keep it between 0 and the last index.
     */
    private int playCnt = 0;

    /**
     * Sequence start in epoch milliseconds, parsed from the file name by setUpStoryData. It is the
     * base that the speed and risk loop adds elapsed time to.
     */
    long currentTimestampStart;
    /**
     * Clip length in milliseconds from the file metadata. It is used as both the progress bar
     * maximum and the progress animation duration.
     */
    long currentSequenceDuration;
    /**
     * Wall-clock milliseconds played in the current file. The loop and pauseVideo update it, and
     * setUpStoryData resets it to 0.
     */
    long playedDurationOfCurrentSequence;
    String currentAlertType;

    /**
     * Wall-clock time at which the current file would have started had it never been paused. For
     * example: started at 10000, paused at 13000 (3000 played), resumed at 20000. resumeVideo then
     * sets this to 17000, so at 21000 the elapsed time reads 4000 and the pause is excluded.
     */
    long timestampOfStartOfCurrentSequence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls depend on it.
        setContentView(R.layout.activity_dashcam_video_recording_player);

        playCnt = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras default to 0, and 0 fails the positive check below.
            long startTimestamp = extras.getLong("start_timestamp", 0);
            long endTimestamp = extras.getLong("end_timestamp", 0);

            // Both bounds must be positive. Otherwise super.onBackPressed only asks the activity
            // to close; execution still reaches initViews, which starts nothing while mFilePaths
            // is empty.
            if(startTimestamp > 0 && endTimestamp > 0) {
                listScreenRecs(startTimestamp, endTimestamp);
            } else super.onBackPressed();
        } else super.onBackPressed();
        // Runs after listScreenRecs because initViews starts the file at playCnt when any file was
        // found.
        initViews();

    }

    // This snippet pauses the current video playback and captures the current playback position
    private void pauseVideo() {
        // Elapsed time is captured here so resumeVideo can rebuild
        // timestampOfStartOfCurrentSequence from it.
        playedDurationOfCurrentSequence = System.currentTimeMillis() - timestampOfStartOfCurrentSequence;
        if (mVideoView != null && mAnimation != null) {
            videoPos = mVideoView.getCurrentPosition();
            mVideoView.pause();
            // The pause icon stays fully visible while paused; resumeVideo fades it out again.
            pause.setAlpha(1f);

            // Freezes the progress bar animation at its current value so it matches the paused
            // video.
            mAnimation.pause();
        }
    }

    // This snippet continues the video playback from the captured position
    private void resumeVideo() {
        if (mVideoView != null && mAnimation != null) {
            mVideoView.seekTo(videoPos);
            mVideoView.start();

            // Moves the virtual start time back by the amount already played, so the loop's
            // elapsed time continues from where the pause left it.
            timestampOfStartOfCurrentSequence = System.currentTimeMillis() - playedDurationOfCurrentSequence;
            // Restarts the speed and risk loop, which the touch-down handler removed before
            // pausing.
            launchDrivingBehaviourSpeedAndRiskLoop(currentTimestampStart);

            pause.setAlpha(1f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(pause, "alpha", 1f, 0f);
            animator.setDuration(300);
            animator.start();
            mAnimation.resume();
        }
    }

    /**
     * Scans DashCamRecordings on external storage and keeps each file whose name timestamp is in
     * range and whose metadata has both width and height. A file that fails is skipped from both
     * lists, so they stay the same length.
     */
    private void listScreenRecs(long startTimestamp, long endTimestamp) {
        File file = new File(Environment.getExternalStorageDirectory(), "DashCamRecordings");
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null when the path is not a readable directory. An empty array
            // lets the loop run zero times instead.
            if (files == null) files = new File[0];

            // On API 24 and above the files are sorted oldest-modified first. Below that,
            // Comparator.comparingLong is unavailable and the listFiles order is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Arrays.sort(files, Comparator.comparingLong(File::lastModified));

            for (File f : files) {
                boolean validVideo = isVideoContained(f, startTimestamp, endTimestamp);
                if(validVideo){
                    // A new retriever is made for each file; the finally block releases it whether
                    // or not reading succeeds.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try{
                        String videoFilePath = f.getAbsolutePath();
                        retriever.setDataSource(videoFilePath);

                        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                        // A file missing either dimension is not added, so it never appears in
                        // playback.
                        if(height != null && width != null) {
                            mFilePaths.add(videoFilePath);

                            // Example: height 1080 and width 1920 give 0 (landscape). Equal
                            // dimensions also give 0, because the test is strictly greater.
                            if (Integer.valueOf(height) > Integer.valueOf(width))
                                mOrientations.add(1/* portrait */);
                            else
                                mOrientations.add(0 /* landscape */);
                        }
                    } catch (Exception e) {
                        // Any exception, such as setDataSource failing or a dimension that is not
                        // an integer, skips this file.
                        LOGD(TAG, "file might be corrupted error ="+ e);
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            LOGD(TAG, "retriever release error =" + e);
                        }
                    }
                }
            }
        }

        for(int x=0; x < mOrientations.size();x++){
            LOGD(TAG, "orientation: "+String.valueOf(mOrientations.get(x)));
        }
        // Only logs. With an empty list, the guard in initViews skips playback.
        if(mFilePaths.size() == 0) LOGD(TAG, "mFilePaths size = 0 close");
    }

    /**
     * Drops the last four characters (an extension such as .mp4) and parses the rest as epoch
     * milliseconds, with both bounds inclusive. For example, "1500000.mp4" in range 1000000 to
     * 1500000 is true. "clip.mp4" throws NumberFormatException, and a name shorter than four
     * characters throws IndexOutOfBoundsException; both return false.
     */
    private boolean isVideoContained(File f, long startTimestamp, long endTimestamp) {
        String filename = f.getName();
        long fileTimestamp;
        try {
            String fileTimestampString = filename.substring(0,filename.length()-4);
            fileTimestamp = Long.parseLong(fileTimestampString);
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return false;
        }

        return fileTimestamp >= startTimestamp && fileTimestamp <= endTimestamp;
    }

    /**
     * Does nothing on the first file. Otherwise it steps playCnt back and, 300 ms later on the
     * main thread, applies that file's orientation, reloads its data and restarts video, loop and
     * progress bar.
     */
    private void onPreviousVideoClicked() {
        if (playCnt > 0) {
            playCnt--;
            // showArrow is true only inside the tap handlers, so the arrow flashes for taps and
            // not for automatic calls.
            if (showArrow) {
                backArrow.setAlpha(1f);
                ObjectAnimator animator = ObjectAnimator.ofFloat(backArrow, "alpha", 1f, 0f);
                animator.setDuration(500);
                animator.start();
            }
            // play  video
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mOrientations.get(playCnt) != null) {
                        LOGD(TAG, "mOrientations = " + String.valueOf(mOrientations));
                        // The Integer from the list is unboxed for the comparisons with 0 and 1.
                        if (mOrientations.get(playCnt) == 0) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mStoryDate.setVisibility(View.VISIBLE);
                        }
                        if (mOrientations.get(playCnt) == 1) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }

                    // Set before setUpStoryData, which resets the played duration, so the loop
                    // starts counting from zero.
                    timestampOfStartOfCurrentSequence = System.currentTimeMillis();

                    // setUpStoryData sets currentSequenceDuration, which buildProgressContainer
                    // reads to build mAnimation, which startProgressBars then starts.
                    setUpStoryData();
                    buildProgressContainer();

                    mVideoView.setVideoURI(Uri.parse(mFilePaths.get(playCnt)));
                    mVideoView.setOnErrorListener(mOnErrorListener);
                    mVideoView.start();
                    launchDrivingBehaviourSpeedAndRiskLoop(currentTimestampStart);

                    startProgressBars();
                    // This completion listener calls onNextVideoClicked, whose guard does nothing
                    // when playCnt is already the last index.
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            onNextVideoClicked();
                        }
                    });
                }
            }, 300);
        }
    }

    /**
     * Steps to the next file only when one exists. Taps, the completion listeners and
     * mOnErrorListener all call it. The reload runs 300 ms later in the same order as
     * onPreviousVideoClicked.
     */
    private void onNextVideoClicked() {
        if (playCnt + 1 < mFilePaths.size()) {
            playCnt++;
            if (showArrow) {
                forwardArrow.setAlpha(1f);
                ObjectAnimator animator = ObjectAnimator.ofFloat(forwardArrow, "alpha", 1f, 0f);
                animator.setDuration(500);
                animator.start();
            }

            // play  video
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mOrientations.get(playCnt) != null) {
                        LOGD(TAG, "mOrientations = " + String.valueOf(mOrientations));
                        if (mOrientations.get(playCnt) == 0) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mStoryDate.setVisibility(View.VISIBLE);
                            LOGD(TAG, " or: set SCREEN_ORIENTATION_LANDSCAPE" + mOrientations.get(playCnt));
                        }
                        if (mOrientations.get(playCnt) == 1) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mStoryDate.setVisibility(View.VISIBLE);
                            LOGD(TAG, " or: set SCREEN_ORIENTATION_PORTRAIT " + mOrientations.get(playCnt));
                        }
                    }

                    // Runs playCnt times, pausing mAnimation and setting the bar to
                    // currentSequenceDuration. That value still belongs to the previous file,
                    // because setUpStoryData runs afterwards.
                    for (int x = 0; x < mFilePaths.size(); x++)
                        if (x < playCnt) {
                            mAnimation.pause();
                            setProgress(mProgressbar, (int) currentSequenceDuration);
                        }

                    setUpStoryData();
                    buildProgressContainer();

                    timestampOfStartOfCurrentSequence = System.currentTimeMillis();
                    LOGD(TAG, "file = " + Uri.parse(mFilePaths.get(playCnt)));
                    mVideoView.setVideoURI(Uri.parse(mFilePaths.get(playCnt)));
                    mVideoView.setOnErrorListener(mOnErrorListener);

                    mVideoView.start();
                    launchDrivingBehaviourSpeedAndRiskLoop(currentTimestampStart);

                    startProgressBars();

                    // At the last file, completion closes the activity; otherwise it advances, and
                    // the new file installs its own listener.
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (playCnt == mFilePaths.size() - 1) {
                                onBackPressed();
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
     * Builds a three-line caption: alert type, the given epoch milliseconds formatted in the
     * default locale and time zone, and "playCnt / total". The caption is cleared only when the
     * alert type is null and the timestamp is 0.
     */
    private void setStoryInfoText(String currentAlertType, long currentTimestamp) {
        if(currentAlertType != null || currentTimestamp != 0) {
            Timestamp ts = new Timestamp(currentTimestamp);
            Date date = new Date(ts.getTime());
            SimpleDateFormat simpl = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss", Locale.getDefault());
            String dt = simpl.format(date);

            LOGD(TAG, " setStoryInfoText" + currentAlertType + " " + dt);
            // Uses the zero-based playCnt, so the second of five files reads "1 / 5".
            String paging = playCnt + " / " + mFilePaths.size();
            mStoryDate.setText(String.format("%s\n%s\n%s", currentAlertType, dt, paging));
        } else mStoryDate.setText("");
    }

    /**
     * Needs buildProgressContainer to have run first, since it starts whatever animator mAnimation
     * holds.
     */
    private void startProgressBars() {
        setProgress(mProgressbar, 0);

        LOGD(TAG, "start animation ......");
        mAnimation.start();
    }

    private void setProgress(ProgressBar progressBar, int value) {
        progressBar.setProgress(value);
    }

    /**
     * Cancels the previous animator so it stops writing progress, then sets one bar unit per
     * millisecond of clip. For example, a 60000 ms clip gets max 60000 and an animation from 0 to
     * 60000 over 60 s, so the bar fills in real time.
     */
    private void buildProgressContainer(){
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        mProgressbar.setMax((int)currentSequenceDuration);

        mProgressbar.setProgress(0);
        mProgressbar.setProgressDrawable(getResources().getDrawable(R.drawable.stories_progress_drawable));

        mAnimation = ObjectAnimator.ofInt(mProgressbar, "progress", mProgressbar.getProgress(), (int)currentSequenceDuration);
        mAnimation.setDuration(currentSequenceDuration);
    }

    private void initViews() {
        // Hides the system bars before the views are bound.
        hideSysBars();

        mProgressbar = findViewById(R.id.progressBarHighlights);
        mVideoView = findViewById(R.id.video_view);
        backArrow = findViewById(R.id.backwardArrow);
        pause = findViewById(R.id.pause);
        forwardArrow = findViewById(R.id.forwardArrow);
        mStoryDate = findViewById(R.id.story_info_text);
        prev = findViewById(R.id.prev);
        next = findViewById(R.id.next);

        riskBar = findViewById(R.id.riskBar);
        // A 0 to 100 scale, matching animateRiskBar's risk times 100.
        riskBar.setMax(100);

        speedometer = findViewById(R.id.speedometer);
        needle = findViewById(R.id.needle);
        speedSignGreen = findViewById(R.id.speed_sign_green);
        speedSignOrange = findViewById(R.id.speed_sign_orange);
        speedSignRed = findViewById(R.id.speed_sign_red);

        speedLimitTextView = findViewById(R.id.speed_limit);
        speedLimitTextView.bringToFront();
        speedCurrentTextView = findViewById(R.id.speed_current);
        kmhTextView = findViewById(R.id.kmh);
        riskLevel = findViewById(R.id.risk_level);
        riskText = findViewById(R.id.riskBackgroundImage);
        new CompressedImageTask(speedometer, R.drawable.speedometer); // speedometer image resource call

        // Needle placement follows the orientation at creation time. A later
        // setRequestedOrientation does not call positionNeedle again here.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        positionNeedle(isLandscape);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArrow = true;
                onPreviousVideoClicked();
                showArrow = false;
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the loop only when a next file exists. At the last file onNextVideoClicked
                // does nothing, so the loop keeps running.
                if (speedAndRiskLoopHandler != null && playCnt + 1 < mFilePaths.size()) {
                    speedAndRiskLoopHandler.removeCallbacks(speedAndRiskLoopRunnable);
                    speedAndRiskLoopHandler = null;
                }

                showArrow = true;
                onNextVideoClicked();
                showArrow = false;
            }
        });
        // Runs once at startup while playCnt is 0, flashing the controls as a hint.
        showArrowsFirstTime();

        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseVideo();
            }
        });

        // play  video
        if (mFilePaths.size() > 0 && mFilePaths.size() > playCnt && mFilePaths.get(playCnt) != null) {
            if (mOrientations.get(playCnt) != null) {
                LOGD(TAG, "mOrientations = " + String.valueOf(mOrientations));
                if (mOrientations.get(playCnt) == 1) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mStoryDate.setVisibility(View.VISIBLE);
                } else if (mOrientations.get(playCnt) == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mStoryDate.setVisibility(View.VISIBLE);
                }
            }
            // Same reload order as onNextVideoClicked, without the 300 ms delay.
            timestampOfStartOfCurrentSequence = System.currentTimeMillis();
            setUpStoryData();
            buildProgressContainer();

            LOGD(TAG, "file = " + Uri.parse(mFilePaths.get(playCnt)));
            mVideoView.setVideoURI(Uri.parse(mFilePaths.get(playCnt)));
            mVideoView.setOnErrorListener(mOnErrorListener);

            mVideoView.start();
            launchDrivingBehaviourSpeedAndRiskLoop(currentTimestampStart);

            startProgressBars();
            // Completion at the last file closes the activity; otherwise it moves to the next
            // file.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (playCnt == mFilePaths.size() - 1) {
                        onBackPressed();
                    } else {
                        onNextVideoClicked();
                    }
                }
            });
        }

        mStoryDate.setTypeface(new TypeKit(this).Michroma());
        mStoryDate.setTypeface(new TypeKit(this).Michroma());

        // Press pauses and release resumes. onTouch returns true, so this listener consumes every
        // touch on the video view.
        MyOnTouchListener myOnTouchListener = new MyOnTouchListener();
        mVideoView.setOnTouchListener(myOnTouchListener);
    }

    /**
     * Stops any running loop, then reads the current file's bounds, alert type and driving data.
     * The alert type is taken from the first alert in this sequence, otherwise from the first
     * alert of the next file. It is set to "" only when there is no next file; if the next file
     * has no alerts either, the previous value is kept.
     */
    private void setUpStoryData() {
        if (speedAndRiskLoopHandler != null) {
            speedAndRiskLoopHandler.removeCallbacks(speedAndRiskLoopRunnable);
            speedAndRiskLoopHandler = null;
        }

        // A new model is created for each file loaded.
        model = new CameraDataModelImpl(this.getApplicationContext());

        LOGD(TAG, "playCnt = " + playCnt);
        Pair<Long, Long> currentTimestampPair = getStartAndEndTimestampsOfSequence(new File(mFilePaths.get(playCnt)));
        currentTimestampStart = currentTimestampPair.first;
        // Example: (1500000, 1560000) gives start 1500000 and duration 60000.
        currentSequenceDuration = currentTimestampPair.second - currentTimestampPair.first;

        // Alerts are queried over this sequence's start-to-end span.
        AlertEvent[] alertEvents = model.readAlertEvents(currentTimestampPair.first, currentTimestampPair.second);
        if (alertEvents != null && alertEvents.length > 0) {
            currentAlertType = getAlertTypeString(alertEvents[0].getAlertEventType());
        } else {
            if (mFilePaths.size() > playCnt + 1) {
                Pair<Long, Long> nextTimestampPair = getStartAndEndTimestampsOfSequence(new File(mFilePaths.get(playCnt + 1)));
                alertEvents = model.readAlertEvents(nextTimestampPair.first, nextTimestampPair.second);
                if (alertEvents != null && alertEvents.length > 0) {
                    currentAlertType = getAlertTypeString(alertEvents[0].getAlertEventType());
                }
            } else {
                currentAlertType = "";
            }
        }
        // The loop's findCorrespondingDrivingData searches this array.
        currentDrivingBehaviourData = model.readDrivingBehaviourEvents(currentTimestampPair.first, currentTimestampPair.second);

        // when switching between videos, default start speedometer and risk levels to 0; the text
        // shows this video's start time and alert, so it is written once they are read, and
        // nothing of this video has played yet.
        playedDurationOfCurrentSequence = 0;
        updateSpeedometerValue(0, 0);
    }

    /**
     * Treats the file name as the sequence start and adds the metadata duration to get the end.
     * For example, "1500000.mp4" lasting 60000 ms gives (1500000, 1560000). The same file name is
     * read as the file timestamp in isVideoContained.
     */
    public Pair<Long, Long> getStartAndEndTimestampsOfSequence(File file) {
        String filename = file.getName();
        String startTimestampString = filename.substring(0, filename.length() - 4); // need to remove the last 4 letters according to file naming logic (e.g. .mp4)

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String duration;
        try {
            // Any setDataSource failure propagates to the caller; the finally block still releases
            // the retriever.
            mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.fromFile(file));
            duration = mediaMetadataRetriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                LOGD(TAG, "retriever release error =" + e);
            }
        }

        // If the metadata has no duration, parseLong(null) throws NumberFormatException, which
        // also propagates.
        long durationLong = Long.parseLong(duration);
        Long startTimestamp = Long.valueOf(startTimestampString);
        Long endTimestamp = startTimestamp + durationLong;

        return new Pair<>(startTimestamp, endTimestamp);
    }

    /**
     * Creates a Handler on the calling thread's looper and stores the handler and runnable in
     * fields, so removeCallbacks on them stops the loop. Each tick adds the elapsed wall-clock
     * time to startTime. For example, startTime 1500000 with 2500 ms elapsed looks up 1502500. The
     * display updates only when a record matches.
     */
    public void launchDrivingBehaviourSpeedAndRiskLoop(long startTime) {
        // the runnable re-posts itself every second to keep speed and risk in sync with playback
        speedAndRiskLoopHandler = new Handler();
        speedAndRiskLoopRunnable = new Runnable() {
            @Override
            public void run() {
                playedDurationOfCurrentSequence = System.currentTimeMillis() - timestampOfStartOfCurrentSequence;
                long currentTimestamp = startTime + playedDurationOfCurrentSequence;
                LOGD(TAG, "findCorrespondingDrivingData =  " + currentTimestamp);
                DrivingBehaviourData calculatedData = findCorrespondingDrivingData(startTime + playedDurationOfCurrentSequence);
                if(calculatedData != null){
                    updateSpeedometerValue(calculatedData.getSpeed(), calculatedData.getRisk());
                }
                // Re-posts through the field, so a removeCallbacks that already ran stops all
                // further ticks.
                speedAndRiskLoopHandler.postDelayed(speedAndRiskLoopRunnable, 1000);
            }
        };

        // The first tick runs at once instead of after a second.
        speedAndRiskLoopHandler.postDelayed(speedAndRiskLoopRunnable, 0);
    }

    /**
     * A linear scan that returns the first record strictly less than 1000 ms away on either side,
     * or null. For example, a record at 1502000 matches a query at 1502500 (500 apart) but not one
     * at 1503000 (exactly 1000). The array must be non-null.
     */
    private DrivingBehaviourData findCorrespondingDrivingData(long currentTime) {
        for (int i = 0; i < currentDrivingBehaviourData.length; i++){
            if(Math.abs(currentDrivingBehaviourData[i].getTimestamp() - currentTime) < 1000){
                return currentDrivingBehaviourData[i];
            }
        }
        return null;
    }

    private void updateSpeedometerValue(final double newSpeedValue, final double newRiskValue) {
        // runOnUiThread runs the block straight away when already on the main thread, and posts it
        // otherwise.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speedCurrentTextView.setText(String.valueOf(newSpeedValue));
                // The risk value is shown in speedLimitTextView.
                speedLimitTextView.setText(String.valueOf(newRiskValue));
                // The caption time advances with playback: sequence start plus the milliseconds
                // played.
                setStoryInfoText(currentAlertType, currentTimestampStart + playedDurationOfCurrentSequence);

                // move the needle and update the risk bar
                animateNeedleTo((float)newSpeedValue);
                animateRiskBar(newRiskValue);
            }
        });
    }

    /**
     * Scales risk to the 0 to 100 bar and animates from the current progress over 500 ms. For
     * example, 0.37 becomes 37. Zero or negative risk animates to 0, and ProgressBar clamps values
     * above its max.
     */
    private void animateRiskBar(double riskLevel) {
        if (riskLevel > 0) {
            int riskPointInt = (int) (riskLevel * 100);
            ObjectAnimator animation = ObjectAnimator.ofInt(riskBar, "progress", riskPointInt);
            animation.setDuration(500); // 0.5 second
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            ObjectAnimator animation = ObjectAnimator.ofInt(riskBar, "progress", 0);
            animation.setDuration(500); // 0.5 second
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
    }

    /**
     * Piecewise-linear map from speed to needle degrees, with results truncated toward zero. For
     * example, 0 gives -139, 100 gives 0, 180 gives 55 (0.69 × 80 = 55.2), 260 gives 111, and 300
     * or more gives 139.
     */
    private int speedToAngle(float speed) {
        if (speed < 100) {
            return (int) (-139 + 1.38f * speed);
        } else if (speed < 260) {
            return (int) (0.69f * (speed - 100));
        } else if (speed < 300) {
            return (int) (111 + 0.345f * (speed - 260));
        } else {
            return 139;
        }
    }

    /**
     * Rotates the needle from its current rotation, truncated to int, to the angle for the new
     * speed over 1000 ms with deceleration. The pivot is the centre of the measured size, which is
     * 0 by 0 before the first layout pass.
     */
    public void animateNeedleTo(float newSpeedValue) {
        if (currentAnimation != null) {
            needle.clearAnimation();
        }
        int height = needle.getMeasuredHeight();
        int width = needle.getMeasuredWidth();
        int fromAngleD  = (int) (needle.getRotation());
        int toAngleD = speedToAngle(newSpeedValue);
        currentAnimation = ObjectAnimator.ofFloat(needle, "rotation", fromAngleD, toAngleD);
        currentAnimation.setDuration(1000);
        needle.setPivotX(width / 2);
        needle.setPivotY(height / 2);
        currentAnimation.setInterpolator(new DecelerateInterpolator((float) 1));
        // Overwrites the text set in updateSpeedometerValue with the truncated integer, so 57.4
        // shows as 57.
        speedCurrentTextView.setText(String.valueOf((int) newSpeedValue));
        currentAnimation.start();
    }

    /**
     * Portrait uses dimension resources and anchors the needle to the parent bottom. Landscape
     * uses fixed 175 by 175 pixel params, clears the parent-bottom rule with 0, and aligns all
     * four edges to the speedometer so the needle overlays it.
     */
    private void positionNeedle(boolean isLandscape) {
        if (!isLandscape) {
            Resources resources = getResources();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)resources.getDimension(R.dimen.needleWidthBottom), (int)resources.getDimension(R.dimen.needleHeightBottom));
            needle.setPadding((int)resources.getDimension(R.dimen.needlePaddingBottom), (int)resources.getDimension(R.dimen.needlePaddingBottom), (int)resources.getDimension(R.dimen.needlePaddingBottom), (int)resources.getDimension(R.dimen.needlePaddingBottom));
            layoutParams.leftMargin = (int)resources.getDimension(R.dimen.needleMarginLeftBottom);
            layoutParams.topMargin = (int)resources.getDimension(R.dimen.needleMarginTopBottom);
            layoutParams.bottomMargin = (int)resources.getDimension(R.dimen.needleMarginBottomBottom);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            needle.setLayoutParams(layoutParams);
        } else {
            Resources resources = getResources();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(175, 175);
            layoutParams.topMargin = 10;
            needle.setPadding((int)resources.getDimension(R.dimen.needlePaddingBottom), (int)resources.getDimension(R.dimen.needlePaddingBottom), (int)resources.getDimension(R.dimen.needlePaddingBottom), (int)resources.getDimension(R.dimen.needlePaddingBottom));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.speedometer);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.speedometer);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.speedometer);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.speedometer);
            needle.setLayoutParams(layoutParams);
        }
    }

    /**
     * Any type other than overspeeding or tailgating, including unknown values, maps to the manual
     * event string.
     */
    private String getAlertTypeString(int alertEventType) {
        switch (alertEventType) {
            case BaseConstants.CAMERA_ALERT_TYPES.ALERT_OVERSPEEDING_VALUE:
                return getString(R.string.overspeeding_alert);
            case BaseConstants.CAMERA_ALERT_TYPES.ALERT_TAILGATING_VALUE:
                return getString(R.string.tail_gating_alert);
            default:
                return getString(R.string.manual_event_alert);
        }
    }

    /**
     * Sticky immersive mode: a swipe shows the bars briefly and they hide again by themselves.
     */
    private void hideSysBars() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        getWindow().addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }

    /**
     * Keeps the stable layout flags but drops the fullscreen and hide-navigation flags, so the
     * system bars show again while paused.
     */
    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        getWindow().clearFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
    }

    /**
     * Pauses on ACTION_DOWN and resumes on ACTION_UP. Other actions, such as ACTION_CANCEL, fall
     * through without resuming.
     */
    class MyOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                // pause video when tap touch screen
                case MotionEvent.ACTION_DOWN:
                    // stop the speed and risk loop while paused
                    if (speedAndRiskLoopHandler != null) {
                        speedAndRiskLoopHandler.removeCallbacks(speedAndRiskLoopRunnable);
                        speedAndRiskLoopHandler = null;
                    }
                    pauseVideo();
                    LOGD(TAG, "0");
                    break;
                // start video when un tap touch screen
                case MotionEvent.ACTION_UP:
                    LOGD(TAG, "1");
                    resumeVideo();
                    break;
            }
            return true;
        }
    }

    /**
     * Removes pending loop ticks so speed and risk updates stop while the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (speedAndRiskLoopHandler != null) {
            speedAndRiskLoopHandler.removeCallbacks(speedAndRiskLoopRunnable);
            speedAndRiskLoopHandler = null;
        }
        showSystemUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The completion listeners call this to leave after the last file.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Acts only while playCnt is 0. It fades the back, pause and forward icons over 800 ms and
     * highlights the prev and next areas, then clears those backgrounds after 700 ms.
     */
    private void showArrowsFirstTime() {
        if (playCnt == 0) {
            backArrow.setAlpha(1f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(backArrow, "alpha", 1f, 0f);
            animator.setDuration(800);
            animator.start();

            pause.setAlpha(1f);
            animator = ObjectAnimator.ofFloat(pause, "alpha", 1f, 0f);
            animator.setDuration(800);
            animator.start();

            forwardArrow.setAlpha(1f);
            animator = ObjectAnimator.ofFloat(forwardArrow, "alpha", 1f, 0f);
            animator.setDuration(800);
            animator.start();

            // setBackground needs API 16. Below that the highlights are skipped, but the delayed
            // clearing still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                prev.setBackground(getResources().getDrawable(R.drawable.highlights_vertical_right));
                next.setBackground(getResources().getDrawable(R.drawable.highlights_vertical_left));
            }
            // remove the background after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    next.setBackgroundResource(0);
                    prev.setBackgroundResource(0);
                }
            }, 700);
        }
    }

    /**
     * Returning true marks the error as handled, so VideoView does not go on to call the
     * completion listener. At the last file onNextVideoClicked does nothing, so playback stops
     * there.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int error_code, int arg) {
            LOGD(TAG, "FILE NOT FOUND !!! SKIP");
            //skip to the next file
            onNextVideoClicked();
            return true;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the loop does not keep running after the activity is destroyed.
        if (speedAndRiskLoopHandler != null) {
            speedAndRiskLoopHandler.removeCallbacks(speedAndRiskLoopRunnable);
            speedAndRiskLoopHandler = null;
        }
    }
}
