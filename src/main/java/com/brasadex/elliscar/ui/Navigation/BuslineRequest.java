/*
 * Authorized request for the list of bus lines. It adds no parameters of its own, so only what the
 * base class supplies is sent.
 */
package com.brasadex.elliscar.ui.Navigation;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class BuslineRequest extends BaseAuthorizedStringRequest {
    public BuslineRequest(String userId, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.busapp.example/navigation/busLines/get", listener, errorListener);
        setUser(userId, password);
    }
}
