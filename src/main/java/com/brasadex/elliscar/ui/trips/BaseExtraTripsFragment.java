/*
 * Handles trip row callbacks: it either toggles the driver confirmation and sends it through
 * tripChange, or opens the trip's details screen.
 */
package com.brasadex.elliscar.ui.trips;

import android.content.Intent;

import com.google.gson.Gson;
import com.brasadex.elliscar.model.trips.Trip;
import com.brasadex.elliscar.ui.main.adapters.TripsAdapter;

abstract class BaseExtraTripsFragment extends BaseTripsFragment implements TripsAdapter.Callback {
    @Override public void onChange(Trip trip) {
        if (trip == null) {
            return;
        }
        // Any positive value becomes 0.0 and anything else becomes 1.0, so 1.0 turns to 0.0 and
        // 0.0 turns to 1.0.
        trip.setDriverConfirmed((trip.getDriverConfirmed() > 0) ? 0.0 : 1.0);
        tripChange(getSession().getUserID(), getSession().getPassword(), trip);

    }

    @Override public void onShow(Trip trip) {
        getActivity().overridePendingTransition(0, 0);
        startActivity(new Intent(getContext(), TripDetailsActivity.class)
                .putExtra("trip_key", new Gson().toJson(trip))
                .putExtra("TRIP_ID", trip.getTripID())
        );
    }
}
