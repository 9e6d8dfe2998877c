/*
 * Stores camera alert events and driving behaviour records in a two-table SQLite database, and
 * reads, counts and deletes them by inclusive timestamp range. Each insert, read, count and range
 * delete here takes the lock w inherited from BaseDbModelImpl, opens the database through
 * getDatabase, and closes it in a finally block before unlocking. Reads, counts and the range
 * delete also run inside a transaction that is marked successful only after the cursor work
 * finishes. insert(Object) routes by runtime type to the table-specific inserts, and
 * delete(DBObject[]) routes by array type to multipleDelete keyed on event_id.
 */
package com.brasadex.elliscar.model.camera;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.common.LogUtils;
import com.brasadex.elliscar.model.camera.objects.AlertEvent;
import com.brasadex.elliscar.model.camera.objects.DrivingBehaviourData;
import com.brasadex.elliscar.model.common.BaseDbModelImpl;
import com.brasadex.elliscar.model.common.objects.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Database manager for Camera module. It receives the commands and deals with all the
 * DB writing and reading under a lock to avoid write/write or write/read concurrency issues.
 */
public class CameraDataModelImpl extends BaseDbModelImpl implements CameraDataModel {

    /**
     * String for Logging
     */
    private static final String TAG = "CameraDataModelImpl";

    /**
     * Version 1 is the schema that onCreate builds. onUpgrade does not migrate; it rebuilds from
     * scratch.
     */
    public CameraDataModelImpl(Context context) {
        super(context, "camera_data_base", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // execSQL runs one statement, so each table's CREATE INDEX is run on its own.
        for (String table : new String[]{createAlertEventTableString(), createDrivingBehaviourTableString()}) {
            for (String statement : table.split(";")) {
                // Each table string ends with "\n" after its last ';', so split leaves a
                // whitespace-only piece. For the alert table the pieces are the CREATE TABLE, the
                // CREATE INDEX and "\n". The last one trims to empty and is skipped, because
                // execSQL would fail on it.
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are ignored and both tables are dropped, so every stored event is
        // lost on any upgrade. Dropping a table also removes its index, so onCreate can recreate
        // both cleanly.
        db.execSQL("DROP TABLE IF EXISTS camera_alert_events_data_table");
        db.execSQL("DROP TABLE IF EXISTS camera_driving_behaviour_data_table");
        onCreate(db);
    }

    @Override
    public boolean insert(Object o) {
        // A null argument fails both instanceof checks, as does any other type, so those cases
        // return false without opening the database.
        boolean result = false;
        if (o instanceof AlertEvent) {
            result = insertAlertEvent((AlertEvent) o);
        } else if (o instanceof DrivingBehaviourData) {
            result = insertDrivingBehaviour((DrivingBehaviourData) o);
        }
        return result;
    }

    @Override
    public boolean insertAlertEvent(AlertEvent alertEvent) {
        BaseBeaconService.sendLogWriter(-1f, "Inserting AlertEvent =  " + alertEvent);
        LogUtils.LOGD(TAG, "Inserting AlertEvent =  " + alertEvent);
        // The private insert returns the new row id, or -1 when the write fails. AUTOINCREMENT ids
        // start at 1, so "> 0" turns the row id into success or failure.
        return insert("camera_alert_events_data_table", alertEvent) > 0;
    }

    @Override
    public boolean insertDrivingBehaviour(DrivingBehaviourData drivingBehaviourData) {
        BaseBeaconService.sendLogWriter(-1f, "Inserting DrivingBehaviourData =  " + drivingBehaviourData);
        LogUtils.LOGD(TAG, "Inserting DrivingBehaviourData =  " + drivingBehaviourData);
        return insert("camera_driving_behaviour_data_table", drivingBehaviourData) > 0;
    }

    @Override
    public boolean deleteDrivingBehaviourEvents(long startTime, long endTime) {
        boolean result = false;
        w.lock();
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Cursor cursor = null;

        try {
            // startTime and endTime are longs, so they are concatenated as plain digits. Both
            // bounds are inclusive.
            String rawDeleteDrivingBehaviourEventQuery =  "DELETE FROM camera_driving_behaviour_data_table"
                    + " WHERE timestamp >= " + startTime + " AND "
                    + "timestamp <= " + endTime + ";";

            LogUtils.LOGD(TAG, "rawDeleteDrivingBehaviourEventQuery = " + rawDeleteDrivingBehaviourEventQuery);
            // the DELETE only runs once the cursor is moved
            cursor = db.rawQuery(rawDeleteDrivingBehaviourEventQuery, null);
            cursor.moveToFirst();
            cursor.close();
            // This is reached only if rawQuery and moveToFirst did not throw. Otherwise
            // endTransaction rolls the delete back, and the exception propagates after the lock is
            // released.
            db.setTransactionSuccessful();
            LogUtils.LOGD(TAG, "We cleared "+ 0 + "Elements from " + "drivingBehaviourEventsToBeDeleted" +
                    " and the deletions went " + ((cursor != null) ? "OK" : "ERROR NOT OK!!!!!!!"));
            // The result only shows that a cursor was obtained. It does not count matched rows, so
            // a range with no rows still returns true.
            result = cursor != null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // endTransaction must run before db.close. The unlock comes last so that another
            // locked call cannot open the database while this one is closing it.
            db.endTransaction();
            if (null != db && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return result;
    }

    @Override
    public int getAlertEventsCount(long startTime, long endTime) {
        w.lock();
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        int regCount = 0;
        try {
            // COUNT(*) always yields exactly one row, so moveToFirst followed by getInt(0) reads
            // the count, which is 0 for an empty range. Example: with rows at timestamps 1000,
            // 1500 and 2001, the range 1000 to 2000 counts 2.
            String myRawQueryCount = "SELECT COUNT(*)" +
                    " FROM camera_alert_events_data_table" +
                    " WHERE " +
                    "timestamp >= " + startTime + " AND "
                    + "timestamp <= " + endTime + ";";
            cursor = db.rawQuery(myRawQueryCount, null);


            cursor.moveToFirst();
            regCount = cursor.getInt(0);
            cursor.close();

            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            if (null != db && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        LogUtils.LOGD(TAG, "Reading getAlertEventsCount = " + regCount);
        return regCount;
    }

    @Override
    public int getDrivingBehaviourEventsCount(long startTime, long endTime) {
        w.lock();
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        int regCount = 0;
        try {
            // Same pattern as getAlertEventsCount, applied to the driving behaviour table. The
            // timestamp index created in onCreate serves this range filter.
            String myRawQueryCount = "SELECT COUNT(*)" +
                    " FROM camera_driving_behaviour_data_table" +
                    " WHERE " +
                    "timestamp >= " + startTime + " AND "
                    + "timestamp <= " + endTime + ";";
            cursor = db.rawQuery(myRawQueryCount, null);

            cursor.moveToFirst();
            regCount = cursor.getInt(0);
            cursor.close();

            db.setTransactionSuccessful();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            if (null != db && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        LogUtils.LOGD(TAG, "Reading getDrivingBehaviourEventsCount = " + regCount);
        return regCount;
    }

    /**
     * Reads also take the write lock w, so a read never overlaps an insert or delete done through this
     * class. Rows in [startTime, endTime] inclusive are returned. An empty range gives a
     * zero-length array, never null.
     */
    @Override
    public AlertEvent[] readAlertEvents(long startTime, long endTime) {
        List<AlertEvent> eventsList = new ArrayList<>();
        w.lock();

        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            String rawQuery = "SELECT * FROM camera_alert_events_data_table"
                    + " WHERE "
                    + "timestamp >= " + startTime + " AND "
                    + "timestamp <= " + endTime + ";";

            cursor = db.rawQuery(rawQuery, null);

            if (cursor != null) {
                // A new cursor starts before the first row, so moveToNext visits each row once.
                // initWithCursor fills the new AlertEvent from the current row.
                while (cursor.moveToNext()) {
                    AlertEvent alertEvent = new AlertEvent();
                    alertEvent.initWithCursor(cursor);
                    eventsList.add(alertEvent);
                }
                cursor.close();
                // If rawQuery yields null, the transaction is left unmarked and the method returns
                // an empty array.
                db.setTransactionSuccessful();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            if (null != db && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        // Because the array is presized, toArray fills it in place, so its length equals the
        // number of rows read.
        AlertEvent[] resultEvents = eventsList.toArray(new AlertEvent[eventsList.size()]);
        LogUtils.LOGD(TAG, "Reading AlertEvents = " + Arrays.toString(resultEvents));
        return resultEvents;
    }

    @Override
    public DrivingBehaviourData[] readDrivingBehaviourEvents(long startTime, long endTime) {
        // Follows readAlertEvents step for step: lock, transaction, loop over rows with
        // initWithCursor, then unlock and convert to an array.
        List<DrivingBehaviourData> eventsList = new ArrayList<>();
        w.lock();
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            String rawQuery = "SELECT * FROM camera_driving_behaviour_data_table"
                    + " WHERE "
                    + "timestamp >= " + startTime + " AND "
                    + "timestamp <= " + endTime + ";";

            cursor = db.rawQuery(rawQuery, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DrivingBehaviourData drivingBehaviourEvent = new DrivingBehaviourData();
                    drivingBehaviourEvent.initWithCursor(cursor);
                    eventsList.add(drivingBehaviourEvent);
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            if (null != db && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        DrivingBehaviourData[] resultEvents = eventsList.toArray(new DrivingBehaviourData[eventsList.size()]);
        LogUtils.LOGD(TAG, "Reading DrivingBehaviourEvents = " + Arrays.toString(resultEvents));
        return resultEvents;
    }

    @Override
    public void delete(DBObject[] dbObjects) {
        // The id list is built before the type check. An array created as DBObject[] matches
        // neither branch even if it holds AlertEvents, so nothing is deleted in that case.
        String inIdString = getDbIdQuery(dbObjects);
        if (dbObjects instanceof AlertEvent[]) {
            multipleDelete("camera_alert_events_data_table", "event_id", inIdString);
        } else if (dbObjects instanceof DrivingBehaviourData[]) {
            multipleDelete("camera_driving_behaviour_data_table", "event_id", inIdString);
        }
    }

    /**
     * Creates the alert event DB table creation String
     * @return String with SQL query for table creation
     */
    private String createAlertEventTableString() {
        // onCreate splits on the ';' that ends the CREATE TABLE, so no other semicolon may appear
        // inside a statement. The timestamp index serves the range queries.
        return "CREATE TABLE camera_alert_events_data_table (" +
                "event_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "timestamp INTEGER, " +
                "alertEvent INTEGER);" +
                "CREATE INDEX idx_alert_event_status ON camera_alert_events_data_table (timestamp);\n";
    }

    /**
     * Creates the driving behaviour event DB table creation String
     * @return String with SQL query for table creation
     */
    private String createDrivingBehaviourTableString() {
        // Same layout as the alert table, except that speed and risk are REAL columns. The same
        // rule applies: only ';' may separate the two statements.
        return "CREATE TABLE camera_driving_behaviour_data_table (" +
                "event_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "timestamp INTEGER, " +
                "speed REAL, " +
                "risk REAL);" +
                "CREATE INDEX idx_driving_behaviour_status ON camera_driving_behaviour_data_table (timestamp);\n";
    }

    /**
     * Builds an SQL list such as "(1, 2, 3)" from the received values
     */
	public String arrayToSQLList(int[] array) {
		// The array must not be null, because length is read first. Examples: {} gives "()", {7}
		// gives "(7)", {1, 2, 3} gives "(1, 2, 3)".
		if (array.length == 0) {
			return "()";
		}
		String res = "(";
		for (int i=0; i<array.length; i++) {
			// Every element except the last is followed by ", ". The last one closes the list with
			// ")".
			if (i < (array.length -1)) {
				res += array[i] + ", ";
			} else {
				res += array[i] + ")";
			}
		}
		return res;
	}
    
    /**
     * This method inserts DBObject in a table. We cannot allow to have concurrent DB write operations
     * so for write operations we need to lock() the DB
     *
     * @param dbTable DB table
     * @param dbObject object to insert
     * @return long with row id
     */
    private long insert(String dbTable, DBObject dbObject) {
        // A single insert needs no explicit transaction, but it still takes the write lock w so it cannot
        // run alongside the locked reads and deletes.
        w.lock();
        SQLiteDatabase db = getDatabase();
        try {
            // getContentValues supplies the column values for the row. The finally block closes
            // the database and releases w even if the insert throws.
            return db.insert(dbTable, null, dbObject.getContentValues());
        } finally {
            if (null != db && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }
    }
}
