/*
 * Builds an authenticated request that sets the weekly-report email preference from the checked
 * flag given to the constructor, adding it to the base class's parameters.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class UserSetEmailsPrefsRequest extends BaseAuthorizedStringRequest {

    private boolean checked;


    public UserSetEmailsPrefsRequest(String username, String password, boolean checked, Response.Listener listener, Response.ErrorListener errorListener) {
        super("https://api.service.example/email/set", listener, errorListener);
        this.checked = checked;
        setUser(username, password);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // String.valueOf on a boolean sends the text "true" or "false", never 1 or 0.
        params.put("emailWeeklyReport", String.valueOf(checked));
        return params;
    }
}
