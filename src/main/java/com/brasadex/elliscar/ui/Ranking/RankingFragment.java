/*
 * Shows the seven ranking categories as a tabbed pager and loads the user's ranking from the
 * server while a loading animation runs. The base class builds the pager from three parallel
 * arrays: tab titles, tab icons and page fragment class names. onCreateView queues a
 * RankingRequest built from the session credentials. Its listener stores the raw reply in shared
 * preferences under "Ranking" and then starts an asynchronous Facebook access token refresh. Two
 * Facebook helpers also exist: one asks the Graph API for the user's friends, and one posts a list
 * of Facebook IDs and stores the reply under "friends_ranking".
 */
package com.brasadex.elliscar.ui.Ranking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.google.android.material.tabs.TabLayout;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.beaconModel.RankingRequest;
import com.brasadex.elliscar.ui.common.CommunicativeScrollHelper;
import com.brasadex.elliscar.ui.common.CommunicativeView;
import com.brasadex.elliscar.ui.main.adapters.BaseViewPagerAdapter;
import com.brasadex.elliscar.ui.main.adapters.ViewPagerAdapter;
import com.brasadex.elliscar.ui.view.CommunicativeTabLayout;
import com.brasadex.elliscar.ui.view.HostHorizontalScrollView;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingFragment extends BaseViewPagerRankingFragment {

    private static final String TAG = "RankingFragment";

    /**
     * Index i in this array, in fragmentImages and in fragmentClasses describes the same tab, so
     * all three must keep the same length and order; each holds seven entries here.
     */
    private static final int[] fragmentTitles = {
            R.string.fragment_score_general,
            R.string.fragment_ranking_speed,
            R.string.fragment_ranking_acceleration,
            R.string.fragment_ranking_braking,
            R.string.fragment_ranking_turning,
            R.string.fragment_ranking_laneChanges,
            R.string.fragment_ranking_in_attention,
    };

    private static final int[] fragmentImages = {
            R.drawable.ic_sports_car,
            R.drawable.ic_round_speedometer,
            R.drawable.ic_grade_acceleration,
            R.drawable.ic_grade_brake_selected,
            R.drawable.ic_traffic_right_turn,
            R.drawable.ic_grade_change_lane_selected,
            R.drawable.ic_phone_call

    };

    /**
     * Replaced with an empty list each time onCreateView runs. getFbRanking appends to it and
     * sends its contents as the "facebookIDs" JSON array.
     */
    ArrayList <String> facebookIDs;

    CommunicativeScrollHelper scrollHelper;

    View frameLayout;

    TabLayout tabLayout;

    HostHorizontalScrollView horizontalScrollView;

    private String[] fragmentClasses = {
            GeneralFragment.class.getCanonicalName(),
            SpeedFragment.class.getCanonicalName(),
            AccelerationFragment.class.getCanonicalName(),
            BrakingFragment.class.getCanonicalName(),
            TurningFragment.class.getCanonicalName(),
            LaneChangesFragment.class.getCanonicalName(),
            InAttentionFragment.class.getCanonicalName()
    };

    @Override
    public BaseViewPagerAdapter getAdapter() {
        // The adapter gets fragmentClasses, the same name list that isFragmentMustRemoved matches
        // fragments against.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getFragmentManager(), getContext());
        adapter.setFragmentClasses(fragmentClasses);
        return adapter;
    }

    @Override
    public int[] getFragmentsTitleIds() {
        return fragmentTitles;
    }

    @Override
    public int[] getFragmentsIconsIds() {
        return fragmentImages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The animation is stopped either by RankingResponseListener on success or by the error
        // listener below, so either outcome of the request ends it.
        startLoadingAnimation();
        facebookIDs = new ArrayList<>();

        // The request is queued before the layout is inflated, so the reply can arrive at any
        // point after this.
        addRequest(new RankingRequest(getSession().getUserID(), getSession().getPassword(), new RankingResponseListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingAnimation();
            }
        }));

        return inflater.inflate(R.layout.fragment_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        frameLayout = view.findViewById(R.id.frame_layout_ranking);
        // Only the tab layout and the horizontal scroll view are shown in the ranking layout; the
        // frame layout stays hidden.
        frameLayout.setVisibility(View.GONE);

        tabLayout = view.findViewById(R.id.tab_layout_ranking);
        tabLayout.setVisibility(View.VISIBLE);

        horizontalScrollView = view.findViewById(R.id.scroll_view_ranking);
        horizontalScrollView.setLayoutBackground(R.color.fragment_information_background);
        horizontalScrollView.setBarColorRes(R.color.app_main_color);
        horizontalScrollView.setVisibility(View.VISIBLE);

        // Links the scroll view to the base class's tab layout. The cast throws ClassCastException
        // unless getTabLayout() returns a CommunicativeTabLayout.
        scrollHelper = new CommunicativeScrollHelper(horizontalScrollView,
                new CommunicativeView[]{
                        (CommunicativeTabLayout) getTabLayout()
                });

    }


    @Override
    public boolean isFragmentMustRemoved(Fragment fragment) {
        // Matching uses exact canonical names, so a subclass of a listed fragment does not match.
        // An anonymous class has a null canonical name, and equals(null) returns false for it.
        String fragmentName = fragment.getClass().getCanonicalName();
        for (String name : fragmentClasses) {
            if (name.equals(fragmentName)) {
                return true;
            }
        }
        return false;
    }

    public void getFbFriends(AccessToken accessToken) {
        Bundle params = new Bundle();
        params.putString("fields", "id,first_name,last_name,profile_pic");
        GraphRequest request = new GraphRequest(
                accessToken,
                "/me/friends",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    // The callback only logs the response and stops the animation; the friend list
                    // in the reply is not parsed or stored.
                    public void onCompleted(GraphResponse response) {
                        LogUtils.LOGD(TAG, "Fb API Response: " + response.toString());
                        stopLoadingAnimation();
                    }
                }
        );
        request.executeAsync();
    }

    private void getFbRanking() {
        String user_facebook_id = Profile.getCurrentProfile().getId();
        // The list is not cleared here, so each call appends these four entries again after any
        // earlier ones.
        facebookIDs.add("test");
        facebookIDs.add("test2");
        facebookIDs.add("test3");
        facebookIDs.add("test4");

        // When the current profile has no ID, no JSON is built and no request is queued.
        if (user_facebook_id != null) {
            JSONObject requestJSON = new JSONObject();
            try {
                String userID = getSession().getUserID();
                // The "id" and "password" keys are left out of the JSON when the session value is
                // null, rather than sent as null.
                if (userID != null)
                    requestJSON.put("id", userID);
                String password = getSession().getPassword();
                if (password != null)
                    requestJSON.put("password", password);

                requestJSON.put("deviceType", "test");
                requestJSON.put("version", "test");

                requestJSON.put("userFacebookID", "test3");
                JSONArray array = new JSONArray();
                for (int i = 0; i < facebookIDs.size(); i++) {
                    array.put(facebookIDs.get(i));
                }
                requestJSON.put("facebookIDs", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            addRequest(new JsonObjectRequest(Request.Method.POST, "https://api.drivescore.example/users/facebook/getRanking",
                    requestJSON,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The reply is stored as its raw JSON text, overwriting any earlier
                            // "friends_ranking" value.
                            LogUtils.LOGD(TAG, "API Response: " + response.toString());
                            stopLoadingAnimation();
                            SharedPreferencesUtils.updateStringPrefs("friends_ranking", response.toString());
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }));
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // RankingRequest handler
    public class RankingResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            SharedPreferencesUtils.updateStringPrefs("Ranking", response);
            stopLoadingAnimation();
            LogUtils.LOGD(TAG, response);
            // The token refresh runs asynchronously after the ranking is stored. Both callbacks
            // only log, so a failed refresh does not change the ranking state.
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    LogUtils.LOGD(TAG, accessToken.getApplicationId() + "  Access Token refreshed");

                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    LogUtils.LOGD(TAG, "Access Token Refresh Fail !!!");
                }
            });
        }
    }
}
