package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.util.Map;

/**
 * Reports a period in which the service seems to have been stopped by the system's battery
 * optimisation. start and end are sent as given (epoch milliseconds as text).
 */
public class BatteryOptimizationDetectorRequest extends BaseAuthorizedStringRequest {

    private static final String START_KEY = "start";
    private static final String END_KEY = "end";

    private String start;
    private String end;

    public BatteryOptimizationDetectorRequest(String start, String end, Response.Listener<String> response, Response.ErrorListener error) {
        super("https://api.drive-service.example/mobile/batteryOptimizationSuspicion", response, error);
        setUser(new SessionManager(App.getContext()).getUserID(), new SessionManager(App.getContext()).getPassword());
        this.start = start;
        this.end = end;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        params.put(START_KEY, start);
        params.put(END_KEY, end);
        return params;
    }
}
