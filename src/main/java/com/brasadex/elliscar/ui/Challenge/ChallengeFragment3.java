/*
 * Shows the ranking table for one challenge, chosen as the third name in sorted order among the
 * distinct challenge names in JSON kept in shared preferences. Once the view exists, the
 * RecyclerView gets a vertical layout, the stored JSON is parsed with Gson, the user's team name
 * is recorded, and fillTeamRanking builds the display rows that a ChallengeRankingAdapter renders.
 * The rows are one description row for the challenge, a column-label row when the top entry has
 * rank 1, and one row per entry with a nonzero rank. The row list is a static field, so every
 * instance of this class fills the same list object.
 */
package com.brasadex.elliscar.ui.Challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.Challenge.ChallengeApi.ChallengeRanking;
import com.brasadex.elliscar.ui.Challenge.ChallengeApi.ChallengeResponse;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChallengeFragment3 extends Fragment {


    private static final String FONTS_FOLDER = "fonts/";
    private static final String TAG = ChallengeFragment3.class.getSimpleName();
    private static final String CHALLENGE = "Challenge";
    /**
     * Static, so there is one list for the class rather than one per fragment instance;
     * fillTeamRanking clears it before refilling and hands this same object to the adapter.
     */
    private static List<ChallengeRankingObject> teamRankingList = new ArrayList<>();
    RecyclerView rv;
    ChallengeRankingAdapter challengeAdapter;
    RelativeLayout content;
    /**
     * Team name of the user, taken from the parsed response; rows whose team name equals it are
     * built with an extra true argument.
     */
    String myTeam;
    /**
     * Root view kept from onViewCreated so initializeViews and fillTeamRanking can look up
     * children and get a Context.
     */
    private View view;

    public ChallengeFragment3() {
        // Required empty public constructor
    }


    /**
     * Inflates fragment_challenge_3 without attaching it; the fragment framework adds the returned
     * view to container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_challenge_3, container, false);
    }

    /**
     * Order matters: the view field is set first because initializeViews reads it, and rv must be
     * found and given its layout manager before updateView sets the adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        this.view = view;

        initializeViews();

        updateView(view);

    }


    /**
     * Returns how many places the entry moved, previousRank minus currentRank, so a climb is
     * positive: previous 5 and current 2 give 3, previous 2 and current 5 give -3. A previous rank
     * of 0 gives 0. Both strings must parse as integers, or Integer.valueOf throws
     * NumberFormatException.
     */
    private int places(String currentRank, String previousRank) {

        if (Integer.valueOf(previousRank) == 0 || Integer.valueOf(previousRank) - Integer.valueOf(currentRank) == 0) {
            return 0;
        } else {
            return Integer.valueOf(previousRank) - Integer.valueOf(currentRank);
        }

    }

    /**
     * Returns the direction of the move: 1 for a smaller (better) rank, -1 for a larger one, and 0
     * when unchanged or when previousRank is 0. Current 2 with previous 5 gives 1; current 7 with
     * previous 5 gives -1.
     */
    private int lostWon(String currentRank, String previousRank) {

        if (Integer.valueOf(previousRank) == 0 || Integer.valueOf(currentRank) - Integer.valueOf(previousRank) == 0) {
            return 0;
        } else {
            if (Integer.valueOf(currentRank) - Integer.valueOf(previousRank) > 0)
                return -1;
            else
                return 1;
        }

    }


    /**
     * Truncates a decimal string toward zero and returns it without a fraction: "12.9" becomes
     * "12" and "-3.7" becomes "-3". Values past the int range are clamped by Double.intValue, and
     * non-numeric text throws NumberFormatException.
     */
    private String doubleStringToIntString(String value) {


        return Integer.valueOf(Double.valueOf(value).intValue()).toString();

    }


    private void initializeViews() {

        content = view.findViewById(R.id.content);
        rv = view.findViewById(R.id.rv);
        // RecyclerView needs a layout manager before it can lay out any rows; LinearLayoutManager
        // stacks them vertically.
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));


    }


    /**
     * Builds the rows for challengeName from allRankings and installs a new adapter on rv. Rows
     * come in a fixed order: one description row from the first matching entry, then an optional
     * label row, then one row per ranked entry sorted by rank. If no entry matches, the list stays
     * empty and an empty adapter is set.
     */
    private void fillTeamRanking(String challengeName, ArrayList<ChallengeRanking> allRankings) {


        // Clearing first keeps rows from an earlier call out of this table, since the list is
        // static.
        teamRankingList.clear();

        // Maps display position, starting at 1, to entry, so entries with tied ranks still get
        // separate keys.
        HashMap<Integer, ChallengeRanking> ranking = new HashMap<>();
        List<ChallengeRanking> rankedList = new ArrayList<>();

        // Turns true once the description row is added, so only the first matching entry supplies
        // the challenge type, goal, topic and end date.
        boolean flag = false;

        for (int j = 0; j < allRankings.size(); j++) {

            String competition = allRankings.get(j).getChallengeName();

            if (competition.equals(challengeName)) {


                // Rank 0 is left out of the table. Entries that share a rank are all kept.
                if (Integer.valueOf(allRankings.get(j).getGeneralRank()) != 0)
                    rankedList.add(allRankings.get(j));

                if (!flag) {
                    // Type "1" builds a goal row with the target icon, whose template also fills
                    // XX with the goal; any other type builds a duration row with the chrono icon
                    // and no goal. Templates take CC for the challenge name, TT for the topic text
                    // and DD for the formatted end date.
                    if (allRankings.get(j).getType().equals("1")) {
                        String topic = allRankings.get(j).getTopic();
                        // Topics 8 to 13 inclusive use the alert wording of the template; every
                        // other topic uses the grade wording.
                        if (Integer.valueOf(topic) >= 8 && Integer.valueOf(topic) <= 13) {
                            teamRankingList.add(new ChallengeRankingObject(R.drawable.target, getResources().getString(R.string.challenge_goal),
                                    getResources().getString(R.string.challenge_text_goal_alert).replace("CC", challengeName)
                                            .replace("XX", allRankings.get(j).getGoal())
                                            .replace("TT", getTopicText(topic))
                                            .replace("DD", getStringDateFormatted(allRankings.get(j).getDatetimeEnd()))));

                        } else {

                            teamRankingList.add(new ChallengeRankingObject(R.drawable.target, getResources().getString(R.string.challenge_goal),
                                    getResources().getString(R.string.challenge_text_goal_grade).replace("CC", challengeName)
                                            .replace("XX", allRankings.get(j).getGoal())
                                            .replace("TT", getTopicText(topic))
                                            .replace("DD", getStringDateFormatted(allRankings.get(j).getDatetimeEnd()))));

                        }
                    } else {
                        String topic = allRankings.get(j).getTopic();
                        if (Integer.valueOf(topic) >= 8 && Integer.valueOf(topic) <= 13) {
                            teamRankingList.add(new ChallengeRankingObject(R.drawable.chrono, getResources().getString(R.string.challenge_duration),
                                    getResources().getString(R.string.challenge_text_duration_alert).replace("CC", challengeName)
                                            .replace("TT", getTopicText(topic))
                                            .replace("DD", getStringDateFormatted(allRankings.get(j).getDatetimeEnd()))));

                        } else {
                            teamRankingList.add(new ChallengeRankingObject(R.drawable.chrono, getResources().getString(R.string.challenge_duration),
                                    getResources().getString(R.string.challenge_text_duration_grade).replace("CC", challengeName)
                                            .replace("TT", getTopicText(topic))
                                            .replace("DD", getStringDateFormatted(allRankings.get(j).getDatetimeEnd()))));

                        }
                    }

                    flag = true;

                }
            }

        }


        // Sorted by rank, tied entries in their order, then keyed by display position from 1.
        Collections.sort(rankedList, (a, b) -> Integer.valueOf(a.getGeneralRank()).compareTo(Integer.valueOf(b.getGeneralRank())));
        for (int k = 0; k < rankedList.size(); k++) {
            ranking.put(k + 1, rankedList.get(k));
        }
        // Keys run from 1 to size with no gaps, so each lookup here finds an entry.
        for (int i = 1; i <= ranking.size(); i++) {

            if (ranking.get(i) != null) {

                // The four branches are tested in order: the user's team at rank 1, another team
                // at rank 1, the user's team at any other rank, then any other team. Rank-1 rows
                // carry the winner drawable, and rows for the user's team pass the extra true
                // argument.
                if (ranking.get(i).getTeamName().equals(myTeam) && Integer.valueOf(ranking.get(i).getGeneralRank()) == 1) {

                    // The label row of rank, team and value headings is added only when position 1
                    // holds a rank-1 entry; if the lowest rank present is above 1, the table has
                    // no label row.
                    if (i == 1) teamRankingList.add(new ChallengeRankingObject(getResources().getString(R.string.rank), getResources().getString(R.string.team), getResources().getString(R.string.value), -2, 0));
                    // The value column is the topic value truncated to an integer string; lostWon
                    // and places both compare the general rank with the previous rank.
                    teamRankingList.add(new ChallengeRankingObject(ranking.get(i).getGeneralRank(), myTeam, doubleStringToIntString(ranking.get(i).getValueOfTopic()),
                            R.drawable.winner, true,
                            lostWon(ranking.get(i).getGeneralRank(), ranking.get(i).getPreviousRank()),
                            places(ranking.get(i).getGeneralRank(),
                                    ranking.get(i).getPreviousRank())));

                } else if (Integer.valueOf(ranking.get(i).getGeneralRank()) == 1) {

                    if (i == 1) teamRankingList.add(new ChallengeRankingObject(getResources().getString(R.string.rank), getResources().getString(R.string.team), getResources().getString(R.string.value), -2, 0));
                    teamRankingList.add(new ChallengeRankingObject(ranking.get(i).getGeneralRank(), ranking.get(i).getTeamName(), doubleStringToIntString(ranking.get(i).getValueOfTopic()),
                            R.drawable.winner,
                            lostWon(ranking.get(i).getGeneralRank(), ranking.get(i).getPreviousRank()),
                            places(ranking.get(i).getGeneralRank(),
                                    ranking.get(i).getPreviousRank())));


                } else if (ranking.get(i).getTeamName().equals(myTeam)) {


                    // The user's team below rank 1 gets the true argument but no winner drawable.
                    teamRankingList.add(new ChallengeRankingObject(ranking.get(i).getGeneralRank(), myTeam, doubleStringToIntString(ranking.get(i).getValueOfTopic()),
                            true,
                            lostWon(ranking.get(i).getGeneralRank(), ranking.get(i).getPreviousRank()),
                            places(ranking.get(i).getGeneralRank(),
                                    ranking.get(i).getPreviousRank())));

                } else {


                    teamRankingList.add(new ChallengeRankingObject(ranking.get(i).getGeneralRank(), ranking.get(i).getTeamName(), doubleStringToIntString(ranking.get(i).getValueOfTopic()),
                            lostWon(ranking.get(i).getGeneralRank(), ranking.get(i).getPreviousRank()),
                            places(ranking.get(i).getGeneralRank(),
                                    ranking.get(i).getPreviousRank())));
                }

            }

        }


        // The adapter receives the static list object itself, and this new adapter replaces any
        // earlier one on rv.
        challengeAdapter = new ChallengeRankingAdapter(view.getContext(), teamRankingList);

        rv.setAdapter(challengeAdapter);


    }


    /**
     * Keeps the text before the first space, which Date.valueOf needs in yyyy-[m]m-[d]d form or it
     * throws IllegalArgumentException, then formats it as day without leading zero, short month
     * name and four-digit year, with the month name in the device's default locale.
     */
    private String getStringDateFormatted(String date) {

        date = date.split(" ")[0];
        Date date1 = Date.valueOf(date);
        SimpleDateFormat dt1 = new SimpleDateFormat("d MMM yyyy");
        return dt1.format(date1);

    }

    /**
     * Maps topic codes 8 to 13 to alert labels and 1 to 6 to plain labels; any other number, 7
     * included, falls to the general label. A non-integer string throws NumberFormatException.
     */
    private String getTopicText(String topic) {

        switch (Integer.valueOf(topic)) {

            case 8:
                return getResources().getString(R.string.challenge_speed_alert);
            case 9:
                return getResources().getString(R.string.challenge_acceleration_alert);
            case 10:
                return getResources().getString(R.string.challenge_braking_alert);
            case 11:
                return getResources().getString(R.string.challenge_lane_alert);
            case 12:
                return getResources().getString(R.string.challenge_inattention_alert);
            case 13:
                return getResources().getString(R.string.challenge_general_alert);
            case 1:
                return getResources().getString(R.string.challenge_speed);
            case 2:
                return getResources().getString(R.string.challenge_acceleration);
            case 3:
                return getResources().getString(R.string.challenge_braking);
            case 4:
                return getResources().getString(R.string.challenge_turning);
            case 5:
                return getResources().getString(R.string.challenge_lane);
            case 6:
                return getResources().getString(R.string.challenge_inattention);
            default:
                return getResources().getString(R.string.challenge_general);


        }


    }

    private void updateView(View view) {

        String gsonString = SharedPreferencesUtils.getStringPrefs("challenge_data", "");

        // Gson returns null for empty input, so the lines below rely on data having been stored
        // under challenge_data.
        ChallengeResponse challengeResponse = new Gson().fromJson(gsonString, ChallengeResponse.class);

        // Distinct challenge names in first-seen order; contains is checked before each add, so
        // each name appears once.
        List<String> competitionName = new ArrayList<>();

        for (int j = 0; j < challengeResponse.getChallengeRanking().size(); j++) {

            if (!competitionName.contains(challengeResponse.getChallengeRanking().get(j).getChallengeName())) {
                competitionName.add(challengeResponse.getChallengeRanking().get(j).getChallengeName());
            }

        }

        // Must be set before fillTeamRanking, which compares each team name against it.
        myTeam = challengeResponse.getMyTeamName();

        // Natural String order is case-sensitive, so names starting with an uppercase letter sort
        // before lowercase ones.
        Collections.sort(competitionName);

        // Index 2 picks the third name in sorted order: Delta, Alpha, Charlie, Bravo sort to
        // Alpha, Bravo, Charlie, Delta, giving Charlie. Fewer than three distinct names make get
        // throw IndexOutOfBoundsException.
        fillTeamRanking(competitionName.get(2), challengeResponse.getChallengeRanking());


    }


}
