/*
 * Reports the app's health to the status endpoint as form parameters: connectivity, GPS, realtime,
 * camera, service, beacon, notification and battery. One constructor takes flags already as
 * strings, stamps the current time and reads the battery now. The other converts a stored
 * AppStatusData snapshot, turning booleans into "1" or "0" and formatting its saved timestamp.
 * Both fill the same fields, which getParams sends with session credentials.
 */
package com.brasadex.elliscar.api;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.brasadex.elliscar.App;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.appStatus.objects.AppStatusData;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppStatusRequest extends BaseAuthorizedStringRequest {
	private static final String TAG = AppStatusRequest.class.getSimpleName();

	private String connexion;
	private String gps;
	private String datetime;
	private String realtime;
	private String camera;
	private String service;
	private String beacon;
	private String notification;
	private String battery;

	public AppStatusRequest(String connexion, String gps,  String realtime,
							String camera, String service, String beacon, String notification,
							Response.Listener<String> response, Response.ErrorListener error) {
		super("https://api.drive-service.example/mobile/appStatus", response, error);

		setData();

		Date date = new Date();
		// Locale.US keeps digits ASCII. The pattern renders local time to the second, such as
		// "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		datetime = dateFormat.format(date);

		this.connexion = connexion;
		this.gps = gps;
		this.realtime = realtime;
		this.camera = camera;
		this.service = service;
		this.beacon = beacon;
		this.notification = notification;
		// Read at construction, so the level is the one at the moment the request object is built.
		this.battery = currentBatteryLevel();
	}

	public AppStatusRequest(AppStatusData data,
	                        Response.Listener<String> response, Response.ErrorListener error){
		super("https://api.drive-service.example/mobile/appStatus", response, error);

		setData();

		this.datetime = formatDatetime(data.getTimestamp());
		this.connexion = data.isConnexion()? "1" : "0";
		this.gps = data.isGps()? "1" : "0";
		this.realtime = data.isRealtime()? "1" : "0";
		this.camera = data.isCamera()? "1" : "0";
		this.service = data.isService()? "1" : "0";
		this.beacon = data.isBeacon()? "1" : "0";
		this.notification = data.isNotification()? "1" : "0";
		this.battery = String.valueOf(data.getBatteryLevel());

		LogUtils.LOGD(TAG, "AppStatusData = " + data);
	}

	private void setData() {
		setUser(new SessionManager(App.getContext()).getUserID(), new SessionManager(App.getContext()).getPassword());
	}

	private String currentBatteryLevel() {
		// A null receiver does not register anything. It returns the last sticky battery
		// broadcast, or null when there is none.
		Intent intent = App.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (intent == null) return "";
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// A missing or non-positive scale gives an empty string rather than a division by zero.
		if (level < 0 || scale <= 0) return "";
		// Integer percent: level 37 on scale 50 gives 3700 / 50 = 74.
		return String.valueOf(level * 100 / scale);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Builds a fresh map holding only Content-Type, so no headers from the superclass are
		// merged in.
		Map<String,String> h = new HashMap<>();
		h.put("Content-Type","application/x-www-form-urlencoded");
		return h;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> params = super.getParams();
		params.put("datetime",datetime);
		params.put("connexion", connexion);
		params.put("gps", gps);
		params.put("realtime", realtime);
		params.put("camera", camera);
		params.put("service", service);
		params.put("beacon", beacon);
		params.put("notification", notification);
		params.put("battery", battery);
		return params;
	}

	private String formatDatetime(long timestamp){
		// The Timestamp keeps the same millisecond value, so the Date formats exactly the stored
		// instant in the device's default time zone.
		Timestamp ts = new Timestamp(timestamp);
		Date date = new Date(ts.getTime());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return dateFormat.format(date);
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

}
