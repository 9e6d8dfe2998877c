/*
 * Carries the result of a ranking call: an error flag, a message, the caller's team id and name,
 * and the list of ranking rows. toString prints the flag, message, team id and rows but not the
 * team name.
 */
package com.brasadex.elliscar.ui.Challenge.ChallengeApi;

import java.io.Serializable;
import java.util.ArrayList;

public class ChallengeResponse implements Serializable {
    boolean Error;
    String Message;
    String myTeam;
    String myTeamName;
    ArrayList<ChallengeRanking> Ranking;

    public boolean isError() { return Error; }
    public String getMessage() {return Message; }

    @Override
    public String toString() {
        return "ChallengeResponse{" +
                "Error=" + Error +
                ", Message='" + Message + '\'' +
                ", myTeam=" + myTeam +
                ", challengeRanking=" + Ranking +
                '}';
    }
    public String getMyTeam() { return  myTeam; }
    public String getMyTeamName() { return  myTeamName; }
    /**
     * Returns the stored list itself, so a change made by the caller shows in this response. It
     * returns null if no list was set.
     */
    public ArrayList<ChallengeRanking> getChallengeRanking() { return Ranking; }
}
