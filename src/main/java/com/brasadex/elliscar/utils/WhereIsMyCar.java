/*
 * Routes a launch of this screen by its intent: an intent with no categories is logged as a voice
 * command and, for a logged-in session, opens MainActivity with the where_is_my_car extra set;
 * every other case opens WelcomeActivity.
 */
package com.brasadex.elliscar.utils;

import android.content.Intent;
import android.os.Bundle;

import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.common.BaseActivity;
import com.brasadex.elliscar.ui.common.MainActivity;
import com.brasadex.elliscar.ui.welcome.WelcomeActivity;

import java.util.Arrays;

public class WhereIsMyCar extends BaseActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGD("WhereIs", Arrays.asList(getIntent().getCategories()).toString());
        // getCategories() returns null when the intent has no categories, the only case that can
        // reach MainActivity.
        if (getIntent().getCategories()==null){
            LogUtils.LOGD("WhereIsMyCar","Opened by Voice Command !!!");
            if (getSession().isLogedIn()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("where_is_my_car", true);
                startActivity(intent);
            }else {
                goToWelcomeActivity();
            }
        } else {
            goToWelcomeActivity();

            LogUtils.LOGD("WhereIsMyCar", "Opened by User !!!");
        }


    }

    private void goToWelcomeActivity() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
    }


}
