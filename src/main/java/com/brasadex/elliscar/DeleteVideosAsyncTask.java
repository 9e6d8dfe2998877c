/*
 * Deletes, off the main thread, each file whose full path is in the first list passed to execute;
 * any further lists are ignored. An exception on one path is logged and the loop goes on with the
 * next path.
 */
package com.brasadex.elliscar;

import android.os.AsyncTask;

import com.brasadex.elliscar.common.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class DeleteVideosAsyncTask extends AsyncTask<ArrayList<String>, Integer, String> {

    private static final String TAG = DeleteVideosAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(ArrayList<String>... params) {
        LogUtils.LOGD(TAG, params[0].toString());
        for (int i = 0; i < params[0].size(); i++)
            try {
                deleteSequence(params[0].get(i));
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "VidSequence does not exist !");
            }
        return null;
    }


    private void deleteSequence(String filePath) {
        LogUtils.LOGD(TAG, "VidSequence being deleted... = " + filePath);
        File videoFile = new File(filePath);
        // The boolean result of delete is not checked, so a path with no file behind it is passed
        // over without a log entry.
        videoFile.delete();

    }

}
