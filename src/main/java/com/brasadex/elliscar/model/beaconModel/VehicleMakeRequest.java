/*
 * Requests the list of vehicle makes, sending no parameters of its own, only the fixed endpoint
 * and the credentials given to setUser, with results delivered to the supplied listeners.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class VehicleMakeRequest extends BaseAuthorizedStringRequest {

    public VehicleMakeRequest(String username, String password,
                              Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super("https://api.vendor.example/vehicleType/make", responseListener, errorListener);
        setUser(username, password);
    }

}
