package com.brasadex.elliscar.ui.Tools.ToolsAPI;

import com.android.volley.Response;
import com.brasadex.elliscar.AppConfig;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Form-encoded odometer submission: the vehicle's beacon ids, the photo of the odometer as base64
 * and the reading the user typed. The answer is an OdometerResponse.
 */
public class OdometerRequest extends BaseAuthorizedStringRequest {

    private String beaconMinor, beaconMajor, photo, reading;

    public OdometerRequest(final String username, final String password, final String beaconMinor,
                           final String beaconMajor, final String photo, final String reading,
                           Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        super(AppConfig.URL_ODOMETER_SCAN_INSERT, responseListener, errorListener);
        setUser(username, password);
        this.beaconMinor = beaconMinor;
        this.beaconMajor = beaconMajor;
        this.photo = photo;
        this.reading = reading;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = super.getParams();
        // Seconds resolution in the device's default time zone, as for the checkup.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        params.put("datetime", simpleDateFormat.format(new Date()));
        params.put("beaconMajor", beaconMajor);
        params.put("beaconMinor", beaconMinor);
        params.put("photo", photo);
        params.put("reading", reading);
        return params;
    }
}
