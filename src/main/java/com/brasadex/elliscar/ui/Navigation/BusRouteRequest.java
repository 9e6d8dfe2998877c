/*
 * Authorized string request to the bus-route endpoint for a single line. It sends the line name
 * and direction as form parameters on top of whatever the base class puts in its parameter map.
 */
package com.brasadex.elliscar.ui.Navigation;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class BusRouteRequest extends BaseAuthorizedStringRequest {

    private String busName;
    private String busDirection;

    public BusRouteRequest(String userId,
                           String password,
                           String busName,
                           String busDirection,
                           Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super("https://api.busapp.example/navigation/busRoute/get", listener, errorListener);
        this.busName = busName;
        this.busDirection = busDirection;
        // Credentials are handed to the base class after construction, so its own parameters can
        // include them.
        setUser(userId, password);

    }

    /**
     * Starts from the base class's map so the credential parameters are kept, then adds the two
     * route keys.
     */
    @Override
    protected Map<String, String> getParams(){
        Map<String, String> params = super.getParams();
        params.put("busName", busName);
        params.put("busDirection", busDirection);
        return params;
    }
}
