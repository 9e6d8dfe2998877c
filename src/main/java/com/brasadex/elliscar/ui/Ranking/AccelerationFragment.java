/*
 * Shows the user's weekly acceleration ranking, read from a JSON response kept in shared
 * preferences under "Ranking". There are two sections: a personal rank measured against twice the
 * top personal rank, and a fleet rank measured against the top fleet rank. For each section the
 * place becomes a percentage, which picks a car picture, sets how far the car slides, and fills
 * the place, ordinal suffix, total and week-on-week change texts. The fragment listens for
 * preference changes from onCreateView until onDestroyView and redraws when the ranking key
 * changes. The share button captures the general view as a bitmap once storage permission is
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.brasadex.elliscar.ui.Ranking.RankingAPI.FriendsRankResponse;
import com.brasadex.elliscar.utils.ImageUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccelerationFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private LoginButton login;
    private static final String RANKING = "Ranking";
    TextView title1;
    TextView s1_text1, s1_text2, s1_text3, s1_text5, s1_text6, s1_text7;
    TextView s2_text1, s2_text2, s2_text3, s2_text5, s2_text6, s2_text7;
    ImageView imageView, imageView2;

    TextView hide1;
    ConstraintLayout hide2;
    LinearLayout hide3;

    SessionManager sessionManager;
    Button shareBtn;

    LinearLayout generalView;
    RelativeLayout content;
    TextView noData;
    private static final String FONTS_FOLDER = "fonts/";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Registered here and removed in onDestroyView, so ranking updates are handled only while
        // a view exists.
        SharedPreferencesUtils.newInstance(getActivity()).registerOnSharedPreferenceChangeListener(this);

        return inflater.inflate(R.layout.fragment_acceleration, container, false);

    }

    @Override
    public void onDestroyView() {
        SharedPreferencesUtils.newInstance(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    /**
     * Kept so the preference listener can redraw the same layout that onViewCreated filled.
     */
    private View view;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionManager = new SessionManager(FacebookSdk.getApplicationContext());
        this.view = view;
        // Views must be bound before updateView, which reads them all.
        initViews(view);
        updateView(view);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without the permission, a request is sent with PERMISSION_STORAGE and nothing is
                // shared on this tap.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_STORAGE);
                } else
                    shareImage(generalView);
            }
        });
        // Uses the first entry of the fonts array, loaded from the fonts folder in the assets. The
        // no-data text gets the same font in initViews.
        String[] f = getActivity().getResources().getStringArray(R.array.fonts);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER
                + f[0]);
        shareBtn.setTypeface(typeface);
        updateList();
    }


    static final int PERMISSION_STORAGE = 1024;

    /**
     * Binds every view field from the inflated layout, then sets the no-data font and black text
     * on the place, suffix and total texts of both sections.
     */
    private void initViews(View view) {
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

        hide1 = view.findViewById(R.id.hide1);
        hide2 = view.findViewById(R.id.hide2);
        hide3 = view.findViewById(R.id.hide3);
        shareBtn = view.findViewById(R.id.shareBtn);

        generalView = view.findViewById(R.id.general_view);

        content = view.findViewById(R.id.content);
        noData = view.findViewById(R.id.no_data);


        String[] f = getActivity().getResources().getStringArray(R.array.fonts);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), FONTS_FOLDER
                + f[0]);
        noData.setTypeface(typeface);

        login = view.findViewById(R.id.login);


        s1_text1.setTextColor(getResources().getColor(R.color.black));
        s1_text2.setTextColor(getResources().getColor(R.color.black));
        s1_text3.setTextColor(getResources().getColor(R.color.black));
        s2_text1.setTextColor(getResources().getColor(R.color.black));
        s2_text2.setTextColor(getResources().getColor(R.color.black));
        s2_text3.setTextColor(getResources().getColor(R.color.black));

    }

    private void shareImage(LinearLayout view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // The bitmap is taken before the cache is turned off, because turning it off would discard
        // the cache it is read from.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageUtils.shareToFb(getActivity(), bitmap);
    }

    private void updateView(View view) {
        String rankingResponse = SharedPreferencesUtils.getStringPrefs(RANKING, "");
        RankingResponse mRankingResponse = new Gson().fromJson(rankingResponse, RankingResponse.class);

        // A null parse result, a flagged error, or a null or empty ranking or max-rank list shows
        // the no-data text and hides the ranking views.
        if (rankingResponse == null || mRankingResponse == null
                || mRankingResponse.getMaxRanks() == null || mRankingResponse.getMaxRanks().isEmpty() || mRankingResponse.isError()
                || mRankingResponse.getRanking() == null || mRankingResponse.getRanking().isEmpty()) {
            // Content is GONE here, so it takes no space, unlike the rank-zero branch below, where
            // it is only INVISIBLE.
            content.setVisibility(View.GONE);
            showNoData();
            noData.setText(getResources().getString(R.string.ranking_no_data));
            hideViews();
        } else {
            // The data branch shows the content and all five share views before reading the first
            // entries.
            noData.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            showViews();
            // Only the first entry of each list is used.
            RankingModel max = mRankingResponse.getMaxRanks().get(0);
            RankingModel rankingModel = mRankingResponse.getRanking().get(0);
            if (rankingModel.weeklyAccelerationRank.equals("0")) {//no data
                showNoData();
                noData.setText(getResources().getString(R.string.ranking_no_data));
                content.setVisibility(View.INVISIBLE);
                hideViews();
            } else {

                // The personal total is twice the top personal rank. Place 30 with a top rank of
                // 60 gives a total of 120 and 25 percent, so the happiest car is shown and it
                // slides by mLeft's offset.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, mLeft(rankingModel.weeklyAccelerationRank,
                        String.valueOf(Integer.valueOf(max.weeklyAccelerationRank) * 2)), 0, 0);
                // Lasts 1.2 seconds, and fill-after keeps the car at its end position instead of
                // jumping back.
                translateAnimation.setDuration(1200);
                translateAnimation.setFillAfter(true);

                imageView.setImageDrawable(getCarDrawable((int)
                        percentage(rankingModel.weeklyAccelerationRank, String.valueOf(Integer.valueOf(max.weeklyAccelerationRank) * 2))));
                imageView.startAnimation(translateAnimation);

                s1_text1.setText(rankingModel.weeklyAccelerationRank);

                SpannableStringBuilder superScript = new SpannableStringBuilder(getSuperScript(Integer.parseInt(rankingModel.weeklyAccelerationRank)));
                // The span covers the whole suffix text, so all of it is raised.
                superScript.setSpan(new SuperscriptSpan(), 0, superScript.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                s1_text2.setText(superScript, TextView.BufferType.SPANNABLE);

                // Shows the same doubled total used for the percentage, which is 120 in the
                // example above.
                s1_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1)
                        + " "
                        + Integer.valueOf(max.weeklyAccelerationRank) * 2
                        + " " + getResources().getString(R.string.ranking_sur_x_conductor_part_2));

                // The percentage is truncated to an int for the message, so 25.9 shows as 25.
                s1_text5.setText(getResources().getString(R.string.ranking_msg1_part1)
                        + (int) percentage(rankingModel.weeklyAccelerationRank,
                        String.valueOf(Integer.valueOf(max.weeklyAccelerationRank) * 2)) + getResources().getString(R.string.ranking_msg1_part2));

                s1_text6.setText(getResources().getString(R.string.ranking_msg2_part1));


                // A previous rank of "0" hides the change line, but its text is still set below.
                if (rankingModel.prevAccelerationRank.equals("0")) {
                    s1_text6.setVisibility(View.INVISIBLE);
                    s1_text7.setVisibility(View.INVISIBLE);
                } else {
                    s1_text6.setVisibility(View.VISIBLE);
                    s1_text7.setVisibility(View.VISIBLE);
                }

                // The word comes from lostWon and the number is the absolute difference. A move
                // from rank 12 to rank 8 shows won and 4.
                s1_text7.setText(lostWon(rankingModel.prevAccelerationRank, rankingModel.weeklyAccelerationRank)
                        + Math.abs(Integer.valueOf(rankingModel.weeklyAccelerationRank)
                        - Integer.valueOf(rankingModel.prevAccelerationRank))
                        + getResources().getString(R.string.ranking_msg2_part2));

                // Green for a gain or no change and red for a drop, matching the word chosen by
                // lostWon.
                if (places(rankingModel.prevAccelerationRank, String.valueOf(Integer.valueOf(rankingModel.weeklyAccelerationRank))) >= 0) {
                    s1_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                    s1_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                } else {
                    s1_text6.setTextColor(getResources().getColor(R.color.red));
                    s1_text7.setTextColor(getResources().getColor(R.color.red));
                }
            }

            // Runs whether or not the personal rank was "0". Here the total is the top fleet rank
            // itself, not doubled.
            if (!rankingModel.weeklyFleetAccelerationRank.equals("0")) {


                TranslateAnimation translateAnimation1 = new TranslateAnimation(0, mLeft(rankingModel.weeklyFleetAccelerationRank,
                        String.valueOf(Integer.valueOf(max.weeklyFleetAccelerationRank))), 0, 0);
                translateAnimation1.setDuration(1200);
                translateAnimation1.setFillAfter(true);

                // Place 5 of a top fleet rank of 20 gives 25 percent and the happiest car.
                imageView2.setImageDrawable(getCarDrawable((int)
                        percentage(rankingModel.weeklyFleetAccelerationRank, max.weeklyFleetAccelerationRank)));
                imageView2.startAnimation(translateAnimation1);

                s2_text1.setText(rankingModel.weeklyFleetAccelerationRank);


                SpannableStringBuilder superScript = new SpannableStringBuilder(getSuperScript(Integer.parseInt(rankingModel.weeklyFleetAccelerationRank)));
                superScript.setSpan(new SuperscriptSpan(), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                s2_text2.setText(superScript, TextView.BufferType.SPANNABLE);
                // This call replaces the text set just above, so the suffix shown comes from the
                // HTML sup tag.
                s2_text2.setText(Html.fromHtml("<sup>"
                        + getSuperScript(Integer.parseInt(rankingModel.weeklyFleetAccelerationRank))
                        + "</sup>"));

                s2_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1)
                        + " "
                        + Integer.valueOf(max.weeklyFleetAccelerationRank) + " " + getResources().getString(R.string.ranking_sur_x_conductor_part_2));

                s2_text5.setText(getResources().getString(R.string.ranking_msg1_part1)
                        + (int) percentage(rankingModel.weeklyFleetAccelerationRank,
                        String.valueOf(Integer.valueOf(max.weeklyFleetAccelerationRank))) + getResources().getString(R.string.ranking_msg1_part2));

                s2_text6.setText(getResources().getString(R.string.ranking_msg2_part1));

                if (rankingModel.prevFleetAccelerationRank.equals("0")) {
                    s2_text6.setVisibility(View.INVISIBLE);
                    s2_text7.setVisibility(View.INVISIBLE);
                } else {
                    s2_text6.setVisibility(View.VISIBLE);
                    s2_text7.setVisibility(View.VISIBLE);
                }

                // Uses the same won and lost rule as the personal section, applied to the fleet
                // ranks.
                s2_text7.setText(lostWon(rankingModel.prevFleetAccelerationRank, rankingModel.weeklyFleetAccelerationRank)
                        + Math.abs(
                        Integer.valueOf(rankingModel.weeklyFleetAccelerationRank)
                                - Integer.valueOf(rankingModel.prevFleetAccelerationRank))
                        + getResources().getString(R.string.ranking_msg2_part2));


                if (places(rankingModel.prevFleetAccelerationRank, String.valueOf(Integer.valueOf(rankingModel.weeklyFleetAccelerationRank))) >= 0) {
                    s2_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                    s2_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                } else {
                    s2_text6.setTextColor(getResources().getColor(R.color.red));
                    s2_text7.setTextColor(getResources().getColor(R.color.red));
                }

                // The last argument is true only when fleetRank is not "0".
                RankingUtils.updateTeams(view, rankingModel, max, getActivity(),
                        getActivity().getWindowManager().getDefaultDisplay(),
                        !(rankingModel.fleetRank.equals("0")));
            } else {
                // Without a fleet rank, the three sections tied to it are hidden and the personal
                // section stays as set above.
                hide1.setVisibility(View.INVISIBLE);
                hide2.setVisibility(View.INVISIBLE);
                hide3.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateList() {

        // A missing key gives null and skips parsing. Malformed JSON is caught by the JSONObject
        // constructor before Gson runs, and only its stack trace is printed.
        String responseString = SharedPreferencesUtils.getStringPrefs("friends_ranking", null);

        JSONObject jsonObject = null;
        FriendsRankResponse friendsRankResponse = null;
        if (responseString != null) {
            try {
                jsonObject = new JSONObject(responseString);
                friendsRankResponse = new Gson().fromJson(responseString, FriendsRankResponse.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Horizontal offset of a car for the given place out of the given maximum.
     */
    private float mLeft(String place, String max) {
        // The offset is the screen width, minus the car's share of it, minus a margin that shrinks
        // as the percentage grows. With width 1080 and 25 percent: 1080 - 270 - dpToPx(63), where
        // (int)(75) * 85 / 100 = 63 in integer maths. At density 2 that margin is 126, giving 684.
        // Better ranks have lower percentages and so get larger offsets.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        float per = percentage(place, max);
        return width - new Double(width * per / 100f).floatValue() - dpToPx((int) (100f - per) * 85 / 100);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates the result, so 63 dp at density 2.5
        // becomes 157 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private String getSuperScript(int n) {
        // Takes the last digit of the decimal form, which is "1" for 21.
        String lastDigit = String.valueOf(n).substring(String.valueOf(n).length() - 1);
        LogUtils.LOGE(getClass().getSimpleName(), lastDigit);
        // Only single-digit places get first, second or third, for 1, 2 and 3. Every other place,
        // including 11, 21 and 22, gets the xth string.
        if (n <= 9) {
            if (lastDigit.equals("1")) {
                return getResources().getString(R.string.first);
            } else if (lastDigit.equals("2")) {
                return getResources().getString(R.string.second);
            } else if (lastDigit.equals("3")) {
                return getResources().getString(R.string.third);
            }
        }

        return getResources().getString(R.string.xth);
    }

    /**
     * Throws NumberFormatException on non-numeric input. A max of 0 gives Infinity or NaN, and
     * getCarDrawable turns Infinity into the red car. For example, place 30 of 120 gives 25.0.
     */
    private float percentage(String place, String max) {
        LogUtils.LOGE("per", String.valueOf(((float) Integer.valueOf(place) / (float) Integer.valueOf(max)) * 100f));
        return ((float) Integer.valueOf(place) / (float) Integer.valueOf(max)) * 100f;
    }

    private String lostWon(String prev, String now) {
        return places(prev, now) >= 0 ? getResources().getString(R.string.won) : getResources().getString(R.string.lost);
    }

    /**
     * Positive when the rank number fell: from 12 to 8 gives 4. Equal ranks give 0, which lostWon
     * counts as won.
     */
    private int places(String prev, String now) {
        return Integer.valueOf(prev) - Integer.valueOf(now);
    }

    /**
     * Bands on the truncated percentage: up to 33, 34 to 50, 51 to 75, and above 75. A value of
     * 33.9 becomes 33 and gets the happiest car.
     */
    private Drawable getCarDrawable(int p) {
        if (p <= 33) {
            return getResources().getDrawable(R.drawable.car_very_happy);
        } else if (p <= 50) {
            return getResources().getDrawable(R.drawable.car_smile);
        } else if (p <= 75) {
            return getResources().getDrawable(R.drawable.car_normal);
        } else {
            return getResources().getDrawable(R.drawable.car_red);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to the ranking key, and only while attached to an activity, since updateView
        // reads the activity's resources.
        if (getActivity() != null && key.equals(RANKING)) {
            updateView(view);
        }
    }

    /**
     * Logs a successful share; cancel and error do nothing.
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
     * hideViews and showViews switch the same five views, so each undoes the other.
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

    private void showNoData() {
        noData.setVisibility(View.VISIBLE);
    }

    public static class FriendsRankReq {

    }
}
