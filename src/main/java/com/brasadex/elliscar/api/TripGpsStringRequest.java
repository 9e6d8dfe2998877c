/*
 * Fetches GPS data for one trip. The constructor flag chooses the endpoint: the mobile one when
 * called from the log history manager, and the other one in every other case. getParams turns the
 * trip into start and end stamps.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.trips.Trip;

import java.util.Map;

public class TripGpsStringRequest extends BaseAuthorizedStringRequest {

    /**
     * Read only in getParams; a null trip there throws NullPointerException.
     */
    private Trip trip;
    private static final String START_KEY = "start";
    private static final String END_KEY = "end";

    public TripGpsStringRequest(Trip trip, boolean calledFromLogHistoryManager, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(calledFromLogHistoryManager ? "https://api.fleet-service.example/mobile/gps"
                : "https://api.fleet-service.example/xee/gps", listener, errorListener);
        this.trip = trip;

    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // Each stamp is the date, a space, then the time: date D with start time S gives "D S",
        // and the same date with end time E gives "D E".
        params.put(START_KEY, trip.getDate() + " " + trip.getStartTime());
        params.put(END_KEY, trip.getDate() + " " + trip.getEndTime());
        LogUtils.LOGV(this.getClass().getSimpleName(), "the params sent are: " + params);
        return params;
    }
}
