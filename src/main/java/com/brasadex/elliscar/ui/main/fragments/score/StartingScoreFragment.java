/*
 * Shows two score items, trips and distance, each as a progress circle, a colored background image
 * and a text line, all filled from the two integers passed to newInstance. newInstance stores the
 * values as arguments; onViewCreated reads them through getItems, which clamps each value to its
 * maximum and wraps it with the resource and view ids it needs in an ItemHolder. initUi then walks
 * the items, writing either the remaining amount or a completion message, and hands each item to a
 * ProgressViewHolder that draws the circle and labels. The clamp means a current value can equal
 * but never exceed its maximum.
 */
package com.brasadex.elliscar.ui.main.fragments.score;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.drawable.CircularColorDrawable;

public class StartingScoreFragment extends Fragment {

    /**
     * Argument keys used both to write the bundle in newInstance and to read it back in getItems.
     */
    private static final String DISTANCE_KEY = "km";
    private static final String TRIPS_KEY = "trips";

    /**
     * Caps for the shown values: larger arguments are cut down to these in getArgumentValue, and
     * they are also the circle maximums and the bottom numbers.
     */
    private static final int DISTANCE_MAX_VALUE = 200;
    private static final int TRIPS_MAX_VALUE = 7;

    /**
     * Values go into the fragment arguments instead of fields, so they are read again from the
     * same bundle whenever the view is created.
     */
    public static StartingScoreFragment newInstance(int distance, int trips) {
        StartingScoreFragment fragment = new StartingScoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DISTANCE_KEY, distance);
        bundle.putInt(TRIPS_KEY, trips);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_score, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the layout is inflated, because initUi looks up the item views inside it.
        initUi(view, getItems(getArguments()));
    }

    /**
     * Setup the UI elements for the items
     * @param view parent view containing children
     * @param items items which have different data that needs to be set
     */
    private void initUi(View view, ItemHolder[] items) {
        for (ItemHolder item : items) {
            TextView textView = view.findViewById(item.getTextViewId());
            // Since getArgumentValue clamps the value, the else branch is reached only when the
            // value equals the maximum. Example: 3 trips of 7 gives 4 remaining; 7 trips gives the
            // completion text.
            if(item.getMaxValue() > item.getCurrentValue()) {
                int remainingValue = item.getMaxValue() - item.getCurrentValue();
                textView.setText(getFormattedValue(remainingValue, item.getValueContainerStringId()));
            } else {
                textView.setText(item.getCompleteScoreTextId());
            }
            // Can not be null since it's an array value
            int[] backgroundColorList = getResources().getIntArray(item.getBackgroundColorListId());
            // The same color array feeds two drawables: the progress circle inside the progress
            // view and the plain circle on the background image.
            new ProgressViewHolder(view.findViewById(item.getProgressViewId())).setProgress(item, backgroundColorList);
            ((ImageView) view.findViewById(item.getBackgroundImageViewId())).setImageDrawable(new CircularColorDrawable(backgroundColorList));
        }
    }

    /**
     * Formats the value and text
     * @param number number to be inserted into text
     * @param stringFormatsResId plurals resource used to format the number
     * @return formated text
     */
    private CharSequence getFormattedValue(int number, @PluralsRes int stringFormatsResId) {
        // The result has four lines: start text, the enlarged value, middle text and end text.
        String startText = getString(R.string.fragment_starting_score_fragment_start);
        String middleText = getString(R.string.fragment_starting_score_fragment_middle);
        String endText = getString(R.string.fragment_starting_score_fragment_end);
        // The number is used both as the plural quantity and as the format argument. For example,
        // 4 picks the plural form for 4 and inserts 4 into it.
        String value = getResources().getQuantityString(stringFormatsResId, number, number);

        Spannable valueSpan = new SpannableString(value);
        // Only the value line is enlarged by a factor of 1.2, and it is also made bold below; the
        // other three lines keep the view's own style.
        valueSpan.setSpan(new RelativeSizeSpan(1.2f), 0, value.length() , Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        Spannable endSpan = new SpannableString(endText);
        valueSpan.setSpan(BaseConstants.TEXT_SPAN.boldStyleSpan, 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        return builder
                .append(startText)
                .append("\n")
                .append(valueSpan)
                .append("\n")
                .append(middleText)
                .append("\n")
                .append(endSpan);
    }


    /**
     * Builds the trips and distance items from the fragment arguments
     * @param bundle argument object which contains the current values
     * @return array of items with argument values set
     */
    private ItemHolder[] getItems(Bundle bundle) {
        // Each item pairs its value with its own color resources, plural text and three view ids
        // in fragment_start_score.
        ItemHolder trips = new ItemHolder(getArgumentValue(bundle, TRIPS_KEY, TRIPS_MAX_VALUE), TRIPS_MAX_VALUE);
        trips.setBackgroundColorListId(R.array.score_colors_2);
        trips.setProgressColorId(R.color.fragment_score_progress_2);
        trips.setProgressViewId(R.id.right_progress);
        trips.setTextViewId(R.id.bottom_text);
        trips.setValueContainerStringId(R.plurals.fragment_starting_score_fragment_trip);
        trips.setBackgroundImageViewId(R.id.bottom_image);
        trips.setCompleteScoreTextId(R.string.fragment_starting_score_fragment_complete_trips);

        ItemHolder distance = new ItemHolder(getArgumentValue(bundle, DISTANCE_KEY, DISTANCE_MAX_VALUE), DISTANCE_MAX_VALUE);
        distance.setBackgroundColorListId(R.array.score_colors_1);
        distance.setProgressColorId(R.color.fragment_score_progress_1);
        distance.setValueContainerStringId(R.plurals.fragment_starting_score_fragment_km);
        distance.setProgressViewId(R.id.left_progress);
        distance.setTextViewId(R.id.right_text);
        distance.setBackgroundImageViewId(R.id.right_image);
        distance.setCompleteScoreTextId(R.string.fragment_starting_score_fragment_complete_distance);

        return new ItemHolder[]{trips, distance};
    }

    // Should not be higher then max value
    private int getArgumentValue(Bundle bundle, String key, int maxValue) {
        // Bundle.getInt returns 0 for a missing key, so a missing argument shows as zero progress.
        // Example: 250 km becomes 200, while 50 stays 50.
        int value = bundle.getInt(key);
        return value > maxValue ? maxValue : value;
    }

    /**
     * An inner class, so it can use the fragment's getResources and getContext. It wraps one
     * progress view and finds its four child views once, in the constructor.
     */
    private class ProgressViewHolder {
        private TextView number;
        private TextView bottomNumber;
        private TextView value;
        private ImageView background;

        ProgressViewHolder(View progressView) {
            this.number = progressView.findViewById(R.id.main_number);
            this.bottomNumber = progressView.findViewById(R.id.bottom_number);
            this.value = progressView.findViewById(R.id.value);
            this.background = progressView.findViewById(R.id.background);
        }

        /**
         * Sets the values and design of a progress view
         * @param item item holding the values to show
         * @param backgroundColors background colors that are used for drawable
         */
        void setProgress(ItemHolder item, int[] backgroundColors) {
            int currentValue = item.getCurrentValue();
            CircularColorDrawable colorDrawable = new CircularColorDrawable(backgroundColors);
            colorDrawable.setEnableProgress(true);
            colorDrawable.setCurrentProgress(currentValue);
            colorDrawable.setMax(item.getMaxValue());
            // The progress color comes from the item, while backgroundColors sets the circle's own
            // colors. The value and maximum scale how much of the circle is filled.
            colorDrawable.setColor(ContextCompat.getColor(getContext(), item.getProgressColorId()));

            // The upper number is the clamped current value and the lower number is the maximum.
            number.setText(String.valueOf(currentValue));
            bottomNumber.setText(String.valueOf(item.getMaxValue()));
            background.setImageDrawable(colorDrawable);
            // The plural form is chosen by currentValue, but the number formatted into it is 1.
            // The first two characters of the result are dropped before it is shown.
            String formattedValued = getResources().getQuantityString(item.getValueContainerStringId(), currentValue, 1).substring(2);
            value.setText(formattedValued);
        }
    }

    /**
     * Container for all values needed for a score item
     */
    private class ItemHolder {
        private int currentValue;
        private int maxValue;
        private int progressColorId;
        private int backgroundColorListId;
        private int valueContainerPluralsId;
        private int textViewId;
        private int progressViewId;
        private int backgroundImageViewId;
        private int completeScoreTextId;

        private ItemHolder(int currentValue, int maxValue) {
            this.currentValue = currentValue;
            this.maxValue = maxValue;
        }

        int getCurrentValue() {
            return currentValue;
        }

        int getMaxValue() {
            return maxValue;
        }

        int getProgressColorId() {
            return progressColorId;
        }

        void setProgressColorId(int progressColorId) {
            this.progressColorId = progressColorId;
        }

        int getBackgroundColorListId() {
            return backgroundColorListId;
        }

        void setBackgroundColorListId(int backgroundColorListId) {
            this.backgroundColorListId = backgroundColorListId;
        }

        /**
         * Returns the plurals resource id, which is used both for the text line and for the label
         * inside the progress view.
         */
        int getValueContainerStringId() {
            return valueContainerPluralsId;
        }

        void setValueContainerStringId(@PluralsRes int valueContainerPluralsId) {
            this.valueContainerPluralsId = valueContainerPluralsId;
        }

        int getTextViewId() {
            return textViewId;
        }

        void setTextViewId(int textViewId) {
            this.textViewId = textViewId;
        }

        int getProgressViewId() {
            return progressViewId;
        }

        void setProgressViewId(int progressViewId) {
            this.progressViewId = progressViewId;
        }

        int getBackgroundImageViewId() {
            return backgroundImageViewId;
        }

        void setBackgroundImageViewId(int backgroundImageViewId) {
            this.backgroundImageViewId = backgroundImageViewId;
        }

        int getCompleteScoreTextId() {
            return completeScoreTextId;
        }

        void setCompleteScoreTextId(int completeScoreTextId) {
            this.completeScoreTextId = completeScoreTextId;
        }
    }
}
