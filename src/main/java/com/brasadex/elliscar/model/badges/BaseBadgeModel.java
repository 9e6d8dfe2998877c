/*
 * Builds badges, each with a level, a target value, a title, a message and an icon, from resource
 * thresholds and texts. The constructor loads the thresholds, chooses the title ids (four activity
 * badges, plus eight driving grades when grades are enabled) and prepares maps from title id to
 * JSON key and to message texts. Both parseServerResponse and getInitialList build each badge with
 * createBadge, which converts the raw value, gets level and target from the subclass's
 * getLevelAndSecondValue, then picks texts and icon by that level. With grades disabled, the
 * driving titles are appended as locked badges instead.
 */
package com.brasadex.elliscar.model.badges;

import android.content.res.Resources;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.brasadex.elliscar.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBadgeModel {

    /**
     * Name of the JSON array in the server response; parseServerResponse reads only its first
     * object.
     */
    public static final String BADGES_KEY = "Badges";

    // JSON attributes
    private static final String NUMBER_OF_TRIPS_KEY = "number_of_trips";
    private static final String DISTANCE_KEY = "distance";
    private static final String DISTANCE_MONTH_KEY = "distance_month";
    private static final String DAYS_SINCE_REGISTRATION_KEY = "days_since_registration";
    private static final String GRADE_SPEED_KEY = "gradeSpeed";
    private static final String GRADE_ACCELERATION_KEY = "gradeAcceleration";
    private static final String GRADE_BRAKING_KEY = "gradeBraking";
    private static final String GRADE_TURN_KEY = "gradeTurn";
    private static final String GRADE_LANE_KEY = "gradeLane";
    private static final String GRADE_FATIGUE_KEY = "gradeFatigue";
    private static final String GRADE_GENERAL_KEY = "gradeGeneral";

    // drawables icon
    private static final int[] iconsIds = new int[]{R.drawable.badge_0, R.drawable.badge_1, R.drawable.badge_2, R.drawable.badge_3, R.drawable.badge_4, R.drawable.badge_5};

    // badges titles ids
    private static final int[] badgeTitles = new int[]{R.string.trips, R.string.total_kilometers, R.string.kilometers_months, R.string.seniority};
    /**
     * The order of badgeTitles and drivingTitles fixes the order of badges in every returned list
     * and the indices getBadgeIndexById finds.
     */
    private static final int[] drivingTitles = new int[]{R.string.look, R.string.acceleration, R.string.braking, R.string.turn, R.string.lane_change, R.string.inattention, R.string.eco_driving, R.string.average};

    // arrays from resources values
    private String[] levelTitles;
    /**
     * Loaded once by initArrays; the level messages read entries level-1 and level, so each array
     * needs at least five entries to format levels up to 4.
     */
    private int[] tripsLevels;
    private int[] totalKilometersLevels;
    private int[] kilometersMonthsLevels;
    private int[] drivingLevels;
    private int[] seniorityLevels;

    /**
     * Kept to resolve titles and format messages each time a badge is created.
     */
    private Resources resources;

    /**
     * Association of json key with my badge title
     */
    private SparseArray<String> valueKeys;

    /**
     * Fixed at construction; decides whether driving grades are parsed from the response or
     * appended as locked badges, and whether the driving level and max-level texts are loaded.
     */
    private boolean isGradesEnable;
    /**
     * Badges to parse from the server response
     */
    private int[] titles;

    /**
     * Unlike the String maps, these two hold string resource ids of format strings, which
     * getLevelMessage fills with a threshold value.
     */
    private SparseIntArray badgesLevelCondition;
    private SparseIntArray badgesLevel;

    /**
     * driversLevelBlocked is always filled; driversLevel and driversLevelMax are filled only when
     * grades are enabled and stay null otherwise.
     */
    private SparseArray<String> driversLevelBlocked;
    private SparseArray<String> driversLevel;
    private SparseArray<String> driversLevelMax;

    private SparseArray<String> badgesLevelMax;
    private SparseArray<String> badgesLevelBlocked;

    /**
     * Package-private, so only classes in this package can construct it. Order matters: initArrays
     * must precede any badge creation, and titles must be set before getValueKeys, which sizes its
     * map from titles.length.
     */
    BaseBadgeModel(Resources resources, boolean isGradesEnable) {

        this.resources = resources;
        this.isGradesEnable = isGradesEnable;

        // init arrays
        initArrays();

        // init titles list, depending on the grades feature
        titles = getTitleIds(isGradesEnable);
        // associate titles with json value keys
        valueKeys = getValueKeys(isGradesEnable);

        // init blocked badge's title text
        badgesLevelBlocked = getBadgesLevelBlocked(resources);

        // init badge messages
        badgesLevel = getBadgesLevels();
        badgesLevelCondition = getBadgesLevelsCondition();
        badgesLevelMax = getBadgesMaxLevels(resources);

        // init driving badge messages
        driversLevelBlocked = getDriversLevelBlocked(resources);
        // init grades messages only if necessary
        if (isGradesEnable) {
            driversLevel = getDriversLevels(resources);
            driversLevelMax = getDriversMaxLevels(resources);
        }
    }

    private void initArrays() {
        // levelTitles is indexed by badge level in createBadge, and entry 0 labels locked driving
        // badges.
        levelTitles = resources.getStringArray(R.array.level_titles);
        tripsLevels = resources.getIntArray(R.array.trips_levels);
        totalKilometersLevels = resources.getIntArray(R.array.total_kilometers_levels);
        drivingLevels = resources.getIntArray(R.array.driving_levels);
        seniorityLevels = resources.getIntArray(R.array.seniority_levels);
        kilometersMonthsLevels = resources.getIntArray(R.array.kilometers_months_levels);
    }

    int[] getKilometersMonthsLevels() {
        return kilometersMonthsLevels;
    }

    int[] getTripsLevels() {
        return tripsLevels;
    }

    int[] getTotalKilometersLevels() {
        return totalKilometersLevels;
    }

    int[] getDrivingLevels() {
        return drivingLevels;
    }

    int[] getSeniorityLevels() {
        return seniorityLevels;
    }

    /**
     * Returns the level as first and the target value as second for a title and its already
     * converted value; createBadge uses the level to index levelTitles and iconsIds.
     */
    public abstract Pair<Integer, Integer> getLevelAndSecondValue(int badgeTitleId, int firstValue);

    /**
     * Update a content list of badges, with a new server response
     *
     * @param responseObject server response
     * @return List of updated badges
     * @throws JSONException
     */
    public List<Badge> parseServerResponse(JSONObject responseObject) throws JSONException {

        List<Badge> newList = new ArrayList<>(valueKeys.size());

        // Throws JSONException if the Badges array is missing or empty.
        JSONObject badgesObject = responseObject.getJSONArray(BADGES_KEY).getJSONObject(0);


        double jsonValue;
        // Each title yields one badge in the same order, so list index i matches titles[i], which
        // setEcoDriving relies on.
        for (int titleId : titles) {

            jsonValue = 0;
            String key = valueKeys.get(titleId);
            // A key missing from the object leaves the value at 0, the same value getInitialList
            // uses.
            if (badgesObject.has(key)) {
                jsonValue = badgesObject.getDouble(key);
            }

            Badge badge = createBadge(titleId, jsonValue);
            newList.add(badge);
        }

        // The eco driving entry exists only with grades enabled; its badge is then rebuilt from
        // the average and acceleration badges.
        if (valueKeys.get(R.string.eco_driving) != null) {
            setEcoDriving(newList);
        }

        // With grades disabled the driving titles are not in titles, so they follow the four
        // activity badges as locked entries.
        if (!isGradesEnable) {
            newList.addAll(getBlockedDrivingList());
        }

        return newList;
    }

    /**
     * Create the initial list of badges
     *
     * @return List of blocked badges
     */
    public List<Badge> getInitialList() {
        // Same layout as parseServerResponse with every value 0; with grades enabled the eco
        // driving badge is built directly from 0, without setEcoDriving.
        List<Badge> initialList = new ArrayList<>(valueKeys.size());

        for (int titleId : titles) {
            Badge badge = createBadge(titleId, 0);
            initialList.add(badge);
        }

        if (!isGradesEnable) {
            initialList.addAll(getBlockedDrivingList());
        }

        return initialList;
    }

    /**
     * Builds the eight driving badges at value 0 and gives each the first level title as its
     * locked title, whatever level createBadge computed.
     */
    private List<Badge> getBlockedDrivingList() {
        List<Badge> drivingList = new ArrayList<>(valueKeys.size());
        for (int titleId : drivingTitles) {
            Badge badge = createBadge(titleId, 0);
            badge.setLockedTitle(levelTitles[0]);
            drivingList.add(badge);
        }

        return drivingList;
    }

    /**
     * Just a tool function
     *
     * @param array1 First array of ints
     * @param array2 Second array of ints
     * @return result array = array1 + array2
     */
    private int[] concatenate(int[] array1, int[] array2) {
        // Copies array1 then array2 into a new array, e.g. lengths 4 and 8 give 12 with array2
        // starting at index 4.
        int size1 = array1.length;
        int size2 = array2.length;
        int[] newArray = new int[size1 + size2];
        System.arraycopy(array1, 0, newArray, 0, size1);
        System.arraycopy(array2, 0, newArray, size1, size2);
        return newArray;
    }

    /**
     * Get the titles ids, depending on enabled grades
     *
     * @return titles ids according to grades activation
     */
    private int[] getTitleIds(boolean isGradesEnable) {
        // With grades enabled the list holds 12 ids, the four activity titles then the eight
        // driving titles; otherwise the shared badgeTitles array itself is returned.
        if (isGradesEnable) {
            return this.concatenate(badgeTitles, drivingTitles);
        } else {
            return badgeTitles;
        }
    }

    /**
     * Get the index of a badge using its id
     *
     * @param id of the typical badge
     * @return the index
     */
    private int getBadgeIndexById(int id) {
        // Linear search returning -1 when the id is absent; callers must pass ids present in
        // titles, as badges.get throws on -1.
        for (int i = 0; i < titles.length; i++) {
            if (titles[i] == id) return i;
        }
        return -1;
    }

    /**
     * Set the eco badge information
     *
     * @param badges of the actual badges list, in which I need to modify the Eco badge
     */
    private void setEcoDriving(List<Badge> badges) {
        // Title index equals list index because the list was built in titles order; all three ids
        // are present when grades are enabled.
        Badge driving = badges.get(getBadgeIndexById(R.string.average));
        Badge acceleration = badges.get(getBadgeIndexById(R.string.acceleration));
        // Truncated integer average, e.g. 80 and 71 give 151 / 2 = 75.
        int firstValue = (driving.getFirstValue() + acceleration.getFirstValue()) / 2;
        Badge ecoDriving = createBadge(R.string.eco_driving, firstValue);
        // createBadge gives the eco badge its own level, texts and icon for the averaged value,
        // and it replaces the old one in place.
        badges.set(getBadgeIndexById(R.string.eco_driving), ecoDriving);
    }

    /**
     * Get a new badges, completed with a new values number
     *
     * @param badgeIdTitle title id of the badge
     * @param value        number, could be the number of new trips or kilometers
     * @return Badge
     */
    private Badge createBadge(int badgeIdTitle, double value) {
        Badge badge = new Badge();

        badge.setTitle(resources.getString(badgeIdTitle));

        // Rounds half up to the nearest int, e.g. 72.5 becomes 73 and 72.4 becomes 72.
        int firstValue = (int) Math.round(value);

        // update driving value depending the badge type
        if (isDrivingValue(badgeIdTitle)) {
            firstValue = getDrivingValue(firstValue);
        } else if (badgeIdTitle == R.string.seniority) {
            // Integer division, e.g. a value of 20 becomes 2 before levelling.
            firstValue = firstValue / 7;
        }

        badge.setFirstValue(firstValue);

        // The subclass receives the converted value, so seniority thresholds are compared against
        // value / 7.
        Pair<Integer, Integer> levelAndSecondValue = getLevelAndSecondValue(badgeIdTitle, badge.getFirstValue());
        badge.setLevel(levelAndSecondValue.first);
        badge.setSecondValue(levelAndSecondValue.second);
        // level indexes levelTitles and the six-entry iconsIds, so it must lie in 0..5 or these
        // lookups throw.
        badge.setLevelTitle(levelTitles[badge.getLevel()]);
        badge.setMessage(getMessages(badgeIdTitle, badge.getLevel()));
        badge.setIconId(iconsIds[badge.getLevel()]);

        return badge;
    }

    /**
     * Level 5 gets the max message, level 0 the locked message, and levels 1 to 4 the progress
     * message built from thresholds.
     */
    private String getMessages(int badgeId, int level) {

        if (level == 5) return getMaxLevelMessage(badgeId);
        if (level == 0) return getBlockedLevelMessage(badgeId);

        return getLevelMessage(badgeId, level);

    }

    private String getMaxLevelMessage(int badgeId) {

        final StringBuilder message = new StringBuilder();

        // For driving titles the max text comes from driversLevelMax, which is set only when
        // grades are enabled.
        if (isDrivingValue(badgeId)) {

            message.append(resources.getString(R.string.grade_level_max_first_part, resources.getString(badgeId))).append(" ");
            message.append(resources.getString(R.string.grade_level_max_second_part, driversLevelMax.get(badgeId)));

        } else {

            message.append(resources.getString(R.string.badge_level_max_first_part, resources.getString(badgeId))).append(" ");
            message.append(resources.getString(R.string.badge_level_max_second_part, badgesLevelMax.get(badgeId)));
        }

        return message.toString();
    }

    private String getLevelMessage(int badgeId, int level) {

        final StringBuilder message = new StringBuilder();
        final String nextLevel;

        // Levels 1 to 3 name the next level number, e.g. level 2 gives 3; level 4 uses the
        // last-level text.
        if (level < 4) {
            nextLevel = resources.getString(R.string.grade_next_level, String.valueOf(level + 1));
        } else {
            nextLevel = resources.getString(R.string.grade_last_level);
        }

        if (isDrivingValue(badgeId)) {

            message.append(resources.getString(R.string.grade_level_first_part, String.valueOf(level), resources.getString(badgeId)));
            message.append(" ");
            // Current range for driving level L is drivingLevels[L-1] to drivingLevels[L], e.g.
            // level 2 shows entries 1 and 2.
            message.append(resources.getString(R.string.grade_level_second_part, driversLevel.get(badgeId), String.valueOf(drivingLevels[level - 1]), String.valueOf(drivingLevels[level])));
            message.append(" ");
            // Next range runs from drivingLevels[L] to drivingLevels[L+1], or to 100 at level 4,
            // e.g. level 4 shows drivingLevels[4] to 100.
            message.append(resources.getString(R.string.grade_level_third_part, nextLevel, driversLevelBlocked.get(badgeId), String.valueOf(drivingLevels[level]), String.valueOf(((level < 4) ? drivingLevels[level + 1] : 100))));

        } else {

            message.append(resources.getString(R.string.badge_level_first_part, String.valueOf(level), resources.getString(badgeId)));
            message.append(" ");
            // The level format id is resolved and filled with threshold index level-1, e.g. trips
            // at level 2 shows tripsLevels[1].
            message.append(resources.getString(R.string.badge_level_second_part, resources.getString(badgesLevel.get(badgeId), getBadgeLevelValue(badgeId, level))));
            message.append(" ");
            // The condition uses the next level's threshold, index level, e.g. trips at level 2
            // shows tripsLevels[2]; level 4 reads index 4.
            message.append(resources.getString(R.string.badge_level_third_part, nextLevel, resources.getString(badgesLevelCondition.get(badgeId), getBadgeLevelValue(badgeId, level + 1))));
        }

        return message.toString();
    }

    private String getBlockedLevelMessage(int badgeId) {

        final StringBuilder message = new StringBuilder();

        if (isDrivingValue(badgeId)) {

            message.append(resources.getString(R.string.grade_blocked_level_first_part)).append(" ");

            // Only the grades variant names the specific grade through driversLevelBlocked;
            // otherwise one shared text serves every driving title.
            if (isGradesEnable) {
                // grades version
                message.append(resources.getString(R.string.grade_blocked_level_second_part, driversLevelBlocked.get(badgeId)));
            } else {
                // heros version
                message.append(resources.getString(R.string.grade_blocked_level_third_part));
            }


        } else {

            // Activity badges name the title and append their own locked text from
            // badgesLevelBlocked.
            message.append(resources.getString(R.string.badge_blocked_level_first_part, resources.getString(badgeId))).append(" ");
            message.append(resources.getString(R.string.badge_blocked_level_second_part, badgesLevelBlocked.get(badgeId)));
        }

        return message.toString();
    }

    private SparseArray<String> getValueKeys(boolean isGradesEnable) {
        // Keyed by title resource id; with grades disabled only the four activity keys are
        // present.
        SparseArray<String> valueKeys = new SparseArray<>(titles.length);
        valueKeys.append(R.string.trips, NUMBER_OF_TRIPS_KEY);
        valueKeys.append(R.string.total_kilometers, DISTANCE_KEY);
        valueKeys.append(R.string.kilometers_months, DISTANCE_MONTH_KEY);
        valueKeys.append(R.string.seniority, DAYS_SINCE_REGISTRATION_KEY);

        if (isGradesEnable) {
            valueKeys.append(R.string.look, GRADE_SPEED_KEY);
            valueKeys.append(R.string.acceleration, GRADE_ACCELERATION_KEY);
            valueKeys.append(R.string.braking, GRADE_BRAKING_KEY);
            valueKeys.append(R.string.turn, GRADE_TURN_KEY);
            valueKeys.append(R.string.lane_change, GRADE_LANE_KEY);
            valueKeys.append(R.string.inattention, GRADE_FATIGUE_KEY);
            // The presence of this entry, not its value, is what parseServerResponse tests with a
            // null check before rebuilding the eco driving badge.
            valueKeys.append(R.string.eco_driving, "");
            valueKeys.append(R.string.average, GRADE_GENERAL_KEY);
        }

        return valueKeys;
    }

    //_________ brut text based on string id __________

    private SparseArray<String> getDriversLevelBlocked(Resources resources) {
        // Resolved locked-state texts for each driving title, built in every configuration, unlike
        // the two grade text maps.
        SparseArray<String> initLevelBlocked = new SparseArray<>();
        initLevelBlocked.append(R.string.look, resources.getString(R.string.grade_blocked_level_allure));
        initLevelBlocked.append(R.string.acceleration, resources.getString(R.string.grade_blocked_level_acceleration));
        initLevelBlocked.append(R.string.braking, resources.getString(R.string.grade_blocked_level_braking));
        initLevelBlocked.append(R.string.turn, resources.getString(R.string.grade_blocked_level_virage));
        initLevelBlocked.append(R.string.lane_change, resources.getString(R.string.grade_blocked_level_lane_change));
        initLevelBlocked.append(R.string.inattention, resources.getString(R.string.grade_blocked_level_inattention));
        initLevelBlocked.append(R.string.eco_driving, resources.getString(R.string.grade_blocked_level_eco));
        initLevelBlocked.append(R.string.average, resources.getString(R.string.grade_blocked_level_average));
        return initLevelBlocked;
    }

    /**
     * Resolved texts inserted into the driving progress message; loaded only when grades are
     * enabled.
     */
    private SparseArray<String> getDriversLevels(Resources resources) {
        SparseArray<String> initLevels = new SparseArray<>();
        initLevels.append(R.string.look, resources.getString(R.string.grade_level_allure));
        initLevels.append(R.string.acceleration, resources.getString(R.string.grade_level_acceleration));
        initLevels.append(R.string.braking, resources.getString(R.string.grade_level_braking));
        initLevels.append(R.string.turn, resources.getString(R.string.grade_level_virage));
        initLevels.append(R.string.lane_change, resources.getString(R.string.grade_level_lane_change));
        initLevels.append(R.string.inattention, resources.getString(R.string.grade_level_inattention));
        initLevels.append(R.string.eco_driving, resources.getString(R.string.grade_level_eco));
        initLevels.append(R.string.average, resources.getString(R.string.grade_level_average));
        return initLevels;
    }

    private SparseArray<String> getDriversMaxLevels(Resources resources) {
        // Max-level texts for driving titles, read by getMaxLevelMessage.
        SparseArray<String> initMaxLevels = new SparseArray<>();
        initMaxLevels.append(R.string.look, resources.getString(R.string.grade_level_max_allure));
        initMaxLevels.append(R.string.acceleration, resources.getString(R.string.grade_level_max_acceleration));
        initMaxLevels.append(R.string.braking, resources.getString(R.string.grade_level_max_braking));
        initMaxLevels.append(R.string.turn, resources.getString(R.string.grade_level_max_virage));
        initMaxLevels.append(R.string.lane_change, resources.getString(R.string.grade_level_max_lane_change));
        initMaxLevels.append(R.string.inattention, resources.getString(R.string.grade_level_max_inattention));
        initMaxLevels.append(R.string.eco_driving, resources.getString(R.string.grade_level_max_eco));
        initMaxLevels.append(R.string.average, resources.getString(R.string.grade_level_max_average));
        return initMaxLevels;
    }

    /**
     * Resolved locked-state texts for the four activity badges.
     */
    private SparseArray<String> getBadgesLevelBlocked(Resources resources) {
        SparseArray<String> initLevelBlockedBadge = new SparseArray<>();
        initLevelBlockedBadge.append(R.string.trips, resources.getString(R.string.badge_blocked_level_trips));
        initLevelBlockedBadge.append(R.string.total_kilometers, resources.getString(R.string.badge_blocked_level_total_kilometers));
        initLevelBlockedBadge.append(R.string.kilometers_months, resources.getString(R.string.badge_blocked_level_kilometers_months));
        initLevelBlockedBadge.append(R.string.seniority, resources.getString(R.string.badge_blocked_level_seniority));
        return initLevelBlockedBadge;
    }

    /**
     * Maps each activity title to a format string id, not resolved text, because getLevelMessage
     * fills it with a threshold.
     */
    private SparseIntArray getBadgesLevels() {
        SparseIntArray initBadgeLevels = new SparseIntArray();
        initBadgeLevels.append(R.string.trips, R.string.badge_level_trips);
        initBadgeLevels.append(R.string.total_kilometers, R.string.badge_level_total_kilometers);
        initBadgeLevels.append(R.string.kilometers_months, R.string.badge_level_kilometers_months);
        initBadgeLevels.append(R.string.seniority, R.string.badge_level_seniority);
        return initBadgeLevels;
    }

    /**
     * Format string ids for the next-level condition, filled with the following level's threshold.
     */
    private SparseIntArray getBadgesLevelsCondition() {
        SparseIntArray initBadgeLevels = new SparseIntArray();
        initBadgeLevels.append(R.string.trips, R.string.badge_level_trips_condition);
        initBadgeLevels.append(R.string.total_kilometers, R.string.badge_level_total_kilometers_condition);
        initBadgeLevels.append(R.string.kilometers_months, R.string.badge_level_kilometers_months_condition);
        initBadgeLevels.append(R.string.seniority, R.string.badge_level_seniority_condition);
        return initBadgeLevels;
    }

    /**
     * Resolved texts for the activity badges' max-level message.
     */
    private SparseArray<String> getBadgesMaxLevels(Resources resources) {
        SparseArray<String> maxLevelsMessages = new SparseArray<>();
        maxLevelsMessages.append(R.string.trips, resources.getString(R.string.badge_level_max_trips));
        maxLevelsMessages.append(R.string.total_kilometers, resources.getString(R.string.badge_level_max_total_kilometers));
        maxLevelsMessages.append(R.string.kilometers_months, resources.getString(R.string.badge_level_max_kilometers_months));
        maxLevelsMessages.append(R.string.seniority, resources.getString(R.string.badge_level_max_seniority));
        return maxLevelsMessages;
    }

    /**
     * Returns threshold index level-1 of the title's array as text; other titles yield 0. level
     * must be at least 1, e.g. level 3 for seniority returns seniorityLevels[2].
     */
    private String getBadgeLevelValue(int badgeId, int level) {
        int value = 0;
        switch (badgeId) {
            case R.string.trips:
                value = tripsLevels[level - 1];
                break;
            case R.string.total_kilometers:
                value = totalKilometersLevels[level - 1];
                break;
            case R.string.kilometers_months:
                value = kilometersMonthsLevels[level - 1];
                break;
            case R.string.seniority:
                value = seniorityLevels[level - 1];
                break;
        }
        return String.valueOf(value);
    }

    /**
     * Get filtered driving value to be human readable
     *
     * @param firstValue value from the server response
     * @return The integer value of the grade
     */
    private int getDrivingValue(int firstValue) {
        return (int) Math.floor(firstValue);
    }

    /**
     * True for the eight driving grade ids; these select grade texts and driving thresholds, while
     * the activity titles use badge texts.
     */
    private boolean isDrivingValue(int badgeId) {
        return badgeId == R.string.look || badgeId == R.string.acceleration || badgeId == R.string.braking || badgeId == R.string.turn || badgeId == R.string.lane_change || badgeId == R.string.inattention || badgeId == R.string.eco_driving || badgeId == R.string.average;
    }
}
