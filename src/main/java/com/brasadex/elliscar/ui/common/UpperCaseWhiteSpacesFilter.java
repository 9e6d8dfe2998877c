/*
 * Lowercases inserted text that has an uppercase letter and rejects inserted text that has
 * whitespace.
 */
package com.brasadex.elliscar.ui.common;

import android.text.InputFilter;
import android.text.Spanned;

public class UpperCaseWhiteSpacesFilter implements InputFilter {

    @Override
    public CharSequence filter(final CharSequence source, final int start,
                               final int end, final Spanned dest, final int dstart, final int dend) {

        // The first match decides: in "Ab c" the A comes first, so "ab c" is returned with its
        // space kept.
        for (int i = start; i < end; ++i) {
            if (Character.isUpperCase(source.charAt(i))) {
                return source.toString().toLowerCase();
            }
            if (Character.isWhitespace(source.charAt(i))) {
                return "";
            }
        }
        return null;
    }

}
