/*
 * Shows one graph item per x point of a GraphDataModel. Each item has a date, a GraphDrawable
 * built from the model's function and the item position, and a bubble marker with the value as a
 * percentage. Item and bubble sizes are computed once per view holder from the RecyclerView's size
 * when the holder is created. Colors are read when the adapter is attached. Binding then offsets
 * the bubble vertically by the function's value at that position, with a different rule for
 * one-digit and two-digit values.
 */
package com.brasadex.elliscar.ui.main.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.grades.GraphDataModel;
import com.brasadex.elliscar.ui.drawable.GraphDrawable;
import com.brasadex.elliscar.ui.drawable.GraphMarkerDrawable;
import com.brasadex.elliscar.ui.view.FontFitTextView;

import java.util.Locale;

/**
 * GraphAdapter shows the RecyclerView with graphs.
 *
 */
public class GraphAdapter extends RecyclerView.Adapter {

    /**
     * Divides the parent width for the bubble width, and for the item width in narrow layouts.
     */
    private static final int VISIBLE_ITEMS_COUNT = 5;
    /**
     * Item width as a fraction of graph height, used once the parent is at least 2.5 times wider
     * than the graph is tall.
     */
    private static final double ITEM_WIDTH_SCALE = 0.45;
    private static final double BUBBLE_WIDTH_SCALE = 0.8;
    private static final double BUBBLE_WIDTH_SCALE_XXDPI = 0.7;
    private static final String FIT_SAMPLE_TEXT = "10,0";

    /**
     * Null until setDataModel is called, and getItemCount then reports zero so nothing is bound.
     */
    private GraphDataModel dataModel;
    private int[] colorList;
    private int backgroundColor;
    private int graphColor;

    /**
     * Set data model for graph
     *
     * @param dataModel the GraphDataModel with x and y axis values
     */
    public void setDataModel(GraphDataModel dataModel) {
        this.dataModel = dataModel;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_score_graph_item, parent, false);
        GraphViewHolder viewHolder = new GraphViewHolder(view);
        // Sizes are fixed here from the parent's current size and are not recomputed when the
        // holder is rebound.
        viewHolder.resize(parent);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GraphViewHolder) holder).bindView(position);
    }

    @Override
    public int getItemCount() {
        // Only xPoints sets the count, but bindView also indexes yPoints and dates by the same
        // position, so those arrays must be at least as long.
        return dataModel != null && dataModel.getxPoints() != null ? dataModel.getxPoints().length : 0;
    }

    /**
     * Call when the adapter is attached to new the RecyclerView.
     *
     * @param recyclerView the RecyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Loaded on attachment and read by every bindView call.
        backgroundColor = ContextCompat.getColor(recyclerView.getContext(), R.color.graph_background);
        graphColor = ContextCompat.getColor(recyclerView.getContext(), R.color.graph);
        colorList = recyclerView.getResources().getIntArray(R.array.score_colors_3);
    }


    private class GraphViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTextView;
        private ImageView graphImageView;
        private RelativeLayout markerRelativeLayout;
        private ImageView markerImageView;
        private FontFitTextView valueTextView;

        private int graphHeight;
        private int bubbleHeight;

        private GraphViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            dateTextView = (TextView) itemView.findViewById(R.id.date);
            graphImageView = (ImageView) itemView.findViewById(R.id.graph_item);
            markerRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.marker_layout);
            markerImageView = (ImageView) itemView.findViewById(R.id.marker_image);
            valueTextView = (FontFitTextView) itemView.findViewById(R.id.marker_value);
            valueTextView.setSymbols(FIT_SAMPLE_TEXT);
        }

        private void resize(final ViewGroup parent) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            int itemWidth;
            int parentWidth = parent.getWidth();
            int parentHeight = parent.getHeight();
            // The graph area is the parent height minus the date label's measured height.
            int graphHeight = parentHeight - getTextViewHeight(dateTextView);
            int bubbleWidth;
            int bubbleHeight;

            // The (int) cast applies before the division, so with parentWidth 1080 this is 864 / 5
            // = 172.
            bubbleWidth = (int) (parentWidth * BUBBLE_WIDTH_SCALE) / VISIBLE_ITEMS_COUNT;
            // Parents taller than 1000 px give the bubble a quarter of the height and others 40%,
            // e.g. 600 gives 240.
            bubbleHeight = (int) (parentHeight > 1000 ? parentHeight * 0.25 : parentHeight * 0.4);

            // narrow screens show a fixed number of items, wide ones scale the item to the graph height
            itemWidth = (int) ((float) parentWidth / graphHeight < 2.5f ? parentWidth / VISIBLE_ITEMS_COUNT : Math.round(ITEM_WIDTH_SCALE * graphHeight));


            // With parent 1080 and graphHeight 540 the ratio is 2.0, so itemWidth is 1080 / 5 =
            // 216. With parent 2000 the ratio is about 3.7 and itemWidth is round(0.45 × 540) =
            // 243.
            params.width = itemWidth;

            RelativeLayout.LayoutParams markerParams = new RelativeLayout.LayoutParams(bubbleWidth, bubbleHeight);
            markerRelativeLayout.setLayoutParams(markerParams);

            // Centers the bubble in the item, plus one pixel, e.g. (216 − 172) / 2 + 1 = 23.
            int translationX = (itemWidth - bubbleWidth) / 2 + 1;
            markerRelativeLayout.setTranslationX(translationX);

            this.bubbleHeight = bubbleHeight;
            this.graphHeight = graphHeight;
        }

        /**
         * Measures the view before layout, with the display width as the upper bound and unlimited
         * height. No date has been bound yet, so it holds the layout's own text.
         */
        private int getTextViewHeight(TextView textView) {
            WindowManager wm = (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return textView.getMeasuredHeight();
        }

        private void bindView(int position) {
            // Scaled by 100, so 0.873 becomes 87.3 and is shown as "87.3". Only exactly 100 drops
            // the decimal.
            double value = dataModel.getyPoints()[position] * 100;
            boolean isTwoDigit = value >= 10D;

            dateTextView.setText(dataModel.getDates()[position]);
            if (value == 100) {
                valueTextView.setText(String.format(Locale.getDefault(), "%.0f", value));
            } else {
                valueTextView.setText(String.format(Locale.getDefault(), "%.1f", value));
            }
            graphImageView.setImageDrawable(new GraphDrawable(dataModel.getFunction(), position, graphColor, backgroundColor));
            markerImageView.setImageDrawable(new GraphMarkerDrawable(colorList, isTwoDigit));

            // recalculate marker layout
            markerRelativeLayout.setVisibility(View.GONE);
            markerRelativeLayout.setVisibility(View.VISIBLE);

            // Marker height comes from the model's function, not from yPoints. Values of 10 or
            // more offset the bubble by graphHeight × (1 − y). Smaller values also subtract
            // bubbleHeight, moving the bubble up by its full height. With graphHeight 540 and y
            // 0.8 the two-digit offset is 108.
            double yPosition = dataModel.getFunction().value(position);
            float translationY = isTwoDigit
                                 ? graphHeight * (float) (1 - yPosition)
                                 : graphHeight - graphHeight * (float) yPosition - bubbleHeight;
            markerRelativeLayout.setTranslationY(translationY);
            valueTextView.setGravity(isTwoDigit
                                     ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                                     : Gravity.TOP | Gravity.CENTER_HORIZONTAL
            );
        }
    }
}
