package com.brasadex.elliscar.common.camera;

import android.util.Size;

import java.util.Comparator;

 /**
     * Compares two {@code Size}s based on their areas.
     */
 public class CompareSizesByArea implements Comparator<Size> {

    /**
     * Orders by pixel count. For example, 1920x1080 (2073600) ranks above 1280x720 (921600), and
     * signum brings the long difference back into int range.
     */
    @Override
    public int compare(Size lhs, Size rhs) {
        // We cast here to ensure the multiplications won't overflow
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                (long) rhs.getWidth() * rhs.getHeight());
    }

}
