/*
 * Displays a list of SpinnerBigModel entries in a spinner, inflating a new item_spinner row for
 * each request and setting its text from the entry. The closed spinner goes through getView and
 * shows plain text. The open drop-down goes through getCustomView, which also shows the first
 * entry in italics.
 */
package com.brasadex.elliscar.devicesAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brasadex.elliscar.R;

import java.util.List;

public class SpinnerAdapter<T> extends ArrayAdapter {
    private Context ctx;
    private List<SpinnerBigModel> contentArray;

    /**
     * The raw list is stored without a check, so every element must be a SpinnerBigModel, or
     * get(pos).getText() throws ClassCastException.
     */
    public SpinnerAdapter(Context context, int textViewResourceId, List contentArray) {
        super(context, textViewResourceId, contentArray);
        ctx = context;
        this.contentArray = contentArray;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // cnvtView is ignored, so each call inflates a fresh row. Passing prnt with false applies
        // its layout params without attaching the row.
        View row = inflater.inflate(R.layout.item_spinner, prnt, false);
        TextView textView = (TextView) row.findViewById(R.id.item_spinner);
        textView.setText(contentArray.get(pos).getText());

        return row;
    }

    public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.item_spinner, prnt, false);
        TextView textView = (TextView) row.findViewById(R.id.item_spinner);
        // Only entry 0 is italic. Rows are never reused, so the other rows need no reset to normal
        // style.
        if (position == 0) {
            textView.setTypeface(null, Typeface.ITALIC);
        }
        textView.setText(contentArray.get(position).getText());

        return row;
    }
}
