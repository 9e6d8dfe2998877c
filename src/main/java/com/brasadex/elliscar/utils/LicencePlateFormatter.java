package com.brasadex.elliscar.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Locale;

/**
 * Formats a licence plate while it is typed: letters and digits only, upper case, grouped as
 * "AB-123-CD" (two, three and two characters).
 */
public class LicencePlateFormatter implements TextWatcher {

    private static final int MAX_CHARACTERS = 7;

    private final EditText editText;
    private boolean formatting;

    public LicencePlateFormatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            editText.setSelection(s.length());
            formatting = false;
        }
    }

    static String format(String text) {
        String plain = text.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        if (plain.length() > MAX_CHARACTERS) {
            plain = plain.substring(0, MAX_CHARACTERS);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            if (i == 2 || i == 5) {
                sb.append('-');
            }
            sb.append(plain.charAt(i));
        }
        return sb.toString();
    }
}
