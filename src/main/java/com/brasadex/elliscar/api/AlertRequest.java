/*
 * Sends the current position and speed from an Alert to the speed-alert endpoint as form
 * parameters. It authenticates with the user id and token stored in the session.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.alert.objects.Alert;

import java.util.Map;

public class AlertRequest extends BaseAuthorizedStringRequest{


    private static final String CURRENT_LATITUDE_KEY = "currentLatitude";
    private static final String CURRENT_LONGITUDE_KEY = "currentLongitude";
    private static final String CURRENT_SPEED_KEY = "currentSpeed";

    private Alert alertData;

    public AlertRequest(Alert data, Response.Listener<String> response, Response.ErrorListener error) {
        super("https://api.drive-service.example/alert/test/getSpeedAlert", response, error);
        this.alertData = data;
        setUserFromSession();
    }

    private void setUserFromSession() {
        // Both SessionManager instances read the same shared preferences, so the id and the token
        // stored by setLogin match.
        setUser(new SessionManager(App.getContext()).getUserID(), new SessionManager(App.getContext()).getPassword());
    }

    @Override
    protected Map<String, String> getParams() {
        // Starts from the base class's map so its entries are kept, then adds latitude, longitude
        // and speed as decimal strings.
        Map<String, String> params = super.getParams();

        params.put(CURRENT_LATITUDE_KEY, String.valueOf(alertData.getCurrentLatitude()));
        params.put(CURRENT_LONGITUDE_KEY, String.valueOf(alertData.getCurrentLongitude()));
        params.put(CURRENT_SPEED_KEY, String.valueOf(alertData.getCurrentSpeed()));

        LogUtils.LOGV(getClass().getSimpleName(), "the params sent are: " + params);

        return params;
    }
}
