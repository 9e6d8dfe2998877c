/*
 * Asks the server for the user's status, taking the ID and password from the stored session
 * instead of from arguments. A new SessionManager on the application context is read in the
 * constructor, so the credentials used are those stored at the moment the request is created.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class XeeStatusRequest extends BaseAuthorizedStringRequest {
    private static final String TAG = "XeeStatusRequest";

    public XeeStatusRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.fleet-service.example/users/getStatus", listener, errorListener);
        SessionManager sessionManager = new SessionManager(App.getContext());
        setUser(sessionManager.getId(), sessionManager.getPassword());
    }
}
