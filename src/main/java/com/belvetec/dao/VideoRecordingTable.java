/*
 * SQLiteOpenHelper for video_tb.db at schema version 2, defining videoTable with a duration column
 * and migrating older files by adding that column.
 */
package com.belvetec.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VideoRecordingTable extends SQLiteOpenHelper {

    // 该函数是在第一次创建的时候执行，实际上是第一次得到SQLiteDatabase对象的时候才会调用这个方法
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            // Fresh installs get the duration column here, so onUpgrade only runs for files
            // created at an older version.
            db.execSQL("CREATE TABLE IF NOT EXISTS videoTable("
                    + "_id integer  primary key autoincrement , "
                    + "deviceUuidStr text , "
                    + "pathStr text , "
                    + "dateStr text , "
                    + "fileName text ,"
                    + "imageFilePath text,"
                    + "duration text"
                    + ") ;"

            );
            Log.e("ttt", "CREATE videoTable Success");
        } catch (Exception e) {
            Log.e("ttt", "CREATE videoTable TABLE Exception  " + e.toString());
        }

    }

    // 数据库版本号增加时,系统发现现有数据库版本不同,即会调用onUpgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        // Example: a file at version 1 opened with version 2 gets the column added, and its
        // existing rows hold NULL duration; failures are only logged.
        try {
            // 旧表补充duration列
            db.execSQL("ALTER TABLE videoTable ADD COLUMN duration  text");
        } catch (Exception e) {
            Log.e("ttt", "onUpgrade videoTable TABLE Exception  " + e.toString());
        }
    }

    public VideoRecordingTable(Context context) {
        super(context, "video_tb.db", null, 2);
    }
}
