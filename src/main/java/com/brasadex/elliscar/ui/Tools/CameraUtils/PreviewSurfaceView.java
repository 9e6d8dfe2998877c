/*
 * Shows the camera preview and turns taps into focus requests. Each finger-down maps a 300-pixel
 * square around the touch into the -1000..1000 coordinate space and hands it to the
 * CameraPreview's doTouchFocus. Once the surface is created, and two seconds after setDrawingView,
 * a fixed square near the upper middle of the screen is focused the same way. With a DrawingView
 * attached, each focus also passes it the square and clears it a second later through a Handler.
 */
package com.brasadex.elliscar.ui.Tools.CameraUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.brasadex.elliscar.common.LogUtils;

public class PreviewSurfaceView extends SurfaceView implements CameraPreview.surfaceCreated {

    private DrawingView drawingView;
    private CameraPreview camPreview;

    /**
     * Touches are ignored until setListener sets this flag, and the DrawingView is called only
     * after setDrawingView sets its flag.
     */
    private boolean listenerSet = false;
    private boolean drawingViewSet = false;

    /**
     * Whole-display pixel size, not this view's size; autoFocus uses it to place its square.
     */
    private DisplayMetrics displayMetrics;

    public Paint paint;

    public PreviewSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // set a green outline paint
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);

        displayMetrics = Resources.getSystem().getDisplayMetrics();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Takes the offered sizes whatever the measure mode, so the view fills the bounds its
        // parent proposes.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false, here and below, means the view gets no later events of the gesture
        // after ACTION_DOWN.
        if (!listenerSet)
            return false;
        // check for a touch event and call tap to focus if it is
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.LOGD("PreviewSurfaceView", "Touch");
            float eventX = event.getX();
            float eventY = event.getY();

            // Extends 150 px either side of the touch, so the 300 px square is centred on it.
            Rect touchRect = new Rect(
                    (int)(eventX - 150),
                    (int)(eventY - 150),
                    (int)(eventX + 150),
                    (int)(eventY + 150));

            // Scales view pixels to -1000..1000 in integer math, multiplying before dividing; e.g.
            // left 390 in a 1080-wide view gives 390*2000/1080 = 722, minus 1000 = -278. Nothing
            // clamps the result, so a tap within 150 px of an edge yields values beyond -1000 or
            // 1000.
            final Rect focusRect = new Rect(
                    touchRect.left * 2000/this.getWidth() - 1000,
                    touchRect.top * 2000/this.getHeight() - 1000,
                    touchRect.right * 2000/this.getWidth() - 1000,
                    touchRect.bottom * 2000/this.getHeight() - 1000);

            camPreview.doTouchFocus(focusRect);

            if (drawingViewSet) {
                drawingView.setHaveTouch(true, touchRect);
                drawingView.invalidate();

                // Remove the square after one second
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0));
                        drawingView.invalidate();
                    }
                }, 1000);
            }
        }
        return false;
    }

    public void setListener(CameraPreview listener) {
        this.camPreview = listener;
        listener.setSurfaceCreatedListener(this);
        listenerSet = true;
    }

    public void setDrawingView(DrawingView drawingView) {
        this.drawingView = drawingView;
        drawingViewSet = true;
        // The first automatic focus waits two seconds, and setListener must have run by then
        // because autoFocus calls camPreview directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoFocus();
            }
        }, 2000);
    }

    public void autoFocus() {
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // For a 1080x1920 display: left 540-150 = 390, top 1920*0.29 = 556, right 690, bottom
        // 1920*0.27+300 = 818.
        Rect rect = new Rect(
                (int)(screenWidth * 0.5 - 150),
                (int)(screenHeight * 0.29),
                (int)(screenWidth * 0.5 + 150),
                (int)(screenHeight * 0.27 + 300));

        final Rect focusRect = new Rect(
                rect.left * 2000/this.getWidth() - 1000,
                rect.top * 2000/this.getHeight() - 1000,
                rect.right * 2000/this.getWidth() - 1000,
                rect.bottom * 2000/this.getHeight() - 1000);
        camPreview.doTouchFocus(focusRect);

        if (drawingViewSet) {
            drawingView.setHaveTouch(true, rect);
            drawingView.invalidate();

            // Remove the square after one second
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    drawingView.setHaveTouch(false, new Rect(0, 0, 0, 0));
                    drawingView.invalidate();
                }
            }, 1000);
        }
    }

    /**
     * Called through the surfaceCreated callback that setListener registers with CameraPreview, so
     * focus runs as soon as the surface exists.
     */
    @Override
    public void onSurfaceCreated() {
        autoFocus();
    }
}
