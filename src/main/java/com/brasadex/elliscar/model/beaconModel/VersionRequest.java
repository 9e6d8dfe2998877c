/*
 * Requests app version data from the fixed getVersions endpoint, sending only the credentials set
 * through setUser; replies reach the given listeners.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class VersionRequest extends BaseAuthorizedStringRequest {

    public VersionRequest(String username, String password,
                              Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super("https://api.vendor.example/users/getVersions/2", responseListener, errorListener);
        setUser(username, password);
    }

}
