/*
 * Shows the user's weekly braking and fleet braking ranks, read as JSON from shared preferences,
 * above a friends list. The fragment listens for preference changes from onCreateView until
 * onDestroyView, re-running updateView when the "Ranking" key changes and updateList when
 * "friends_ranking" changes. updateView parses the JSON with Gson. For each section it either
 * fills in the rank, its ordinal suffix, the total, a percentage and the change since the previous
 * rank while sliding a car icon to an offset derived from the percentage, or it shows a no-data
 * message. The share button turns the general view into a bitmap for ImageUtils.shareToFb.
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
import com.brasadex.elliscar.ui.Ranking.RankingAPI.FriendRank;
import com.brasadex.elliscar.utils.ImageUtils;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class BrakingFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Request code passed to requestPermissions when the storage write permission is missing, so
     * the permission result can be matched to this request.
     */
    static final int PERMISSION_STORAGE = 1024;

    /**
     * Preference key holding the ranking JSON; used both to read it in updateView and to pick out
     * the matching change callbacks.
     */
    private static final String RANKING =
            "Ranking";
    ImageView imageView;
    ImageView imageView2;
    TextView s1_text1;
    TextView s1_text2;
    TextView s1_text3;
    TextView s1_text5;
    TextView s1_text6;
    TextView s1_text7;
    TextView s2_text1;
    TextView s2_text2;
    TextView s2_text3;
    TextView s2_text5;
    TextView s2_text6;
    TextView s2_text7;
    /**
     * hide1, hide2 and hide3 are hidden as a group when the fleet braking rank is "0", and
     * together with the other views by hideViews.
     */
    TextView hide1;
    ConstraintLayout hide2;
    LinearLayout hide3;
    Button shareBtn;
    LinearLayout generalView;
    SessionManager sessionManager;
    RelativeLayout content;
    TextView noData;
    private View view;
    private LoginButton login;
    private static final String FONTS_FOLDER = "fonts/";
    private ListView listView;
    private FriendsAdapter friendsAdapter;
    /**
     * Picture URL given to every placeholder friend entry.
     */
    String image = "http://i.imgur.com/DvpvklR.png";
    /**
     * Backing list of friendsAdapter; makeData reorders this same list in place.
     */
    private ArrayList<Friend> friends;

    public BrakingFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroyView, so preference callbacks stop once the
        // view is torn down.
        SharedPreferencesUtils.newInstance(getActivity()).registerOnSharedPreferenceChangeListener(this);
        return inflater.inflate(R.layout.fragment_braking, container, false);
    }

    @Override
    public void onDestroyView() {
        SharedPreferencesUtils.newInstance(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionManager = new SessionManager(FacebookSdk.getApplicationContext());
        // Kept because onSharedPreferenceChanged later passes it to updateView.
        this.view = view;
        // initViews must run before updateView, which reads every widget field that initViews
        // assigns.
        initViews(view);
        updateView(view);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the write permission, this tap only requests it; an image is shared on a
                // tap made after the permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_STORAGE);
                } else {
                    shareImage(generalView);
                }

            }
        });

        // The first entry of the fonts array names the asset under fonts/ used for the share
        // button, so the array must not be empty.
        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        AssetManager assets = getActivity().getAssets();
        Typeface p = Typeface.createFromAsset(assets, FONTS_FOLDER + fonts[0]);
        shareBtn.setTypeface(p);

        // Placeholder entries shown until real friend rankings are available
        friends = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            friends.add(new Friend("1", "Jane", "Doe", image));
        }
        // The fragment and the adapter hold the same list, so later changes to friends show up
        // when the rows are redrawn.
        friendsAdapter = new FriendsAdapter(getActivity(), friends);

        listView = view.findViewById(R.id.listview_braking);
        listView.setAdapter(friendsAdapter);

        // Applies any friends ranking already stored; later changes arrive through
        // onSharedPreferenceChanged.
        updateList();


    }

    /**
     * Copies weeklyRank onto each friend whose id matches ignoring case, then sorts. Example:
     * friend id "A1" and a data entry "a1" with weeklyRank "4" give rank1 = rank2 = "4". When
     * several entries match the same friend, the last one wins.
     */
    private void makeData(ArrayList<FriendRank> data) {
        for (int i = 0; i < friends.size(); i++) {
            for (int x = 0; x < data.size(); x++) {
                if (friends.get(i).id.equalsIgnoreCase(data.get(x).id)) {
                    friends.get(i).rank1 = data.get(x).weeklyRank;
                    friends.get(i).rank2 = data.get(x).weeklyRank;
                }
            }
        }

        // Uses Friend.compareTo, which puts higher numeric rank1 values first and treats a friend
        // with a null rank1 as equal to any other.
        Collections.sort(friends);
    }

    /**
     * Looks up every widget field used by updateView, shareImage and the visibility helpers; it
     * must run once for each new view before those methods.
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

        // Same font as the share button, applied to the no-data message.
        String[] fonts = getActivity().getResources().getStringArray(R.array.fonts);
        AssetManager assets = getActivity().getAssets();
        Typeface p = Typeface.createFromAsset(assets, FONTS_FOLDER + fonts[0]);
        noData.setTypeface(p);
        // The first three texts of each section are set to black here; the change texts get green
        // or red later in updateView.
        s1_text1.setTextColor(getResources().getColor(R.color.black));
        s1_text2.setTextColor(getResources().getColor(R.color.black));
        s1_text3.setTextColor(getResources().getColor(R.color.black));

        s2_text1.setTextColor(getResources().getColor(R.color.black));
        s2_text2.setTextColor(getResources().getColor(R.color.black));
        s2_text3.setTextColor(getResources().getColor(R.color.black));

    }

    /**
     * Captures the view's current drawing as a bitmap. Bitmap.createBitmap copies the cache before
     * caching is turned off, because disabling the drawing cache discards the cached bitmap.
     */
    private void shareImage(LinearLayout v1) {

        v1.setDrawingCacheEnabled(true);

        //build drawing cache

        v1.buildDrawingCache();

        //get the bitmap
        Bitmap bm = Bitmap.createBitmap(v1.getDrawingCache());

        //disable drawing cache
        v1.setDrawingCacheEnabled(false);
        ImageUtils.shareToFb(getActivity(), bm);
    }

    /**
     * INVISIBLE rather than GONE keeps these views' space in the layout, so nothing shifts when
     * showViews brings them back.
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
        // An absent key yields "", for which Gson returns null, so the first check below fails and
        // the no-data state is shown.
        String str = SharedPreferencesUtils.getStringPrefs(RANKING, "");

        Gson gson = new Gson();
        RankingResponse rankingResponse = gson.fromJson(str, RankingResponse.class);

        // Requires the stored string, a parsed response, a maxRanks list and no error flag; if any
        // is missing, the outer else shows the no-data state.
        if (str != null && rankingResponse != null && rankingResponse.getMaxRanks() != null && !rankingResponse.isError()) {
            // Both lists must be non-empty; otherwise the inner else shows the same no-data state.
            if (rankingResponse.getMaxRanks().size() > 0 && rankingResponse.getRanking() != null && rankingResponse.getRanking().size() > 0) {
                noData.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                showViews();
                // The first maxRanks entry supplies the totals that ranks are divided by, and the
                // user's own ranks come from the first ranking entry.
                RankingModel maxRanks = rankingResponse.getMaxRanks().get(0);
                // Both maxRanks and ranking are size-checked above, so get(0) is safe.
                RankingModel myRanks = rankingResponse.getRanking().get(0);

                // A braking rank of "0" shows the message and hides the views, but the fleet
                // section below is still evaluated.
                if (myRanks.weeklyBrakingRank.equals("0")) {
                    noData.setVisibility(View.VISIBLE);
                    noData.setText(getResources().getString(R.string.ranking_no_data));
                    content.setVisibility(View.INVISIBLE);
                    hideViews();
                } else {
                    // The braking total is twice maxRanks.weeklyBrakingRank. Example: rank "5"
                    // with max "10" gives a total of 20, so per returns 25 and the car slides to
                    // mLeft's offset for 25%.
                    TranslateAnimation animate = new TranslateAnimation(
                            0,
                            mLeft(myRanks.weeklyBrakingRank, String.valueOf(Integer.valueOf(maxRanks.weeklyBrakingRank) * 2)),
                            0,
                            0);
                    animate.setDuration(1200);
                    animate.setFillAfter(true);
                    // The same percentage picks the car icon; 25 selects car_very_happy.
                    imageView.setImageDrawable(getCarDrawable((int) per(myRanks.weeklyBrakingRank, String.valueOf(Integer.valueOf(maxRanks.weeklyBrakingRank) * 2))));
                    imageView.startAnimation(animate);
                    s1_text1.setText(myRanks.weeklyBrakingRank);
                    // The ordinal suffix is superscripted across its whole length; rank 2, for
                    // example, gives the R.string.second text.
                    SpannableStringBuilder str1 = new SpannableStringBuilder(getSuperScript(Integer.parseInt(myRanks.weeklyBrakingRank)));
                    str1.setSpan(new SuperscriptSpan(), 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s1_text2.setText(str1, TextView.BufferType.SPANNABLE);
                    // Shows the doubled total, for example 20 for a max of "10".
                    s1_text3.setText(
                            getResources().getString(R.string.ranking_sur_x_conductor_part_1) + " " +
                                    Integer.valueOf(maxRanks.weeklyBrakingRank) * 2 + " " +
                                    getResources().getString(R.string.ranking_sur_x_conductor_part_2)
                    );

                    // The percentage is truncated to an int for the message, for example 25 for
                    // rank 5 of 20.
                    s1_text5.setText(getResources().getString(R.string.ranking_msg1_part1)
                            + (int) per(myRanks.weeklyBrakingRank, String.valueOf(Integer.valueOf(maxRanks.weeklyBrakingRank) * 2)) + getResources().getString(R.string.ranking_msg1_part2));

                    s1_text6.setText(getResources().getString(R.string.ranking_msg2_part1));

                    // A previous rank of "0" hides only the change text; s1_text6 stays visible.
                    if (myRanks.prevBrakingRank.equals("0")) {
                        s1_text7.setVisibility(View.INVISIBLE);
                    } else {
                        s1_text7.setVisibility(View.VISIBLE);
                    }
                    // lostWon picks the word, followed by the absolute difference. Example:
                    // previous "8" and current "5" give places 3, so the won text is followed by
                    // 3.
                    s1_text7.setText(lostWon(myRanks.prevBrakingRank, myRanks.weeklyBrakingRank) + Math.abs((Integer.valueOf(myRanks.weeklyBrakingRank) - Integer.valueOf(myRanks.prevBrakingRank))) + getResources().getString(R.string.ranking_msg2_part2));

                    // Green when the rank number fell or stayed the same (previous minus current
                    // >= 0), red when it rose.
                    if (places(myRanks.prevBrakingRank, String.valueOf(Integer.valueOf(myRanks.weeklyBrakingRank))) >= 0) {
                        s1_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                        s1_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                    } else {
                        s1_text6.setTextColor(getResources().getColor(R.color.red));
                        s1_text7.setTextColor(getResources().getColor(R.color.red));
                    }
                }
                // The fleet totals use maxRanks.weeklyFleetBrakingRank directly, without doubling.
                // Example: rank "3" of max "12" gives 25 percent.
                if (!myRanks.weeklyFleetBrakingRank.equals("0")) {
                    TranslateAnimation animate2 = new TranslateAnimation(
                            0,
                            mLeft(myRanks.weeklyFleetBrakingRank, String.valueOf(Integer.valueOf(maxRanks.weeklyFleetBrakingRank))),
                            0,
                            0);
                    animate2.setDuration(1200);
                    animate2.setFillAfter(true);
                    imageView2.setImageDrawable(getCarDrawable((int) per(myRanks.weeklyFleetBrakingRank, maxRanks.weeklyFleetBrakingRank)));
                    imageView2.startAnimation(animate2);
                    s2_text1.setText(myRanks.weeklyFleetBrakingRank);
                    SpannableStringBuilder str2 = new SpannableStringBuilder(getSuperScript(Integer.parseInt(myRanks.weeklyFleetBrakingRank)));
                    str2.setSpan(new SuperscriptSpan(), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s2_text2.setText(str2, TextView.BufferType.SPANNABLE);
                    // This HTML superscript text replaces the spannable set just above, so it is
                    // the text that is displayed.
                    s2_text2.setText(Html.fromHtml("<sup>" + getSuperScript(Integer.parseInt(myRanks.weeklyFleetBrakingRank)) + "</sup>"));
                    s2_text3.setText(
                            getResources().getString(R.string.ranking_sur_x_conductor_part_1) + " " +
                                    Integer.valueOf(maxRanks.weeklyFleetBrakingRank) + " " +
                                    getResources().getString(R.string.ranking_sur_x_conductor_part_2)
                    );
                    s2_text5.setText(getResources().getString(R.string.ranking_msg1_part1)
                            + (int) per(myRanks.weeklyFleetBrakingRank, String.valueOf(Integer.valueOf(maxRanks.weeklyFleetBrakingRank))) + getResources().getString(R.string.ranking_msg1_part2));
                    s2_text6.setText(getResources().getString(R.string.ranking_msg2_part1));
                    // Unlike the braking section, a previous fleet rank of "0" hides both the
                    // label and the change text.
                    if (myRanks.prevFleetBrakingRank.equals("0")) {
                        s2_text6.setVisibility(View.INVISIBLE);
                        s2_text7.setVisibility(View.INVISIBLE);
                    } else {
                        s2_text6.setVisibility(View.VISIBLE);
                        s2_text7.setVisibility(View.VISIBLE);
                    }
                    s2_text7.setText(lostWon(myRanks.prevFleetBrakingRank, myRanks.weeklyFleetBrakingRank) + Math.abs((Integer.valueOf(myRanks.weeklyFleetBrakingRank) - Integer.valueOf(myRanks.prevFleetBrakingRank))) + getResources().getString(R.string.ranking_msg2_part2));
                    if (places(myRanks.prevFleetBrakingRank, String.valueOf(Integer.valueOf(myRanks.weeklyFleetBrakingRank))) >= 0) {
                        s2_text6.setTextColor(getResources().getColor(R.color.aviva_green));
                        s2_text7.setTextColor(getResources().getColor(R.color.aviva_green));
                    } else {
                        s2_text6.setTextColor(getResources().getColor(R.color.red));
                        s2_text7.setTextColor(getResources().getColor(R.color.red));
                    }
                } else {
                    // A fleet rank of "0" hides the hide1 to hide3 group, while the braking views
                    // keep whatever state was set above.
                    hide1.setVisibility(View.INVISIBLE);
                    hide2.setVisibility(View.INVISIBLE);
                    hide3.setVisibility(View.INVISIBLE);

                }
                // Runs whenever both lists are non-empty, even when a rank is "0"; the last
                // argument tells RankingUtils whether fleetRank is nonzero.
                RankingUtils.updateTeams(
                        view,
                        myRanks,
                        maxRanks,
                        getActivity(),
                        getActivity().getWindowManager().getDefaultDisplay(),
                        !myRanks.fleetRank.equals("0"));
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


    TextView title1;

    // Horizontal offset of the car image for the given rank relative to the total
    private float mLeft(String rank1, String rank2) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        float perc = per(rank1, rank2);
        float a = width;
        // Example: a screen width of 1080 px and perc 25 give 1080 − 270 − dpToPx(75 × 85 / 100 =
        // 63); at density 3 that is 189, leaving 621 px. The (int) cast applies to 100 − perc
        // before the integer multiply and divide.
        return a - new Double(a * perc / 100).floatValue() - dpToPx((int) (100 - perc) * 85 / 100);
    }

    /**
     * Scales by the system display density and truncates; for example, 63 dp at density 2.75 gives
     * 173 px (from 173.25).
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Picks the ordinal suffix resource from the last digit, but only for values up to 9: 1, 2 and
     * 3 get first, second and third. Every other value, including 11, 21 and 22, gets xth.
     */
    private String getSuperScript(int i) {
        String text = String.valueOf(i).substring(String.valueOf(i).length() - 1);
        LogUtils.LOGE(getClass().getSimpleName(), text);
        if (i <= 9) {
            if (text.equals("1")) {
                return getResources().getString(R.string.first);
            } else if (text.equals("2")) {
                return getResources().getString(R.string.second);
            } else if (text.equals("3")) {
                return getResources().getString(R.string.third);
            } else {
                return getResources().getString(R.string.xth);
            }
        } else {
            return getResources().getString(R.string.xth);
        }
    }

    /**
     * Returns from divided by to, times 100, computed in float; "5" and "20" give 25.0. A
     * non-numeric string throws NumberFormatException, and a "0" divisor gives infinity or NaN
     * rather than an exception.
     */
    private float per(String from, String to) {
        LogUtils.LOGE("per", String.valueOf(((float) Integer.valueOf(from) / Integer.valueOf(to) * 100)));
        return ((float) Integer.valueOf(from) / Integer.valueOf(to)) * 100;
    }


    /**
     * Returns won when places is zero or positive, so an unchanged rank counts as won.
     */
    private String lostWon(String from, String to) {
        if (places(from, to) >= 0) {
            return getResources().getString(R.string.won);
        } else {
            return getResources().getString(R.string.lost);
        }
    }

    /**
     * Previous minus current, so a positive result means the rank number got smaller; "8" and "5"
     * give 3.
     */
    private int places(String from, String to) {
        return Integer.valueOf(from) - Integer.valueOf(to);
    }

    /**
     * Thresholds on the truncated percentage: up to 33 gives very happy, 34–50 smile, 51–75
     * normal, and above 75 red.
     */
    private Drawable getCarDrawable(int i) {
        if (i <= 33) {
            return getResources().getDrawable(R.drawable.car_very_happy);
        } else if (i <= 50) {
            return getResources().getDrawable(R.drawable.car_smile);
        } else if (i <= 75) {
            return getResources().getDrawable(R.drawable.car_normal);
        } else {
            return getResources().getDrawable(R.drawable.car_red);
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
     * Reads "friends_ranking"; when the key is absent, nothing changes. When the string parses as
     * a JSON object the list view is hidden; on a JSONException the trace is printed and the list
     * is left as it is.
     */
    private void updateList() {
        String data = SharedPreferencesUtils.getStringPrefs("friends_ranking", null);
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                FriendRank result = gson.fromJson(data, FriendRank.class);
                listView.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Skips callbacks that arrive while the fragment has no activity, since updateView depends
        // on getActivity().
        if (getActivity() != null) {
            if (key.equals(RANKING)) {
                updateView(view);
            }
            if (key.equals("friends_ranking")) {
                updateList();
            }
        }
    }
}
