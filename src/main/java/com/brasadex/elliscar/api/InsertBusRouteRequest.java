/*
 * Builds a Volley POST that uploads a bus route as a list of points. newInstance flattens the
 * RouteCoordinates array into percent-separated strings. It pairs them with a percent-separated
 * token of user ID, password, bus name, bus direction, app version and device type inside a
 * RouteData object. Gson and org.json then turn that object into the body the private constructor
 * hands to the base request. Every instance shares one static retry policy.
 */
package com.brasadex.elliscar.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.Constants;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseJsonObjectRequest;
import com.brasadex.elliscar.api.objects.RouteData;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.busLine.RouteCoordinates;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertBusRouteRequest extends BaseJsonObjectRequest {
    /**
     * Volley's DefaultRetryPolicy takes the timeout in milliseconds, the retry count and the
     * backoff multiplier; this one static policy serves all instances.
     */
    private static final RetryPolicy retryPolicy = new DefaultRetryPolicy(BaseConstants.NETWORK_REQUESTS.REQUEST_TIMEOUT, BaseConstants.NETWORK_REQUESTS.MAX_REQUEST_RETRIES, BaseConstants.NETWORK_REQUESTS.BACKOFF_MULTIPLIER);

    private InsertBusRouteRequest(JSONObject jsonObject, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(Method.POST, "https://api.fleetapp.example/navigation/busRoute/insert", jsonObject, listener, errorListener);
        setRetryPolicy(retryPolicy);
    }

    public static InsertBusRouteRequest newInstance(RouteCoordinates[] routeCoordinates, Response.Listener<JSONObject> listener,
                                                    Response.ErrorListener errorListener) {
        return new InsertBusRouteRequest(getJSONObject(routeCoordinates), listener, errorListener);
    }

    /**
     * If converting to a JSONObject fails, the exception goes to Crashlytics and null is returned,
     * so the request is built with a null body.
     */
    private static JSONObject getJSONObject(RouteCoordinates[] elements) {
        JsonArray jsonArray = new JsonArray();

        String buName ="";
        String buDirection = "";
        for (int i=0; i < elements.length; i++) {
            // Name and direction come from the first element alone; an empty array leaves both
            // empty and sends no elements.
            if (i == 0) {
                buName = elements[0].getBusName();
                buDirection = elements[0].getBusDirection();
            }
            // Each point becomes index%latitude%longitude%station, with coordinates fixed at seven
            // decimals in Locale.US so the decimal separator is always a dot; for example index 3
            // at 48.85 and 2.35 gives 3%48.8500000%2.3500000% followed by the station.
            jsonArray.add(elements[i].getPointIndex() + "%"
            + String.format(Locale.US, "%.7f", elements[i].getLatitude()) + "%"
                           + String.format(Locale.US, "%.7f", elements[i].getLongitude()) + "%"
                            + elements[i].getStation());
        }

        String token = new SessionManager(App.getContext()).getUserID()+'%'+new SessionManager(App.getContext()).getPassword()
                +'%'+buName+'%'+buDirection+'%'+Constants.GlobalAppConfig.APP_VERSION+'%'+Constants.GLOBAL_CONFIG.DEVICE_TYPE ;

        RouteData data = new RouteData();
        data.setToken(token);
        data.setElements(jsonArray);

        Gson gson = new Gson();
        String json = gson.toJson(data);

        JSONObject jObj = null;
        try {
            // This logs "sent" before the conversion runs, so it marks that a body is being built,
            // not that the server received it.
            LogUtils.LOGD("routeData","sent");
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.LOGD("routeData","not sent" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return jObj;
    }
}
