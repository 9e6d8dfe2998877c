/*
 * Handles a trips response: when it holds a Trips array, it parses the array with the inherited
 * tripsModel and saves the result through TripDao. It then refreshes the view in every case.
 */
package com.brasadex.elliscar.ui.trips;

import com.brasadex.elliscar.model.trips.Trip;
import com.brasadex.elliscar.model.trips.TripDao;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripsFragment extends BaseMyTripsFragment {
    @Override
    public void parseResponse(JSONObject responseObject) throws JSONException {
        super.parseResponse(responseObject);
        List<Trip> tripsFromAPI = null;
        if(responseObject.has("Trips")){
            JSONArray arrayTrips = responseObject.getJSONArray("Trips");
            tripsFromAPI = tripsModel.parseTrips(arrayTrips.toString());
            TripDao dao = new TripDao();
            dao.updateTrips(tripsFromAPI, getContext());
        }
        // Runs even without Trips; any exception is only printed, so a failing refresh does not
        // propagate out of parseResponse.
        try {
            updateView(true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
