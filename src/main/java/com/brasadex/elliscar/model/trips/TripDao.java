package com.brasadex.elliscar.model.trips;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to manage trips storage and retrieving.
 */
public class TripDao {
    /**
     * Key in {@link SharedPreferences} for trips.
     */
    private static final String TRIPS_LIST_KEY = "trips_key";

    private static final String TAG = "TripDao";
    private Context context;
    /**
     * Stores list of trips to {@link SharedPreferences} with gson
     *
     * @param trips trips to store
     */
    public void updateTrips(List<Trip> trips, Context context) {
        // Saves the trips first, then starts matching recording alerts against the same JSON on a
        // background task.
        Gson gson = new Gson();
        final String tripsJson = gson.toJson(trips);

        SharedPreferencesUtils.updateStringPrefs(TRIPS_LIST_KEY, tripsJson);
        this.context = context;

        // Every call starts a new task, and the stored context is the one that task uses for
        // files.
        new MatchAlertWithTripId(this.context).execute(tripsJson);
    }

    /**
     * Reads list of trips from {@link SharedPreferences}
     *
     * @return list of trips if there are no trips, returns empty list
     */
    public List<Trip> getTripsList() throws Exception {
        // A missing or empty key gives an empty list, and so does malformed JSON.
        try {
            final String json = SharedPreferencesUtils.getStringPrefs(TRIPS_LIST_KEY, "");
            if (json.isEmpty()) {
                return new ArrayList<>();
            }
            final Type type = new TypeToken<List<Trip>>() {
            }.getType();
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return new ArrayList<>();
        }
    }
}
