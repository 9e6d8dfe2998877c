/*
 * Stores movement, trip-analysis, inattention and app-status events in four SQLite tables, one per
 * kind, created by onCreate and dropped and rebuilt whenever the schema version changes. Every row
 * gets an auto-incremented event_id and an event_status that starts at 0. The read and per-table
 * count methods see only rows still at status 0. The update methods set a caller-chosen status on
 * given ids, and the clear methods delete a row only if its status is already 2, so callers must
 * mark a row before they can clear it. Each public database method gets a database from
 * getDatabase, works inside a transaction, and in its finally block ends the transaction and
 * closes that database.
 */
package com.brasadex.elliscar.model.movement;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasadex.elliscar.BaseBeaconService;
import com.brasadex.elliscar.model.appStatus.objects.AppStatusData;
import com.brasadex.elliscar.model.common.BaseDbModelImpl;
import com.brasadex.elliscar.model.common.objects.DBObject;
import com.brasadex.elliscar.model.inattention.objects.InattentionEvent;
import com.brasadex.elliscar.model.movement.objects.MovementEvent;
import com.brasadex.elliscar.model.movement.objects.TripAnalyzeEvent;

import java.util.ArrayList;
import java.util.Arrays;

import static com.brasadex.elliscar.common.LogUtils.LOGD;

/**
 * Turns typed event objects into rows and back, using the table and column names built below;
 * reading classes rebuild themselves from a cursor through initWithCursor.
 */
public class MovementDataModelImpl extends BaseDbModelImpl implements IMovementDataModel {
    private static final String TAG = "MovementDataModelImpl";

    /**
     * Constructor
     * @param context Context
     */
    public MovementDataModelImpl(Context context) {
        // Passes the database file name and schema version 8 to the base; a different stored
        // version leads to onUpgrade, which discards every row.
        super(context, "movement_data_base", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The order of these tables doesn't matter, because none references another.
        // execSQL runs one statement, so each table's CREATE INDEX is run on its own.
        for (String table : new String[]{createMovementTableString(), createAnalyzeTableString(),
                createInattentionTableString(), createAppStatusTableString()}) {
            // The analysis string "CREATE TABLE ...);CREATE INDEX ...;\n" splits into three
            // pieces: the table statement, the index statement and a trailing "\n".
            for (String statement : table.split(";")) {
                // The trailing "\n" piece trims to empty and is skipped, so execSQL only ever gets
                // a real statement.
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion: every known table is dropped, so an upgrade loses all
        // stored events, pending or not; IF EXISTS keeps names that onCreate never creates from
        // raising an error.
        db.execSQL("DROP TABLE IF EXISTS movement_data_table");
        db.execSQL("DROP TABLE IF EXISTS movement2_data_table");
        db.execSQL("DROP TABLE IF EXISTS analyse_data_table");
        db.execSQL("DROP TABLE IF EXISTS movement_analyse_data_table");
        db.execSQL("DROP TABLE IF EXISTS inattention_data_table");
        db.execSQL("DROP TABLE IF EXISTS app_status_events_data_table");

        // Rebuilds the current tables and indexes from scratch after the drops.
        onCreate(db);
    }

    @Override
    public boolean insert(Object value) {
        boolean isDone = false;

        // Dispatches on the runtime type; a null value or any other type matches no branch and the
        // method returns false without touching the database.
        if (value instanceof MovementEvent) {
            isDone = insertMovementEvent((MovementEvent) value);
        } else if (value instanceof TripAnalyzeEvent) {
            isDone = insertAnalyzeEvent((TripAnalyzeEvent) value);
        } else if (value instanceof InattentionEvent) {
            isDone = insertInattentionEvent((InattentionEvent) value);
        } else if (value instanceof AppStatusData) {
            isDone = insertAppStatus((AppStatusData) value);
        }

        return isDone;
    }

    @Override
    public boolean insertMovementEvent(MovementEvent movementEvent) {
        LOGD(TAG,"Inserting MovementEvent =  " + movementEvent);
        // The private insert returns the new row id, or -1 on failure; AUTOINCREMENT ids start at
        // 1, so a result above 0 means the row was written.
        return (insert("movement2_data_table",movementEvent) > 0);
    }

    @Override
    public boolean insertAnalyzeEvent(TripAnalyzeEvent analyzeEvent) {
        BaseBeaconService.sendLogWriter(-1.0f,"Inserting TripAnalyzeEvent =  " + analyzeEvent);
        LOGD(TAG,"Inserting TripAnalyzeEvent =  " + analyzeEvent);
        return (insert("analyse_data_table",analyzeEvent) > 0);
    }

    @Override
    public boolean insertInattentionEvent(InattentionEvent inattentionEvent) {
        BaseBeaconService.sendLogWriter(-1.0f,"Inserting InattentionEvent =  " + inattentionEvent);
        LOGD(TAG,"Inserting InattentionEvent =  " + inattentionEvent);
        return (insert("inattention_data_table",inattentionEvent) > 0);
    }

    @Override
    public boolean insertAppStatus(AppStatusData appStatusEvent) {
        BaseBeaconService.sendLogWriter(-1.0f,"Inserting AppStatusData =  " + appStatusEvent);
        LOGD(TAG,"Inserting AppStatusData =  " + appStatusEvent);
        return (insert("app_status_events_data_table",appStatusEvent) > 0);
    }

    /**
     * Returns every movement row whatever its status, as an array that is empty, not null, when
     * the table has no rows.
     */
    @Override
    public MovementEvent[] readAllMovementEvents() {
        ArrayList<MovementEvent> list = new ArrayList<MovementEvent>();
        w.lock();
        Cursor c = null;
        SQLiteDatabase db = getDatabase();

        // The whole read runs in one transaction; it is marked successful only when rawQuery gave
        // a cursor, otherwise endTransaction rolls back.
        db.beginTransaction();
        try {
            final String SELECT_MOVEMENT_EVENT = "SELECT * FROM movement2_data_table;";

            c = db.rawQuery(SELECT_MOVEMENT_EVENT,null);
            if (c != null) {
                while (c.moveToNext()) {
                    MovementEvent e = new MovementEvent();
                    e.initWithCursor(c);
                    list.add(e);
                }
                // Closed here and again in finally; the second close is harmless and also covers
                // an exception thrown while the rows are read.
                c.close();
                db.setTransactionSuccessful();
            }
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            // The handle from getDatabase is closed after every call, so the next method call gets
            // a fresh one.
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        // Copies into an array of exactly list.size(), so toArray fills it without allocating
        // another.
        MovementEvent[] ret = new MovementEvent[list.size()];
        list.toArray(ret);

        LOGD(TAG,"Reading readAllMovementEvents = " + Arrays.toString(ret));
        return ret;
    }

    @Override
    public MovementEvent[] readMovementEvents() {
        ArrayList<MovementEvent> list = new ArrayList<MovementEvent>();
        w.lock();
        Cursor c = null;
        SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        try {
            // Caps one read at 10 rows, and no ORDER BY is given, so SQLite picks which pending
            // rows come back; with 25 rows at status 0, repeated calls can return the same ones
            // until their status is moved off 0.
            final int LIMIT_ITEMS= 10;

            final String SELECT_MOVEMENT_EVENT = "SELECT * FROM movement2_data_table WHERE event_status = 0"
                    + " LIMIT " + LIMIT_ITEMS+";";

            c = db.rawQuery(SELECT_MOVEMENT_EVENT,null);
            if (c != null) {
                while (c.moveToNext()) {
                    MovementEvent e = new MovementEvent();
                    e.initWithCursor(c);
                    list.add(e);
                }
                c.close();
                db.setTransactionSuccessful();
            }
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        MovementEvent[] ret = new MovementEvent[list.size()];
        list.toArray(ret);

        LOGD(TAG,"Reading readMovementEvents = " + Arrays.toString(ret));
        return ret;
    }

    @Override
    public TripAnalyzeEvent readTripAnalyzeEvent() {
        w.lock();
        Cursor c = null;
        SQLiteDatabase db = getDatabase();
        TripAnalyzeEvent e = null;

        db.beginTransaction();
        try {
            final int LIMIT_ITEMS= 1;

            final String SELECT_ANALYSIS_EVENT = "SELECT * FROM analyse_data_table WHERE event_status = 0"
                    + " LIMIT " + LIMIT_ITEMS+";";

            c = db.rawQuery(SELECT_ANALYSIS_EVENT,null);
            if (c != null) {
                // moveToFirst is false on an empty result, leaving e null for the caller.
                if (c.moveToFirst()) {
                    e = new TripAnalyzeEvent();
                    e.initWithCursor(c);
                }
                c.close();
                db.setTransactionSuccessful();
            }
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        LOGD(TAG,"Reading readTripAnalyzeEvent = " + e);
        return e;
    }

    @Override
    public InattentionEvent readInattentionEvent() {
        w.lock();
        Cursor c = null;
        SQLiteDatabase db = getDatabase();
        InattentionEvent e = null;

        db.beginTransaction();
        try {
            final int LIMIT_ITEMS= 1;

            final String SELECT_INATTENTION_EVENT = "SELECT * FROM inattention_data_table WHERE event_status = 0"
                    + " LIMIT " + LIMIT_ITEMS+";";

            c = db.rawQuery(SELECT_INATTENTION_EVENT,null);
            if (c != null) {
                if (c.moveToFirst()) {
                    e = new InattentionEvent();
                    e.initWithCursor(c);
                }
                c.close();
                db.setTransactionSuccessful();
            }
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        LOGD(TAG,"Reading readTInattentionEvent = " + e);
        return e;
    }

    @Override
    public AppStatusData readAppStatusEvents() {
        w.lock();
        Cursor c = null;
        SQLiteDatabase db = getDatabase();
        AppStatusData e = null;

        db.beginTransaction();
        try {
            final int LIMIT_ITEMS= 1;

            final String SELECT_APP_STATUS_EVENT = "SELECT * FROM app_status_events_data_table" +
                    " WHERE event_status = 0"
                    + " LIMIT " + LIMIT_ITEMS+";";

            c = db.rawQuery(SELECT_APP_STATUS_EVENT,null);
            if (c != null) {
                if (c.moveToFirst()) {
                    e = new AppStatusData();
                    e.initWithCursor(c);
                }
                c.close();
                db.setTransactionSuccessful();
            }
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        LOGD(TAG,"Reading AppStatusEvent = " + e);
        return e;
    }

    @Override
    public boolean updateMovementEventsStatus(MovementEvent[] movementEvents,int status) {
        w.lock();
        Cursor c = null;
        // Turns the events into their ids in the same order before the database is opened.
        int[] movementIDsToBeUpdated = arrayOfMovementEventsToMovementIDs(movementEvents);
        LOGD(TAG,"Updating movementEventsIDsToBeUpdated... : " + movementIDsToBeUpdated + " to status "+status);
        SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        try {
            // Events with ids 4 and 9 and status 1 build "UPDATE movement2_data_table SET
            // event_status = 1 WHERE event_id IN (4, 9);"; only ints are concatenated, so no
            // quoting is involved.
            final String UPDATE_MOVEMENT_EVENT_STATUS = "UPDATE movement2_data_table SET event_status = " + status
                    + " WHERE event_id IN " + arrayToSQLList(movementIDsToBeUpdated)
                    + ";";

            LOGD(TAG,"rawUpdateMovementEventsQuery = "+UPDATE_MOVEMENT_EVENT_STATUS);
            // rawQuery only prepares the statement on Android; the cursor runs it when first
            // moved, which is why moveToFirst follows even though an UPDATE returns no rows.
            c = db.rawQuery(UPDATE_MOVEMENT_EVENT_STATUS,null);
            c.moveToFirst();
            c.close();
            db.setTransactionSuccessful();

            LOGD(TAG,"We updated "+"" + "elements from rawUpdateMovementEventsQuery !");
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        // The cursor reference stays non-null after close, so this is true whenever rawQuery
        // returned; it does not report how many rows matched.
        return (c!=null);
    }

    @Override
    public boolean updateAnalysisEventStatus(TripAnalyzeEvent analysisEventIDToBeUpdated, int status) {
        w.lock();
        Cursor c = null;
        LOGD(TAG,"Updating analysisEvent... : " + analysisEventIDToBeUpdated.getEventID() + " to status "+status);
        SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        try {
            // Status and id are both ints, so the statement text cannot break out of the numeric
            // values; e.g. id 12, status 2 gives "... SET event_status = 2 WHERE event_id = 12;".
            final String UPDATE_ANALYSIS_EVENT_STATUS = "UPDATE analyse_data_table SET event_status = " + status
                    + " WHERE event_id = " + analysisEventIDToBeUpdated.getEventID()
                    + ";";

            LOGD(TAG,"rawUpdateAnalaysisEventsQuery = "+UPDATE_ANALYSIS_EVENT_STATUS);
            // As with the movement update, moveToFirst is what makes the prepared UPDATE run.
            c = db.rawQuery(UPDATE_ANALYSIS_EVENT_STATUS,null);
            c.moveToFirst();
            c.close();
            db.setTransactionSuccessful();

            LOGD(TAG,"We updated "+"" + "elements from rawUpdateAnalaysisEventsQuery !");
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return (c!=null);
    }

    @Override
    public boolean updateInattentionEventStatus(InattentionEvent inattentionEventIDToBeUpdated, int status) {
        w.lock();
        Cursor c = null;
        LOGD(TAG,"Updating inattentionEvent... : " + inattentionEventIDToBeUpdated.getEventID() + " to status "+status);
        SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        try {
            final String UPDATE_INATTENTION_EVENT_STATUS = "UPDATE inattention_data_table SET event_status = " + status
                    + " WHERE event_id = " + inattentionEventIDToBeUpdated.getEventID()
                    + ";";

            LOGD(TAG,"rawUpdateInattentionEventsQuery = "+UPDATE_INATTENTION_EVENT_STATUS);
            c = db.rawQuery(UPDATE_INATTENTION_EVENT_STATUS,null);
            c.moveToFirst();
            c.close();
            db.setTransactionSuccessful();

            LOGD(TAG,"We updated "+"" + "elements from rawUpdateInattentionEventsQuery !");
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return (c!=null);
    }

    @Override
    public boolean updateAppStatusEventStatus(AppStatusData appStatusEventIDToBeUpdated, int status) {
        w.lock();
        Cursor c = null;
        LOGD(TAG,"Updating appStatusEvents... : " + appStatusEventIDToBeUpdated.getEventID() + " to status "+status);
        SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        try {
            final String UPDATE_APP_STATUS_EVENT_STATUS = "UPDATE app_status_events_data_table SET event_status = " + status
                    + " WHERE event_id = " + appStatusEventIDToBeUpdated.getEventID()
                    + ";";

            LOGD(TAG,"rawUpdateAppStatusEventQuery = "+UPDATE_APP_STATUS_EVENT_STATUS);
            c = db.rawQuery(UPDATE_APP_STATUS_EVENT_STATUS,null);
            c.moveToFirst();
            c.close();
            db.setTransactionSuccessful();

            LOGD(TAG,"We updated "+"" + "elements from rawUpdateAppStatusEventQuery !");
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return (c!=null);
    }

    @Override
    public void delete(DBObject[] array) {
        // The id list is built by the base helper for every call, before the type check; unlike
        // the clear methods, no event_status condition is added here.
        String ids = getDbIdQuery(array);

        if (array instanceof MovementEvent[]) {
            multipleDelete("movement2_data_table", "event_id", ids);
        } else if (array instanceof TripAnalyzeEvent[]) {
            multipleDelete("analyse_data_table", "event_id", ids);
        }
    }

    @Override
    public int getMovementEventsCount() {
        w.lock();
        SQLiteDatabase db = getDatabase();

        Cursor c = null;
        db.beginTransaction();
        int count = -1;
        try {
            final String SELECT_COUNT_MOVEMENT_EVENTS = "SELECT COUNT(*)"
                    + " FROM movement2_data_table"
                    +" WHERE event_status = 0;";

            c = db.rawQuery(SELECT_COUNT_MOVEMENT_EVENTS,null);

            // COUNT(*) always yields exactly one row, so moveToFirst succeeds and getInt(0) gives
            // 0 on an empty table.
            c.moveToFirst();
            count = c.getInt(0);

            c.close();

            db.setTransactionSuccessful();
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        LOGD(TAG,"Reading getMovementEventsCount = " + count);
        return count;
    }

    @Override
    public int getInattentionEventsCount() {
        w.lock();
        SQLiteDatabase db = getDatabase();

        Cursor c = null;
        db.beginTransaction();
        int count = -1;
        try {
            final String SELECT_COUNT_INATTENTION_EVENTS = "SELECT COUNT(*)"
                    + " FROM inattention_data_table"
                    +" WHERE event_status = 0;";

            c = db.rawQuery(SELECT_COUNT_INATTENTION_EVENTS,null);

            c.moveToFirst();
            count = c.getInt(0);

            c.close();

            db.setTransactionSuccessful();
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        LOGD(TAG,"Reading getInattentionEventsCount = " + count);
        return count;
    }

    @Override
    public int getAnalyzeEventsCount() {
        w.lock();
        SQLiteDatabase db = getDatabase();

        Cursor c = null;
        db.beginTransaction();
        int count = -1;
        try {
            final String SELECT_COUNT_ANALYSIS_EVENTS = "SELECT COUNT(*)"
                    + " FROM analyse_data_table"
                    +" WHERE event_status = 0;";

            c = db.rawQuery(SELECT_COUNT_ANALYSIS_EVENTS,null);

            c.moveToFirst();
            count = c.getInt(0);

            c.close();

            db.setTransactionSuccessful();
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        LOGD(TAG,"Reading getAnalyzeEventsCount = " + count);
        return count;
    }

    @Override
    public int getAppStatusEventsCount() {
        w.lock();
        SQLiteDatabase db = getDatabase();

        Cursor c = null;
        db.beginTransaction();
        int count = -1;
        try {
            final String SELECT_COUNT_APP_STATUS_EVENTS = "SELECT COUNT(*)"
                    + " FROM app_status_events_data_table"
                    +" WHERE event_status = 0;";

            c = db.rawQuery(SELECT_COUNT_APP_STATUS_EVENTS,null);

            c.moveToFirst();
            count = c.getInt(0);

            c.close();

            db.setTransactionSuccessful();
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        LOGD(TAG,"Reading getAppStatusEventsCount = " + count);
        return count;
    }

    @Override
    public int getEventsCount() {
        w.lock();
        SQLiteDatabase db = getDatabase();

        Cursor c = null;
        db.beginTransaction();
        // Starts at 0, not -1, because three partial counts are added to it.
        int count = 0;
        try {
            final String SELECT_COUNT_ANALYSIS_EVENTS = "SELECT COUNT(*)"
                    + " FROM analyse_data_table"
                    +" WHERE 1;";

            c = db.rawQuery(SELECT_COUNT_ANALYSIS_EVENTS,null);

            c.moveToFirst();
            count = count + c.getInt(0);
            // Each cursor is closed before c is reassigned, so the finally block only has the last
            // one left to close.
            c.close();

            final String SELECT_COUNT_INATTENTION_EVENTS = "SELECT COUNT(*)"
                    + " FROM inattention_data_table"
                    +" WHERE 1;";

            c = db.rawQuery(SELECT_COUNT_INATTENTION_EVENTS,null);

            c.moveToFirst();
            count = count + c.getInt(0);
            c.close();

            final String SELECT_COUNT_MOVEMENT_EVENTS = "SELECT COUNT(*)"
                    + " FROM movement2_data_table"
                    +" WHERE 1;";

            c = db.rawQuery(SELECT_COUNT_MOVEMENT_EVENTS,null);

            c.moveToFirst();
            count = count + c.getInt(0);

            c.close();

            db.setTransactionSuccessful();
        } finally {
            if (c != null) {
                c.close();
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
    public boolean clearMovementEvents(MovementEvent[] movementEvents) {
        w.lock();
        Cursor c = null;
        int[] movementIDsToBeDeleted = arrayOfMovementEventsToMovementIDs(movementEvents);
        LOGD(TAG,"Clearing movementEventsToBeDeleted... : " + movementIDsToBeDeleted);
        SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        try {
            // Both conditions must hold, so a row never marked 2 through
            // updateMovementEventsStatus survives this call.
            final String DELETE_MOVEMENT_EVENTS_WHERE_STATUS_TO_DELETE = "DELETE" +
                    " FROM movement2_data_table WHERE event_status = 2"
                    + " AND event_id IN " + arrayToSQLList(movementIDsToBeDeleted)
                    + ";";

            LOGD(TAG,"rawDeleteMovementEventsQuery = "+DELETE_MOVEMENT_EVENTS_WHERE_STATUS_TO_DELETE);
            // The DELETE, like the updates, runs when moveToFirst steps the cursor.
            c = db.rawQuery(DELETE_MOVEMENT_EVENTS_WHERE_STATUS_TO_DELETE,null);
            c.moveToFirst();
            c.close();
            db.setTransactionSuccessful();

            LOGD(TAG,"We cleared elements from movementEventsToBeDeleted and the deletions went "
                    + (c!=null?"OK":"ERROR NOT OK!!!!!!!"));
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        // True whenever rawQuery returned, regardless of how many rows were actually deleted.
        return (c!=null);
    }

    /**
     * Maps events to ids index by index, so the result has the same length and order; e.g. events
     * with ids 4 and 9 give {4, 9}. A null array or element throws NullPointerException.
     */
    public int[] arrayOfMovementEventsToMovementIDs(MovementEvent[] movementEvents) {
        int[] result = new int[movementEvents.length];

        for (int i=0;i<movementEvents.length;i++) {
            result[i] = movementEvents[i].getEventID();
        }

        return result;
    }

    /**
     * Builds a parenthesised SQL list, e.g. {3, 7, 9} gives "(3, 7, 9)". An empty array returns
     * "()". Only ints are written in, so no quoting is needed.
     */
    public String arrayToSQLList(int[] array) {
        String result = "(";
        // SQLite accepts "IN ()" and matches no rows, so an empty input makes the update or delete
        // that uses it change nothing.
        if (array.length == 0) {
            return "()";
        }

        for (int i=0; i< array.length; i++) {
            // For {3, 7}: i = 0 is not last and appends "3, ", i = 1 is last and appends "7)",
            // giving "(3, 7)".
            if (i<array.length -1) {
                result = result + array[i]+", ";
            } else {
                result = result + array[i]+")";
            }
        }

        return result;
    }

    @Override
    public boolean clearAnalysisEvent(int analysisEventIDToBeDeleted) {
        w.lock();
        Cursor c = null;
        LOGD(TAG,"Clearing analysisEvents ID = " + analysisEventIDToBeDeleted);
        SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        try {
            // Analysis id 12 builds "DELETE FROM analyse_data_table WHERE event_status = 2 AND
            // event_id = 12;".
            final String DELETE_TRIPANALYSIS_EVENTS_WHERE_STATUS_TO_DELETE = "DELETE" +
                    " FROM analyse_data_table WHERE event_status = 2"
                    + " AND event_id = " + analysisEventIDToBeDeleted
                    + ";";

            LOGD(TAG,"rawDeleteAnalysisEventQuery = "+DELETE_TRIPANALYSIS_EVENTS_WHERE_STATUS_TO_DELETE);
            c = db.rawQuery(DELETE_TRIPANALYSIS_EVENTS_WHERE_STATUS_TO_DELETE,null);
            c.moveToFirst();
            c.close();
            db.setTransactionSuccessful();

            LOGD(TAG,"We cleared "+ 0 + "Elements from analysisEventsToBeDeleted and the deletions went "
                    + (c!=null?"OK":"ERROR NOT OK!!!!!!!"));
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return (c!=null);
    }

    @Override
    public boolean clearInattentionEvent(int inattentionEventIDToBeDeleted) {
        w.lock();
        Cursor c = null;
        LOGD(TAG,"Clearing inattentionEvent ID = " + inattentionEventIDToBeDeleted);
        SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        try {
            final String DELETE_INATTENTION_EVENT_WHERE_STATUS_TO_DELETE = "DELETE" +
                    " FROM inattention_data_table WHERE event_status = 2"
                    + " AND event_id = " + inattentionEventIDToBeDeleted
                    + ";";

            LOGD(TAG,"rawDeleteInattentionEventQuery = "+DELETE_INATTENTION_EVENT_WHERE_STATUS_TO_DELETE);
            c = db.rawQuery(DELETE_INATTENTION_EVENT_WHERE_STATUS_TO_DELETE,null);
            c.moveToFirst();
            c.close();
            db.setTransactionSuccessful();

            LOGD(TAG,"We cleared "+ 0 + "Elements from inattentionEventsToBeDeleted and the deletions went "
                    + (c!=null?"OK":"ERROR NOT OK!!!!!!!"));
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return (c!=null);
    }

    @Override
    public boolean clearAppStatusEvent(int appStatusEventIDToBeDeleted) {
        w.lock();
        Cursor c = null;
        SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        try {
            final String DELETE_APP_STATUS_EVENT_WHERE_STATUS_TO_DELETE = "DELETE" +
                    " FROM app_status_events_data_table WHERE event_status = 2"
                    + " AND event_id = " + appStatusEventIDToBeDeleted
                    + ";";

            LOGD(TAG,"rawDeleteAppStatusEventQuery = "+DELETE_APP_STATUS_EVENT_WHERE_STATUS_TO_DELETE);
            c = db.rawQuery(DELETE_APP_STATUS_EVENT_WHERE_STATUS_TO_DELETE,null);
            c.moveToFirst();
            c.close();
            db.setTransactionSuccessful();

            LOGD(TAG,"We cleared "+ 0 + "Elements from AppStatusEventsToBeDeleted and the deletions went "
                    + (c!=null?"OK":"ERROR NOT OK!!!!!!!"));
        } finally {
            if (c != null) {
                c.close();
            }
            db.endTransaction();
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return (c!=null);
    }

    /**
     * Writes one row outside any explicit transaction, using the column values the object supplies
     * through getContentValues.
     */
    private long insert(String table, DBObject value) {
        w.lock();
        SQLiteDatabase db = getDatabase();
        long ret = -1;
        try {
            // SQLiteDatabase.insert reports a failed write by returning -1 instead of throwing,
            // which the public insert methods turn into false.
            ret = db.insert(table,null,value.getContentValues());
        } finally {
            // Closing here is in finally, so the handle is released even if getContentValues or
            // insert throws.
            if (db != null && db.isOpen()) {
                db.close();
            }
            w.unlock();
        }

        return ret;
    }

    /**
     * Analysis rows keep date, start and end as text; the index on event_status serves the status
     * filters in the read, count and clear queries.
     */
    private String createAnalyzeTableString() {
        return "CREATE TABLE analyse_data_table (" +
                "event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "event_status INTEGER DEFAULT 0, " +
                "date TEXT, " +
                "start TEXT, " +
                "end TEXT);" +
                "CREATE INDEX idx_analysis_status ON analyse_data_table (event_status);\n";
    }

    /**
     * App-status rows store a timestamp and one integer per tracked flag, each defaulting to 0;
     * the index name must differ from the other tables' index names, since SQLite index names are
     * shared across the database.
     */
    private String createAppStatusTableString() {
        return "CREATE TABLE app_status_events_data_table (" +
                "event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "event_status INTEGER DEFAULT 0, " +
                "timestamp INTEGER, " +
                "connexion INTEGER DEFAULT 0, " +
                "gps INTEGER DEFAULT 0, " +
                "realtime INTEGER DEFAULT 0, " +
                "camera INTEGER DEFAULT 0, " +
                "service INTEGER DEFAULT 0, " +
                "beacon INTEGER DEFAULT 0, " +
                "notification INTEGER DEFAULT 0, " +
                "battery INTEGER DEFAULT 0);" +
                "CREATE INDEX idx_APP_STATUS_status ON app_status_events_data_table (timestamp);\n";
    }

    /**
     * Inattention rows store time and date as integers and type as text, with an index on
     * event_status for the pending filters.
     */
    private String createInattentionTableString() {
        return "CREATE TABLE inattention_data_table (" +
                "event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "event_status INTEGER DEFAULT 0, " +
                "time INTEGER, " +
                "type TEXT, " +
                "date INTEGER);" +
                "CREATE INDEX idx_inattention_status ON inattention_data_table (event_status);\n";
    }

    /**
     * Movement rows hold date and datetime text, an integer timestamp, latitude and longitude as
     * REAL and two text columns; event_id and event_status are shared with the other three tables
     * and used by every status query here.
     */
    private String createMovementTableString() {
        return "CREATE TABLE movement2_data_table (" +
                "event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "event_status INTEGER DEFAULT 0, " +
                "date TEXT, " +
                "datetime TEXT, " +
                "timestamp INTEGER, " +
                "latitude REAL, " +
                "longitude REAL, " +
                "beacon TEXT, " +
                "g TEXT);" +
                "CREATE INDEX idx_movement_status ON movement2_data_table (event_status);\n";
    }
}
