// Stand-in for com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper (the ORMLite
// SQLCipher fork, not served): the served ormlite-android helper, plus an overridable
// getDatabasePath(String) that really decides where the database file is opened.
package com.j256.ormlite.sqlcipher.android.apptools;

import java.io.File;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

public abstract class OrmLiteSqliteOpenHelper extends com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper {
	private final PathContext pathContext;

	public OrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion) {
		this(new PathContext(context), databaseName, factory, databaseVersion);
	}

	private OrmLiteSqliteOpenHelper(PathContext pathContext, String databaseName, CursorFactory factory, int databaseVersion) {
		super(pathContext, databaseName, factory, databaseVersion);
		this.pathContext = pathContext;
		pathContext.helper = this;
	}

	/** The file the database is opened from; by default the context's database path. */
	public File getDatabasePath(String name) {
		return pathContext.getBaseContext().getDatabasePath(name);
	}

	/** The context SQLiteOpenHelper opens through: it asks the helper for the database path. */
	private static class PathContext extends ContextWrapper {
		OrmLiteSqliteOpenHelper helper;

		PathContext(Context base) {
			super(base);
		}

		@Override
		public File getDatabasePath(String name) {
			return helper.getDatabasePath(name);
		}
	}
}
