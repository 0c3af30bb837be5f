/*
 * Stores and reads snapshot records in snapshotTable through one SnapshotTable helper created with
 * the caller's Context. Each method opens a database from that helper, runs a single statement or
 * query, and closes the cursor and database in its finally block, so no connection is held between
 * calls. Inserts first count rows with the same device id and path to keep that pair unique.
 * Deletes report their outcome by return code, and both queries return newest-first lists built
 * into SnapshotInfo objects.
 */
package com.belvetec.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvetec.domain.SnapshotInfo;

import java.util.ArrayList;
import java.util.List;

public class SnapshotTableImpl {
    /**
     * Helper shared by all methods of this instance; each call opens and closes its own database
     * from it.
     */
    SnapshotTable sqlHelp = null;

    public SnapshotTableImpl(Context context) {
        sqlHelp = new SnapshotTable(context);
    }

    final String TABLE = "snapshotTable";

    //----------------------------增加截图方法----------------------------
    public long insertSnapshot(SnapshotInfo info) {
        // Returns -2 if a row with the same deviceUuidStr and pathStr exists, -1000 if any step
        // throws, and otherwise the value of SQLiteDatabase.insert, which is the new _id or -1 on
        // failure. Example: inserting the same uid and path twice gives a new id such as 5, then
        // -2.
        String select = "select count(*) from " + TABLE + " where  deviceUuidStr = ?  and pathStr=?";
        SQLiteDatabase db = null;
        SQLiteDatabase reader = null;
        Cursor cursor = null;
        long row = -1;
        try {
            reader = sqlHelp.getReadableDatabase();
            cursor = reader.rawQuery(select, new String[]{String.valueOf(info.uid), String.valueOf(info.path)});
            while (cursor.moveToNext()) {
                int maxNum = cursor.getInt(0);
                if (maxNum > 0) {
                    row = -2;
                    // The early return still runs the finally block, so the cursor and reader are
                    // closed.
                    return row;
                }
            }
            db = sqlHelp.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("deviceUuidStr", info.uid);
            values.put("pathStr", info.path);
            values.put("dataTimeStr", info.dateTime);
            values.put("fileName", info.fileName);
            row = db.insert(TABLE, null, values);
        } catch (Exception e) {
            Log.e("ttt", "插入截图Exception" + e.toString());
            row=-1000;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return row;
    }

    //----------------------------删除指定截图，传入将删除截图的ID----------------------------
    public long deleteSnapshotFromID(int id) {
        // Returns -1 only when the writable database cannot be opened; once it opens, the result
        // is 1 whether or not the delete matched a row or threw, since statement errors are
        // swallowed.
        SQLiteDatabase db = null;
        try {
            try {
                db = sqlHelp.getWritableDatabase();
            } catch (Exception e) {
                return -1;
            }
            try {
                db.execSQL("delete from snapshotTable  where _id=? ;", new Object[]{id});
            } catch (Exception e) {
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return 1;
    }

    public long deleteSnapshotFromFileName(String uid, String fileName) {
        // Removes rows that match both the device id and the file name, with the same return codes
        // as deleteSnapshotFromID.
        SQLiteDatabase db = null;
        try {
            try {
                db = sqlHelp.getWritableDatabase();
            } catch (Exception e) {
                return -1;
            }
            try {
                db.execSQL("delete from snapshotTable  where deviceUuidStr=? and  fileName=?;", new Object[]{uid, fileName});
            } catch (Exception e) {
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return 1;
    }

    public long deleteSnapshotAll() {
        // Passing null as the where clause deletes every row; return codes follow the other delete
        // methods.
        SQLiteDatabase db = null;
        try {
            try {
                db = sqlHelp.getWritableDatabase();
            } catch (Exception e) {
                return -1;
            }
            try {
                db.delete(TABLE, null, null);
            } catch (Exception e) {
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return 1;
    }

    //----------------------------查询所有截图并放入SnapshotInfo集合里----------------------------
    public List<SnapshotInfo> selectSnapshotAll() {
        // Rows come back in descending _id order, so with autoincrement ids the most recently
        // inserted snapshot is first. An empty table gives an empty list, and an exception
        // mid-read yields the rows read so far.
        List<SnapshotInfo> VideoInfoList = new ArrayList<SnapshotInfo>();
        String select = " select _id, pathStr,dataTimeStr,deviceUuidStr, fileName   from " + TABLE + "  order by _id    desc;";

        SQLiteDatabase reader = null;
        Cursor cursor = null;
        try {
            reader = sqlHelp.getReadableDatabase();
            cursor = reader.rawQuery(select, null);
            while (cursor.moveToNext()) {
                // Columns are found by name, so the order of the select list does not matter to
                // this loop.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String path = cursor.getString(cursor.getColumnIndex("pathStr"));
                String dateTime = cursor.getString(cursor.getColumnIndex("dataTimeStr"));
                String uuid=cursor.getString(cursor.getColumnIndex("deviceUuidStr"));
                String fileName= cursor.getString(cursor.getColumnIndex("fileName"));
                SnapshotInfo info = new SnapshotInfo(id, path, dateTime,uuid,fileName);
                VideoInfoList.add(info);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
        return VideoInfoList;
    }

    //----------------------------查询指定UUID的所有截图并放入SnapshotInfo集合里----------------------------
    public List<SnapshotInfo> selectSnapshotFormUUid(String uid) {
        // Works the same as selectSnapshotAll but is limited to rows whose deviceUuidStr equals
        // the given uid.
        List<SnapshotInfo> VideoInfoList = new ArrayList<SnapshotInfo>();
        String select = " select _id, pathStr,dataTimeStr,deviceUuidStr , fileName from " + TABLE + " where deviceUuidStr = ?"
                +  " order by _id    desc;";
        SQLiteDatabase reader = null;
        Cursor cursor = null;
        try {
            reader = sqlHelp.getReadableDatabase();
            cursor = reader.rawQuery(select, new String[]{String.valueOf(uid)});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String path = cursor.getString(cursor.getColumnIndex("pathStr"));
                String dateTime = cursor.getString(cursor.getColumnIndex("dataTimeStr"));
                String uuid=cursor.getString(cursor.getColumnIndex("deviceUuidStr"));
                String fileName= cursor.getString(cursor.getColumnIndex("fileName"));
                SnapshotInfo info = new SnapshotInfo(id, path, dateTime,uuid,fileName);
                VideoInfoList.add(info);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
        return VideoInfoList;
    }
}
