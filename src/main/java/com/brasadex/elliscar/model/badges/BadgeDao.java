/*
 * Stores the badge list as one JSON string in shared preferences under a fixed key and reads it
 * back with Gson, using the List<Badge> type token so elements come back as Badge objects.
 */
package com.brasadex.elliscar.model.badges;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BadgeDao {

    private static final String BADGES_LIST_KEY = "badges_key";

    public void updateBadges(List<Badge> badges) {
        String jsonList = new Gson().toJson(badges);
        SharedPreferencesUtils.updateStringPrefs(BADGES_LIST_KEY, jsonList);
    }

    public List<Badge> getBadgesList() {
        String jsonList = SharedPreferencesUtils.getStringPrefs(BADGES_LIST_KEY, "");
        // An empty stored string yields a new empty list and skips parsing.
        if (jsonList.isEmpty()) return new ArrayList<Badge>();

        Type type = new TypeToken<List<Badge>>() {
        }.getType();
        return new Gson().fromJson(jsonList, type);
    }
}
