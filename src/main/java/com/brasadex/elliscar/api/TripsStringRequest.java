package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

/**
 * Fetches the trips of the user identified by the given credentials. It adds no parameters of its
 * own.
 */
public class TripsStringRequest extends BaseAuthorizedStringRequest {

    /**
     * A String key used to store the Trips within the JSON response
     */
    public static final String TRIPS_KEY = "Trips";

    public TripsStringRequest(String _id, String _password, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super("https://api.fleet-service.example/trips", listener, errorListener);
        setUser(_id, _password);
    }

}
