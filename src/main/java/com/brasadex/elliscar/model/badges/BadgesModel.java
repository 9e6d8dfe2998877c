/*
 * Gives each badge its level and target value by picking a threshold array from the title id and
 * counting how many thresholds the value reaches. Any title other than the four activity ones uses
 * the driving thresholds, with a target fixed at 100.
 */
package com.brasadex.elliscar.model.badges;

import android.content.res.Resources;
import android.util.Pair;

import com.brasadex.elliscar.R;

public class BadgesModel extends BaseBadgeModel {

    public BadgesModel(Resources resources, boolean isGradesEnable) {
        super(resources, isGradesEnable);
    }

    @Override
    public Pair<Integer, Integer> getLevelAndSecondValue(int titleId, int firstValue) {
        if (titleId == R.string.trips) {
            return getLevelAndSecondValue(getTripsLevels(), firstValue, false);
        } else if (titleId == R.string.total_kilometers) {
            return getLevelAndSecondValue(getTotalKilometersLevels(), firstValue, false);
        } else if (titleId == R.string.seniority) {
            return getLevelAndSecondValue(getSeniorityLevels(), firstValue, false);
        } else if (titleId == R.string.kilometers_months) {
            return getLevelAndSecondValue(getKilometersMonthsLevels(), firstValue, false);
        } else {
            return getLevelAndSecondValue(getDrivingLevels(), firstValue, true);
        }
    }

    private Pair<Integer, Integer> getLevelAndSecondValue(int[] levels, int firstValue, boolean isDrivingArray) {
        // Level counts the leading thresholds met, e.g. thresholds {10, 50, 100} and value 60 give
        // level 2, target 100.
        int level = 0;
        while (level < levels.length && firstValue >= levels[level]) level++;

        // Once every threshold is met the last one is reused as target, so value 150 gives level
        // 3, target 100.
        int secondValue = isDrivingArray ? 100 : levels[(level < levels.length) ? level : (levels.length - 1)];

        return new Pair<>(level, secondValue);
    }
}
