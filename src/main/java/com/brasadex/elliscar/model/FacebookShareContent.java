package com.brasadex.elliscar.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * What is posted when the user shares a result on Facebook: a picture and its caption.
 */
public class FacebookShareContent {

    private String title;
    private String contentDescription;
    private Bitmap image;

    public FacebookShareContent(String title, String contentDescription) {
        this.title = title;
        this.contentDescription = contentDescription;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    /**
     * Uses a picture of the view as it is drawn now. The view must already be laid out.
     */
    public void setImage(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        this.image = bitmap;
    }
}
