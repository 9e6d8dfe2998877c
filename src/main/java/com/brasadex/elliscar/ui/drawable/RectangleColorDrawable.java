/*
 * Clips the inherited stripes to a rectangle with 5 px rounded corners, enlarging them three times
 * and tilting them 60 degrees.
 */
package com.brasadex.elliscar.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

public class RectangleColorDrawable extends ColorBarDrawable {

    private static final int ROUND_PX = 5;
    private static final int SCALE = 3;
    private static final int ROTATE_ANGLE = 60;

    public RectangleColorDrawable(int[] colors) {
        super(colors);
    }

    @Override
    void scaleCanvas(Canvas canvas) {
        // Scaling about the canvas center enlarges the stripe area so the rotated stripes still
        // reach the rectangle's corners.
        canvas.scale(SCALE, SCALE, canvas.getWidth() / 2, canvas.getHeight() / 2);
    }

    @Override
    Path getBorder(int w, int h) {
        RectF rect = new RectF(getBounds());

        Path path = new Path();
        path.addRoundRect(rect, ROUND_PX, ROUND_PX, Path.Direction.CCW);
        return path;
    }

    @Override
    int getRotateAngle() {
        return ROTATE_ANGLE;
    }
}
