/*
 * Stores login and profile data as key–value pairs in one preferences file, using the reader and
 * editor from BasePreferencesModelImpl. Each getter reads its key with a fixed fallback. Each
 * setter writes one key and applies it at once, so values persist without a separate save step.
 * Subclasses still have to supply isUserLoginEnable from IBaseSessionModel.
 */
package com.brasadex.elliscar.model.preferences;

import android.content.Context;

import java.util.Date;

public abstract class BaseSessionModelImpl extends BasePreferencesModelImpl implements IBaseSessionModel {

    /**
     * Name of the preferences file that the getters, setters and clear() all act on; values saved
     * under a different name are not seen here.
     */
    private static final String PREF_NAME = "AvivaAppPreferences";

    /**
     * The key strings are what sits on disk, so changing one makes an earlier value read back as
     * its default.
     */
    private static final String KEY_LOGIN = "login";
    private static final String KEY_AUTH_VALUE = "password";
    private static final String KEY_BRAND = "Brand";
    private static final String KEY_CREATED = "Created";
    private static final String KEY_MODEL = "Model";
    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_SERVICE_ENABLE = "service_enable";
    private static final String KEY_LAST_PHONE_PERMISSION_REQUEST_DATE = "phone_permission";
    private static final String KEY_LAST_SMS_PERMISSION_REQUEST_DATE = "sms_permission";
    private static final String KEY_ACCOUNT_TYPE = "account_type";

    public BaseSessionModelImpl(Context context) {
        super(context, PREF_NAME);
    }

    @Override
    public String getId() {
        // An unset id reads back as the empty string, not null; the other string getters behave
        // the same way.
        return getSharedPreferences().getString(KEY_LOGIN, "");
    }

    @Override
    public void setId(String id) {
        // apply() makes the new value visible to the next getter at once and writes it to disk in
        // the background.
        getEditor().putString(KEY_LOGIN, id).apply();
    }

    @Override
    public String getPassword() {
        return getSharedPreferences().getString(KEY_AUTH_VALUE, "");
    }

    @Override
    public void setPassword(String password) {
        getEditor().putString(KEY_AUTH_VALUE, password).apply();
    }

    public String getBrand() {
        return getSharedPreferences().getString(KEY_BRAND, "");
    }

    public void setBrand(String brand) {
        getEditor().putString(KEY_BRAND, brand).apply();
    }

    public String getCreated() {
        return getSharedPreferences().getString(KEY_CREATED, "");
    }

    public void setCreated(String created) {
        getEditor().putString(KEY_CREATED, created).apply();
    }

    public String getModel() {
        return getSharedPreferences().getString(KEY_MODEL, "");
    }

    public void setModel(String model) {
        getEditor().putString(KEY_MODEL, model).apply();
    }

    public String getFirstName() {
        return getSharedPreferences().getString(KEY_FIRST_NAME, "");
    }

    public void setFirstName(String firstName) {
        getEditor().putString(KEY_FIRST_NAME, firstName).apply();
    }

    public String getLastName() {
        return getSharedPreferences().getString(KEY_LAST_NAME, "");
    }

    public void setLastName(String lastName) {
        getEditor().putString(KEY_LAST_NAME, lastName).apply();
    }

    public boolean isServiceEnable() {
        // Defaults to true, so the service counts as enabled until it is explicitly set to false.
        return getSharedPreferences().getBoolean(KEY_SERVICE_ENABLE, true);
    }

    @Override
    public void setServiceEnable(boolean serviceEnable) {
        getEditor().putBoolean(KEY_SERVICE_ENABLE, serviceEnable).apply();
    }

    public Date getLastPhonePermissionDate() {
        // Dates are kept as epoch milliseconds; an unset key gives 0, so this returns a Date at
        // the epoch rather than null.
        long savedTime = getSharedPreferences().getLong(KEY_LAST_PHONE_PERMISSION_REQUEST_DATE, 0);
        return new Date(savedTime);
    }

    public void setLastPhonePermissionDate(Date lastRequestDate) {
        // A null date throws NullPointerException from getTime() before anything is written.
        getEditor().putLong(KEY_LAST_PHONE_PERMISSION_REQUEST_DATE, lastRequestDate.getTime()).apply();
    }

    public Date getLastSmsPermissionDate() {
        long savedTime = getSharedPreferences().getLong(KEY_LAST_SMS_PERMISSION_REQUEST_DATE, 0);
        return new Date(savedTime);
    }

    public void setLastSmsPermissionDate(Date lastRequestDate) {
        getEditor().putLong(KEY_LAST_SMS_PERMISSION_REQUEST_DATE, lastRequestDate.getTime()).apply();
    }

    @Override
    public String getAccountType() {
        return getSharedPreferences().getString(KEY_ACCOUNT_TYPE, "");
    }

    @Override
    public void setAccountType(String accountType) {
        getEditor().putString(KEY_ACCOUNT_TYPE, accountType).apply();
    }

}
