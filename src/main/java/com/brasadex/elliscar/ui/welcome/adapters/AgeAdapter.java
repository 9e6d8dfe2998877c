/*
 * Fills a spinner with the age string array, then appends the register-age prompt as one extra
 * final entry. getCount reports one fewer item, so the prompt never appears as a dropdown row.
 * When the spinner is at the hidden position, getView draws the prompt as hint text. Rows are
 * CompanyTextView instances padded by 10 dp, converted to pixels.
 */
package com.brasadex.elliscar.ui.welcome.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.view.CompanyTextView;

public class AgeAdapter extends ArrayAdapter<String> {

    private static final int PADDING = 10;
    private float density;

    public AgeAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_dropdown_item);
        addAll(context.getResources().getStringArray(R.array.age));
        // Appended last so it lands at index super.getCount() - 1, which is exactly the index that
        // getCount hides.
        add(context.getString(R.string.fragment_register_age));

        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new CompanyTextView(parent.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        } else {
            textView = (TextView)convertView;
        }

        // For example, with five ages plus the prompt, getCount is 5, so position 5 is the prompt
        // and is shown as a grey hint with empty text.
        final boolean isHint = (position == getCount());
        final String text = getItem(position);
        textView.setText(isHint? "" : text);
        textView.setHint(isHint? text : "");
        textView.setPadding(getPadding(), 0, 0, 0);

        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getView(position, convertView, parent);

        int padding = getPadding();
        // Dropdown rows get padding on all four sides; the collapsed view only gets left padding.
        view.setPadding(padding, padding, padding, padding);

        return view;
    }

    @Override
    public int getCount() {
        return (super.getCount() - 1);
    }

    private int getPadding() {
        // At density 2.0 this gives 10 × 2.0 = 20 px.
        return Math.round(PADDING * density);
    }
}
