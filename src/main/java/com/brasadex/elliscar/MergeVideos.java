/*
 * Joins three dashcam trip clips, named by time tag, into one alert clip on external storage, and
 * starts as soon as it is constructed. The clips are loaded with mp4parser and their audio and
 * video tracks are each appended in input order. The result is written as <destination>_alert.mp4
 * in the recordings folder. When writing succeeds, the three source clips go to
 * DeleteVideoSequencesAsyncTask for removal; the output path is returned in either case.
 */
package com.brasadex.elliscar;

import android.os.AsyncTask;
import android.os.Environment;

import com.googlecode.mp4parser.BasicContainer;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.brasadex.elliscar.common.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public class MergeVideos extends AsyncTask<String, String, String> {

    private static final String TAG = MergeVideos.class.getSimpleName();


    private String destinationFilename;
    /**
     * Expects exactly three tags, since print, the track loop and the delete step all index 0 to
     * 2.
     */
    private String[] videos;

    public MergeVideos(String[] videos, String destinationFilename) {
        this.videos = videos;
        this.destinationFilename = destinationFilename;
        print();
        // Starting in the constructor means each instance runs once; AsyncTask requires execute to
        // be called on the UI thread, so the object has to be built there.
        execute();
    }

    @Override
    protected String doInBackground(String... params) {

        boolean written = false;
        try {
            Movie[] movies = new Movie[3];
            for (int i = 0; i < videos.length; i++) {
                Movie m = MovieCreator.build(Environment.getExternalStorageDirectory()
                        + File.separator
                        + "Ellis-Car Dashcam recordings"
                        + File.separator
                        + videos[i]
                        + "_trip.mp4");
                if (m != null) {
                    movies[i] = m;

                    LogUtils.LOGD(TAG,
                            Environment.getExternalStorageDirectory()
                                    + File.separator
                                    + "Ellis-Car Dashcam recordings"
                                    + File.separator
                                    + videos[i]
                                    + "_trip.mp4");
                }
            }


            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();
            for (int i = 0; i < 3; i++) {
                for (Track t : movies[i].getTracks()) {
                    // "soun" and "vide" are the MP4 handler types for audio and video; tracks of
                    // any other type are dropped.
                    if (t.getHandler().equals("soun"))
                        audioTracks.add(t);
                    if (t.getHandler().equals("vide"))
                        videoTracks.add(t);
                }
            }


            Movie result = new Movie();
            // AppendTrack joins samples in list order, so clip 0 plays first. A track kind that
            // none of the clips has is simply not added.
            if (audioTracks.size() > 0)
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            if (videoTracks.size() > 0)
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));


            File file = new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + "Ellis-Car Dashcam recordings");

            // If the directory is still missing after mkdirs, nothing is written, but the path is
            // still returned.
            if (!file.exists()) {
                file.mkdirs();
            }

            if (file.exists()) {
                // RandomAccessFile in "rw" mode creates the output file when it is missing.
                BasicContainer out = (BasicContainer) new DefaultMp4Builder().build(result);
                FileChannel fc = new RandomAccessFile(String.format(Environment.getExternalStorageDirectory()
                        + File.separator
                        + "Ellis-Car Dashcam recordings"
                        + File.separator
                        + destinationFilename
                        + "_alert.mp4"), "rw").getChannel();
                // The finally block closes the channel even when writing throws; written then
                // stays false.
                try {
                    out.writeContainer(fc);
                } finally {
                    fc.close();
                }
                written = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        String filePath = Environment.getExternalStorageDirectory()
                + File.separator
                + "Ellis-Car Dashcam recordings"
                + File.separator
                + destinationFilename
                + "_alert.mp4";

        LogUtils.LOGD(MergeVideos.class.getSimpleName(), "Movie created: " + filePath);
        DeleteVideoSequencesAsyncTask deleteTask = new DeleteVideoSequencesAsyncTask();
        // Runs only when the merged movie was written.
        if (written) {
            // The tags are passed as strings; that task parses each one back into an integer.
            deleteTask.execute(videos[0], videos[1], videos[2]);
        }
        return filePath;

    }

    private void print() {
        LogUtils.LOGD(TAG, videos[0] + " " + videos[1] + " " + videos[2] + " " + destinationFilename);
    }

}
