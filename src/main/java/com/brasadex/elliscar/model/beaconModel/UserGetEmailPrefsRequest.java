/*
 * Builds an authenticated request to fetch the user's email preference, adding no parameters
 * beyond the base class's; the caller's listener receives the raw response text.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class UserGetEmailPrefsRequest extends BaseAuthorizedStringRequest {


    public UserGetEmailPrefsRequest(String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.service.example/email/get", listener, errorListener);
        setUser(username, password);
    }
}
