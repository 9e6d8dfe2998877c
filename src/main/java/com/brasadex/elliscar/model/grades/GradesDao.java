/*
 * Persists the whole list of Grades as one JSON string under a single SharedPreferences key and
 * reads it back with Gson.
 */
package com.brasadex.elliscar.model.grades;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GradesDao {

    private static final String GRADES_LIST_KEY = "grades_key";

    public void updateGrades(List<Grades> grades) {
        final String json = new Gson().toJson(grades);
        // Replaces any previously stored list rather than merging with it.
        SharedPreferencesUtils.updateStringPrefs(GRADES_LIST_KEY, json);
    }

    public List<Grades> getGradesList() {
        final String json = SharedPreferencesUtils.getStringPrefs(GRADES_LIST_KEY, "");
        // When nothing is stored yet, a new empty list is returned instead of null.
        if (json.isEmpty()) return new ArrayList<>();
        LogUtils.LOGD("Json", "GRADES_LIST_KEY json is " + json);
        final Type type = new TypeToken<List<Grades>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }
}
