/*
 * Stores and reads recorded video entries in videoTable through a VideoRecordingTable helper
 * created from the caller's Context. Every method opens a database from that helper for one
 * statement or query and closes the cursor and database in finally, so nothing stays open between
 * calls. insertVideo enforces one row per device id and path pair, and the delete methods signal
 * only whether the database could be opened. Both select methods map rows to VideoInfo objects
 * newest first, filling duration when a stored value is present.
 */
package com.belvetec.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvetec.domain.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordingTableImpl {
    /**
     * Helper shared by every method of this instance.
     */
    VideoRecordingTable sqlHelp = null;

    public VideoRecordingTableImpl(Context context) {
        sqlHelp = new VideoRecordingTable(context);
    }

    final String TABLE = "videoTable";


    //----------------------------增加视频方法----------------------------
    public long insertVideo(VideoInfo vi) {
        // Returns -1 when the device id and path pair already exists, when an exception occurs, or
        // when SQLiteDatabase.insert fails; otherwise it returns the new row's _id. Example: a
        // second insert for the same pair reads count 1 and returns -1 without writing.
        String select = "select count(*) from " + TABLE + " where  deviceUuidStr = ?"
                + "  and pathStr =?";
        long row = -1;
        SQLiteDatabase db = null;
        SQLiteDatabase reader = null;
        Cursor cursor = null;
        try {
            reader = sqlHelp.getReadableDatabase();
            cursor = reader.rawQuery(select, new String[]{String.valueOf(vi.deviceUuid), String.valueOf(vi.path)});
            while (cursor.moveToNext()) {
                int maxNum = cursor.getInt(0);
                // Returning here still passes through finally, which closes the cursor and reader.
                if (maxNum > 0)
                    return -1;
            }

            db = sqlHelp.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("deviceUuidStr", vi.deviceUuid);
            values.put("pathStr", vi.path);
            values.put("dateStr", vi.dateTime);
            values.put("fileName", vi.fileName);
            values.put("imageFilePath", vi.imageFilePath);
            // The duration is written as an Integer into a column declared text, so SQLite's text
            // affinity stores its decimal form. For example, 30 is kept as the text 30, which the
            // select methods parse back with Integer.parseInt.
            values.put("duration", Integer.valueOf(vi.duration));
            row = db.insert(TABLE, null, values);
        } catch (Exception e) {
            Log.e("ttt", "插入视频Exception" + e.toString());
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
        // Logs the final code, including -1 when the insert failed; the early duplicate return
        // skips this log.
        Log.e("ttt", "插入视频" + row);
        return row;
    }

    //----------------------------删除指定视频，传入将删除视频的ID----------------------------
    public long deleteVideoFromID(int videoID) {
        // Returns -1 only when opening the writable database throws; otherwise it returns 1, even
        // if no row matched or the delete threw, because statement errors are swallowed.
        SQLiteDatabase db = null;
        try {
            try {
                db = sqlHelp.getWritableDatabase();
            } catch (Exception e) {
                return -1;
            }
            try {
                db.execSQL("delete from videoTable  where _id=? ;", new Object[]{videoID});
            } catch (Exception e) {
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return 1;
    }

    public long deleteVideoFromFileName(String uid, String fileName) {
        // Deletes by device id and file name together, using the same return codes as
        // deleteVideoFromID.
        SQLiteDatabase db = null;
        try {
            try {
                db = sqlHelp.getWritableDatabase();
            } catch (Exception e) {
                return -1;
            }
            try {
                db.execSQL("delete from videoTable  where deviceUuidStr=?  and fileName=?;", new Object[]{uid, fileName});
            } catch (Exception e) {
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return 1;
    }

    public long deleteVideoAll() {
        // A null where clause removes all rows; return codes follow the other delete methods.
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

    //----------------------------查询所有视频并放入VideoInfo集合里----------------------------
    public List<VideoInfo> selectVideoAll() {
        // Ordered by _id descending, so the latest insert comes first. An empty table yields an
        // empty list, and any exception ends the loop and returns the entries built so far.
        List<VideoInfo> VideoInfoList = new ArrayList<VideoInfo>();
        String select = " select _id, pathStr,dateStr,deviceUuidStr ,fileName ,imageFilePath,duration from " + TABLE + "  order by _id    desc;";

        SQLiteDatabase reader = null;
        Cursor cursor = null;
        try {
            reader = sqlHelp.getReadableDatabase();
            cursor = reader.rawQuery(select, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String path = cursor.getString(cursor.getColumnIndex("pathStr"));
                String dateTime = cursor.getString(cursor.getColumnIndex("dateStr"));
                String deviceUuidStr = cursor.getString(cursor.getColumnIndex("deviceUuidStr"));
                String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                String imageFilePath = cursor.getString(cursor.getColumnIndex("imageFilePath"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                VideoInfo vi = new VideoInfo(id, path, dateTime, deviceUuidStr, fileName, imageFilePath);
                // Rows kept from before the duration column was added hold NULL there, so duration
                // is only set when a value exists; a non-numeric value would throw and end the
                // read.
                if (duration != null)
                    vi.setDuration(Integer.parseInt(duration));
                VideoInfoList.add(vi);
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

    //----------------------------查询指定UUID的所有视频并放入VideoInfo集合里----------------------------
    public List<VideoInfo> selectVideoFormUUid(String uid) {
        // Uses the same mapping as selectVideoAll, restricted to rows whose deviceUuidStr equals
        // uid.
        List<VideoInfo> VideoInfoList = new ArrayList<VideoInfo>();
        String select = " select _id, pathStr,dateStr,deviceUuidStr ,fileName ,imageFilePath,duration from " + TABLE + " where deviceUuidStr = ?"
                + "  order by _id    desc;";

        SQLiteDatabase reader = null;
        Cursor cursor = null;
        try {
            reader = sqlHelp.getReadableDatabase();
            cursor = reader.rawQuery(select, new String[]{String.valueOf(uid)});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String path = cursor.getString(cursor.getColumnIndex("pathStr"));
                String dateTime = cursor.getString(cursor.getColumnIndex("dateStr"));
                String deviceUuidStr = cursor.getString(cursor.getColumnIndex("deviceUuidStr"));
                String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                String imageFilePath = cursor.getString(cursor.getColumnIndex("imageFilePath"));
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                VideoInfo vi = new VideoInfo(id, path, dateTime, deviceUuidStr, fileName, imageFilePath);
                if (duration != null)
                    vi.setDuration(Integer.parseInt(duration));
                VideoInfoList.add(vi);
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
