/*
 * Groups the app's shared constants into nested interfaces by topic: intent action names,
 * preference-style keys, timing and speed thresholds, database table and column names, upload
 * status codes and menu order. Every field in an interface is implicitly public, static and final.
 * Most fields are therefore compile-time constants, read as BaseConstants.GROUP.NAME with no
 * instance. The TEXT_SPAN objects are the exception. The class is abstract and keeps no state;
 * Constants extends it, so each group is also reachable through that subclass. SETTINGS and every
 * *_DATA_MODEL group extend BASE_DATA_MODEL, which is how the event id and event status column
 * names reach each of them.
 */
package com.brasadex.elliscar;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

public abstract class BaseConstants {
    /**
     * Every value shares one prefix followed by a distinct suffix. Anything that matches these
     * strings by equality stops matching if one side is edited and the other is not.
     */
    public interface ACTION {
        String START_SERVICE_ACTION = "tddc.ellis_car.action.startforground";
        String STOP_SERVICE_ACTION = "tddc.ellis_car.action.stopforground";
        String OPEN_APP = "tddc.ellis_car.action.open_app";
        String REAL_TIME_ALERT_KEY = "tddc.ellis_car.action.realtimealert";
        String REAL_TIME_SPEED_LIMIT_KEY = "tddc.ellis_car.action.speedLimit";
        String REAL_TIME_SPEED_LIMIT_TIME_RECORDED_KEY = "tddc.ellis_car.action.speedLimitTimeRecorded";
        String UPDATE_BEACONS_STATUS = "tddc.ellis_car.action.updatebeaconsstatus";
        String INACTIVE_DRIVER = "tddc.ellis_car.action.inactive_driver";
        String APP_REVIEW = "tddc.ellis_car.action.app_review";
        String ACCIDENT_OCCURRED = "tddc.ellis_car.action.accident_occurred";
        String DETECTED_OPTIMIZATION = "tddc.ellis_car.action.detected_optimization";
    }

    // for constants
    public interface REQUEST_CODE {
        /**
         * Kept as a fixed int so that a result handed back with this code can be told apart from
         * other request codes.
         */
        int GPS_REQUEST = 1000;
    }

    //Intents ids
    public interface INTENT_ID {
        String INTENT_BEACON = "tddc.ellis_car.intent.beacon";
        String INTENT_GPS = "tddc.ellis_car.intent.gps";
        String INTENT_NOTIFICATION = "tddc.ellis_car.intent.notification";
        String INTENT_RT_ALERT = "tddc.ellis_car.intent.alert";
        String INTENT_INACTIVE_DRIVER = "tddc.ellis_car.intent.inactive_driver";
        String INSERT_ALERT_EVENT_ACTION_NAME = "com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.ADD_ALERT_EVENT";
        String INSERT_DRIVING_BEHAVIOUR_EVENT_ACTION_NAME = "com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.ADD_DRIVING_BEHAVIOUR_EVENT";
        String DELETE_DRIVING_BEHAVIOUR_EVENT_ACTION_NAME = "com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.DELETE_DRIVING_BEHAVIOUR_EVENT";
        String DELETE_APP_STATUS_EVENT_ACTION_NAME = "com.brasadex.elliscar.model.camera.CameraEventsLoaderReceiver.DELETE_APP_STATUS_EVENT_ACTION_NAME";
        String INSERT_ROUTE_COORDINATES_EVENT_ACTION_NAME = "com.brasadex.elliscar.model.busLine.BusLineLoaderReceiver.ADD_ROUTE_COORDINATES_EVENT";
        String DELETE_ROUTE_COORDINATES_EVENT_ACTION_NAME = "com.brasadex.elliscar.model.busLine.BusLineLoaderReceiver.DELETE_ROUTE_COORDINATES_EVENT";
    }

    // for settings
    public interface BEACON_SETTINGS {
        String BEACON_TUTORIAL_DONE = "beacon_tutorial_done";
        String LIST_OF_SAVED_BEACONS = "list_of_saved_beacons";
        String SELECTED_BEACON = "selected_beacon";
        String LIST_OF_LOST_VEHICLES = "list_of_lost_vehicles";
    }

    /**
     * Mixes key names with a default UUID string and signal thresholds in a single group.
     */
    public interface BEACON {
        String SERVICE_ACTIVE = "service_active";
        String HAS_REGISTERED_BEACON = "has_registered_beacon";
        String LAST_DISPLAYED_NOTIFICATION = "last_displayed_notification";
        String BEACON_DEFAULT_UUID = "ec201400-0000-0000-0000-000000000000";
        /**
         * Signal thresholds are negative, so a stronger reading compares greater: -65 is above
         * -70, and -80 lies between the -70 and -90 limits. This field and
         * MAX_SIGNAL_STRENGTH_TWO_BARS both hold -70, and an edit to one leaves the other
         * unchanged.
         */
        int MIN_SIGNAL_STRENGTH_CONSIDERED_ACTIVE = -70;
        int MAX_SIGNAL_STRENGTH_TWO_BARS = -70;
        int MAX_SIGNAL_STRENGTH_ONE_BAR = -90;
    }

    // for app
    public interface APP {
        String CURRENT_APP_VERSION = "current_app_version";
    }

    /**
     * Extends BASE_DATA_MODEL, so SETTINGS.COLUMN_EVENT_ID and SETTINGS.COLUMN_EVENT_STATUS
     * resolve through this group as well.
     */
    public interface SETTINGS extends BaseConstants.BASE_DATA_MODEL {
        String APP_STATUS = "app_status";
        String ALLOW_EMERGENCY_SCREEN_AUTO = "allow_emergency_screen_auto";
        String ALLOW_KIOSK_MODE = "allow_kiosk_mode";
        String TIME_SINCE_LAST_TIME_UPDATE_APP_STATUS = "time_since_last_time_update_app_status";
        String TIME_SINCE_LAST_TIME_ASKED_TO_UPD_APP = "last_time_ask_upd";
        String SETTINGS_LIST = "settings_list";
        String REGISTRATION_TOKEN = "registration_token";
        String LIST_OF_SAVED_EMERGENCIES = "list_of_saved_emergencies";
        /**
         * The product is evaluated in int, giving 604 800 000 ms (seven days), and is then widened
         * to long. That result fits below Integer.MAX_VALUE. A span of 25 days would overflow int
         * before the widening, so an L suffix is needed when the span grows.
         */
        long LAST_TIME_DEBUG_LOG_WAS_ACTIVATED =  7 * 24 * 60 * 60 * 1000;
    }

    public interface REAL_TIME_SETTINGS {
        String BETA_REAL_TIME_CAMERA = "beta_real_time_camera";
        /**
         * These keys use short strings such as rt2 and rtReqFreq instead of their field names.
         * Trace them by value, not by name, and keep every value distinct.
         */
        String SPEED_ALERT_ACTIVATED = "rt2";
        String SPEED_ALERT_REQUEST_FREQUENCY = "rtReqFreq";
        String SPEED_ALERT_SOUND_ACTIVATED = "rtSoundAlerts";
        String SPEED_ALERT_SOUND_FREQUENCY = "rtAlertsFreq";
        String SPEED_ALERT_TYPE = "rtAlertsType";
        String REAL_TIME_WIDGET = "real_time_widget";
        String REAL_TIME_WIDGET_LAUNCHED = "rtWidget_launch";
        String REAL_TIME_WIDGET_ON = "rtWidget_on";
        String SPEEDOMETER_TRIP_STARTED = "tripStarted";
        String CAMERA_MODE_ON = "camera_mode_on";
        String CAMERA_CONSUMPTION_ALERT = "camera_consumption_alert";
        String ACTION_BAR_VISIBLE = "action_bar_visible";
        /**
         * Held as the String "2.0", not as a number. A caller must parse it before any numeric
         * comparison; Double.parseDouble turns it into 2.0.
         */
        String OBJECT_DETECTION_THRESHOLD = "2.0";
    }

    public interface URL {
        /**
         * The id query parameter equals BuildConfig.APPLICATION_ID, so a change of application id
         * requires a matching change here.
         */
        String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.brasadex.heineken";
    }

    // for battery optimization
    public interface POWER_MANAGER {
        /**
         * Both entries are key names rather than the settings themselves.
         */
        String PROTECTED_APP = "skipProtectedAppCheck";
        String BATTERY_OPTIMIZATION_LINK = "battery_optimization_link";
    }

    // for constants
    public interface OS_RESTART_RECOVERY_SETTINGS {
        /**
         * The two keys name separate values, so each must stay distinct from the other.
         */
        String SERVICE_KILLED_RECOVER_TIME_START = "recover_time_start";
        String SERVICE_KILLED_RECOVER_LAST_TIME_MIN_SPEED_WAS_REACHED = "recover_time_min_speed_reached";
    }

    // for constants
    public interface TIME {
        /**
         * Durations in this group are in milliseconds: 20 * 60 * 1000 = 1 200 000 ms, or twenty
         * minutes. The int products here all stay well inside int range.
         */
        int MAX_TIME_WITHOUT_HAVING_ANY_NEW_GPS = 20 * 60 * 1000;
        int MAX_TIME_FOR_SMS = 5 * 1000;
        /**
         * 5 * 60 * 1000 = 300 000 ms, five minutes, the same span as
         * MAX_TIME_WITHOUT_REACHING_THE_MINIMUM_SPEED_CONSIDERED_AS_DRIVING.
         */
        int MAX_TIME_WITHOUT_FINDING_BEACONS_AROUND_CONSIDERED_AS_LEAVING_VEHICLE = 5 * 60 * 1000;
        int MAX_TIME_ACCEPTABLE_FOR_NOT_UPLOADING = 15 * 1000;
        int MAX_TIME_WITHOUT_REACHING_THE_MINIMUM_SPEED_CONSIDERED_AS_DRIVING = 5 * 60 * 1000;
        long MAX_TIME_FOR_REAL_TIME_SPEED_LIMIT_EXPIRATION = 10 * 1000;
        /**
         * The three sound gaps get longer as the mode gets lighter: 30 000 ms for strong, 600 000
         * ms (ten minutes) for moderate and 3 600 000 ms (one hour) for light.
         */
        long TIME_BETWEEN_SOUND_OF_SPEED_ALERTS_IN_STRONG_MODE = 30 * 1000;
        long TIME_BETWEEN_SOUND_OF_SPEED_ALERTS_IN_MODERATE_MODE = 10 * 60 * 1000;
        long TIME_BETWEEN_SOUND_OF_SPEED_ALERTS_IN_LIGHT_MODE = 60 * 60 * 1000;
        long DISPLAY_TIME_FOR_SPEED_ALERT_IN_REAL_TIME_WIDGET = 3000;
        long TIME_BETWEEN_REQUEST_OF_SPEED_ALERTS = 5000;
        /**
         * At 10 000 ms this is twice TIME_BETWEEN_REQUEST_OF_SPEED_ALERTS, so the first gap is
         * longer than the regular 5 000 ms spacing.
         */
        long MIN_TIME_BETWEEN_FIRST_AND_SECOND_REQUEST_OF_SPEED_ALERTS = 10000;
        long BEACON_SCANNING_PERIOD_FOR_CONNECTED_STATE_UPDATE = 3000;
        long TIME_BETWEEN_EACH_BEACON_SCAN = 30000;
        long BEACON_SCANNING_PERIOD_FOR_SEARCHING = 5000;
        long ADD_BEACON_SCAN_TIME_BETWEEN_EACH_BEACON_SCAN = 3000;
        long DELAY_BETWEEN_EACH_ON_OFF_SERVICE_ACTIVE = 1000;
        long TIME_BEFORE_SHOWING_NO_BEACON_FOUND_DIALOG = 9000;
        /**
         * 24 * 60 * 60 * 1000 = 86 400 000 ms; it is computed in int and fits before widening to
         * long.
         */
        long APP_VERSION_TIME = 24 * 60 * 60 * 1000;// 24hours

        /**
         * Typed int, unlike its long neighbours: 60 000 ms, one minute.
         */
        int MIN_TIME_OF_TRIP_TO_ANALYZE = 60000;
    }

    // for constants
    interface GPS_DISTANCES {
        /**
         * GPS_DISTANCES has no public modifier, so it and its fields are visible only to code
         * inside com.brasadex.elliscar.
         */
        int MAX_SPEED_ENOUGH_TO_STOP_GPS = 4;
        int MIN_SPEED_CONSIDERED_AS_NOT_WALKING = 0;
        /**
         * MIN_SPEED_CONSIDERED_AS_DRIVING (15) must stay below MAX_SPEED_CONSIDERED_AS_DRIVING
         * (50) for the pair to mark out a range.
         */
        int MIN_SPEED_CONSIDERED_AS_DRIVING = 15;
        int MAX_SPEED_CONSIDERED_AS_DRIVING = 50;
        int NUMBER_OF_POINTS_TO_COMPUTE_SPEED = 10;
        int MIN_PRECISION_FOR_START_AND_END_POINT_FOR_SPEED_COMPUTATION = 20;

    }

    // for constants
    public interface SPEED {
        /**
         * Both speed floors hold 20, yet each is a separate constant, so changing one does not
         * move the other.
         */
        int MIN_SPEED_FOR_OBJECT_DETECTION_SECURITY_DISTANCES = 20;
        int MIN_SPEED_FOR_REAL_TIME_ALERTS = 20;
    }

    // for constants
    interface ACCELERATION_ACTIONS {
        /**
         * Package-private like GPS_DISTANCES. All three variance thresholds are long and share the
         * value 50, as does the int sample count below them.
         */
        long MIN_AVERAGED_VARIANCE_TO_STOP_GPS = 50;
        long MIN_VARIANCE_CONSIDERED_AS_MOVING = 50;
        long MAX_VARIANCE_CONSIDERED_AS_SITTING = 50;
        int NUMBER_OF_GSENSOR_DATA_RECORDED_FOR_VARIANCE = 50;
    }

    // for constants
    public interface TEXT_FEATURE {
        String SPACE = " ";
        String ENGLISH = "English";
    }

    // for constants
    public interface TEXT_SPAN {
        /**
         * Each span is a single object, created when the interface is initialized and shared by
         * every user; these are not compile-time constants. RelativeSizeSpan(3.5f) draws the
         * covered text at 3.5 times its normal size. Calling setSpan on a Spannable with a span
         * object already attached to it moves that span rather than adding a second one.
         */
        RelativeSizeSpan distanceValueSizeSpan = new RelativeSizeSpan(3.5f);
        RelativeSizeSpan noGpsSpan = new RelativeSizeSpan(1.6f);
        RelativeSizeSpan distancePrimarySizeSpan = new RelativeSizeSpan(2.5f);
        RelativeSizeSpan tripsValueSizeSpan = new RelativeSizeSpan(3f);
        StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
    }

    // for constants
    public interface SERVICE_STATUS {
        /**
         * The statuses differ only in their last segment, so each must keep a distinct suffix.
         */
        String STARTED = "tddc.ellis_car.service_status.started";
        String STOPPED = "tddc.ellis_car.service_status.stopped";
        String LOGOUT = "tddc.ellis_car.service_status.logout";
        String SEARCHING = "tddc.ellis_car.service_status.searching";
    }

    // for constants
    public interface GLOBAL_CONFIG {
        /**
         * Each *_KEY pairs with a value: DEVICE_TYPE_KEY goes with DEVICE_TYPE "2".
         * CONTENT_TYPE_KEY holds the standard HTTP header name.
         */
        String DEVICE_TYPE_KEY = "deviceType";
        String DEVICE_TYPE = "2";
        String APP_VERSION_KEY = "version";
        String CONTENT_TYPE_KEY = "Content-Type";
    }

    // for constants
    public interface REAL_TIME_VALUES {
        /**
         * String comparison is case sensitive, so "Voice" and "voice" are different values.
         */
        String TYPE_ALERT_VOICE = "Voice";
        String TYPE_ALERT_SOUND = "Sound";
    }

    public interface CAMERA_SETTINGS {
        String VIDEO_DIRECTORY_NAME = "DashCamRecordings";
        /**
         * Both durations are 10 * 1000 = 10 000 ms.
         */
        int RECORDING_DEFAULT_DURATION = 10 * 1000; //10 seconds
        int RECORDING_AFTER_NEW_EVENT_DURATION = 10 * 1000; //10 seconds
        /**
         * Key names for the start and end timestamps, not timestamp values.
         */
        String VIDEO_TIMESTAMP_START = "start_timestamp";
        String VIDEO_TIMESTAMP_END = "end_timestamp";
    }

    // for constants
    public interface CAMERA_ALERT_TYPES {
        /**
         * Each text label sits next to its int code: overspeeding 0, manual event 1, tailgating 2.
         * A new type needs both fields, with an unused code.
         */
        String ALERT_OVERSPEEDING = "Overspeeding Alert";
        int ALERT_OVERSPEEDING_VALUE = 0;
        String ALERT_MANUAL_EVENT = "Manual Event";
        int ALERT_MANUAL_EVENT_VALUE = 1;
        String ALERT_TAILGATING = "Tailgating alert";
        int ALERT_TAILGATING_VALUE = 2;
    }

    // for constants
    public interface NETWORK_REQUESTS {
        /**
         * Times are in milliseconds: the request timeout is 10 000 ms and the error cool-down is
         * 60 000 ms.
         */
        int REQUEST_TIMEOUT = 10 * 1000;//10 seconds
        int ERROR_COOL_DOWN = 60 * 1000;//60 seconds
        int MAX_REQUEST_RETRIES = 3;
        String SECOND_VALUE_KEY = "password";
        int BACKOFF_MULTIPLIER = 2;
    }

    // for constants
    public interface MOVEMENT_DATA_MODEL extends BaseConstants.BASE_DATA_MODEL {
        /**
         * Four table names share one database name at version 8. COLUMN_* names apply to whichever
         * of these tables uses them.
         */
        String MOVEMENT_TABLE_NAME = "movement_data_table";
        String MOVEMENT_ANALYZE_TABLE_NAME = "movement_analyse_data_table";
        String ANALYZE_TABLE_NAME = "analyse_data_table";
        String MOVEMENT2_TABLE_NAME = "movement2_data_table";
        String DATA_BASE_NAME = "movement_data_base";
        int DATA_BASE_VERSION = 8;
        String COLUMN_LATITUDE = "latitude";
        String COLUMN_LONGITUDE = "longitude";
        String COLUMN_DATE = "date";
        String COLUMN_DATE_TIME = "datetime";
        String COLUMN_TIMESTAMP = "timestamp";
        String COLUMN_BEACON = "beacon";
        String COLUMN_START = "start";
        String COLUMN_END = "end";
        String COLUMN_G = "g";
        String LAST_TIME_MOVEMENT_CYCLE_WAS_INITIATED = "last_initiated_movement_cycle";
        /**
         * Each duration equals its step, 15 000 ms for upload and 3 000 ms for connection, so one
         * step spans the whole duration.
         */
        long UPLOAD_PENDING_DURATION = 15 * 1000;//15 seconds
        long UPLOAD_PENDING_STEP = 15 * 1000;//15 seconds
        long DATA_BASE_CONNECTION_DURATION = 3 * 1000;//3 seconds
        long DATA_BASE_CONNECTION_STEP = 3 * 1000;//3 seconds
        int MOVEMENT_ARRAY_SIZE = 10;
    }

    // for constants
    public interface CAMERA_DATA_MODEL extends BaseConstants.BASE_DATA_MODEL {
        /**
         * Several names and values here repeat those in MOVEMENT_DATA_MODEL. Neither group extends
         * the other, so each copy is edited on its own.
         */
        String ALERT_EVENTS_TABLE_NAME = "camera_alert_events_data_table";
        String DRIVING_BEHAVIOUR_TABLE_NAME = "camera_driving_behaviour_data_table";
        String DATA_BASE_NAME = "camera_data_base";
        int DATA_BASE_VERSION = 1;
        String COLUMN_DATE_TIME = "datetime";
        String COLUMN_TIMESTAMP = "timestamp";
        String COLUMN_DATE = "date";
        String COLUMN_START = "start";
        String COLUMN_END = "end";
        String LAST_TIME_MOVEMENT_CYCLE_WAS_INITIATED = "last_initiated_movement_cycle";
        long UPLOAD_PENDING_DURATION = 15 * 1000;//15 seconds
        long UPLOAD_PENDING_STEP = 15 * 1000;//15 seconds
        long DATA_BASE_CONNECTION_DURATION = 3 * 1000;//3 seconds
        long DATA_BASE_CONNECTION_STEP = 3 * 1000;//3 seconds
        int MOVEMENT_ARRAY_SIZE = 10;
        String COLUMN_ALERT_EVENT_TYPE = "alertEvent";
        String COLUMN_SPEED = "speed";
        String COLUMN_RISK = "risk";
    }

    // for constants
    public interface APP_STATUS_DATA_MODEL extends BaseConstants.BASE_DATA_MODEL {
        /**
         * Each column holds one status field for an event, with the timestamp as its time
         * reference.
         */
        String APP_STATUS_TABLE_NAME = "app_status_events_data_table";
        String DATA_BASE_NAME = "camera_data_base";
        int DATA_BASE_VERSION = 2;
        String COLUMN_TIMESTAMP = "timestamp";
        String COLUMN_CAMERA = "camera";
        String COLUMN_BEACON = "beacon";
        String COLUMN_GPS = "gps";
        String COLUMN_NOTIFICATION = "notification";
        String COLUMN_BATTERY = "battery";
        String COLUMN_SERVICE = "service";
        String COLUMN_REALTIME = "realtime";
        String COLUMN_CONNEXION = "connexion";
        
    }

    // for constants
    public interface BUSLINE_DATA_MODEL extends BaseConstants.BASE_DATA_MODEL {
        /**
         * A route point is stored as latitude, longitude, index and stop flag, under a bus name
         * and direction.
         */
        String ROUTE_COORDINATES_TABLE_NAME = "route_coordinates_data_table";
        String DATA_BASE_NAME = "busline_data_base";
        int DATA_BASE_VERSION = 1;
        String COLUMN_BUS_DIRECTION = "bus_direction";
        String COLUMN_BUS_NAME = "bus_name";
        String COLUMN_ROUTE_POINT_LATITUDE = "route_point_latitude";
        String COLUMN_ROUTE_POINT_LONGITUDE = "route_point_longitude";
        String COLUMN_ROUTE_POINT_INDEX = "route_point_index";
        String COLUMN_ROUTE_POINT_STOP = "route_point_stop";

    }
    
    // for constants
    public interface INATTENTION_REQUEST {
        String INATTENTION_SMS_TYPE = "sms";
        String INATTENTION_PHONE_CALL_TYPE = "phonecall";
        String INATTENTION_BLUETOOTH_TYPE = "bluetooth ";
    }

    // for constants
    public interface INATTENTION_DATA_MODEL extends BaseConstants.BASE_DATA_MODEL {
        /**
         * Only the table and three columns are declared here; event id and status columns come
         * from BASE_DATA_MODEL.
         */
        String INATTENTION_TABLE_NAME = "inattention_data_table";
        String COLUMN_DATE = "date";
        String COLUMN_TIME = "time";
        String COLUMN_TYPE = "type";

    }

    // for constants
    public interface LOG_DATA_MODEL extends BaseConstants.BASE_DATA_MODEL {
        String LOG_TABLE_NAME = "log_data_table";
        String DATA_BASE_NAME = "log_data_base";
        int DATA_BASE_VERSION = 6;
        String COLUMN_TIME = "time";
        String COLUMN_STEP = "step";
        String COLUMN_TEXT = "text";
        /**
         * LOG_MINIMUM_ARRAY_SIZE is a count of 100. LOG_MAX_LIFE_BEFORE_SENT is 30 * 1000 = 30 000
         * ms.
         */
        int LOG_MINIMUM_ARRAY_SIZE = 100;
        int LOG_MAX_LIFE_BEFORE_SENT = 30*1000;
    }

    // Status of a stored event in its upload cycle
    public interface EVENT_STATUS {
        /**
         * The codes rise 0 to 3 in the cycle order named above. Any status number saved earlier
         * keeps its meaning only if these values are left unchanged.
         */
        int STATUS_INSERTED = 0;
        int STATUS_SENDING = 1;
        int STATUS_SENT = 2;
        int STATUS_VALID = 3;
    }

    // Columns shared by all data models
    public interface BASE_DATA_MODEL {
        /**
         * These two column names reach every interface that extends BASE_DATA_MODEL.
         */
        String COLUMN_EVENT_ID = "event_id";
        String COLUMN_EVENT_STATUS = "event_status";
    }

    // for constants
    public interface EMERGENCY {
        /**
         * The keys separate the phone number from the SMS number, and both from the assistance
         * number.
         */
        String PHONE_EMERGENCY_NR = "phone_emergency_nr";
        String SMS_EMERGENCY_NR = "sms_emergency_nr";
        String PHONE_ASSISTANCE_NR = "phone_assistance_nr";
    }

    // for constants
    public interface ODOMETER {
        String ODOMETER_PICTURE = "odometer_picture";
        String ODOMETER_READING = "odometer_reading";
    }

    // for constants
    public interface CHECK_UP {
        String ITEM_1 = "health_items_1";
        String ITEM_2 = "health_items_2";
        String ITEM_3 = "health_items_3";
        String ITEM_4 = "health_items_4";
    }

    // for constants
    public interface SCREEN_REC {
        /**
         * ALERTS_FOLDER contains spaces, so any path built from it must keep them as they are.
         */
        String TRIPS_ALERTS_FILE = "trip_alerts.txt";
        String ALERTS_FOLDER = "Ellis-Car Dashcam recordings";
        String RECORDINGS = "recordings";
        String TRIP_ID = "trip_id";
    }

    // for constants
    public interface CHAT_BOT {
        String CHAT = "chat_bot";
        String CHAT_DATE = "chat_date";
    }

    // for constants
    public interface NOTIFICATION {
        String MISSING_PERMISSIONS = "missing_permissions";
        /**
         * Channel names are plain key strings; ALL_CHANNELS is one more distinct value, not a list
         * of the others.
         */
        String PERSISTENT_CHANNEL = "persistent_channel";
        String IMPORTANT_CHANNEL = "important_channel";
        String ALERTS_CHANNEL = "alerts_channel";
        String ALL_CHANNELS = "all_channels";
        String LAST_GPS_STATUS = "last_gps_status";
    }

    // for constants
    public interface OPTIMIZATION {
        String BATTERY_OPTIMIZATION_DETECTOR = "battery_optimization_detector";
    }

    // for constants
    public interface MENU_ITEMS_ORDER {
        /**
         * Values run 0 to 13 without gaps or repeats. A new page needs an unused value, and moving
         * a page means renumbering the others.
         */
        int ORDER_HOME_PAGE = 0;
        int ORDER_MY_VEHICLES_PAGE_ = 1;
        int ORDER_MY_SCORES_PAGE = 2;
        int ORDER_MY_TRIPS_PAGE = 3;
        int ORDER_EMERGENCY_PAGE = 4;
        int ORDER_SETTINGS_PAGE = 5;
        int ORDER_INFORMATION_PAGE = 6;
        int ORDER_BADGES_PAGE = 7;
        int ORDER_RANKING_PAGE = 8;
        int ORDER_CHALLENGES_PAGE = 9;
        int ORDER_NAVIGATION_PAGE = 10;
        int ORDER_BUS_LINE_CREATOR_PAGE = 11;
        int ORDER_CHATBOT_PAGE = 12;
        /**
         * The highest value is 13, so a page added at the end of the menu takes 14.
         */
        int ORDER_ABOUT_PAGE = 13;

    }

    // for constants
    public interface CONSTAT {
        /**
         * Car A and car B keys mirror each other field for field, so a new per-car key needs both
         * an A and a B version.
         */
        String CAR_A_PICTURE_1 = "constat_car_a_picture_1";
        String CAR_A_PICTURE_2 = "constat_car_a_picture_2";
        String INSURANCE_FORM_A = "insurance_form_A";
        String CAR_A_STATEMENT = "constat_car_a_statement";
        String CAR_B_PICTURE_1 = "constat_car_b_picture_1";
        String CAR_B_PICTURE_2 = "constat_car_b_picture_2";
        String INSURANCE_FORM_B = "insurance_form_B";
        String CAR_B_STATEMENT = "constat_car_b_statement";
        String INSURANCE_FORM = "insurance_form";
        String DATE = "contat_date";
        String ACCIDENT_SCENE = "constat_accident_scene";
        String LAST_WITNESS_ID = "last_witness_id";
        String REGISTER_CARS = "register_cars";
        /**
         * Unlike the prefixed keys around them, these four use short words such as id and type.
         */
        String REGISTER_CAR_ID = "id";
        String REGISTER_CAR_TYPE = "type";
        String REGISTER_CAR_LICENSE_PLATE = "license_plate";
        String REGISTER_CAR_INSURANCE_NUMBER = "insurance_number";
        String WITNESS = "witness";
        String EDIT_WITNESS_NAME = "edit_witness_name";
        String EDIT_WITNESS_SURNAME = "edit_witness_surname";
        String EDIT_WITNESS_ADDRESSE = "edit_witness_addresse";
        String EDIT_WITNESS_POSTAL = "edit_witness_postal";
        String EDIT_WITNESS_VILLE = "edit_witness_ville";
        String EDIT_WITNESS_TEL = "edit_witness_tel";
        String EDIT_WITNESS_EMAIL = "edit_witness_email";
        String EDIT_WITNESS_ID = "edit_witness_id";
        String TIME = "constat_time";
        String ZIP_CODE = "constat_zip_code";
        String STREET = "constat_street";
        String CITY = "constat_city";
        String ETAPES_COMPLETED = "etapes_completed";
    }

    // for constants
    public interface RANKING {
        String FRIENDS_RANKING = "friends_ranking";
    }

    // for constants
    public interface CHALLENGE {
        String CHALLENGE_DATA = "challenge_data";
    }

    // for constants
    public interface VOICE {
        String WHERE_IS_MY_CAR = "where_is_my_car";
    }

    // for constants
    public interface COINS {
        /**
         * Most keys start with local_; PAGE_TITLE and RISK_LEVEL do not.
         */
        String LAST_DATE_APP_OPENED = "local_last_data_app_opened";
        String LAST_TIME_COINS_SYNCED = "local_last_time_coins_synced";
        String LAST_TIME_COINS_SYNCED_RT = "local_last_time_coins_synced_rt";
        String PAGE_TITLE = "page_title";
        String USER_EXPERIENCE = "local_user_experience";
        String RISK_LEVEL = "risk_level";
    }

    // for constants
    public interface DATE {
        /**
         * In this date-format pattern HH is the 24-hour hour, MM the month and mm the minute;
         * swapping the case changes which field is read.
         */
        String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    }
}
