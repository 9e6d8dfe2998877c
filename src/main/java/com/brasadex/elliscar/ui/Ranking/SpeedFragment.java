/*
 * Shows the user's weekly speed ranking, stored as JSON in shared preferences, as an overall card
 * and a fleet card. Each card gets a car icon whose picture and sliding end position depend on the
 * user's rank as a percentage of the total, plus an ordinal suffix, the total, and a
 * week-over-week change shown in green or red. The fragment listens for preference changes from
 * onCreateView until onDestroyView, so a new "Ranking" value redraws the cards and a new
 * "friends_ranking" value re-runs updateList. The share button captures general_view as a bitmap
 * once storage permission is granted, and the team section is delegated to
 * RankingUtils.updateTeams.
 */
package com.brasadex.elliscar.ui.Ranking;

import android.Manifest;
import android.content.Context;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.facebook.login.widget.LoginButton;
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

public class SpeedFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preference key holding the RankingResponse JSON; onSharedPreferenceChanged compares against
     * the same literal, so both must change together.
     */
    private static final String RANKING = "Ranking";
    /**
     * Asset path prefix joined with an entry of the fonts string array to load a Typeface.
     */
    private static final String FONTS_FOLDER = "fonts/";

    LinearLayout generalView;
    ImageView imageView, imageView2;
    TextView s1_text1, s1_text2, s1_text3, s2_text1, s2_text2, s2_text3, s1_text5, s1_text6, s1_text7, s2_text5,
            s2_text6, s2_text7, title1, hide1, noData;
    ConstraintLayout hide2;
    LinearLayout hide3;
    RelativeLayout content;
    Button shareBtn;
    SessionManager sessionManager;
    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    static final int PERMISSION_STORAGE = 1024;

    private LoginButton login;
    private View view;
    private ListView listView;
    private FriendsAdapter friendsAdapter;
    private ArrayList<Friend> friends;
    String image = "http://i.imgur.com/DvpvklR.png";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView; while registered, preference writes call
        // onSharedPreferenceChanged on this fragment.
        SharedPreferencesUtils.newInstance(getActivity()).registerOnSharedPreferenceChangeListener(this);
        return inflater.inflate(R.layout.fragment_speed, container, false);
    }

    @Override
    public void onDestroyView() {
        SharedPreferencesUtils.newInstance(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shareBtn = view.findViewById(R.id.shareBtn);
        generalView = view.findViewById(R.id.general_view);
        // Kept so onSharedPreferenceChanged can pass the root view to updateView, since that
        // callback receives no view.
        this.view = view;
        // initViews must run before updateView, because updateView reads content, noData, hide1 to
        // hide3 and the card text views bound there.
        initViews(view);
        updateView(view);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without the permission, this click only requests it and does not share; with it,
                // the layout is captured and shared at once.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_STORAGE);
                }else{

                    shareImage(generalView);
                }

            }
        });

        // Only the first entry of the fonts array is used for the button typeface.
        final String[] customFonts = getActivity().getResources().getStringArray(R.array.fonts);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + customFonts[0]);
        shareBtn.setTypeface(typeface);

        listView = view.findViewById(R.id.listview_speed);

        // The adapter is given ten identical Friend entries built from the image field.
        friends = new ArrayList<>();
        for (int i = 0; i < 10; i++){
            friends.add(new Friend("1", "Alex", "Sample", image));
        }
        friendsAdapter = new FriendsAdapter(getActivity(), friends);
        listView.setAdapter(friendsAdapter);

        // Runs once at startup so any friends ranking already stored is handled without waiting
        // for a preference change.
        updateList();
    }

    /**
     * Binds the card widgets, loads the first custom font for the no-data label, and sets the rank
     * and total texts of both cards to black.
     */
    private void initViews(View view) {

        listView = view.findViewById(R.id.listview_general);
        login =  view.findViewById(R.id.login);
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

        final String[] customFonts = getActivity().getResources().getStringArray(R.array.fonts);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER + customFonts[0]);
        noData.setTypeface(typeface);

        s1_text1.setTextColor(getResources().getColor(R.color.black));
        s1_text2.setTextColor(getResources().getColor(R.color.black));
        s1_text3.setTextColor(getResources().getColor(R.color.black));
        s2_text1.setTextColor(getResources().getColor(R.color.black));
        s2_text2.setTextColor(getResources().getColor(R.color.black));
        s2_text3.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Builds the layout's drawing cache and creates a bitmap from it before caching is switched
     * off again, then passes the bitmap to ImageUtils.shareToFb.
     */
    private void shareImage(LinearLayout view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false); // clear drawing cache
        ImageUtils.shareToFb(getActivity(),bm);
    }

    /**
     * hideViews and showViews toggle the same five views; both cards' extra sections and the share
     * button move together.
     */
    private void hideViews(){
        generalView.setVisibility(View.INVISIBLE);
        hide1.setVisibility(View.INVISIBLE);
        hide2.setVisibility(View.INVISIBLE);
        hide3.setVisibility(View.INVISIBLE);
        shareBtn.setVisibility(View.INVISIBLE);
    }

    private void showViews(){
        generalView.setVisibility(View.VISIBLE);
        hide1.setVisibility(View.VISIBLE);
        hide2.setVisibility(View.VISIBLE);
        hide3.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Parses the stored ranking and picks one of three outcomes: the no-data message, the overall
     * card alone, or both cards. Team rows are also updated whenever both ranking lists are
     * non-empty.
     */
    private void updateView(View view) {
        String rank = SharedPreferencesUtils.getStringPrefs(RANKING, "");
        RankingResponse rankingResponse = new Gson().fromJson(rank, RankingResponse.class);

        // Any missing piece (no stored string, nothing parsed, no MaxRanks list, or an error flag)
        // shows the no-data message and hides the cards and the share button.
        if (rank == null || rankingResponse == null || rankingResponse.getMaxRanks() == null || rankingResponse.isError()) {
            content.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setText(getResources().getString(R.string.ranking_no_data));
            hideViews();
        } else {

            // Both lists must be non-empty, since index 0 is read from each below.
            if (rankingResponse.getMaxRanks().size() > 0 && rankingResponse.getRanking() != null && rankingResponse.getRanking().size() > 0) {
                noData.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                showViews();
                RankingModel maxRanks = rankingResponse.getMaxRanks().get(0);
                // The user's own ranks come from the first Ranking entry and the totals from the
                // first MaxRanks entry.
                RankingModel userRanks = rankingResponse.getRanking().get(0);

                // A weekly speed rank of "0" is treated as "not ranked this week": the no-data
                // text appears and the content is made invisible rather than removed.
                if (userRanks.weeklySpeedRank.equals("0")){
                    noData.setVisibility(View.VISIBLE);
                    noData.setText(getResources().getString(R.string.ranking_no_data));
                    content.setVisibility(View.INVISIBLE);
                    hideViews();
                }else {
                    // The overall total is twice maxRanks.weeklySpeedRank. Example: user rank 30,
                    // max 50 gives a total of 100 and 30 percent, so car_very_happy is chosen and
                    // the car slides to mLeft("30","100").
                    TranslateAnimation anim = new TranslateAnimation(0, mLeft(userRanks.weeklySpeedRank,
                            String.valueOf(Integer.valueOf(maxRanks.weeklySpeedRank)*2)), 0, 0f);

                    anim.setDuration(1200);
                    // fillAfter keeps the car at the end of its slide instead of jumping back when
                    // the 1200 ms animation ends.
                    anim.setFillAfter(true);
                    imageView.setImageDrawable(getCarDrawable((int) percentage(userRanks.weeklySpeedRank, String.valueOf(Integer.valueOf(maxRanks.weeklySpeedRank)*2))));
                    imageView.startAnimation(anim);

                    s1_text1.setText(userRanks.weeklySpeedRank);
                    // The suffix comes from getSuperScript using only the last digit of the rank;
                    // for example, 23 ends in 3 and gets the third-place string.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(getSuperScript(Integer.parseInt(userRanks.weeklySpeedRank)));

                    ssb.setSpan(new SuperscriptSpan(), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    s1_text2.setText(ssb, TextView.BufferType.SPANNABLE);
                    // Shows the same doubled total used for the percentage and the car position.
                    s1_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1) + " "
                            + (Integer.valueOf(maxRanks.weeklySpeedRank)*2) + " " +
                            getResources().getString(R.string.ranking_sur_x_conductor_part_2));

                    s1_text5.setText(getResources().getString(R.string.ranking_msg1_part1) + (int) percentage(userRanks.weeklySpeedRank,
                            String.valueOf(Integer.valueOf(maxRanks.weeklySpeedRank)*2))
                            + getResources().getString(R.string.ranking_msg1_part2));

                    s1_text6.setText(getResources().getString(R.string.ranking_msg2_part1));
                    // With no previous rank ("0"), the change line is hidden, though its text is
                    // still set below.
                    if (userRanks.prevSpeedRank.equals("0")){
                        s1_text7.setVisibility(View.INVISIBLE);
                    } else {
                        s1_text7.setVisibility(View.VISIBLE);
                    }
                    // Example: prev 40 and weekly 30 gives places 10, so the text uses the won
                    // string followed by 10. A lower rank number is an improvement, and equal
                    // ranks count as won and show green.
                    s1_text7.setText(lostWon(userRanks.prevSpeedRank, userRanks.weeklySpeedRank) + String.valueOf(Math.abs(Integer.valueOf(userRanks.prevSpeedRank) -
                            Integer.valueOf(userRanks.weeklySpeedRank))) + getResources().getString(R.string.ranking_msg2_part2));

                    if (places(userRanks.prevSpeedRank, userRanks.weeklySpeedRank) >= 0) {
                        s1_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                        s1_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                    } else {
                        s1_text6.setTextColor(getResources().getColor(R.color.red));
                        s1_text7.setTextColor(getResources().getColor(R.color.red));
                    }
                }

                // The fleet card uses maxRanks.weeklyFleetSpeedRank directly as the total, without
                // doubling; a fleet rank of "0" hides the fleet sections instead.
                if(!userRanks.weeklyFleetSpeedRank.equals("0")){
                    TranslateAnimation anim = new TranslateAnimation(0, mLeft(userRanks.weeklyFleetSpeedRank,
                            String.valueOf(Integer.valueOf(maxRanks.weeklyFleetSpeedRank))), 0, 0f);
                    anim.setDuration(1200);
                    anim.setFillAfter(true);
                    imageView2.setImageDrawable(getCarDrawable((int) percentage(userRanks.weeklyFleetSpeedRank, maxRanks.weeklyFleetSpeedRank)));
                    imageView2.startAnimation(anim);

                    s2_text1.setText(userRanks.weeklyFleetSpeedRank);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(getSuperScript(Integer.parseInt(userRanks.weeklyFleetSpeedRank)));

                    ssb.setSpan(new SuperscriptSpan(), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    s2_text2.setText(ssb, TextView.BufferType.SPANNABLE);
                    // This HTML superscript text replaces what the previous setText put in
                    // s2_text2, so it is what the view finally shows.
                    s2_text2.setText(Html.fromHtml("<sup>" + getSuperScript(Integer.parseInt(userRanks.weeklyFleetSpeedRank)) + "</sup>"));
                    s2_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1) + " "
                            + Integer.valueOf(maxRanks.weeklyFleetSpeedRank) + " " +
                            getResources().getString(R.string.ranking_sur_x_conductor_part_2));

                    s2_text5.setText(getResources().getString(R.string.ranking_msg1_part1) + (int) percentage(userRanks.weeklyFleetSpeedRank,
                            String.valueOf(Integer.valueOf(maxRanks.weeklyFleetSpeedRank)))
                            + getResources().getString(R.string.ranking_msg1_part2));

                    s2_text6.setText(getResources().getString(R.string.ranking_msg2_part1));
                    // Unlike the overall card, both the label and the change line are hidden when
                    // there is no previous fleet rank.
                    if (userRanks.prevFleetSpeedRank.equals("0")){
                        s2_text6.setVisibility(View.INVISIBLE);
                        s2_text7.setVisibility(View.INVISIBLE);
                    } else {
                        s2_text6.setVisibility(View.VISIBLE);
                        s2_text7.setVisibility(View.VISIBLE);
                    }
                    // The subtraction order is reversed compared with the overall card, but
                    // Math.abs makes the number the same; won or lost still comes from prev minus
                    // weekly.
                    s2_text7.setText(lostWon(userRanks.prevFleetSpeedRank, userRanks.weeklyFleetSpeedRank) + String.valueOf(Math.abs(Integer.valueOf(userRanks.weeklyFleetSpeedRank) -
                            Integer.valueOf(userRanks.prevFleetSpeedRank))) + getResources().getString(R.string.ranking_msg2_part2));
                    if (places(userRanks.prevFleetSpeedRank, String.valueOf(Integer.valueOf(userRanks.weeklyFleetSpeedRank))) >= 0) {
                        s2_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                        s2_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                    } else {
                        s2_text6.setTextColor(getResources().getColor(R.color.red));
                        s2_text7.setTextColor(getResources().getColor(R.color.red));
                    }
                }else{
                    hide1.setVisibility(View.INVISIBLE);
                    hide2.setVisibility(View.INVISIBLE);
                    hide3.setVisibility(View.INVISIBLE);
                }

                // The final flag tells RankingUtils whether the user has a fleet rank, that is,
                // whether fleetRank is not "0".
                RankingUtils.updateTeams(view, userRanks, maxRanks, getActivity(), getActivity().getWindowManager().getDefaultDisplay(), !userRanks.fleetRank.equals("0"));

            } else {
                content.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                noData.setText(getResources().getString(R.string.ranking_no_data));
                hideViews();
            }
        }
    }

    /**
     * Returns the X offset for a car animation: screen width, minus the percentage's share of it,
     * minus a margin in pixels. The margin is (100 − percent) × 85 / 100 dp, computed in integer
     * math. Example: width 1080 px, 30 percent, density 2.625: 1080 − 324 − (int)(59 × 2.625 =
     * 154.875) = 602.
     */
    private float mLeft(String s, String s2) {

        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int screen_width = size.x;
        float percent_width = percentage(s, s2);

        return screen_width - (new Double(screen_width * percent_width / 100).floatValue()) - dpToPx((int) (100 - percent_width) * 85 / 100);
    }

    /**
     * Converts using the system display density, not the activity's resources; the result is
     * truncated toward zero.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * (displayMetrics.density));
    }

    /**
     * Chooses the ordinal string from the final decimal digit of the number: 1, 2 and 3 get their
     * own strings and every other digit gets the xth string.
     */
    private String getSuperScript(int i) {
        String s1 = String.valueOf(i).substring(String.valueOf(i).length() - 1);

        LogUtils.LOGE(getClass().getSimpleName(), s1);

        if (s1.equals("1")) {
            return getResources().getString(R.string.first);
        }
        if (s1.equals("2")) {
            return getResources().getString(R.string.second);
        }
        if (s1.equals("3")) {
            return getResources().getString(R.string.third);
        }
        return getResources().getString(R.string.xth);
    }

    /**
     * Returns s / s2 × 100 in float math. Non-numeric strings throw NumberFormatException, and a
     * zero divisor gives Infinity or NaN instead of an exception.
     */
    private float percentage(String s, String s2) {
        LogUtils.LOGE("per", String.valueOf(((float) Integer.valueOf(s) / (float) Integer.valueOf(s2) * 100)));
        return (float) Integer.valueOf(s) / (float) Integer.valueOf(s2) * 100;
    }

    /**
     * Won when the rank number stayed the same or dropped, lost when it rose.
     */
    private String lostWon(String prevRank, String weeklyRank) {
        return places(prevRank, weeklyRank) >= 0 ? getResources().getString(R.string.won) : getResources().getString(R.string.lost);
    }

    /**
     * A positive result means the user moved up, because rank 1 is the best.
     */
    private int places(String prevRank, String weeklyRank) {
        return Integer.valueOf(prevRank) - Integer.valueOf(weeklyRank);
    }

    /**
     * Picks the car picture from a whole-number percentage: up to 33 very happy, 34 to 50 smile,
     * 51 to 75 normal, above 75 red. Callers truncate, so 33.9 counts as 33.
     */
    private Drawable getCarDrawable(int i) {
        if (i <= 33) {
            return getResources().getDrawable(R.drawable.car_very_happy);
        }
        if (i <= 50) {
            return getResources().getDrawable(R.drawable.car_smile);
        }
        if (i <= 75) {
            return getResources().getDrawable(R.drawable.car_normal);
        }
        return getResources().getDrawable(R.drawable.car_red);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Skips updates when the fragment is not attached, since both handlers below use
        // getResources and views.
        if (getActivity() != null) {

            // Must match the RANKING constant; updateView redraws both cards from the new value.
            if (s.equals("Ranking")) {
                updateView(view);
            }

            if(s.equals("friends_ranking")){
                updateList();
            }

        }
    }

    private void updateList(){
        // The null default means nothing is done until a friends ranking has been stored.
        String friendsRank = SharedPreferencesUtils.getStringPrefs("friends_ranking", null);
        if (friendsRank != null) {
            try {
                // fails with JSONException when the stored value is not a JSON object
                JSONObject jsonObject = new JSONObject(friendsRank);
                // Gson parses only after the JSONObject check has succeeded; on success the list
                // is hidden and the parsed value is logged.
                FriendRank friendRank = new Gson().fromJson(friendsRank, FriendRank.class);
                LogUtils.LOGD("General", friendRank.toString());
                listView.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Share callback for the Facebook SDK that only logs a successful share; cancel and error are
     * ignored.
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
