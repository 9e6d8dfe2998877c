/*
 * Fills the whole view blue and draws a 150-pixel gray square with its top-left corner at (50,50).
 */
package com.brasadex.elliscar.ui.main.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class PaintView extends View {
    private Rect rectangle;
    private Paint paint;

    public PaintView(Context context) {
        super(context);
        rectangle = new Rect(50,50,200,200);
        paint = new Paint();
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The blue fill is painted first so the square lands on top of it.
        canvas.drawColor(Color.BLUE);
        canvas.drawRect(rectangle, paint);
    }
}
