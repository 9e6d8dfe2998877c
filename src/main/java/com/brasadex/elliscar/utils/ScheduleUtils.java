/*
 * Reports whether any enabled activity schedule covers the present moment. It loads the schedules
 * from ScheduleDao and, for each enabled one, checks today's weekday and then the current time
 * against it. It returns true at the first match and false if no schedule matches.
 */
package com.brasadex.elliscar.utils;

import com.brasadex.elliscar.model.schedule.Schedule;
import com.brasadex.elliscar.model.schedule.ScheduleDao;

import java.util.Calendar;
import java.util.List;

public class ScheduleUtils {

    public static boolean isActivityScheduleSettingActivated() {
        ScheduleDao scheduleDao = new ScheduleDao();
        List<Schedule> activityScheduleList = scheduleDao.getActivityScheduleList();
        boolean isActivated = false;
        for (Schedule schedule : activityScheduleList) {
            if (schedule.isEnabled()) {
                if (isCurrentDaySelected(schedule)) {
                    if (isCurrentTimeSelected(schedule)) {
                        isActivated = true;
                        return isActivated;
                    }
                }
            }
        }
        return isActivated;
    }

    private static boolean isCurrentDaySelected(Schedule schedule) {
        boolean isSelected = false;
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String[] weekdays = schedule.getWeekdays();
        // i is compared with Calendar.DAY_OF_WEEK (Sunday = 1 … Saturday = 7), so weekdays[i]
        // stands for day i and index 0 is never read. On a Tuesday, only weekdays[3] can match.
        for (int i = 1; i < weekdays.length; i++) {
            boolean weekDaySelected = schedule.isWeekDaySelected(weekdays[i]);
            if (currentDay == i && weekDaySelected) {
                return isSelected = true;
            }
        }
        return isSelected;
    }

    private static boolean isCurrentTimeSelected(Schedule schedule) {
        boolean isSelected = false;
        int mStartHour, mEndHour, mStartMinute, mEndMinute;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        mStartHour = schedule.getStartHour();
        mEndHour = schedule.getEndHour();
        mStartMinute = schedule.getStartMinute();
        mEndMinute = schedule.getEndMinute();
        int min = Calendar.getInstance().get(Calendar.MINUTE);
        // Times become minutes since midnight and the window is half-open. From 08:30 to 17:00
        // gives 510 to 1020, so 17:00 itself is outside. A window whose end is not after its start
        // matches no time.
        int nowMinutes = hour * 60 + min;
        int startMinutes = mStartHour * 60 + mStartMinute;
        int endMinutes = mEndHour * 60 + mEndMinute;
        if (nowMinutes >= startMinutes && nowMinutes < endMinutes) {
            isSelected = true;
        }
        return isSelected;
    }
}
