/*
 * Holds the server endpoint addresses as string constants, most built by appending a relative path
 * to one shared base address. The class has no state or methods, and other code reads the
 * constants directly. Each value is a compile-time constant, so Java copies it into every class
 * that uses it, and an edit here takes effect only once those classes are recompiled.
 */
package com.brasadex.elliscar;

public class BaseAppConfig {

    /**
     * Written out in full rather than built from BASE_URL, so changing the base address below
     * leaves this endpoint unchanged.
     */
    public static final String URL_INSERT_LOG = "https://api.fleetapp.example/mobile/insert/log";

    /**
     * Ends with a slash because every path appended below starts without one, so "user/history"
     * joins directly after the base with exactly one separator.
     */
    public static final String BASE_URL = "https://api.fleetapp.example/";
    public static final String URL_MOBILE_GPS = BASE_URL + "mobile/gps";
    public static final String URL_HISTORY = BASE_URL + "user/history";
    public static final String URL_BADGES = BASE_URL + "user/badges";
    public static final String URL_GRADES = BASE_URL + "grades";
    public static final String URL_TRIPS_DATA = BASE_URL + "trips/data";
    public static final String URL_INSERT_INATTENTION = BASE_URL + "mobile/insert/inattention";
    public static final String URL_GET_XEE_STATUS = BASE_URL + "users/getStatus";
    public static final String URL_XEE_GPS = BASE_URL + "xee/gps";

    public static final String URL_BATTERY_OPTIMIZATION_DETECTOR=BASE_URL + "mobile/batteryOptimizationSuspicion";
    public static final String URL_TRIP_CLASSIFICATION = BASE_URL + "trip/classification";

    public static final String URL_GET_STORE_ITEMS = BASE_URL + "manager/store/getStores";
    public static final String URL_BUY_STORE_ITEM = BASE_URL + "driver/store/buyItem";
    /**
     * The three multiple-GPS constants map to three distinct paths, and their suffix does not
     * match the path: the third maps to mobile/data/insert.
     */
    public static final String URL_INSERT_MULTIPLE_GPS = BASE_URL + "mobile/insert/multipleGps";
    public static final String URL_INSERT_MULTIPLE_GPS_2 = BASE_URL + "mobile/insert/multipleGps2";
    public static final String URL_INSERT_MULTIPLE_LOG = BASE_URL + "mobile/insert/multipleLog";

    public static final String URL_BUS_LINES = BASE_URL + "navigation/busLines/get";
    public static final String URL_BUS_ROUTE = BASE_URL + "navigation/busRoute/get";
    public static final String URL_INSERT_BUS_ROUTE = BASE_URL + "navigation/busRoute/insert";

    public static final String URL_TRIP_ANALYZER = BASE_URL + "trip/analyse2";
    public static final String URL_APP_STATUS = BASE_URL + "mobile/appStatus";

    public static final String URL_CHALLENGE = BASE_URL + "driver/challenge/getRanking";

    public final static String URL_NO_GEO = BASE_URL + "company/geolocalisation/get";
    public static final String URL_SETTINGS = BASE_URL + "user/getSettings";
    public static final String URL_BATTERY_OPTIMIZATION_TUTORIAL_LINK = BASE_URL + "mobile/tuto/batteryOptimization/get";
    public static final String URL_INSERT_MULTIPLE_GPS_3 = BASE_URL + "mobile/data/insert";
    public static final String URL_OBJECT_DETECTION = BASE_URL + "vehicle/objectDetection";
    public static final String URL_REGISTRATION_TOKEN = BASE_URL + "user/notification/registrationToken/insert";
}
