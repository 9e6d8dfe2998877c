/*
 * Draws the line as separate straight segments between neighbouring points that have a position.
 * Each map position goes through the Projection into bitmap pixels. doDraw passes the shape's
 * points to drawStroke, which gives points without a colour the strokeColor and hands each
 * neighbouring pair to drawSegment. A closed shape gets one more segment from the last point back
 * to the first.
 */
package com.brasadex.elliscar.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Shader;

import com.google.android.gms.maps.Projection;

import java.util.List;

public class RichPolyline extends RichShape {

    RichPolyline(int zIndex, List<RichPoint> points, int strokeWidth, Paint.Cap strokeCap, Paint.Join strokeJoin, PathEffect pathEffect, MaskFilter maskFilter, Shader strokeShader, boolean antialias, Integer strokeColor, boolean closed, boolean linearGradient) {
        super(zIndex, points, strokeWidth, strokeCap, strokeJoin, pathEffect, maskFilter, strokeShader, antialias, strokeColor, closed, linearGradient);
    }

    @Override
    public void doDraw(Bitmap dest, Projection proj, int boundsX, int boundsY, int width, int height) {
        drawStroke(dest, proj, points, boundsX, boundsY, width, height);
    }

    protected void drawStroke(Bitmap dest, Projection proj, List<RichPoint> coords, int boundsX, int boundsY, int width, int height) {
        final Canvas c = new Canvas(dest);

        Paint paint = getDefaultStrokePaint();

        RichPoint firstPoint = null;
        RichPoint p0 = null;
        RichPoint p1 = null;
        boolean setFirst = true;
        for (RichPoint coord : coords) {
            // Each point gets a fresh paint because drawSegment sets a shader or colour on the
            // paint it receives. The closing segment reuses the last paint made here.
            paint = getDefaultStrokePaint();
            // A point with no position is skipped, so its neighbours are joined directly: A, null,
            // B draws one segment from A to B.
            if (coord.getPosition() == null) {
                continue;
            }
            p0 = p1;
            p1 = coord;

            if (setFirst) {
                setFirst = false;
                firstPoint = p1;
            }

            // Writes strokeColor into the point itself, so both ends of every segment have a
            // colour when drawSegment reads them.
            if (p1.getColor() == null) {
                p1.color(strokeColor);
            }

            if (p0 != null) {
                drawSegment(c, paint, proj, p0, p1, boundsX, boundsY, width, height);
            }
        }

        // With only one usable point, p1 and firstPoint are the same point, which gives a
        // zero-length line.
        if (closed && firstPoint != null && p1 != null) {
            drawSegment(c, paint, proj, p1, firstPoint, boundsX, boundsY, width, height);
        }
    }

    private void drawSegment(Canvas c, Paint paint, Projection proj,
                             RichPoint coordP0, RichPoint coordP1,
                             int boundsX, int boundsY, int width, int height) {
        final Point stop = proj.toScreenLocation(coordP1.getPosition());
        final Point start = proj.toScreenLocation(coordP0.getPosition());

        // Shifts screen coordinates into the bitmap using integer halves. With width 200 and
        // boundsX 100, a projected x of 10 becomes 10 + 100 - 50 = 60.
        int xstart = start.x + width / 2 - boundsX / 2;
        int ystart = start.y + height / 2 - boundsY / 2;
        int xstop = stop.x + width / 2 - boundsX / 2;
        int ystop = stop.y + height / 2 - boundsY / 2;

        // The gradient runs from the start point's colour to the end point's colour across the
        // segment. CLAMP holds those end colours past the segment ends, such as over the caps.
        if (linearGradient) {
            paint.setShader(
                    new LinearGradient(
                            xstart,
                            ystart,
                            xstop,
                            ystop,
                            new int[] {
                                    coordP0.getColor(),
                                    coordP1.getColor()
                            }, null, Shader.TileMode.CLAMP));

        } else {
            paint.setColor(coordP0.getColor());
        }
        // Set last, so it takes the place of the gradient or the solid colour chosen above.
        if (strokeShader != null) {
            paint.setShader(strokeShader);
        }

        c.drawLine(xstart, ystart, xstop, ystop, paint);
    }

    protected Paint getDefaultStrokePaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(antialias);
        paint.setStrokeCap(strokeCap);
        paint.setStrokeJoin(strokeJoin);
        paint.setPathEffect(pathEffect);
        paint.setMaskFilter(maskFilter);
        return paint;
    }
}
