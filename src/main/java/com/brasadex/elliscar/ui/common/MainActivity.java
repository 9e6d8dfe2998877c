package com.brasadex.elliscar.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.brasadex.elliscar.BaseConstants;
import com.brasadex.elliscar.Constants;
import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.AppReviewInsertionRequest;
import com.brasadex.elliscar.api.NoGeoRequest;
import com.brasadex.elliscar.api.NoGeoResponse;
import com.brasadex.elliscar.api.TicketCreationRequest;
import com.brasadex.elliscar.common.CheckAppVersionAlarmReceiver;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.ui.Experience.Network.ExperienceGetRequest;
import com.brasadex.elliscar.ui.Experience.Network.ExperienceGetResponse;
import com.brasadex.elliscar.ui.Experience.Network.ExperienceSetRequest;
import com.brasadex.elliscar.ui.information.BatteryOptimizationTutorial;
import com.brasadex.elliscar.ui.main.MainFragment;
import com.brasadex.elliscar.utils.AlarmUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen after login. A navigation drawer switches the pages of
 * BaseConstants.MENU_ITEMS_ORDER in R.id.container, with the current page's icon and title in the
 * header. The extras put by its senders (where_is_my_car and the notification actions) open the
 * matching page or dialog once, at creation. It arms the weekly version check and shows the
 * update dialog when that check announces a newer version.
 */
public class MainActivity extends CustomToolbarActivity implements MainFragment.MainFragmentInteface,
        NavigationView.OnNavigationItemSelectedListener, BaseConstants.MENU_ITEMS_ORDER {

    private static final String WHERE_IS_MY_CAR = "where_is_my_car";
    /**
     * MainFragment reads this pref: trips open from the home circle only while it is 1.
     */
    private static final String NOGEO = "NOGEO";
    private static final String LOCAL_USER_EXPERIENCE = "local_user_experience";

    /**
     * Fragment class of each page, indexed by its MENU_ITEMS_ORDER value, which is also the order
     * of its menu item. Each needs a public no-arg constructor (see getFragment).
     */
    private static final String[] PAGES = {
            "com.brasadex.elliscar.ui.main.MainFragment",
            "com.brasadex.elliscar.devicesAdapter.VehicleFragment",
            "com.brasadex.elliscar.ui.main.fragments.score.ScoreFragment",
            "com.brasadex.elliscar.ui.trips.TripsFragment",
            "com.brasadex.elliscar.ui.emergency.EmergencyFragment",
            "com.brasadex.elliscar.ui.common.SettingsFragment",
            "com.brasadex.elliscar.ui.information.InformationFragment",
            "com.brasadex.elliscar.ui.main.fragments.BadgesFragment",
            "com.brasadex.elliscar.ui.Ranking.RankingFragment",
            "com.brasadex.elliscar.ui.Challenge.ChallengeFragment",
            "com.brasadex.elliscar.ui.Navigation.Navigation",
            "com.brasadex.elliscar.ui.BusLineCreator.BusLineCreator",
            "com.brasadex.elliscar.ui.Chatbot.ChatbotFragment",
            "com.brasadex.elliscar.ui.main.fragments.AboutFragment"
    };

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView currentMenuIcon;
    private TextView currentMenuTitle;

    private final BroadcastReceiver updateDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new InfoAlertDialog(MainActivity.this, getString(R.string.update_app_dialog_title),
                    getString(R.string.update_app_dialog_deec), new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brasadex.heineken")));
                }
            }, null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        initMenu(navigationView.getMenu());
        navigationView.setNavigationItemSelectedListener(this);
        currentMenuIcon = findViewById(R.id.currentMenuIcon);
        currentMenuIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        currentMenuTitle = findViewById(R.id.currentMenuTitle);
        setSwipeRefreshLayout();

        // A recreated activity keeps the page its fragment manager restored.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.getBooleanExtra(WHERE_IS_MY_CAR, false)) {
                setFromNotification(true);
                setPageHeader(navigationView.getMenu().findItem(R.id.nav_vehicles));
                setFragment(true);
                setFromNotification(false);
            } else if (intent.getBooleanExtra(BaseConstants.ACTION.DETECTED_OPTIMIZATION, false)) {
                setPageHeader(navigationView.getMenu().findItem(R.id.nav_information));
                setFragment(new BatteryOptimizationTutorial());
            } else {
                openPage(navigationView.getMenu().findItem(R.id.nav_home));
            }
            if (intent.getBooleanExtra(BaseConstants.ACTION.INACTIVE_DRIVER, false)) {
                showInactiveDriverDialog();
            }
            if (intent.getBooleanExtra(BaseConstants.ACTION.APP_REVIEW, false)) {
                showAppReviewDialog();
            }
        }

        loadGeolocalisationSetting();
        loadExperience();

        Intent versionCheck = new Intent(this, CheckAppVersionAlarmReceiver.class);
        if (!AlarmUtils.isAlarmUp(this, versionCheck)) {
            AlarmUtils.setUpAlarm(this, versionCheck, AlarmUtils.WEEKLY, AlarmUtils.ALARM_ID);
        }
        ContextCompat.registerReceiver(this, updateDialogReceiver,
                new IntentFilter(Constants.SHOW_UPDATE_DIALOG_INTENT), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Back in front on the home page, as after a login: the home starts the recording service if it
     * is not running and the account records trips (not a Xee account).
     */
    @Override
    protected void onResume() {
        super.onResume();
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.container);
        if (page instanceof MainFragment && getSessionManager().isServiceEnable()) {
            ((MainFragment) page).startServiceIfNeed();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updateDialogReceiver);
        super.onDestroy();
    }

    private void initMenu(Menu menu) {
        addMenuItem(menu, R.id.nav_home, ORDER_HOME_PAGE, R.string.nav_menu_title_home, R.drawable.ic_logo);
        addMenuItem(menu, R.id.nav_vehicles, ORDER_MY_VEHICLES_PAGE_, R.string.nav_menu_title_vehicles, R.drawable.ic_menu_beacon);
        addMenuItem(menu, R.id.nav_scores, ORDER_MY_SCORES_PAGE, R.string.nav_menu_title_scores, R.drawable.ic_round_speedometer);
        addMenuItem(menu, R.id.nav_trips, ORDER_MY_TRIPS_PAGE, R.string.nav_menu_title_trips, R.drawable.ic_flag);
        addMenuItem(menu, R.id.nav_emergency, ORDER_EMERGENCY_PAGE, R.string.nav_menu_title_emergency, R.drawable.ic_car_first_aid_kit);
        addMenuItem(menu, R.id.nav_settings, ORDER_SETTINGS_PAGE, R.string.nav_menu_title_settings, R.drawable.ic_menu_settings);
        addMenuItem(menu, R.id.nav_information, ORDER_INFORMATION_PAGE, R.string.nav_menu_title_information, R.drawable.ic_info_button);
        addMenuItem(menu, R.id.nav_badges, ORDER_BADGES_PAGE, R.string.nav_menu_title_badges, R.drawable.badge_5);
        addMenuItem(menu, R.id.nav_ranking, ORDER_RANKING_PAGE, R.string.nav_menu_title_ranking, R.drawable.winner);
        addMenuItem(menu, R.id.nav_challenges, ORDER_CHALLENGES_PAGE, R.string.nav_menu_title_challenges, R.drawable.ic_menu_challenge);
        addMenuItem(menu, R.id.nav_navigation, ORDER_NAVIGATION_PAGE, R.string.nav_menu_title_navigation, R.drawable.ic_bus);
        addMenuItem(menu, R.id.nav_bus_line_creator, ORDER_BUS_LINE_CREATOR_PAGE, R.string.nav_menu_title_bus_line_creator, R.drawable.ic_menu_bus_line_creator);
        addMenuItem(menu, R.id.nav_chatbot, ORDER_CHATBOT_PAGE, R.string.nav_menu_title_chatbot, R.drawable.ic_menu_chatbot);
        addMenuItem(menu, R.id.nav_about, ORDER_ABOUT_PAGE, R.string.nav_menu_title_about, R.drawable.ic_menu_about);
    }

    private void addMenuItem(Menu menu, int itemId, int order, int titleId, int iconId) {
        menu.add(Menu.NONE, itemId, order, titleId).setIcon(iconId).setCheckable(true);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.container;
    }

    /**
     * The toolbar's drawer button opens the menu instead of going back.
     */
    @Override
    public void onDrawerClick() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        openPage(item);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back closes the menu first, then returns to the home page, and leaves only from there.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainFragment)) {
            openPage(navigationView.getMenu().findItem(R.id.nav_home));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the page in R.id.container with the one of the item's order, and closes the screens
     * that pages put over it (bus map, battery tutorial). A page that cannot be created is logged
     * and leaves the current page in place.
     */
    private void openPage(MenuItem item) {
        Fragment fragment = getFragment(PAGES[item.getOrder()]);
        if (fragment == null) {
            return;
        }
        setPageHeader(item);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void setPageHeader(MenuItem item) {
        currentMenuIcon.setImageDrawable(item.getIcon());
        currentMenuTitle.setText(item.getTitle());
        navigationView.setCheckedItem(item.getItemId());
    }

    @Override
    public void hideActionBar() {
        hideShowActionbar(false);
    }

    @Override
    public void showActionBar() {
        hideShowActionbar(true);
    }

    /**
     * Adds amount to the stored experience (pref local_user_experience), sends the new total to the
     * server and counts the toolbar coin up to it.
     */
    @Override
    public void rewardExperienceCoinsOnTrip(int amount) {
        int oldXp = 0;
        try {
            oldXp = Integer.parseInt(SharedPreferencesUtils.getStringPrefs(LOCAL_USER_EXPERIENCE, "0"));
        } catch (NumberFormatException e) {
            LogUtils.LOGE(TAG, "rewardExperienceCoinsOnTrip: " + e);
        }
        SharedPreferencesUtils.updateStringPrefs(LOCAL_USER_EXPERIENCE, String.valueOf(oldXp + amount));
        addRequest(new ExperienceSetRequest(getSessionManager().getUserID(), getSessionManager().getPassword(),
                String.valueOf(oldXp + amount), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.LOGD(TAG, "Experience set: " + response);
                    }
                }, new ErrorListener()));
        animateMasterCoin(oldXp, amount, 1000);
        scaleDownFinalMasterCoin();
    }

    /**
     * The server's experience becomes the pref local_user_experience, which the toolbar counter
     * and the store show.
     */
    private void loadExperience() {
        addRequest(new ExperienceGetRequest(getSessionManager().getUserID(), getSessionManager().getPassword(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ExperienceGetResponse experience = new Gson().fromJson(response, ExperienceGetResponse.class);
                        if (!experience.isError()) {
                            SharedPreferencesUtils.updateStringPrefs(LOCAL_USER_EXPERIENCE, experience.getXp());
                            setCustomToolBarLayout();
                        }
                    }
                }, new ErrorListener()));
    }

    /**
     * The company's geolocalisation flag becomes the NOGEO pref.
     */
    private void loadGeolocalisationSetting() {
        addRequest(new NoGeoRequest(getSessionManager().getUserID(), getSessionManager().getPassword(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        NoGeoResponse noGeoResponse = new Gson().fromJson(response, NoGeoResponse.class);
                        if (!noGeoResponse.isError()) {
                            SharedPreferencesUtils.updateIntPrefs(NOGEO, noGeoResponse.getGeo());
                        }
                    }
                }, new ErrorListener()));
    }

    /**
     * Sent by the inactive-driver notification: offers to open a support ticket dated now.
     */
    private void showInactiveDriverDialog() {
        new ConfirmAlertDialog(this, getString(R.string.inactive_driver_dialog_title),
                getString(R.string.inactive_driver_dialog_message), new Runnable() {
            @Override
            public void run() {
                addRequest(new TicketCreationRequest(getSessionManager().getUserID(), getSessionManager().getPassword(),
                        now(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isError(response) && !isFinishing()) {
                            new InfoAlertDialog(MainActivity.this, "", getString(R.string.inactive_driver_ticket_created));
                        }
                    }
                }, new ErrorListener()));
            }
        });
    }

    /**
     * Sent by the app-review notification: asks for a rating and a comment and sends them.
     */
    private void showAppReviewDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_app_review, null);
        final RatingBar ratingBar = view.findViewById(R.id.app_review_rating);
        final EditText reviewText = view.findViewById(R.id.app_review_text);
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_review_dialog_title)
                .setView(view)
                .setNegativeButton(R.string.app_review_dialog_later, null)
                .setPositiveButton(R.string.app_review_dialog_send, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        addRequest(new AppReviewInsertionRequest(getSessionManager().getUserID(),
                                getSessionManager().getPassword(), now(),
                                String.valueOf((int) ratingBar.getRating()), reviewText.getText().toString(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        LogUtils.LOGD(TAG, "App review: " + response);
                                    }
                                }, new ErrorListener()));
                    }
                })
                .show();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private boolean isError(String response) {
        try {
            return new JSONObject(response).optBoolean("Error", false);
        } catch (JSONException e) {
            LogUtils.LOGE(TAG, "isError: " + e);
            return true;
        }
    }
}
