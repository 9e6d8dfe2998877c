package com.brasadex.elliscar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasadex.elliscar.App;
import com.brasadex.elliscar.common.LogUtils;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: sampled decoding, the vehicle make icons kept in the app's private storage, and
 * sharing a picture on Facebook.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Private directory holding one PNG per vehicle make, named after the make.
     */
    private static final String ICONS_DIR = "icons";

    /**
     * A make icon read back from storage.
     */
    public static class Icon {
        private final Bitmap icon;

        Icon(Bitmap icon) {
            this.icon = icon;
        }

        /**
         * @return the bitmap, or null when the file could not be read
         */
        public Bitmap getIcon() {
            return icon;
        }
    }

    /**
     * Decodes a drawable resource scaled down by the largest power of two that keeps both sides at
     * least as large as the requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static File getIconsDir() {
        return App.getContext().getDir(ICONS_DIR, Context.MODE_PRIVATE);
    }

    private static String getIconFileName(String make) {
        return make + ".png";
    }

    /**
     * Saves the icon of a make as PNG.
     *
     * @return the directory that holds it, the path given back to {@link #loadIcon}, or null when
     * writing failed
     */
    public static String saveIcon(Bitmap icon, String make) {
        File directory = getIconsDir();
        File file = new File(directory, getIconFileName(make));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            icon.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "saveIcon failed for " + make, e);
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * @return the directory holding the icon of the make, or null when none was saved
     */
    public static String checkIconExisting(String make) {
        File directory = getIconsDir();
        return new File(directory, getIconFileName(make)).exists() ? directory.getAbsolutePath() : null;
    }

    /**
     * Reads the icon of a make from the directory returned by {@link #saveIcon}.
     */
    public static Icon loadIcon(String make, String path) {
        File file = new File(path, getIconFileName(make));
        return new Icon(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    /**
     * Opens the Facebook share dialog with the picture.
     */
    public static void shareToFb(Activity activity, Bitmap bitmap) {
        SharePhoto sharePhoto = new SharePhoto.Builder().setUserGenerated(true).setBitmap(bitmap).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.show(sharePhotoContent, ShareDialog.Mode.AUTOMATIC);
    }
}
