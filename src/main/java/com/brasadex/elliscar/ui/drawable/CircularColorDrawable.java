/*
 * Draws the inherited diagonal stripes inside a circle and, when progress is enabled, a ring of
 * arc segments around it showing currentProgress out of max. Enabling progress shrinks the stripe
 * circle in getBorder to leave room for the ring, which drawProgress paints before the stripes.
 * max must be non-zero before drawing with progress on, since it divides 360.
 */
package com.brasadex.elliscar.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class CircularColorDrawable extends ColorBarDrawable {

    private boolean enableProgress = false;
    private int color = 0xFF00ff00;
    private int currentProgress;
    private int max;
    private int strokeWidth = 22;

    public CircularColorDrawable(int[] colors) {
        super(colors);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public void setEnableProgress(boolean enableProgress) {
        this.enableProgress = enableProgress;
    }

    @Override
    Path getBorder(int width, int height) {
        Path path = new Path();
        float midH = width / 2.0f;
        float midV = height / 2.0f;

        // With progress on the circle shrinks by strokeWidth - 4, so bounds of 100 by 80 give
        // min(50, 40) - 18 = 22.
        float radius = enableProgress ? Math.min(midH, midV) - (strokeWidth - 4) : Math.min(midH, midV);

        path.addCircle(midH,
                midV,
                radius,
                Path.Direction.CCW);

        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        // The circular clip set in drawProgress stays on for super.draw and is undone by
        // restoreToCount.
        int saveCount = canvas.save();
        if (enableProgress) {
            drawProgress(canvas);
        }

        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void drawProgress(Canvas dst) {

        Rect bounds = getBounds();

        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        float midH = w / 2.0f;
        float midV = h / 2.0f;

        float radius = Math.min(midH, midV) - strokeWidth;

        Path borderPath = new Path();
        borderPath.addCircle(midH,
                midV,
                Math.min(w / 2, h / 2),
                Path.Direction.CCW);

        dst.clipPath(borderPath);

        // The radius now lies half a stroke inside the clip circle, so the stroke's outer edge
        // meets it: for 100 by 100 it is 50 - 22 + 11 = 39, and the stroke covers 28 to 50.
        radius += strokeWidth / 2.0f;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        Path arcPath = new Path();

        RectF rectF = new RectF();
        rectF.set(midH - radius, midV - radius, midH + radius, midV + radius);

        // A max of 200 becomes 20 segments. Local copies are reduced; the fields keep the
        // caller's values.
        int progress = currentProgress;
        int segments = max;
        if (segments == 200) {
            progress /= 10;
            segments /= 10;
        }

        // Integer division: 20 segments give 18 degrees each, while a max of 7 gives 51, leaving 3
        // degrees unused.
        int strokeAngle = 360 / segments;

        for (int i = 0; i < progress; i++) {

            // Arcs start at the top (-90 degrees), and each is trimmed by a tenth of its angle,
            // rounded: 18 - round(1.8) = 16 degrees, leaving a 2 degree gap.
            arcPath.addArc(rectF,
                    i * strokeAngle - 90,
                    strokeAngle - Math.round(strokeAngle * 0.1));
        }

        dst.drawPath(arcPath,
                paint);
    }
}
