/*
 * Exercises the two album tables against a Robolectric application. Rows are saved and listed per
 * camera with the later-saved file first. Saving the same file twice is refused, and rows are
 * deleted by camera plus file name or by id. A third test writes a version-1 recordings database
 * by hand, without a duration column, and checks that the recordings table still lists every old
 * row once it opens that file.
 */
package com.belvetec.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belvetec.domain.SnapshotInfo;
import com.belvetec.domain.VideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The snapshot and recording tables as the album screens use them: save, list one camera's
 * files newest first, delete by file name or id.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTablesTest {

    @Test
    public void snapshotsAreSavedListedPerCameraAndDeleted() {
        SnapshotTableImpl table = new SnapshotTableImpl(RuntimeEnvironment.getApplication());
        table.insertSnapshot(new SnapshotInfo(0, "/a/1.jpg", "2026-12-01 10:00:00", "UID-A", "1.jpg"));
        table.insertSnapshot(new SnapshotInfo(0, "/a/2.jpg", "2026-12-01 10:05:00", "UID-A", "2.jpg"));
        table.insertSnapshot(new SnapshotInfo(0, "/b/1.jpg", "2026-12-01 11:00:00", "UID-B", "1.jpg"));

        // Saving the same camera, path and file name again, even with another date, returns -2 and
        // adds no row, so camera A still has two snapshots.
        assertEquals(-2, table.insertSnapshot(new SnapshotInfo(0, "/a/1.jpg", "later", "UID-A", "1.jpg")));
        // Listing is per camera and the later-saved 2.jpg comes first. 1.jpg, at index 1, keeps
        // its first date, which shows the refused duplicate did not overwrite it.
        List<SnapshotInfo> a = table.selectSnapshotFormUUid("UID-A");
        assertEquals(2, a.size());
        assertEquals("2.jpg", a.get(0).fileName);
        assertEquals("2026-12-01 10:00:00", a.get(1).dateTime);

        // Deleting by file name is scoped to the camera: both A and B have a 1.jpg, and only A's
        // goes, leaving A with 2.jpg and B untouched.
        table.deleteSnapshotFromFileName("UID-A", "1.jpg");
        assertEquals(1, table.selectSnapshotFormUUid("UID-A").size());
        assertEquals(1, table.selectSnapshotFormUUid("UID-B").size());

        // Deleting B's only row by its id leaves just A's 2.jpg in the whole table.
        table.deleteSnapshotFromID(table.selectSnapshotFormUUid("UID-B").get(0).id);
        assertEquals(1, table.selectSnapshotAll().size());
    }

    @Test
    public void recordingsKeepTheirDurationAndAreDeletedPerCamera() {
        VideoRecordingTableImpl table = new VideoRecordingTableImpl(RuntimeEnvironment.getApplication());
        VideoInfo first = new VideoInfo(0, "/a/1.mp4", "2026-12-01 10:00:00", "UID-A", "1.mp4", "/a/1.jpg");
        first.duration = 35;
        VideoInfo second = new VideoInfo(0, "/a/2.mp4", "2026-12-01 10:05:00", "UID-A", "2.mp4", "/a/2.jpg");
        VideoInfo other = new VideoInfo(0, "/b/1.mp4", "2026-12-01 11:00:00", "UID-B", "1.mp4", "/b/1.jpg");
        table.insertVideo(first);
        table.insertVideo(second);
        table.insertVideo(other);

        // Recordings report a duplicate with -1 rather than the -2 the snapshot table returns.
        assertEquals(-1, table.insertVideo(first));
        List<VideoInfo> a = table.selectVideoFormUUid("UID-A");
        assertEquals(2, a.size());
        assertEquals("2.mp4", a.get(0).getFileName());
        // Index 1 is the earlier recording, whose duration 35 and thumbnail path come back from
        // the stored row; the second recording never had a duration set.
        assertEquals(35, a.get(1).getDuration());
        assertEquals("/a/1.jpg", a.get(1).imageFilePath);

        table.deleteVideoFromFileName("UID-A", "1.mp4");
        assertEquals(1, table.selectVideoFormUUid("UID-A").size());
        assertEquals("/b/1.mp4", table.selectVideoFormUUid("UID-B").get(0).getPath());

        table.deleteVideoFromID(table.selectVideoFormUUid("UID-B").get(0).getId());
        assertEquals(1, table.selectVideoAll().size());
    }

    @Test
    public void recordingsSavedBeforeTheDurationColumnAreAllListedAfterTheUpgrade() {
        Context app = RuntimeEnvironment.getApplication();
        // The old schema must be on disk before the table ever opens this file, and the databases
        // folder may not exist yet, hence mkdirs.
        File path = app.getDatabasePath("video_tb.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The old table has every column the recordings use except duration.
        v1.execSQL("CREATE TABLE videoTable(_id integer primary key autoincrement, deviceUuidStr text, "
                + "pathStr text, dateStr text, fileName text, imageFilePath text)");
        for (int i = 1; i <= 2; i++) {
            v1.execSQL("INSERT INTO videoTable(deviceUuidStr, pathStr, dateStr, fileName, imageFilePath) "
                    + "VALUES (?, ?, ?, ?, ?)", new Object[]{"UID-A", "/a/" + i + ".mp4", "2026-11-0" + i + " 10:00:00",
                    i + ".mp4", "/a/" + i + ".jpg"});
        }
        // The file is marked version 1 and closed, so the table meets it as an existing older
        // database rather than creating a new one.
        v1.setVersion(1);
        v1.close();

        VideoRecordingTableImpl table = new VideoRecordingTableImpl(app);
        // Both old rows must still be listed, overall and for camera A.
        assertEquals(2, table.selectVideoAll().size());
        assertEquals(2, table.selectVideoFormUUid("UID-A").size());
    }
}
