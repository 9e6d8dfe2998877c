/*
 * Builds an authenticated request reporting a beacon sighting: the constructor stores the beacon's
 * major and minor numbers with a position, and getParams adds all four as text to the base class's
 * parameters.
 */
package com.brasadex.elliscar.model.beaconModel;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class FoundNotificationRequest extends BaseAuthorizedStringRequest {

    private int beaconMinor;
    private int beaconMajor;
    private double latitude;
    private double longitude;

    /**
     * Major comes before minor in this argument list; both are int, so swapped arguments at a call
     * site still compile.
     */
    public FoundNotificationRequest(String username, String password, int beaconMajor, int beaconMinor, double latitude, double longitude, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Post params to be sent to the server
        super("https://api.service.example/vehicle/foundNotification", listener, errorListener);
        this.beaconMajor = beaconMajor;
        this.beaconMinor = beaconMinor;
        this.latitude = latitude;
        this.longitude = longitude;
        setUser(username, password);
    }

    @Override
    protected Map<String, String> getParams() {
        // Adds to the base class's map rather than a new one, so its entries are kept; this needs
        // that map to be non-null and writable.
        Map<String, String> params = super.getParams();

        params.put("beaconMajor", String.valueOf(beaconMajor));
        params.put("beaconMinor", String.valueOf(beaconMinor));
        // Double.toString does the formatting, so 48.85 is sent as "48.85" but 0.00001 as
        // "1.0E-5".
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        return params;
    }

}
