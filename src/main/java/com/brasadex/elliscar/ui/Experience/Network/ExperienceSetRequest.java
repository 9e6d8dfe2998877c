/*
 * Authorized request that sends an experience value. The constructor stores the credentials and
 * the xp string, and getParams adds that string under "xp" to the base class parameters exactly as
 * it was passed in.
 */
package com.brasadex.elliscar.ui.Experience.Network;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class ExperienceSetRequest extends BaseAuthorizedStringRequest {
    String xp;

    public ExperienceSetRequest(String identifier, String password, String xp, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super("https://api.fleetdrive.example/driver/setXP", listener, errorListener);
        setUser(identifier, password);

        this.xp = xp;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("xp", xp);
        return params;
    }
}
