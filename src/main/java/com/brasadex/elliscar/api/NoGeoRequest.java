/*
 * Requests the company geolocation setting, authenticated with the user ID and password set right
 * after the base constructor, and hands the raw response string to the listener.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class NoGeoRequest extends BaseAuthorizedStringRequest {

    private static final String NO_GEO_URL = "https://api.fleet-service.example//company/geolocalisation/get";


    public NoGeoRequest(String _id, String _password, Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super(NO_GEO_URL, listener, errorListener);
        setUser(_id, _password);
    }
}
