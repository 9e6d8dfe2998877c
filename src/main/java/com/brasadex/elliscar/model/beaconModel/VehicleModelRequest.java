/*
 * Requests the models for one make: the constructor stores the make and credentials, and getParams
 * adds it under the key "make" on top of the base parameters.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class VehicleModelRequest extends BaseAuthorizedStringRequest {


    /**
     * Private with no setter, so the make that is sent is fixed at construction.
     */
    private String make;

    public VehicleModelRequest(String username, String password, String make,
                               Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super("https://api.vendor.example/vehicleType/model", responseListener, errorListener);
        this.make = make;
        setUser(username, password);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        params.put("make", this.make);

        return params;
    }

}
