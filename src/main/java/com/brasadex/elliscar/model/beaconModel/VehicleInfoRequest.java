/*
 * Requests one vehicle's specification: the constructor fixes the info endpoint and credentials,
 * and getParams adds vehicleTypeID to whatever the base request already sends.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class VehicleInfoRequest extends BaseAuthorizedStringRequest {

    String vehicleTypeID;

    public VehicleInfoRequest(String username, String password,String vehicleTypeID, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super("https://api.vendor.example/vehicle/info", responseListener, errorListener);
        this.vehicleTypeID = vehicleTypeID;
        setUser(username, password);
    }

    @Override
    protected Map<String, String> getParams() {
        // Extends the base parameters instead of replacing them, so anything the base supplies is
        // sent alongside vehicleTypeID.
        Map<String, String> params = super.getParams();


        params.put("vehicleTypeID", this.vehicleTypeID);

        return params;
    }

}
