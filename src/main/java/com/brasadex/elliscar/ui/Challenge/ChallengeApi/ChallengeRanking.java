/*
 * Holds one team's row of a challenge ranking: the team, the challenge's name, topic, type and
 * goal, its start and end times, the team's value for the topic, and its previous and general rank
 * with their max values. Every value is a string that is set once in the constructor and then only
 * read through getters, so a caller that needs a number or a date must parse it itself.
 */
package com.brasadex.elliscar.ui.Challenge.ChallengeApi;

public class ChallengeRanking {
    private String teamID;
    private String teamName;
    private String challengeName;
    private String topic;
    private String type;
    private String goal;
    /**
     * Both time bounds are kept as the raw text received, and no date format is checked here.
     */
    private String datetimeStart;   // Date Time
    private String datetimeEnd;     // Date Time
    private String valueOfTopic;
    private String previousRank;
    private String generalRank;
    /**
     * The max ranks are stored and returned as given, with no check that a rank stays within its
     * max.
     */
    private String maxPreviousRank;
    private String maxGeneralRank;
    /**
     * Arguments are taken in the same order as the fields above. All thirteen are strings, so
     * swapping two of them still compiles, and callers must keep the order themselves.
     */
    public ChallengeRanking(String teamID, String teamName, String challengeName, String topic, String type, String goal, String datetimeStart, String datetimeEnd, String valueOfTopic, String previousRank, String generalRank, String maxPreviousRank, String maxGeneralRank) {
        this.teamID = teamID;
        this.teamName = teamName;
        this.challengeName = challengeName;
        this.topic = topic;
        this.type = type;
        this.goal = goal;
        this.datetimeStart = datetimeStart;
        this.datetimeEnd = datetimeEnd;
        this.valueOfTopic = valueOfTopic;
        this.previousRank = previousRank;
        this.generalRank = generalRank;
        this.maxPreviousRank = maxPreviousRank;
        this.maxGeneralRank = maxGeneralRank;
    }

    public String getTeamID() {return teamID; }
    public String getTeamName() {return teamName; }
    public String getChallengeName() {return challengeName; }
    public String getTopic() {
        return topic;
    }
    public String getType() {
        return type;
    }
    public String getGoal() { return goal; }
    public String getDatetimeStart() { return datetimeStart; }
    public String getDatetimeEnd() { return datetimeEnd; }
    public String getValueOfTopic() { return valueOfTopic; }
    public String getPreviousRank() {return previousRank; }
    public String getGeneralRank() {return  generalRank; }
    public String getMaxPreviousRank() { return  maxPreviousRank; }
    public String getMaxGeneralRank() { return  maxGeneralRank; }
    @Override
    public String toString() {
        // The text covers the fields up to generalRank; maxPreviousRank and maxGeneralRank are not
        // part of it.
        return "teamID = " + teamID +
                ", teamName = " + teamName +
                ", challengeName = " + challengeName+
                ", topic = " + topic +
                ", type = " + type +
                ", goal = " + goal +
                ", datetimeStart = " + datetimeStart +
                ", datetimeEnd = " + datetimeEnd +
                ", valueOfTopic = " + valueOfTopic +
                ", previousRank = " + previousRank +
                ", generalRank = " + generalRank;
    }
}
