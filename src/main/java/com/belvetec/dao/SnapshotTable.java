/*
 * SQLiteOpenHelper that owns the snapshot_tb.db file at schema version 1 and defines the
 * snapshotTable rows used by the snapshot data access code.
 */
package com.belvetec.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SnapshotTable extends SQLiteOpenHelper {

	// 该函数是在第一次创建的时候执行，实际上是第一次得到SQLiteDatabase对象的时候才会调用这个方法
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS snapshotTable("
					+ "_id integer  primary key autoincrement , "
					+ "deviceUuidStr text , "
					+ "pathStr text , "
					+ "dataTimeStr text , "
					+ "fileName text)"
			);
		} catch (Exception e) {
		}
	}

	// 数据库版本号增加时,系统发现现有数据库版本不同,即会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		try {
			// An upgrade discards every stored snapshot row before recreating the empty table, and
			// SQL errors are swallowed.
			db.execSQL("drop table if exists  snapshotTable");
			onCreate(db);
		} catch (Exception e) {
		}
	}

	public SnapshotTable(Context context) {
		super(context, "snapshot_tb.db", null, 1);
	}
}
