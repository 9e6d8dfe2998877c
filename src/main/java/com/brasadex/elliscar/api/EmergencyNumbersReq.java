/*
 * Fetches the emergency numbers with caller-supplied credentials. It adds no parameters of its
 * own, so the request carries only what the authorized base class sends.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class EmergencyNumbersReq extends BaseAuthorizedStringRequest {

    public EmergencyNumbersReq(String user, String password, Response.Listener<String> response, Response.ErrorListener error) {
        super("https://api.drive-service.example/getEmergencyNumbers", response, error);

        setUser(user,password);
    }

}
