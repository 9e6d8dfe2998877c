/*
 * Authorized Volley string request to a fixed settings endpoint; the listener gets the raw
 * response body and the error listener gets failures.
 */
package com.brasadex.elliscar.model.settings;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class SettingsListRequest extends BaseAuthorizedStringRequest {

    public SettingsListRequest(String login, String password, Response.Listener<String> listener, Response.ErrorListener error) {
        super("https://api.vehicle-service.example/user/getSettings", listener, error);
        // Credentials are handed to the base class through setUser once the request is built.
        setUser(login, password);
    }

}
