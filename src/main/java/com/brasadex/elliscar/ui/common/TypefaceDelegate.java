package com.brasadex.elliscar.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.brasadex.elliscar.R;

/**
 * <p/>
 * The TypefaceDelegate is responsible to handle the font logic.
 * The font files are loaded from assets/fonts, indexed by typeface style in R.array.fonts.
 */
public class TypefaceDelegate {

    private Context context;
    private String[] fontFileNames;
    private static final String FONTS_FOLDER = "fonts/";

    public TypefaceDelegate(Context context) {
        this.context = context;
        this.fontFileNames = context.getResources().getStringArray(R.array.fonts);
    }

    public Typeface getCompanyTypeface(Typeface typeface) {
        // A null typeface falls back to style 0, the first entry of R.array.fonts.
        return getCompanyTypeface(typeface != null ? typeface.getStyle() : 0);
    }

    /**
     * The style value indexes R.array.fonts directly, so the array needs an entry for every style
     * passed in (NORMAL 0, BOLD 1, ITALIC 2, BOLD_ITALIC 3); any higher value throws
     * ArrayIndexOutOfBoundsException.
     */
    public Typeface getCompanyTypeface(int typeface) {
        String companyFontFilename = fontFileNames[typeface];

        return createTypeface(context, companyFontFilename);
    }

    /**
     * Goes through all the span ( = formatted parts) of the CharSequence and rebuilds it,
     * replaces all StyleSpans by CustomTypefaceSpans
     *
     * @param input the old CharSequence
     * @return The new CharSequence
     */
    public CharSequence replaceSpans(CharSequence input) {
        if (!TextUtils.isEmpty(input)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(input);
            int end = ssb.length();
            StyleSpan[] spans = ssb.getSpans(0, end, StyleSpan.class);

            for (StyleSpan span : spans) {
                Typeface companyTypeface = getCompanyTypeface(span.getStyle());
                // Start and end are read while the StyleSpan is still attached; after removeSpan
                // they would return -1.
                ssb.setSpan(new CustomTypefaceSpan("", companyTypeface), ssb.getSpanStart(span), ssb.getSpanEnd(span), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.removeSpan(span);
            }

            return ssb;
        } else {
            // Null or empty input returns an empty string, never null.
            return "";
        }
    }

    private Typeface createTypeface(Context ctx, String path) {
        return Typeface.createFromAsset(ctx.getAssets(), FONTS_FOLDER + path);
    }

}
