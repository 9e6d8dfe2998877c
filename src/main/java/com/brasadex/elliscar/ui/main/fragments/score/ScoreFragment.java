/*
 * Score screen that, on each resume, requests the user's trip history and, when there are at least
 * 7 trips and a distance of at least 200, requests grades too. Grades are parsed into a shared
 * list, saved through GradesDao, and pushed to the BaseScoreFragment pages, which read the list
 * through getGrades. updateView switches between the tabbed pager and a StartingScoreFragment in
 * frame_layout that shows the rounded distance and the trip count. A change to the grades_key
 * preference also refreshes the pages.
 */
package com.brasadex.elliscar.ui.main.fragments.score;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.HistoryStringRequest;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.grades.GradeType;
import com.brasadex.elliscar.model.grades.Grades;
import com.brasadex.elliscar.model.grades.GradesDao;
import com.brasadex.elliscar.model.grades.GradesModel;
import com.brasadex.elliscar.ui.common.CommunicativeScrollHelper;
import com.brasadex.elliscar.ui.common.CommunicativeView;
import com.brasadex.elliscar.ui.main.adapters.BaseViewPagerAdapter;
import com.brasadex.elliscar.ui.main.adapters.ScorePagerAdapter;
import com.brasadex.elliscar.ui.main.fragments.BaseViewPagerFragment;
import com.brasadex.elliscar.ui.view.CommunicativeTabLayout;
import com.brasadex.elliscar.ui.view.HostHorizontalScrollView;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreFragment extends BaseViewPagerFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "ScoreFragment";
    /**
     * Key of the grades array in a grades response; its presence selects the second branch of
     * parseResponse.
     */
    private static final String GRADES_KEY = "Grades";
    /**
     * Only a change to this preference key refreshes the score pages.
     */
    private static final String GRADES_LIST_KEY = "grades_key";
    private CommunicativeScrollHelper scrollHelper;
    private View frameLayout;
    SharedPreferences sharedPreferences;
    /**
     * Handed to the pages by reference and refilled in place, so pages that hold it see new
     * grades; it is null until onViewCreated.
     */
    private List<Grades> grades;
    private GradesModel model;

    /**
     * Both values come from the latest history response and start at 0, so updateView hides the
     * pager until history arrives.
     */
    private int trips;
    private double distance;

    HostHorizontalScrollView horizontalScrollView;
    TabLayout tabLayout;

    public ScoreFragment() {
    }

    public List<Grades> getGrades() {
        return grades;
    }

    @Override
    public BaseViewPagerAdapter getAdapter() {
        ScorePagerAdapter adapter = new ScorePagerAdapter(getFragmentManager(), getContext());
        adapter.setFragmentTypes(GradeType.values());

        return adapter;
    }

    @Override
    public int[] getFragmentsTitleIds() {
        return GradeType.getNames();
    }

    @Override
    public int[] getFragmentsIconsIds() {
        return GradeType.getIcons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Log the firebase analytics event
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened score fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        model = new GradesModel();

        try {
            // A failed read falls back to an empty list, so the later clear and addAll in
            // parseResponse still work.
            grades = new GradesDao().getGradesList();
        } catch (Exception e) {
            grades = new ArrayList<>();
            LogUtils.LOGD(TAG, "ERROR when getting the getGradesList !! e = " + e + " e.getStackTrace() = " + e.getStackTrace());
        }

        horizontalScrollView = (HostHorizontalScrollView) view.findViewById(R.id.scroll_view);
        frameLayout = view.findViewById(R.id.frame_layout);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        horizontalScrollView.setLayoutBackground(R.color.fragment_information_background);
        horizontalScrollView.setBarColorRes(R.color.app_main_color);

        // The inherited tab layout is cast to CommunicativeTabLayout, so the layout must use that
        // view type or a ClassCastException follows.
        scrollHelper = new CommunicativeScrollHelper(horizontalScrollView,
                new CommunicativeView[]{(CommunicativeTabLayout) getTabLayout()});

        SharedPreferencesUtils.newInstance(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume requests history again with the session credentials, so the thresholds are
        // checked again every time the screen returns.
        loadHistory(getSession().getUserID(), getSession().getPassword());
    }

    private void loadHistory(String userID, String pass) {
        HistoryStringRequest request = new HistoryStringRequest(userID, pass, new ResponseListener(), new ErrorListener());
        addRequest(request);
    }

    private void loadGrades(String userID, String password) {
        GradesRequest request = new GradesRequest(userID, password);
        addRequest(request);
    }

    private void updateView() {
        // For example, 7 trips and 199.5 hide the pager, while 7 trips and 200 show it; at exactly
        // 200, though, the strict check below keeps the scroll view and the tabs gone.
        boolean mustHide = trips < 7 || distance < 200;

        getViewPager().setVisibility(mustHide ? View.GONE : View.VISIBLE);
        frameLayout.setVisibility(mustHide ? View.VISIBLE : View.GONE);

        horizontalScrollView.setVisibility(!mustHide && distance > 200 ? View.VISIBLE : View.GONE);
        tabLayout.setVisibility(!mustHide && distance > 200 ? View.VISIBLE : View.GONE);

        LogUtils.LOGD(TAG, "(int) Math.round(distance) = " + (int) Math.round(distance) +
                " trips = " + trips);
        FragmentManager manager = getFragmentManager();
        // The cast assumes frame_layout only ever holds a StartingScoreFragment.
        StartingScoreFragment scoreFragment = (StartingScoreFragment) manager.findFragmentById(R.id.frame_layout);
        // The starter is removed once the thresholds are met, or added when they are not met and
        // it is absent. In every other state the pages refresh, and a new starter replaces
        // frame_layout's content if the thresholds are not met.
        if (scoreFragment != null && !mustHide) {
            LogUtils.LOGD(TAG, "Scores case 1: conditions not met ?");
            manager.beginTransaction().remove(scoreFragment).commitAllowingStateLoss();
        } else if (scoreFragment == null && mustHide) {
            LogUtils.LOGD(TAG, "Scores case 2: conditions met and showing scores ?");
            // The distance is rounded to the nearest whole number, so 199.6 is shown as 200.
            manager.beginTransaction().replace(R.id.frame_layout, StartingScoreFragment.newInstance((int) Math.round(distance), trips)).commitAllowingStateLoss();
        } else {
            LogUtils.LOGD(TAG, "Scores case 3: ERROR CASE !");
            try {
                if (mustHide) {
                    manager.beginTransaction().replace(R.id.frame_layout, StartingScoreFragment.newInstance((int) Math.round(distance), trips)).commitAllowingStateLoss();
                }
            } catch (Exception e) {
                LogUtils.LOGD("TAG", "Error !! The Scores could not be displayed ! e = " + e);
            }
            // Pages are refreshed only in this branch, not when the starter is added or removed.
            updateFragments();
        }

    }

    private void updateFragments() {
        // The manager can be null when the fragment is not attached, so the check runs before any
        // access.
        if (getFragmentManager() != null && !getFragmentManager().isDestroyed()) {
            List<Fragment> fragmentList = getFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseScoreFragment) {
                    try {
                        ((BaseScoreFragment) fragment).updateView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.LOGD("called", "onStop");
        FragmentManager manager = getFragmentManager();
        // The starter is removed whenever the screen stops; the next history response rebuilds it
        // through updateView if the thresholds are still not met.
        Fragment scoreFragment = manager.findFragmentById(R.id.frame_layout);
        if (scoreFragment != null) {
            manager.beginTransaction().remove(scoreFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Handles two response shapes, picked by key, and any response ends with a scroll size update
     * and updateView. For example, 10 trips and 350.2 meet the thresholds and trigger a grades
     * request, but updateView runs before those grades arrive.
     */
    @Override
    public void parseResponse(JSONObject jObj) throws JSONException {
        if (jObj.has("History")) {
            JSONArray historyArray = jObj.getJSONArray("History");
            // Only the first history entry is read; an empty array throws a JSONException.
            JSONObject historyObject = historyArray.getJSONObject(0);
            trips = historyObject.getInt("trips");
            distance = historyObject.getDouble("distance");

            LogUtils.LOGD("distance = ", distance + " and trips = " + trips);

            boolean thresholdsMet = trips >= 7 && distance >= 200;
            if (thresholdsMet) {
                loadGrades(getSession().getUserID(), getSession().getPassword());
            }

        } else if (jObj.has(GRADES_KEY)) {
            LogUtils.LOGD("ScoreFragment", "jObj.getJSONArray(GRADES_KEY) = " + jObj.getJSONArray(GRADES_KEY));
            JSONArray gradesJsonArray = jObj.getJSONArray(GRADES_KEY);
            // The list is cleared and refilled rather than replaced, so the reference given to
            // pages stays current.
            grades.clear();
            List<Grades> newGrades = model.parseGrades(gradesJsonArray.toString());
            grades.addAll(newGrades);

            LogUtils.LOGD("ScoreFragment", "Now grades = " + grades);

            // The parsed grades are also stored locally, which is where onViewCreated reads them
            // from next time.
            new GradesDao().updateGrades(newGrades);
        }
        scrollHelper.updateScrollSize();
        updateView();
    }

    @Override
    public void showError(String error) {
        LogUtils.LOGD("enErrorOccured", error);
        // updateView below sets the pager's visibility again from the stored trips and distance.
        getViewPager().setVisibility(View.GONE);
        updateView();
    }

    @Override
    public boolean isFragmentMustRemoved(Fragment fragment) {
        // Compares exact class names, so subclasses of BaseScoreFragment do not match.
        String fragmentName = fragment.getClass().getCanonicalName();
        String className = BaseScoreFragment.class.getCanonicalName();

        return className.equals(fragmentName);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        if (GRADES_LIST_KEY.equals(key)) {
            updateFragments();
        }
    }

    /**
     * An authorized request to the fixed grades endpoint that reports through the same response
     * and error listeners as the history request; setUser attaches the credentials.
     */
    private class GradesRequest extends BaseAuthorizedStringRequest {
        private GradesRequest(String userID, String pass) {
            super("https://api.drivescore.example/grades", new ResponseListener(), new ErrorListener());
            setUser(userID, pass);
        }
    }
}
