/*
 * Draws a recorded trail as map tile images. The constructor runs calculatePointsAndSpeeds, which
 * projects every point into Mercator world coordinates at the 256-unit base size and fills
 * per-segment midpoint and speed arrays. getTile then allocates a bitmap scaled for screen
 * density, and renderTrail uses MutPoint.set to shift the projected points into the requested
 * tile's pixel space and draws dots and straight strokes colored from each point's getColor. The
 * arrays are state shared by the two phases, so they must be rebuilt with calculatePointsAndSpeeds
 * whenever the point collection changes. Each finished bitmap is PNG-encoded into the returned
 * Tile.
 */
package com.brasadex.elliscar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.brasadex.elliscar.common.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ColoredPolylineTileOverlay<T extends ColoredPolylineTileOverlay.PointHolder> implements TileProvider {
    
    public interface PointCollection<T extends PointHolder> {
        List<MyAsyncTask.Test> getPoints();
    }
    
    public interface PointHolder {
        int getTime();
        LatLng getLatLng();
    }
    
    public static class MutPoint {
        public double x, y;
        /**
         * Converts a base-size world point to pixels inside one tile. Here scale is 2^zoom times
         * density and size is the tile's pixel width. With density 2 at zoom 1, a point at x 200
         * becomes 800, and for tile column 1 (offset 512) it lands at x 288.
         */
        public MutPoint set(Point p, float scale, int xOffset, int yOffset, int size) throws Exception {
            x = p.x * scale - xOffset * size;
            y = p.y * scale - yOffset * size;
            return this;
        }
    }
    
    protected final Context context;
    protected final PointCollection<T> pointsCollection;
    protected final int[] speedColors;
    protected final float density;
    protected final int tileDimension;
    protected final SphericalMercatorProjection projection;
    
    /**
     * Filled by calculatePointsAndSpeeds. The LatLng and projected arrays hold one entry per
     * point, while projectedPtMids and speeds hold one entry per segment, where index i covers the
     * segment from point i to point i+1.
     */
    protected LatLng[] trailLatLngs;
    protected Point[] projectedPts, projectedPtMids;
    protected double[] speeds;
    
    // Nominal tile dimension, to be scaled according to device pixel density.
    public static final int BASE_TILE_SIZE = 256;
    
    /**
     * 50 km/h equals 13.888... m/s, and speeds are clamped into this m/s range before being scaled
     * to a 0..1 proportion.
     */
    public static final double HIGH_SPEED_CLAMP_KMpH = 50;
    public static final double HIGH_SPEED_CLAMP_MpS = 13.88888888888889;
    public static final double LOW_SPEED_CLAMP_KMpH = 0;
    public static final double LOW_SPEED_CLAMP_MpS = 0;

    /**
     * Ordered from low to high speed, so proportion 0 maps to green, 0.5 to yellow and 1 to red.
     * This holds both in interpolateColor and in the evenly spaced LinearGradient stops of
     * getTile. The context is not used.
     */
    public static int[] getSpeedColors(Context context) {
        return new int[]{
                Color.GREEN,
                Color.YELLOW,
                Color.RED
        };
    }

    /**
     * Clamps the speed to 0..13.89 m/s, then divides by the upper bound. For example, 7 m/s gives
     * about 0.504, and anything at or above 50 km/h, including an infinite speed, gives 1; a NaN
     * speed stays NaN.
     */
    static public float getSpeedProportion(double speedMpS) {
        return (float) (Math.max(Math.min(speedMpS, HIGH_SPEED_CLAMP_MpS), LOW_SPEED_CLAMP_MpS) / HIGH_SPEED_CLAMP_MpS);
    }

    static public int interpolateColor(final int[] colorList, float proportion) {
        // Each color sits at a whole-number position along 0..length-1 and gets a triangular
        // weight that falls to zero one step away, so at most two neighbours contribute. With
        // three colors and proportion 0.75, percent is 1.5, so yellow and red each get 0.5, giving
        // rgb(254, 127, 0) after each product is truncated to int.
        float percent = proportion * (colorList.length-1);

        int red = 0, green = 0, blue = 0;
        for ( int c = 0; c < colorList.length; ++c ) {
            float intensity = Math.max(1 - Math.abs(percent - c), 0); // crude intensity weighting for color components
            red += (int) (Color.red(colorList[c]) * intensity);
            green += (int) (Color.green(colorList[c]) * intensity);
            blue += (int) (Color.blue(colorList[c]) * intensity);
        }

        return Color.rgb(red, green, blue);
    }
    
    /**
     * Tiles are drawn at tileDimension = density × 256 pixels while the projection stays at the
     * 256 base size; the extra scale is applied per tile through drawZoom.
     */
    public ColoredPolylineTileOverlay(Context context, PointCollection pointsCollection) {
        this.context = context;
        this.pointsCollection = pointsCollection;
        
        this.speedColors = getSpeedColors(context);
        this.density = context.getResources().getDisplayMetrics().density;
        this.tileDimension = (int) (density * BASE_TILE_SIZE);
        
        this.projection = new SphericalMercatorProjection(BASE_TILE_SIZE);
        
        // some upfront calculation here to eliminate work in getTile()
        try {
            // Any exception here is printed and swallowed so that construction still succeeds.
            calculatePointsAndSpeeds();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Calls getPoints separately for each array and again for the loop, so it relies on the
     * collection returning the same list size each time. Midpoints are interpolated on the sphere
     * and then projected, rather than averaged in projected space.
     */
    public void calculatePointsAndSpeeds() throws Exception {
        // pre-calculate some things to reduce work elsewhere: projected points + speeds
        this.trailLatLngs = new LatLng[pointsCollection.getPoints().size()];
        this.projectedPts = new Point[pointsCollection.getPoints().size()];
        // Math.max keeps the per-segment arrays at length zero, not negative, when the list is
        // empty.
        this.projectedPtMids = new Point[Math.max(pointsCollection.getPoints().size() - 1, 0)];
        this.speeds = new double[Math.max(pointsCollection.getPoints().size() - 1, 0)];

        List<MyAsyncTask.Test> points = pointsCollection.getPoints();

        for (int p = 0; p < points.size(); p++){
            MyAsyncTask.Test point = points.get(p);
            LatLng pLatLng = point.getLatLng();

            trailLatLngs[p] = pLatLng;
            projectedPts[p] = projection.toPoint(pLatLng);

            if (p > 0) {
                LatLng prevPLatLng = points.get(p - 1).getLatLng();

                LatLng pMidLatLng = SphericalUtil.interpolate(prevPLatLng, pLatLng, 0.5);
                projectedPtMids[p - 1] = projection.toPoint(pMidLatLng);

                MyAsyncTask.Test prevPoint = points.get(p - 1);
                // Speed is the great-circle distance in metres divided by the difference of the
                // two points' getColor values, taken as milliseconds. Equal values give an
                // infinite speed, or NaN when the two points also coincide.
                double distance = SphericalUtil.computeDistanceBetween(pLatLng, prevPLatLng);
                // speed in meters/seconds,  
                double speed = distance / ((point.getColor() - prevPoint.getColor()) / 1000.0);

                speeds[p - 1] = speed;
            }
        }
    }
    
    /**
     * Builds a fresh bitmap and fresh paints on every call, so tiles are independent of each
     * other. If rendering throws, the exception is printed and the tile is still returned with
     * whatever was drawn.
     */
    @Override
    public Tile getTile(int xOffset, int yOffset, int z) {
        // Create a new tile, which is a bitmap
        Bitmap bitmap = Bitmap.createBitmap(tileDimension, tileDimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        // Prepare some drawing tools.
        Matrix mat = new Matrix();
        
        Paint gradientLinePaint = new Paint();
        gradientLinePaint.setStyle(Paint.Style.STROKE);
        gradientLinePaint.setStrokeWidth(3 * density);
        gradientLinePaint.setStrokeCap(Paint.Cap.BUTT);
        gradientLinePaint.setStrokeJoin(Paint.Join.ROUND);
        gradientLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The gradient spans x 0..1 with the speed colors evenly spaced and clamped beyond the
        // ends; the gradient drawLine remaps it onto each segment through the local matrix.
        gradientLinePaint.setShader(new LinearGradient(0.0f, 0.0f, 1.0f, 0.0f, speedColors, null, Shader.TileMode.CLAMP));
        gradientLinePaint.getShader().setLocalMatrix(mat);
        
        Paint solidLinePaint = new Paint();
        solidLinePaint.setStyle(Paint.Style.STROKE);
        solidLinePaint.setStrokeWidth(3 * density);
        solidLinePaint.setStrokeCap(Paint.Cap.BUTT);
        solidLinePaint.setStrokeJoin(Paint.Join.ROUND);
        solidLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        // Example: zoom 3 on a density 2 screen gives drawZoom 16, so the 256-unit world becomes
        // 4096 pixels wide, which is eight 512-pixel tiles across.
        float drawZoom = (float) Math.pow(2, z) * density;
        
        try {
            // Draw trail.
            renderTrail(canvas, mat, gradientLinePaint, solidLinePaint, drawZoom, xOffset, yOffset);
        } catch (Exception e){
            e.printStackTrace();
        }
        
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        LogUtils.LOGD("getTile", "triggered");
        return new Tile(tileDimension, tileDimension, stream.toByteArray());
    }
    
    /**
     * pts is read fresh here but used as an index into arrays built by calculatePointsAndSpeeds,
     * so the two must agree in size. An empty list falls through to the last branch, whose loop
     * does not run, so the tile stays blank.
     */
    public void renderTrail(Canvas canvas, Matrix mat, Paint gradientLinePaint, Paint solidLinePaint, float drawZoom, int xOffset, int yOffset) throws Exception {
        List<MyAsyncTask.Test> pts = pointsCollection.getPoints();
        
        MutPoint mutablePrev = new MutPoint(), mutable = new MutPoint();
        MutPoint mutablePrev2 = new MutPoint(), mutablePrevMid = new MutPoint(), mutableNextMid = new MutPoint();
        // A single point becomes a filled dot whose diameter equals the stroke width. The style is
        // switched back to STROKE afterwards so later drawing with this paint gets a stroke again.
        if (pts.size() == 1) {
            int index = 0;
            
            mutable.set(projectedPts[index], drawZoom, xOffset, yOffset, tileDimension);
            
            getSpeedProportion(0);
            
            solidLinePaint.setStyle(Paint.Style.FILL);
            solidLinePaint.setColor(pts.get(0).getColor());
            canvas.drawCircle((float) mutable.x, (float) mutable.y, solidLinePaint.getStrokeWidth() / 2.0f, solidLinePaint);
            solidLinePaint.setStyle(Paint.Style.STROKE);
        } else if (pts.size() == 2) {
            // just draw a straight line for the 2 points
            mutablePrev.set(projectedPts[0], drawZoom, xOffset, yOffset, tileDimension);
            // With two points there is one segment, drawn in the second point's color. The simple
            // drawLine ignores its last argument, so the speed proportion does not change the
            // stroke.
            mutable.set(projectedPts[1], drawZoom, xOffset, yOffset, tileDimension);
            
            float segColor0 = getSpeedProportion(speeds[0]);
            solidLinePaint.setColor(pts.get(1).getColor());
            drawLine(canvas, solidLinePaint, mutablePrev, mutable, segColor0);
        } else { // overall segment count has at least 3 points
            // Each pass dots point index-1 and strokes the segment from index-2 to index-1 in that
            // point's color; the final pass also strokes the last segment in the last point's
            // color. For four points, pass 2 draws dot 1 and segment 0-1, and pass 3 draws dot 2,
            // segment 1-2 and segment 2-3. The first and last points get no dot.
            for (int index = 2; index < pts.size(); ++index) {
                mutablePrev2.set(projectedPts[index - 2], drawZoom, xOffset, yOffset, tileDimension);
                mutablePrev.set(projectedPts[index - 1], drawZoom, xOffset, yOffset, tileDimension);
                mutable.set(projectedPts[index], drawZoom, xOffset, yOffset, tileDimension);
                
                mutablePrevMid.set(projectedPtMids[index - 2], drawZoom, xOffset, yOffset, tileDimension);
                mutableNextMid.set(projectedPtMids[index - 1], drawZoom, xOffset, yOffset, tileDimension);
                
                double prevSegSpeedMpS = speeds[index - 2];
                double segSpeedMpS = speeds[index - 1];
                
                float segColor0 = getSpeedProportion(prevSegSpeedMpS);
                float segColor1 = getSpeedProportion((prevSegSpeedMpS + segSpeedMpS) / 2);
                float segColor2 = getSpeedProportion(segSpeedMpS);
                
                solidLinePaint.setStyle(Paint.Style.FILL);
                solidLinePaint.setColor(pts.get(index - 1).getColor());
                canvas.drawCircle((float) mutablePrev.x, (float) mutablePrev.y, solidLinePaint.getStrokeWidth() / 2.0f, solidLinePaint);
                solidLinePaint.setStyle(Paint.Style.STROKE);

                // Reuses the color just set for the dot at index-1.
                drawLine(canvas, solidLinePaint, mutablePrev2, mutablePrev, 0);
                if (index == pts.size() - 1) {
                    solidLinePaint.setColor(pts.get(index).getColor());
                    drawLine(canvas, solidLinePaint, mutablePrev, mutable, 0);
                }
            }
        }
    }
    
    public void drawLine(Canvas canvas, Paint solidLinePaint, MutPoint mutable1, MutPoint mutable2, float segColor0) throws Exception {
        canvas.drawLine((float) mutable1.x, (float) mutable1.y, (float) mutable2.x, (float) mutable2.y, solidLinePaint);
    }
    
    /**
     * Draws one segment whose color runs from proportion segColor1 at mutablePrev to segColor2 at
     * mutable. Equal proportions skip the shader and use the solid paint.
     */
    public void drawLine(Canvas canvas, Matrix mat, Paint gradientLinePaint, Paint solidLinePaint, MutPoint mutablePrev, MutPoint mutable, float segColor1, float segColor2) {
        if (segColor1 == segColor2) {
            try {
                drawLine(canvas, solidLinePaint, mutablePrev, mutable, segColor1); // no blend needed, just a flat color fill
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // The pre-operations act on gradient coordinates in reverse order. They shift by
            // -segColor1, stretch the segColor1..segColor2 span to one unit, scale that unit to
            // the segment length, move it to mutablePrev, and rotate it to the segment's angle.
            // For proportions 0.2 and 0.6 the range factor is 2.5, so gradient x 0.2 lands on
            // mutablePrev and 0.6 lands on mutable.
            mat.reset();
            mat.preRotate((float) Math.toDegrees(Math.atan2(mutable.y - mutablePrev.y, mutable.x - mutablePrev.x)), (float) mutablePrev.x, (float) mutablePrev.y);
            mat.preTranslate((float) mutablePrev.x, (float) mutablePrev.y);
            float segLen = (float) Math.sqrt(Math.pow(mutable.x - mutablePrev.x, 2) + Math.pow(mutable.y - mutablePrev.y, 2));
            mat.preScale(segLen, segLen);
            // If segColor2 is below segColor1 the factor is negative, which flips the gradient so
            // it still runs from segColor1 to segColor2. The equal case never reaches this
            // division because of the branch above.
            float segColorRange = 1f / (segColor2 - segColor1);
            mat.preScale(segColorRange, segColorRange);
            mat.preTranslate(-(segColor1), 0);    
            
            gradientLinePaint.getShader().setLocalMatrix(mat);
          
          canvas.drawLine((float) mutablePrev.x, (float) mutablePrev.y, (float) mutable.x, (float) mutable.y, gradientLinePaint);
        }
    }
    
}
