/*
 * Keeps settings flags and a few timestamps in their own preferences file, separate from the
 * session file, so editor.clear() here touches only this file. Each boolean flag reads with a
 * named default constant and is written with apply(). Times are stored as epoch milliseconds. The
 * notification flag is the only value read from the system instead of from the file.
 */
package com.brasadex.elliscar.model.preferences;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import java.util.Date;

public class SettingsModelImpl extends BasePreferencesModelImpl implements ISettingsModel {

    private static final String PREF_NAME = "AvivaSettings";
    private static final String KEY_BLUETOOTH = "bluetooth";
    private static final String KEY_POP_UPS = "settings_pop_ups";
    private static final String KEY_ONLY_WI_FI_MODE = "settings_only_wi_fi_mode";
    private static final String KEY_DEBUG_LOG = "settings_debug_log_statistics";
    private static final String KEY_LAST_DEBUG_LOG_ACTIVATED = "last_debug_log_activated";
    private static final String KEY_ACTIVITY_SCHEDULER = "settings_scheduler_mode";
    private static final String KEY_GO_HOME_FROM_TRIP = "go_home_from_trip";
    private static final String KEY_ALLOW_ROAMING = "allow_roaming";
    private static final String KEY_LAST_ANALISE = "last_analise";
    private static final String KEY_ANALISE_RETRIES = "analise_retries";
    private static final String KEY_LAST_ERROR = "last_error";
    /**
     * These defaults hold only while a key has never been written. After clear(), pop-ups and
     * roaming read as on and bluetooth, debug log, Wi-Fi-only and go-home read as off.
     */
    private static final boolean BLUETOOTH_DEFAULT_VALUE = false;
    private static final boolean POP_UPS_DEFAULT_VALUE = true;
    private static final boolean DEBUG_LOG_DEFAULT_VALUE = false;
    private static final boolean ONLY_WI_FI_MODE_DEFAULT_VALUE = false;
    private static final boolean GO_HOME_FROM_TRIP_DEFAULT_VALUE = false;
    private static final boolean ALLOW_ROAMING_DEFAULT_VALUE = true;

    public SettingsModelImpl(Context context) {
        super(context, PREF_NAME);
    }

    @Override
    public boolean getBluetooth() {
        return getSharedPreferences().getBoolean(KEY_BLUETOOTH, BLUETOOTH_DEFAULT_VALUE);
    }

    @Override
    public void setBluetooth(boolean enable) {
        getEditor().putBoolean(KEY_BLUETOOTH, enable).apply();
    }

    @Override
    public boolean getNotification() {
        // Reports whether notifications for the app are currently allowed in system settings. It
        // uses the context given to the constructor, so it needs that context to be non-null.
        return NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
    }

    @Override
    public boolean getPopUps() {
        return getSharedPreferences().getBoolean(KEY_POP_UPS, POP_UPS_DEFAULT_VALUE);
    }

    @Override
    public void setPopUps(boolean enable) {
        getEditor().putBoolean(KEY_POP_UPS, enable).apply();
    }

    @Override
    public boolean getDebugLog() {
        return getSharedPreferences().getBoolean(KEY_DEBUG_LOG, DEBUG_LOG_DEFAULT_VALUE);
    }

    @Override
    public void setDebugLog(boolean enable) {
        getEditor().putBoolean(KEY_DEBUG_LOG, enable).apply();
    }

    @Override
    public boolean getOnlyWiFiMode() {
        return getSharedPreferences().getBoolean(KEY_ONLY_WI_FI_MODE, ONLY_WI_FI_MODE_DEFAULT_VALUE);
    }

    @Override
    public void setOnlyWiFiMode(boolean enable) {
        getEditor().putBoolean(KEY_ONLY_WI_FI_MODE, enable).apply();
    }

    @Override
    public boolean getGoHomeFromTrip() {
        return getSharedPreferences().getBoolean(KEY_GO_HOME_FROM_TRIP, GO_HOME_FROM_TRIP_DEFAULT_VALUE);
    }

    @Override
    public boolean getAllowRoaming() {
        return getSharedPreferences().getBoolean(KEY_ALLOW_ROAMING, ALLOW_ROAMING_DEFAULT_VALUE);
    }

    @Override
    public void setAllowRoaming(boolean enable) {
        getEditor().putBoolean(KEY_ALLOW_ROAMING, enable).apply();
    }

    @Override
    public void setGoHomeFromTrip(boolean enable) {
        getEditor().putBoolean(KEY_GO_HOME_FROM_TRIP, enable).apply();
    }

    @Override
    public Date getLastErrorTime() {
        // An unset key gives 0, so the result is a Date at the epoch; for example, getTime() on it
        // returns 0 rather than the method returning null.
        long savedTime = getSharedPreferences().getLong(KEY_LAST_ERROR, 0);
        return new Date(savedTime);
    }

    @Override
    public void setLastErrorTime(Date date){
        getEditor().putLong(KEY_LAST_ERROR, date.getTime()).apply();
    }

    @Override
    public Date getLastAnaliseTime() {
        long savedTime = getSharedPreferences().getLong(KEY_LAST_ANALISE, 0);
        return new Date(savedTime);
    }

    @Override
    public void setLastAnaliseTime(Date date) {
        getEditor().putLong(KEY_LAST_ANALISE, date.getTime()).apply();
    }

    @Override
    public Long getLastTimeDebugLogActivated() {
        // The primitive long is autoboxed, so this never returns null; an unset key gives 0L.
        return getSharedPreferences().getLong(KEY_LAST_DEBUG_LOG_ACTIVATED, 0);
    }

    @Override
    public void setLastTimeDebugLogActivated(Long timeDebugLogActivated) {
        // commit() writes synchronously on the calling thread, unlike the apply() used by every
        // other setter in this model. A null argument fails with NullPointerException when it is
        // unboxed.
        getEditor().putLong(KEY_LAST_DEBUG_LOG_ACTIVATED, timeDebugLogActivated).commit();
    }

}
