package com.brasadex.elliscar.api.helper;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.common.LogUtils;

/**
 * To add the Volley request, you only have to use the <b>addRequest(...)</b> methods
 *  specifying the request to add.
 *
 *  All APIs send their requests through the Volley Framework.
 *  Then the response from Volley will be parsed which enables us to capture the data that we
 *  need to display on UI
 */
public class VolleyProvider {

    /**
     * The log tag is the App class name, not this class name.
     */
    private static final String TAG = App.class.getSimpleName();

    // Request tag common chars
    private static final String BASE_REQUEST_TAG = "req_";

    // The request queue that we gonna use
    private RequestQueue queue;

    // Static instance in order to get access easily
    private static volatile VolleyProvider instance;

    /**
     * Volley provider constructor
     * Declared private so the class can only be obtained through the singleton getter
     * @param appContext Context used to create the request queue
     */
    private VolleyProvider(Context appContext) {
        // The system property "elliscar.backend" (unset by default; a base URL such as
        // http://127.0.0.1:8080) sends each request to that server, keeping its path and query.
        queue = Volley.newRequestQueue(appContext, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                String backend = System.getProperty("elliscar.backend");
                return backend == null || backend.isEmpty() ? url
                        : backend.replaceFirst("/+$", "") + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
            }
        }));
    }

    /**
     * Return the singleton instance of the class, creating it on first use
     * @param appContext The context that lives during the whole lifecycle of the app
     * @return VolleyProvider static instance
     */
    public static VolleyProvider getInstance(Context appContext) {
        // Double-checked locking: the volatile instance makes the constructed object visible to
        // other threads. Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            synchronized (VolleyProvider.class) {
                if (instance == null) {
                    instance = new VolleyProvider(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * Return a String from a url in order to be used as request tag
     * @return
     */
    private String getRequestNameFromUrl(String url) {
        // Returns the text after the last '/', e.g. ".../users/changePassword" gives
        // "changePassword". A trailing '/' gives "", and a URL with no '/' is returned whole.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Request tag getter
     * @param requestName
     * @return
     */
    private String getRequestTag(String requestName) {
        return BASE_REQUEST_TAG + requestName;
    }

    /**
     * Private queue getter forces the use of <b>addRequest()</b> to add requests
     * @return RequestQueue
     */
    private RequestQueue getQueue() {
        return queue;
    }

    /**
     * Adds a request to the Volley RequestQueue
     * @param request instance of a ApiRequest to be added to the RequestQueue
     * @param <T>
     */
    public <T> Request<T> addRequest(Request<T> request) {
        // The request is queued with no tag set here.
        return getQueue().add(request);
    }

    /**
     * Adds a request to the Volley RequestQueue, tagged after the last part of its URL
     * @param request instance of a ApiRequest to be added to the RequestQueue
     * @param name not used, the tag is taken from the request URL
     * @param <T>
     */
    public <T> Request<T> addRequest(Request<T> request, String name) {
        // Parse request URL to get the last part and use it as request tag
        String requestTag = getRequestTag(getRequestNameFromUrl(request.getUrl()));
        // Set a default TAG in case the tag is empty
        request.setTag(TextUtils.isEmpty(requestTag) ? TAG : requestTag);

        // If getBody throws, the trace is printed and the request is still queued.
        try {
            // Only the body size is logged so credentials stay out of the log
            byte[] body = request.getBody();
            LogUtils.LOGD("Request Params are : ", body == null ? "none" : body.length + " bytes");
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }

        // Add request to the queue
        return getQueue().add(request);
    }

}
