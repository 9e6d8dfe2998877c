package com.brasadex.elliscar.ui.Tools.CameraUtils;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.brasadex.elliscar.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the back camera's preview on the surface it is added to as a callback. mCamera is open and
 * previewing between surfaceCreated and surfaceDestroyed, and null otherwise.
 */
public class CameraPreview implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();

    public Camera mCamera;
    private int screenWidth, screenHeight;
    private surfaceCreated surfaceCreatedListener;

    /**
     * The screen size in pixels picks the preview size closest to it.
     */
    public CameraPreview(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Told once the camera previews on a new surface.
     */
    public void setSurfaceCreatedListener(surfaceCreated listener) {
        this.surfaceCreatedListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            // The screen is in portrait and the sensor in landscape.
            mCamera.setDisplayOrientation(90);
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size previewSize = getClosestSize(parameters.getSupportedPreviewSizes());
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Camera preview failed: " + e);
            return;
        }
        if (surfaceCreatedListener != null) {
            surfaceCreatedListener.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        try {
            mCamera.stopPreview();
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Camera preview restart failed: " + e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Focuses on the given area, in camera coordinates from -1000 to 1000. Does nothing while no
     * camera is open.
     */
    public void doTouchFocus(final Rect focusRect) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(clamp(focusRect), 1000));
                parameters.setFocusAreas(focusAreas);
                mCamera.setParameters(parameters);
            }
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    LogUtils.LOGD(TAG, "Auto focus done: " + success);
                }
            });
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Unable to autofocus: " + e);
        }
    }

    /**
     * The camera rejects areas outside -1000..1000, which taps near the edges produce.
     */
    private Rect clamp(Rect rect) {
        return new Rect(Math.max(-1000, rect.left), Math.max(-1000, rect.top),
                Math.min(1000, rect.right), Math.min(1000, rect.bottom));
    }

    /**
     * Sizes are in sensor (landscape) orientation, so the screen's long side is compared with
     * width.
     */
    private Camera.Size getClosestSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        int longSide = Math.max(screenWidth, screenHeight);
        int shortSide = Math.min(screenWidth, screenHeight);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Implemented by the view showing the preview, to act once the camera runs.
     */
    public interface surfaceCreated {
        void onSurfaceCreated();
    }
}
