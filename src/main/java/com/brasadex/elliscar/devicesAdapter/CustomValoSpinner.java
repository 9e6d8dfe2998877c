package com.brasadex.elliscar.devicesAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.brasadex.elliscar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner of SpinnerBigModel items. Position 0 is always a hint row holding the spinner's prompt
 * (android:prompt); it is selected after each bindData and counts as no choice.
 */
public class CustomValoSpinner extends Spinner {

    private List<SpinnerBigModel> items = new ArrayList<>();

    public CustomValoSpinner(Context context) {
        super(context);
    }

    public CustomValoSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomValoSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unbound, the list shows its hint row as a bound one does.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindData(new ArrayList<SpinnerBigModel>(), null);
    }

    /**
     * Shows the hint row followed by the given items and selects the hint. The listener hears of
     * every later choice of a real item, with its position in the spinner (so from 1).
     */
    public void bindData(List<SpinnerBigModel> data, final OnClickListenerPicker listener) {
        items = new ArrayList<>();
        items.add(new SpinnerBigModel(getPrompt() != null ? getPrompt().toString() : ""));
        items.addAll(data);
        setAdapter(new SpinnerAdapter<SpinnerBigModel>(getContext(), R.layout.item_spinner, items));
        setSelection(0, false);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0 && listener != null) {
                    listener.clickedItem(items.get(position), position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The chosen item, or null while the hint row (or nothing) is selected.
     */
    public SpinnerBigModel getSelectedModel() {
        int position = getSelectedItemPosition();
        if (position <= 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Told of each item the user picks.
     */
    public interface OnClickListenerPicker {
        void clickedItem(SpinnerBigModel selectedItem, int currentPosition);
    }
}
