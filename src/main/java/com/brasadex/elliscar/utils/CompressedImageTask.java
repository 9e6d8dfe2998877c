/*
 * Sets an image resource on an ImageView only after layout has given the view a size, so the
 * bitmap can be decoded downsampled to that width and height. The constructor registers the
 * listener, and onGlobalLayout unregisters it after its first successful decode, so the image is
 * set once.
 */
package com.brasadex.elliscar.utils;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class CompressedImageTask implements ViewTreeObserver.OnGlobalLayoutListener {
    private final String                TAG = this.getClass().getSimpleName();

    private ImageView view;
    private int drawableId;

    public CompressedImageTask(ImageView imageView, int drawableId) {
        this.view = imageView;
        this.drawableId = drawableId;

        ViewTreeObserver observer = this.view.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        // Layout passes before the view is measured report a zero size; the listener stays
        // registered and waits for a later pass.
        if( viewWidth > 0 && viewHeight > 0) {

            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromResource(view.getResources(),
                    drawableId, viewWidth, viewHeight);

            view.setImageBitmap(bitmap);

            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.removeGlobalOnLayoutListener(this);
        }

    }
}
