package com.brasadex.elliscar.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.volley.Request;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.BuildConfig;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.model.alert.objects.Alert;
import com.brasadex.elliscar.model.movement.objects.MovementEvent;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the requests of the trip recording (J1, J2) and the social logins put on the wire.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestFieldsTest {

    @Before
    public void logIn() {
        new SessionManager(App.getContext()).setLogin("driver@example.com", "token-1");
        SharedPreferencesUtils.updateStringPrefs("selected_beacon", "100/7");
    }

    private static Map<String, String> form(Request<?> request) throws Exception {
        assertEquals(Request.Method.POST, request.getMethod());
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(request.getBody(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }

    @Test
    public void authorizedFormRequestsSendTheSessionAndTheirFields() throws Exception {
        Alert alert = new Alert();
        alert.setCurrentLatitude(48.5);
        alert.setCurrentLongitude(2.25);
        alert.setCurrentSpeed(72.0);
        Map<String, String> fields = form(new AlertRequest(alert, null, null));
        assertEquals("driver@example.com", fields.get("id"));
        assertEquals("token-1", fields.get("password"));
        assertEquals("48.5", fields.get("currentLatitude"));
        assertEquals("72.0", fields.get("currentSpeed"));

        fields = form(new BatteryOptimizationDetectorRequest("1000", "2000", null, null));
        assertEquals("driver@example.com", fields.get("id"));
        assertEquals("1000", fields.get("start"));
        assertEquals("2000", fields.get("end"));

        fields = form(new ObjectDetectionRequest("driver@example.com", "token-1", "photo", "50", "4.2", "2", "7", null, null));
        assertEquals("4.2", fields.get("focalLength"));
    }

    @Test
    public void socialLoginsSendTheProviderTokenAndNoStoredCredentials() throws Exception {
        FacebookLoginRequest facebook = new FacebookLoginRequest(null, null);
        facebook.setId("fb-42");
        facebook.setToken("fb-token");
        facebook.setFirstName("Ann");
        facebook.setLastName("Driver");
        Map<String, String> fields = form(facebook);
        assertEquals("fb-42", fields.get("id"));
        assertEquals("fb-token", fields.get("token"));
        assertEquals("Ann", fields.get("firstName"));
        assertEquals("Driver", fields.get("lastName"));
        assertFalse(fields.containsKey("password"));

        GoogleLoginRequest google = new GoogleLoginRequest(null, null);
        google.setToken("g-token");
        assertEquals(1, form(google).size());
    }

    private static MovementEvent event(long timestamp, double lat, double lng, String g) {
        MovementEvent event = new MovementEvent();
        event.setDate("2026-12-15");
        event.setDateTime("2026-12-15 10:00:00");
        event.setTimestamp(timestamp);
        event.setLatitude(lat);
        event.setLongitude(lng);
        event.setG(g);
        return event;
    }

    @Test
    public void gpsUploadsCarryThePointsTheSessionAndTheBeacon() throws Exception {
        MovementEvent[] events = {event(1000L, 48.1, 2.1, "900:0.1/0.2/9.8|"), event(2000L, 48.2, 2.2, "1950:0.3/0.4/9.7|")};

        JSONObject body = new JSONObject(new String(InsertMultipleGpsRequest.newInstance(events, null, null).getBody(), StandardCharsets.UTF_8));
        assertEquals("driver@example.com", body.getString("id"));
        assertEquals("token-1", body.getString("password"));
        assertEquals("100/7", body.getString("beaconID"));
        assertEquals(String.valueOf(BuildConfig.VERSION_CODE), body.getString("version"));
        JSONArray data = body.getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals(2000L, data.getJSONObject(1).getLong("timestamp"));
        assertEquals(48.2, data.getJSONObject(1).getDouble("latitude"), 1e-9);
        assertFalse(body.has("token"));

        body = new JSONObject(new String(InsertMultipleGpsRequest3.newInstance(events, null, null).getBody(), StandardCharsets.UTF_8));
        assertEquals("driver@example.com%token-1%" + TimeZone.getDefault().getID() + "%1000%" + BuildConfig.VERSION_CODE + "%2%100/7",
                body.getString("token"));
        assertEquals("-50:0.3/0.4/9.7|%1000%48.2000000%2.2000000", body.getJSONArray("elements").getString(1));
        assertFalse(body.has("id"));
        assertFalse(body.has("data"));
    }
}
