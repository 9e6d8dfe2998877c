package com.brasadex.elliscar.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brasadex.elliscar.App;

/**
 * State of the active network connection.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    /**
     * @return true when a network is connected
     */
    public static boolean isOnline() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return true when the active connection is Wi-Fi
     */
    public static boolean isWiFi() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return true when the active connection is a mobile network in roaming
     */
    public static boolean isRoaming() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isRoaming();
    }

    /**
     * @return "WiFi", "Mobile data", "Mobile data (roaming)" or "Not connected", for logs
     */
    public static String getConnectivityStatusAsString() {
        if (!isOnline()) {
            return "Not connected";
        }
        if (isWiFi()) {
            return "WiFi";
        }
        return isRoaming() ? "Mobile data (roaming)" : "Mobile data";
    }
}
