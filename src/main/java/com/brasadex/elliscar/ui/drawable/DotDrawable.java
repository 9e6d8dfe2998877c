/*
 * Fills a circle centered in the drawable's size with a single color.
 */
package com.brasadex.elliscar.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DotDrawable extends Drawable {

    private int color;

    public DotDrawable(int color) {
        this.color = color;
    }

    @Override
    public void draw(Canvas dst) {
        Rect bounds = getBounds();

        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        float midH = w / 2.0f;
        float midV = h / 2.0f;

        // The radius comes from the height only, so the circle touches the top and bottom; bounds
        // narrower than they are tall give a circle wider than the bounds.
        float radius = midV;

        Path borderPath = new Path();
        borderPath.addCircle(midH,
                midV,
                radius,
                Path.Direction.CCW);

        // The clip is applied to the caller's canvas within a save/restore.
        int saveCount = dst.save();
        dst.clipPath(borderPath);
        // drawColor fills the whole clip, so the circular clip alone gives the dot its shape.
        dst.drawColor(color);
        dst.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
