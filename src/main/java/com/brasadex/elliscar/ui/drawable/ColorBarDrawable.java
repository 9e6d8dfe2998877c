/*
 * Paints equal vertical stripes, one per color, into an offscreen bitmap, rotates them, and copies
 * the bitmap onto the target canvas. Subclasses shape the result through three hooks called in
 * this order: getBorder gives a clip path, scaleCanvas enlarges the drawing and getRotateAngle
 * sets the tilt.
 */
package com.brasadex.elliscar.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ColorBarDrawable extends Drawable {

    private static final int ROTATE_ANGLE = 45;

    /**
     * Must hold at least one color, since its length divides the width.
     */
    private int[] themeColors;

    public ColorBarDrawable(int[] colors) {
        this.themeColors = colors;
    }

    @Override
    public void draw(Canvas dst) {
        Rect bounds = getBounds();

        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        // A new bitmap is made and recycled on every draw; zero-sized bounds make createBitmap
        // throw.
        Bitmap outputBg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outputBg);

        Path borderPath = getBorder(w, h);
        if (borderPath != null) {
            canvas.clipPath(borderPath);
        }

        scaleCanvas(canvas);

        canvas.save();

        // The pivot is half of bounds.right and bounds.bottom, which is the bitmap's center when
        // the bounds start at the origin.
        canvas.rotate(getRotateAngle(), bounds.right / 2, bounds.bottom / 2);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // For a width of 10 and 3 colors the stripes are 3 px wide with 1 px left over.
        int stripeWidth = w / themeColors.length;
        int remainder = w % themeColors.length;
        for (int i = 0; i < themeColors.length; i++) {
            paint.setColor(themeColors[i]);
            canvas.drawRect(stripeWidth * i, 0, stripeWidth * (i + 1), h, paint);
        }
        // The leftover strip takes the last color, which the paint still holds after the loop.
        if (remainder > 0) {
            canvas.drawRect(stripeWidth * themeColors.length, 0, stripeWidth * themeColors.length + remainder, h, paint);
        }

        canvas.restore();

        Paint outputPaint = new Paint();
        outputPaint.setAntiAlias(true);

        dst.drawBitmap(outputBg,
                0,
                0,
                outputPaint);

        outputBg.recycle();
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

    void scaleCanvas(Canvas canvas) {
        // Override
    }

    int getRotateAngle() {
        return ROTATE_ANGLE;
    }

    Path getBorder(int w, int h) {
        // Override
        return null;
    }
}
