/*
 * Deletes dashcam trip clips in the background. Each string parameter is parsed as an integer time
 * tag and turned into a file path in the recordings folder on external storage, and that file is
 * then removed. A tag that fails to parse, or a delete that throws, is logged and skipped, so the
 * later tags are still processed.
 */
package com.brasadex.elliscar;

import android.os.AsyncTask;
import android.os.Environment;

import com.brasadex.elliscar.common.LogUtils;

import java.io.File;

public class DeleteVideoSequencesAsyncTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = DeleteVideoSequencesAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        // Expects at least one tag, because params[0] is read before the loop starts.
        LogUtils.LOGD(TAG, params[0]);
        for (int i = 0; i < params.length; i++)
            try {
                // Integer.valueOf throws NumberFormatException for a non-numeric tag such as
                // "abc"; the catch logs it and the loop moves on to the next index.
                deleteSequence(Integer.valueOf(params[i]));
            } catch (Exception e) {
                LogUtils.LOGD(TAG, "VidSequence does not exist!");
            }
        return null;
    }

    private void deleteSequence(int videosTimeTag) {
        String videoName = Environment.getExternalStorageDirectory()
                + File.separator
                + "Ellis-Car Dashcam recordings"
                + File.separator
                + videosTimeTag
                + "_trip.mp4";
        LogUtils.LOGD(TAG, "DEL: " + videoName);
        File videoFile = new File(videoName);
        videoFile.getAbsoluteFile().delete();
    }
}
