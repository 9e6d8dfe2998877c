/*
 * Sends a notification registration token to the server, authenticated with the given user ID and
 * password. The token is stored at construction. When getParams runs, it is added to the parent's
 * parameters under the registrationToken key.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class RegistrationTokenRequest extends BaseAuthorizedStringRequest {

    String registrationToken;

    public RegistrationTokenRequest(String _id, String _password,
                                    String registrationToken, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.fleet-service.example/user/notification/registrationToken/insert", listener, errorListener);
        setUser(_id, _password);
        this.registrationToken = registrationToken;
    }

    @Override
    protected Map<String, String> getParams() {
        // Putting the token after the parent's map is built replaces any registrationToken entry
        // the parent supplied.
        Map<String, String> params = super.getParams();
        params.put("registrationToken", registrationToken);
        return params;
    }
}
