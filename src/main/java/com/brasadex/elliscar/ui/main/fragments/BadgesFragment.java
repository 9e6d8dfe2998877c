/*
 * Shows the user's badges in a three-column grid, starting from the list kept by BadgeDao and then
 * refreshing it from the server in two steps. A history request goes first; its reply sets the
 * trip count and distance, which decide whether grades are enabled, and then triggers the badges
 * request. parseResponse tells the two replies apart by their top-level key. The badges reply is
 * parsed, stored through BadgeDao and displayed. On an error, the initial list without grades is
 * stored and shown instead.
 */
package com.brasadex.elliscar.ui.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.api.HistoryStringRequest;
import com.brasadex.elliscar.api.common.BaseAuthorizedStringRequest;
import com.brasadex.elliscar.model.badges.Badge;
import com.brasadex.elliscar.model.badges.BadgeDao;
import com.brasadex.elliscar.model.badges.BadgesModel;
import com.brasadex.elliscar.ui.main.adapters.BadgesAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgesFragment extends BaseMainFragment {

    private static final int BADGES_SPAN_COUNT = 3;

    private BadgesAdapter adapter;
    /**
     * trips and distance stay 0 until the history reply arrives, so grades are off before then.
     */
    private int trips;
    private int distance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_badges, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Opened badges fragment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        RecyclerView rv = view.findViewById(R.id.badgesRV);
        rv.setLayoutManager(new GridLayoutManager(getContext(), BADGES_SPAN_COUNT));
        adapter = new BadgesAdapter();
        rv.setAdapter(adapter);

        BadgeDao dao = new BadgeDao();
        List<Badge> initialList = dao.getBadgesList();
        // Stored badges appear at once while the network requests run.
        adapter.setBadges(initialList);

        loadHistory(getSession().getUserID(), getSession().getPassword());
    }

    private void loadHistory(String email, String password) {

        addRequest(new HistoryStringRequest(email, password,
                new ResponseListener(), new ErrorListener()));
    }

    @Override
    public void parseResponse(JSONObject response) throws JSONException {
        if(response.has("History")) {
            JSONArray history = response.getJSONArray("History");
            // Only the first history entry is read; an empty array makes getJSONObject throw a
            // JSONException out of this method.
            JSONObject lastRawHistoryItem = history.getJSONObject(0);
            trips = lastRawHistoryItem.getInt("trips");
            // Rounded to the nearest whole unit: 199.5 becomes 200, while 199.4 becomes 199.
            distance = (int) Math.round(lastRawHistoryItem.getDouble("distance"));
            // The badges request is sent only after history has set trips and distance, so
            // isGradesEnable sees the new values.
            loadBadges(getSession().getUserID(), getSession().getPassword());
        }
        else if(response.has("Badges")){
            List<Badge> grades = new BadgesModel(getResources(), isGradesEnable()).parseServerResponse(response);
            BadgeDao dao = new BadgeDao();
            dao.updateBadges(grades);
            adapter.setBadges(grades);
        }
    }

    private boolean isGradesEnable(){
        // Both limits are inclusive: 7 trips and a distance of 200 enable grades, but 6 trips or a
        // distance of 199 do not.
        return trips >= 7 && distance >= 200.0;
    }

    @Override
    public void showError(String message) {
        // An error from either request replaces the stored badges with the initial list, with
        // grades off.
        BadgesModel badgesModel = new BadgesModel(getResources(), false);
        List<Badge> grades = badgesModel.getInitialList();
        BadgeDao dao = new BadgeDao();
        dao.updateBadges(grades);
        adapter.setBadges(grades);
    }

    private void loadBadges(String email, String password) {
        BadgesStringRequest request = new BadgesStringRequest(
                email,
                password);
        addRequest(request);
    }

    private class BadgesStringRequest extends BaseAuthorizedStringRequest {
        /**
         * An authorized request to the badges endpoint that sends the session credentials and
         * reports to the same listener types as the history request.
         */
        private BadgesStringRequest(String email, String password) {
            super("https://api.drivetracker.example/user/badges", new ResponseListener(), new ErrorListener());
            setUser(email, password);
        }
    }
}
