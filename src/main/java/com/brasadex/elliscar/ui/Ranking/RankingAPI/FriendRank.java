/*
 * Data holder for one friend's ranking entry, with every rank kept as a String, one overall weekly
 * rank, one monthly rank and eight weekly per-category ranks. FriendsRankResponse holds a list of
 * these as its Friends_ranking field. When that list is read with Gson, each JSON key must match a
 * field name exactly, because no field carries @SerializedName.
 */
package com.brasadex.elliscar.ui.Ranking.RankingAPI;

public class FriendRank {

    public String id;
    public String weeklyRank;
    public String monthlyRank;
    public String weeklyAccelerationRank;
    public String weeklySpeedRank;
    public String weeklyBrakingRank;
    public String weeklyTurnRank;
    public String weeklyLaneRank;
    public String weeklyFatigueRank;
    public String weeklyDistanceRank;
    public String weeklyDriveTimeRank;


    /**
     * monthlyRank comes last in this parameter list, although it is declared second among the
     * fields. Callers pass arguments by position, so a call written in field order would put the
     * monthly value into weeklyAccelerationRank and shift every later value by one.
     */
    public FriendRank(String id, String weeklyRank, String weeklyAccelerationRank, String weeklySpeedRank, String weeklyBrakingRank,String weeklyTurnRank, String weeklyLaneRank,String weeklyFatigueRank, String weeklyDistanceRank, String weeklyDriveTimeRank,String monthlyRank){
        this.id = id;
        this.weeklyRank = weeklyRank;
        this.weeklyAccelerationRank = weeklyAccelerationRank;
        this.weeklySpeedRank = weeklySpeedRank;
        this.weeklyBrakingRank = weeklyBrakingRank;
        this.weeklyTurnRank = weeklyTurnRank;
        this.weeklyLaneRank = weeklyLaneRank;
        this.weeklyFatigueRank = weeklyFatigueRank;
        this.weeklyDistanceRank = weeklyDistanceRank;
        this.weeklyDriveTimeRank = weeklyDriveTimeRank;
        this.monthlyRank = monthlyRank;
    }

    /**
     * Prints each field quoted, in the constructor's order; a null field prints as null inside the
     * quotes.
     */
    @Override
    public String toString(){
        return "FriendRank{" +
                "id='" + id + '\'' +
                ", weeklyRank='" + weeklyRank + '\'' +
                ", weeklyAccelerationRank='" + weeklyAccelerationRank + '\'' +
                ", weeklySpeedRank='" + weeklySpeedRank + '\'' +
                ", weeklyBrakingRank='" + weeklyBrakingRank + '\'' +
                ", weeklyTurnRank='" + weeklyTurnRank + '\'' +
                ", weeklyLaneRank='" + weeklyLaneRank + '\'' +
                ", weeklyFatigueRank='" + weeklyFatigueRank + '\'' +
                ", weeklyDistanceRank='" + weeklyDistanceRank + '\'' +
                ", weeklyDriveTimeRank='" + weeklyDriveTimeRank + '\'' +
                ", monthlyRank='" + monthlyRank + '\'' +
                '}';
    }
}
