/*
 * Holds one grading record with statistics and driver and performance scores, as filled by Gson
 * from JSON in GradesModel and GradesDao. It has getters only, except for formattedDate.
 * GradesModel parses the raw date string into formattedDate and sorts records by it, and
 * GraphDataModel reads the driver scores to plot them.
 */
package com.brasadex.elliscar.model.grades;

import java.util.Date;

public class Grades {
    private String id;
    /**
     * Raw text in the form of GradesModel's GRADE_DATE_PATTERN, possibly ending in a literal Z;
     * GradesModel turns it into formattedDate.
     */
    private String date;
    /**
     * Boxed Double, so a field missing from the JSON stays null rather than 0.
     */
    private Double mileage;
    private Double averageSpeed;
    private Double fuel;
    private Double driveCount;
    private String driveTime;
    /**
     * Driver scores are read by GraphDataModel, which unboxes them and divides by 100, so a null
     * score throws when its graph is built.
     */
    private Double gradeDriverGeneral;
    private Double gradeDriverAcceleration;
    /**
     * Plotted for GradeType.LOOK and averaged with acceleration for ECO_DRIVING.
     */
    private Double gradeDriverSpeed;
    private Double gradeDriverBraking;
    private Double gradeDriverTurn;
    private Double gradeDriverLane;
    /**
     * Plotted for GradeType.INATTENTION.
     */
    private Double gradeDriverFatigue;
    private Double gradePerfGeneral;
    private Double gradePerfBrakes;
    private Double gradePerfEngine;
    private Double gradePerfTire;
    private Double gradePerfInsurance;
    private Double gradePerfFuel;
    private Double gradePerfEcology;
    private String dayStat;
    private String hourStat;
    private String privateUseTime;
    private String firstRideBegin;
    private String lastRideEnding;
    private String overTime;
    private Double distanceMax;
    private String addressMax;
    private String timePositionMax;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public Double getMileage() {
        return mileage;
    }

    public Double getAverageSpeed() {
        return averageSpeed;
    }

    public Double getFuel() {
        return fuel;
    }

    public Double getDriveCount() {
        return driveCount;
    }

    public String getDriveTime() {
        return driveTime;
    }

    public Double getGradeDriverGeneral() {
        return gradeDriverGeneral;
    }

    public Double getGradeDriverAcceleration() {
        return gradeDriverAcceleration;
    }

    public Double getGradeDriverSpeed() {
        return gradeDriverSpeed;
    }

    public Double getGradeDriverBraking() {
        return gradeDriverBraking;
    }

    public Double getGradeDriverTurn() {
        return gradeDriverTurn;
    }

    public Double getGradeDriverLane() {
        return gradeDriverLane;
    }

    public Double getGradeDriverFatigue() {
        return gradeDriverFatigue;
    }

    public Double getGradePerfGeneral() {
        return gradePerfGeneral;
    }

    public Double getGradePerfBrakes() {
        return gradePerfBrakes;
    }

    public Double getGradePerfEngine() {
        return gradePerfEngine;
    }

    public Double getGradePerfTire() {
        return gradePerfTire;
    }

    public Double getGradePerfInsurance() {
        return gradePerfInsurance;
    }

    public Double getGradePerfFuel() {
        return gradePerfFuel;
    }

    public Double getGradePerfEcology() {
        return gradePerfEcology;
    }

    public String getDayStat() {
        return dayStat;
    }

    public String getHourStat() {
        return hourStat;
    }

    public String getPrivateUseTime() {
        return privateUseTime;
    }

    public String getFirstRideBegin() {
        return firstRideBegin;
    }

    public String getLastRideEnding() {
        return lastRideEnding;
    }

    public String getOverTime() {
        return overTime;
    }

    public Double getDistanceMax() {
        return distanceMax;
    }

    public String getAddressMax() {
        return addressMax;
    }

    public String getTimePositionMax() {
        return timePositionMax;
    }

    public Date getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(Date formattedDate) {
        this.formattedDate = formattedDate;
    }

    /**
     * Set by GradesModel.initDates after parsing, overwriting anything Gson read into it. It is
     * not transient, so Gson also writes it when GradesDao stores the list.
     */
    private Date formattedDate;
}
