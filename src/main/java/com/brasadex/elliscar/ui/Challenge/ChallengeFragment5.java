/*
 * Builds the ranking page for one challenge from a JSON response kept in shared preferences.
 * onViewCreated stores the root view and binds the list. updateView then parses the response,
 * picks the fifth challenge name in sorted order and records the user's team name. fillTeamRanking
 * rebuilds the shared static row list: one description row for the challenge, an optional header,
 * then one row per ranked team sorted by rank. It then sets a new ChallengeRankingAdapter on the
 * list. places and lostWon turn each team's current and previous rank into the signed move and
 * arrow shown beside it.
 */
package com.brasadex.elliscar.ui.Challenge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ChallengeFragment5 extends Fragment {

  /** Logging */
  private static final String TAG = "ChallengeFragment5";

  private static final String CHALLENGE = "Challenge";
  private static final String FONTS_FOLDER = "fonts/";

  RelativeLayout content;

  RecyclerView rv;
  ChallengeRankingAdapter challengeAdapter;

  /**
   * Static, so every instance of this fragment shares this list. fillTeamRanking clears and
   * refills it, and the adapter holds this same list.
   */
  private static List<ChallengeRankingObject> teamRankingList = new ArrayList<>();
  /**
   * Root view from onViewCreated; initializeViews and fillTeamRanking both read it, so it must be
   * set before either runs.
   */
  private View view;

  /**
   * Team name of the user, taken from the response in updateView before fillTeamRanking compares
   * each entry's team name against it.
   */
  String myTeam;

  /**
   * Public no-argument constructor; ViewPagerChallengeAdapter creates pages by reflection, which
   * needs it.
   */
  public ChallengeFragment5() {}

  // Fragment's life cycle override methods =======================================================

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with attachToRoot false, because the fragment host attaches the returned view
    // itself.
    return inflater.inflate(R.layout.fragment_challenge_5, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Stored first, because initializeViews looks up child views through this field rather than
    // through a parameter.
    this.view = view;

    initializeViews();
    // Must run after initializeViews, because fillTeamRanking sets the adapter on rv.
    updateView(view);
  }

  // private methods ==============================================================================

  private int places(String position, String lastPosition) {
    // Places gained since the previous rank, computed as previous minus current. Previous 5 and
    // current 2 give 3; previous 2 and current 5 give -3. A previous rank of 0 counts as no
    // previous rank and gives 0. Non-integer strings make Integer.valueOf throw
    // NumberFormatException.
    if (Integer.valueOf(lastPosition) == 0 || (Integer.valueOf(lastPosition) - Integer.valueOf(position) == 0))
      return 0;
    return Integer.valueOf(lastPosition) - Integer.valueOf(position);
  }

  /**
   * Direction of the move: 1 when the rank number got smaller, -1 when it got larger, and 0 when
   * it is unchanged or the previous rank is 0. For example, current 4 and previous 7 give 4 - 7 =
   * -3, which is not above 0, so the result is 1. The adapter maps these values to arrow images.
   */
  private int lostWon(String position, String lastPosition) {
    if (Integer.valueOf(lastPosition) == 0 || (Integer.valueOf(position) - Integer.valueOf(lastPosition) == 0))
      return 0;
    if ((Integer.valueOf(position) - Integer.valueOf(lastPosition)) > 0)
      return -1;
    return 1;
  }

  /**
   * Truncates a decimal string toward zero, so "12.7" gives "12" and "-3.9" gives "-3"; a
   * non-numeric string throws NumberFormatException.
   */
  private String doubleStringToIntString(String number) {
    return Integer.valueOf(Double.valueOf(number).intValue()).toString();
  }

  private void initializeViews() {
    content = view.findViewById(R.id.content);

    rv = (RecyclerView) view.findViewById(R.id.rv);
    // A RecyclerView lays out no rows without a layout manager, so a vertical LinearLayoutManager
    // is set before any adapter.
    rv.setLayoutManager(new LinearLayoutManager(view.getContext()));
  }

  /**
   * Receives the ranking entries of every challenge and keeps only those whose challenge name
   * equals challengeName; the rows it builds go into the static list, in display order.
   */
  private void fillTeamRanking(String challengeName, ArrayList<ChallengeRanking> challengeRanking) {
    // Cleared first, because the list is static and still holds rows from an earlier call or from
    // another instance.
    teamRankingList.clear();

    ArrayList<ChallengeRanking> teamRanking = new ArrayList<>();
    // Only the first matching entry supplies the type, topic, goal and end date for the single
    // description row; later entries of the same challenge only add ranked rows.
    boolean descriptionRowAdded = false;

    for (int i=0; i<challengeRanking.size(); i++) {
      if (challengeRanking.get(i).getChallengeName().equals(challengeName)) {
        // Rank 0 entries get the description row but are not ranked. Entries with the same rank
        // are all kept.
        if (Integer.valueOf(challengeRanking.get(i).getGeneralRank()) > 0)
          teamRanking.add(challengeRanking.get(i));
        if (descriptionRowAdded == false) {
          // Type "1" gives the goal wording with the target icon and fills the goal placeholder
          // XX. Any other type gives the duration wording with the chrono icon and no goal.
          if (challengeRanking.get(i).getType().equals("1")) {
            String topic = challengeRanking.get(i).getTopic();
            // Topics 8 to 13 use the alert templates and all others use the grade templates. In
            // both, CC becomes the challenge name, TT the topic label and DD the formatted end
            // date.
            if (Integer.valueOf(topic) >= 8 && Integer.valueOf(topic) <= 13) {
              teamRankingList.add(new ChallengeRankingObject(R.drawable.target,
                  getResources().getString(R.string.challenge_goal),
                  getResources().getString(R.string.challenge_text_goal_alert)
                      .replace("CC", challengeName)
                      .replace("XX", challengeRanking.get(i).getGoal()).replace("TT", getTopicText(topic)).replace("DD", getStringDateFormatted(challengeRanking.get(i).getDatetimeEnd()))));
            }
            else {
              teamRankingList.add(new ChallengeRankingObject(R.drawable.target,
                  getResources().getString(R.string.challenge_goal),
                  getResources().getString(R.string.challenge_text_goal_grade)
                      .replace("CC", challengeName)
                      .replace("XX", challengeRanking.get(i).getGoal()).replace("TT", getTopicText(topic)).replace("DD", getStringDateFormatted(challengeRanking.get(i).getDatetimeEnd()))));
            }
          }
          else {
            String topic = challengeRanking.get(i).getTopic();
            if (Integer.valueOf(topic) >= 8 && Integer.valueOf(topic) <= 13) {
              teamRankingList.add(new ChallengeRankingObject(R.drawable.chrono,
                  getResources().getString(R.string.challenge_duration),
                  getResources().getString(R.string.challenge_text_duration_alert)
                      .replace("CC", challengeName).replace("TT", getTopicText(topic)).replace("DD", getStringDateFormatted(challengeRanking.get(i).getDatetimeEnd()))));
            }
            else {
              teamRankingList.add(new ChallengeRankingObject(R.drawable.chrono,
                  getResources().getString(R.string.challenge_duration),
                  getResources().getString(R.string.challenge_text_duration_grade)
                      .replace("CC", challengeName).replace("TT", getTopicText(topic)).replace("DD", getStringDateFormatted(challengeRanking.get(i).getDatetimeEnd()))));
            }
          }
          descriptionRowAdded = true;
        }
      }
    }

    // Ranked entries are listed by rank, with tied entries kept in their received order.
    Collections.sort(teamRanking, new Comparator<ChallengeRanking>() {
      @Override
      public int compare(ChallengeRanking a, ChallengeRanking b) {
        return Integer.valueOf(a.getGeneralRank()).compareTo(Integer.valueOf(b.getGeneralRank()));
      }
    });
    // Rows follow the sorted order. The column header is added only when index 0 holds a rank-1
    // entry, so a ranking with no rank 1 gets no header. Tied rank-1 entries each get the winner
    // image.
    for (int i=0; i<teamRanking.size(); i++) {
      if (teamRanking.get(i) != null) {
        boolean isFirst = Integer.valueOf(teamRanking.get(i).getGeneralRank()) == 1;
        // Four row kinds exist: own team at rank 1 (winner image plus highlight), another team at
        // rank 1 (winner image), own team at another rank (highlight), and a plain row. Each gets
        // rank, name and truncated value, with lostWon as the position image and places as the
        // move count.
        if (teamRanking.get(i).getTeamName().equals(myTeam) && isFirst) {
          // Header of column labels in the rank, name and value slots: position image -2 marks it
          // for the adapter, and its move count is 0.
          if (i == 0)
            teamRankingList.add(new ChallengeRankingObject(getResources().getString(R.string.rank), getResources().getString(R.string.team), getResources().getString(R.string.value), -2, 0));
          teamRankingList.add(new ChallengeRankingObject(teamRanking.get(i).getGeneralRank(), myTeam, doubleStringToIntString(teamRanking.get(i).getValueOfTopic()), R.drawable.winner, true, lostWon(teamRanking.get(i).getGeneralRank(), teamRanking.get(i).getPreviousRank()), places(teamRanking.get(i).getGeneralRank(), teamRanking.get(i).getPreviousRank())));
        }
        else if (isFirst) {
          if (i == 0)
            teamRankingList.add(new ChallengeRankingObject(getResources().getString(R.string.rank), getResources().getString(R.string.team), getResources().getString(R.string.value), -2, 0));
          teamRankingList.add(new ChallengeRankingObject(teamRanking.get(i).getGeneralRank(), teamRanking.get(i).getTeamName(), doubleStringToIntString(teamRanking.get(i).getValueOfTopic()), R.drawable.winner, lostWon(teamRanking.get(i).getGeneralRank(), teamRanking.get(i).getPreviousRank()), places(teamRanking.get(i).getGeneralRank(), teamRanking.get(i).getPreviousRank())));
        }
        else if (teamRanking.get(i).getTeamName().equals(myTeam)) {
          teamRankingList.add(new ChallengeRankingObject(teamRanking.get(i).getGeneralRank(), myTeam, doubleStringToIntString(teamRanking.get(i).getValueOfTopic()), true, lostWon(teamRanking.get(i).getGeneralRank(), teamRanking.get(i).getPreviousRank()), places(teamRanking.get(i).getGeneralRank(), teamRanking.get(i).getPreviousRank())));
        }
        else {
          teamRankingList.add(new ChallengeRankingObject(teamRanking.get(i).getGeneralRank(), teamRanking.get(i).getTeamName(), doubleStringToIntString(teamRanking.get(i).getValueOfTopic()), lostWon(teamRanking.get(i).getGeneralRank(), teamRanking.get(i).getPreviousRank()), places(teamRanking.get(i).getGeneralRank(), teamRanking.get(i).getPreviousRank())));
        }
      }
    }

    // A new adapter on each call, holding the same static list object that was just refilled.
    challengeAdapter = new ChallengeRankingAdapter(view.getContext(), teamRankingList);
    rv.setAdapter(challengeAdapter);
  }

  /**
   * Keeps the text before the first space and parses it with java.sql.Date.valueOf, which needs
   * the form yyyy-[m]m-[d]d and otherwise throws IllegalArgumentException. The result is formatted
   * as day, short month name and year in the default locale.
   */
  private String getStringDateFormatted(String timestamp_date) {
    Date timestamp = Date.valueOf(timestamp_date.split(" ")[0]);
    SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy");
    return format.format(timestamp);
  }

  private String getTopicText(String topic) {
    // Maps topic codes 1 to 13 to their labels; unknown codes fall back to the same label as code
    // 7, and a non-numeric topic throws NumberFormatException.
    switch (Integer.valueOf(topic)) {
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
      case 7:
        return getResources().getString(R.string.challenge_general);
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
      default:
        return getResources().getString(R.string.challenge_general);
    }
  }

  /**
   * Buckets points: 33 or less gives very happy, 34 to 50 smile, 51 to 75 normal, and above 75
   * red. For example, 50 fails the first test and passes the second, so it returns the smile
   * drawable.
   */
  private Drawable getCarDrawable(int points) {
    if (points <= 33)
      return getResources().getDrawable(R.drawable.car_very_happy);
    if (points <= 50)
      return getResources().getDrawable(R.drawable.car_smile);
    if (points <= 75)
      return getResources().getDrawable(R.drawable.car_normal);
    return getResources().getDrawable(R.drawable.car_red);
  }

  private void updateView(View view) {
    // The response is read from shared preferences under "challenge_data" here, not fetched.
    String responseContStr = SharedPreferencesUtils.getStringPrefs("challenge_data", "");
    Gson g = new Gson();
    ChallengeResponse challenge_response = g.fromJson(responseContStr, ChallengeResponse.class);

    List<String> challengeNames = new ArrayList<>();

    // Collects distinct challenge names in first-seen order; each name is added once, however many
    // teams' entries carry it.
    for (int i=0; i<challenge_response.getChallengeRanking().size(); i++) {
      if (!challengeNames.contains(challenge_response.getChallengeRanking().get(i).getChallengeName()))
        challengeNames.add(challenge_response.getChallengeRanking().get(i).getChallengeName());
    }

    // Set before fillTeamRanking runs, since that method compares every entry's team name with it.
    myTeam = challenge_response.getMyTeamName();

    // Natural String order compares character codes, so for ASCII names uppercase sorts before
    // lowercase. With fewer than five distinct names, the get(4) below throws
    // IndexOutOfBoundsException.
    Collections.sort(challengeNames);

    // This page shows the fifth challenge in alphabetical order
    fillTeamRanking(challengeNames.get(4), challenge_response.getChallengeRanking());
  }

}
