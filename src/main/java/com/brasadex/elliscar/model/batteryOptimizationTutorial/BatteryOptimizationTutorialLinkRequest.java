/*
 * Builds an authenticated string request to a fixed tutorial-link endpoint with no extra
 * parameters; the caller's listeners receive the raw response text.
 */
package com.brasadex.elliscar.model.batteryOptimizationTutorial;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class BatteryOptimizationTutorialLinkRequest extends BaseAuthorizedStringRequest {

    public BatteryOptimizationTutorialLinkRequest(String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.service.example/mobile/tuto/batteryOptimization/get", listener, errorListener);
        setUser(username, password);
    }
}
