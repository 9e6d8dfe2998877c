/*
 * Shows the driver's weekly lane-change ranking, read as JSON from shared preferences, in two
 * blocks: a lane block scaled against twice the top weekly lane rank, and a fleet block scaled
 * against the top fleet rank. onViewCreated binds views in initViews and then draws with
 * updateView and updateList. After that, writes to the ranking keys rerun the same two methods
 * through onSharedPreferenceChanged. In each block a rank becomes a percentage, which picks a car
 * image, slides that image by an offset from mLeft, and fills the ordinal suffix, place count and
 * won/lost text. The share button turns the general view into a bitmap for ImageUtils.shareToFb
 * when write-storage permission is already held.
 */
package com.brasadex.elliscar.ui.Ranking;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Listens to preference changes so the ranking can redraw without recreating the fragment;
 * registration follows the view lifecycle in onCreateView and onDestroyView.
 */
public class LaneChangesFragment extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Asset subfolder; it is joined with the first entry of R.array.fonts to build the typeface
     * path used on the share button and the no-data text.
     */
    private static final String FONTS_FOLDER = "fonts/";
    /**
     * Request code passed to requestPermissions when the share button finds write-storage access
     * missing.
     */
    static final int PERMISSION_STORAGE = 1024;
    /**
     * Preference key holding the ranking JSON; updateView reads it and onSharedPreferenceChanged
     * compares keys against it.
     */
    private static final String RANKING = "Ranking";

    ImageView imageView;
    ImageView imageView2;
    Button shareBtn;
    TextView title1;
    TextView s1_text1;
    TextView s1_text2;
    TextView s1_text3;
    TextView s1_text5;
    TextView s1_text6;
    TextView s1_text7;
    SessionManager sessionManager;
    LinearLayout generalView;
    /**
     * These three views form the fleet section: updateView hides them when the fleet rank is "0",
     * and hideViews and showViews toggle them with the rest.
     */
    TextView hide1;
    ConstraintLayout hide2;
    LinearLayout hide3;

    TextView s2_text1;
    TextView s2_text2;
    TextView s2_text3;
    TextView s2_text5;
    TextView s2_text6;
    TextView s2_text7;
    RelativeLayout content;
    TextView noData;

    private FriendsAdapter friendsAdapter;
    private ArrayList<Friend> friends;
    private ListView listView;
    String image = "http://i.imgur.com/DvpvklR.png";
    /**
     * Kept so onSharedPreferenceChanged can hand the inflated layout back to updateView, which
     * needs it for RankingUtils.updateTeams.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While the view exists, writes to the "Ranking" or "friends_ranking" keys redraw this
        // screen.
        SharedPreferencesUtils.newInstance(getActivity()).
                registerOnSharedPreferenceChangeListener(this);
        return inflater.inflate(R.layout.fragment_lane_changes, container, false);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener registered in onCreateView, so no preference change reaches views
        // that no longer exist.
        SharedPreferencesUtils.newInstance(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shareBtn = view.findViewById(R.id.shareBtn);
        generalView = view.findViewById(R.id.general_view);

        sessionManager = new SessionManager(FacebookSdk.getApplicationContext());
        rootView = view;
        // initViews must run before updateView, because updateView writes to the fields that
        // initViews binds, such as noData and content.
        initViews(view);
        updateView(view);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The share goes ahead only once the storage permission is already granted.
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                } else {
                    shareImage(generalView);
                }
            }
        });


        // Typeface.createFromAsset needs an existing asset path, so R.array.fonts must have at
        // least one entry naming a file under the fonts folder.
        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        AssetManager am = getActivity().getAssets();
        String fontPath = FONTS_FOLDER + fonts[0];
        Typeface tf = Typeface.createFromAsset(am, fontPath);

        shareBtn.setTypeface(tf);

        // Seeds the adapter with ten identical Friend entries built from the image field's URL;
        // listView is already bound by initViews at this point.
        friends = new ArrayList<>();
        for (int i = 0; i< 10; i++){
            friends.add(new Friend("1","Sample","Driver", image));
        }

        friendsAdapter = new FriendsAdapter(getActivity(), friends);
        listView.setAdapter(friendsAdapter);

        updateList();
    }

    /**
     * Reads the friends ranking saved under "friends_ranking"; when nothing is stored, the list
     * keeps the entries it already has.
     */
    private void updateList() {
        String friendsRanking = SharedPreferencesUtils.getStringPrefs("friends_ranking", null);
        FriendRank friendRanking;
        if(friendsRanking != null) {
            JSONObject obj;
            try {
                // Parsing with JSONObject first means malformed text throws JSONException, which
                // is printed, and the list stays visible.
                obj = new JSONObject(friendsRanking);
                friendRanking = new Gson().fromJson(friendsRanking, FriendRank.class);
                // The list is hidden only after both parses succeed.
                listView.setVisibility(View.GONE);
            }
            catch (JSONException err){
                err.printStackTrace();
            }
        }
    }


    /**
     * Binds every view field and applies the shared typeface and black text color; updateView and
     * the visibility helpers rely on all of these being set.
     */
    private void initViews(View view) {
        listView = view.findViewById(R.id.listview_lane);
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
        this.generalView = view.findViewById(R.id.general_view);
        content = view.findViewById(R.id.content);
        noData = view.findViewById(R.id.no_data);

        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        String fontPath = FONTS_FOLDER + fonts[0];
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),fontPath);
        noData.setTypeface(typeface);

        s1_text1.setTextColor(getResources().getColor(R.color.black));
        s1_text2.setTextColor(getResources().getColor(R.color.black));
        s1_text3.setTextColor(getResources().getColor(R.color.black));
        s2_text1.setTextColor(getResources().getColor(R.color.black));
        s2_text2.setTextColor(getResources().getColor(R.color.black));
        s2_text3.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * INVISIBLE rather than GONE keeps each view's layout space, so the screen does not reflow
     * while the no-data message shows.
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
     * Renders the layout through its drawing cache into a bitmap and hands that bitmap to
     * ImageUtils.shareToFb. The bitmap is taken while the cache is enabled, and the cache is
     * switched off again before sharing.
     */
    private void shareImage(LinearLayout linearLayoutShareImage) {
        linearLayoutShareImage.setDrawingCacheEnabled(true);
        linearLayoutShareImage.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(linearLayoutShareImage.getDrawingCache());
        linearLayoutShareImage.setDrawingCacheEnabled(false);
        ImageUtils.shareToFb(getActivity(), b);

    }

    /**
     * Facebook share callback that logs success and does nothing on cancel or error.
     */
    private class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onSuccess(Sharer.Result result) {
            LogUtils.LOGE(getClass().getSimpleName(), "Shared to Facebook");
        }

        @Override
        public void onCancel() {}

        @Override
        public void onError(FacebookException error) {}
    }

    /**
     * Rebuilds both ranking blocks from the "Ranking" preference. Any missing piece, such as no
     * stored text, an error flag, or empty max-rank or ranking lists, shows the no-data message
     * and hides the content.
     */
    private void updateView(View view){
        String rankingString=  SharedPreferencesUtils.getStringPrefs(RANKING,"");

        // An empty stored string can yield a null response, and the null check on the next line
        // then routes it to the no-data branch.
        RankingResponse rankingResponse = new Gson().fromJson(rankingString, RankingResponse.class);
        if(rankingString!=null && rankingResponse!=null && rankingResponse.getMaxRanks() != null && !rankingResponse.isError()) {

            if (rankingResponse.getMaxRanks().size() > 0 && rankingResponse.getRanking() != null && rankingResponse.getRanking().size() > 0) {
                noData.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                showViews();

                // Only the first entry of each list is used, one for the top ranks and one for the
                // driver's ranks.
                RankingModel max = rankingResponse.getMaxRanks().get(0);
                RankingModel ranking = rankingResponse.getRanking().get(0);
                // A weekly lane rank of "0" means there is no ranking for the week, so the content
                // is hidden. The fleet block below still runs.
                if (ranking.weeklyLaneRank.equals("0")){
                    noData.setVisibility(View.VISIBLE);
                    noData.setText(getResources().getString(R.string.ranking_no_data));
                    content.setVisibility(View.INVISIBLE);
                    hideViews();
                }
                else {
                    // The lane total is twice the top weekly lane rank. With max "5", total "10"
                    // and rank "3", percentage gives 30, which is also what picks the car image
                    // two lines down. The marker slides on X from 0 to the mLeft offset over 1200
                    // ms, and fillAfter keeps it at the end position.
                    TranslateAnimation animation = new TranslateAnimation(
                            0.0f, mLeft(ranking.weeklyLaneRank,String.valueOf(Integer.valueOf(max.weeklyLaneRank)*2)), 0.0f, 0.0f);
                    animation.setDuration(1200);
                    animation.setFillAfter(true);
                    imageView.setImageDrawable(getCarDrawable((int)percentage(ranking.weeklyLaneRank,String.valueOf(Integer.valueOf(max.weeklyLaneRank)*2))));
                    imageView.startAnimation(animation);

                    s1_text1.setText(ranking.weeklyLaneRank);

                    // Only the suffix from getSuperScript is raised, because s1_text1 already
                    // shows the number itself.
                    SpannableStringBuilder wordtoSpan = new SpannableStringBuilder(getSuperScript(Integer.parseInt(ranking.weeklyLaneRank)));
                    wordtoSpan.setSpan(new SuperscriptSpan(), 0, wordtoSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s1_text2.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
                    s1_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1)
                            +" "+Integer.valueOf(max.weeklyLaneRank)*2 + " "+getResources().getString(R.string.ranking_sur_x_conductor_part_2));

                    s1_text5.setText(
                            getResources().getString(R.string.ranking_msg1_part1)
                            + (int) percentage(ranking.weeklyLaneRank,String.valueOf(Integer.valueOf(max.weeklyLaneRank)*2))
                                    + getResources().getString(R.string.ranking_msg1_part2));
                    s1_text6.setText(getResources().getString(R.string.ranking_msg2_part1));

                    // A previous rank of "0" means there is nothing to compare with, so the change
                    // line is hidden. Its text is still computed below.
                    if (ranking.prevLaneRank.equals("0")){
                        s1_text6.setVisibility(View.INVISIBLE);
                        s1_text7.setVisibility(View.INVISIBLE);
                    } else {
                        s1_text6.setVisibility(View.VISIBLE);
                        s1_text7.setVisibility(View.VISIBLE);
                    }

                    // With previous 5 and weekly 3, lostWon gives won and the count is abs(3 - 5)
                    // = 2.
                    s1_text7.setText(
                            lostWon(ranking.prevLaneRank,ranking.weeklyLaneRank)
                            + Math.abs(Integer.valueOf(ranking.weeklyLaneRank)-Integer.valueOf(ranking.prevLaneRank))
                            + getResources().getString(R.string.ranking_msg2_part2));

                    // Green marks a gain or no change (previous minus weekly is at least 0), and
                    // red marks a drop. This matches lostWon, so the wording and the color agree.
                    if (places(ranking.prevLaneRank, String.valueOf(Integer.valueOf(ranking.weeklyLaneRank))) >= 0) {
                        s1_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                        s1_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                    } else {
                        s1_text6.setTextColor(getResources().getColor(R.color.red));
                        s1_text7.setTextColor(getResources().getColor(R.color.red));
                    }
                }


                if (!ranking.weeklyFleetLaneRank.equals("0")) {
                    // Unlike the lane block, the fleet total is the top fleet rank itself, not
                    // doubled.
                    TranslateAnimation animation2 = new TranslateAnimation(
                            0.0f, mLeft(ranking.weeklyFleetLaneRank,String.valueOf(Integer.valueOf(max.weeklyFleetLaneRank))), 0.0f, 0.0f);
                    animation2.setDuration(1200);
                    animation2.setFillAfter(true);
                    imageView2.setImageDrawable(getCarDrawable((int) percentage(ranking.weeklyFleetLaneRank, max.weeklyFleetLaneRank)));
                    imageView2.startAnimation(animation2);

                    s2_text1.setText(ranking.weeklyFleetLaneRank);

                    // The HTML <sup> text set two lines below replaces this spannable, so that
                    // text is what stays on screen.
                    SpannableStringBuilder wordtoSpan = new SpannableStringBuilder(getSuperScript(Integer.parseInt(ranking.weeklyFleetLaneRank)));
                    wordtoSpan.setSpan(new SuperscriptSpan(), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s2_text2.setText(wordtoSpan, TextView.BufferType.SPANNABLE);

                    s2_text2.setText(Html.fromHtml("<sup>" + getSuperScript(Integer.parseInt(ranking.weeklyFleetLaneRank)) + "</sup>"));


                    s2_text3.setText(getResources().getString(R.string.ranking_sur_x_conductor_part_1)+
                            " " + Integer.valueOf(max.weeklyFleetLaneRank) + " "+getResources().getString(R.string.ranking_sur_x_conductor_part_2));

                    s2_text5.setText(getResources().getString(R.string.ranking_msg1_part1) +
                            (int)percentage(ranking.weeklyFleetLaneRank,String.valueOf(Integer.valueOf(max.weeklyFleetLaneRank)))
                            + getResources().getString(R.string.ranking_msg1_part2));

                    s2_text6.setText(getResources().getString(R.string.ranking_msg2_part1));
                    if (ranking.prevFleetLaneRank.equals("0")) {
                        s2_text6.setVisibility(View.INVISIBLE);
                        s2_text7.setVisibility(View.INVISIBLE);
                    } else {
                        s2_text6.setVisibility(View.VISIBLE);
                        s2_text7.setVisibility(View.VISIBLE);
                    }

                    s2_text7.setText(lostWon(ranking.prevFleetLaneRank,ranking.weeklyFleetLaneRank) +
                            Math.abs(Integer.valueOf(ranking.weeklyFleetLaneRank)-Integer.valueOf(ranking.prevFleetLaneRank)) +
                            getResources().getString(R.string.ranking_msg2_part2));

                    if (places(ranking.prevFleetLaneRank, String.valueOf(Integer.valueOf(ranking.weeklyFleetLaneRank))) >= 0) {
                        s2_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                        s2_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                    } else {
                        s2_text6.setTextColor(getResources().getColor(R.color.red));
                        s2_text7.setTextColor(getResources().getColor(R.color.red));
                    }
                }
                else {
                    // A fleet rank of "0" hides only the fleet section; the lane block and the
                    // team update below still run.
                    hide1.setVisibility(View.INVISIBLE);
                    hide2.setVisibility(View.INVISIBLE);
                    hide3.setVisibility(View.INVISIBLE);
                }

                // The last argument tells RankingUtils.updateTeams whether a nonzero fleet rank
                // exists.
                RankingUtils.updateTeams(view, ranking, max, getActivity(), getActivity().getWindowManager().getDefaultDisplay(), !ranking.fleetRank.equals("0"));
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

    // Horizontal offset of the car marker, derived from the rank percentage and screen width
    private float mLeft(String part, String total){
        // The full display width in pixels from getSize is the base for the offset.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        float percentage = percentage(part,total);

        double data = (double) ((screenWidth * percentage) /100);
        Double d = new Double(data);
        Float screenMargin = d.floatValue();

        // The cast applies only to (100 - percentage), so the scaling uses integer division.
        // Example: at 30 percent, (int)70 * 85 / 100 = 59 dp. At density 2.0 that is 118 px, and
        // with a 1080 px screen the margin is 324, so the result is 1080 - 324 - 118 = 638 px.
        float TransformWidth = (int) (100-percentage)*85/100;
        float TransformWidth2 = dpToPx((int) TransformWidth);
        return screenWidth - screenMargin - TransformWidth2;
    }

    /**
     * Uses the system display density and truncates toward zero; 59 dp at density 2.75 gives
     * 162.25, which becomes 162 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    /**
     * Picks the ordinal suffix string for a rank from its last digit.
     */
    private String getSuperScript(int rank){
        String data = String.valueOf(rank).substring(String.valueOf(rank).length() - 1);
        LogUtils.LOGE(getClass().getSimpleName(), data);
        String superscript;
        // Only ranks up to 9 get a special suffix: a last digit of 1, 2 or 3 maps to first, second
        // or third. Every rank of 10 or more, including 21, and every other digit such as 0 gets
        // xth.
        if (rank<=9) {
           if (data.equals("1")) {
                superscript = getResources().getString(R.string.first);
            } else if (data.equals("2")) {
                superscript = getResources().getString(R.string.second);
            } else if (data.equals("3")) {
                superscript = getResources().getString(R.string.third);
            } else superscript = getResources().getString(R.string.xth);
        } else superscript = getResources().getString(R.string.xth);
        return superscript;
    }

    /**
     * The numerator is cast to float before dividing, so "3" over "10" gives 30.0 rather than 0. A
     * total of "0" produces infinity or NaN instead of an exception. Text that is not an integer
     * throws NumberFormatException.
     */
    private float percentage(String part, String total){
        float percent;
        percent = (float) Integer.valueOf(part)/Integer.valueOf(total) * 100;
        LogUtils.LOGE("per", String.valueOf(percent));
       return percent;
    }

    /**
     * Ties count as won, because places returns 0 for an unchanged rank.
     */
    private String lostWon(String prevRank,String weeklyRank){
        if (places(prevRank,weeklyRank)>=0){
            return getResources().getString(R.string.won);
        }
        else {
            return getResources().getString(R.string.lost);
        }
    }

    /**
     * A lower rank number is better, so a positive result means places gained. For example,
     * previous 5 and weekly 3 gives 2.
     */
    private int places(String prevRank,String weeklyRank){
        return Integer.valueOf(prevRank)-Integer.valueOf(weeklyRank);
    }

    /**
     * Thresholds are inclusive upper bounds: up to 33 gives very happy, 34 to 50 smile, 51 to 75
     * normal, and anything above 75, including infinity cast to int, gives red.
     */
    private Drawable getCarDrawable(int percent){
        Drawable car;
        if (percent<=33){
            car = getResources().getDrawable(R.drawable.car_very_happy);
        } else if (percent<=50){
            car = getResources().getDrawable(R.drawable.car_smile);
        } else if (percent<=75){
            car = getResources().getDrawable(R.drawable.car_normal);
        }else{
            car = getResources().getDrawable(R.drawable.car_red);
        }
        return car;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Skips redraws while the fragment is detached, since updateView and updateList both need
        // the activity for resources and the display.
        if (getActivity() != null) {
            if (key.equals(RANKING)) {
                updateView(rootView);
            }

            if (key.equals("friends_ranking")){
                updateList();
            }
        }
    }

}
