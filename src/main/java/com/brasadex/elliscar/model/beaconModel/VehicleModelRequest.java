package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class VehicleModelRequest extends BaseAuthorizedStringRequest {


    private String vehicleModel;

    public VehicleModelRequest(String username, String password, String vehicleModel,
                               Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super("https://api.vendor.example/vehicleType/model", responseListener, errorListener);
        this.vehicleModel = vehicleModel;
        setUser(username, password);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        // The value held in vehicleModel goes out under the key "make". Callers therefore pass a
        // make name here, not a model name.
        params.put("make", this.vehicleModel);

        return params;
    }

}
