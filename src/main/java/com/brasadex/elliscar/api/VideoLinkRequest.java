package com.brasadex.elliscar.api;

import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.model.trips.Trip;
import com.brasadex.elliscar.ui.common.BaseFragment;

import java.util.Map;

/**
 * Takes BaseFragment listener types rather than Volley's Response listeners.
 */
public class VideoLinkRequest extends BaseAuthorizedStringRequest {
    private Trip trip;

    /**
     * Request that uses the user credentials, start, and end time of a trip to fetch the link to video recorded at
     * the time of the trip
     */
    public VideoLinkRequest(String _id, String _password, Trip trip,
                            BaseFragment.ResponseListener responseListener,
                            BaseFragment.ErrorListener errorListener) {
        super("https://api.fleet-service.example/trip/getVideoLink", responseListener, errorListener);
        setUser(_id, _password);
        this.trip = trip;
    }

    /**
     * The trip must be non-null here. Both values share trip.getDate(), in the same format as
     * TripGpsStringRequest.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        // start and end of the trip as "date time"
        params.put("start", trip.getDate() + " " + trip.getStartTime());
        params.put("end", trip.getDate() + " " + trip.getEndTime());

        return params;
    }
}
