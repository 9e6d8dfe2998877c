/*
 * Builds an authenticated string request to the driver vehicle-list endpoint with no extra
 * parameters, handing the raw response text to the caller's listener.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class BeaconListRequest extends BaseAuthorizedStringRequest {

    public BeaconListRequest(String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.service.example/driver/getVehicles", listener, errorListener);
        setUser(username, password);
    }

}
