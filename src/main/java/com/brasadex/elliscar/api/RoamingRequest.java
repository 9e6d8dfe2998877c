/*
 * Asks the server for the user's roaming status, authenticated with the given ID and password, and
 * adds no parameters beyond those of the parent.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class RoamingRequest extends BaseAuthorizedStringRequest {

    public RoamingRequest(String _id, String _password, Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super("https://api.fleet-service.example/getRoamingStatus", listener, errorListener);
        setUser(_id, _password);
    }


}
