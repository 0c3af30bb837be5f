package com.soltetor.camera.device.camera.activity;

import static com.soltetor.camera.CameraKit.ask;
import static com.soltetor.camera.CameraKit.next;
import static com.soltetor.camera.CameraKit.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvetec.dao.SnapshotTableImpl;
import com.belvetec.dao.VideoRecordingTableImpl;
import com.belvetec.domain.SnapshotInfo;
import com.belvetec.domain.VideoInfo;
import com.soltetor.camera.AppHost;
import com.soltetor.camera.CameraKit;
import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.activity.RecordLocalActivity;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.main.activity.MotionDetectionAllImageActivity;
import com.soltetor.camera.main.activity.MyServiceStatusActivity;
import com.soltetor.camera.main.activity.ValueAddedServicesBuyActivity;
import com.soltetor.camera.util.P2PUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.camera.SimulatedCamera;
import standin.server.StandInServer;

/** The card camera (type 2): its two live screens, the AP tile, and the settings behind them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {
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
        assertNull(P2PUtil.p2PTool);
        host.stop();
    }

    private <T extends Activity> T keep(ActivityController<T> controller) {
        open.add(controller);
        return controller.get();
    }

    /** Home, the card camera's tile, its live screen with the first frames decoded. */
    private <T extends Activity> T openCard(Class<T> screen, int surfaceId) throws Exception {
        MainActivity main = keep(CameraKit.openHome());
        T live = keep(CameraKit.openLive(screen, CameraKit.tapTile(main, 1), surfaceId));
        AppHost.idleUntil(() -> CameraKit.decoded.get() > 0);
        return live;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void outsideChinaTheTileOpensVideoPlayWithItsControls() throws Exception {
        SimulatedCamera camera = SimulatedCamera.get(card.uid);
        camera.setOnline(false);
        MainActivity main = keep(CameraKit.openHome());
        VideoPlayActivity v = keep(CameraKit.openLive(VideoPlayActivity.class, CameraKit.tapTile(main, 1), R.id.surfaceView));
        AppHost.idleUntil(() -> v.findViewById(R.id.rl_device_Offline_cover_layer).isShown());
        assertEquals(v.getString(R.string.device_offline), text(v, R.id.tv_device_Offline_context));
        assertEquals(v.getString(R.string.device_offline_toast), AppHost.latestToast());

        camera.setOnline(true);
        v.findViewById(R.id.tv_device_reconnect).performClick();
        AppHost.idleUntil(() -> CameraKit.decoded.get() > 5);
        CameraKit.pass(1100);
        assertEquals("LAN", text(v, R.id.tv_network_mode));

        v.findViewById(R.id.tv_resolution).performClick();
        v.findViewById(R.id.tv_resolution_standard).performClick();
        AppHost.idleUntil(() -> text(v, R.id.tv_resolution).equals(v.getString(R.string.str_resolution_standard)));
        assertEquals(5, (int) ask(cb -> P2PUtil.p2PTool.GetIPNCStreamCtrl((res, quality) -> cb.accept(quality))));
        v.findViewById(R.id.iv_rotate).performClick();
        AppHost.idleUntil(() -> ask(cb -> P2PUtil.p2PTool.GetVideoRotateMode((res, mode) -> cb.accept(mode))).equals(1));

        v.findViewById(R.id.iv_snapshot).performClick();
        AppHost.idleUntil(() -> v.getString(R.string.str_device_videos_picture1).equals(AppHost.latestToast()));
        List<SnapshotInfo> shots = new SnapshotTableImpl(v).selectSnapshotFormUUid(card.uid);
        assertEquals(1, shots.size());
        assertTrue(new File(shots.get(0).path).length() > 0);

        v.findViewById(R.id.iv_record).performClick();
        CameraKit.pass(500);
        v.findViewById(R.id.iv_record).performClick();
        assertEquals(v.getString(R.string.srt_device_video_record), AppHost.latestToast());
        CameraKit.pass(5000);
        v.findViewById(R.id.iv_record).performClick();
        assertEquals(v.getString(R.string.str_video_recording_success_tips), AppHost.latestToast());
        List<VideoInfo> videos = new VideoRecordingTableImpl(v).selectVideoFormUUid(card.uid);
        assertEquals(1, videos.size());
        assertTrue(videos.get(0).getDuration() >= 5);
        assertTrue(new File(videos.get(0).getPath()).length() > 0);

        v.findViewById(R.id.iv_start).performClick();
        assertTrue(v.findViewById(R.id.iv_start).isSelected());
        assertFalse(v.findViewById(R.id.iv_snapshot).isEnabled());
        v.findViewById(R.id.iv_start).performClick();
        assertTrue(v.findViewById(R.id.iv_snapshot).isEnabled());
        v.findViewById(R.id.iv_zoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, v.getRequestedOrientation());

        v.findViewById(R.id.iv_alarm).performClick();
        assertEquals("2", shadowOf(v).getNextStartedActivity().getStringExtra("EVENT"));
        v.findViewById(R.id.iv_video).performClick();
        Intent album = shadowOf(v).getNextStartedActivity();
        assertEquals(RecordLocalActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(card.uid, album.getStringExtra("EXTRA_DATA"));
        v.findViewById(R.id.iv_right).performClick();
        next(v, CameraSettingActivity.class).pause().stop().destroy();
    }

    @Test
    public void apTileSyncsTheCameraClockAndShowsItsVersion() throws Exception {
        SimulatedCamera ap = SimulatedCamera.add("APCAMSTANDIN00000007", "DEFAULT_DEVICE_PWD", "0101000000000007",
                "00002105", true);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("AI-M2-7A30");
        shadowOf(wifi).setConnectionInfo(info);
        MainActivity main = keep(CameraKit.openHome(1));
        Intent tile = CameraKit.tapTile(main, 0);
        VideoPlayActivity v = keep(CameraKit.openLive(VideoPlayActivity.class, tile, R.id.surfaceView));
        AppHost.idleUntil(() -> ap.getTimeZoneHours() == 5);
        v.findViewById(R.id.iv_alarm).performClick();
        assertEquals(v.getString(R.string.str_device_ap_tips), AppHost.latestToast());

        v.findViewById(R.id.iv_right).performClick();
        CameraSettingActivity hub = keep(next(v, CameraSettingActivity.class));
        CameraKit.pass(300);
        tap(hub, hub.getString(R.string.str_device_info));
        CameraInfoActivity info2 = keep(next(hub, CameraInfoActivity.class));
        AppHost.idleUntil(() -> "1.1.0.6".equals(text(info2, R.id.tv_version)));
        assertFalse(info2.findViewById(R.id.tv_submit).isShown());
        tap(info2, info2.getString(R.string.str_device_name));
        assertEquals(info2.getString(R.string.str_device_ap_tips), AppHost.latestToast());

        // Off the camera's hotspot the AP screen refuses to play.
        while (open.size() > 1) open.remove(open.size() - 1).pause().stop().destroy();
        shadowOf(info).setSSID("HomeWiFi");
        CameraKit.decoded.set(0);
        keep(CameraKit.openLive(VideoPlayActivity.class, tile, R.id.surfaceView));
        String refusal = main.getString(R.string.str_connect_failure);
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && refusal.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        assertEquals(0, CameraKit.decoded.get());
    }

    @Test
    public void inChinaTheTileOpensNewCameraVideoWithCloudAndDetectionStrips() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.CHINA);
        host.server.grantPackage(StandInServer.SEED_LOGIN, 0, 1, "0", 7, card.deviceNo);
        host.server.grantPackage(StandInServer.SEED_LOGIN, 1, 1, "", 0, card.deviceNo);
        long now = System.currentTimeMillis();
        host.server.addCloudClip(card.deviceNo, now - 600000, 10, new byte[64]);
        host.server.addCloudClip(card.deviceNo, now - 300000, 10, new byte[64]);
        host.server.addDetection(card.deviceNo, now, 1, "male");
        host.server.addDetection(card.deviceNo, now, 2, "female");
        // Someone changed the camera's password: the screen asks for it.
        SimulatedCamera.add(card.uid, "porch5678", card.deviceNo, card.pid, false);

        NewCameraVideoActivity v = keep(CameraKit.openLive(NewCameraVideoActivity.class,
                CameraKit.tapTile(keep(CameraKit.openHome()), 1), R.id.cloud_camera_surfaceView));
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(v.getString(R.string.str_pwd_hint), AppHost.latestToast());
        ((EditText) ask.findViewById(R.id.et_pwd)).setText("porch5678");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> CameraKit.decoded.get() > 0);

        RecyclerView clips = v.findViewById(R.id.horizontal_recyclerview_video);
        RecyclerView detections = v.findViewById(R.id.rl_intelligent_detection);
        AppHost.idleUntil(() -> clips.getAdapter() != null && clips.getAdapter().getItemCount() == 2
                && detections.getAdapter().getItemCount() == 2);
        assertTrue(v.findViewById(R.id.rl_cloud_save_buy_entrance).isShown());

        int[] buttons = {R.id.im_alarm_message, R.id.ly_all_intelligent_detection, R.id.iv_cloud_camera_save,
                R.id.iv_human_detection, R.id.im_video_data};
        String[] extras = {"EVENT", "EVENT", "JUMP_ACTIVITY_TYPE", "JUMP_ACTIVITY_TYPE", "DEVICE_TYPE"};
        String[] values = {"2", "3", "0", "1", "3"};
        Class<?>[] screens = {MotionDetectionAllImageActivity.class, MotionDetectionAllImageActivity.class,
                ValueAddedServicesBuyActivity.class, ValueAddedServicesBuyActivity.class, RecordLocalActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            v.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(v).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(values[i], started.getStringExtra(extras[i]));
        }
        v.findViewById(R.id.iv_right).performClick();
        next(v, CameraSettingActivity.class).pause().stop().destroy();
    }
    /** The settings hub reached from VideoPlayActivity's settings button, with its details loaded. */
    private CameraSettingActivity openHub() throws Exception {
        VideoPlayActivity v = openCard(VideoPlayActivity.class, R.id.surfaceView);
        v.findViewById(R.id.iv_right).performClick();
        CameraSettingActivity hub = keep(next(v, CameraSettingActivity.class));
        CameraKit.pass(300);
        return hub;
    }

    private <T extends Activity> T row(Activity from, String label, Class<T> screen) {
        tap(from, label);
        return keep(next(from, screen));
    }

    /** Closes the top screen, handing its result to the one below. */
    private void close(Activity parent) throws InterruptedException {
        CameraKit.back(open.remove(open.size() - 1), parent);
        CameraKit.pass(200);
    }

    @Test
    public void deviceInfoRenamesChangesThePasswordAndDeletes() throws Exception {
        CameraSettingActivity hub = openHub();
        CameraInfoActivity info = row(hub, hub.getString(R.string.str_device_info), CameraInfoActivity.class);
        assertEquals("1.1.1.6", text(info, R.id.tv_version));

        CameraModifyNameActivity name = row(info, "Card camera", CameraModifyNameActivity.class);
        name.findViewById(R.id.tv_right).performClick();
        assertEquals(name.getString(R.string.str_device_name_modify_same), AppHost.latestToast());
        ((EditText) name.findViewById(R.id.et_value)).setText("Porch camera");
        name.findViewById(R.id.tv_right).performClick();
        AppHost.idleUntil(name::isFinishing);
        close(info);
        tap(info, "Porch camera");
        shadowOf(info).getNextStartedActivity();

        CameraVerificationPasswordActivity pwd = row(info, info.getString(R.string.str_modify_pwd),
                CameraVerificationPasswordActivity.class);
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText(card.password);
        ((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("porch5678");
        ((EditText) pwd.findViewById(R.id.et_again_new_pwd)).setText("porch5679");
        pwd.findViewById(R.id.btn_submit).performClick();
        assertEquals(pwd.getString(R.string.str_new_pwd_and_again_new_pwd_not_same), AppHost.latestToast());
        ((EditText) pwd.findViewById(R.id.et_again_new_pwd)).setText("porch5678");
        pwd.findViewById(R.id.btn_submit).performClick();
        AppHost.idleUntil(pwd::isFinishing);
        assertEquals("porch5678", SimulatedCamera.get(card.uid).getPassword());
        close(info);

        info.findViewById(R.id.tv_submit).performClick();
        CameraKit.confirm();
        AppHost.idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals(info.getString(R.string.str_operation_success), AppHost.latestToast());
    }

    @Test
    public void alarmSettingsChangeSensitivityIntervalRingAndNoticeMode() throws Exception {
        CameraSettingActivity hub = openHub();
        CameraSettingAlarmActivity alarm = row(hub, hub.getString(R.string.str_device_alert_setting),
                CameraSettingAlarmActivity.class);
        ModifyMotionDetectionActivity motion = row(alarm, alarm.getString(R.string.str_middle),
                ModifyMotionDetectionActivity.class);
        tap(motion, motion.getString(R.string.str_high));
        AppHost.idleUntil(motion::isFinishing);
        close(alarm);
        assertEquals(99, (int) ask(cb -> P2PUtil.p2PTool.GetMotionDerectReq((a, b, c, d, e, f) -> cb.accept(a))));

        String oneMinute = "1" + alarm.getString(R.string.minute);
        Activity interval = row(alarm, oneMinute, com.soltetor.camera.device.cloudcamera.activity.CloudCameraAmlarmSettingParameterActivity.class);
        tap(interval, "5" + alarm.getString(R.string.minute));
        AppHost.idleUntil(interval::isFinishing);
        assertEquals(5, shadowOf(interval).getResultCode());
        close(alarm);

        CameraSettingRingActivity ring = row(alarm, alarm.getString(R.string.str_device_beep), CameraSettingRingActivity.class);
        ring.findViewById(R.id.rly_model2).performClick();
        ring.findViewById(R.id.tv_right).performClick();
        AppHost.idleUntil(ring::isFinishing);
        close(alarm);
        CameraSettingNoticeActivity notice = row(alarm, alarm.getString(R.string.str_device_default),
                CameraSettingNoticeActivity.class);
        notice.findViewById(R.id.rly_model2).performClick();
        notice.findViewById(R.id.tv_right).performClick();
        AppHost.idleUntil(notice::isFinishing);
        close(alarm);
        for (String shown : new String[]{alarm.getString(R.string.str_high), "5" + alarm.getString(R.string.minute),
                alarm.getString(R.string.str_device_mute), alarm.getString(R.string.str_device_shock)}) {
            tap(alarm, shown);
            shadowOf(alarm).getNextStartedActivity();
        }

        // The hub reloads the device from the server: the new values are kept there.
        open.remove(open.size() - 1).pause().stop().destroy();
        CameraKit.pass(300);
        CameraSettingAlarmActivity again = row(hub, hub.getString(R.string.str_device_alert_setting),
                CameraSettingAlarmActivity.class);
        tap(again, again.getString(R.string.str_high));
        assertEquals(99, ((com.soltetor.camera.device.sound.model.DeviceDetailVo) shadowOf(again).getNextStartedActivity()
                .getSerializableExtra("EXTRA_DATA")).getSensitivity());
        tap(again, again.getString(R.string.str_device_mute));
    }

    @Test
    public void videoSettingsAndServiceStatusChangeTheCamera() throws Exception {
        host.server.grantPackage(StandInServer.SEED_LOGIN, 0, 1, "0", 7, card.deviceNo);
        host.server.grantPackage(StandInServer.SEED_LOGIN, 1, 1, "", 0, card.deviceNo);
        CameraSettingActivity hub = openHub();
        CameraSettingVideoActivity video = row(hub, hub.getString(R.string.lbl_video_settings), CameraSettingVideoActivity.class);
        CameraSettingVideoModeActivity mode = row(video, video.getString(R.string.str_record_mode_full_time),
                CameraSettingVideoModeActivity.class);
        tap(mode, mode.getString(R.string.str_record_mode_alarm));
        AppHost.idleUntil(mode::isFinishing);
        close(video);
        CameraSettingVideoLengthActivity length = row(video, String.format(video.getString(R.string.str_x_devices_video_length), 5),
                CameraSettingVideoLengthActivity.class);
        length.findViewById(R.id.rly_model2).performClick();
        length.findViewById(R.id.tv_right).performClick();
        AppHost.idleUntil(length::isFinishing);
        close(video);
        tap(video, video.getString(R.string.str_record_mode_alarm));
        shadowOf(video).getNextStartedActivity();
        tap(video, String.format(video.getString(R.string.str_x_devices_video_length), 10));
        assertEquals(600, (int) ask(cb -> P2PUtil.p2PTool.getVideoLengthReq(cb::accept)));
        assertEquals(2, (int) ask(cb -> P2PUtil.p2PTool.GetVideoModeReq((m, start, end) -> cb.accept(m))));
        video.onBackPressed();
        close(hub);

        MyServiceStatusActivity status = row(hub, hub.getString(R.string.str_service_status), MyServiceStatusActivity.class);
        android.widget.Switch cloud = status.findViewById(R.id.sw_cloud_video_switch_status);
        android.widget.Switch detection = status.findViewById(R.id.sw_motion_detection_switch_status);
        AppHost.idleUntil(() -> cloud.isShown() && cloud.isChecked() && detection.isShown() && detection.isChecked());
        cloud.performClick();
        AppHost.idleUntil(() -> status.getString(R.string.str_operation_success).equals(AppHost.latestToast()));
        assertEquals(0, (int) ask(cb -> P2PUtil.p2PTool.getCloudVideoSwitchStatus(cb::accept)));
        detection.performClick();
        AppHost.idleUntil(() -> status.getString(R.string.successful_setup).equals(AppHost.latestToast()));
        status.findViewById(R.id.ly_sd_save).performClick();
        assertEquals(status.getString(R.string.successful_setup), AppHost.latestToast());
    }
}
