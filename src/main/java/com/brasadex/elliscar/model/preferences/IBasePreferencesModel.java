/*
 * Common contract for preference models: erase everything they have stored.
 */
package com.brasadex.elliscar.model.preferences;

public interface IBasePreferencesModel {

    void clear();
}
