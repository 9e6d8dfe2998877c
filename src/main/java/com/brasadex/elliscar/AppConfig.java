/*
 * Holds the absolute endpoint addresses of the backend API as string constants, grouped by path
 * segment: users, driver, trips, vehicle, alert, email and vehicleType. Each value is a complete
 * address with no query string, so it can be passed straight to a request as its URL.
 */
package com.brasadex.elliscar;

/**
 * Each field is a static final String set from a literal, so it is a compile-time constant that
 * Java copies into every class that reads it; changing a value therefore needs those classes to be
 * recompiled too.
 */
public class AppConfig extends BaseAppConfig {
    /**
     * Account endpoints under the users segment: one login per kind named in the constant, plus
     * register and the two password calls.
     */
    public static final String URL_LOGIN = "https://api.vehicleapp.example/users/login";
    public static final String URL_VERSION = "https://api.vehicleapp.example/users/getVersions/2";

    public static final String URL_REGISTER = "https://api.vehicleapp.example/users/register";
    public static final String URL_GOOGLE_LOGIN = "https://api.vehicleapp.example/users/googleLogin";
    public static final String URL_FACEBOOK_LOGIN = "https://api.vehicleapp.example/users/facebookLogin";
    public static final String URL_XEE_LOGIN = "https://api.vehicleapp.example/users/xeeLogin";
    public static final String URL_FORGOTTEN_PASSWORD = "https://api.vehicleapp.example/users/forgotPassword";

    public static final String URL_CHANGE_PASSWORD = "https://api.vehicleapp.example/users/changePassword";

    public static final String URL_INSERT_APP_REVIEW = "https://api.vehicleapp.example/driver/appReview";

    /**
     * Ranking endpoints; the facebook friends one sits under the users segment rather than driver.
     */
    public static final String URL_RANKING = "https://api.vehicleapp.example/driver/getRanking";
    public static final String URL_CHALLENGE = "https://api.vehicleapp.example//driver/challenge/getRanking";

    public static final String FACEBOOK_FRIENDS_RANKING = "https://api.vehicleapp.example/users/facebook/getRanking";

    /**
     * Trip endpoints: deletion uses the singular trip segment, as does the video link below, while
     * listing and data use trips.
     */
    public static final String URL_TRIPS = "https://api.vehicleapp.example/trips";
    public static final String URL_TRIPS_DATA = "https://api.vehicleapp.example/trips/data";
    public static final String URL_DELETE_TRIP = "https://api.vehicleapp.example/trip/remove";

    public static final String URL_LAST_POSITON = "https://api.vehicleapp.example/vehicle/getLastPosition";
    public static final String URL_CREATE_TICKET = "https://api.vehicleapp.example/driver/createTicket";
    public static final String URL_ALERT_GET_ALERT = "https://api.vehicleapp.example/alert/test/getSpeedAlert";

    public static final String SPEED_LIMIT_DEV = "https://api.vehicleapp.example/alert/getConstantSpeedAlert";

    public static final String URL_ALERT_GET_VIDEO = "https://api.vehicleapp.example/trip/getVideoLink";

    /**
     * The XP pair shares one path and differs only in the get and set suffix, like the email pair
     * further down.
     */
    public static final String URL_GET_DRIVER_XP = "https://api.vehicleapp.example/driver/getXP";
    public static final String URL_SET_DRIVER_XP = "https://api.vehicleapp.example/driver/setXP";

    public static final String URL_STOLEN_VEHICLES = "https://api.vehicleapp.example/vehicle/stolenVehicles";
    public static final String URL_BEACONS_LIST =  "https://api.vehicleapp.example/driver/getVehicles";

    public static final String URL_ODOMETER_SCAN_INSERT = "https://api.vehicleapp.example/vehicle/odometerScan/insert";

    public static final String URL_FOUND_NOTIFICATION = "https://api.vehicleapp.example/vehicle/foundNotification";
    public static final String URL_VEHICLE_INFO = "https://api.vehicleapp.example/vehicle/info";

    public static final String URL_SET_INSURANCE_FORM = "https://api.vehicleapp.example/AccidentReport/insert";

    /**
     * These two sit directly under the host with no resource segment, unlike the rest.
     */
    public static final String URL_EMERGENCY_NUMBERS = "https://api.vehicleapp.example/getEmergencyNumbers";
    public static final String URL_GET_ROAMING =  "https://api.vehicleapp.example/getRoamingStatus";

    public static final String URL_USER_EMAILS_GET = "https://api.vehicleapp.example/email/get";
    public static final String URL_USER_EMAILS_SET = "https://api.vehicleapp.example/email/set";

    public static final String URL_USER_LANGUAGE_SET = "https://api.vehicleapp.example/user/setLanguage";

    public static final String URL_VEHICLE_ICON = "https://api.vehicleapp.example/vehicleType/make/logo";
    public static final String URL_VEHICLE_CHECK_INSERT = "https://api.vehicleapp.example/vehicle/checkup/insert";

    /**
     * Vehicle type lookups; three of these names use the UR_ prefix instead of URL_, so a search
     * for URL_ misses them.
     */
    public static final String UR_VEHICLE_YEAR =  "https://api.vehicleapp.example/vehicleType/year";
    public static final String UR_VEHICLE_MAKE =  "https://api.vehicleapp.example/vehicleType/make";
    public static final String UR_VEHICLE_MODEL =  "https://api.vehicleapp.example/vehicleType/model";
    public static final String URL_VEHICLE_TRIM =  "https://api.vehicleapp.example/vehicleType/trim";

}
