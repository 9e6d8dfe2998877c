/*
 * Builds an authenticated request for a vehicle's last known position, sending the beacon
 * identifier given to the constructor as the beacon parameter on top of the base class's
 * parameters.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class LastPositionRequest extends BaseAuthorizedStringRequest {

    private String beacon;

    public LastPositionRequest(String username, String password, String beacon, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Post params to be sent to the server
        super("https://api.service.example/vehicle/getLastPosition", listener, errorListener);
        this.beacon = beacon;
        setUser(username, password);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // A null beacon goes into the map as is; nothing here checks it.
        params.put("beacon", beacon);
        return params;
    }

}
