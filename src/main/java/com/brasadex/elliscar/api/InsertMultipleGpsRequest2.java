/*
 * Builds a Volley POST that uploads movement events with their G samples parsed into numeric
 * arrays. Each event's pipe-separated G string is split into samples of the form time:x/y/z. Every
 * sample adds one integer time offset and three floats, and both lists go into a JsonObject set on
 * the event's GpsData entry in place of a raw G string. The entries are then wrapped with
 * credentials, app version, device type and the selected_beacon preference, and Gson and org.json
 * turn them into the body.
 */
package com.brasadex.elliscar.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.Constants;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseJsonObjectRequest;
import com.brasadex.elliscar.api.objects.GpsData;
import com.brasadex.elliscar.api.objects.MultipleGpsData;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.movement.objects.MovementEvent;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertMultipleGpsRequest2 extends BaseJsonObjectRequest {
    private static final RetryPolicy retryPolicy = new DefaultRetryPolicy(BaseConstants.NETWORK_REQUESTS.REQUEST_TIMEOUT, BaseConstants.NETWORK_REQUESTS.MAX_REQUEST_RETRIES, BaseConstants.NETWORK_REQUESTS.BACKOFF_MULTIPLIER);

    private InsertMultipleGpsRequest2(JSONObject jsonObject, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        super(Method.POST, "https://api.fleetapp.example/mobile/insert/multipleGps2", jsonObject, listener, errorListener);
        setRetryPolicy(retryPolicy);
    }

    public static InsertMultipleGpsRequest2 newInstance(MovementEvent[] movementEvents, Response.Listener<JSONObject> listener,
                                                        Response.ErrorListener errorListener) {
        return new InsertMultipleGpsRequest2(getJSONObject(movementEvents), listener, errorListener);
    }

    private static JSONObject getJSONObject(MovementEvent[] events) {
        GpsData[] gpsDataArray = new GpsData[events.length];

        for (int i=0; i<events.length; i++) {
            GpsData gpsData = new GpsData();
            gpsData.setDate(events[i].getDate());
            gpsData.setDatetime(events[i].getDatetime());
            // The split is on a literal pipe; empty pieces, such as one produced by a leading
            // pipe, are skipped by the length check below.
            String[] gData = events[i].getG().split("\\|");

            JsonObject element = new JsonObject();
            JsonArray timestamps = new JsonArray();
            JsonArray gValues = new JsonArray();

            for (String g: gData) {
                if (g.length() > 0) {
                    String[] values = g.split(":");
                    // The offset is the event timestamp minus the sample time, cast to int: an
                    // event at 1000 with sample 990:0.1/0.2/0.3 adds 10 here and 0.1, 0.2, 0.3
                    // below. A sample with no colon, fewer than three slash parts or non-numeric
                    // text throws an unchecked exception, which the JSONException handler does not
                    // catch.
                    timestamps.add((int)(events[i].getTimestamp()-Long.parseLong(values[0])));

                    String[] contents = values[1].split("/");
                    // The g array is flat, with three floats per sample, so sample k sits at
                    // positions 3k to 3k+2 and lines up with entry k of timestamps.
                    gValues.add(Float.parseFloat(contents[0]));
                    gValues.add(Float.parseFloat(contents[1]));
                    gValues.add(Float.parseFloat(contents[2]));
                }
            }

            element.add("timestamp",timestamps);
            element.add("g",gValues);

            // The parsed object is set on the entry instead of the raw G string that
            // InsertMultipleGpsRequest sends.
            gpsData.setGArray(element);
            gpsData.setTimestamp(events[i].getTimestamp());
            gpsData.setLatitude(events[i].getLatitude());
            gpsData.setLongitude(events[i].getLongitude());
            gpsDataArray[i] = gpsData;
        }

        MultipleGpsData multipleGpsData = new MultipleGpsData();
        multipleGpsData.setId(new SessionManager(App.getContext()).getUserID());
        multipleGpsData.setPassword(new SessionManager(App.getContext()).getPassword());
        multipleGpsData.setData(gpsDataArray);
        multipleGpsData.setVersion(Constants.GlobalAppConfig.APP_VERSION);
        multipleGpsData.setDeviceType(Constants.GLOBAL_CONFIG.DEVICE_TYPE);
        multipleGpsData.setBeaconID(SharedPreferencesUtils.getStringPrefs("selected_beacon", ""));
        Gson gson = new Gson();
        String json = gson.toJson(multipleGpsData);
        // On a JSONException the body stays null, and the failure is logged and reported to
        // Crashlytics.
        JSONObject jObj = null;
        try {
            LogUtils.LOGD("MovementEventGData","sent");
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.LOGD("MovementEventGData","not sent");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return jObj;
    }
}
