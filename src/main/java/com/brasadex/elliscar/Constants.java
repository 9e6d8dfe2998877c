/*
 * Extends BaseConstants, so every group defined there is also reachable as Constants.GROUP.NAME,
 * and adds a few more constants. APP_VERSION sits in its own nested class and is therefore
 * computed when that class is first used, not when Constants loads. ALERT_DATA_MODEL follows the
 * other data-model groups by extending BASE_DATA_MODEL.
 */
package com.brasadex.elliscar;

import com.brasadex.elliscar.utils.CommonUtils;

public class Constants extends BaseConstants {
    public static class GlobalAppConfig {
        /**
         * Computed once, by CommonUtils.getAppVersion() passed through String.valueOf, when
         * GlobalAppConfig is initialized.
         */
        public static final String APP_VERSION = String.valueOf(CommonUtils.getAppVersion());
    }

    public static final String SHOW_UPDATE_DIALOG_INTENT = "show_update_dialog_intent";

    // for constants
    public interface VIDEO_LINK {
        String LINK_KEY = "Link";
    }

    // for constants
    public interface ALERT_DATA_MODEL extends BaseConstants.BASE_DATA_MODEL {
        /**
         * Version 3 of a separate alert database, which also inherits the event id and status
         * columns.
         */
        String ALERT_TABLE_NAME = "alert_data_table";
        String ALERT_DB_NAME = "alert_data_base";
        int ALERT_DB_VERSION = 3;
        String COLUMN_TIMESTAMP = "timestamp";
        /**
         * Each row keeps a previous and a current coordinate pair as four columns.
         */
        String COLUMN_PREVIOUS_LATITUDE = "previous_latitude";
        String COLUMN_PREVIOUS_LONGITUDE = "previous_longitude";
        String COLUMN_CURRENT_LATITUDE = "current_latitude";
        String COLUMN_CURRENT_LONGITUDE = "current_longitude";
    }

    public interface XEE_DATA {
        String clientID = "YOUR_XEE_CLIENT_ID";
        String clientSecret = "YOUR_XEE_CLIENT_SECRET";
    }

}
