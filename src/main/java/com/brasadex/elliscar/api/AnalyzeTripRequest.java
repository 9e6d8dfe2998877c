/*
 * Asks the server to analyse one trip, identified by its date and start and end times, along with
 * the device type and version. It uses session credentials and a longer retry policy because
 * analysis can take minutes.
 */
package com.brasadex.elliscar.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.movement.objects.TripAnalyzeEvent;

import java.util.Map;

public class AnalyzeTripRequest extends BaseAuthorizedStringRequest {

    private static final String START_KEY = "start";
    private static final String END_KEY = "end";
    /**
     * 1000*60*10 ms is ten minutes.
     */
    private static final int ANALYZE_REQUEST_TIMEOUT = 1000*60*10;

    /**
     * Volley's DefaultRetryPolicy uses this as the first timeout and grows it by the backoff
     * multiplier on each retry. The one static instance is shared by every request of this class.
     */
    private static final RetryPolicy retryPolicy = new DefaultRetryPolicy(ANALYZE_REQUEST_TIMEOUT, BaseConstants.NETWORK_REQUESTS.MAX_REQUEST_RETRIES, BaseConstants.NETWORK_REQUESTS.BACKOFF_MULTIPLIER);
    int deviceType;
    int version;

    private TripAnalyzeEvent event;

    public AnalyzeTripRequest(TripAnalyzeEvent event, Response.Listener<String> response, Response.ErrorListener error, int deviceType, int version) {
        super("https://api.drive-service.example/trip/analyse2", response, error);
        this.event = event;
        this.deviceType = deviceType;
        this.version = version;
        setUser(new SessionManager(App.getContext()).getUserID(), new SessionManager(App.getContext()).getPassword());
        setRetryPolicy(retryPolicy);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String,String> params = super.getParams();

        // Joins date and time with a space, so date D and start T are sent as "D T". end is built
        // the same way.
        params.put(START_KEY, event.getDate() + " " + event.getStart());
        params.put(END_KEY, event.getDate() + " " + event.getEnd());
        params.put("deviceType", String.valueOf(deviceType));
        params.put("version", String.valueOf(version));
        LogUtils.LOGV(getClass().getSimpleName(), "ANALYSIS: the params sent are: " + params);

        return params;
    }
}
