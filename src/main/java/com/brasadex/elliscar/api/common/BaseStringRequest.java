package com.brasadex.elliscar.api.common;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's form requests: a POST whose body is the map built by getParams. Subclasses
 * call super.getParams() and put their own fields into the map it returns.
 */
public abstract class BaseStringRequest extends StringRequest {

    public BaseStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
    }

    /**
     * Returns a new, mutable map on each call.
     */
    @Override
    protected Map<String, String> getParams() {
        return new HashMap<>();
    }
}
