/*
 * Runs on an AsyncTask background thread and gives screen recording alerts the ID of the trip they
 * occurred in. TripDao.updateTrips starts it with the trip list JSON it has just saved.
 * doInBackground hands that JSON to updateScreenRec, which merges the alerts from trip_alerts.txt
 * on external storage with those under the "recordings" preference and drops repeated timestamps.
 * Each alert with an empty tripID is then matched against the trips by findTripID. The merged list
 * is written back to both the preference and the file, so the two stores hold the same JSON
 * afterwards.
 */
package com.brasadex.elliscar.model.trips;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.main.fragments.RealTime.CameraModeFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class MatchAlertWithTripId extends AsyncTask<String, String, String> {
	private static final String TAG = "MatchAlertWithTripId";
	private Context context;
 
    public MatchAlertWithTripId(Context context) {
        this.context = context;
    }
 
    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is read, and a null trips string leaves both stores untouched.
        // The returned value is always null.
        if (strings[0] != null) {
        	updateScreenRec(strings[0]);
        }
        return null;
    }
 
    public void updateScreenRec(String tripsList) {
    	// alertList is the merged, de-duplicated list. The map links an alert's index, kept as a
    	// string, to the trip ID matched for it.
    	ArrayList<CameraModeFragment.Alert> alertList = new ArrayList<CameraModeFragment.Alert>();
    	Map<String,String> screenRecToTripMap = new HashMap<String, String>();
    	CameraModeFragment.Alert alert;
    	JsonElement alertElement;
  	    JsonParser parser = new JsonParser();
  	    JsonArray trip_alerts_Array = new JsonArray();
  	    JsonArray shared_prefs_Array = new JsonArray();
  	    
  	    // parse screen recording alerts from file
  	    String jsonTripAlerts = readFromFile(context);
  		// An empty string means the file was missing or unreadable, because readFromFile swallows
  		// the IOException. If parsing fails, the array stays empty and the loop below adds
  		// nothing.
  		if (!jsonTripAlerts.equalsIgnoreCase("")){
  			try {
  				trip_alerts_Array = parser.parse(jsonTripAlerts).getAsJsonArray();
  			} catch (Exception e) {
  				LogUtils.LOGE(TAG, "Error parsing trip_alerts.txt " + e.getStackTrace());
  			}
  			// Walks backwards, so alertList starts with the file's last alert, and of two entries
  			// with the same timestamp the one nearer the end of the file is kept. Example: file
  			// [A@1000, B@2000, C@1000] gives alertList [C, B].
  			for (int i=trip_alerts_Array.size() - 1; i >= 0; i--){
  				alertElement = trip_alerts_Array.get(i);
  				Gson gson = new Gson();
  				alert = gson.fromJson(alertElement.toString(), CameraModeFragment.Alert.class);
				if (!duplicateAlert(alert.timestamp, alertList))
					alertList.add(alert);
			}
  		}
  		
    	// parse screen recording alerts from shared prefs
    	String jsonScreenRecs = SharedPreferencesUtils.getStringPrefs("recordings", "");
    	// Everything below, including the write-back, runs only when the preference holds a
    	// non-empty string. With only the file present, nothing is matched or saved.
    	if (!jsonScreenRecs.equalsIgnoreCase("")){
    		try {
    			shared_prefs_Array = parser.parse(jsonScreenRecs).getAsJsonArray();
    		} catch (Exception e) {
    			LogUtils.LOGE(TAG, "Error parsing shared_prefs " + e.getStackTrace());
    		}
    		// Preference alerts are appended after the file alerts, and one whose timestamp is
    		// already in the list is dropped, so the file's copy takes precedence.
    		for (int i=shared_prefs_Array.size() - 1; i >= 0; i--){
				alertElement = shared_prefs_Array.get(i);
				Gson gson = new Gson();
				alert = gson.fromJson(alertElement.toString(), CameraModeFragment.Alert.class);
				if (!duplicateAlert(alert.timestamp, alertList))
					alertList.add(alert);
			}
    		
    		// Indexes are recorded here and applied in the next loop, so the list is not changed
    		// while it is being scanned. An empty result from findTripID means no trip started
    		// close enough to the alert.
    		for (int i=alertList.size() - 1; i >= 0; i--){
    			alert = alertList.get(i);
    			if (alert.tripID.equalsIgnoreCase("")){
    				String matchedTripId = findTripID(tripsList,alert);
    				if (!matchedTripId.equalsIgnoreCase("")){
    					screenRecToTripMap.put(String.valueOf(i),matchedTripId);
    				}
    			}
    		}
    		
    		// HashMap order is arbitrary, but each entry removes and re-inserts its alert at the
    		// same index, so the positions other entries refer to do not shift. alertList already
    		// has unique timestamps, so once the alert itself is removed the duplicate check finds
    		// nothing and the alert goes back in place.
    		for (Map.Entry<String, String> entry: screenRecToTripMap.entrySet()){
    			CameraModeFragment.Alert matchedAlert = alertList.get(Integer.valueOf(entry.getKey()));
    			matchedAlert.tripID = entry.getValue();
    			alertList.remove(Integer.valueOf(entry.getKey()).intValue());
    			if (!duplicateAlert(matchedAlert.timestamp, alertList))
    				alertList.add(Integer.valueOf(entry.getKey()).intValue(), matchedAlert);
    		}
    		// The JSON array is built by hand from four fields per alert, in alertList order,
    		// which is reversed from the order the alerts had in the file.
    		String jsonAlertList = "[";
    		JsonObject alertJson;
    		for (int j=0; j < alertList.size(); j++){
    			alertJson = new JsonObject();
    			alertJson.addProperty("cnt", alertList.get(j).cnt);
				alertJson.addProperty("timestamp", alertList.get(j).timestamp);
				alertJson.addProperty("type", alertList.get(j).type );
				alertJson.addProperty("tripID", alertList.get(j).tripID);
				jsonAlertList += alertJson;
				if (j < alertList.size() - 1)
					jsonAlertList += ",";
    		}
    		jsonAlertList += "]";
    		// The same string goes to the preference and to the file, so the next run reads
    		// matching data from both.
    		SharedPreferencesUtils.updateStringPrefs("recordings", jsonAlertList);
    		writeToFile(jsonAlertList);
    	}
    }
    
    /**
     * A linear scan that compares exact millisecond timestamps. An equal timestamp counts as a
     * duplicate whatever the alert's type or trip ID.
     */
    private boolean duplicateAlert(long pTimestamp, ArrayList<CameraModeFragment.Alert> aList){
		boolean isDuplicate = false;
		for (int i=0; i < aList.size(); i++){
			if (aList.get(i).timestamp == pTimestamp){
				isDuplicate = true;
				break;
			}
		}
		return isDuplicate;
    }
    
    /**
     * Returns the tripID of a trip whose start lies within two minutes of the alert, or "" when no
     * trip does.
     */
    public String findTripID(String tripsArray, CameraModeFragment.Alert alert){
    	JsonParser tripParser = new JsonParser();
  	    JsonElement tripsElement = tripParser.parse(tripsArray);
	    JsonArray tripsList = tripsElement.getAsJsonArray();
	    
	    String tripID = "";
	    for (int k=0; k < tripsList.size(); k++) {
	    	// toString on a JsonElement keeps the JSON quotes, so they are stripped before the
	    	// date and time are joined into the "yyyy-MM-dd HH:mm:ss" form parsed below.
	    	String startStr = tripsList.get(k).getAsJsonObject().get("date").toString().replaceAll("\"", "") + " " + tripsList.get(k).getAsJsonObject().get("startTime").toString().replaceAll("\"", "");
	    	String endStr = tripsList.get(k).getAsJsonObject().get("date").toString().replaceAll("\"", "") + " " + tripsList.get(k).getAsJsonObject().get("endTime").toString().replaceAll("\"", "");
	    	Date tempDate = null;
	    	long startMillis = 0;
	    	long endMillis = 0;
	    	long fuzzFactor = 120000; // 2 minutes

	    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	// A parse failure leaves the millis at 0 and only prints the stack trace.
	    	try {
	    		tempDate = simpleDateFormat.parse(startStr);
	    		startMillis = tempDate.getTime();
	    	} catch (ParseException e1) {
	    			e1.printStackTrace();
	    	}
	    	try {
	    		tempDate = simpleDateFormat.parse(endStr);
	    		endMillis = tempDate.getTime();
	    	} catch (ParseException e1) {
	    			e1.printStackTrace();
	    	}
	    	// alert matches a trip when it lies within the fuzz factor around the trip's start
	    	if (alert.timestamp >= startMillis - fuzzFactor && alert.timestamp <= startMillis + fuzzFactor){
	    		JsonElement element = tripsList.get(k);
	    		Gson gson = new Gson();
	    		// The matching trip is deserialised only to read its IDs. The loop keeps going, so
	    		// a later match overwrites tripID and the last matching trip wins.
	    		Trip trip = gson.fromJson(element, Trip.class);
	    		LogUtils.LOGD(TAG,  "Matched Video Alert !!! : "+trip.getId());
	    		tripID = trip.getTripID();
	    	}
	    }
	    return tripID;
    }

    private void writeToFile(String data) {
    	// Uses the same directory and file name as readFromFile, so the next run reads what is
    	// written here. If the directory is missing, the FileNotFoundException is caught and
    	// nothing is written.
    	String ROOT_DIR = Environment.getExternalStorageDirectory()+File.separator+"Ellis-Car Dashcam recordings";
        File fileDir = context.getFilesDir();
        File file = new File(ROOT_DIR, "trip_alerts.txt");
        
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            LogUtils.LOGD(TAG, "Write to file: "+file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
        if (outputStream != null) {
            try {
            	// getBytes encodes with the platform default charset, which is also what the
            	// InputStreamReader in readFromFile decodes with.
            	outputStream.write(data.getBytes());
                
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
 
    private String readFromFile(Context context) {
        String ROOT_DIR = Environment.getExternalStorageDirectory()+File.separator+"Ellis-Car Dashcam recordings"+File.separator;
        File alertsFile = new File (ROOT_DIR+"trip_alerts.txt");
        ROOT_DIR = ROOT_DIR+"trip_alerts.txt";

		// Creates the folder so that writeToFile can later create the file. On a first run the
		// read below still fails and the method returns "".
		if (!alertsFile.exists()) {
			alertsFile.getParentFile().mkdirs();
		}
        
        
        String line = "";
        StringBuffer fileContent = new StringBuffer("");
        try {
            FileInputStream fIn = new FileInputStream(new File(ROOT_DIR));
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);

            // readLine strips line breaks and the lines are joined without them. writeToFile
            // always writes the list as a single line.
            while ((line = buffreader.readLine()) != null) {
                fileContent.append(line);
            }
            isr.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        LogUtils.LOGD(TAG, "... Read from file: " + fileContent.toString());
        return fileContent.toString();
    }
}
