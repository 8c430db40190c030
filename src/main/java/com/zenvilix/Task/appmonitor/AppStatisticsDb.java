/*
 * Keeps per-package traffic totals in a SQLite table named apps, with upload, download and
 * onlinetime columns that each default to 0. Callers create it, call open, then use saveTraffic to
 * upsert a package row and loadTraffic to read it back, and close it when done. A schema version
 * change drops the table, losing all stored totals.
 */
package com.zenvilix.Task.appmonitor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppStatisticsDb extends SQLiteOpenHelper {

	private SQLiteDatabase database;
	private String[] createStatements = {
			"create table apps(package text primary key," +
					"upload integer default (0),download integer default (0)," +
					"onlinetime integer default (0));"
	};
	private String[] tables = {"apps"};
	
	public AppStatisticsDb(Context context) {
		super(context, "statistics.db", null, 3);// TODO 注意：每次升级数据库，都必须把数据库的版本号+1
	}
	
	public final AppStatisticsDb open() {
		// open must be called before saveTraffic or loadTraffic; until then both skip their work,
		// and loadTraffic returns null.
		database = getWritableDatabase();
		return this;
	}
	// 将一个应用的流量记录写入数据库，做累加统计用
	/**
	 *
	 * @param records <包名, 上传流量, 下载流量, 增加的在线时长>
	 */
	public final void saveTraffic(String[] records){
		// records holds the package, upload, download and added online time as decimal strings;
		// Long.valueOf throws NumberFormatException on any other text.
		if(database != null){
				String packageName = records[0];
				String up = records[1];
				String down = records[2];
				String time = records[3];
				String sql = "select 1 from apps where package = ?;";
				Cursor c = database.rawQuery(sql, new String[]{packageName});
				if(c != null && c.getCount() > 0){
					//包管理记录存在与否的此次查询，必须在update语句之前
				}else{
					sql = "insert into apps(package) values(?);";
					database.execSQL(sql, new Object[]{packageName});
				}
				if(c != null){
					c.close();
				}
				// Online time accumulates, while upload and download overwrite the stored totals;
				// a value of zero or below leaves its column unchanged, so the collector's -1
				// keeps onlinetime as it is.
				if(Long.valueOf(time) > 0){
					sql = "update apps set onlinetime = onlinetime + " + time
							+ " where package = ?;";
					database.execSQL(sql, new Object[]{packageName});
				}
				if(Long.valueOf(up) > 0){
					sql = "update apps set upload = " + up
							+ " where package = ?;";
					database.execSQL(sql, new Object[]{packageName});
				}
				if(Long.valueOf(down) > 0){
					sql = "update apps set download = " + down
							+ " where package = ?;";
					database.execSQL(sql, new Object[]{packageName});
				}
		}
	}
	// 读取一个应用累计的上传流量、下载流量和在线时长
	public final String[] loadTraffic(String  packageName){
		String[] records = null;
		if(database != null){
			String sql = "select upload,download,onlinetime" +
					" from apps where package = ?;";
			Cursor c = database.rawQuery(sql, new String[]{packageName});
			// Returns [upload, download, onlinetime] as strings, or null when the package has no
			// row.
			if(c != null && c.moveToFirst()){
				records = new String[3];// 数据库中目前只有3项存储内容
				for(int i=0; i<records.length; i++){
					long l = c.getLong(i);
					records[i] = String.valueOf(l);
				}
				c.close();
			}else{
				c.close();
			}
		}
		return records;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for(String s : createStatements){
			db.execSQL(s);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AppStatisticsDb.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		for (String table : tables) {
			// Dropping every listed table and then calling onCreate rebuilds the schema empty.
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

}
