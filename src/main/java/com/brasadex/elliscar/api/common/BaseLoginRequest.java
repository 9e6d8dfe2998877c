package com.brasadex.elliscar.api.common;

import com.android.volley.Response;

import java.util.Map;

public abstract class BaseLoginRequest extends BaseAuthorizedStringRequest {

    private static final String TYPE_KEY = "type";
    private static final int DEFAULT_TYPE = 2;
    private static final int XEE_TYPE = 5;

    protected BaseLoginRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * Default value is 2 but it goes to 5 when logging in Xee
     * Server needs this number as a parameter
     * @param isXee
     */
    public void setLoginType(boolean isXee) {
        type = isXee ? XEE_TYPE : DEFAULT_TYPE;
    }

    /**
     * Sent as the "type" parameter: 2 by default, 5 after setLoginType(true). A later call with
     * false restores 2.
     */
    private int type = DEFAULT_TYPE;

    @Override
    protected Map<String,String> getParams() {
        Map<String,String> params = super.getParams();

        // This is put after the parent's credentials, so it overwrites any "type" key already in
        // the map.
        params.put(TYPE_KEY, String.valueOf(type));

        return params;
    }

}
