/*
 * Tutorial page that, each time its view is created, sets the "beacon_tutorial_done" preference to
 * true, and supplies its layout and content text id to the base class.
 */
package com.brasadex.elliscar.ui.welcome;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.brasadex.elliscar.R;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

public class BeaconTutorial3Fragment extends SelelctBeaconBaseTutorial {



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferencesUtils.updateBoolPrefs("beacon_tutorial_done", true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_beacon_tutorial3;
    }

    @Override
    int getContentTextViewId() {
        return R.id.tuto3Content;
    }
}
