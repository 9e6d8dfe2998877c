/*
 * Gson target for the ranking reply, mapping the capitalized keys Error, Message and
 * Friends_ranking. A missing key leaves error false and the other two null.
 */
package com.brasadex.elliscar.ui.Ranking.RankingAPI;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendsRankResponse implements Serializable{

    @SerializedName("Error")
    boolean error;

    @SerializedName("Message")
    String message;

    @SerializedName("Friends_ranking")
    ArrayList<FriendRank> Friends_ranking;

    public FriendsRankResponse(){

    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return error;
    }

    public ArrayList<FriendRank> getFriendsRanking() {
        return Friends_ranking;
    }
}
