/*
 * Array adapter whose collapsed spinner view shows the string resource emptyStringId instead of
 * the chosen item until setItemSelected(true) is called. Dropdown rows keep the default
 * ArrayAdapter rendering.
 */
package com.brasadex.elliscar.ui.welcome.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {

    private int emptyStringId;
    /**
     * Starts false, so a fresh spinner shows the placeholder text even though the spinner itself
     * always has a selected position.
     */
    private boolean itemSelected;

    public SpinnerAdapter(Context context, int textViewResId, List<String> objects, int emptyStringId) {
        super(context, textViewResId, objects);
        this.emptyStringId = emptyStringId;
        this.itemSelected = false;
    }

    public void setItemSelected(boolean itemSelected) {
        this.itemSelected = itemSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if(!itemSelected) {
            // The cast assumes the row layout given as textViewResId has a TextView as its root.
            TextView textView = (TextView)view;
            textView.setText(emptyStringId);
        }
        return view;
    }
}
