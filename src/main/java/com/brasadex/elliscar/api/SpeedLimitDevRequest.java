/*
 * Fetches a test speed alert from the server, authenticated with the given user ID and password.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class SpeedLimitDevRequest extends BaseAuthorizedStringRequest {

    public SpeedLimitDevRequest(String _id, String _password, Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super("https://api.fleet-service.example/alert/test/getSpeedAlert", listener, errorListener);
        setUser(_id, _password);
    }

    /**
     * Adds nothing of its own: the parent's parameters are returned unchanged, so the request
     * carries only what the base class supplies.
     */
    @Override
    protected Map<String, String> getParams() {
        return super.getParams();
    }


}
