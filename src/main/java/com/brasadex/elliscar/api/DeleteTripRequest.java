/*
 * Asks the server to delete the trip between two datetime strings, sent unchanged as datetimeStart
 * and datetimeEnd. It authenticates with the credentials passed in by the caller.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class DeleteTripRequest extends BaseAuthorizedStringRequest{

    public String datetimeStart;
    public String datetimeEnd;

    public DeleteTripRequest(String user, String password, String datetimeStart, String datetimeEnd, Response.Listener<String> response, Response.ErrorListener error) {
        super("https://api.drive-service.example/trip/remove", response, error);
        this.datetimeStart = datetimeStart;
        this.datetimeEnd = datetimeEnd;
        setUser(user, password);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String,String> params = super.getParams();
        params.put("datetimeStart",datetimeStart);
        // Adds to the base map, so entries the superclass supplies are sent alongside the two
        // bounds.
        params.put("datetimeEnd", datetimeEnd);

        return params;
    }
}
