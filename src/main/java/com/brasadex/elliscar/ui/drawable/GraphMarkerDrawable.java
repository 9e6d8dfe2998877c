/*
 * Clips the inherited stripes to a marker shape: a circle as wide as the drawable with a
 * triangular tip, pointing up when rotateUp is set and down otherwise. The stripes are doubled in
 * size and tilted 60 degrees.
 */
package com.brasadex.elliscar.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

public class GraphMarkerDrawable extends ColorBarDrawable {

    private static final int SCALE = 2;
    private static final int ROTATE_ANGLE = 60;

    private boolean rotateUp;

    public GraphMarkerDrawable(int[] colors, boolean rotateUp) {
        super(colors);
        this.rotateUp = rotateUp;
    }

    @Override
    void scaleCanvas(Canvas canvas) {
        canvas.scale(SCALE, SCALE, canvas.getWidth() / 2, canvas.getHeight() / 2);
    }

    @Override
    Path getBorder(int w, int h) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        float diameter = w;
        float h_diameter = diameter / 2;

        // This is h_diameter times √2 / 2, the offset of a 45 degree point on the circle; with w =
        // 100 it is about 35.36.
        float distance = (float) Math.sqrt((h_diameter * h_diameter) * 2) * 0.5f;

        if (rotateUp) {
            RectF rect = new RectF(0, h - diameter, w, h);
            int startAngle = 225;

            // Sweeping -270 degrees from 225 leaves out only the top quarter, whose open ends the
            // triangle's base joins.
            path.arcTo(rect, startAngle, -270);


            float triangleY = h - h_diameter - distance;
            path.moveTo(h_diameter - distance, triangleY);
            path.lineTo(h_diameter, 0);
            path.lineTo(h_diameter + distance, triangleY);
        } else {
            RectF rect = new RectF(0, 0, w, diameter);
            int startAngle = -225;

            path.arcTo(rect, startAngle, 270);


            // The triangle's base corners lie on the arc's ends, and the tip sits at the bottom
            // edge.
            float triangleY = h_diameter + distance;
            path.moveTo(h_diameter - distance, triangleY);
            path.lineTo(h_diameter, h);
            path.lineTo(h_diameter + distance, triangleY);
        }

        return path;
    }

    @Override
    int getRotateAngle() {
        return ROTATE_ANGLE;
    }
}
