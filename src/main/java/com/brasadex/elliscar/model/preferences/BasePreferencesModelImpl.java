/*
 * Opens one named private SharedPreferences file for a subclass and creates one editor on it up
 * front. Subclasses read and write their own keys through the getters below.
 */
package com.brasadex.elliscar.model.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasadex.elliscar.utils.SharedPreferencesUtils;

abstract class BasePreferencesModelImpl implements IBasePreferencesModel {

    private SharedPreferences.Editor editor;
    private SharedPreferences pref;
    private Context context;

    /**
     * With a null context nothing is opened and all three fields stay null.
     */
    BasePreferencesModelImpl(Context context, String prefName) {
        if (context != null) {
            pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            editor = pref.edit();
            this.context = context;
        }
    }

    @Override
    public void clear() {
        // Wipes every key in this model's file, then also calls SharedPreferencesUtils.clear().
        editor.clear().apply();
        SharedPreferencesUtils.clear();
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public SharedPreferences getSharedPreferences() {
        return pref;
    }

    public Context getContext() {
        return context;
    }
}
