/*
 * Builds an authenticated request for a vehicle make's logo, sending the make given to the
 * constructor as a parameter on top of the base class's.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class VehicleIconRequest extends BaseAuthorizedStringRequest {

    private String make;

    public  VehicleIconRequest(String username, String password, String make, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.service.example/vehicleType/make/logo", listener, errorListener);
        this.make = make;
        setUser(username, password);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("make", make);
        // The base64 flag is always sent as the string "true"; no constructor argument changes it.
        params.put("base64", "true");
        return params;
    }
}
