/*
 * Builds an authenticated request to the driver ranking endpoint with no extra parameters; the raw
 * response text goes to the caller's listener.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class RankingRequest extends BaseAuthorizedStringRequest {

    public RankingRequest(String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.service.example/driver/getRanking", listener, errorListener);
        setUser(username, password);
    }
}
