/*
 * Stand-in for CameraX's early (1.0.0-alpha) API, which no served CameraX version has. There is no
 * camera device here: only the members the app calls, doing no camera work.
 */
package androidx.camera.core;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Video recording use case. With no camera no frame is written: starting a recording creates the
 * named file empty, and stopping it reports that file to the callback.
 */
public class VideoCapture extends UseCase {

    public static final int ERROR_FILE_IO = 4;

    private File mFile;
    private Executor mExecutor;
    private OnVideoSavedCallback mCallback;

    VideoCapture() {
    }

    /**
     * Starts recording into the given file. The callback runs on the executor.
     */
    public void startRecording(File saveLocation, Executor executor, OnVideoSavedCallback callback) {
        try {
            saveLocation.createNewFile();
        } catch (IOException e) {
            executor.execute(() -> callback.onError(ERROR_FILE_IO, "Unable to create " + saveLocation, e));
            return;
        }
        mFile = saveLocation;
        mExecutor = executor;
        mCallback = callback;
    }

    /**
     * Stops the current recording and reports its file. Does nothing when none is running.
     */
    public void stopRecording() {
        if (mFile == null) {
            return;
        }
        final File file = mFile;
        final OnVideoSavedCallback callback = mCallback;
        mFile = null;
        mCallback = null;
        mExecutor.execute(() -> callback.onVideoSaved(file));
    }

    /**
     * Told when a recording has been saved or has failed.
     */
    public interface OnVideoSavedCallback {
        void onVideoSaved(File file);

        void onError(int videoCaptureError, String message, Throwable cause);
    }
}
