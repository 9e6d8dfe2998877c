/*
 * Stores the signed-in user's identity, profile and login flag in shared preferences through the
 * base session model's setters and getters. setLogin records the id and token and raises the flag;
 * setUserData records the profile fields.
 */
package com.brasadex.elliscar;

import android.content.Context;

import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.preferences.BaseSessionModelImpl;

public class SessionManager extends BaseSessionModelImpl {

    private static String TAG = SessionManager.class.getSimpleName();

    private static final String KEY_TOKEN = "token";

    private boolean loginTrue = false;
    // Constructor

    public SessionManager(Context context) {
        super(context);
    }

    // methods
    public void setLogin(String idUser, String token) {
        setId(idUser);
        // The token goes into the password slot, which the request classes read back through
        // getPassword as the credential.
        setPassword(token);
        setLoginTrue();
        LogUtils.LOGD(TAG,"User login session modified!");
    }

    public void setUserData(String firstName, String lastName, String brand, String model, String created){
        setFirstName(firstName);
        setLastName(lastName);
        setBrand(brand);
        setModel(model);
        setCreated(created);
        LogUtils.LOGD(TAG, "User login data session modified!");
    }

    public String getUserID(){
        return getId();
    }

    public void setLoginTrue(){
        // apply writes in the background, and isLogedIn reads the same key, returning false until
        // this has been called.
        getEditor().putBoolean("logedIn",true).apply();
    }

    public boolean isLogedIn(){
        return getSharedPreferences().getBoolean("logedIn",false);
    }

    @Override
    public boolean isUserLoginEnable() {
        return true;
    }
}
