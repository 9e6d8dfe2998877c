/*
 * Saves the whole schedule list as one JSON string under a single key through
 * SharedPreferencesUtils, and rebuilds the list from it with Gson. Each update replaces the stored
 * list entirely.
 */
package com.brasadex.elliscar.model.schedule;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ScheduleDao {

    private static final String SCHEDULE_LIST_KEY = "scheduleList";

    public void updateActivityScheduleList(List<Schedule> schedules) {
        String scheduleList = new Gson().toJson(schedules);
        SharedPreferencesUtils.updateStringPrefs(SCHEDULE_LIST_KEY, scheduleList);
    }

    public List<Schedule> getActivityScheduleList() {
        String scheduleListString = SharedPreferencesUtils.getStringPrefs(SCHEDULE_LIST_KEY, "");
        // Nothing stored yet reads as "" and returns a new empty list without parsing.
        if (scheduleListString.isEmpty()) {
            return new ArrayList<>();
        }
        // The TypeToken keeps Schedule as the element type, which List.class would lose to
        // erasure, so Gson builds Schedule objects instead of maps.
        Type type = new TypeToken<List<Schedule>>() {}.getType();
        return new Gson().fromJson(scheduleListString, type);
    }
}
