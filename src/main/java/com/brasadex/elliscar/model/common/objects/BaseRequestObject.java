/*
 * Base row object that keeps a database id and supplies empty ContentValues for subclasses to
 * extend.
 */
package com.brasadex.elliscar.model.common.objects;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public abstract class BaseRequestObject implements DBObject, Serializable {

	private long dbId;

	@Override public ContentValues getContentValues() {
		return new ContentValues();
	}

	/**
	 * dbId is taken from event_id; if reading it throws, dbId falls back to 0.
	 */
	@Override public void initWithCursor(Cursor cursor) {
		try {
			setDbId(cursor.getInt(cursor.getColumnIndex("event_id")));
		} catch (Exception e) {
			setDbId(0);
		}
	}

	@Override public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	@Override public String toString() {
		return "BaseRequestObject{" +
				"dbId=" + dbId +
				'}';
	}
}
