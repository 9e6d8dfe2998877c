/*
 * Builds an authenticated request to the stolen-vehicles endpoint with no extra parameters,
 * handing the raw response text to the caller's listener.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class StolenVehicleRequest extends BaseAuthorizedStringRequest {

    public StolenVehicleRequest(String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.service.example/vehicle/stolenVehicles", listener, errorListener);
        setUser(username, password);
    }

}
