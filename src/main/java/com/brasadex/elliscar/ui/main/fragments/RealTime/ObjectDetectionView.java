/*
 * Draws a fixed-size orange outlined box at a given position, with a "WARNING" label and a time
 * value in seconds above it. The constructor builds the rectangle and all three paints once, and
 * onDraw only renders them, so the box's position is fixed when the view is constructed.
 */
package com.brasadex.elliscar.ui.main.fragments.RealTime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.emergency.TypeKit;

public class ObjectDetectionView extends View {

    private static final String TAG = ObjectDetectionView.class.getSimpleName();

    private Canvas canvas;
    private Paint boxPaint;
    private Paint labelPaint;
    private Paint timePaint;

    private Rect rectangle;

    private int x;
    private int y;
    private int width = 500;
    /**
     * Box size in pixels; for x=100 and y=300 the rectangle spans 100..600 across and 300..730
     * down.
     */
    private int height = 430;

    String time;

    public ObjectDetectionView(Context context, AttributeSet attributeSet, int x, int y,String time) {
        super(context, attributeSet);

        this.x = x;
        this.y = y;
        this.time = time;

        // Built once from the constructor arguments, so later changes to x or y would move the
        // text but not the box.
        rectangle = new Rect(x, y, x + width, y + height);

        boxPaint = new Paint();
        boxPaint.setColor(context.getResources().getColor(R.color.orange));
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(20);

        labelPaint = new Paint();
        labelPaint.setColor(context.getResources().getColor(R.color.orange));
        labelPaint.setTextSize(60);
        labelPaint.setTypeface(new TypeKit(context).Michroma());

        timePaint = new Paint();
        timePaint.setColor(context.getResources().getColor(R.color.orange));
        timePaint.setStrokeWidth(30f);
        timePaint.setTextSize(90);
        timePaint.setTypeface(new TypeKit(context).AvenirBold());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        this.canvas = canvas;

        canvas.drawColor(Color.TRANSPARENT);

        canvas.drawRect(this.rectangle,this.boxPaint);
        // Both texts sit above the box top: the label baseline is 155 px above it and the time
        // baseline 50 px above it, which puts the time at x+190 (for x=100, at 290).
        canvas.drawText("WARNING", this.x+30,this.y-120-35, this.labelPaint);
        canvas.drawText(this.time+"s", this.x+(this.width/2)-60, this.y-50, this.timePaint);
    }
}
