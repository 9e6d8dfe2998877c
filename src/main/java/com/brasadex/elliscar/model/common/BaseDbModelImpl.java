/*
 * Base for SQLite helpers that share one lazily opened writable connection, guarded by a write
 * lock, and close it after idle time. Subclasses get the connection from getDatabase and may hold
 * w around their own work. They delete rows in bulk with multipleDelete, using the comma list
 * built by getDbIdQuery. An idle timer, created on the main thread through runTimer, closes the
 * connection after three seconds unless the write lock is held, in which case it starts again.
 */
package com.brasadex.elliscar.model.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.brasadex.elliscar.model.common.objects.DBObject;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class BaseDbModelImpl extends SQLiteOpenHelper implements IBaseDBModel {
	private SQLiteDatabase db;
	private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	/**
	 * The write lock is reentrant, so getDatabase can lock it again while multipleDelete already
	 * holds it.
	 */
	protected final Lock w = readWriteLock.writeLock();

	public BaseDbModelImpl(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public String getDbIdQuery(DBObject[] objects) {
		return getIdQuery(getDbIds(objects));
	}

	/**
	 * Deletes every row whose idColumn is in the list, e.g. query "3,8" gives the clause idColumn
	 * IN(3,8). The transaction commits only if delete returns, and the connection is closed
	 * afterwards either way.
	 */
	protected void multipleDelete(String table, String idColumn, String query) {
		w.lock();
		try {
			SQLiteDatabase db = getDatabase();
			db.beginTransaction();
			try {
				db.delete(table, idColumn + " IN(" + query + ")", null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		} finally {
			w.unlock();
		}
	}

	private long[] getDbIds(DBObject[] objects) {
		int size = objects.length;
		long[] ids = new long[size];
		for (int i = 0; i < size; i++) {
			ids[i] = objects[i].getDbId();
		}
		return ids;
	}

	private String getIdQuery(long[] ids) {
		StringBuilder queryBuilder = new StringBuilder();
		for (long id : ids) {
			queryBuilder.append(id).append(',');
		}
		// Strips the trailing comma, e.g. ids {3, 8} give "3,8," and then "3,8"; an empty array
		// leaves length 0, so the result is "".
		if (queryBuilder.length() - 1 > 0) {
			queryBuilder.deleteCharAt(queryBuilder.length() - 1);
		}
		return queryBuilder.toString();
	}

	protected SQLiteDatabase getDatabase() {
		// Cancelling first stops a pending idle timer from closing the connection that is about to
		// be returned.
		if (idleCloseTimer != null) idleCloseTimer.cancel();
		w.lock();
		try {
			if (db == null || !db.isOpen()) {
				db = getWritableDatabase();
			}
		} finally {
			w.unlock();
		}
		return db;
	}

	private void runTimer() {
		// CountDownTimer needs a Looper on the thread that creates it, so the timer is built on
		// the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				idleCloseTimer = new SQlLteConnectionCountDownTimer(3000L, 3000L);
				idleCloseTimer.start();
			}
		});
	}

	private CountDownTimer idleCloseTimer;

	private class SQlLteConnectionCountDownTimer extends CountDownTimer {

		private SQlLteConnectionCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {
		}

		public void onFinish() {
			if (db != null && db.isOpen()) {
				if (!readWriteLock.isWriteLocked()) {
					if (db != null && db.isOpen()) {
						db.close();
					}
					db = null;
				} else {
					runTimer();
				}

			}
		}

	}
}
