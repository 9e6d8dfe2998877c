package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseStringRequest;

/**
 * Base of the logins through another provider (Google, Facebook). They send no stored
 * credentials: the provider's token stands for them.
 */
public abstract class BaseSidedLogin extends BaseStringRequest {

    protected BaseSidedLogin(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
