/*
 * Asks the server to create a driver ticket for a given date-time, authenticated with the user ID
 * and password. The datetime string is stored unchanged at construction and sent under the
 * datetime key when getParams runs. No format check is made on it here.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class TicketCreationRequest extends BaseAuthorizedStringRequest {

    String datetime;

    public TicketCreationRequest(String _id, String _password, String datetime, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener) {
        super("https://api.fleet-service.example/driver/createTicket", listener, errorListener);
        setUser(_id, _password);
        this.datetime = datetime;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("datetime", datetime);
        return params;
    }
}
