/*
 * Builds a ranking table for one challenge from the challenge JSON stored in shared preferences
 * and shows it in a RecyclerView. onViewCreated stores the root view, initializeViews binds the
 * list, and updateView parses the JSON, sets myTeam and picks the alphabetically first challenge
 * name. fillTeamRanking then turns that challenge's entries into rows: one description row, an
 * optional column-title row, then one row per ranked team in ascending rank order. places,
 * lostWon, doubleStringToIntString, getTopicText and getStringDateFormatted convert the raw string
 * fields into the numbers and text those rows carry.
 */
package com.brasadex.elliscar.ui.Challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.Challenge.ChallengeApi.ChallengeRanking;
import com.brasadex.elliscar.ui.Challenge.ChallengeApi.ChallengeResponse;
import com.brasadex.elliscar.ui.common.BaseFragment;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeFragment1 extends BaseFragment {
    private static final String TAG = "ChallengeFragment1";
    private View view;
    private static final String FONTS_FOLDER = "fonts/";
    /**
     * This list is static, so every instance of this fragment shares it. fillTeamRanking clears it
     * before refilling, so rows do not pile up when the view is recreated.
     */
    private static List<ChallengeRankingObject> teamRankingList = new ArrayList<>();
    private static final String CHALLENGE="Challenge";
    /**
     * Bound in initializeViews; fillTeamRanking gives it a new adapter on every fill instead of
     * updating the old one.
     */
    RecyclerView rv;
    ChallengeRankingAdapter challengeAdapter;
    RelativeLayout content;
    /**
     * Team name taken from the parsed response. A ranking row whose team name equals it gets the
     * extra true argument, plus the winner icon when its rank is 1. It stays null until updateView
     * assigns it.
     */
    String myTeam;


    /**
     * Only inflates the layout. attachToRoot is false because the fragment framework adds the
     * returned view to the container itself. Lookups and data binding wait for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Order matters: initializeViews reads the view field set just above, and updateView ends
        // in fillTeamRanking, which needs rv and its layout manager to exist already.
        initializeViews();
        updateView(view);
    }

    // Places gained since the previous ranking; 0 when there is no previous rank
    private int places(String stringGeneral, String stringPrevious) {
        int general,previous,total;
        // A stored previous rank of 0 means the team had no earlier position, so no movement is
        // reported and the general rank is not parsed. Example: previous 5, general 3 gives 5 - 3
        // = 2 places gained. Previous 3, general 5 gives -2, so the result is signed and a drop is
        // negative.
        if (Integer.valueOf(stringPrevious)==0){
            total=0;
        }else {
            general = Integer.valueOf(stringGeneral);
            previous = Integer.valueOf(stringPrevious);
            if (previous - general == 0) {
                total = 0;
            } else {
                total = previous - general;
            }
        }

        return total;
    }
    // 1 if the team moved up, -1 if it moved down, 0 if unchanged or no previous rank
    private int lostWon(String stringGeneral, String stringPrevious) {
        int general,previous,total;
        if(Integer.valueOf(stringPrevious)==0) {
            total = 0;
        }else {
            general = Integer.valueOf(stringGeneral);
            previous = Integer.valueOf(stringPrevious);
            if ((general - previous) == 0) {
                total = 0;
            } else {
                // A larger rank number is a worse position, so a general rank above the previous
                // one means the team fell. Example: previous 4, general 6 gives 6 - 4 = 2 > 0, so
                // -1. Previous 6, general 4 gives -2, so 1. For any pair, the sign always matches
                // what places returns.
                if ((general - previous) > 0) {
                    total = -1;
                } else {
                    total = 1;
                }
            }
        }
        return total;
    }

    /**
     * Truncates toward zero rather than rounding, because intValue drops the fraction. "12.7"
     * gives 12 and then "12", "-3.9" gives "-3", and "40.0" loses its ".0". Text that is not a
     * number makes Double.valueOf throw NumberFormatException.
     */
    private String doubleStringToIntString(String number){
        int numberInt=Double.valueOf(number).intValue();
        return Integer.valueOf(numberInt).toString();
    }

    /**
     * Reads the view field, so it must run after onViewCreated has stored it. A
     * LinearLayoutManager built from a context alone stacks the ranking rows vertically.
     */
    private void initializeViews() {
        content = view.findViewById(R.id.content);
        rv= view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));
    }

    /**
     * Rebuilds the row list for one challenge name from the full ranking and installs a new
     * adapter; entries of other challenges are skipped. Output order is one description row built
     * from the first matching entry, then a column-title row if the best-placed entry has rank 1,
     * then every entry with a nonzero general rank, sorted ascending.
     */
    private void fillTeamRanking(String challenge,ArrayList<ChallengeRanking> ranking) {
        teamRankingList.clear();
        // Keyed by display position, from 1, in rank order. Entries that share a rank are all kept.
        Map<Integer, ChallengeRanking> mapInf = new HashMap();
        List<ChallengeRanking> rankedList = new ArrayList<>();
        // Becomes 1 once the description row is added, so the challenge text comes from the first
        // matching entry only. The type, topic, goal and end time of later entries are never read.
        int inf=0;
        for (int i=0; i<ranking.size();i++){

            if (ranking.get(i).getChallengeName().equals(challenge)){
                // An entry with general rank 0 stays out of the table, but it can still supply the
                // description row below.
                if(Integer.valueOf(ranking.get(i).getGeneralRank())!=0){
                    rankedList.add(ranking.get(i));
                }
                if (inf==0){
                    // Type "1" selects the goal wording with the target icon and fills XX with the
                    // goal. Any other type value selects the duration wording with the chrono
                    // icon, whose template gets no XX replacement.
                    if (ranking.get(i).getType().equals("1")){
                        String topic= ranking.get(i).getTopic();
                        // Topics 8 to 13 are the codes that getTopicText maps to its alert labels,
                        // so they take the alert template. Every other topic takes the grade
                        // template. In each template, CC becomes the challenge name, TT the topic
                        // label and DD the formatted end date.
                        if (Integer.valueOf(topic)>=8 && Integer.valueOf(topic)<=13) {
                            teamRankingList.add(new
                                    ChallengeRankingObject(R.drawable.target,
                                    getResources().getString(R.string.challenge_goal),
                                    getResources().getString(R.string.challenge_text_goal_alert)
                                            .replace("CC",challenge)
                                            .replace("XX",ranking.get(i).getGoal())
                                            .replace("TT",getTopicText(topic))
                                            .replace("DD",getStringDateFormatted(ranking.get(i).getDatetimeEnd()))));
                        }else {
                            teamRankingList.add(new
                                    ChallengeRankingObject(R.drawable.target,
                                    getResources().getString(R.string.challenge_goal),
                                    getResources().getString(R.string.challenge_text_goal_grade)
                                            .replace("CC",challenge)
                                            .replace("XX",ranking.get(i).getGoal())
                                            .replace("TT",getTopicText(topic))
                                            .replace("DD",getStringDateFormatted(ranking.get(i).getDatetimeEnd()))));
                        }
                    }else{
                        String topic= ranking.get(i).getTopic();
                        if (Integer.valueOf(topic)>=8 && Integer.valueOf(topic)<=13) {
                            teamRankingList.add(new
                                    ChallengeRankingObject(R.drawable.chrono,
                                    getResources().getString(R.string.challenge_duration),
                                    getResources().getString(R.string.challenge_text_duration_alert)
                                            .replace("CC",challenge)
                                            .replace("TT",getTopicText(topic))
                                            .replace("DD",getStringDateFormatted(ranking.get(i).getDatetimeEnd())
                                            )));
                        }else{
                            teamRankingList.add(new
                                    ChallengeRankingObject(R.drawable.chrono,
                                    getResources().getString(R.string.challenge_duration),
                                    getResources().getString(R.string.challenge_text_duration_grade)
                                            .replace("CC",challenge)
                                            .replace("TT",getTopicText(topic))
                                            .replace("DD",getStringDateFormatted(ranking.get(i).getDatetimeEnd())
                                            )));
                        }
                    }
                    inf=1;
                }

            }

        }
        // Compares the parsed integers, so "10" sorts after "9" rather than after "1" as string
        // order would put it. Collections.sort is stable, so teams sharing a rank keep their order
        // from the response.
        Collections.sort(rankedList, (a, b) -> Integer.valueOf(a.getGeneralRank()).compareTo(Integer.valueOf(b.getGeneralRank())));
        for (int k=0;k<rankedList.size();k++){
            mapInf.put(k+1, rankedList.get(k));
        }
        for (int i=1;i<=mapInf.size();i++){
            if (mapInf.get(i)!=null) {
                // The branches are tested in order: own team at rank 1, another team at rank 1,
                // own team below rank 1, then everyone else. Every rank-1 row gets the winner
                // icon, so several teams tied at rank 1 all show it.
                if (mapInf.get(i).getTeamName().equals(myTeam)&&Integer.valueOf(mapInf.get(i).getGeneralRank())==1){
                    // The rank, team and value titles are added only when position 1 holds a
                    // rank-1 entry. If the lowest rank present is 2 or more, the table has no
                    // title row. With ties at rank 1 the titles still appear once, because only i
                    // == 1 adds them.
                    if (i==1) teamRankingList.add(new
                            ChallengeRankingObject(getResources().getString(R.string.rank),
                            getResources().getString(R.string.team),
                            getResources().getString(R.string.value),
                            -2,
                            0));
                    teamRankingList.add(new
                            ChallengeRankingObject(mapInf.get(i).getGeneralRank(),
                            myTeam,
                            doubleStringToIntString(mapInf.get(i).getValueOfTopic()),
                            R.drawable.winner,
                            true,
                            lostWon(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()),
                            places(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()))
                    );

                }else if(Integer.valueOf(mapInf.get(i).getGeneralRank())==1){
                    // Same title-row rule as in the own-team branch above.
                    if (i==1) teamRankingList.add(new
                            ChallengeRankingObject(getResources().getString(R.string.rank),
                            getResources().getString(R.string.team),
                            getResources().getString(R.string.value),
                            -2, 0));
                    teamRankingList.add(new
                            ChallengeRankingObject(mapInf.get(i).getGeneralRank(),
                            mapInf.get(i).getTeamName(),
                            doubleStringToIntString(mapInf.get(i).getValueOfTopic()),
                            R.drawable.winner,
                            lostWon(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()),
                            places(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()))
                    );
                }else  if (mapInf.get(i).getTeamName().equals(myTeam)){
                    // Own team below first place: no winner icon, but it still passes true, the
                    // argument that only own-team rows receive.
                    teamRankingList.add(new
                            ChallengeRankingObject(mapInf.get(i).getGeneralRank(),
                            myTeam,
                            doubleStringToIntString(mapInf.get(i).getValueOfTopic()),
                            true,
                            lostWon(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()),
                            places(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()))
                    );
                } else {
                    // Plain row with the rank, team name, truncated topic value, and the movement
                    // sign and count from the current and previous ranks.
                    teamRankingList.add(new
                            ChallengeRankingObject(mapInf.get(i).getGeneralRank(),
                            mapInf.get(i).getTeamName(),
                            doubleStringToIntString(mapInf.get(i).getValueOfTopic()),
                            lostWon(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()),
                            places(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()))
                    );
                }
            }
        }

        // A fresh adapter over teamRankingList replaces any earlier one, and the RecyclerView
        // redraws from it.
        challengeAdapter = new ChallengeRankingAdapter(view.getContext(),teamRankingList);
        rv.setAdapter(challengeAdapter);


    }

    private String getStringDateFormatted(String datetime) {
        // No locale is given, so the month abbreviation from MMM follows the device's default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy");
        // Only the text before the first space is used, so any time part is dropped. That text
        // must be in the yyyy-[m]m-[d]d form that java.sql.Date.valueOf accepts, or it throws
        // IllegalArgumentException.
        java.sql.Date sqlDate = java.sql.Date.valueOf(datetime.split(" ")[0]);
        return format.format(sqlDate);
    }

    /**
     * Maps a numeric topic code to its label: 1 to 7 give the base labels and 8 to 13 the alert
     * labels used by the alert templates. A non-numeric topic makes Integer.valueOf throw
     * NumberFormatException.
     */
    private String getTopicText(String topic) {
        String responseText;
        switch (Integer.valueOf(topic)){
            case 1:
                responseText=getResources().getString(R.string.challenge_speed);
                break;
            case 2:
                responseText=getResources().getString(R.string.challenge_acceleration);
                break;
            case 3:
                responseText=getResources().getString(R.string.challenge_braking);
                break;
            case 4:
                responseText=getResources().getString(R.string.challenge_turning);
                break;
            case 5:
                responseText=getResources().getString(R.string.challenge_lane);
                break;
            case 6:
                responseText=getResources().getString(R.string.challenge_inattention);
                break;
            case 7:
                responseText=getResources().getString(R.string.challenge_general);
                break;
            case 8:
                responseText=getResources().getString(R.string.challenge_speed_alert);
                break;
            case 9:
                responseText=getResources().getString(R.string.challenge_acceleration_alert);
                break;
            case 10:
                responseText=getResources().getString(R.string.challenge_braking_alert);
                break;
            case 11:
                responseText=getResources().getString(R.string.challenge_lane_alert);
                break;
            case 12:
                responseText=getResources().getString(R.string.challenge_inattention_alert);
                break;
            case 13:
                responseText=getResources().getString(R.string.challenge_general_alert);
                break;
            // Any other code, such as 0 or a number above 13, falls back to the same general label
            // as code 7.
            default:
                responseText=getResources().getString(R.string.challenge_general);
        }
        return responseText;
    }

    /**
     * Does not use its view parameter and relies on fields set earlier. The value stored under
     * challenge_data must be JSON that Gson can map onto ChallengeResponse with a non-null ranking
     * list.
     */
    private void updateView(View view) {
        String challenge_data= SharedPreferencesUtils.getStringPrefs("challenge_data", "");
        Gson gson = new Gson();
        ChallengeResponse challengeResponse = gson.fromJson(challenge_data, ChallengeResponse.class);
        List<String> challengeNames = new ArrayList<>();
        // Collects each distinct challenge name once, in first-seen order.
        for (int i = 0; i < challengeResponse.getChallengeRanking().size(); i++) {
            if (!challengeNames.contains(challengeResponse.getChallengeRanking().get(i).getChallengeName())) {
                challengeNames.add(challengeResponse.getChallengeRanking().get(i).getChallengeName());

            }
        }
        // Must be set before fillTeamRanking, which compares team names against it.
        myTeam=challengeResponse.getMyTeamName();
        // String natural order compares UTF-16 code units, so uppercase names sort before
        // lowercase ones, and the index below counts in this order. If the response has no entries
        // the list is empty and get(0) throws IndexOutOfBoundsException.
        Collections.sort(challengeNames);
        // This page shows the first challenge in sorted order
        String challenge =challengeNames.get(0);
        fillTeamRanking(challenge,challengeResponse.getChallengeRanking());
    }




}
