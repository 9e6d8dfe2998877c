/*
 * Authorized request for the store list. Device type and version arrive as strings and go into the
 * parameters as given, whereas BuyItemRequest takes them as ints and converts them. Each getParams
 * call logs the full parameter map at debug level.
 */
package com.brasadex.elliscar.ui.Experience.Network;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;

import java.util.Map;

public class GetStoreItemsRequest extends BaseAuthorizedStringRequest {
    private static final String TAG = GetStoreItemsRequest.class.getSimpleName();

    String deviceType;
    String version;


    public GetStoreItemsRequest(String identifier, String password, String deviceType, String version, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.fleetdrive.example/manager/store/getStores", listener, errorListener);
        setUser(identifier, password);

        this.deviceType = deviceType;
        this.version = version;
    }

    @Override
    protected Map<String, String> getParams() {
        // Keeps the base class parameters and adds the two fields on top of them.
        Map<String, String> params = super.getParams();
        params.put("deviceType", deviceType);
        params.put("version", version);
        LogUtils.LOGD(TAG, params.toString());
        return params;
    }
}
