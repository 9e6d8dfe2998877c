/*
 * Builds the ranking table for the second challenge, in alphabetical order, from the challenge
 * JSON stored in shared preferences and shows it in a RecyclerView. onViewCreated keeps the root
 * view, initializeViews binds the list, and updateView parses the JSON, records myTeam and chooses
 * the challenge name. fillTeamRanking then produces the rows: a description row from the first
 * matching entry, a column-title row when the best entry has rank 1, and one row per ranked team
 * in ascending rank. The small helpers turn raw string fields into movement values, whole-number
 * text, topic labels and a display date.
 */
package com.brasadex.elliscar.ui.Challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.ui.Challenge.ChallengeApi.ChallengeRanking;
import com.brasadex.elliscar.ui.Challenge.ChallengeApi.ChallengeResponse;
import com.brasadex.elliscar.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChallengeFragment2 extends Fragment {
    private static final String TAG = "ChallengeFragment2";
    private View view;
    private static final String FONTS_FOLDER = "fonts/";
    /**
     * This list is static and shared by every instance of this class. It is cleared at the start
     * of fillTeamRanking, so a recreated view starts from an empty list.
     */
    private static List<ChallengeRankingObject> teamRankingList = new ArrayList<>();
    private static final String CHALLENGE="Challenge";
    /**
     * Bound in initializeViews; each call to fillTeamRanking attaches a newly built adapter to it.
     */
    RecyclerView rv;
    ChallengeRankingAdapter challengeAdapter;
    RelativeLayout content;
    /**
     * Team name from the parsed response, compared with each ranked entry's team name to choose
     * the own-team rows. It is null until updateView sets it.
     */
    String myTeam;

    /**
     * Only inflates the layout. attachToRoot is false because the fragment framework attaches the
     * returned view to the container. All binding happens in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // initializeViews needs the view field assigned just above, and updateView ends in
        // fillTeamRanking, which uses rv, so this order has to hold.
        initializeViews();
        updateView(view);
    }
    // Places gained since the previous ranking; 0 when there is no previous rank
    private int places(String stringGeneral, String stringPrevious) {
        int general,previous,total;
        // A previous rank of 0 stands for no earlier position and yields 0 without parsing the
        // general rank. Example: previous 7, general 2 gives 7 - 2 = 5 places gained. Previous 2,
        // general 7 gives -5, a drop of five.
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
                // A larger number is a worse rank, so general above previous means a drop.
                // Example: previous 2, general 5 gives 5 - 2 = 3 > 0, so -1. Previous 5, general 2
                // gives -3, so 1. For the same pair, the sign always agrees with places.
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
     * Drops the fraction instead of rounding: "8.9" becomes 8 and then "8", "-1.5" becomes "-1",
     * and "30.0" becomes "30". A string that is not a number makes Double.valueOf throw
     * NumberFormatException.
     */
    private String doubleStringToIntString(String number){
        int numberInt=Double.valueOf(number).intValue();
        return Integer.valueOf(numberInt).toString();
    }

    /**
     * Must run after onViewCreated stores the view field. A LinearLayoutManager built from a
     * context alone lists the rows vertically.
     */
    private void initializeViews() {
        content = view.findViewById(R.id.content);
        rv= view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(view.getContext()));
    }

    /**
     * Turns the entries of one challenge into the displayed rows and installs a new adapter,
     * ignoring entries of other challenges. The first matching entry gives the description row.
     * Entries with a nonzero general rank are sorted and each becomes one table row, preceded by a
     * column-title row when position 1 holds rank 1.
     */
    private void fillTeamRanking(String challenge,ArrayList<ChallengeRanking> ranking) {
        teamRankingList.clear();
        // Maps display position, from 1, to entry in rank order. Tied entries keep their order.
        Map<Integer, ChallengeRanking> mapInf = new HashMap();
        List<ChallengeRanking> rankedList = new ArrayList<>();
        // Set to 1 after the first matching entry has produced the description row. Later entries
        // of this challenge only take part in the ranking, and their type, topic, goal and end
        // time are never read.
        int inf=0;
        for (int i=0; i<ranking.size();i++){

            if (ranking.get(i).getChallengeName().equals(challenge)){
                // General rank 0 keeps an entry out of the table, but if it is the first match it
                // still supplies the description row.
                if(Integer.valueOf(ranking.get(i).getGeneralRank())!=0){
                    rankedList.add(ranking.get(i));
                }
                if (inf==0){
                    // Type "1" gives the goal wording with the target icon, and XX is replaced
                    // with the goal. Other type values give the duration wording with the chrono
                    // icon, and that template gets no XX replacement.
                    if (ranking.get(i).getType().equals("1")){
                        String topic= ranking.get(i).getTopic();
                        // Topic codes 8 to 13 are the ones with alert labels in getTopicText, so
                        // they use the alert template. All others use the grade template. CC
                        // becomes the challenge name, TT the topic label and DD the end date.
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
        // Compares the parsed integer ranks, so "10" comes after "9" rather than after "1".
        // Collections.sort is stable, so entries with equal ranks keep the order they had in the
        // response.
        Collections.sort(rankedList, new Comparator<ChallengeRanking>() {
            @Override
            public int compare(ChallengeRanking a, ChallengeRanking b) {
                return Integer.valueOf(a.getGeneralRank()).compareTo(Integer.valueOf(b.getGeneralRank()));
            }
        });
        for (int k=0;k<rankedList.size();k++){
            mapInf.put(k+1, rankedList.get(k));
        }
        // Entries are fetched by position from 1 up to the count of ranked teams, in rank order.
        for (int i=1;i<=mapInf.size();i++){
            if (mapInf.get(i)!=null) {
                // Branches are tested in order: own team at rank 1, another team at rank 1, own
                // team below rank 1, and the rest. Rank-1 rows get the winner icon, so every team
                // tied for first shows it.
                if (mapInf.get(i).getTeamName().equals(myTeam)&&Integer.valueOf(mapInf.get(i).getGeneralRank())==1){
                    // The title row with the rank, team and value labels appears only if position
                    // 1 holds a rank-1 entry. When the best rank present is 2 or more, the table
                    // starts directly with team rows. Ties at rank 1 add the titles once, because
                    // only i == 1 qualifies.
                    if (i==1) {
                        teamRankingList.add(new
                                ChallengeRankingObject(getResources().getString(R.string.rank),
                                getResources().getString(R.string.team),
                                getResources().getString(R.string.value),
                                -2,
                                0));
                    }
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
                    // Same title-row condition as in the own-team branch above.
                    if (i==1) {
                        teamRankingList.add(new
                                ChallengeRankingObject(getResources().getString(R.string.rank),
                                getResources().getString(R.string.team),
                                getResources().getString(R.string.value),
                                -2, 0));
                    }
                    teamRankingList.add(new
                            ChallengeRankingObject(mapInf.get(i).getGeneralRank(),
                            mapInf.get(i).getTeamName(),
                            doubleStringToIntString(mapInf.get(i).getValueOfTopic()),
                            R.drawable.winner,
                            lostWon(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()),
                            places(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()))
                    );
                }else  if (mapInf.get(i).getTeamName().equals(myTeam)){
                    // Own team below first place: no winner icon, but it passes the true argument
                    // that only own-team rows receive.
                    teamRankingList.add(new
                            ChallengeRankingObject(mapInf.get(i).getGeneralRank(),
                                    myTeam,
                            doubleStringToIntString(mapInf.get(i).getValueOfTopic()),
                            true,
                            lostWon(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()),
                            places(mapInf.get(i).getGeneralRank(),mapInf.get(i).getPreviousRank()))
                    );
                } else {
                    // Ordinary row with the rank, team name, whole-number topic value, and
                    // movement sign and count.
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

        // The new adapter over teamRankingList takes the place of any earlier one, and the list
        // redraws from it.
        challengeAdapter = new ChallengeRankingAdapter(view.getContext(),teamRankingList);
        rv.setAdapter(challengeAdapter);


    }
    private String getStringDateFormatted(String datetime) {
        // Without an explicit locale, the MMM month abbreviation follows the device's default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy");
        // Keeps only the text before the first space, dropping any time part. It must match the
        // yyyy-[m]m-[d]d form that java.sql.Date.valueOf accepts, or that call throws
        // IllegalArgumentException.
        java.sql.Date sqlDate = java.sql.Date.valueOf(datetime.split(" ")[0]);
        return format.format(sqlDate);
    }
    /**
     * Converts a topic code to a label: 1 to 7 give the base labels and 8 to 13 the alert labels.
     * A topic string that is not an integer makes Integer.valueOf throw NumberFormatException.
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
            // Codes outside 1 to 13 fall back to the general label, the same one code 7 returns.
            default:
                responseText=getResources().getString(R.string.challenge_general);
        }
        return responseText;
    }

    /**
     * The view parameter is not read; the work uses fields set earlier. The value stored under
     * challenge_data must be JSON that Gson can map onto ChallengeResponse with a non-null ranking
     * list.
     */
    private void updateView(View view) {
        String challenge_data= SharedPreferencesUtils.getStringPrefs("challenge_data", "");
        Gson gson = new Gson();
        ChallengeResponse challengeResponse = gson.fromJson(challenge_data, ChallengeResponse.class);
        List<String> challengeNames = new ArrayList<>();
        // Gathers each distinct challenge name once, in the order first seen.
        for (int i = 0; i < challengeResponse.getChallengeRanking().size(); i++) {
            if (!challengeNames.contains(challengeResponse.getChallengeRanking().get(i).getChallengeName())) {
                challengeNames.add(challengeResponse.getChallengeRanking().get(i).getChallengeName());

            }
        }
        // Needed before fillTeamRanking, which matches rows against this team name.
        myTeam=challengeResponse.getMyTeamName();
        // Sorting by String natural order puts uppercase names before lowercase ones, and the
        // index below counts in this order. The response must contain at least two distinct
        // challenge names, otherwise get(1) throws IndexOutOfBoundsException.
        Collections.sort(challengeNames);
        // This page shows the second challenge in sorted order
        String challenge =challengeNames.get(1);
        fillTeamRanking(challenge,challengeResponse.getChallengeRanking());
    }




}
