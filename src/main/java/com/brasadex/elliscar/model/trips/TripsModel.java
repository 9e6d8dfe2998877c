/*
 * Turns trip JSON into sorted Trip objects with display strings, and turns a trip's GPS points and
 * alert text into counts and map markers for display. parseTrips decodes the trip list and fills
 * each trip's start date, date label and drive-time label. It then sorts the trips by start date
 * and copies them into the single trips list that getTrips also returns. setTripGPS loads a trip's
 * GPS points and rebuilds each point's alerts from its raw alert text; getTripPath reads those
 * alerts, so a trip shows alert markers only after setTripGPS has run for it. The parallel
 * resource arrays and alertKeys share one index per alert or statistic type.
 */
package com.brasadex.elliscar.model.trips;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brasadex.elliscar.R;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.utils.NumericalUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TripsModel {
    /**
     * Filled by the constructor and refilled in place by parseTrips; getTrips hands out this same
     * list object, so callers see later refills.
     */
    private List<Trip> trips;
    /**
     * Icon used for both the start and end markers that getTripPath adds.
     */
    public static final int endPointIconId = R.drawable.ic_flag;

    /**
     * Index 0 colours the start flag and every alert marker; index 1 colours the end flag.
     */
    private static final int[] colorsIds = {R.color.trip_detail_map, R.color.map_end_point};
    private static final int[] endPointsTitleIds = {R.string.fragment_map_start_point, R.string.fragment_map_end_point};

    /**
     * Parallel with titleIds and alertKeys: index i is one alert type, in the same order as the
     * count slots filled in getTripData.
     */
    private static final int[] drawableIds = {R.drawable.ic_round_speedometer, R.drawable.ic_grade_acceleration, R.drawable.ic_grade_brake_selected, R.drawable.ic_traffic_right_turn, R.drawable.ic_phone_call, R.drawable.ic_grade_change_lane_selected};
    /**
     * Parallel with statisticstitleIds and with the count slots filled in getStatisticsTripData.
     */
    private static final int[] statisticsdrawableIds = {R.drawable.ic_roundabout, R.drawable.ic_traffic_light, R.drawable.ic_pedestrian, R.drawable.ic_city, R.drawable.ic_national, R.drawable.ic_highway};
    private static final int[] titleIds = {R.string.inappropriate_speed, R.string.sudden_acceleration, R.string.hard_braking, R.string.turns_violent, R.string.inattention, R.string.sudden_lane_change};
    private static final int[] statisticstitleIds = {R.string.roundabout, R.string.trafficlight, R.string.crossing, R.string.city, R.string.national, R.string.highway};
    /**
     * Keys matched against the first '/'-separated part of an alert's fourth field; position i
     * selects drawableIds[i] and titleIds[i].
     */
    private static final String[] alertKeys =  {"spee", "acce", "brak", "shar", "fati", "chan"};
    private static final String DEFAULT_NUMBER_FORMAT = "%02d";
    private static final String DEFAULT_TRIP_DATE = "00/00";
    private static final String DEFAULT_TRIP_TIME = "00h00";
    private static final String DEFAULT_TIME = "00:00";
    private static final String TIME_FORMAT_PATTERN = "HH:mm:ss";
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd";
    private static final String TRIP_DATE_FORMAT_PATTERN = "dd'/'MM";
    private static final String TRIP_TIME_FORMAT_PATTERN = "HH'h'mm";
    private static final String TRIP_FILL_ENGLISH = " at ";
    private static final String TRIP_FILL_FRENCH = " à ";
    /**
     * Built once per instance in the constructor and reused by every parse and format helper
     * below.
     */
    private final SimpleDateFormat timeFormatterWithoutTimeZone, timeFormatter, dateFormatter, tripDateFormatter, tripTimeFormatter;

    /**
     * If loading from TripDao throws, the error is only printed and trips starts as an empty list;
     * the formatters are still built.
     */
    public TripsModel(){
        try {
            trips = new TripDao().getTripsList();

        } catch (Exception e) {
            e.printStackTrace();
            trips = new ArrayList<Trip>();
        }
        timeFormatterWithoutTimeZone = new SimpleDateFormat(TIME_FORMAT_PATTERN, Locale.getDefault());
        timeFormatter = new SimpleDateFormat(TIME_FORMAT_PATTERN, Locale.getDefault());
        dateFormatter = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.getDefault());
        tripDateFormatter = new SimpleDateFormat(TRIP_DATE_FORMAT_PATTERN, Locale.getDefault());
        tripTimeFormatter = new SimpleDateFormat(TRIP_TIME_FORMAT_PATTERN, Locale.getDefault());
    }

    /**
     * Each decoded trip gets its start date before Collections.sort runs, because TripComparator
     * reads getStartDate. Parse failures inside the helpers do not stop the loop: they yield the
     * current time, the zero date label or "00:00". The sorted trips replace the contents of the
     * existing list rather than the field itself, so lists already returned by getTrips show the
     * new trips.
     */
    public List<Trip> parseTrips(String json){
        Type listType = new TypeToken<List<Trip>>() {}.getType();
        List<Trip> tripsResult = new Gson().fromJson(json, listType);
        for(Trip trip : tripsResult){
            Date startDate = getStartDate(trip);
            String formattedTripDate = getFormattedTripDate(trip);
            String formattedTripTime = getFormattedDriveTime(trip);
            trip.setFormattedTripDate(formattedTripDate);
            trip.setStartDate(startDate);
            trip.setFormattedDriveTime(formattedTripTime);
        }
        Collections.sort(tripsResult, new TripComparator());
        this.trips.clear();
        this.trips.addAll(tripsResult);
        return trips;
    }

    public List<Trip> getTrips(){
        return this.trips;
    }

    /**
     * Builds one TripData per alert type, pairing its icon and title with a count taken from the
     * trip's per-severity strings. Each string must have at least three '/'-separated integer
     * parts, or the index access or Integer.valueOf throws. Example: a speed string "4/2/1" gives
     * 2 + 1 = 3 for the first entry.
     */
    public List<TripData> getTripData(Trip trip){
        List<TripData> tripData = new ArrayList<TripData>();
        int[] alertsCount = new int[drawableIds.length];

        // Severity strings are "a/b/c"; only the last two levels are counted
        alertsCount[0] = Integer.valueOf(trip.getNumberOfSpeedAlertsBySeverity().split("/")[1])+ Integer.valueOf(trip.getNumberOfSpeedAlertsBySeverity().split("/")[2]);
        alertsCount[1] = Integer.valueOf(trip.getNumberOfAccelerationAlertsBySeverity().split("/")[1])+ Integer.valueOf(trip.getNumberOfAccelerationAlertsBySeverity().split("/")[2]);
        alertsCount[2] = Integer.valueOf(trip.getNumberOfBrakeAlertsBySeverity().split("/")[1])+ Integer.valueOf(trip.getNumberOfBrakeAlertsBySeverity().split("/")[2]);
        alertsCount[3] = Integer.valueOf(trip.getNumberOfTurnAlertsBySeverity().split("/")[1])+ Integer.valueOf(trip.getNumberOfTurnAlertsBySeverity().split("/")[2]);
        alertsCount[4] = Integer.valueOf(trip.getNumberOfFatigueAlertsBySeverity().split("/")[1])+ Integer.valueOf(trip.getNumberOfFatigueAlertsBySeverity().split("/")[2]);
        alertsCount[5] = Integer.valueOf(trip.getNumberOfLaneAlertsBySeverity().split("/")[1])+ Integer.valueOf(trip.getNumberOfLaneAlertsBySeverity().split("/")[2]);
        for(int i = 0; i < drawableIds.length; ++i){
            TripData data = new TripData(drawableIds[i], titleIds[i], alertsCount[i]);
            tripData.add(data);
        }
        return tripData;
    }

    /**
     * Fills six entries in the order of statisticsdrawableIds; the first three come from the count
     * getters and the last three from the percentage getters, each converted with intValue.
     */
    public List<TripData> getStatisticsTripData(Trip trip){
        List<TripData> tripData = new ArrayList<TripData>();
        int[] statisticscount = new int[drawableIds.length];

        statisticscount[0] = trip.getNumberOfRoundabout().intValue();
        statisticscount[1] = trip.getNumberOfTrafficLights().intValue();
        statisticscount[2] = trip.getNumberOfCrossing().intValue();
        statisticscount[3] = trip.getPercentageOfCity().intValue();
        statisticscount[4] = trip.getPercentageOfTrunk().intValue();
        statisticscount[5] = trip.getPercentageOfHighway().intValue();
        for(int i = 0; i < statisticsdrawableIds.length; ++i){
            TripData data = new TripData(statisticsdrawableIds[i], statisticstitleIds[i], statisticscount[i]);
            tripData.add(data);
        }
        return tripData;
    }

    private int[] getAlertsCount(Trip trip){
        int[] alertsCount = new int[drawableIds.length];
        List<TripGPS> tripGPSList = trip.getTripGPSList();
        for(int i = 0; i < drawableIds.length; ++i){
            for(TripGPS tripGPS : tripGPSList){
                for(TripAlert tripAlert : tripGPS.getAlerts()){
                    if(tripAlert.getIconId() == drawableIds[i]){
                        alertsCount[i] = alertsCount[i] + 1;
                    }
                }
            }
        }
        return alertsCount;
    }

    /**
     * Replaces the contents of the trip's existing GPS list in place, so the list from
     * getTripGPSList must accept clear and addAll. It then derives each point's alert objects from
     * that point's raw alert text.
     */
    public void setTripGPS(Trip trip, String json){
        List<TripGPS> tripGPSList = trip.getTripGPSList();
        Type listType = new TypeToken<List<TripGPS>>() {}.getType();
        List<TripGPS> tripGPS = new Gson().fromJson(json, listType);
        tripGPSList.clear();
        tripGPSList.addAll(tripGPS);
        parseAlerts(trip);
    }

    /**
     * Returns markers in map order: the start flag, then at most one alert per GPS point in list
     * order, then the end flag. Points missing latitude or longitude are skipped together with
     * their alerts. A null trip, or a trip with no usable points, yields an empty list; with one
     * usable point both flags sit on the same coordinates.
     */
    public List<TripAlert> getTripPath(Trip trip){
        List<TripGPS> tripGPSList;
        if(trip != null) {
            tripGPSList = trip.getTripGPSList();
        }else{
            tripGPSList = new ArrayList<>();
        }
        List<LatLng> coordinatesList = new ArrayList<LatLng>(tripGPSList.size());
        List<TripAlert> tripAlerts = new ArrayList<TripAlert>();
        for(TripGPS tripGPS : tripGPSList){
            if(tripGPS.getLatitude() != null && tripGPS.getLongitude() != null) {
                LatLng coordinates = new LatLng(tripGPS.getLatitude(), tripGPS.getLongitude());
                coordinatesList.add(coordinates);
                List<TripAlert> alerts = tripGPS.getAlerts();
                if(!alerts.isEmpty()) {
                    // Only the highest-penalty alert of a point becomes a marker, and it is
                    // changed in place, so the trip's own alert object keeps these coordinates and
                    // this colour.
                    TripAlert top = getTopAlert(alerts);
                    top.setCoordinates(coordinates);
                    top.setBackgroundColorId(colorsIds[0]);
                    tripAlerts.add(top);
                }
            }
        }
        // Start and end flags wrap the alert markers
        if(!coordinatesList.isEmpty()) {
            LatLng[] endPoints = {coordinatesList.get(0), coordinatesList.get(coordinatesList.size() - 1)};
            for (int i = 0; i < endPoints.length; ++i) {
                TripAlert tripAlert = new TripAlert();
                tripAlert.setCoordinates(endPoints[i]);
                tripAlert.setBackgroundColorId(colorsIds[i]);
                tripAlert.setIconId(endPointIconId);
                // Flags carry a zero speed limit and penalty, whereas parsed alerts use -1.0 when
                // a value cannot be read.
                tripAlert.setSpeedLimit(0.0);
                tripAlert.setPenalty(0.0);
                tripAlert.setTitleId(endPointsTitleIds[i]);
                // The start flag is inserted at index 0 so it precedes all alert markers; the end
                // flag is appended last.
                if (i == 0) {
                    tripAlerts.add(0, tripAlert);
                } else {
                    tripAlerts.add(tripAlert);
                }
            }
        }
        return tripAlerts;
    }

    /**
     * Requires a non-empty list. The comparison is a strict greater-than, so among equal penalties
     * the earliest alert wins; for example, penalties 40, 70, 70 pick the second alert.
     */
    private TripAlert getTopAlert(List<TripAlert> alerts){
        TripAlert theTopAlert = alerts.get(0);
        for(TripAlert alert :alerts) {
            if (alert.getPenalty() > theTopAlert.getPenalty()) {
                theTopAlert = alert;
            }
        }
        return theTopAlert;
    }

    /**
     * Each point's alert list is cleared before it is refilled, so calling this again does not
     * duplicate alerts. Points whose alert text is null or empty end with no alerts, and
     * comma-separated entries that parseAlert rejects are skipped.
     */
    private void parseAlerts(Trip trip){
        List<TripGPS> tripGPSList = trip.getTripGPSList();
        for(TripGPS tripGPS : tripGPSList){
            List<TripAlert> alerts = tripGPS.getAlerts();
            alerts.clear();
            String tripAlert = tripGPS.getAlert();
            if(!TextUtils.isEmpty(tripAlert)) {
                for (String alert : tripAlert.split(",")) {
                    if (alert != null) {
                        TripAlert parsedAlert = parseAlert(alert);
                        if (parsedAlert != null) {
                            alerts.add(parsedAlert);
                        }
                    }
                }
            }
        }
    }

    // Fields are ':'-separated; the fourth holds "type/.../penalty". Alerts with a penalty below 33 are dropped (null).
    public TripAlert parseAlert(String alertFormatted){
        // Example: "a:50:b:brak/1/40" splits into four fields. The fourth gives key "brak" (index
        // 2) and penalty 40, which is kept because it is not below 33, and the second gives a
        // speed limit of 50.0. With fewer than four fields an empty TripAlert is returned, not
        // null.
        TripAlert tripAlert = new TripAlert();
        String[] tripSplitted = alertFormatted.split(":");
        if(tripSplitted.length > 3) {
            String[] severitySplitted = tripSplitted[3].split("/");
            if (severitySplitted.length > 2) {
                int index = findTypeIndex(severitySplitted[0]);
                int iconId = drawableIds[index];
                int titleId = titleIds[index];
                tripAlert.setIconId(iconId);
                tripAlert.setTitleId(titleId);
                // An unparsable penalty is reported by parseDouble and stored as -1.0; only a
                // readable value below 33 rejects the alert.
                Double d = parseDouble(severitySplitted[2]);
                if(d != null && d < 33){
                    return null;
                }
                tripAlert.setPenalty(d != null ? d : -1.0);
            }
            // A non-numeric second field sets the speed limit to -1.0 instead of failing the whole
            // alert.
            try {
                tripAlert.setSpeedLimit(Double.parseDouble(tripSplitted[1]));
            }catch(Exception e){
                tripAlert.setSpeedLimit(-1.0);
            }
            LogUtils.LOGD("alerti", tripSplitted.toString());
        }

        return tripAlert;
    }

    /**
     * Returns null instead of throwing, after reporting the NumberFormatException to Crashlytics.
     */
    private Double parseDouble(String value){
        Double d;
        try{
            d = Double.parseDouble(value);
        }catch(NumberFormatException nfe){
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(nfe);
            d = null;
        }
        return d;
    }

    // Unknown keys fall back to the last alert type
    private int findTypeIndex(String key){
        int index = -1;
        for(int i = 0; i < alertKeys.length; ++i){
            if(alertKeys[i].equals(key)){
                index = i;
                break;
            }
        }
        if(index == -1){
            index = alertKeys.length - 1;
        }
        return index;
    }

    /**
     * If either field throws a ParseException, the trip gets the current time as its start date,
     * so such trips sort by the moment parsing ran.
     */
    private Date getStartDate(Trip trip){
        try {
            // The time of day is parsed as milliseconds from the epoch, corrected by the local zone
            // offset, and added to the date's milliseconds.
            Date date = dateFormatter.parse(trip.getDate());
            Date time = timeFormatter.parse(trip.getStartTime());
            // Example in a zone at UTC+1: "01:30:00" parses to 1,800,000 ms, and adding the
            // 3,600,000 offset restores 5,400,000, which is 1.5 hours after the date's local
            // midnight.
            long sum = date.getTime() + time.getTime() + TimeZone.getDefault().getOffset(time.getTime());
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(sum);
            return calendar.getTime();
        } catch (ParseException e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            return new Date();
        }
    }

    /**
     * Produces day/month, a joining word, then hour'h'minute; for example, start time "14:05:00"
     * gives "14h05" after the joining word. The English joiner is used when the default locale's
     * language name, shown in that locale, contains "English", and every other locale gets the
     * French one. On a parse failure the zero placeholders are joined with the French word
     * whatever the locale.
     */
    private String getFormattedTripDate(Trip trip) {
        Date date;
        Date time;
        try {
            date = dateFormatter.parse(trip.getDate());
            time = timeFormatter.parse(trip.getStartTime());
            String dateFormatted = tripDateFormatter.format(date);
            String timeFormatted = tripTimeFormatter.format(time);
            String fill = Locale.getDefault().getDisplayLanguage().contains("English") ? TRIP_FILL_ENGLISH : TRIP_FILL_FRENCH;
            return dateFormatted + fill + timeFormatted;
        } catch (ParseException e){
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            return DEFAULT_TRIP_DATE + TRIP_FILL_FRENCH  + DEFAULT_TRIP_TIME;
        }
    }

    /**
     * Reformats an "HH:mm:ss" drive time with two digits per field, so "1:05:09" becomes
     * "01:05:09". A null drive time or a ParseException leaves the "00:00" default, which has no
     * seconds part. Hours are read from HOUR_OF_DAY, so they stay within 00 to 23.
     */
    private String getFormattedDriveTime(Trip trip){
        String time = DEFAULT_TIME;
        if(trip.getDriveTime() != null) {
            try {
                Date tripTime = timeFormatterWithoutTimeZone.parse(trip.getDriveTime());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(tripTime);
                StringBuilder formattedTripTime = new StringBuilder();
                int hours = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                int seconds = calendar.get(Calendar.SECOND);
                if (hours < 10) {
                    formattedTripTime.append("0");
                }
                formattedTripTime.append(hours).append(":").append(String.format(java.util.Locale.getDefault(), DEFAULT_NUMBER_FORMAT, minutes)).append(":").append(String.format(java.util.Locale.getDefault(), DEFAULT_NUMBER_FORMAT, seconds));
                time = formattedTripTime.toString();
            }catch (ParseException e){
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(e);
                LogUtils.LOGE(getClass().getSimpleName(), trip.getDriveTime());
                LogUtils.LOGE(getClass().getSimpleName(), e.toString());
            }
        }
        return time;
    }

    /**
     * Orders trips by the millisecond values of their start dates through
     * NumericalUtils.compareLongValues; every trip must already have a start date set.
     */
    private class TripComparator implements Comparator<Trip>{

        @Override
        public int compare(Trip t1, Trip t2) {
            return NumericalUtils.compareLongValues(t1.getStartDate().getTime(), t2.getStartDate().getTime());
        }
    }
}
