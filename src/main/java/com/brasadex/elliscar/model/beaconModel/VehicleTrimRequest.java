/*
 * Requests the trims of one make and model within a production-year range. The constructor stores
 * the four filters with the credentials, and getParams adds them to the base parameters.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class VehicleTrimRequest extends BaseAuthorizedStringRequest {

    /**
     * The years are Strings, so an int year from VehicleYearModel needs String.valueOf first.
     */
    private String make, model, startYear, endYear;

    public VehicleTrimRequest(String username, String password, String make, String model, String startYear, String endYear,
                              Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super("https://api.vendor.example/vehicleType/trim", responseListener, errorListener);

        this.make = make;
        this.model = model;
        this.startYear = startYear;
        this.endYear = endYear;

        setUser(username, password);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        params.put("make", this.make);
        params.put("model", this.model);
        // The keys differ from the field names: startYear goes out as start_production_year and
        // endYear as end_production_year.
        params.put("start_production_year", this.startYear);
        params.put("end_production_year", this.endYear);

        return params;
    }

}
