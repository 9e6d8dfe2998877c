/*
 * Loads the HTML crash notice bundled as the CrashInfo.txt asset and returns it as styled text.
 * Lines are joined with no separator, so line breaks in the file carry no meaning and any spacing
 * must come from the markup.
 */
package com.brasadex.elliscar.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CrashInformationLoader {

    private static final String FILE_NAME = "CrashInfo.txt";

    /**
     * Static-only utility; the private constructor blocks instantiation.
     */
    private CrashInformationLoader(){};
    /**
     * Loads crash information from the file
     * @param context current context
     * @return html markup for the crash information
     */
    public static Spanned load(Context context) {

        @SuppressWarnings("deprecation")
        Spanned s = Html.fromHtml(loadText(context));

        return s;
    }

    private static String loadText(Context context) {

        StringBuilder stringBuilder = new StringBuilder();

        try {
            InputStream is = context.getAssets().open(FILE_NAME);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;

            while((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            reader.close();

        } catch (IOException e) {
            // An IOException is reported to Crashlytics, and whatever text was read so far,
            // possibly empty, is still returned and parsed.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return stringBuilder.toString();
    }

}
