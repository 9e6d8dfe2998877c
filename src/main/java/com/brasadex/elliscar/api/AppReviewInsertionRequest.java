/*
 * Submits a user's app review with the rating and text as given strings. The credentials come from
 * the caller rather than from the session.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

public class AppReviewInsertionRequest extends BaseAuthorizedStringRequest {


    String datetime;
    String rating;
    String review;
    public AppReviewInsertionRequest(String user, String password, String datetime,
                                     String rating, String review,
                                     Response.Listener<String> response, Response.ErrorListener error) {
        super("https://api.drive-service.example/driver/appReview", response, error);
        // Credentials are set before the fields, but both are only read when Volley builds the
        // request.
        setUser(user, password);
        this.datetime = datetime;
        this.rating = rating;
        this.review = review;
    }

    @Override
    protected Map<String, String> getParams() {
        Map <String,String> params = super.getParams();

        params.put("datetime", datetime );
        params.put("rating", rating );
        params.put("review", review );

        return params;
    }
}
