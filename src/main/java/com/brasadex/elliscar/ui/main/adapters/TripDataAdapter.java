/*
 * Shows a list of trip statistics in a RecyclerView, one row per TripData with an icon, a title
 * taken from a string resource and a numeric count. setTripData replaces the whole list and
 * redraws every row. Each holder looks up its views once, and bindView fills them from the list
 * entry at the given position.
 */
package com.brasadex.elliscar.ui.main.adapters;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.model.trips.TripData;

import java.util.ArrayList;
import java.util.List;

public class TripDataAdapter extends RecyclerView.Adapter<TripDataAdapter.TripDataViewHolder> {
    /**
     * Owned by the adapter. setTripData copies entries into it, so later changes to the caller's
     * list do not show until setTripData is called again.
     */
    private List<TripData> tripData = new ArrayList<>();

    public void setTripData(List<TripData> data) {
        tripData.clear();
        tripData.addAll(data);
        // The contents are replaced wholesale, so every row is rebound rather than diffed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TripDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_trip_data_item, parent, false);
        return new TripDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TripDataViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return tripData.size();
    }

    public class TripDataViewHolder extends RecyclerView.ViewHolder {

        private ImageView tripDataImage;
        private TextView tripDataTitle;
        private TextView tripDataCount;
        private View divider;

        TripDataViewHolder(View itemView) {
            super(itemView);
            tripDataImage = itemView.findViewById(R.id.trip_data_image);
            // This tint does not last, because bindView sets another color filter on the same
            // image each time a row is bound.
            tripDataImage.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.icons_trips));
            tripDataTitle = itemView.findViewById(R.id.trip_data_text);
            tripDataCount = itemView.findViewById(R.id.trip_data_count);
            divider = itemView.findViewById(R.id.divider);
        }

        void bindView(int position) {
            TripData currentTripData = tripData.get(position);
            tripDataImage.setImageResource(currentTripData.getDrawableId());
            // SRC_ATOP applies R.color.tint only over the icon's opaque pixels.
            tripDataImage.setColorFilter(itemView.getContext().getResources().getColor(R.color.tint),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);
            // getTitle holds a string resource id, so the text is looked up in the current
            // resources at bind time.
            tripDataTitle.setText(itemView.getContext().getResources().getString(currentTripData.getTitle()));
            // String.valueOf is needed because setText with an int would treat the count as a
            // resource id.
            tripDataCount.setText(String.valueOf(currentTripData.getCount()));
        }
    }
}
