/*
 * Fetches the user's history with caller-supplied credentials and adds no parameters of its own.
 * The public constants name the keys and fixed texts ("trips", "distance", "km", "yet", "History")
 * for other code to use.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

public class HistoryStringRequest extends BaseAuthorizedStringRequest {

    public static final String TRIPS_KEY = "trips";
    public static final String DISTANCE_KEY = "distance";
    public static final String DISTANCE_PRIMARY_TEXT = "km";
    public static final String NOT_DRIVEN_YET = "yet";
    public static final String HISTORY_ARRAY_KEY = "History";

    public HistoryStringRequest(String user, String password, Response.Listener<String> response, Response.ErrorListener error) {
        super("https://api.drive-service.example/user/history", response, error);
        setUser(user, password);
    }
}
