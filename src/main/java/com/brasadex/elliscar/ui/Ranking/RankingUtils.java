/*
 * Fills the team ranking section of a ranking layout from two RankingModel objects, whose rank
 * fields are numeric strings parsed with Integer.valueOf. The user's fleetRank is divided by the
 * second model's fleetRank and multiplied by 100. That percentage picks the car image, sets the
 * car's horizontal slide distance (computed in mLeft from the screen width) and appears in one
 * message. places and lostWon compare the previous and current rank numbers to choose the
 * "won"/"lost" wording and a green or red colour.
 */
package com.brasadex.elliscar.ui.Ranking;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.SuperscriptSpan;
import android.view.Display;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brasadex.elliscar.InfoAlertDialog;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.beaconModel.RankingModel;

public class RankingUtils {

    private static final String TAG = "RankingUtils";
    private static final String FONTS_FOLDER = "fonts/";

    /**
     * The info icon's click listener is set whether or not hasTeams is true. When hasTeams is
     * true, fleetRank, the second model's fleetRank and prevFleetRank must parse as integers, or a
     * NumberFormatException is thrown.
     */
    public static void updateTeams(View childLayout, RankingModel fleetRanking, RankingModel fleetEllisAvg, Context mContext, Display display, boolean hasTeams) {

        TextView teamsTitle = childLayout.findViewById(R.id.teams_title);
        LinearLayout teams1 = childLayout.findViewById(R.id.teams_1);
        ConstraintLayout teams2 = childLayout.findViewById(R.id.teams_2);
        LinearLayout teams3 = childLayout.findViewById(R.id.teams_3);
        LinearLayout teams4 = childLayout.findViewById(R.id.teams_4);

        ImageView info = childLayout.findViewById(R.id.ranking_info);

        info.setOnClickListener(v -> {
            String title = mContext.getResources().getString(R.string.ranking_info_title);

            String text = mContext.getResources().getString(R.string.ranking_info);

            InfoAlertDialog dialog = new InfoAlertDialog(mContext, title, text);
            dialog.show();
        });

        if (!hasTeams) {
            teamsTitle.setText(mContext.getResources().getString(R.string.ranking_no_teams));
            teams1.setVisibility(View.GONE);
            teams2.setVisibility(View.GONE);
            teams3.setVisibility(View.GONE);
            teams4.setVisibility(View.GONE);
        } else {

            teamsTitle.setText(mContext.getResources().getString(R.string.ranking_classement_teams));
            TextView s3t1 = childLayout.findViewById(R.id.s3_text1);
            TextView s3t2 = childLayout.findViewById(R.id.s3_text2);
            TextView s3t3 = childLayout.findViewById(R.id.s3_text3);

            TextView s3t5 = childLayout.findViewById(R.id.s3_text5);
            TextView s3t6 = childLayout.findViewById(R.id.s3_text6);
            TextView s3t7 = childLayout.findViewById(R.id.s3_text7);
            ImageView car3 = childLayout.findViewById(R.id.imageView3);

            s3t1.setTextColor(mContext.getResources().getColor(R.color.black));
            s3t2.setTextColor(mContext.getResources().getColor(R.color.black));
            s3t3.setTextColor(mContext.getResources().getColor(R.color.black));

            // Slides the car from its place to the mLeft offset over 1200 ms. setFillAfter(true)
            // keeps it at the end position once the animation stops.
            TranslateAnimation animationH = new TranslateAnimation(0.0f, mLeft(fleetRanking.fleetRank, String.valueOf(Integer.valueOf(fleetEllisAvg.fleetRank)), display),
                    0.0f, 0.0f);
            animationH.setDuration(1200);
            animationH.setFillAfter(true);
            // The percentage is truncated to an int. For example, rank 5 of 20 gives 25.0, then
            // 25, which selects car_very_happy.
            car3.setImageDrawable(getCarDrawable((int) percentage(fleetRanking.fleetRank, fleetEllisAvg.fleetRank), mContext));
            car3.startAnimation(animationH);

            s3t1.setText(fleetRanking.fleetRank);
            SpannableStringBuilder cs = new SpannableStringBuilder(getSuperScript(Integer.parseInt(fleetRanking.fleetRank), mContext));
            cs.setSpan(new SuperscriptSpan(), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s3t2.setText(cs, TextView.BufferType.SPANNABLE);
            // This Html.fromHtml text replaces the spannable set just above, so the suffix on
            // screen is raised by the <sup> tag.
            s3t2.setText(Html.fromHtml("<sup>" + getSuperScript(Integer.parseInt(fleetRanking.fleetRank), mContext) + "</sup>"));
            s3t3.setText(mContext.getResources().getString(R.string.ranking_sur_x_conductor_part_1) + " " + Integer.valueOf(fleetEllisAvg.fleetRank) + " " + mContext.getResources().getString(R.string.ranking_sur_x_conductor_part_2));

            // Example: rank 5 of 20 puts 25 between the two message parts.
            s3t5.setText(mContext.getResources().getString(R.string.ranking_msg1_part1) + (int) percentage(fleetRanking.fleetRank, String.valueOf(Integer.valueOf(fleetEllisAvg.fleetRank))) + mContext.getResources().getString(R.string.ranking_msg1_part2));


            s3t6.setText(mContext.getResources().getString(R.string.ranking_msg2_part1));
            // Only s3t7's visibility depends on this check; its text and colour below are still
            // set when prevFleetRank is "0".
            if (fleetRanking.prevFleetRank.equals("0"))
                s3t7.setVisibility(View.INVISIBLE);
            // A smaller rank number is treated as a gain. Example: previous 8 and current 5 give
            // places 3, which is at least 0, so the text is "won" plus |5-8| = 3 and both texts
            // turn green.
            s3t7.setText(lostWon(String.valueOf(Integer.valueOf(fleetRanking.prevFleetRank)), fleetRanking.fleetRank, mContext) + Math.abs(Integer.valueOf(fleetRanking.fleetRank) - Integer.valueOf(fleetRanking.prevFleetRank)) + mContext.getResources().getString(R.string.ranking_msg2_part2));
            if (places(String.valueOf(Integer.valueOf(fleetRanking.prevFleetRank)), fleetRanking.fleetRank) >= 0) {
                s3t6.setTextColor(mContext.getResources().getColor(R.color.aviva_green));
                s3t7.setTextColor(mContext.getResources().getColor(R.color.aviva_green));
            } else {
                s3t6.setTextColor(mContext.getResources().getColor(R.color.red));
                s3t7.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }

    }

    /**
     * The last digit is checked only for numbers up to 9: 1, 2 and 3 get the first, second and
     * third strings. Every number from 10 up, including 11 and 21, gets the xth string.
     */
    private static String getSuperScript(int num, Context mContext) {
        String superscript = "";
        String rankText = String.valueOf(num);

        String num2 = rankText.substring(rankText.length() - 1);

        if (num <= 9) {
            if (num2.equals("1"))
                superscript = mContext.getResources().getString(R.string.first);
            else if (num2.equals("2"))
                superscript = mContext.getResources().getString(R.string.second);
            else if (num2.equals("3"))
                superscript = mContext.getResources().getString(R.string.third);
            else
                superscript = mContext.getResources().getString(R.string.xth);
        } else
            superscript = mContext.getResources().getString(R.string.xth);

        return superscript;
    }

    private static float percentage(String user_rank, String fleetavg) {
        // The float cast comes before the division, which avoids integer division: "5" and "20"
        // give 5f/20*100 = 25.0. A total of "0" gives Infinity or NaN instead of an exception.
        float per = (float) Integer.valueOf(user_rank) / Integer.valueOf(fleetavg) * 100;
        LogUtils.LOGE("per", user_rank + " " + fleetavg + " " + per);
        return per;
    }

    private static float mLeft(String top, String bottom, Display display) {
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        float per = percentage(top, bottom);//Percentage of the rank relative to the total
        // The offset is width minus per% of width, minus a dp margin that shrinks as per grows.
        // The int cast applies only to (100-per), and the rest is integer math. Example: width
        // 1080 and per 25 give 1080-270 = 810, then 75*85/100 = 63 dp, which at density 3 is 189
        // px, so the result is 621.
        return width - new Double(width * per / 100).floatValue()-dpToPx((int)(100-per)*85/100);


    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than the app context's, and truncates the pixel
        // result toward zero.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private static Drawable getCarDrawable(int per, Context mContext) {
        // The bounds are inclusive: up to 33 is very happy, 34–50 smile, 51–75 normal, and
        // anything above 75 is red.
        if (per <= 33)
            return mContext.getResources().getDrawable(R.drawable.car_very_happy);
        else if (per <= 50)
            return mContext.getResources().getDrawable(R.drawable.car_smile);
        else if (per <=75)
            return mContext.getResources().getDrawable(R.drawable.car_normal);
        else
            return mContext.getResources().getDrawable(R.drawable.car_red);
    }

    private static int places(String prev, String curr) {
        // The result is positive when the current rank number is smaller than the previous one;
        // callers treat 0 or more as a gain.
        return Integer.valueOf(prev) - Integer.valueOf(curr);
    }


    private static String lostWon(String prev, String curr, Context mContext) {
        if (places(prev, curr) >= 0)
            return mContext.getResources().getString(R.string.won);
        else
            return mContext.getResources().getString(R.string.lost);
    }
}
