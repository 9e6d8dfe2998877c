package com.brasadex.elliscar.api;

import com.android.volley.Response;

import java.util.Map;

/**
 * Logs in with a Facebook account. The setters must be called before the request is queued;
 * getParams sends the values under "id", "token", "firstName" and "lastName".
 */
public class FacebookLoginRequest extends BaseSidedLogin {

    private static final String ID_KEY = "id";
    private static final String TOKEN_KEY = "token";
    private static final String FIRST_NAME_KEY = "firstName";
    private static final String LAST_NAME_KEY = "lastName";

    private String id;
    private String token;
    private String firstName;
    private String lastName;

    public FacebookLoginRequest(Response.Listener<String> response, Response.ErrorListener error) {
        super("https://api.drive-service.example/users/facebookLogin", response, error);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put(ID_KEY, id);
        params.put(TOKEN_KEY, token);
        params.put(FIRST_NAME_KEY, firstName);
        params.put(LAST_NAME_KEY, lastName);
        return params;
    }
}
