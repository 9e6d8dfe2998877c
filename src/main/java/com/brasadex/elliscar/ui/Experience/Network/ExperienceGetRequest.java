/*
 * Authorized request to the experience-read endpoint, with credentials set in the constructor;
 * getParams adds nothing, so the parameters are exactly what the base class builds.
 */
package com.brasadex.elliscar.ui.Experience.Network;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class ExperienceGetRequest extends BaseAuthorizedStringRequest {
    public ExperienceGetRequest(String identifier, String password, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super("https://api.fleetdrive.example/driver/getXP", listener, errorListener);
        setUser(identifier, password);
    }

    @Override
    protected Map<String, String> getParams() {
        return super.getParams();
    }
}
