/*
 * Sends a photo with speed, focal length, device type and app version to the object detection
 * endpoint, authenticated with the given user ID and password. The constructor only stores these
 * values. getParams later merges them into the parent's parameter map, adding each key only when
 * the parent has not already supplied it.
 */
package com.brasadex.elliscar.api;

import com.android.volley.Response;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;

import java.util.Map;

public class ObjectDetectionRequest extends
        BaseAuthorizedStringRequest {
    private static final String TAG = "ObjectDetectionRequest";
    /**
     * Captured at construction and read only when getParams runs.
     */
    String photo;
    String speed;
    String focalLength;
    String deviceType;
    String version;

    public ObjectDetectionRequest(String _id, String _password, String photo, String speed,
                           String focalLength, String deviceType, String version, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super("https://api.fleet-service.example/vehicle/objectDetection", listener, errorListener);
        setUser(_id, _password);
        this.photo = photo;
        this.speed = speed;
        this.focalLength = focalLength;
        this.deviceType = deviceType;
        this.version = version;
    }

    @Override
    protected Map<String, String> getParams() {
        // Parent parameters take precedence: each key below is filled only when it is missing from
        // this map.
        Map<String, String> params = super.getParams();
        // When absent, deviceType and version are filled with the values given to the constructor.
        if(params.get("deviceType") == null) {
            params.put("deviceType", deviceType);
            LogUtils.LOGD(TAG,"Params set! deviceType");
        }
        if(params.get("version") == null) {
            params.put("version", version);
            LogUtils.LOGD(TAG,"Params set! version");
        }
        if(params.get("speed") == null) {
            params.put("speed", speed);
            LogUtils.LOGD(TAG,"Params set! speed");
        }
        if(params.get("focalLength") == null) {
            // Only a non-null focal length is added; otherwise the key stays absent from the map.
            if(focalLength != null) {
                params.put("focalLength", focalLength);
                LogUtils.LOGD(TAG,"Params set! focalLength " + focalLength);
            }
        }
        if(params.get("photo") == null) {
            // If putting the photo throws StringIndexOutOfBoundsException, the error is logged and
            // the map is returned without a photo entry.
            try {
                params.put("photo", photo);
                LogUtils.LOGD(TAG,"Params set! photo");
            }
            catch (StringIndexOutOfBoundsException e){
                LogUtils.LOGE(TAG,"EXCEPTION ! Error passing photo as a param! e= " + e.getStackTrace());
            }
        }


        return params;
    }
}
