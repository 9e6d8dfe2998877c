/*
 * Shows TripData rows in a RecyclerView, each with a tinted icon, a title string resource and a
 * count. setStatisticdata replaces the internal list and redraws every row. View holders read from
 * that same list by position when they are bound.
 */
package com.brasadex.elliscar.ui.trips;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.trips.TripData;
import com.brasadex.elliscar.ui.view.CompanyTextView;

import java.util.ArrayList;
import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.TripDataViewHolder> {

    /**
     * Owned by the adapter: callers' elements are copied in, so later changes to a caller's list
     * do not show until setStatisticdata is called again.
     */
    private List<TripData> statisticdata = new ArrayList<>();

    @NonNull
    @Override
    public TripDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                 int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_trip_data_item,
                        parent,
                        false);
        return new TripDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TripDataViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return statisticdata.size();
    }

    /**
     * Clears, then copies, then redraws every row. An empty list empties the view, and a null list
     * makes addAll throw.
     */
    public void setStatisticdata(List<TripData> statisticdata) {
        this.statisticdata.clear();
        this.statisticdata.addAll(statisticdata);
        notifyDataSetChanged();
    }

    public class TripDataViewHolder extends RecyclerView.ViewHolder {
        private ImageView tripDataImage;
        private TextView tripDataTitle;
        private CompanyTextView tripDataCount;
        private View divider;

        TripDataViewHolder(View itemView) {
            super(itemView);
            tripDataImage = itemView.findViewById(R.id.trip_data_image);
            // The tint is applied once, when the holder is created, so every recycled row keeps it
            // without re-applying it in bindView.
            tripDataImage.setColorFilter(itemView.getContext().getResources().getColor(R.color.tint), PorterDuff.Mode.SRC_ATOP);
            tripDataTitle = itemView.findViewById(R.id.trip_data_text);
            tripDataCount = itemView.findViewById(R.id.trip_data_count);
            divider = itemView.findViewById(R.id.divider);
        }

        void bindView(int position) {
            TripData tripData = statisticdata.get(position);

            // getDrawableId and getTitle are used as resource ids, so the title is resolved
            // through the context's resources.
            tripDataImage.setImageResource(tripData.getDrawableId());
            tripDataTitle.setText(itemView.getContext().
                    getResources().getString(tripData.getTitle()));
            // Rows at index 3 and later show the count as a percentage. For example, a count of 40
            // at position 3 reads "40 %", while the same count at position 0 reads "40".
            tripDataCount.setText(position > 2 ? tripData.getCount() + " %" : String.valueOf(tripData.getCount()));
        }
    }
}
