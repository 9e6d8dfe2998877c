/*
 * Uploads one inattention event with its time, type and date as form parameters, authenticating
 * with the user id and token from the session.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.inattention.objects.InattentionEvent;

import java.util.Map;

public class InattentionInsertRequest extends BaseAuthorizedStringRequest {

    private static final String INATTENTION_TIME_KEY = "time";
    private static final String INATTENTION_TYPE_KEY = "type";
    private static final String INATTENTION_DATE_KEY = "datetime";

    private InattentionEvent data;

    public InattentionInsertRequest(InattentionEvent dat, Response.Listener<String> response, Response.ErrorListener error) {
        super("https://api.drive-service.example/mobile/insert/inattention", response, error);
        data = dat;
        setUserFromSession(data);
    }

    private void setUserFromSession(InattentionEvent inattentionData) {
        // The event argument is not read; credentials come only from the session.
        setUser(new SessionManager(App.getContext()).getUserID(), new SessionManager(App.getContext()).getPassword());
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();

        // The time is converted with String.valueOf, while the type and date are sent as the event
        // returns them.
        params.put(INATTENTION_TIME_KEY, String.valueOf(data.getTime()));
        params.put(INATTENTION_TYPE_KEY, data.getType());
        params.put(INATTENTION_DATE_KEY, data.getDate());

        // The parameter map is logged in full at debug level under a fixed tag.
        LogUtils.LOGD("InattentionInsertReq", "the params sent are: " + params);

        return params;
    }
}
