/*
 * Builds the challenge pager's pages from challenge ranking data cached in shared preferences
 * under "challenge_data". getAdapter parses that JSON with Gson, keeps each challenge name once in
 * sorted order, and shows up to five numbered page classes titled with those names, or one default
 * page when nothing is cached or parsed. onViewCreated runs the base wiring, which calls
 * getAdapter, and then shows the horizontal scroll view only when more than three challenges were
 * found. ChallengeResponseListener writes a fetched response back to the cache.
 */
package com.brasadex.elliscar.ui.Challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.ui.Challenge.ChallengeApi.ChallengeRequest;
import com.brasadex.elliscar.ui.Challenge.ChallengeApi.ChallengeResponse;
import com.brasadex.elliscar.ui.common.CommunicativeScrollHelper;
import com.brasadex.elliscar.ui.common.CommunicativeView;
import com.brasadex.elliscar.ui.view.CommunicativeTabLayout;
import com.brasadex.elliscar.ui.view.HostHorizontalScrollView;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChallengeFragment extends BaseViewPagerChallengeFragment {
    private static final String TAG= ChallengeFragment.class.getSimpleName();
    /**
     * These arrays are static, and getAdapter overwrites them. Each call starts from the full
     * set of page classes and icons.
     */
    private static String[] fragmentClasses = {ChallengeFragment1.class.getCanonicalName(),
            ChallengeFragment2.class.getCanonicalName(),
            ChallengeFragment3.class.getCanonicalName(),
            ChallengeFragment4.class.getCanonicalName(),
            ChallengeFragment5.class.getCanonicalName()};
    private static String[] fragmentStringTitles = {"challenge1", "challenge2",
            "challenge3", "challenge4","challenge5"};

    private static int[] fragmentImages = {
            R.drawable.ic_menu_challenge,
            R.drawable.ic_menu_challenge,
            R.drawable.ic_menu_challenge,
            R.drawable.ic_menu_challenge,
            R.drawable.ic_menu_challenge,
    };
    /**
     * Snapshots of the full sets, taken at class load before getAdapter can shrink the static
     * arrays, so each call can slice from all five entries.
     */
    private static final String[] ALL_FRAGMENT_CLASSES = fragmentClasses.clone();
    private static final int[] ALL_FRAGMENT_IMAGES = fragmentImages.clone();

    View frameLayout;
    HostHorizontalScrollView horizontalScrollView;
    CommunicativeScrollHelper scrollHelper;
    TabLayout tabLayout;
    SessionManager sessionManager;
    /**
     * getAdapter refills this list on each call. The contains check keeps duplicate names
     * out.
     */
    List<String> challenges = new ArrayList<String>();
    /**
     * Starts true and is set false in getAdapter once ranking data parses; onViewCreated reads it
     * to decide whether the scroll view shows.
     */
    boolean noData = true;


    public BaseViewPagerChallengeAdapter getAdapter(){

        ViewPagerChallengeAdapter adapter = new ViewPagerChallengeAdapter(getFragmentManager(),getContext());
        String challengeResponse = SharedPreferencesUtils.getStringPrefs("challenge_data"
                , "");

        Gson gsonChallengeResponse = new Gson();
        // An empty cached string, the default when nothing is stored, makes Gson return null,
        // which leads to the fallback branch.
        ChallengeResponse challengeResponseResult =
                gsonChallengeResponse.fromJson(challengeResponse, ChallengeResponse.class);

            if (challengeResponseResult != null && !(challengeResponseResult.getChallengeRanking() == null)) {
                noData = false;
                challenges.clear();
                for (int i = 0; i < challengeResponseResult.getChallengeRanking().size(); i++) {
                    // Names are compared with equals through contains: rankings named B, A, B, C
                    // give [B, A, C] here and [A, B, C] after the sort.
                    if (!challenges.contains(challengeResponseResult.getChallengeRanking().get(i).getChallengeName()))
                        challenges.add(challengeResponseResult.getChallengeRanking().get(i).getChallengeName());
                }

                Collections.sort(challenges);

                // Keeps the first N entries, e.g. three names keep ChallengeFragment1 to 3. At
                // most as many tabs as there are page classes are shown.
                int count = Math.min(challenges.size(), ALL_FRAGMENT_CLASSES.length);
                fragmentClasses = Arrays.copyOfRange(ALL_FRAGMENT_CLASSES, 0, count);
                fragmentStringTitles = challenges.subList(0, count).toArray(new String[0]);
                fragmentImages = Arrays.copyOfRange(ALL_FRAGMENT_IMAGES, 0, count);
            } else {
                // Fallback of one default page, titled from the no_challenges_title string
                // resource.
                fragmentClasses = new String[] {ChallengeFragmentDefault.class.getCanonicalName()};

                fragmentStringTitles = new String[] {getResources().getString(R.string.no_challenges_title)};

                fragmentImages = new int[] {R.drawable.ic_menu_challenge};
            }
            // Only the classes go to the adapter here; titles and icons reach it through
            // getFragmentsStringTitleIds and getFragmentsIconsIds, which the base class reads
            // right after this returns.
            adapter.setFragmentClasses(fragmentClasses);
            return adapter;
    }

    public  String[] getFragmentsStringTitleIds(){return fragmentStringTitles;}

    public  int[] getFragmentsIconsIds(){return fragmentImages;}

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       return  inflater.inflate(R.layout.fragment_challenge_ranking, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The base call creates the adapter through getAdapter, so noData and challenges already
        // hold this pass's values when the check below runs.
        super.onViewCreated(view, savedInstanceState);
        sessionManager = new SessionManager(FacebookSdk.getApplicationContext());
        frameLayout = view.findViewById(R.id.frame_layout_challenge);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_challenge);
        tabLayout.setVisibility(View.VISIBLE);
        horizontalScrollView = (HostHorizontalScrollView) view.findViewById(R.id.scroll_view_challenge);
        // With three or fewer challenges the scroll view is hidden; four or five show it with the
        // app colors.
        if (noData || challenges.size() <= 3){
            horizontalScrollView.setVisibility(View.GONE);
        } else {
            horizontalScrollView.setLayoutBackground(R.color.fragment_information_background);
            horizontalScrollView.setBarColorRes(R.color.app_main_color);
            horizontalScrollView.setVisibility(View.VISIBLE);
        }
        // getTabLayout returns the base class's tab layout, and the cast requires the
        // tab_layout_challenge view to be a CommunicativeTabLayout.
        scrollHelper = new CommunicativeScrollHelper(horizontalScrollView, new CommunicativeView[]{(CommunicativeTabLayout) getTabLayout()});
    }

    @Override
    public void onStop() {
        super.onStop();
    }



    /**
     * Sends a challenge request for the given user and token through addRequest; a successful body
     * is cached by ChallengeResponseListener for the next getAdapter call.
     */
    private void loadChallenges(String userID, String accessToken) {
        ChallengeRequest challengeRequest = new ChallengeRequest(userID, accessToken,
                new ChallengeResponseListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        addRequest(challengeRequest);
    }

    @Override
    public boolean isFragmentMustRemoved(Fragment fragment) {
        if (fragment==null){return false;}
        String name=fragment.getClass().getCanonicalName();
        // Matches exact canonical class names against the current static fragmentClasses, so only
        // page classes from the last getAdapter result are removed in onDestroy.
        for (String className: fragmentClasses){
            if (className.equals(name)){return true;}
        }
        return false;
    }

    public class ChallengeResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            // Stops the loading animation, then stores the raw response string unparsed, and
            // getAdapter parses it later.
            stopLoadingAnimation();
            SharedPreferencesUtils.updateStringPrefs("challenge_data", response);
        }
    }
}
