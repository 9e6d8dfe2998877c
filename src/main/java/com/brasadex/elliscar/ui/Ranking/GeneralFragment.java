/*
 * Shows a driver's weekly and fleet ranking from JSON kept in shared preferences, plus a friends
 * list, and lets the user share a snapshot of the ranking view. onCreateView registers the
 * fragment as a preference listener and onDestroyView removes it again. onViewCreated binds views
 * through initViews, renders through updateView, builds the friends list and its adapter, then
 * merges stored friend ranks through updateList. Later writes to the "Ranking" or
 * "friends_ranking" keys rerun updateView or updateList through onSharedPreferenceChanged. Each
 * rank section turns a rank and a maximum into a percentage, which picks the car face, the slide
 * distance of the car image and the message text.
 */
package com.brasadex.elliscar.ui.Ranking;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.SuperscriptSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.beaconModel.RankingModel;
import com.brasadex.elliscar.model.beaconModel.RankingResponse;
import com.brasadex.elliscar.ui.Ranking.RankingAPI.FriendRank;
import com.brasadex.elliscar.ui.Ranking.RankingAPI.FriendsRankResponse;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.utils.ImageUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Prefix joined to a name from the fonts string array to form an asset path, e.g. "fonts/" +
     * fonts[0].
     */
    private static final String FONTS_FOLDER = "fonts/";
    /**
     * Root view kept from onViewCreated so onSharedPreferenceChanged can pass it to updateView
     * outside the creation callback.
     */
    private View view;
    /**
     * Preference key under which the ranking response JSON is stored; it is both read in
     * updateView and matched in onSharedPreferenceChanged.
     */
    private static final String RANKING = "Ranking";
    LinearLayout
            generalView;
    ImageView imageView, imageView2, imageView3;
    TextView
            title1,
            s1_text1,
            s1_text2,
            s1_text3,
            s1_text5,
            s1_text6,
            s1_text7;
    TextView
            s2_text1,
            s2_text2,
            s2_text3,
            s2_text5,
            s2_text6,
            s2_text7;
    TextView
            s3_text1,
            s3_text2,
            s3_text3,
            s3_text4,
            s3_text5,
            s3_text6,
            s3_text7;
    TextView hide1;
    ConstraintLayout hide2;
    LinearLayout
            hide3;
    RelativeLayout content;
    TextView noData;
    Button shareBtn;
    SessionManager sessionManager;
    /**
     * Request code passed to requestPermissions when storage write access is missing.
     */
    static final int PERMISSION_STORAGE = 1024;
    private LoginButton login;
    private ListView listView;
    private FriendsAdapter friendsAdapter;
    /**
     * Shared with friendsAdapter: makeData edits and sorts this same list, so notifyDataSetChanged
     * is enough to refresh the ListView.
     */
    private ArrayList<Friend> friends;
    String image = "http://i.imgur.com/DvpvklR.png";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so ranking updates only reach the
        // fragment while its view exists.
        SharedPreferencesUtils.newInstance(getActivity()).registerOnSharedPreferenceChangeListener(this);
        return inflater.inflate(R.layout.fragment_general, container, false);
    }

    @Override
    public void onDestroyView() {
        SharedPreferencesUtils.newInstance(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shareBtn = view.findViewById(R.id.shareBtn);
        generalView = view.findViewById(R.id.general_view);
        this.view = view;
        initViews(view);
        // Must follow initViews, because updateView writes to the fields that initViews fills.
        updateView(view);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot is shared only when write permission is already granted; otherwise
                // this click just asks for it, and the image is not shared by this call.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                } else {
                    shareImage(generalView);
                }
            }
        });
        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        Typeface customTypeface = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fonts[0]);
        shareBtn.setTypeface(customTypeface);

        noData.setTypeface(customTypeface);
        // The list starts with four fixed entries; makeData only fills ranks for entries already
        // here and never adds new ones.
        friends = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            friends.add(new Friend("Friend"+i+"@hardcoded.example", "Alex", "Doe", image));
        }
        friends.add(new Friend("sam.miller@company.example", "Sam", "Miller", image));
        friends.add(new Friend("j.smith@company.example", "Jordan", "Smith", image));

        friendsAdapter = new FriendsAdapter(getActivity(), friends);
        listView.setAdapter(friendsAdapter);

        // Runs after the adapter is attached so the merged ranks and sort order show at once.
        updateList();


    }

    /**
     * Takes a bitmap of generalView from its drawing cache, then turns the cache off before
     * handing the bitmap to ImageUtils.shareToFb.
     */
    private void shareImage(LinearLayout generalView) {
        generalView.setDrawingCacheEnabled(true);
        generalView.buildDrawingCache();
        // The copy is made while the cache is still enabled, since disabling it next releases the
        // cached drawing.
        Bitmap bm = Bitmap.createBitmap(generalView.getDrawingCache());
        generalView.setDrawingCacheEnabled(false);
        ImageUtils.shareToFb(getActivity(), bm);
    }

    /**
     * Binds every field used by updateView, hideViews and showViews; any of them is null if the
     * layout lacks its id.
     */
    private void initViews(View view) {
        listView = view.findViewById(R.id.listview_general);
        login = view.findViewById(R.id.login);
        title1 = view.findViewById(R.id.title1);
        s1_text1 = view.findViewById(R.id.s1_text1);
        s1_text2 = view.findViewById(R.id.s1_text2);
        s1_text3 = view.findViewById(R.id.s1_text3);
        s1_text5 = view.findViewById(R.id.s1_text5);
        s1_text6 = view.findViewById(R.id.s1_text6);
        s1_text7 = view.findViewById(R.id.s1_text7);
        imageView = view.findViewById(R.id.imageView);

        s2_text1 = view.findViewById(R.id.s2_text1);
        s2_text2 = view.findViewById(R.id.s2_text2);
        s2_text3 = view.findViewById(R.id.s2_text3);
        s2_text5 = view.findViewById(R.id.s2_text5);
        s2_text6 = view.findViewById(R.id.s2_text6);
        s2_text7 = view.findViewById(R.id.s2_text7);
        imageView2 = view.findViewById(R.id.imageView2);
        s3_text1 = view.findViewById(R.id.s3_text1);
        s3_text2 = view.findViewById(R.id.s3_text2);
        s3_text3 = view.findViewById(R.id.s3_text3);
        s3_text5 = view.findViewById(R.id.s3_text5);
        s3_text6 = view.findViewById(R.id.s3_text6);
        s3_text7 = view.findViewById(R.id.s3_text7);
        imageView3 = view.findViewById(R.id.imageView3);
        hide1 = view.findViewById(R.id.hide1);
        hide2 = view.findViewById(R.id.hide2);
        hide3 = view.findViewById(R.id.hide3);
        content = view.findViewById(R.id.content);
        noData = view.findViewById(R.id.no_data);

        // The typeface comes from the first entry of the fonts array, loaded from the app's
        // assets.
        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        Typeface customTypeface = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fonts[0]);
        noData.setTypeface(customTypeface);

        s1_text1.setTextColor(getResources().getColor(R.color.black));
        s1_text2.setTextColor(getResources().getColor(R.color.black));
        s1_text3.setTextColor(getResources().getColor(R.color.black));

        s2_text1.setTextColor(getResources().getColor(R.color.black));
        s2_text2.setTextColor(getResources().getColor(R.color.black));
        s2_text3.setTextColor(getResources().getColor(R.color.black));

        s3_text1.setTextColor(getResources().getColor(R.color.black));
        s3_text2.setTextColor(getResources().getColor(R.color.black));
        s3_text3.setTextColor(getResources().getColor(R.color.black));



    }


    /**
     * Parses the stored ranking JSON and fills the weekly section (s1_*), the fleet section (s2_*)
     * and the team section through RankingUtils, or shows the no-data text. Only the first entry
     * of maxRanks and of ranking is read.
     */
    private void updateView(View view) {
        String string = SharedPreferencesUtils.getStringPrefs(RANKING, "");
        // With the empty default, Gson yields null, so a missing preference lands in the no-data
        // branch below.
        RankingResponse response  = new Gson().fromJson(string, RankingResponse.class);
        // Missing data, a missing max list or a response flagged as an error all hide the content
        // and the share controls and stop here.
        if (string == null || response == null || response.getMaxRanks() == null || response.isError()) {
            content.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setText(getResources().getString(R.string.ranking_no_data));
            hideViews();
            return;
        }
        // Both lists must be non-empty, because get(0) is called on each; otherwise the final else
        // shows no data.
        if (response.getMaxRanks().size() > 0 && response.getRanking() != null && response.getRanking().size() > 0) {
            noData.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            showViews();

            // Only the first entry of each list is used.
            RankingModel max = response.getMaxRanks().get(0);
            RankingModel Ranking = response.getRanking().get(0);
            LogUtils.LOGD("ranking", Ranking.toString());

            // A weekly rank of "0" or "" counts as no weekly ranking. The fleet section below
            // still runs after the else branch hides the views.
            if (!Ranking.weeklyRank.equals("0") && !Ranking.weeklyRank.equalsIgnoreCase("")) {
                // The slide distance, the "out of" count, the car face and the percent text all
                // use twice max.weeklyRank.
                TranslateAnimation translate = new TranslateAnimation(0, mLeft(Ranking.weeklyRank, String.valueOf(Integer.valueOf(max.weeklyRank) * 2)), 0, 0);
                // The car slides horizontally for 1.2 s and keeps its end position because
                // fill-after is set.
                translate.setDuration(1200);
                translate.setFillAfter(true);
                int percentage = (int) percentage(Ranking.weeklyRank, String.valueOf(Integer.valueOf(max.weeklyRank) * 2));
                imageView.setImageDrawable(getCarDrawable(percentage));
                imageView.startAnimation(translate);

                // SECTION 1
                s1_text1.setText(Ranking.weeklyRank);
                // The suffix is superscripted across its whole length, e.g. rank 3 gives the
                // string for R.string.third.
                SpannableStringBuilder span = new SpannableStringBuilder(getSuperScript(Integer.parseInt(Ranking.weeklyRank)));
                span.setSpan(new SuperscriptSpan(), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s1_text2.setText(span, TextView.BufferType.SPANNABLE);
                s1_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1) + " " + Integer.valueOf(max.weeklyRank) * 2 + " " + getResources().getString(R.string.ranking_sur_x_conductor_part_2));
                s1_text5.setText(getResources().getString(R.string.ranking_msg1_part1)
                        + (int) percentage(Ranking.weeklyRank, String.valueOf(Integer.valueOf(max.weeklyRank) * 2)) + getResources().getString(R.string.ranking_msg1_part2));
                s1_text6.setText(getResources().getString(R.string.ranking_msg2_part1));
                // "0" as the previous week's rank means there is no earlier week, so the change
                // text is hidden although it is still set below.
                if (Ranking.prevWeekRank.equals("0")) {
                    s1_text7.setVisibility(View.INVISIBLE);
                } else {
                    s1_text7.setVisibility(View.VISIBLE);
                }
                // Builds the won or lost word, the absolute change and a suffix; e.g. previous 12
                // and current 8 gives the won string, then "4". Integer parsing throws
                // NumberFormatException on non-numeric ranks.
                s1_text7.setText(lostWon(String.valueOf(Integer.valueOf(Ranking.prevWeekRank)), Ranking.weeklyRank) + Math.abs(Integer.valueOf(Ranking.weeklyRank) - Integer.valueOf(Ranking.prevWeekRank)) + getResources().getString(R.string.ranking_msg2_part2));
                LogUtils.LOGD(TAG, "Ranking.prevWeekRank " + Ranking.prevWeekRank + " Ranking.weeklyRank = " + Ranking.weeklyRank);
                // A zero change counts as a gain, so an unchanged rank is shown in green.
                if (places(String.valueOf(Integer.valueOf(Ranking.prevWeekRank)), Ranking.weeklyRank) >= 0) {
                    s1_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                    s1_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                } else {
                    s1_text6.setTextColor(getResources().getColor(R.color.red));
                    s1_text7.setTextColor(getResources().getColor(R.color.red));
                }
            } else {
                noData.setVisibility(View.VISIBLE);
                noData.setText(getResources().getString(R.string.ranking_no_data));
                content.setVisibility(View.INVISIBLE);
                hideViews();

            }
            //SECTION 2 (FLEET)

            if (!Ranking.fleetRank.equals("0")) {

                TranslateAnimation translate = new TranslateAnimation(0, mLeft(Ranking.fleetRank, String.valueOf(Integer.valueOf(max.fleetRank))), 0, 0);
                translate.setDuration(1200);
                translate.setFillAfter(true);

                int percentage = (int) percentage(Ranking.fleetRank, max.fleetRank);
                imageView2.setImageDrawable(getCarDrawable(percentage));

                imageView2.startAnimation(translate);
                s2_text1.setText(Ranking.fleetRank);

                SpannableStringBuilder span = new SpannableStringBuilder(getSuperScript(Integer.parseInt(Ranking.fleetRank)));
                span.setSpan(new SuperscriptSpan(), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                s2_text2.setText(span, TextView.BufferType.SPANNABLE);
                s2_text2.setText(Html.fromHtml("<sup>" + getSuperScript(Integer.parseInt(Ranking.fleetRank)) + "</sup>"));
                s2_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1) + " " + Integer.valueOf(max.fleetRank) + " " + getResources().getString(R.string.ranking_sur_x_conductor_part_2));
                s2_text5.setText(getResources().getString(R.string.ranking_msg1_part1) + (int) percentage(Ranking.fleetRank, String.valueOf(Integer.valueOf(max.fleetRank))) + getResources().getString(R.string.ranking_msg1_part2));
                s2_text6.setText(getResources().getString(R.string.ranking_msg2_part1));
                // Here both the label and the change text are hidden when there is no previous
                // fleet rank.
                if (Ranking.prevFleetRank.equals("0")) {
                    s2_text6.setVisibility(View.INVISIBLE);
                    s2_text7.setVisibility(View.INVISIBLE);
                } else {
                    s2_text6.setVisibility(View.VISIBLE);
                    s2_text7.setVisibility(View.VISIBLE);
                }
                s2_text7.setText(lostWon(String.valueOf(Integer.valueOf(Ranking.prevFleetRank)), Ranking.fleetRank) + Math.abs(Integer.valueOf(Ranking.fleetRank) - Integer.valueOf(Ranking.prevFleetRank)) + getResources().getString(R.string.ranking_msg2_part2));

                if (places(String.valueOf(Integer.valueOf(Ranking.prevFleetRank)), Ranking.fleetRank) >= 0) {
                    s2_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                    s2_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                } else {
                    s2_text6.setTextColor(getResources().getColor(R.color.red));
                    s2_text7.setTextColor(getResources().getColor(R.color.red));
                }
            } else {
                // With no fleet rank the fleet layout holders are hidden, while generalView and
                // the share button keep the state set above.
                hide1.setVisibility(View.INVISIBLE);
                hide2.setVisibility(View.INVISIBLE);
                hide3.setVisibility(View.INVISIBLE);

            }

            // Passes the current display and whether a fleet rank exists, which is the same test
            // as the branch above.
            RankingUtils.updateTeams(view, Ranking, max, getActivity(), getActivity().getWindowManager().getDefaultDisplay(), !Ranking.fleetRank.equals("0"));

        } else {
            content.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setText(getResources().getString(R.string.ranking_no_data));
            hideViews();
        }

    }

    /**
     * Reads friend ranks stored under "friends_ranking"; when nothing is stored it does nothing.
     */
    private void updateList(){
        String responseStr = SharedPreferencesUtils.getStringPrefs("friends_ranking", null);
        if(responseStr != null){
            try {
                // Throws JSONException when the stored value is not a JSON object
                new JSONObject(responseStr);
                FriendsRankResponse response = new Gson().fromJson(responseStr, FriendsRankResponse.class);
                if(response.getFriendsRanking() != null) {
                    makeData(response.getFriendsRanking());
                    friendsAdapter.notifyDataSetChanged();
                    LogUtils.LOGD(TAG, "Friends: " + friends.size());

                    // After a successful merge, the list and the login button are both set to
                    // GONE.
                    listView.setVisibility(View.GONE);
                    login.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // Invalid JSON is only logged, and the friends list keeps its previous ranks.
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches each friend to a ranked entry by id, ignoring case, and copies weeklyRank into both
     * rank1 and rank2; with duplicate ids the last match wins. Friends with no match keep their
     * old values. This costs friends × entries comparisons.
     */
    private void makeData(ArrayList<FriendRank> friendRanks){
        for (int i = 0; i < friends.size(); i++) {
            for (int j = 0; j <friendRanks.size(); j++) {
                if(friends.get(i).id.equalsIgnoreCase(friendRanks.get(j).id)){
                    friends.get(i).rank1 = friendRanks.get(j).weeklyRank;
                    friends.get(i).rank2 = friendRanks.get(j).weeklyRank;
                }
            }

        }
        // Sorting uses Friend's own compareTo, so the order shown depends on that comparison.
        Collections.sort(friends);

    }

    /**
     * Returns the horizontal travel in pixels for a car image: lower percentages, meaning better
     * ranks, travel further.
     */
    private float mLeft(String rank, String max) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        float percentage = percentage(rank, max);

        // Example: width 1080, rank 5 of 20 gives 25 %; 1080 − 270 = 810, then (int)75 × 85 / 100
        // = 63 dp, which at density 3 is 189 px, so the result is 621. The int cast binds to (100
        // − percentage) before the integer multiply and divide.
        return width - (percentage * ((float) width) / 100f) - dpToPx((int) (100 - percentage) * 85 / 100);
    }

    /**
     * Uses the system display density and truncates, e.g. 63 dp at density 2.625 gives 165 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Only 1 to 9 get a distinct suffix, chosen from the last digit: 1, 2 and 3 map to first,
     * second and third, and every other number, including 11, 21 and 22, gets the generic xth
     * string.
     */
    private String getSuperScript(int num) {
        String a = String.valueOf(num).substring(String.valueOf(num).length() - 1);
        LogUtils.LOGE(getClass().getSimpleName(), a);
        if (num <= 9) {

            if (a.equals("1")) {
                return getResources().getString(R.string.first);
            }else if (a.equals("2")) {
                return getResources().getString(R.string.second);
            }else if (a.equals("3")) {
                return getResources().getString(R.string.third);
            } else {
                return getResources().getString(R.string.xth);
            }
        }

        return getResources().getString(R.string.xth);
    }

    /**
     * Gives rank / max × 100 in float, e.g. rank 5 of max 20 gives 25.0. A max of "0" gives
     * infinity for a non-zero rank, and non-numeric text throws NumberFormatException.
     */
    private float percentage(String rank, String max) {
        LogUtils.LOGE("per", rank + " " + max + " " + (float) Integer.valueOf(rank) / Integer.valueOf(max) * 100);
        return (float) Integer.valueOf(rank) / Integer.valueOf(max) * 100f;
    }

    /**
     * Picks the won string when the rank number did not grow, using the same sign test as places.
     */
    private String lostWon(String prev, String Rank) {

        if (places(prev, Rank) >= 0) {
            return getResources().getString(R.string.won);
        } else {
            return getResources().getString(R.string.lost);
        }

    }

    /**
     * Previous minus current, so a positive result means the rank number dropped, which is a
     * climb: prev 12 and now 8 gives 4.
     */
    private int places(String prev, String Rank) {
        return Integer.valueOf(prev) - Integer.valueOf(Rank);
    }

    /**
     * Thresholds are inclusive: up to 33 is very happy, 34–50 smile, 51–75 normal, and above 75
     * red. An infinite percentage cast to int becomes Integer.MAX_VALUE and so picks red.
     */
    private Drawable getCarDrawable(int percentage) {
        if (percentage <= 33){
            return getResources().getDrawable(R.drawable.car_very_happy);
        } else if (percentage <= 50){
            return getResources().getDrawable(R.drawable.car_smile);
        } else if (percentage <= 75){
            return getResources().getDrawable(R.drawable.car_normal);
        } else {
            return getResources().getDrawable(R.drawable.car_red);
        }
    }

    /**
     * hideViews and showViews toggle the same five views, and updateView calls exactly one of them
     * in each outcome.
     */
    private void hideViews() {
        generalView.setVisibility(View.INVISIBLE);
        hide1.setVisibility(View.INVISIBLE);
        hide2.setVisibility(View.INVISIBLE);
        hide3.setVisibility(View.INVISIBLE);
        shareBtn.setVisibility(View.INVISIBLE);
    }
    private void showViews() {
        generalView.setVisibility(View.VISIBLE);
        hide1.setVisibility(View.VISIBLE);
        hide2.setVisibility(View.VISIBLE);
        hide3.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        LogUtils.LOGE("SharedPrefsRanking", key);
        // Skips the refresh once the fragment has no activity, since updateView and updateList
        // reach resources and preferences through it.
        if(getActivity() != null) {
            if (key.equals(RANKING))
                updateView(view);
            if(key.equals("friends_ranking"))
                updateList();
        }
    }
}
