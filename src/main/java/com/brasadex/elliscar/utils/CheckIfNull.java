/*
 * Reports whether a CustomValoSpinner has no selected model, returning true when
 * getSelectedModel() returns null; a null spinner throws NullPointerException.
 */
package com.brasadex.elliscar.utils;

import com.brasadex.elliscar.devicesAdapter.CustomValoSpinner;

public class CheckIfNull {

    public static boolean checkifNull(CustomValoSpinner spinner){
        boolean mFlag = false;
        if(spinner.getSelectedModel() == null){
            mFlag = true;
        }
        return mFlag;
    }

}
