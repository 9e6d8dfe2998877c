/*
 * Stores bus route points in one SQLite table, with one row per point, and queries them by bus
 * name and direction. Every data method locks w, opens the database and closes it in finally
 * before unlocking, so calls run one at a time and leave no handle open. Count, delete and the two
 * reads run inside a transaction that commits only when setTransactionSuccessful is reached.
 * Results come back as arrays: points ordered by index, or distinct name/direction pairs.
 */
package com.brasadex.elliscar.model.busLine;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.common.BaseDbModelImpl;
import com.brasadex.elliscar.model.common.objects.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bus line route coordinates data model
 */
public class BusLineDataModelImpl extends BaseDbModelImpl implements BusLineDataModel {
    private static final String TAG = "BusLineDataModelImpl";

    /**
     * Constructor
     *
     * @param context Context
     */
    public BusLineDataModelImpl(Context context) {
        super(context, "camera_data_base", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema string holds two statements, and execSQL runs one at a time, so it is split
        // on ';'. The blank tail after the last ';' is skipped.
        for (String statement : createRouteCoordinatesTableString().split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, its index and every stored point, then rebuilds an empty
        // schema.
        db.execSQL("DROP TABLE IF EXISTS route_coordinates_data_table");
        onCreate(db);
    }

    @Override
    public boolean insert(Object object) {
        boolean result = false;
        if (object instanceof RouteCoordinates) {
            result = insertRouteCoordinates((RouteCoordinates) object);
        }
        return result;
    }

    @Override
    public boolean insertRouteCoordinates(RouteCoordinates routeCoordinates) {
        BaseBeaconService.sendLogWriter(-1.0F, "Inserting RouteCoordinates =  " + routeCoordinates);
        LogUtils.LOGD(TAG, "Inserting RouteCoordinates =  " + routeCoordinates);

        // SQLiteDatabase.insert returns the new row id, or -1 on error, so a failure yields false.
        return insert("route_coordinates_data_table", routeCoordinates) > 0;
    }

    @Override
    public int getRouteCoordinatesCount(String busName) {
        int result;
        w.lock();
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Cursor c = null;
        try {
            // String.valueOf turns a null busName into the text "null", which is compared as a
            // string rather than as SQL NULL.
            c = db.rawQuery("SELECT COUNT(*) FROM route_coordinates_data_table WHERE bus_name = ?;",
                    new String[]{String.valueOf(busName)});
            // COUNT(*) always yields one row, so moveToFirst succeeds and a bus with no points
            // gives 0.
            c.moveToFirst();
            result = c.getInt(0);
            c.close();
            db.setTransactionSuccessful();
        } finally {
            if (c != null) {
                c.close();
            }
            // If anything above threw, setTransactionSuccessful was never reached and this rolls
            // back.
            db.endTransaction();
            if(db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        LogUtils.LOGD(TAG, "Reading getRouteCoordinatesCount = " + result);

        return result;
    }

    @Override
    public boolean deleteRouteCoordinates(RouteCoordinates[] routeCoordinates) {
        boolean result;
        w.lock();
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Only the first element's name and direction are used, and every point of that line
            // is removed, not just the points passed in. An empty array fails on index 0 before
            // any delete.
            result = db.delete("route_coordinates_data_table", "bus_name = ? AND bus_direction = ?",
                    new String[]{String.valueOf(routeCoordinates[0].getBusName()),
                            String.valueOf(routeCoordinates[0].getBusDirection())}) > 0;

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if(db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return result;
    }

    @Override
    public RouteCoordinates[] readRouteCoordinates(String busName, String busDirection) {
        RouteCoordinates[] result;
        List<RouteCoordinates> routePoints = new ArrayList<RouteCoordinates>();
        w.lock();
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Cursor c = null;
        try {
            // Sorting by route_point_index returns the points in route order; no matching rows
            // give an empty array.
            c = db.rawQuery("SELECT * FROM route_coordinates_data_table"
                    + " WHERE bus_name = ?"
                    + " AND bus_direction = ?"
                    + " ORDER BY route_point_index ASC;",
                    new String[]{String.valueOf(busName), String.valueOf(busDirection)});
            if (c != null) {

                while (c.moveToNext()) {
                    RouteCoordinates routePoint = new RouteCoordinates();
                    routePoint.initWithCursor(c);
                    routePoints.add(routePoint);
                }

                c.close();
                db.setTransactionSuccessful();
            }

        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if(db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        result = routePoints.toArray(new RouteCoordinates[routePoints.size()]);

        LogUtils.LOGD(TAG, "Reading RouteCoordinates = " + (Arrays.toString(result)));

        return result;
    }

    @Override
    public BusLineInfo[] readBusLines() {
        BusLineInfo[] result;
        List<BusLineInfo> busLineInfos = new ArrayList<BusLineInfo>();
        w.lock();
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Cursor c = null;
        try {
            // DISTINCT yields one row per name/direction pair, and WHERE 1 matches every row.
            c = db.rawQuery("SELECT DISTINCT bus_name, bus_direction FROM route_coordinates_data_table WHERE 1;", null);
            if (c != null) {

                while (c.moveToNext()) {
                    BusLineInfo busLineInfo = new BusLineInfo();
                    busLineInfo.initWithCursor(c);
                    busLineInfos.add(busLineInfo);
                }

                c.close();
                db.setTransactionSuccessful();
            }

        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if(db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        result = busLineInfos.toArray(new BusLineInfo[busLineInfos.size()]);

        LogUtils.LOGD(TAG, "Reading RouteCoordinates = " + (Arrays.toString(result)));

        return result;
    }

    @Override
    public void delete(DBObject[] objects) {
        String deleteQuery = getDbIdQuery(objects);

        if (objects instanceof RouteCoordinates[]) {
            multipleDelete("route_coordinates_data_table", "event_id", deleteQuery);
        }
    }

    /**
     * For {3, 7, 9} the result is "(3, 7, 9)"; an empty array gives "()".
     */
    public String arrayToSQLList(int[] array) {
        if (array.length == 0) {
            return "()";
        }
        String result = "(";
        for (int i = 0; i < array.length; i++) {
            if (i < array.length - 1) {
                result += array[i] + ", ";
            } else {
                result += array[i] + ")";
            }
        }
        return result;
    }

    /**
     * Runs without a transaction; the row id or -1 from SQLite is passed on unchanged.
     */
    private long insert(String table, DBObject object) {
        long result;
        w.lock();
        SQLiteDatabase db = getDatabase();
        try {
            result = db.insert(table, null, object.getContentValues());
        } finally {
            if(db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return result;
    }

    /**
     * event_id is the autoincrement key the delete method matches on; the index on bus_name serves
     * the count and read queries. route_point_stop is declared BOOL but receives RouteCoordinates'
     * int station value.
     */
    private String createRouteCoordinatesTableString() {
        return "CREATE TABLE route_coordinates_data_table (" +
                "event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "bus_name TEXT, " +
                "bus_direction TEXT, " +
                "route_point_index INTEGER," +
                "route_point_longitude REAL," +
                "route_point_latitude REAL," +
                "route_point_stop BOOL" +

                ");" +
                "CREATE INDEX idx_alert_event_status ON route_coordinates_data_table (bus_name);\n";

    }
}
