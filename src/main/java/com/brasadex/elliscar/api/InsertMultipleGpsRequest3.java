/*
 * Builds a Volley POST that packs movement events into compact percent-separated strings. Each
 * event becomes its G samples, rewritten with time offsets, followed by its offset from the first
 * event's timestamp and its coordinates. The user ID, password, device time zone ID, first
 * timestamp, app version, device type and selected beacon form a single token. Both the token and
 * the strings go into MultipleGpsData, which Gson and org.json turn into the request body.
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
import com.brasadex.elliscar.api.objects.MultipleGpsData;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.movement.objects.MovementEvent;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertMultipleGpsRequest3 extends BaseJsonObjectRequest {
    private static final RetryPolicy retryPolicy = new DefaultRetryPolicy(BaseConstants.NETWORK_REQUESTS.REQUEST_TIMEOUT, BaseConstants.NETWORK_REQUESTS.MAX_REQUEST_RETRIES, BaseConstants.NETWORK_REQUESTS.BACKOFF_MULTIPLIER);

    private InsertMultipleGpsRequest3(JSONObject jsonObject, Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) {
        super(Method.POST, "https://api.fleetapp.example/mobile/data/insert", jsonObject, listener, errorListener);
        setRetryPolicy(retryPolicy);
    }

    public static InsertMultipleGpsRequest3 newInstance(MovementEvent[] movementEvents, Response.Listener<JSONObject> listener,
                                                        Response.ErrorListener errorListener) {
        return new InsertMultipleGpsRequest3(getJSONObject(movementEvents), listener, errorListener);
    }

    /**
     * The first event's timestamp anchors every offset and the token, so the array needs at least
     * one element; an empty array throws when events[0] is read.
     */
    private static JSONObject getJSONObject(MovementEvent[] events) {
        JsonArray jsonArray = new JsonArray();

        for (int i=0; i<events.length; i++) {
            String[] gData = events[i].getG().split("\\|");

            StringBuilder gDataStringB = new StringBuilder();
            for (String g: gData) {
                if (g.length() > 0) {
                    String[] values = g.split(":");
                    // Here the offset is the sample time minus the event time, the opposite sign
                    // from InsertMultipleGpsRequest2, and the x/y/z text is kept as written;
                    // sample 990:0.1/0.2/0.3 on an event at 1000 becomes -10:0.1/0.2/0.3| .
                    gDataStringB.append(Long.parseLong(values[0])-events[i].getTimestamp()).append(":").append(values[1]).append("|");
                }
            }

            // Each element reads samples%offset%latitude%longitude. With the first event at 1000,
            // an event at 1500 located at 48.85, 2.35 ends in %500%48.8500000%2.3500000, and the
            // first event always gets offset 0.
            jsonArray.add(gDataStringB.append("%").append(events[i].getTimestamp()-events[0].getTimestamp()).append("%")
                    .append(String.format(Locale.US, "%.7f", events[i].getLatitude())).append("%")
                    .append(String.format(Locale.US, "%.7f", events[i].getLongitude())).toString()
            );
        }

        // The token fields are joined by percent signs, and the time zone ID comes from the
        // device's default zone at the moment the body is built.
        String token = new SessionManager(App.getContext()).getUserID()+'%'+new SessionManager(App.getContext()).getPassword()
                +'%'+ TimeZone.getDefault().getID()+'%'+events[0].getTimestamp()+'%'+Constants.GlobalAppConfig.APP_VERSION+'%'+Constants.GLOBAL_CONFIG.DEVICE_TYPE+'%'+
                SharedPreferencesUtils.getStringPrefs("selected_beacon", "");

        MultipleGpsData data = new MultipleGpsData();
        data.setToken(token);
        data.setElements(jsonArray);

        Gson gson = new Gson();
        String json = gson.toJson(data);

        JSONObject jObj = null;
        try {
            LogUtils.LOGD("MovementEventGData","sent");
            jObj = new JSONObject(json);
            // This drops any timestamp key Gson wrote from MultipleGpsData, so the start time is
            // carried only inside the token.
            jObj.remove("timestamp");
        } catch (JSONException e) {
            LogUtils.LOGD("MovementEventGData","not sent" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return jObj;
    }

}
