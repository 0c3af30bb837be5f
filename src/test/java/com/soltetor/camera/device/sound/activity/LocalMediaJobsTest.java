/*
 * Tests the album that the live screen opens. Each test first seeds data: snapshot and video rows
 * with matching files under Config.RECORD_FILE_PATH/<uid>, or records on the SimulatedCamera for
 * the card. It then opens the album and works its three pager pages: snapshots at 0, videos at 1,
 * SD-card records at 2. Waiting, clicking, dialogs and screen hand-off come from the CameraKit
 * helpers; the album and pager fields are set by openAlbum, which must run before page() or
 * deleteAll().
 */
package com.soltetor.camera.device.sound.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvetec.dao.SnapshotTableImpl;
import com.belvetec.dao.VideoRecordingTableImpl;
import com.belvetec.domain.SnapshotInfo;
import com.belvetec.domain.VideoInfo;
import com.soltetor.camera.CameraKit;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.RemoteVideoPlayBackActivity;
import com.soltetor.camera.device.camera.activity.RemoteVideoQueryActivity;
import com.soltetor.camera.device.camera.activity.VideoPlayActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.soltetor.camera.util.Config;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.camera.SimulatedCamera;

/** The album behind the live screens: local snapshots and videos, SD-card records, the viewer. */
public class LocalMediaJobsTest extends CameraKit {
    private RecordLocalActivity album;
    private ViewPager pager;

    /** The live screen's album button opens RecordLocalActivity; the live screen stays open. */
    private void openAlbum() throws Exception {
        VideoPlayActivity live = openCard(VideoPlayActivity.class, R.id.surfaceView);
        click(live, R.id.iv_video);
        album = next(live, RecordLocalActivity.class);
        pager = album.findViewById(R.id.viewPager);
    }

    private File file(String dir, String name) throws Exception {
        // Files go under <record path>/<uid>/<dir>; the parent directories are made first because
        // Files.write does not create them.
        File f = new File(Config.RECORD_FILE_PATH + "/" + card.uid + "/" + dir, name);
        f.getParentFile().mkdirs();
        // 4000 zero bytes: the content only needs to give the file a non-zero size.
        return Files.write(f.toPath(), new byte[4000]).toFile();
    }

    /** A page's list, with that many rows. */
    private RecyclerView page(int index, int rows) throws Exception {
        // Selects the page, lets 1100 ms pass, then polls until the adapter count equals rows; day
        // headers count as rows.
        pager.setCurrentItem(index);
        pass(1100);
        // Assumes the pager's child order matches the page index.
        RecyclerView list = pager.getChildAt(index).findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Edit mode (on all pages), select all, delete. */
    private void deleteAll(int index) {
        // tv_right switches the album into edit mode; the select-all and delete buttons belong to
        // the given page.
        click(album, R.id.tv_right);
        pager.getChildAt(index).findViewById(R.id.tv_all).performClick();
        pager.getChildAt(index).findViewById(R.id.tv_del).performClick();
        confirm();
    }

    @Test
    public void albumPagesSnapshotsAndVideosWithEditModeAndTheViewer() throws Exception {
        SnapshotTableImpl snapshots = new SnapshotTableImpl(app());
        // Two of the days fall on 03-02 and one on 03-01, so the snapshot page has 3 pictures plus
        // 2 headers, which makes 5 rows.
        String[] days = {"2024-03-01 09:10:00", "2024-03-02 08:00:00", "2024-03-02 10:30:00"};
        File[] shots = new File[3];
        for (int i = 0; i < 3; i++) {
            shots[i] = file("Snapshot", "s" + i + ".jpg");
            snapshots.insertSnapshot(new SnapshotInfo(0, shots[i].getPath(), days[i], card.uid, shots[i].getName()));
        }
        File mp4 = file("Record", "v.mp4");
        new VideoRecordingTableImpl(app()).insertVideo(new VideoInfo(0, mp4.getPath(), days[0], card.uid, mp4.getName(), ""));
        openAlbum();
        // Newest first, under a header per day.
        RecyclerView list = page(0, 5);
        // Row order is header 03-02, s2 (10:30), s1 (08:00), header 03-01, s0, so the newest day
        // comes first.
        assertEquals("03-02", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText());

        // Row 2 is s1, the second picture once headers are skipped, so the viewer receives index
        // 1; moving its pager to 2 reaches s0, which is the picture the share must carry.
        cell(list, 2, R.id.rly_content).performClick();
        Activity viewer = next(album, SnapshotLocalActivity.class);
        assertEquals(1, viewer.getIntent().getIntExtra("EXTRA_DATA_SECONDARY", -1));
        ((ViewPager) viewer.findViewById(R.id.picViewPager)).setCurrentItem(2);
        click(viewer, R.id.im_share);
        // Sharing starts a chooser; the wrapped intent holds the FileProvider content URI in
        // EXTRA_STREAM.
        Uri shared = shadowOf(viewer).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.soltetor.camera.fileprovider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("s0.jpg"));
        // Deleting in the viewer finishes it, and pausing then resuming the album reloads it to 3
        // rows: header 03-02, s2 and s1.
        click(viewer, R.id.im_del);
        confirm();
        idleUntil(viewer::isFinishing);
        close(album);
        open.get(open.size() - 1).pause().resume();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);

        // A long press takes the row only; select all and delete takes rows and files.
        cell(list, 1, R.id.rly_content).performLongClick();
        confirm();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(shots[2].exists());
        // Select-all deletes s1's file too, and leaves edit mode, so tv_right is back to the
        // modify text.
        deleteAll(0);
        idleUntil(() -> list.getAdapter().getItemCount() == 0 && !shots[1].exists()
                && str(R.string.str_modify).equals(text(album, R.id.tv_right)));
        // A reload that moves the rows keeps the selection on its picture, and that one is deleted.
        File[] more = {file("Snapshot", "s3.jpg"), file("Snapshot", "s4.jpg")};
        // s3 is dated 03-01, so after the reload there are 2 rows: header 03-01 and s3, with s3 at
        // row 1.
        snapshots.insertSnapshot(new SnapshotInfo(0, more[0].getPath(), days[0], card.uid, more[0].getName()));
        open.get(open.size() - 1).pause().resume();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        click(album, R.id.tv_right);
        cell(list, 1, R.id.iv_check).performClick();
        // s4 (03-02 10:30) sorts above s3, so the reload gives 4 rows and moves s3 from row 1 to
        // row 3; the delete must still remove s3, not s4.
        snapshots.insertSnapshot(new SnapshotInfo(0, more[1].getPath(), days[2], card.uid, more[1].getName()));
        open.get(open.size() - 1).pause().resume();
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        pager.getChildAt(0).findViewById(R.id.tv_del).performClick();
        confirm();
        idleUntil(() -> list.getAdapter().getItemCount() == 2 && !more[0].exists());
        assertTrue(more[1].exists());

        // The video page shows one header and the single video.
        RecyclerView videos = page(1, 2);
        cell(videos, 1, R.id.rly_content).performClick();
        // A local video opens in the cloud video player, given the file path.
        VideoView player = next(album, CloudCameraCloudVideoPlayActivity.class).findViewById(R.id.video_view);
        assertEquals(mp4.getPath(), shadowOf(player).getVideoPath());
        deleteAll(1);
        idleUntil(() -> videos.getAdapter().getItemCount() == 0 && !mp4.exists());
    }

    @Test
    public void sdCardRecordsListFilterAndDelete() throws Exception {
        SimulatedCamera camera = SimulatedCamera.get(card.uid);
        int now = (int) (System.currentTimeMillis() / 1000);
        // The record from 40 days ago falls outside the default 30-day window, so only the first
        // record's rows are listed.
        camera.addRecord(now - 2 * 86400, 30, 9);
        camera.addRecord(now - 40 * 86400, 30, 1);
        openAlbum();
        // The last 30 days, newest first.
        RecyclerView list = page(2, 4);
        List<VideoInfo> rows = ReflectionHelpers.getField(list.getAdapter(), "datas");
        // Reads the adapter's private list reflectively; ids must strictly fall from row to row,
        // which means newest first.
        for (int i = 1; i < 4; i++) assertTrue(rows.get(i - 1).getId() > rows.get(i).getId());

        pager.getChildAt(2).findViewById(R.id.filter).performClick();
        // The half-day filter cuts the list to 3 rows.
        tap(dialog().getWindow(), str(R.string.str_half_of_the_day));
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        deleteAll(2);
        idleUntil(() -> list.getAdapter().getItemCount() == 0);

        pager.getChildAt(2).findViewById(R.id.filter).performClick();
        tap(dialog().getWindow(), str(R.string.str_customize));
        RemoteVideoQueryActivity query = next(album, RemoteVideoQueryActivity.class);
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        ((TextView) query.findViewById(R.id.tv_start_time)).setText(f.format(new Date((now - 3 * 86400) * 1000L)));
        click(query, R.id.tv_submit);
        close(album);
        pass(1100);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        cell(list, 0, R.id.rly_content).performLongClick();
        confirm();
        // The long-press delete on an SD record reports success by toast and empties the list.
        idleUntil(() -> str(R.string.str_del_success).equals(toast())
                && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void sdCardRecordPlaysPausesDownloadsAndIsDeleted() throws Exception {
        SimulatedCamera.get(card.uid).addRecord((int) (System.currentTimeMillis() / 1000) - 60, 10, 2);
        openAlbum();
        RecyclerView list = page(2, 4);
        cell(list, 0, R.id.rly_content).performClick();
        RemoteVideoPlayBackActivity play = next(album, RemoteVideoPlayBackActivity.class);
        int before = decoded.get();
        // Waits until more than 5 new frames have been decoded, so playback is running.
        idleUntil(() -> decoded.get() > before + 5);
        // A download request during playback only gives a tip asking to pause first.
        click(play, R.id.iv_download);
        assertEquals(str(R.string.str_download_pause_tips), toast());
        // A seek to 8 s of 10: the camera then reports the end, and playback stops there.
        SeekBar bar = play.findViewById(R.id.app_video_seekBar);
        bar.setProgress(8);
        // setProgress does not fire the stop-tracking callback, so it is called directly to make
        // the player seek to 8 s.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        pass(3000);
        idleUntil(() -> bar.getProgress() == 10);

        click(play, R.id.app_video_play);
        // Play toggles to paused; the private isPause field is read reflectively because it has no
        // getter.
        idleUntil(() -> (boolean) ReflectionHelpers.getField(play, "isPause"));
        click(play, R.id.iv_download);
        // The success toast names the card's uid between two string parts.
        String saved = str(R.string.str_video_download_tips) + card.uid + str(R.string.str_video_download_tips1);
        idleUntil(() -> saved.equals(toast()));
        File[] files = new File(Config.RECORD_FILE_PATH + "/" + card.uid + "/DownLoad").listFiles();
        // Exactly one file, larger than 1000 bytes, is expected in the DownLoad folder.
        assertTrue(files.length == 1 && files[0].length() > 1000);

        click(play, R.id.iv_del);
        confirm();
        idleUntil(play::isFinishing);
        close(album);
        pass(1100);
        // After the delete and a return to the album, the SD page drops from 4 rows to 3.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }
}
