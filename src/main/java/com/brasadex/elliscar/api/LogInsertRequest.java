package com.brasadex.elliscar.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.Constants;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseJsonObjectRequest;
import com.brasadex.elliscar.api.objects.MultipleLogData;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.log.objects.LogData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Sends a batch of saved logs to the server as a JSON object.</p>
 */
public class LogInsertRequest extends BaseJsonObjectRequest {
    private static final String TAG = LogInsertRequest.class.getSimpleName();
    /**
     * Volley grows the timeout by the multiplier after each timeout: 10000 ms, then 30000, 90000
     * and 270000 ms. That allows up to 4 attempts in all.
     */
    private static final RetryPolicy retryPolicy = new DefaultRetryPolicy(BaseConstants.NETWORK_REQUESTS.REQUEST_TIMEOUT,
            BaseConstants.NETWORK_REQUESTS.MAX_REQUEST_RETRIES, BaseConstants.NETWORK_REQUESTS.BACKOFF_MULTIPLIER);

    /**
     * Use {@link #createLogInsertRequest} to build the JSON object for this request.
     *
     * @param request
     *         a JSON object built from the logs
     * @param listener
     *         Response listener for the request
     * @param errorListener
     *         Error listener for the request
     */
    private LogInsertRequest(JSONObject request,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(Method.POST, "https://api.fleet-service.example/mobile/insert/multipleLog", request, listener,
                errorListener);
        // Every batch upload shares this one static policy instead of Volley's default.
        setRetryPolicy(retryPolicy);
    }

    /**
     * <p>Factory method used to create a request for a list of logs saved on the device.</p>
     *
     * <h2>NOTE</h2>
     * This method returns NULL if the savedLogs are empty!
     *
     * @param savedLogs
     *         a list of saved logs
     * @param listener
     *         a listener to handle responses
     * @param errorListener
     *         a listener to handle errors
     *
     * @return a LogInsertRequest capable of submitting the list of logs
     */
    public static LogInsertRequest createLogInsertRequest(List<LogData> savedLogs,
                                                          Response.Listener<JSONObject> listener,
                                                          Response.ErrorListener errorListener) {
        // An empty list yields null rather than a request. Callers must check for null before
        // adding the result to a queue.
        if (savedLogs.isEmpty()) {
            return null;
        }

        Gson gson = new GsonBuilder().create();
        // The user ID and password are read from the session when the request is built, so the
        // payload carries the credentials current at that moment.
        SessionManager sessionManager = new SessionManager(App.getContext());
        JSONObject multipleLogRequest = null;
        MultipleLogData multipleLogData = new MultipleLogData(sessionManager.getUserID(),
                sessionManager.getPassword(),
                savedLogs);
        // Version and device type must be set before serialization, or they are missing from the
        // JSON body. Every batch sends "2" as its device type.
        multipleLogData.setVersion(Constants.GlobalAppConfig.APP_VERSION);
        multipleLogData.setDeviceType(Constants.GLOBAL_CONFIG.DEVICE_TYPE);
        try {
            // Gson builds the JSON text, which is then parsed into the JSONObject that the base
            // request takes.
            multipleLogRequest = new JSONObject(gson.toJson(multipleLogData));
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "LogInsertRequest exception while decoding Json", e);
        }
        return new LogInsertRequest(multipleLogRequest, listener, errorListener);
    }
}
