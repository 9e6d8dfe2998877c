/*
 * Shows a driver's weekly fatigue ranking as two gauges, one personal and one for the fleet, read
 * from a JSON string cached in shared preferences under "Ranking", above a friends list.
 * onCreateView registers the fragment as a preference listener and onDestroyView removes it, so
 * writes to "Ranking" or "friends_ranking" re-run updateView or updateList while a view exists.
 * updateView decodes the cached RankingResponse with Gson and either shows the no-data text or
 * fills each gauge: percentage turns a rank over a total into a percent, which picks the car image
 * through getCarDrawable and, through mLeft, the distance the car slides. lostWon and places
 * compare the previous and current rank to word and colour the change, and the share button
 * captures the general view as a bitmap for ImageUtils.shareToFb after the storage permission is
 * granted.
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
import androidx.fragment.app.Fragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.beaconModel.RankingModel;
import com.brasadex.elliscar.model.beaconModel.RankingResponse;
import com.brasadex.elliscar.ui.Ranking.RankingAPI.FriendRank;
import com.brasadex.elliscar.utils.ImageUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In attention tab Holds graphic in attention info
 */
public class InAttentionFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Car images of the personal gauge and the fleet gauge; each gets a drawable from
     * getCarDrawable and slides by a TranslateAnimation.
     */
    ImageView imageView, imageView2;
    LinearLayout generalView;
    /**
     * The s1_ views belong to the personal gauge and the s2_ views to the fleet gauge; hide1 is
     * hidden together with hide2 and hide3 whenever the fleet rank is "0" or no data is shown.
     */
    TextView title1, s1_text1, s1_text2, s1_text3, s1_text5, s1_text6, s1_text7, s2_text1, s2_text2, s2_text3, s2_text5,
            s2_text6, s2_text7, hide1, noData;
    ConstraintLayout hide2;
    LinearLayout hide3;
    Button shareBtn;
    RelativeLayout content;
    private View view;
    private ListView listView;
    private FriendsAdapter friendsAdapter;
    /**
     * Backing list handed to FriendsAdapter in onViewCreated.
     */
    private ArrayList<Friend> friends;
    String image = "http://i.imgur.com/DvpvklR.png";
    /**
     * Request code passed to requestPermissions when the storage permission is missing.
     */
    static final int PERMISSION_STORAGE = 1024;
    /**
     * Asset folder prefix joined with a name from the fonts string array to build a Typeface.
     */
    private static final String FONTS_FOLDER = "fonts/";
    SessionManager sessionManager;
    /**
     * Preference key of the cached ranking JSON; onSharedPreferenceChanged compares changed keys
     * against it.
     */
    private static final String RANKING = "Ranking";

    public InAttentionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registered here and unregistered in onDestroyView, so preference callbacks arrive only
        // while the fragment has a view.
        SharedPreferencesUtils.newInstance(getActivity()).registerOnSharedPreferenceChangeListener(this);
        return inflater.inflate(R.layout.fragment_in_attention, container, false);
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
        sessionManager = new SessionManager(FacebookSdk.getApplicationContext());

        // initViews must run before updateView, which reads content, noData and the gauge views it
        // binds; the view is stored so onSharedPreferenceChanged can pass it to updateView later.
        initViews(view);
        this.view = view;
        updateView(view);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission, this tap only requests it and nothing is shared; a later
                // tap, once granted, takes the else branch.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                } else {
                    shareImage(generalView);
                }
            }
        });

        // The first entry of the fonts array is loaded from the fonts asset folder.
        String f = getActivity().getResources().getStringArray(R.array.fonts)[0];
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + f);
        shareBtn.setTypeface(tf);

        // Ten identical Friend entries fill the list before any stored friends data is read.
        friends = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            friends.add(new Friend("1", "Alex", "Sample", image));
        }
        friendsAdapter = new FriendsAdapter(getActivity(), friends);
        listView.setAdapter(friendsAdapter);

        // Runs once here, then again whenever "friends_ranking" changes.
        updateList();
    }

    /**
     * Gets friends model from shared preferences
     */
    private void updateList() {
        // A null default means an absent key leaves the list untouched.
        String s = SharedPreferencesUtils.getStringPrefs("friends_ranking", null);
        if (s != null) {
            try {
                // Parsing as JSONObject first makes malformed text throw JSONException, which is
                // caught and printed, leaving the list visible; well-formed JSON is read into
                // FriendRank and the list is hidden.
                JSONObject jsonObject = new JSONObject(s);
                FriendRank friendRank = new Gson().fromJson(s, FriendRank.class);
                listView.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initialize views
     */
    private void initViews(View view) {
        listView = view.findViewById(R.id.listview_in);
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
        hide1 = view.findViewById(R.id.hide1);
        hide2 = view.findViewById(R.id.hide2);
        hide3 = view.findViewById(R.id.hide3);
        generalView = view.findViewById(R.id.general_view);
        content = view.findViewById(R.id.content);
        noData = view.findViewById(R.id.no_data);

        // Same font as the share button, applied to the no-data text.
        String f = getActivity().getResources().getStringArray(R.array.fonts)[0];
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + f);
        noData.setTypeface(tf);

        // Only the first three text views of each gauge are forced to black; the change lines get
        // green or red in updateView.
        s1_text1.setTextColor(getResources().getColor(R.color.black));
        s1_text2.setTextColor(getResources().getColor(R.color.black));
        s1_text3.setTextColor(getResources().getColor(R.color.black));

        s2_text1.setTextColor(getResources().getColor(R.color.black));
        s2_text2.setTextColor(getResources().getColor(R.color.black));
        s2_text3.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Hides views
     */
    private void hideViews() {
        // INVISIBLE keeps each view's layout space, so the screen does not reflow when data later
        // appears.
        generalView.setVisibility(View.INVISIBLE);
        hide1.setVisibility(View.INVISIBLE);
        hide2.setVisibility(View.INVISIBLE);
        hide3.setVisibility(View.INVISIBLE);
        shareBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows views
     */
    private void showViews() {
        // Reverses hideViews for exactly the same five views.
        generalView.setVisibility(View.VISIBLE);
        hide1.setVisibility(View.VISIBLE);
        hide2.setVisibility(View.VISIBLE);
        hide3.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Takes screenshot and shares to facebook
     */
    private void shareImage(LinearLayout linearLayout) {
        // The drawing cache must be enabled and built before getDrawingCache returns the layout's
        // pixels; the bitmap is made before the cache is disabled, since disabling it releases the
        // cached drawing.
        linearLayout.setDrawingCacheEnabled(true);
        linearLayout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(linearLayout.getDrawingCache());
        linearLayout.setDrawingCacheEnabled(false);

        ImageUtils.shareToFb(getActivity(), bitmap);
    }

    /**
     * Updates content Top of attention Attention level
     */
    private void updateView(View view) {
        // An absent key falls back to the default; when Gson yields null, the response has no max
        // ranks, or it flags an error, the no-data text replaces the content.
        String response = SharedPreferencesUtils.getStringPrefs(RANKING, "");
        RankingResponse rankingResponse = new Gson().fromJson(response, RankingResponse.class);
        if (response != null) {
            if (rankingResponse == null || rankingResponse.getMaxRanks() == null || rankingResponse.isError()) {
                content.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                noData.setText(getResources().getString(R.string.ranking_no_data));
                hideViews();
            } else {
                // Both lists must be non-empty; only the first element of each is used, the user's
                // ranking and the maxima.
                if (rankingResponse.getMaxRanks().size() > 0 && rankingResponse.getRanking() != null && rankingResponse.getRanking().size() > 0) {
                    noData.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    showViews();
                    RankingModel rankingMax = rankingResponse.getMaxRanks().get(0);
                    RankingModel ranking = rankingResponse.getRanking().get(0);
                    // A weekly rank of "0" hides the personal gauge and shows no-data, but the
                    // fleet gauge and updateTeams below still run.
                    if (ranking.weeklyFatigueRank.equals("0")) {
                        noData.setVisibility(View.VISIBLE);
                        noData.setText(getResources().getString(R.string.ranking_no_data));
                        content.setVisibility(View.INVISIBLE);
                        hideViews();
                    } else {
                        // The personal total is twice the max weekly rank: rank 30 with max 50
                        // gives a total of 100, so 30 percent, car_very_happy, and s1_text3 shows
                        // 100.
                        TranslateAnimation animation = new TranslateAnimation(
                                0.0f,
                                mLeft(ranking.weeklyFatigueRank, String.valueOf(Integer.valueOf(rankingMax.weeklyFatigueRank) * 2)),
                                0.0f,
                                0.0f);
                        // The slide lasts 1200 ms and setFillAfter keeps the car at its end
                        // position instead of snapping back.
                        animation.setDuration(1200);
                        animation.setFillAfter(true);

                        imageView.setImageDrawable(getCarDrawable((int) (percentage(ranking.weeklyFatigueRank, String.valueOf(Integer.valueOf(rankingMax.weeklyFatigueRank) * 2)))));
                        imageView.startAnimation(animation);

                        s1_text1.setText(ranking.weeklyFatigueRank);
                        // The ordinal suffix from getSuperScript is spanned across its whole
                        // length as superscript.
                        SpannableStringBuilder str = new SpannableStringBuilder(getSuperScript((Integer.parseInt(ranking.weeklyFatigueRank))));
                        str.setSpan(new SuperscriptSpan(), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s1_text2.setText(str, TextView.BufferType.SPANNABLE);
                        s1_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1)
                                + " " + Integer.valueOf(rankingMax.weeklyFatigueRank) * 2 + " " +
                                getResources().getString(R.string.ranking_sur_x_conductor_part_2));

                        // The percentage is truncated to int for display, so 42.9 shows as 42.
                        s1_text5.setText(getResources().getString(R.string.ranking_msg1_part1) +
                                (int) (percentage(ranking.weeklyFatigueRank, String.valueOf(Integer.valueOf(rankingMax.weeklyFatigueRank) * 2))) +
                                getResources().getString(R.string.ranking_msg1_part2));
                        s1_text6.setText(getResources().getString(R.string.ranking_msg2_part1));
                        // A previous rank of "0" hides the change line; its text is still set
                        // below.
                        if (ranking.prevFatigueRank.equals("0")) {
                            s1_text6.setVisibility(View.INVISIBLE);
                            s1_text7.setVisibility(View.INVISIBLE);
                        } else {
                            s1_text6.setVisibility(View.VISIBLE);
                            s1_text7.setVisibility(View.VISIBLE);
                        }
                        // Built from lostWon plus the absolute rank difference: previous 12 and
                        // current 8 give places 4, so "won" and 4, shown in green.
                        s1_text7.setText(lostWon(ranking.prevFatigueRank, ranking.weeklyFatigueRank) +
                                Math.abs(Integer.valueOf(ranking.weeklyFatigueRank) - Integer.valueOf(ranking.prevFatigueRank)) +
                                getResources().getString(R.string.ranking_msg2_part2));
                        // A lower rank number counts as a gain, and an unchanged rank (difference
                        // 0) is also green.
                        if (places(ranking.prevFatigueRank, String.valueOf(Integer.valueOf(ranking.weeklyFatigueRank))) >= 0) {
                            s1_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                            s1_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                        } else {
                            s1_text6.setTextColor(getResources().getColor(R.color.red));
                            s1_text7.setTextColor(getResources().getColor(R.color.red));
                        }
                    }

                    // The fleet total is the max fleet rank itself, not doubled as in the personal
                    // gauge.
                    if (!ranking.weeklyFleetFatigueRank.equals("0")) {
                        TranslateAnimation animation2 = new TranslateAnimation(
                                0.0f,
                                mLeft(ranking.weeklyFleetFatigueRank, String.valueOf(Integer.valueOf(rankingMax.weeklyFleetFatigueRank))),
                                0.0f,
                                0.0f);
                        animation2.setDuration(1200);
                        animation2.setFillAfter(true);

                        imageView2.setImageDrawable(getCarDrawable((int) (percentage(ranking.weeklyFleetFatigueRank, rankingMax.weeklyFleetFatigueRank))));
                        imageView2.startAnimation(animation2);

                        s2_text1.setText(ranking.weeklyFleetFatigueRank);
                        SpannableStringBuilder str = new SpannableStringBuilder(getSuperScript((Integer.parseInt(ranking.weeklyFleetFatigueRank))));
                        str.setSpan(new SuperscriptSpan(), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s2_text2.setText(str, TextView.BufferType.SPANNABLE);
                        // The suffix is set again as HTML sup markup, and this is the text
                        // s2_text2 ends with.
                        s2_text2.setText(Html.fromHtml("<sup>" + getSuperScript(Integer.parseInt(ranking.weeklyFleetFatigueRank))
                                + "</sup>"));
                        s2_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1)
                                + " " + Integer.valueOf(rankingMax.weeklyFleetFatigueRank) + " " +
                                getResources().getString(R.string.ranking_sur_x_conductor_part_2));

                        s2_text5.setText(getResources().getString(R.string.ranking_msg1_part1) +
                                (int) (percentage(ranking.weeklyFleetFatigueRank, String.valueOf(Integer.valueOf(rankingMax.weeklyFleetFatigueRank)))) +
                                getResources().getString(R.string.ranking_msg1_part2));
                        s2_text6.setText(getResources().getString(R.string.ranking_msg2_part1));
                        if (ranking.prevFleetFatigueRank.equals("0")) {
                            s2_text6.setVisibility(View.INVISIBLE);
                            s2_text7.setVisibility(View.INVISIBLE);
                        } else {
                            s2_text6.setVisibility(View.VISIBLE);
                            s2_text7.setVisibility(View.VISIBLE);
                        }
                        s2_text7.setText(lostWon(ranking.prevFleetFatigueRank, ranking.weeklyFleetFatigueRank) +
                                Math.abs(Integer.valueOf(ranking.weeklyFleetFatigueRank) - Integer.valueOf(ranking.prevFleetFatigueRank)) +
                                getResources().getString(R.string.ranking_msg2_part2));
                        if (places(ranking.prevFleetFatigueRank, String.valueOf(Integer.valueOf(ranking.weeklyFleetFatigueRank))) >= 0) {
                            s2_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                            s2_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                        } else {
                            s2_text6.setTextColor(getResources().getColor(R.color.red));
                            s2_text7.setTextColor(getResources().getColor(R.color.red));
                        }
                    } else {
                        // Fleet rank "0" hides the fleet sections while the personal gauge stays
                        // as set above.
                        hide1.setVisibility(View.INVISIBLE);
                        hide2.setVisibility(View.INVISIBLE);
                        hide3.setVisibility(View.INVISIBLE);
                    }
                    // Receives the root view, the user's ranking, the maxima, the default display
                    // and a flag that is true when fleetRank is not "0".
                    RankingUtils.updateTeams(view, ranking, rankingMax, getActivity(), getActivity().getWindowManager().getDefaultDisplay(),
                            !ranking.fleetRank.equals("0"));
                } else {
                    content.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    noData.setText(getResources().getString(R.string.ranking_no_data));
                    hideViews();
                }
            }
        } else {
            content.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setText(getResources().getString(R.string.ranking_no_data));
            hideViews();
        }
    }

    /**
     * Gets position of car on screen
     */
    private float mLeft(String weeklyRanking, String totalRanking) {
        // Slide distance in pixels: screen width minus per percent of it, minus a dp margin that
        // shrinks as per grows. Width 1080, per 30, density 3: 1080 - 324 = 756, margin (int)70 *
        // 85 / 100 = 59 dp = 177 px, result 579.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        float per = percentage(weeklyRanking, totalRanking);
        return (width - (new Double(width * per / 100).floatValue())) - (float) dpToPx((int) (100 - per) * 85 / 100);
    }

    /**
     * Converts dp to pixels
     */
    public static int dpToPx(int dp) {
        // Uses the system display density and truncates: 59 dp at density 2.75 is 162.25, returned
        // as 162.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Gets position statement
     */
    private String getSuperScript(int position) {
        // Takes the last digit of the position's decimal text, for example "3" from 23.
        String sub = String.valueOf(Integer.valueOf(position)).substring(String.valueOf(Integer.valueOf(position)).length() - 1);
        LogUtils.LOGE(getClass().getSimpleName(), sub);
        // Only positions up to 9 get first, second or third by last digit; 4 to 9, 0 and
        // negatives, and every position of 10 or more (11, 21 included) get the xth string.
        if (position <= 9) {
            if (sub.equals("1")) {
                return getResources().getString(R.string.first);
            } else if (sub.equals("2")) {
                return getResources().getString(R.string.second);
            } else if (sub.equals("3")) {
                return getResources().getString(R.string.third);
            } else {
                return getResources().getString(R.string.xth);
            }
        } else {
            return getResources().getString(R.string.xth);
        }
    }

    /**
     * Gets percent
     */
    private float percentage(String weeklyRanking, String totalRanking) {
        // Rank as a percent of the total, 25 of 100 giving 25.0; non-numeric text throws
        // NumberFormatException, and a total of 0 gives Infinity, or NaN when both are 0, since
        // float division does not throw.
        LogUtils.LOGE("per", String.valueOf(100f * ((float) Integer.valueOf(weeklyRanking) / (float) Integer.valueOf(totalRanking))));
        //top / 100 = weekly / total
        return 100f * ((float) Integer.valueOf(weeklyRanking) / (float) Integer.valueOf(totalRanking));
    }

    /**
     * Gets whether user has won or lost places
     */
    private String lostWon(String oldRanking, String actualRanking) {
        // Zero change counts as won.
        if (places(oldRanking, actualRanking) >= 0) { //if won
            return getResources().getString(R.string.won);
        } else {
            return getResources().getString(R.string.lost);
        }
    }

    /**
     * Difference between old ranking and new ranking
     */
    private int places(String o, String n) {
        // Positive when the new rank number is smaller, that is the driver moved up: old 12 and
        // new 8 give 4.
        return Integer.valueOf(o) - Integer.valueOf(n);
    }

    /**
     * Changes car picture based on percentage
     */
    private Drawable getCarDrawable(int percentage) {
        // Bands: 0 to 33 very happy, 34 to 50 smile, 51 to 75 normal, above 75 red; a lower
        // percent means a better rank, so 30 gives car_very_happy and 80 car_red.
        if (percentage <= 33) {
            return getResources().getDrawable(R.drawable.car_very_happy);
        } else if (percentage <= 50) {
            return getResources().getDrawable(R.drawable.car_smile);
        } else if (percentage <= 75) {
            return getResources().getDrawable(R.drawable.car_normal);
        } else {
            return getResources().getDrawable(R.drawable.car_red);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A detached fragment has no activity, so changes arriving then are ignored; "Ranking"
        // redraws the gauges and "friends_ranking" re-reads the list.
        if (getActivity() != null) {
            if (key.equals(RANKING))
                updateView(view);
            if (key.equals("friends_ranking"))
                updateList();
        }
    }

    /**
     * Facebook share callback that logs a success and does nothing on cancel or error.
     */
    private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result result) {
            LogUtils.LOGE(getClass().getSimpleName(), "Shared to Facebook");
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    }

}
