/*
 * Plain value holder for ranking figures: 37 public, non-final String fields, each set from the
 * constructor argument of the same name, plus a toString that prints them all for logging. Most
 * fields come in pairs of an earlier value and a current one, first for the overall, daily and
 * weekly ranks and each driving criterion, then again at fleet level, while distance, drive time,
 * monthly, company and perfect-trip ranks stand alone. Since nothing is final, any holder can
 * change a value after construction.
 */
package com.brasadex.elliscar.model.beaconModel;

public class RankingModel {


    /**
     * Every rank is a String, so numbers arrive as text and any comparison or arithmetic must
     * parse them first, handling null for values never given.
     */
    public String previousRank;
    public String generalRank;
    /**
     * Daily and weekly ranks follow the same earlier/current pairing as the overall pair above.
     */
    public String prevDayRank;
    public String dailyRank;
    public String prevWeekRank;
    public String weeklyRank;
    /**
     * Per-criterion pairs for acceleration, speed, braking, turn, lane and fatigue, each earlier
     * value declared directly above its weekly one.
     */
    public String prevAccelerationRank;
    public String weeklyAccelerationRank;
    public String prevSpeedRank;
    public String weeklySpeedRank;
    public String prevBrakingRank;
    public String weeklyBrakingRank;
    public String prevTurnRank;
    public String weeklyTurnRank;
    public String prevLaneRank;
    public String weeklyLaneRank;
    public String prevFatigueRank;
    public String weeklyFatigueRank;

    /**
     * Weekly distance and drive-time ranks have no earlier counterpart.
     */
    public String weeklyDistanceRank;
    public String weeklyDriveTimeRank;

    /**
     * Monthly and company ranks also stand alone.
     */
    public String monthlyRank;
    public String companyRank;

    /**
     * Fleet-level block: the overall fleet pair, then fleet pairs for the same six criteria in the
     * same order as the driver-level block.
     */
    public String prevFleetRank;
    public String fleetRank;
    public String prevFleetAccelerationRank;
    public String weeklyFleetAccelerationRank;
    public String prevFleetSpeedRank;
    public String weeklyFleetSpeedRank;
    public String prevFleetBrakingRank;
    public String weeklyFleetBrakingRank;
    public String prevFleetTurnRank;
    public String weeklyFleetTurnRank;
    public String prevFleetLaneRank;
    public String weeklyFleetLaneRank;
    public String prevFleetFatigueRank;
    /**
     * perfectTripRank sits between the two fleet fatigue fields in both declaration and
     * constructor order, so a positional caller passes it as the second-to-last argument.
     */
    public String perfectTripRank;
    public String weeklyFleetFatigueRank;

    @Override
    public String toString() {
        // Lists fields nearly in declaration order, but weeklyFleetFatigueRank and then
        // prevFleetFatigueRank close the output after perfectTripRank; each value is wrapped in
        // single quotes, and a null prints as null.
        return "RankingModel{" +
                "previousRank='" + previousRank + '\'' +
                ", generalRank='" + generalRank + '\'' +
                ", prevDayRank='" + prevDayRank + '\'' +
                ", dailyRank='" + dailyRank + '\'' +
                ", prevWeekRank='" + prevWeekRank + '\'' +
                ", weeklyRank='" + weeklyRank + '\'' +
                ", prevAccelerationRank='" + prevAccelerationRank + '\'' +
                ", weeklyAccelerationRank='" + weeklyAccelerationRank + '\'' +
                ", prevSpeedRank='" + prevSpeedRank + '\'' +
                ", weeklySpeedRank='" + weeklySpeedRank + '\'' +
                ", prevBrakingRank='" + prevBrakingRank + '\'' +
                ", weeklyBrakingRank='" + weeklyBrakingRank + '\'' +
                ", prevTurnRank='" + prevTurnRank + '\'' +
                ", weeklyTurnRank='" + weeklyTurnRank + '\'' +
                ", prevLaneRank='" + prevLaneRank + '\'' +
                ", weeklyLaneRank='" + weeklyLaneRank + '\'' +
                ", prevFatigueRank='" + prevFatigueRank + '\'' +
                ", weeklyFatigueRank='" + weeklyFatigueRank + '\'' +
                ", weeklyDistanceRank='" + weeklyDistanceRank + '\'' +
                ", weeklyDriveTimeRank='" + weeklyDriveTimeRank + '\'' +
                ", monthlyRank='" + monthlyRank + '\'' +
                ", companyRank='" + companyRank + '\'' +
                ", prevFleetRank='" + prevFleetRank + '\'' +
                ", fleetRank='" + fleetRank + '\'' +
                ", prevFleetAccelerationRank='" + prevFleetAccelerationRank + '\'' +
                ", weeklyFleetAccelerationRank='" + weeklyFleetAccelerationRank + '\'' +
                ", prevFleetSpeedRank='" + prevFleetSpeedRank + '\'' +
                ", weeklyFleetSpeedRank='" + weeklyFleetSpeedRank + '\'' +
                ", prevFleetBrakingRank='" + prevFleetBrakingRank + '\'' +
                ", weeklyFleetBrakingRank='" + weeklyFleetBrakingRank + '\'' +
                ", prevFleetTurnRank='" + prevFleetTurnRank + '\'' +
                ", weeklyFleetTurnRank='" + weeklyFleetTurnRank + '\'' +
                ", prevFleetLaneRank='" + prevFleetLaneRank + '\'' +
                ", weeklyFleetLaneRank='" + weeklyFleetLaneRank + '\'' +
                ", perfectTripRank='" + perfectTripRank + '\'' +
                ", weeklyFleetFatigueRank='" + weeklyFleetFatigueRank + '\'' +
                ", prevFleetFatigueRank='" + prevFleetFatigueRank + '\'' +
                '}';
    }

    /**
     * Takes all 37 values by position in declaration order; since every parameter is a String,
     * swapping two arguments compiles silently, so callers must match this order exactly, e.g. the
     * 36th argument becomes perfectTripRank and the 37th weeklyFleetFatigueRank.
     */
    public RankingModel(String previousRank, String generalRank, String prevDayRank, String dailyRank, String prevWeekRank, String weeklyRank, String prevAccelerationRank, String weeklyAccelerationRank, String prevSpeedRank, String weeklySpeedRank, String prevBrakingRank, String weeklyBrakingRank, String prevTurnRank, String weeklyTurnRank, String prevLaneRank, String weeklyLaneRank, String prevFatigueRank, String weeklyFatigueRank, String weeklyDistanceRank, String weeklyDriveTimeRank, String monthlyRank, String companyRank, String prevFleetRank, String fleetRank, String prevFleetAccelerationRank, String weeklyFleetAccelerationRank, String prevFleetSpeedRank, String weeklyFleetSpeedRank, String prevFleetBrakingRank, String weeklyFleetBrakingRank, String prevFleetTurnRank, String weeklyFleetTurnRank, String prevFleetLaneRank, String weeklyFleetLaneRank, String prevFleetFatigueRank, String perfectTripRank, String weeklyFleetFatigueRank) {
        this.previousRank = previousRank;
        this.generalRank = generalRank;
        this.prevDayRank = prevDayRank;
        this.dailyRank = dailyRank;
        this.prevWeekRank = prevWeekRank;
        this.weeklyRank = weeklyRank;
        this.prevAccelerationRank = prevAccelerationRank;
        this.weeklyAccelerationRank = weeklyAccelerationRank;
        this.prevSpeedRank = prevSpeedRank;
        this.weeklySpeedRank = weeklySpeedRank;
        this.prevBrakingRank = prevBrakingRank;
        this.weeklyBrakingRank = weeklyBrakingRank;
        this.prevTurnRank = prevTurnRank;
        this.weeklyTurnRank = weeklyTurnRank;
        this.prevLaneRank = prevLaneRank;
        this.weeklyLaneRank = weeklyLaneRank;
        this.prevFatigueRank = prevFatigueRank;
        this.weeklyFatigueRank = weeklyFatigueRank;
        this.weeklyDistanceRank = weeklyDistanceRank;
        this.weeklyDriveTimeRank = weeklyDriveTimeRank;
        this.monthlyRank = monthlyRank;
        this.companyRank = companyRank;
        this.prevFleetRank = prevFleetRank;
        this.fleetRank = fleetRank;
        this.prevFleetAccelerationRank = prevFleetAccelerationRank;
        this.weeklyFleetAccelerationRank = weeklyFleetAccelerationRank;
        this.prevFleetSpeedRank = prevFleetSpeedRank;
        this.weeklyFleetSpeedRank = weeklyFleetSpeedRank;
        this.prevFleetBrakingRank = prevFleetBrakingRank;
        this.weeklyFleetBrakingRank = weeklyFleetBrakingRank;
        this.prevFleetTurnRank = prevFleetTurnRank;
        this.weeklyFleetTurnRank = weeklyFleetTurnRank;
        this.prevFleetLaneRank = prevFleetLaneRank;
        this.weeklyFleetLaneRank = weeklyFleetLaneRank;
        this.prevFleetFatigueRank = prevFleetFatigueRank;
        this.perfectTripRank = perfectTripRank;
        this.weeklyFleetFatigueRank = weeklyFleetFatigueRank;
        this.prevFleetFatigueRank = prevFleetFatigueRank;
    }
}
