/*
 * Shows the user's weekly turn ranking, both individual and fleet, from a JSON response stored in
 * shared preferences under "Ranking". For each ranking it slides a car image across the screen in
 * proportion to rank over maximum, picks a car face by that percentage, and shows an ordinal
 * suffix and places won or lost since the previous week. The fragment listens for preference
 * changes: the "Ranking" key re-runs updateView and the "friends_ranking" key merges friend ranks
 * into the adapter's list. A share button captures the general view as a bitmap once write-storage
 * permission is granted.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.SessionManager;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.beaconModel.RankingModel;
import com.brasadex.elliscar.model.beaconModel.RankingResponse;
import com.brasadex.elliscar.ui.Ranking.RankingAPI.FriendRank;
import com.brasadex.elliscar.ui.Ranking.RankingAPI.FriendsRankResponse;
import com.brasadex.elliscar.utils.ImageUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class TurningFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preference key that holds the ranking JSON; it is also the key that triggers updateView in
     * onSharedPreferenceChanged.
     */
    private static final String RANKING = "Ranking";
    /**
     * Asset path prefix; the first entry of R.array.fonts is appended to it to load the typeface.
     */
    private static final String FONTS_FOLDER = "fonts/";
    TextView noData,
            s1_text1,
            s1_text2,
            s1_text3,
            s1_text5,
            s1_text6,
            s1_text7;
    TextView s2_text1,
            s2_text2,
            s2_text3,
            s2_text5,
            s2_text6,
            s2_text7,
            title1;
    ImageView imageView, imageView2;

    ConstraintLayout hide2;
    LinearLayout hide3;
    TextView hide1;

    RelativeLayout content;

    Button shareBtn;
    LinearLayout generalView;

    private View view;
    private LoginButton login;
    /**
     * Image URL given to every Friend entry created in onViewCreated.
     */
    String image = "http://i.imgur.com/DvpvklR.png";
    SessionManager sessionManager;

    private ArrayList<Friend> friends;
    private FriendsAdapter friendsAdapter;
    private ListView listView;
    /**
     * Request code passed with the write-storage permission request from the share button.
     */
    static final int PERMISSION_STORAGE = 1024;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroyView, so preference changes stop driving
        // view updates once the view is destroyed.
        SharedPreferencesUtils.newInstance(getActivity()).registerOnSharedPreferenceChangeListener(this);
        return inflater.inflate(R.layout.fragment_turning, container, false);
    }

    @Override
    public void onDestroyView() {
        SharedPreferencesUtils.newInstance(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These two are bound here rather than in initViews, but both are bound before updateView,
        // which uses them through showViews and hideViews.
        shareBtn = view.findViewById(R.id.shareBtn);
        generalView = view.findViewById(R.id.general_view);

        // Must run before updateView, which writes into every view bound here.
        initViews(view);

        sessionManager = new SessionManager(FacebookSdk.getApplicationContext());

        // Stored so onSharedPreferenceChanged can pass the same root view to updateView later.
        this.view = view;
        updateView(view);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the capture does not run on this click; a request is
                // made instead.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                } else {
                    shareImage(generalView);
                }
            }
        });

        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fonts[0]);
        shareBtn.setTypeface(typeface);

        // This replaces the listview_general reference set in initViews, so the adapter and later
        // visibility changes apply to listview_turning.
        listView = (ListView) view.findViewById(R.id.listview_turning);
        friends = new ArrayList<>();
        // Fills the adapter with ten identical entries, all with id "1"; makeData later overwrites
        // their ranks from the friends JSON.
        for (int i = 0; i < 10; i++) {
            friends.add(new Friend("1", "Jane", "Doe", image));
        }

        friendsAdapter = new FriendsAdapter(getActivity(), friends);
        listView.setAdapter(friendsAdapter);
        // Applies any friends ranking already stored, without waiting for a preference change.
        updateList();
    }

    private void initViews(View view) {
        listView = view.findViewById(R.id.listview_general);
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
        content = view.findViewById(R.id.content);
        noData = view.findViewById(R.id.no_data);

        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + fonts[0]);

        noData.setTypeface(typeface);

        s1_text1.setTextColor(getResources().getColor(R.color.black));
        s1_text2.setTextColor(getResources().getColor(R.color.black));
        s1_text3.setTextColor(getResources().getColor(R.color.black));

        s2_text1.setTextColor(getResources().getColor(R.color.black));
        s2_text2.setTextColor(getResources().getColor(R.color.black));
        s2_text3.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Callback for Facebook share results: it logs success, and cancel or error leave it silent.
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
        public void onError(FacebookException e) {

        }
    }

    /**
     * Renders the layout through its drawing cache and builds a Bitmap from the cache before
     * caching is switched off again, then passes it to ImageUtils for sharing.
     */
    private void shareImage(LinearLayout linearLayout) {
        linearLayout.setDrawingCacheEnabled(true);
        linearLayout.buildDrawingCache();

        Bitmap image = Bitmap.createBitmap(linearLayout.getDrawingCache());
        linearLayout.setDrawingCacheEnabled(false);

        ImageUtils.shareToFb(getActivity(), image);
    }

    /**
     * Hides the same five views that showViews reveals, so the two always toggle them as a set.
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

    private void updateView(View view) {
        // Only the first entries of maxRanks and ranking are used below. A null response, a null
        // maxRanks list or the error flag sends control to the final no-data branch.
        String jsonGeneral = SharedPreferencesUtils.getStringPrefs(RANKING, "");
        RankingResponse rankingResponse = new Gson().fromJson(jsonGeneral, RankingResponse.class);
        if ((jsonGeneral != null) && (rankingResponse != null) && (rankingResponse.getMaxRanks() != null) && !rankingResponse.isError()) {

            if (rankingResponse.getMaxRanks().size() > 0 && rankingResponse.getRanking() != null && rankingResponse.getRanking().size() > 0) {

                noData.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                showViews();
                RankingModel maxRank = rankingResponse.getMaxRanks().get(0);
                RankingModel rank = rankingResponse.getRanking().get(0);

                // The labelled blocks only scope local variables, letting each block declare its
                // own spannableStringBuilder. The fleet block runs whatever the individual block
                // decided.
                individual:
                {
                    // A weekly rank of "0" means no individual data. That path shows the no-data
                    // text and hides the shared views, although the fleet block still fills its
                    // own texts afterwards.
                    if (!rank.weeklyTurnRank.equals("0")) {
                        // The individual denominator is twice the reported maximum. For rank 5 and
                        // max 20: percentage(5, 40) = 12.5, rankPercent becomes 12, and
                        // getCarDrawable picks car_very_happy.
                        final TranslateAnimation mover = new TranslateAnimation(0, mLeft(rank.weeklyTurnRank, String.valueOf((Integer.valueOf(maxRank.weeklyTurnRank) * 2))), 0, 0);
                        mover.setDuration(1200);
                        // Fill-after keeps the car at its end position instead of snapping back
                        // when the 1.2 s animation ends.
                        mover.setFillAfter(true);
                        int rankPercent = (int) percentage(rank.weeklyTurnRank, String.valueOf(Integer.valueOf(maxRank.weeklyTurnRank) * 2));
                        imageView.setImageDrawable(getCarDrawable(rankPercent));
                        imageView.startAnimation(mover);
                        s1_text1.setText(rank.weeklyTurnRank);

                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getSuperScript(Integer.parseInt(rank.weeklyTurnRank)));
                        spannableStringBuilder.setSpan(new SuperscriptSpan(), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s1_text2.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

                        // The displayed total also uses the doubled maximum, so it matches the
                        // percentage shown above.
                        s1_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1) + " " + (Integer.valueOf(maxRank.weeklyTurnRank) * 2) + " " + getResources().getString(R.string.ranking_sur_x_conductor_part_2));
                        s1_text5.setText(getResources().getString(R.string.ranking_msg1_part1) + String.valueOf((int) percentage(rank.weeklyTurnRank, String.valueOf(Integer.valueOf(maxRank.weeklyTurnRank) * 2))) + getResources().getString(R.string.ranking_msg1_part2));
                        s1_text6.setText(getResources().getString(R.string.ranking_msg2_part1));

                        // With no previous rank, the change line is hidden, but its text is still
                        // set below. places("0", now) is negative, so that hidden text would read
                        // as lost.
                        if (rank.prevTurnRank.equals("0")) {
                            s1_text7.setVisibility(View.INVISIBLE);
                        } else {
                            s1_text7.setVisibility(View.VISIBLE);
                        }

                        // For previous rank 8 and current rank 5: lostWon returns the won string,
                        // and abs(5 - 8) = 3 places follows it.
                        s1_text7.setText(lostWon(rank.prevTurnRank, rank.weeklyTurnRank) + String.valueOf(Math.abs(Integer.valueOf(rank.weeklyTurnRank) - Integer.valueOf(rank.prevTurnRank))) + getResources().getString(R.string.ranking_msg2_part2));

                        // A zero difference counts as won and is shown in green.
                        if (places(rank.prevTurnRank, rank.weeklyTurnRank) >= 0) {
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

                } fleet: {
                    if (!rank.weeklyFleetTurnRank.equals("0")) {
                        // Unlike the individual block, the fleet position is measured against the
                        // maximum as reported, with no doubling.
                        final TranslateAnimation mover2 = new TranslateAnimation(0, mLeft(rank.weeklyFleetTurnRank, String.valueOf((Integer.valueOf(maxRank.weeklyFleetTurnRank)))), 0, 0);
                        mover2.setDuration(1200);
                        mover2.setFillAfter(true);

                        imageView2.setImageDrawable(getCarDrawable((int) percentage(rank.weeklyFleetTurnRank, maxRank.weeklyFleetTurnRank)));
                        imageView2.startAnimation(mover2);
                        s2_text1.setText(rank.weeklyFleetTurnRank);

                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getSuperScript(Integer.parseInt(rank.weeklyFleetTurnRank)));
                        spannableStringBuilder.setSpan(new SuperscriptSpan(), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s2_text2.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

                        // This HTML superscript replaces the spannable text set just above, so
                        // this is the version displayed.
                        s2_text2.setText(Html.fromHtml("<sup>" + getSuperScript(Integer.parseInt(rank.weeklyFleetTurnRank)) +"</sup>"));
                        s2_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1) + " " + (Integer.valueOf(maxRank.weeklyFleetTurnRank)) + " " + getResources().getString(R.string.ranking_sur_x_conductor_part_2));
                        s2_text5.setText(getResources().getString(R.string.ranking_msg1_part1) + String.valueOf((int) percentage(rank.weeklyFleetTurnRank, String.valueOf((Integer.valueOf(maxRank.weeklyFleetTurnRank))))) + getResources().getString(R.string.ranking_msg1_part2));
                        s2_text6.setText(getResources().getString(R.string.ranking_msg2_part1));

                        // Unlike the individual case, both the label and the change line are
                        // hidden when there is no previous fleet rank.
                        if (rank.prevFleetTurnRank.equals("0")) {
                            s2_text6.setVisibility(View.INVISIBLE);
                            s2_text7.setVisibility(View.INVISIBLE);
                        } else {
                            s2_text6.setVisibility(View.VISIBLE);
                            s2_text7.setVisibility(View.VISIBLE);
                        }

                        s2_text7.setText(lostWon(rank.prevFleetTurnRank, rank.weeklyFleetTurnRank) + String.valueOf(Math.abs(Integer.valueOf(rank.weeklyFleetTurnRank) - Integer.valueOf(rank.prevFleetTurnRank))) + getResources().getString(R.string.ranking_msg2_part2));

                        if (places(rank.prevFleetTurnRank, String.valueOf((Integer.valueOf(rank.weeklyFleetTurnRank)))) >= 0) {
                            s2_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                            s2_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                        } else {
                            s2_text6.setTextColor(getResources().getColor(R.color.red));
                            s2_text7.setTextColor(getResources().getColor(R.color.red));
                        }
                    } else {
                        hide1.setVisibility(View.INVISIBLE);
                        hide2.setVisibility(View.INVISIBLE);
                        hide3.setVisibility(View.INVISIBLE);
                    }
                    // The last flag tells RankingUtils whether a fleet rank exists, judged by
                    // fleetRank rather than weeklyFleetTurnRank.
                    RankingUtils.updateTeams(view, rank, maxRank, getActivity(), getActivity().getWindowManager().getDefaultDisplay(), !rank.fleetRank.equals("0"));
                }
            } else {
                content.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                noData.setText(getResources().getString(R.string.ranking_no_data));
                hideViews();
            }
        } else {
            content.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setText(getResources().getString(R.string.ranking_no_data));
            hideViews();
        }
    }

    /**
     * Returns the animation end offset in pixels: the screen width, minus the rank's share of the
     * width, minus a margin of up to 85 dp that shrinks as the percentage grows. For a width of
     * 1080, w = 25 and density 3: 1080 - 270 = 810, then (85 * 75) / 100 = 63 dp = 189 px, which
     * gives 621.
     */
    private float mLeft(String rank, String maxRank) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        float percentage = percentage(rank, maxRank);
        float w = percentage;

        return width - (new Double((width * w) / 100).floatValue()) - dpToPx((85 * (int) (100 - w)) / 100);
    }

    /**
     * Uses the system display density and truncates. For 63 dp at density 2.75 this gives 173.25,
     * truncated to 173.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Ordinal suffix from the last digit, but only for ranks up to 9. Any two-digit rank,
     * including 11 or 21, gets the generic xth string. Callers only reach this after ruling out a
     * rank of "0".
     */
    private String getSuperScript(int rank) {
        String rankString;
        String all = String.valueOf(rank);
        int length = all.length();
        rankString = all.substring(length - 1);
        LogUtils.LOGE(getClass().getSimpleName(), rankString);

        if (rank <= 9) {
            if (rankString.equals("1")) {
                return getResources().getString(R.string.first);
            } else if (rankString.equals("2")) {
                return getResources().getString(R.string.second);
            } else if (rankString.equals("3")) {
                return getResources().getString(R.string.third);
            } else {
                return getResources().getString(R.string.xth);
            }
        } else {
            return getResources().getString(R.string.xth);
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException on non-numeric strings. A zero maximum divides
     * as floats, so it produces Infinity or NaN instead of throwing.
     */
    private float percentage(String rank, String maxRank) {
        LogUtils.LOGE("per", String.valueOf(((float) Integer.valueOf(rank) / (float) Integer.valueOf(maxRank)) * 100));
        return (((float) Integer.valueOf(rank) / (float) Integer.valueOf(maxRank)) * 100);
    }

    /**
     * A zero change in places counts as won, matching the colour choice in updateView.
     */
    private String lostWon(String old, String now) {
        if (places(old, now) >= 0) {
            return getResources().getString(R.string.won);
        } else {
            return getResources().getString(R.string.lost);
        }
    }

    /**
     * A lower rank number is a better position, so old minus now is positive when the user moved
     * up: previous 8 and current 5 gives 3.
     */
    private int places(String old, String now) {
        return (Integer.valueOf(old) - Integer.valueOf(now));
    }

    /**
     * The thresholds are inclusive. 33 gives car_very_happy, 34 to 50 car_smile, 51 to 75
     * car_normal, and anything above 75 car_red.
     */
    private Drawable getCarDrawable(int rankPercent) {
        if (rankPercent <= 33) {
            return getResources().getDrawable(R.drawable.car_very_happy);
        } else if (rankPercent <= 50) {
            return getResources().getDrawable(R.drawable.car_smile);
        } else if (rankPercent <= 75) {
            return getResources().getDrawable(R.drawable.car_normal);
        }
        return getResources().getDrawable(R.drawable.car_red);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Preference changes can arrive after the fragment is detached. updateView and updateList
        // both need the activity or resources, so neither runs without an activity.
        if (getActivity() != null) {
            if (key.equals(RANKING)) {
                updateView(view);
            }

            if (key.equals("friends_ranking")) {
                updateList();
            }
        }
    }

    private void updateList() {
        // A null default means updateList does nothing until the friends ranking has been stored
        // at least once.
        String friendsRanking = SharedPreferencesUtils.getStringPrefs("friends_ranking", null);
        if (friendsRanking != null) {
            try {
                // Throws JSONException if the stored value is not a JSON object
                new JSONObject(friendsRanking);
                FriendsRankResponse rankResponse = new Gson().fromJson(friendsRanking, FriendsRankResponse.class);
                // Only when the response holds a list are the ranks merged and the adapter
                // refreshed. After that the list view is set to GONE.
                if (rankResponse.getFriendsRanking() != null) {
                    makeData(rankResponse.getFriendsRanking());
                    friendsAdapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // On invalid JSON the stack trace is printed and the current friends list is left
                // as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares every friend with every FriendRank by case-insensitive id, copying weeklyRank into
     * both rank fields. When several ranks share an id, the last one wins. Because all ten entries
     * from onViewCreated have id "1", a single FriendRank with that id sets all of them.
     */
    private void makeData(ArrayList<FriendRank> ranks) {
        for (int i = 0; i < friends.size(); i++) {
            for (int j = 0; j < ranks.size(); j++) {
                if (friends.get(i).id.equalsIgnoreCase(ranks.get(j).id)) {
                    friends.get(i).rank1 = ranks.get(j).weeklyRank;
                    friends.get(i).rank2 = ranks.get(j).weeklyRank;
                }
            }
        }
        // Reorders the list in place by Friend's natural ordering; the caller then notifies the
        // adapter so it redraws in the new order.
        Collections.sort(friends);
    }
}
