/*
 * Contract for objects written as ContentValues, reloaded from a Cursor and identified by a
 * database id.
 */
package com.brasadex.elliscar.model.common.objects;

import android.content.ContentValues;
import android.database.Cursor;

public interface DBObject {
	ContentValues getContentValues();

	void initWithCursor(Cursor cursor);

	long getDbId();
}
