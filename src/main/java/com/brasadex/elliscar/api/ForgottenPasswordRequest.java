/*
 * Requests a password reset without credentials, sending the address under the "id" key. setEmail
 * must be called before Volley builds the parameters, or null is put under "id".
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseStringRequest;
import com.brasadex.elliscar.common.LogUtils;

import java.util.Map;

public class ForgottenPasswordRequest extends BaseStringRequest {

    private static final String ID_KEY = "id";

    private String email;

    public ForgottenPasswordRequest(Response.Listener<String> response, Response.ErrorListener error) {
            super("https://api.drive-service.example/users/forgotPassword", response, error);
    }

    public void setEmail(String email) {
        this.email = email;
    }


    @Override
    protected Map<String, String> getParams() {
        Map<String,String> params = super.getParams();
        params.put(ID_KEY,email);

        // Logs the parameter map, email included, at verbose level.
        LogUtils.LOGV(getClass().getSimpleName(), "the params sent are: " + params);

        return params;
    }
}
