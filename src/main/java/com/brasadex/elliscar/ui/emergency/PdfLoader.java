/*
 * Loads a bundled text asset and turns its HTML markup into a Spanned for display; load wraps
 * loadText, which does the raw read and never lets an IOException escape.
 */
package com.brasadex.elliscar.ui.emergency;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PdfLoader {

    private static final String FILE_NAME = "European-Accident-Statement.txt";

    public static Spanned load(Context context) {
        return Html.fromHtml(loadText(context));
    }

    private static String loadText(Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            InputStream inputStream = context.getAssets().open(FILE_NAME);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // readLine strips line endings and none are added back, so lines join with no
            // separator; on an IOException the text read so far is returned, or an empty string if
            // the asset could not be opened.
            while ((line = reader.readLine()) != null)
                builder.append(line);
            reader.close();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return builder.toString();
    }
}
