package com.brasadex.elliscar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brasadex.elliscar.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The connection states the uploads (Wi-Fi only and roaming settings) and the speed alert check.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private static void connect(NetworkInfo networkInfo) {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(networkInfo);
    }

    @Test
    public void tellsOfflineWifiAndRoamingApart() {
        connect(null);
        assertFalse(NetworkUtils.isOnline());
        assertFalse(NetworkUtils.isWiFi());
        assertEquals("Not connected", NetworkUtils.getConnectivityStatusAsString());

        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertTrue(NetworkUtils.isOnline());
        assertTrue(NetworkUtils.isWiFi());
        assertFalse(NetworkUtils.isRoaming());

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        mobile.setRoaming(true);
        connect(mobile);
        assertTrue(NetworkUtils.isOnline());
        assertFalse(NetworkUtils.isWiFi());
        assertTrue(NetworkUtils.isRoaming());
        assertEquals("Mobile data (roaming)", NetworkUtils.getConnectivityStatusAsString());

        connect(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        assertFalse(NetworkUtils.isOnline());
    }
}
