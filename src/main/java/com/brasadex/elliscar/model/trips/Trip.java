/*
 * Plain data object for one trip, filled by Gson from the trips JSON. TripDao stores and reads
 * lists of trips, and MatchAlertWithTripId deserialises single entries to read their IDs. Many
 * getters turn a missing value into a neutral default, "" for strings and 0 for boxed numbers, so
 * callers can use the results without null checks. getStartTimestamp and getEndTimestamp combine
 * the day of startDate with the time strings through parseDateTimeMillis. The end is moved to the
 * next day when it falls before the start.
 */
package com.brasadex.elliscar.model.trips;

import com.brasadex.elliscar.common.LogUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Represents trip
 */
public class Trip implements Serializable {

    /**
     * id and tripID are separate fields. findTripID logs id but returns tripID as the match.
     */
    private String id;
    private String tripID;
    private String date;
    private String startTime;

    private String endTime;
    /**
     * Boxed Doubles stay null when the JSON leaves them out; the matching getters below return 0
     * in that case.
     */
    private Double mileage;
    private String driveTime;

    private String placeStart;
    private String placeEnd;

    private Double gradeTripGeneral;
    private Double gradeTripAcceleration;

    private Double gradeTripSpeed;
    private Double gradeTripBraking;

    private Double gradeTripTurn;
    private Double gradeTripLane;

    private Double gradeTripFatigue;
    private String commentTrip;

    private String englishCommentTrip;
    private Double vehicleTypeProba;

    private Double vehicleTypeConfirmed;
    private Double driverProba;

    private Double driverConfirmed;
    /**
     * Initialised to an empty list, so a trip built without GPS data gives an empty list rather
     * than null.
     */
    private List<TripGPS> tripGPSList = new ArrayList<>();

    /**
     * Severity counts are kept as raw strings, and their getters return them unchanged, null
     * included.
     */
    private String numberOfSpeedAlertsBySeverity;

    private String numberOfAccelerationAlertsBySeverity;

    private String numberOfBrakeAlertsBySeverity;

    private String numberOfLaneAlertsBySeverity;

    private String numberOfFatigueAlertsBySeverity;

    private String numberOfTurnAlertsBySeverity;

    /**
     * These counts and percentages are returned as boxed Doubles with no default for null.
     * formatDecimal gives a null-safe way to print them.
     */
    private Double numberOfRoundabout;

    private Double numberOfTrafficLights;

    private Double numberOfCrossing;

    private Double percentageOfCity;

    private Double percentageOfSecondary;

    private Double percentageOfHighway;

    private Double percentageOfTrunk;

    private Date startDate;

    private String formattedDriveTime;

    private boolean isNotDriver;

    private String formattedTripDate;

    /**
     * Primitive, so it is 0 when the JSON has no value for it.
     */
    private double maxSpeed;

    public String getNumberOfSpeedAlertsBySeverity() {
        return numberOfSpeedAlertsBySeverity;
    }

    public String getNumberOfAccelerationAlertsBySeverity() {
        return numberOfAccelerationAlertsBySeverity;
    }

    public String getNumberOfBrakeAlertsBySeverity() {
        return numberOfBrakeAlertsBySeverity;
    }

    public String getNumberOfLaneAlertsBySeverity() {
        return numberOfLaneAlertsBySeverity;
    }

    public String getNumberOfFatigueAlertsBySeverity() {
        return numberOfFatigueAlertsBySeverity;
    }

    public String getNumberOfTurnAlertsBySeverity() {
        return numberOfTurnAlertsBySeverity;
    }

    public Double getNumberOfRoundabout() {
        return numberOfRoundabout;
    }

    public Double getNumberOfTrafficLights() {
        return numberOfTrafficLights;
    }

    public Double getNumberOfCrossing() {
        return numberOfCrossing;
    }

    public Double getPercentageOfCity() {
        return percentageOfCity;
    }

    public Double getPercentageOfSecondary() {
        return percentageOfSecondary;
    }

    public Double getPercentageOfHighway() {
        return percentageOfHighway;
    }

    public Double getPercentageOfTrunk() {
        return percentageOfTrunk;
    }

    /**
     * Example: 3.14159 gives "3.14", with a comma instead of the point in locales that use one.
     * null gives "0.0", one decimal fewer than a formatted zero, "0.00".
     */
    public String formatDecimal(Double value) {
        if (value != null)
            return String.format(Locale.getDefault(), "%.2f", value);
        else return "0.0";
    }

    /**
     * Unlike getId, this returns null when the field is absent, so callers that compare the result
     * need their own null check.
     */
    public String getTripID() {
        return tripID;
    }

    /**
     * Null-safe getters such as this one turn a missing string into "".
     */
    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date == null ? "" : date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime == null ? "" : startTime;
    }

    /**
     * Example: startTime "08:30:00" gives the start date's day followed by " 08:30:00", parsed in
     * the default time zone. An empty startTime leaves only the day and a space, which fails to
     * parse and gives 0. A null startDate makes this use the current day.
     */
    public long getStartTimestamp() {
        String startStr = "";
        startStr += new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(getStartDate());
        startStr += " ";
        startStr += getStartTime();
        return parseDateTimeMillis(startStr);

    }

    /**
     * Also takes the day from the start date, not from a separate end date, and moves to the
     * next day when the end time comes before the start time.
     */
    public long getEndTimestamp() {
        String endStr = "";
        endStr += new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(getStartDate());
        endStr += " ";
        endStr += getEndTime();
        long endMillis = parseDateTimeMillis(endStr);
        // Example: a start of 23:50:00 and an end of 00:20:00 on the same day give an end before
        // the start. One day is added, so the end becomes 30 minutes after the start. Calendar
        // works in the default time zone, so adding a day also carries over month and year ends.
        if (endMillis < getStartTimestamp()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endMillis);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            endMillis = calendar.getTimeInMillis();
        }
        return endMillis;

    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" in the default time zone to epoch millis, or gives 0 when the
     * text does not parse (a trip without its time).
     */
    private long parseDateTimeMillis(String dateTime) {
        Date tempDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            tempDate = simpleDateFormat.parse(dateTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return tempDate != null ? tempDate.getTime() : 0;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime == null ? "" : endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getMileage() {
        return mileage != null ? mileage : 0;
    }

    public void setMileage(Double mileage) {
        this.mileage = mileage;
    }

    public String getDriveTime() {
        return driveTime == null ? "" : driveTime;
    }

    public void setDriveTime(String driveTime) {
        this.driveTime = driveTime;
    }

    public String getPlaceStart() {
        return placeStart == null ? "" : placeStart;
    }

    public void setPlaceStart(String placeStart) {
        this.placeStart = placeStart;
    }

    public String getPlaceEnd() {
        return placeEnd == null ? "" : placeEnd;
    }

    public void setPlaceEnd(String placeEnd) {
        this.placeEnd = placeEnd;
    }

    public double getGradeTripGeneral() {
        return gradeTripGeneral != null ? gradeTripGeneral : 0;
    }

    public void setGradeTripGeneral(Double gradeTripGeneral) {
        this.gradeTripGeneral = gradeTripGeneral;
    }

    public double getGradeTripAcceleration() {
        return gradeTripAcceleration != null ? gradeTripAcceleration : 0;
    }

    public void setGradeTripAcceleration(Double gradeTripAcceleration) {
        this.gradeTripAcceleration = gradeTripAcceleration;
    }

    public double getGradeTripSpeed() {
        return gradeTripSpeed != null ? gradeTripSpeed : 0;
    }

    public void setGradeTripSpeed(Double gradeTripSpeed) {
        this.gradeTripSpeed = gradeTripSpeed;
    }

    public double getGradeTripBraking() {
        return gradeTripBraking != null ? gradeTripBraking : 0;
    }

    public void setGradeTripBraking(Double gradeTripBraking) {
        this.gradeTripBraking = gradeTripBraking;
    }

    public double getGradeTripTurn() {
        return gradeTripTurn != null ? gradeTripTurn : 0;
    }

    public void setGradeTripTurn(Double gradeTripTurn) {
        this.gradeTripTurn = gradeTripTurn;
    }

    public double getGradeTripLane() {
        return gradeTripLane != null ? gradeTripLane : 0;
    }

    public void setGradeTripLane(Double gradeTripLane) {
        this.gradeTripLane = gradeTripLane;
    }

    public double getGradeTripFatigue() {
        return gradeTripFatigue != null ? gradeTripFatigue : 0;
    }

    public void setGradeTripFatigue(Double gradeTripFatigue) {
        this.gradeTripFatigue = gradeTripFatigue;
    }

    public String getCommentTrip() {
        return commentTrip == null ? "" : commentTrip;
    }

    public String getEnglishCommentTrip() {
        return englishCommentTrip == null ? "" : englishCommentTrip;
    }

    public void setEnglishCommentTrip(String englishCommentTrip) {
        this.englishCommentTrip = englishCommentTrip;
    }

    public void setCommentTrip(String commentTrip) {
        this.commentTrip = commentTrip;
    }

    public double getVehicleTypeProba() {
        return vehicleTypeProba != null ? vehicleTypeProba : 0;
    }

    public void setVehicleTypeProba(Double vehicleTypeProba) {
        this.vehicleTypeProba = vehicleTypeProba;
    }

    public double getVehicleTypeConfirmed() {
        return vehicleTypeConfirmed != null ? vehicleTypeConfirmed : 0;
    }

    public void setVehicleTypeConfirmed(Double vehicleTypeConfirmed) {
        this.vehicleTypeConfirmed = vehicleTypeConfirmed;
    }

    public double getDriverProba() {
        return driverProba != null ? driverProba : 0;
    }

    public void setDriverProba(Double driverProba) {
        this.driverProba = driverProba;
    }

    public double getDriverConfirmed() {
        return driverConfirmed != null ? driverConfirmed : 0;
    }

    public void setDriverConfirmed(Double driverConfirmed) {
        this.driverConfirmed = driverConfirmed;
    }

    /**
     * Returns the field itself, so changes made to the returned list change this trip.
     */
    public List<TripGPS> getTripGPSList() {
        return tripGPSList;
    }

    public Date getStartDate() {
        // A null field gives the current time on every call and is not stored, so two calls can
        // return different instants.
        return startDate == null ? new Date() : startDate;
    }

    public String getFormattedStartDate() {
        // Unlike getStartDate, this stores the substitute, so later getStartDate calls return this
        // same instant.
        startDate = startDate == null ? new Date() : startDate;
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(startDate);
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getFormattedDriveTime() {
        return formattedDriveTime == null ? "" : formattedDriveTime;
    }

    public void setFormattedDriveTime(String formattedDriveTime) {
        this.formattedDriveTime = formattedDriveTime;
    }

    public boolean isNotDriver() {
        return isNotDriver;
    }

    public void setNotDriver(boolean notDriver) {
        isNotDriver = notDriver;
    }

    /**
     * Logs the value at error level on every call. Unlike many String getters here, it may return
     * null.
     */
    public String getFormattedTripDate() {
        LogUtils.LOGE("Trip", formattedTripDate);
        return formattedTripDate;
    }

    public void setFormattedTripDate(String formattedTripDate) {
        this.formattedTripDate = formattedTripDate;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so absent values show as null rather than as the getters'
        // defaults.
        return "Trip{" +
                "id='" + id + '\'' +
                ", startTime='" + startTime + '\'' +
                ", startDate=" + startDate +
                '}';
    }
}
