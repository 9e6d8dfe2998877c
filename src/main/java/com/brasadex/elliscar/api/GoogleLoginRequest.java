/*
 * Logs in with a Google token through the sided-login base class. setToken must be called before
 * the request is sent, because getParams reads the field then.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;

import java.util.Map;

public class GoogleLoginRequest extends BaseSidedLogin {

	private static final String TOKEN_KEY = "token";

	private String token;

	public GoogleLoginRequest(Response.Listener<String> response, Response.ErrorListener error) {
		super("https://api.drive-service.example/users/googleLogin", response, error);
	}

	public void setToken(String token) {
		this.token = token;
	}


	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = super.getParams();
		params.put(TOKEN_KEY, token);
		return params;
	}
}
