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
    private Paint paint;
    private Paint paint2;
    private Paint paint3;

    private Rect rectangle;

    private int x;
    private int y;
    private int width = 500;
    private int height = 430;

    String time;

    public ObjectDetectionView(Context context, AttributeSet attributeSet, int x, int y,String time) {
        super(context, attributeSet);

        this.x = x;
        this.y = y;
        this.time = time;

        // The box is fixed here at 500 x 430 from (x, y), so later changes to x, y, width or
        // height do not move it. For example, x = 100 and y = 300 give Rect(100, 300, 600, 730).
        rectangle = new Rect(x, y, x + width, y + height);

        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.orange));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(20);

        paint2 = new Paint();
        paint2.setColor(context.getResources().getColor(R.color.orange));
        paint2.setTextSize(60);
        paint2.setTypeface(new TypeKit(context).Michroma());

        paint3 = new Paint();
        paint3.setColor(context.getResources().getColor(R.color.orange));
        paint3.setStrokeWidth(30f);
        paint3.setTextSize(90);
        paint3.setTypeface(new TypeKit(context).AvenirBold());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        this.canvas = canvas;

        canvas.drawColor(Color.TRANSPARENT);

        canvas.drawRect(this.rectangle,this.paint);
        // The label's baseline sits 155 px above the box's top edge. With 60 px text, y must be
        // roughly 200 or more, or the word is clipped at the view's top.
        canvas.drawText("WARNING", this.x+30,this.y-120-35, this.paint2);
        // The time starts 190 px right of x (half of 500, minus 60). Its baseline is 50 px above
        // the box, below the "WARNING" line.
        canvas.drawText(this.time+"s", this.x+(this.width/2)-60, this.y-50, this.paint3);
    }
}
