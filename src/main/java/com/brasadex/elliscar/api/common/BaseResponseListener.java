package com.brasadex.elliscar.api.common;

import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brasadex.elliscar.common.LogUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common class for parsing network error information into form of JSONObject data.
 *
 * The responses from the server are a JSONObject with content Error that indicates the error information.
 * If there is an error message, Error is marked as true in the response.
 */
public abstract class BaseResponseListener<T> implements Response.Listener<T> {

    private static final String TAG = BaseResponseListener.class.getSimpleName();


    private static final String ERROR_KEY = "Error";
    private static final String ERROR_TYPE_KEY = "ErrorType";
    private static final String MESSAGE_KEY = "Message";


    /**
     * Callback method that specifies the behavior after the response is received.
     * @param response
     */
    public abstract void parseResponse(JSONObject response) throws JSONException;


    /**
     * Only the error message will be displayed when an error occurs.
     */
    public abstract void onError(String errorMessage) ;

    /**
     * Indicate whether the associated activity or fragment is in the Foreground or not.
     * @return Returns true if the associated activity or fragment is in the foreground.
     */
    public abstract boolean isActive();

    /**
     * Stop the loading sign.
     */
    public abstract void stopLoading();

    /**
     * Perform logout operation.
     */
    public abstract void logout();

    /**
     * When a response is returned, we try to get the Error associated with the response.
     * For any normal case, the response will be wrapped in a JSONObject, which enables us to process it properly.
     * @param response
     */
    @Override
    public void onResponse(T response) {
        LogUtils.LOGD(TAG, "Response: "+response.toString());
        // A response that arrives after the screen has left the foreground is dropped without
        // stopping the loader or calling any callback.
        if (!isActive()) {
            return;
        }
        // Loading is stopped before parsing, so the indicator clears even when parsing fails.
        stopLoading();

        try {
             // T is not JSONObject here, so this calls the private parseResponse(T), not the
             // abstract one.
             parseResponse(response);
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
    }

    /**
     * Response from the server contains Error type and the detail that can be displayed to the users
     * @param response
     * @throws UnsupportedEncodingException
     */
    private void parseResponse(T response) throws UnsupportedEncodingException {
        try {
            JSONObject jsonObject;
            // A JSONObject is used as is. Any other type goes through toString, so a String body
            // must be JSON object text or it ends in the JSONException branch.
            if (response instanceof JSONObject) {
                jsonObject = (JSONObject) response;
            } else {
                jsonObject = new JSONObject(response.toString());
            }
            if (isError(jsonObject)) {
                LogUtils.LOGV(TAG, "Error..." + jsonObject);
                // The message and error type are joined by a space. Missing keys give "", so
                // {"Error":true} yields " ".
                onError(getMessage(jsonObject)+" "+getErrorType(jsonObject));
            } else {
                // correct response, parse it
                parseResponse(jsonObject);
            }
        } catch (JSONException jsonException) {
            LogUtils.LOGD(TAG, "Exception ! The message we receive is not a JSON response !");
            // Parse failures and any exception thrown by subclass callbacks are recorded and
            // swallowed, so onError is not called for them.
            FirebaseCrashlytics.getInstance().recordException(jsonException);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Returns whether there is an error from the server
     * @param response
     * @return
     */
    private boolean isError(JSONObject response) throws JSONException {
        boolean isError = false;
        final String ERROR_KEY_LOWER_CASE = ERROR_KEY.toLowerCase();
        // "Error" is checked first, then "error". With neither key the response counts as success.
        // A value that is not a boolean throws JSONException.
        if (response.has(ERROR_KEY)) {
            isError = response.getBoolean(ERROR_KEY);
        } else if (response.has(ERROR_KEY_LOWER_CASE)) {
            isError = response.getBoolean(ERROR_KEY_LOWER_CASE);
        }
        return  isError;
    }

    /**
     * Gets the error message from the server
     * @param response
     * @return
     */
    private String getMessage(JSONObject response) throws JSONException {
        String message = "";
        if (response.has(MESSAGE_KEY)) {
            message = response.getString(MESSAGE_KEY);
        }
        return message;
    }

    /**
     * Gets the error type
     * @param response
     * @return
     * @throws JSONException
     */
    private String getErrorType(JSONObject response) throws JSONException {
        String errorType = "";
        if (response.has(ERROR_TYPE_KEY)) {
            errorType = response.getString(ERROR_TYPE_KEY);
        }
        return errorType;
    }
}
