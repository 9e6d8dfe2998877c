/*
 * Lists trips with their date, mileage and drive time, plus a switch that records whether the user
 * was the driver. Taps are reported through a Callback given to the constructor. setTrips replaces
 * the data, and each holder's bindView fills its row and registers the holder for both row clicks
 * and switch changes. A row tap calls onShow with that trip. A switch flip made by the user
 * updates the label and calls onChange; the adapter itself never writes to the Trip.
 */
package com.brasadex.elliscar.ui.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.trips.Trip;

import java.util.ArrayList;
import java.util.List;

public class TripsAdapter extends RecyclerView.Adapter<TripsAdapter.TripsViewHolder> {
    private final String TAG = getClass().getSimpleName();
    private List<Trip> trips = new ArrayList<>();
    private Callback callback;

    class TripsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private TextView calendarTextView;
        private TextView timeTextView;
        private TextView kmTextView;
        private TextView driverOrnotTv;
        private Switch driverOrNot;
        Trip trip;

        TripsViewHolder(View itemView) {
            super(itemView);
            calendarTextView = itemView.findViewById(R.id.calendar_text_view);
            driverOrnotTv = itemView.findViewById(R.id.driver_text_view);
            kmTextView = itemView.findViewById(R.id.km_text_view);
            timeTextView = itemView.findViewById(R.id.time_text_view);
            driverOrNot = itemView.findViewById(R.id.driver_image_view);
            // Only the row view gets this click listener; the switch reports through
            // onCheckedChanged instead.
            itemView.setOnClickListener(this);
        }

        void bindView(int position) {
            // The position is kept as the tag so onClick can find this row's trip.
            itemView.setTag(position);

            trip = trips.get(position);

            // A null entry leaves the views as they were from this holder's previous bind.
            if (trip != null) {
                calendarTextView.setText(trip.getFormattedTripDate());
                kmTextView.setText(trip.formatDecimal(trip.getMileage()));
                timeTextView.setText(trip.getFormattedDriveTime());
                // Any driverConfirmed above zero counts as confirmed: 1 checks the switch, while 0
                // leaves it unchecked.
                driverOrNot.setChecked(trip.getDriverConfirmed() > 0);
                // On a recycled holder this listener is already attached when setChecked runs
                // above, so that call can reach onCheckedChanged, where the isPressed test filters
                // it out.
                driverOrNot.setOnCheckedChangeListener(this);
                driverOrnotTv.setText(driverOrNot.isChecked() ? R.string.j_ai_et_conducteur_d_une_voiture : R.string.i_wasnt_the_driver);
            }
        }

        @Override
        public void onClick(View view) {
            int position = (int) itemView.getTag();
            Trip trip = trips.get(position);

            // Clicks that come from the switch itself do not open the trip.
            if (view.getId() != R.id.driver_image_view) {
                callback.onShow(trip);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Only changes made while the user presses the switch are handled; checked states set
            // from code during binding are skipped.
            if (driverOrNot.isPressed()) {
                int position = getAdapterPosition();
                Trip trip = trips.get(position);
                if (b) {
                    driverOrnotTv.setText(R.string.j_ai_et_conducteur_d_une_voiture);
                } else {
                    driverOrnotTv.setText(R.string.i_wasnt_the_driver);
                }
                LogUtils.LOGD("pooo", "pooo");
                // The listener receives only the trip; the new checked state stays in the switch
                // and is not written to the Trip here.
                callback.onChange(trip);
            }
        }
    }

    public interface Callback {
        void onShow(Trip trip);
        void onChange(Trip trip);
    }


    public TripsAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Copies the entries into the adapter's own list, redraws every row, and logs each trip.
     */
    public void setTrips(List<Trip> trips) {
        this.trips.clear();
        this.trips.addAll(trips);
        notifyDataSetChanged();
        for (Trip trip : trips)
            LogUtils.LOGE(TAG, String.valueOf(trip));
    }

    @NonNull
    @Override
    public TripsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_trips_item, parent, false);
        return new TripsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TripsViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

}
