package com.soltetor.camera.device.sound.activity;

import static com.soltetor.camera.CameraKit.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvetec.dao.SnapshotTableImpl;
import com.belvetec.dao.VideoRecordingTableImpl;
import com.belvetec.domain.SnapshotInfo;
import com.belvetec.domain.VideoInfo;
import com.soltetor.camera.AppHost;
import com.soltetor.camera.CameraKit;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.RemoteVideoPlayBackActivity;
import com.soltetor.camera.device.camera.activity.RemoteVideoQueryActivity;
import com.soltetor.camera.device.camera.activity.VideoPlayActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.camera.SimulatedCamera;
import standin.server.StandInServer;

/** The album behind the live screens: local snapshots and videos, SD-card records, the viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalMediaJobsTest {
    private AppHost host;
    private StandInServer.DeviceInfo card;
    private final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        host = AppHost.start();
        card = host.server.seededDevices().get(1);
        CameraKit.installDecoder();
    }

    @After
    public void tearDown() {
        for (int i = open.size() - 1; i >= 0; i--) open.get(i).pause().stop().destroy();
        host.stop();
    }

    private <T extends android.app.Activity> T keep(ActivityController<T> controller) {
        open.add(controller);
        return controller.get();
    }

    /** The live screen's album button opens RecordLocalActivity; the live screen stays open. */
    private RecordLocalActivity openAlbum() throws Exception {
        MainActivity main = keep(CameraKit.openHome());
        VideoPlayActivity live = keep(CameraKit.openLive(VideoPlayActivity.class, CameraKit.tapTile(main, 1), R.id.surfaceView));
        AppHost.idleUntil(() -> CameraKit.decoded.get() > 0);
        live.findViewById(R.id.iv_video).performClick();
        return keep(next(live, RecordLocalActivity.class));
    }

    private File file(String name, int size) throws Exception {
        File f = new File(Config.RECORD_FILE_PATH + "/" + card.uid + "/Snapshot", name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static View cell(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        CameraKit.pass(40);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rly_content);
    }

    @Test
    public void albumPagesSnapshotsAndVideosWithEditModeAndTheViewer() throws Exception {
        SnapshotTableImpl snapshots = new SnapshotTableImpl(RuntimeEnvironment.getApplication());
        String[] days = {"2024-03-01 09:10:00", "2024-03-02 08:00:00", "2024-03-02 10:30:00"};
        for (int i = 0; i < days.length; i++) {
            File f = file("s" + i + ".jpg", 100);
            snapshots.insertSnapshot(new SnapshotInfo(0, f.getPath(), days[i], card.uid, f.getName()));
        }
        VideoInfo clip = new VideoInfo();
        File mp4 = file("v.mp4", 4000);
        clip.path = mp4.getPath();
        clip.fileName = mp4.getName();
        clip.deviceUuid = card.uid;
        clip.dateTime = days[0];
        clip.duration = 7;
        new VideoRecordingTableImpl(RuntimeEnvironment.getApplication()).insertVideo(clip);

        RecordLocalActivity album = openAlbum();
        ViewPager pager = album.findViewById(R.id.viewPager);
        RecyclerView shots = pager.getChildAt(0).findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> shots.getAdapter().getItemCount() == 5);
        assertEquals("03-02", ((TextView) shots.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText());

        cell(shots, 2).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(1, viewer.getIntExtra("EXTRA_DATA_SECONDARY", -1));
        SnapshotLocalActivity view = keep(Robolectric.buildActivity(SnapshotLocalActivity.class, viewer).setup());
        ((ViewPager) view.findViewById(R.id.picViewPager)).setCurrentItem(2);
        view.findViewById(R.id.im_share).performClick();
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.soltetor.camera.fileprovider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("s0.jpg"));
        view.findViewById(R.id.im_del).performClick();
        CameraKit.confirm();
        assertTrue(view.isFinishing());
        open.remove(open.size() - 1).pause().stop().destroy();
        open.get(2).pause().resume();
        AppHost.idleUntil(() -> shots.getAdapter().getItemCount() == 3);

        File s1 = new File(Config.RECORD_FILE_PATH + "/" + card.uid + "/Snapshot", "s1.jpg");
        cell(shots, 1).performLongClick();
        CameraKit.confirm();
        AppHost.idleUntil(() -> shots.getAdapter().getItemCount() == 2);
        assertTrue(new File(s1.getParent(), "s2.jpg").exists());

        // Edit mode, on all pages at once: select all and delete takes rows and files.
        album.findViewById(R.id.tv_right).performClick();
        assertEquals(album.getString(R.string.str_cancel), ((TextView) album.findViewById(R.id.tv_right)).getText());
        pager.getChildAt(0).findViewById(R.id.tv_all).performClick();
        pager.getChildAt(0).findViewById(R.id.tv_del).performClick();
        CameraKit.confirm();
        AppHost.idleUntil(() -> shots.getAdapter().getItemCount() == 0 && !s1.exists());
        assertEquals(album.getString(R.string.str_modify), ((TextView) album.findViewById(R.id.tv_right)).getText());

        pager.setCurrentItem(1);
        RecyclerView videos = pager.getChildAt(1).findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> videos.getAdapter().getItemCount() == 2);
        cell(videos, 1).performClick();
        assertEquals(mp4.getPath(), shadowOf((VideoView) keep(next(album, CloudCameraCloudVideoPlayActivity.class))
                .findViewById(R.id.video_view)).getVideoPath());
        album.findViewById(R.id.tv_right).performClick();
        pager.getChildAt(1).findViewById(R.id.tv_all).performClick();
        pager.getChildAt(1).findViewById(R.id.tv_del).performClick();
        CameraKit.confirm();
        AppHost.idleUntil(() -> videos.getAdapter().getItemCount() == 0 && !mp4.exists());
    }
    /** The album's SD-card page, loaded from the camera when first shown. */
    private RecyclerView sdPage(RecordLocalActivity album, int rows) throws Exception {
        ViewPager pager = album.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        CameraKit.pass(1100);
        RecyclerView list = pager.getChildAt(2).findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static List<VideoInfo> shown(RecyclerView list) {
        return ReflectionHelpers.getField(list.getAdapter(), "datas");
    }

    @Test
    public void sdCardRecordsListFilterAndDelete() throws Exception {
        SimulatedCamera camera = SimulatedCamera.get(card.uid);
        int now = (int) (System.currentTimeMillis() / 1000);
        camera.addRecord(now - 2 * 86400, 30, 9);
        camera.addRecord(now - 40 * 86400, 30, 1);
        RecordLocalActivity album = openAlbum();
        RecyclerView list = sdPage(album, 4);
        List<VideoInfo> rows = shown(list);
        for (int i = 1; i < 4; i++) assertTrue(rows.get(i - 1).getId() > rows.get(i).getId());
        assertEquals(album.getString(R.string.str_timed_video), rows.get(3).getFileName());

        View page = ((ViewPager) album.findViewById(R.id.viewPager)).getChildAt(2);
        page.findViewById(R.id.filter).performClick();
        CameraKit.tap(ShadowDialog.getLatestDialog(), album.getString(R.string.str_half_of_the_day));
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 3);

        // Edit mode: the three on show go from the camera.
        album.findViewById(R.id.tv_right).performClick();
        page.findViewById(R.id.tv_all).performClick();
        page.findViewById(R.id.tv_del).performClick();
        CameraKit.confirm();
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 0);

        page.findViewById(R.id.filter).performClick();
        CameraKit.tap(ShadowDialog.getLatestDialog(), album.getString(R.string.str_customize));
        RemoteVideoQueryActivity query = keep(next(album, RemoteVideoQueryActivity.class));
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        ((TextView) query.findViewById(R.id.tv_start_time)).setText(f.format(new java.util.Date((now - 3 * 86400) * 1000L)));
        query.findViewById(R.id.tv_submit).performClick();
        CameraKit.back(open.remove(open.size() - 1), album);
        CameraKit.pass(1100);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 1);

        cell(list, 0).performLongClick();
        CameraKit.confirm();
        AppHost.idleUntil(() -> album.getString(R.string.str_del_success).equals(AppHost.latestToast())
                && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void sdCardRecordPlaysPausesDownloadsAndIsDeleted() throws Exception {
        SimulatedCamera camera = SimulatedCamera.get(card.uid);
        camera.addRecord((int) (System.currentTimeMillis() / 1000) - 60, 10, 2);
        RecordLocalActivity album = openAlbum();
        RecyclerView list = sdPage(album, 4);
        cell(list, 0).performClick();
        RemoteVideoPlayBackActivity play = keep(next(album, RemoteVideoPlayBackActivity.class));
        int before = CameraKit.decoded.get();
        AppHost.idleUntil(() -> CameraKit.decoded.get() > before + 5);
        play.findViewById(R.id.iv_download).performClick();
        assertEquals(play.getString(R.string.str_download_pause_tips), AppHost.latestToast());
        // A seek to 8 s of 10: the camera then reports the end, and playback stops there.
        android.widget.SeekBar bar = play.findViewById(R.id.app_video_seekBar);
        bar.setProgress(8);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        CameraKit.pass(3000);
        AppHost.idleUntil(() -> bar.getProgress() == 10);

        play.findViewById(R.id.app_video_play).performClick();
        AppHost.idleUntil(() -> (boolean) ReflectionHelpers.getField(play, "isPause"));
        play.findViewById(R.id.iv_download).performClick();
        String saved = play.getString(R.string.str_video_download_tips) + card.uid + play.getString(R.string.str_video_download_tips1);
        AppHost.idleUntil(() -> saved.equals(AppHost.latestToast()));
        File[] files = new File(Config.RECORD_FILE_PATH + "/" + card.uid + "/DownLoad").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 1000);

        play.findViewById(R.id.iv_del).performClick();
        CameraKit.confirm();
        AppHost.idleUntil(play::isFinishing);
        CameraKit.back(open.remove(open.size() - 1), album);
        CameraKit.pass(1100);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }
}
