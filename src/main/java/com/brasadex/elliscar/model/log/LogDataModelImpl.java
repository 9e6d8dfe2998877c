package com.brasadex.elliscar.model.log;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.common.BaseDbModelImpl;
import com.brasadex.elliscar.model.common.objects.DBObject;
import com.brasadex.elliscar.model.log.objects.LogData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQLite store for log rows. Every public method takes the write lock w, opens its own database
 * handle and closes it again before returning, so no handle outlives a call.
 */
@SuppressWarnings({"unused", "squid:S00112"})
public class LogDataModelImpl extends BaseDbModelImpl implements ILogDataModel {

    private static final String TAG = LogDataModelImpl.class.getSimpleName();

    public LogDataModelImpl(Context context) {
        // Raising this version runs onUpgrade, which drops the table together with every stored
        // row.
        super(context, "log_data_base", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createLogTableString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS log_data_table");
        onCreate(db);
    }

    @Override
    public void insert(LogData logData) {
        w.lock();
        SQLiteDatabase db = getDatabase();
        long logDataID = 0L;
        try {
            logDataID = db.insert("log_data_table", null, logData.getContentValues());
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }
    }

    @Override
    public LogData read() {
        w.lock();
        SQLiteDatabase db = getDatabase();
        LogData logData = null;
        Cursor cursor = null;

        try {
            // There is no WHERE or ORDER BY, so this returns whichever row SQLite yields first,
            // regardless of status.
            cursor = db.rawQuery("SELECT * FROM log_data_table", null);
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    logData = new LogData();
                    logData.initWithCursor(cursor);
                }
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }
        return logData;
    }

    @Override
    public List<LogData> readLogData() {
        w.lock();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        List<LogData> resultList = new ArrayList<>();

        try {
            // Status 0 is the column default, meaning rows never marked. At most 100 rows come
            // back per call.
            cursor = db.rawQuery(
                    "SELECT * FROM log_data_table WHERE event_status = 0 LIMIT 100;", null);
            if(cursor != null) {
                while (cursor.moveToNext()) {
                    LogData logData = new LogData();
                    logData.initWithCursor(cursor);
                    resultList.add(logData);
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            if (db.isOpen()) {
                db.close();
            }
            w.unlock();
        }
        return resultList;
    }

    @Override
    public boolean updateLogDataStatus(LogData[] logDataIDsToBeUpdated, int status) {
        w.lock();
        int[] ids = arrayOfLogDataIDs(logDataIDsToBeUpdated);
        LogUtils.LOGD(TAG, "Updating logDataIDsToBeUpdated... : " + Arrays.toString(ids) + " to " +
                "status " + status);
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            // Status and ids are ints written straight into the SQL text.
            String rawUpdateLogDataQuery = "UPDATE log_data_table SET event_status = " +
                    status + " WHERE event_id IN " +
                    arrayToSQLList(ids) + ";";
            LogUtils.LOGD(TAG, "rawUpdateLogDataQuery = " + rawUpdateLogDataQuery);
            cursor = db.rawQuery(rawUpdateLogDataQuery, null);
            // rawQuery executes its statement lazily. Moving the cursor is what makes the UPDATE
            // run; without it no row changes.
            cursor.moveToFirst();
            cursor.close();
            db.setTransactionSuccessful();
            LogUtils.LOGD(TAG, "We updated elements from rawUpdateLogDataQuery !");

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();

            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }
        // True means the statement ran, not that any row matched.
        return cursor != null;
    }

    private int[] arrayOfLogDataIDs(LogData[] logDataArray) {
        int[] idArray = new int[logDataArray.length];
        for (int i = 0; i < logDataArray.length; i++) {
            idArray[i] = logDataArray[i].getEventID();
        }
        return idArray;
    }

    // For example, {3, 7, 9} becomes "(3, 7, 9)", and an empty array "()".
    private String arrayToSQLList(int[] intArray) {
        if (intArray.length == 0) {
            return "()";
        }
        StringBuilder builder = new StringBuilder("(");
        for (int i = 0; i < intArray.length; i++) {
            if (i < intArray.length - 1) {
                builder.append(intArray[i]).append(", ");
            } else {
                builder.append(intArray[i]).append(")");
            }
        }
        return builder.toString();
    }

    @Override
    public void clear() {
        w.lock();
        SQLiteDatabase db = getDatabase();
        try {
            db.delete("log_data_table", null, null);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }
    }

    @Override
    public boolean clearLogData(LogData[] logDataIDsToBeDeleted) {
        w.lock();
        int[] ids = arrayOfLogDataIDs(logDataIDsToBeDeleted);
        LogUtils.LOGD(TAG, "Clearing logDataIDsToBeDeleted... : " + ids);

        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Cursor cursor = null;

        try {
            // Only rows already set to status 2 are deleted. Listed ids with any other status stay
            // in the table.
            String deleteLogDataQuery = "DELETE FROM log_data_table WHERE event_status = 2" +
                    " AND event_id IN " + arrayToSQLList(ids) + ";";
            LogUtils.LOGD(TAG, "logDataIDsToBeDeleted = " + deleteLogDataQuery);
            cursor = db.rawQuery(deleteLogDataQuery, null);
            // As in updateLogDataStatus, the DELETE only runs once the cursor is moved.
            cursor.moveToFirst();
            cursor.close();
            db.setTransactionSuccessful();
            LogUtils.LOGD(TAG, "We cleared elements from logDataIDsToBeDeleted and the " +
                    "deletions went " + ((cursor != null) ? "OK" : "ERROR NOT OK!!!!!!!"));

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return cursor != null;

    }

    @Override
    public int getCount() {
        w.lock();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        db.beginTransaction();
        int count;
        try {
            // Every pending row is loaded just to be counted, and getCount is what executes the
            // query.
            String pendingRowsQuery = "SELECT * FROM log_data_table WHERE event_status = 0;";
            cursor = db.rawQuery(pendingRowsQuery, null);
            count = cursor.getCount();

            cursor.close();
            db.setTransactionSuccessful();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }
        return count;

    }


    @Override
    public void delete(DBObject[] logDataArray) {
        multipleDelete("log_data_table", "event_id", getDbIdQuery(logDataArray));
    }


    private String createLogTableString() {
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so ids collected from
        // readLogData never match a row inserted later. event_status defaults to 0, the pending
        // status the reads select.
        return "CREATE TABLE log_data_table ("
                + "event_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "event_status INTEGER DEFAULT 0, "
                + "text TEXT, "
                + "time TEXT, "
                + "step REAL" + ");";
    }
}
