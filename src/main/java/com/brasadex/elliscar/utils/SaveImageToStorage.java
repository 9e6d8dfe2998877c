/*
 * Writes a bitmap as a JPEG at quality 100 to a new, uniquely named file in the app's external
 * pictures directory. The constructor calls save, so creating the object performs the write.
 * Errors while creating or writing the file are printed and swallowed, and the resulting file, or
 * null, is logged.
 */
package com.brasadex.elliscar.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Environment;

import com.brasadex.elliscar.common.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveImageToStorage {
    private static final String TAG = "SaveImageToStorage";
    private Context context;
    public Bitmap bitmap;

    public SaveImageToStorage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        save();
    }

    public void save() {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        // createTempFile appends a generated part between this timestamped prefix and ".jpg". This
        // keeps two saves in the same second from sharing a name.
        String imageFileName = "DIMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_";

        // creates the app-private pictures directory if missing
        cw.getDir(Environment.DIRECTORY_PICTURES, Context.MODE_PRIVATE);

        // If this returns null, File.createTempFile falls back to the default temporary directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fos = null;
        // When the file could not be created, image is null and this constructor throws; the broad
        // catch below absorbs that.
        try {
            fos = new FileOutputStream(image);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        LogUtils.LOGD(TAG, "saveToStorage ..." + image);
    }
}
