package com.brasadex.elliscar.api.common;

import com.android.volley.Response;
import com.brasadex.elliscar.api.objects.Authorize;

import java.util.Map;

public abstract class BaseAuthorizedStringRequest extends BaseStringRequest {

    /**
     * Defaults to ID, so the credential goes under the "id" key unless a subclass calls
     * setAuthorizeType.
     */
    private Authorize type = Authorize.ID;

    private String id;
    private String password;

    /**
     * Default constructor for authorized requests.
     * Use the setUser method to set user credentials.
     * @param url
     * @param listener
     * @param errorListener
     */
    public BaseAuthorizedStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * Specifies the type of authorize for this request
     * @param type
     */
    protected void setAuthorizeType(Authorize type) {
        this.type = type;
    }

    public void setUser(String id, String password) {
        this.id = id;
        this.password = password;
    }

    /**
     * Pass the necessary parameters
     * @return
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        // The key is the Authorize name ("id" or "contractNumber"). If setUser was never called,
        // id and password are put as null values.
        params.put(type.toString(), id);
        params.put("password", password);

        return params;
    }
}
