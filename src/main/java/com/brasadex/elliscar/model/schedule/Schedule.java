package com.brasadex.elliscar.model.schedule;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One activity schedule rule: a daily time window (start and end hour and minute), the weekdays it
 * applies to and whether it is switched on. ScheduleDao stores the list as JSON.
 */
public class Schedule {

    /**
     * Weekday keys indexed like Calendar.DAY_OF_WEEK: index 0 is empty, 1 is Sunday and 7 is
     * Saturday. English names keep stored keys the same whatever the device language.
     */
    private static final String[] WEEKDAYS = DateFormatSymbols.getInstance(Locale.US).getWeekdays();

    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private boolean enabled;
    /**
     * Selected state per weekday key; a day that is missing counts as not selected.
     */
    private Map<String, Boolean> weekdaysStatus = new HashMap<>();

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the 8 weekday keys, index 1 (Sunday) to 7 (Saturday).
     */
    public String[] getWeekdays() {
        return WEEKDAYS.clone();
    }

    public boolean isWeekDaySelected(String weekday) {
        Boolean selected = weekdaysStatus.get(weekday);
        return selected != null && selected;
    }

    public void setWeekdaysStatus(String weekday, boolean selected) {
        weekdaysStatus.put(weekday, selected);
    }
}
