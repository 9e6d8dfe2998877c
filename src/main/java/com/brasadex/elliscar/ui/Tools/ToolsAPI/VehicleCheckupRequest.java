/*
 * Builds a Volley form POST that inserts a vehicle checkup. The constructor fixes the endpoint and
 * stores the credentials and the beacon major and minor values. When Volley encodes the body,
 * getParams merges the base parameters with a timestamp, the beacon values and up to four comment
 * and photo pairs read from shared preferences. The header and the body content type both declare
 * URL-encoded form data in UTF-8.
 */
package com.brasadex.elliscar.ui.Tools.ToolsAPI;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VehicleCheckupRequest extends BaseAuthorizedStringRequest {

    private static final String TAG = VehicleCheckupRequest.class.getSimpleName();
    private String beaconMajor, beaconMinor;
    public VehicleCheckupRequest(final String username, final String password,
                                  final String beaconMajor, final String beaconMinor, Response.Listener<String> listener, Response.ErrorListener errorListener){

        super("https://api.carapp.example/vehicle/checkup/insert", listener, errorListener);
        setUser(username, password);
        this.beaconMajor = beaconMajor;
        this.beaconMinor = beaconMinor;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a fresh map instead of extending super.getHeaders, so Content-Type is the only
        // header this class contributes.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String,String> params = super.getParams();
        Date currentTime = new Date();
        // Locale.US keeps the digits ASCII whatever the device language; the time zone is the
        // device default.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        params.put("datetime", simpleDateFormat.format(currentTime));
        params.put("beaconMajor", beaconMajor);
        params.put("beaconMinor", beaconMinor);
        // Each stored item is a "</>"-separated string: field 0 is ignored, field 1 becomes
        // commentN and field 2 becomes photoN, so "a</>dent</>xyz" sends comment1=dent and
        // photo1=xyz.
        String infoItem1 = SharedPreferencesUtils.getStringPrefs("health_items_1", null);
        if (infoItem1 != null) {
            // split reads "</>" as a regex with no special characters and drops trailing empty
            // fields, so "a</>dent</>" gives two elements and no photo1, while an empty middle
            // field still sends an empty comment.
            final String[] itemDetail1 = infoItem1.split("</>");
            if (itemDetail1.length > 1 && itemDetail1[1]!=null) {
                params.put("comment1", itemDetail1[1]);
            }
            if (itemDetail1.length > 2 && itemDetail1[2]!=null) {
                params.put("photo1", itemDetail1[2]);
                LogUtils.LOGD(TAG, itemDetail1[2]);
            }
        }
        // Items 2 to 4 repeat the same parsing under their own keys; a missing preference adds
        // nothing for that slot.
        String infoItem2 = SharedPreferencesUtils.getStringPrefs("health_items_2", null);
        if (infoItem2 != null) {
            final String[] itemDetail2 = infoItem2.split("</>");
            if (itemDetail2.length > 1 && itemDetail2[1]!=null) {
                params.put("comment2", itemDetail2[1]);
            }
            if (itemDetail2.length > 2 && itemDetail2[2]!=null) {
                params.put("photo2", itemDetail2[2]);
            }
        }
        String infoItem3 = SharedPreferencesUtils.getStringPrefs("health_items_3", null);
        if (infoItem3 != null) {
            final String[] itemDetail3 = infoItem3.split("</>");
            if (itemDetail3.length > 1 && itemDetail3[1]!=null) {
                params.put("comment3", itemDetail3[1]);
            }
            if (itemDetail3.length > 2 && itemDetail3[2]!=null) {
                params.put("photo3", itemDetail3[2]);
            }
        }
        String infoItem4 = SharedPreferencesUtils.getStringPrefs("health_items_4", null);
        if (infoItem4 != null) {
            final String[] itemDetail4 = infoItem4.split("</>");
            if (itemDetail4.length > 1 && itemDetail4[1]!=null) {
                params.put("comment4", itemDetail4[1]);
            }
            if (itemDetail4.length > 2 && itemDetail4[2]!=null) {
                params.put("photo4", itemDetail4[2]);
            }
        }
        return params;
    }

    @Override
    public String getBodyContentType() {
        // Matches the Content-Type header, so Volley labels the encoded body as UTF-8 form data.
        return "application/x-www-form-urlencoded; charset=" + "UTF-8";
    }
}
