/*
 * Contract for app settings: boolean flags with setters, a read-only notification state, and three
 * stored times.
 */
package com.brasadex.elliscar.model.preferences;

import java.util.Date;

public interface ISettingsModel extends IBasePreferencesModel {

    boolean getBluetooth();

    void setBluetooth(boolean enable);

    /**
     * Has no setter; the implementation reports this state rather than storing it.
     */
    boolean getNotification();

    boolean getPopUps();

    void setPopUps(boolean enable);

    boolean getDebugLog();

    void setDebugLog(boolean enable);

    boolean getOnlyWiFiMode();

    void setOnlyWiFiMode(boolean enable);

    boolean getGoHomeFromTrip();

    void setGoHomeFromTrip(boolean enable);

    boolean getAllowRoaming();

    void setAllowRoaming(boolean enable);

    Date getLastErrorTime();

    void setLastErrorTime(Date date);

    Date getLastAnaliseTime();

    void setLastAnaliseTime(Date date);

    /**
     * Unlike the two other times, this one is a Long of milliseconds rather than a Date.
     */
    Long getLastTimeDebugLogActivated();

    void setLastTimeDebugLogActivated(Long time);
}
