/*
 * Requests the data of one trip by its ID, authenticated with the given user ID and password. The
 * ID is fixed at construction and added under the tripID key to the parent's parameters when
 * getParams runs.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class TripsDataRequest extends BaseAuthorizedStringRequest {


    private final String tripID;


    public TripsDataRequest(String tripID, String _id, String _password, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super("https://api.fleet-service.example/trips/data", listener, errorListener);

        this.tripID = tripID;
        setUser(_id, _password);

    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("tripID", tripID);
        return params;
    }


}
