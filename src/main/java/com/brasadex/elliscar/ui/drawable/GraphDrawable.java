/*
 * Draws one unit-wide stretch of a spline as a filled area over a background color. getGraphPoints
 * samples the function once per pixel column, with position choosing which stretch. calculatePoint
 * turns each value into a distance from the top, treating 1 as the full height. drawGraph then
 * draws each column as a vertical line from the bottom up to that point.
 */
package com.brasadex.elliscar.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

public class GraphDrawable extends Drawable {

    private PolynomialSplineFunction function;
    /**
     * Index of the stretch drawn; 0 and the last knot index are drawn as half-width edges.
     */
    private int position;
    private int color;
    private int backgroundColor;

    public GraphDrawable(PolynomialSplineFunction function, int position, int color, int backgroundColor) {
        this.function = function;
        this.position = position;
        this.color = color;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void draw(Canvas dst) {
        Rect bounds = getBounds();

        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        drawBackground(dst);

        int[] points = getGraphPoints(w, h);

        drawGraph(dst, points);
    }

    private void drawBackground(Canvas dst) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);

        dst.drawPaint(paint);
    }

    private int[] getGraphPoints(int w, int h) {
        int[] points = new int[w + 1];
        Arrays.fill(points, 0);

        // For position 0 and w = 100, sampling starts at column 50; for w = 101 it starts at 49.
        int startPoint = position != 0 ? 0 : ((w / 2) - (w % 2));
        int endPoint = position < function.getKnots().length - 1 ? w : (w / 2);

        // Middle positions cover x from position - 0.5 to position + 0.5, and position 0 starts at
        // x = 0.
        double initialX = position == 0 ? 0 : position - 0.5;

        double deltaX = 1.0 / w;

        double currentX;
        // Edge stretches first fill columns 0 to limit with the value at position, so the
        // unsampled half stays flat; the last stretch fills every column and then overwrites the
        // left half.
        if (startPoint != 0 || endPoint != w) {
            int limit = startPoint != 0 ? startPoint : w;
            for (int i = 0; i <= limit; i++) {
                points[i] = calculatePoint(h, position);
            }
        }

        currentX = initialX;
        for (int i = startPoint; i <= endPoint; i++) {
            points[i] = calculatePoint(h, currentX);
            currentX += deltaX;
        }

        return points;
    }

    private int calculatePoint(int h, double x) {
        // An x beyond the knot range is replaced by the last knot.
        double nextY = function.value(function.isValidPoint(x) ? x : function.getKnots()[function.getKnots().length - 1]);
        // With h = 80, a value of 0.25 gives 80 - 20 = 60, so the column's line is 20 px tall.
        return h - (int) Math.round(h * nextY);
    }

    private void drawGraph(Canvas dst, int[] points) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);

        Path graphPath = new Path();
        for (int i = 0; i < points.length; i++) {
            // Lines start at the bottom of the bounds and are offset by the bounds origin.
            graphPath.moveTo(getBounds().left + i, getBounds().bottom);
            graphPath.lineTo(getBounds().left + i, getBounds().top + points[i]);
        }

        dst.drawPath(graphPath, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
