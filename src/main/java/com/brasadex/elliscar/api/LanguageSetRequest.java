/*
 * Sends a user's language choice as an authorized string request. The constructor stores the
 * credentials through setUser and keeps the language, and getParams adds the language under the
 * key "language" to the parameters returned by the base class.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class LanguageSetRequest extends BaseAuthorizedStringRequest {

    String language;

    public LanguageSetRequest(String User, String password, String language, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super("https://api.fleetapp.example/user/setLanguage", listener, errorListener);
        setUser(User, password);
        this.language = language;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put("language",language);

        return params;
    }
}
