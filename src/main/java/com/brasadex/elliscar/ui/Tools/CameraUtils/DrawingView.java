/*
 * Keeps a touch flag and a rectangle that callers set through setHaveTouch, and prepares a green
 * two-pixel stroke paint in its constructor, which takes the attributes used when the view is
 * inflated from a layout.
 */
package com.brasadex.elliscar.ui.Tools.CameraUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawingView extends View {
    private boolean haveTouch = false;
    private Rect touchArea;
    private Paint paint = new Paint();

    /**
     * Stores the given rectangle reference directly rather than a copy.
     */
    public void setHaveTouch(boolean haveTouch, Rect touchArea) {
        this.haveTouch = haveTouch;
        this.touchArea = touchArea;
    }


    public DrawingView(Context context, AttributeSet set){
        super(context, set);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        haveTouch = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
    }
}
