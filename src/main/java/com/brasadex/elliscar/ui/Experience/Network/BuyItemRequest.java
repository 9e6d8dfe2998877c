/*
 * Builds the authorized store purchase call. The constructor fixes the endpoint and the
 * credentials and keeps the item number, timestamp, device type and app version. getParams adds
 * those four values to the base parameters whenever Volley asks for the form parameters.
 */
package com.brasadex.elliscar.ui.Experience.Network;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;

import java.util.Map;

public class BuyItemRequest extends BaseAuthorizedStringRequest {
    private static final String TAG = BuyItemRequest.class.getSimpleName();

    String itemNumber;
    String datetime;
    int deviceType;
    int  version;


    public BuyItemRequest(String identifier, String password, String itemNumber, String datetime, int deviceType,int version,Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.fleetdrive.example/driver/store/buyItem", listener, errorListener);
        setUser(identifier, password);

        this.itemNumber = itemNumber;
        this.datetime = datetime;

        this.deviceType = deviceType;
        this.version = version;
    }

    @Override
    protected Map<String, String> getParams() {
        // Starts from the base class map so its own parameters stay in the request; the two int
        // fields are turned into decimal strings below.
        Map<String, String> params = super.getParams();
        params.put("itemNumber", itemNumber);
        params.put("datetime", datetime);
        params.put("deviceType", String.valueOf(deviceType));
        params.put("version", String.valueOf(version));
        LogUtils.LOGD(TAG, params.toString());
        return params;
    }
}
