/*
 * Holds a parsed ranking reply: an error flag, a message and two RankingModel lists, maxRanks and
 * Ranking, which can be read back or replaced through setters.
 */
package com.brasadex.elliscar.model.beaconModel;

import java.io.Serializable;
import java.util.ArrayList;

public class RankingResponse implements Serializable {

    boolean Error;
    String Message;
    ArrayList<RankingModel> maxRanks;
    ArrayList<RankingModel> Ranking;

    public boolean isError() {
        return Error;
    }

    public String getMessage() {
        return Message;
    }

    @Override
    public String toString() {
        return "RankingResponse{" +
                "Error=" + Error +
                ", Message='" + Message + '\'' +
                ", maxRanks=" + maxRanks +
                ", Ranking=" + Ranking +
                '}';
    }

    public void setMaxRanks(ArrayList<RankingModel> maxRanks) {
        this.maxRanks = maxRanks;
    }

    public void setRanking(ArrayList<RankingModel> ranking) {
        this.Ranking = ranking;
    }

    /**
     * Both getters return the stored lists themselves, so changes a caller makes to them show up
     * in this object.
     */
    public ArrayList<RankingModel> getMaxRanks() {
        return maxRanks;
    }

    public ArrayList<RankingModel> getRanking() {
        return Ranking;
    }
}
