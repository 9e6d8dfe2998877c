/*
 * Builds the login request by reusing the base login request and adding device details to its
 * parameters. The constructor sets ID-based authorization. getParams then extends the parent's map
 * with phone model, manufacturer and SDK level.
 */
package com.brasadex.elliscar.api;

import android.os.Build;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseLoginRequest;
import com.brasadex.elliscar.api.objects.Authorize;

import java.util.Map;

public class LoginRequest extends BaseLoginRequest {


    private static final String LoginUrl = "https://api.fleet-service.example/users/login";


    public LoginRequest(Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        super(LoginUrl, listener, errorListener);
        // Set right after the base constructor, so the mode is in place before getParams runs when
        // the request is sent.
        setAuthorizeType(Authorize.ID);

    }

    @Override
    protected Map<String, String> getParams() {
        // Starts from the parent's map, so its fields stay and the device keys are added on top.
        Map<String, String> params = super.getParams();

        String phoneModel = Build.MODEL;
        if ( phoneModel != null)
            params.put("phoneModel", phoneModel);
        String phoneMake = Build.MANUFACTURER;
        if ( phoneMake != null)
            params.put("phoneMake", phoneMake);
        // SDK_INT is an int turned into text, so 30 becomes "30".
        String phoneOSVersion = String.valueOf(Build.VERSION.SDK_INT);
        if ( phoneOSVersion != null)
            params.put("phoneOSVersion", phoneOSVersion);

        return params;
    }
}
