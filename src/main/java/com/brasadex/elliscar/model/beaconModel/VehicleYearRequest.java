package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.AppConfig;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

/**
 * Asks for the production year ranges of one make and model; the answer is a VehicleYearResponse.
 */
public class VehicleYearRequest extends BaseAuthorizedStringRequest {

    private String make, model;

    public VehicleYearRequest(String username, String password, String make, String model,
                              Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(AppConfig.UR_VEHICLE_YEAR, responseListener, errorListener);

        this.make = make;
        this.model = model;

        setUser(username, password);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        params.put("make", this.make);
        params.put("model", this.model);

        return params;
    }

}
