/*
 * Reads the terms text from an asset file and returns it as styled text built by Html.fromHtml.
 * The French file is chosen when the default locale's language is "fr"; any other language gets
 * the English file.
 */
package com.brasadex.elliscar.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Html;
import android.text.Spanned;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class CGULoader {
    private static final String CGU_EN_FILE_NAME = "CGU_EN.txt";
    private static final String CGU_FR_FILE_NAME = "CGU_FR.txt";

    private CGULoader() {
    }

    public static Spanned load(Context context) {
        return Html.fromHtml(loadText(context));
    }

    private static String loadText(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assets = context.getAssets();
            InputStream input = Locale.getDefault().getLanguage().equals("fr")
                    ? assets.open(CGU_FR_FILE_NAME) : assets.open(CGU_EN_FILE_NAME);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line;
            // readLine drops line terminators, so lines are joined with no separator and any line
            // breaks must come from the HTML markup itself.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
        } catch (IOException exception) {
            // On an IOException the error is recorded and whatever was read so far is returned,
            // possibly an empty string.
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        return builder.toString();
    }
}
