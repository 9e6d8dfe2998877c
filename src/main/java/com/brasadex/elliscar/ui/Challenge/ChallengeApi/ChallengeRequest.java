/*
 * Builds an authorized string request to the challenge ranking endpoint with the given
 * credentials, passing the raw response text to the listener and failures to the error listener.
 */
package com.brasadex.elliscar.ui.Challenge.ChallengeApi;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class ChallengeRequest extends BaseAuthorizedStringRequest {
    public ChallengeRequest( String username, String password, Response.Listener<String>  listener, Response.ErrorListener errorListener) {
        super(
                "https://api.service.example//driver/challenge/getRanking",
                listener,
                errorListener);

        setUser(username,password);
    }

}
