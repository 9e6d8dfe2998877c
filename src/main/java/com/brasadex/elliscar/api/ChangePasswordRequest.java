/*
 * Change-password request fixed to the Authorize.ID value, passing the caller's success and error
 * listeners straight to the shared base request.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseChangePasswordRequest;
import com.brasadex.elliscar.api.objects.Authorize;

public class ChangePasswordRequest extends BaseChangePasswordRequest {

    public ChangePasswordRequest(Response.Listener<String> response, Response.ErrorListener error ) {
        super( Authorize.ID, response, error);
    }
}
