package com.j256.ormlite.sqlcipher.android.compat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * {@code ApiCompatibility} provides methods that behave differently depending on the specific API level.
 */
public interface ApiCompatibility {
	/**
	 * Cancellation hook that can be used to cancel operations.
	 */
	interface CancellationHook {

		/**
		 * Attempt to cancel the operation.
		 */
		void cancel();
	}

	/**
	 * Implementations pick how to run the query for the API level; pass a hook obtained from
	 * createCancellationHook.
	 */
	public Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs, CancellationHook cancellationHook);

	CancellationHook createCancellationHook();

}
