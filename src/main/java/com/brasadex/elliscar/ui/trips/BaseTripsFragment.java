/*
 * Shared base for the trip screens. It holds the argument keys and helpers that queue trip-list,
 * GPS and driver-confirmation requests through addRequest, with replies going to ResponseListener
 * and ErrorListener. getLatestTrip works on a list that has already been loaded. tripChange sends
 * a trip's confirmation state through the private request type.
 */
package com.brasadex.elliscar.ui.trips;

import com.brasadex.elliscar.api.TripGpsStringRequest;
import com.brasadex.elliscar.api.TripsStringRequest;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.trips.Trip;
import com.brasadex.elliscar.ui.main.fragments.BaseMainFragment;

import java.util.List;
import java.util.Map;

public abstract class BaseTripsFragment extends BaseMainFragment {

    static final String TRIP_KEY = "trip_key";
    static final String TRIPS_DATA_KEY = "data";
    static final String GPS_KEY = "GPS";
    protected Trip trip;

    private static final String DRIVER_CONFIRMED_KEY = "driverConfirmed";
    private static final String VEHICLE_TYPE_CONFIRMED_KEY = "vehicleTypeConfirmed";

    public static final String START_KEY = "start";
    public static final String END_KEY = "end";

    void loadTrips() {
        TripsStringRequest tripsStringRequest = new TripsStringRequest(getSession().getUserID(), getSession().getPassword(),
                new ResponseListener(), new ErrorListener());
        addRequest(tripsStringRequest);
    }

    /**
     * Returns the trip with the latest start time. On a tie it keeps the one listed earliest, and
     * it returns null for an empty list.
     */
    Trip getLatestTrip(List<Trip> tripList) {
        Trip final_Trip = null;
        if (!tripList.isEmpty()) {
            final_Trip = tripList.get(0);
            for (Trip ttrip : tripList) {
                if (ttrip.getStartDate().getTime() > final_Trip.getStartDate().getTime()) {
                    final_Trip = ttrip;
                }
            }
        }
        return final_Trip;
    }

    /**
     * Queues nothing for a null trip. The credentials come from the arguments, while the service
     * flag comes from the session.
     */
    void loadGPS(Trip trip, String userID, String password) {
        if (trip != null) {
            TripGpsStringRequest tripGpsStringRequest = new TripGpsStringRequest(trip, getSession().isServiceEnable(),
                    new ResponseListener(), new ErrorListener());
            tripGpsStringRequest.setUser(userID, password);
            addRequest(tripGpsStringRequest);
        }
    }

    private class GpsStringRequest extends BaseAuthorizedStringRequest {

        private Trip trip;

        private GpsStringRequest(String userID, String password, Trip trip) {
            super("https://api.vehicle-trips.example/trip/classification", BaseTripsFragment.this.new ResponseListener(),
                    BaseTripsFragment.this.new ErrorListener());
            setUser(userID, password);
            this.trip = trip;
        }

        /**
         * Adds start and end as date plus time, the rounded driver flag (1.0 sends "1", and 0.5
         * also rounds to "1"), and a vehicle type of "0" for every call, on top of the base
         * parameters.
         */
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = super.getParams();

            params.put(START_KEY, trip.getDate() + " " + trip.getStartTime());
            params.put(END_KEY, trip.getDate() + " " + trip.getEndTime());
            params.put(DRIVER_CONFIRMED_KEY, String.valueOf(Math.round(trip.getDriverConfirmed())));
            params.put(VEHICLE_TYPE_CONFIRMED_KEY, "0");
            LogUtils.LOGV(BaseTripsFragment.this.TAG, "the params sent are: " + params);
            return params;
        }
    }

    /**
     * Builds a new request on each call, so every toggle of the switch sends its own update.
     */
    void tripChange(String userID, String password, Trip trip) {
        GpsStringRequest request = new GpsStringRequest(userID, password, trip);
        addRequest(request);
    }

}
