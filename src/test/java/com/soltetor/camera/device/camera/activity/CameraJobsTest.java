/*
 * Drives the card camera screens end to end with the helpers inherited from CameraKit: it opens
 * home, taps a tile, waits for the live screen, then clicks through settings rows. SimulatedCamera
 * plays the device side, so each change is checked in three places: on screen, by a toast or a
 * started intent, and by reading the value back from the camera through P2PUtil.p2PTool or a
 * SimulatedCamera getter. refuseNext makes the camera turn down one request of a given IOCTRL
 * type, and saveRefusedThenTaken checks the screen's retry after that. Tests that need a
 * particular time zone or locale set the JVM defaults first.
 */
package com.soltetor.camera.device.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvetec.dao.SnapshotTableImpl;
import com.belvetec.dao.VideoRecordingTableImpl;
import com.belvetec.domain.VideoInfo;
import com.soltetor.camera.CameraKit;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraAmlarmSettingParameterActivity;
import com.soltetor.camera.device.sound.activity.RecordLocalActivity;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.main.activity.MotionDetectionAllImageActivity;
import com.soltetor.camera.main.activity.ValueAddedServicesBuyActivity;
import com.soltetor.camera.util.P2PUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.camera.SimulatedCamera;

/** The card camera (type 2): its two live screens, the AP tile, and the settings behind them. */
public class CameraJobsTest extends CameraKit {

    @Test
    public void outsideChinaTheTileOpensVideoPlayWithItsControls() throws Exception {
        SimulatedCamera camera = SimulatedCamera.get(card.uid);
        // Going offline closes the camera's open sessions and refuses new connections, so the live
        // screen opens on its offline cover.
        camera.setOnline(false);
        VideoPlayActivity v = openLive(VideoPlayActivity.class, tapTile(openHome(3), 1), R.id.surfaceView);
        idleUntil(() -> v.findViewById(R.id.rl_device_Offline_cover_layer).isShown());
        assertEquals(str(R.string.device_offline), text(v, R.id.tv_device_Offline_context));
        camera.setOnline(true);
        click(v, R.id.tv_device_reconnect);
        // The reconnect only counts as done once more than five frames have been decoded after the
        // camera came back online.
        idleUntil(() -> decoded.get() > 5);

        click(v, R.id.tv_resolution);
        click(v, R.id.tv_resolution_standard);
        idleUntil(() -> text(v, R.id.tv_resolution).equals(str(R.string.str_resolution_standard)));
        // The camera starts at quality 3; choosing standard must send 5, and 5 is the camera's
        // code for standard.
        assertEquals(5, (int) ask(cb -> P2PUtil.p2PTool.GetIPNCStreamCtrl((res, quality) -> cb.accept(quality))));
        click(v, R.id.iv_rotate);
        // The camera's rotation starts at 0, and one tap must store 1, the up/down flip.
        idleUntil(() -> ask(cb -> P2PUtil.p2PTool.GetVideoRotateMode((res, mode) -> cb.accept(mode))).equals(1));

        click(v, R.id.iv_snapshot);
        idleUntil(() -> str(R.string.str_device_videos_picture1).equals(toast()));
        // The snapshot toast alone is not enough: the test also checks that the saved file has
        // bytes.
        assertTrue(new File(new SnapshotTableImpl(v).selectSnapshotFormUUid(card.uid).get(0).path).length() > 0);
        // A recording stops only after 5 s.
        click(v, R.id.iv_record);
        pass(500);
        // Stopping at 500 ms is refused with a toast, and the recording keeps running.
        click(v, R.id.iv_record);
        assertEquals(str(R.string.srt_device_video_record), toast());
        pass(5000);
        click(v, R.id.iv_record);
        List<VideoInfo> videos = new VideoRecordingTableImpl(v).selectVideoFormUUid(card.uid);
        // Stopped after more than 5 s in total, so the stored duration must be at least 5 s.
        assertTrue(videos.get(0).getDuration() >= 5 && new File(videos.get(0).getPath()).length() > 0);
    }

    @Test
    public void apTileSyncsTheCameraClockAndShowsItsVersion() throws Exception {
        // The last argument puts the camera in AP mode, so the LAN search finds it at
        // 192.168.255.1.
        SimulatedCamera ap = SimulatedCamera.add("APCAMSTANDIN00000007", "DEFAULT_DEVICE_PWD", "0101000000000007",
                "00002105", true);
        // The camera was built above under the old default zone; India is +5:30, and the wait
        // below expects 5 whole hours once the app has set the camera's clock.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("AI-M2-7A30");
        // The phone reports this SSID as its current Wi-Fi; the end of the test changes it to test
        // being off the hotspot.
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Intent tile = tapTile(openHome(1), 0);
        VideoPlayActivity v = openLive(VideoPlayActivity.class, tile, R.id.surfaceView);
        idleUntil(() -> ap.getTimeZoneHours() == 5);
        click(v, R.id.iv_alarm);
        // On the AP screen the alarm button shows only a tip and opens nothing.
        assertEquals(str(R.string.str_device_ap_tips), toast());
        click(v, R.id.iv_right);
        CameraSettingActivity hub = next(v, CameraSettingActivity.class);
        pass(300);
        CameraInfoActivity info = row(hub, str(R.string.str_device_info), CameraInfoActivity.class);
        idleUntil(() -> "1.1.0.6".equals(text(info, R.id.tv_version)));
        // The delete button is hidden on the info screen for the AP camera.
        assertFalse(info.findViewById(R.id.tv_submit).isShown());
        close(hub);
        // The hub took the version from the camera: the alarm settings can read it.
        CameraSettingAlarmActivity alarm = row(hub, str(R.string.str_device_alert_setting), CameraSettingAlarmActivity.class);
        // The ring is set on the camera itself: a refusal keeps the screen open for another try.
        pass(300);
        Activity ring = row(alarm, str(R.string.str_device_ring), CameraSettingRingActivity.class);
        // IOCTRL 61464 stores the reminder sound; when it is refused, the camera changes nothing
        // and answers 61465 filled with -1.
        ap.refuseNext(61464);
        // The second option is picked first, so that the save below sends a change.
        click(ring, R.id.rly_model2);
        saveRefusedThenTaken(ring);

        // Off the camera's hotspot the AP screen refuses to play.
        closeAbove(1);
        shadowOf(wifi).setSSID("HomeWiFi");
        // Resetting the decoded counter to 0 lets the final assertion prove that no frame arrived
        // off the hotspot.
        decoded.set(0);
        openLive(VideoPlayActivity.class, tile, R.id.surfaceView);
        idleUntil(() -> dialog() instanceof AlertDialog);
        assertEquals(str(R.string.str_connect_failure), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, decoded.get());
    }

    @Test
    public void inChinaTheTileOpensNewCameraVideoWithCloudAndDetectionStrips() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.CHINA);
        grant(0);
        grant(1);
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 2; i++) {
            // Two 64-byte clips, 5 and 10 minutes old, and two detections stamped now; they become
            // the 2 clips and the 2 new strip entries expected below.
            host.server.addCloudClip(card.deviceNo, now - 300000 * i, new byte[64]);
            host.server.addDetection(card.deviceNo, now, i, "male");
        }
        // Someone changed the camera's password: the screen asks for it.
        SimulatedCamera.add(card.uid, "porch5678", card.deviceNo, card.pid, false);
        // The same UID replaces the registered camera and closes its sessions, so the app's saved
        // password no longer matches.
        NewCameraVideoActivity v = openLive(NewCameraVideoActivity.class, tapTile(openHome(3), 1), R.id.cloud_camera_surfaceView);
        idleUntil(() -> dialog() instanceof AlertDialog);
        AlertDialog asked = (AlertDialog) dialog();
        // Confirming with the field empty only gives a hint toast and leaves the dialog open.
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(str(R.string.str_pwd_hint), toast());
        ((EditText) asked.findViewById(R.id.et_pwd)).setText("porch5678");
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> decoded.get() > 0);

        RecyclerView clips = v.findViewById(R.id.horizontal_recyclerview_video);
        RecyclerView detections = v.findViewById(R.id.rl_intelligent_detection);
        // The strip shows the local day's detections; the seed's card detection of 21 hours ago
        // falls on it from 21:00 on.
        int seededToday = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 21 ? 1 : 0;
        // For example, at 20:59 the strip must hold 2 detections, and from 21:00 it must hold 3.
        idleUntil(() -> clips.getAdapter() != null && clips.getAdapter().getItemCount() == 2
                && detections.getAdapter().getItemCount() == 2 + seededToday);
        assertTrue(v.findViewById(R.id.rl_cloud_save_buy_entrance).isShown());
        // Each row is {view id, activity it must start, extra key, expected extra}; a null
        // expected value checks only the class.
        Object[][] buttons = {{R.id.im_alarm_message, MotionDetectionAllImageActivity.class, "EVENT", "2"},
                {R.id.ly_all_intelligent_detection, MotionDetectionAllImageActivity.class, "EVENT", "3"},
                {R.id.iv_cloud_camera_save, ValueAddedServicesBuyActivity.class, "JUMP_ACTIVITY_TYPE", "0"},
                {R.id.iv_human_detection, ValueAddedServicesBuyActivity.class, "JUMP_ACTIVITY_TYPE", "1"},
                {R.id.im_video_data, RecordLocalActivity.class, "DEVICE_TYPE", "3"},
                {R.id.iv_right, CameraSettingActivity.class, "EXTRA_DATA", null}};
        for (Object[] b : buttons) {
            v.findViewById((Integer) b[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own click started.
            Intent started = shadowOf(v).getNextStartedActivity();
            assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
            if (b[3] != null) assertEquals(b[3], started.getStringExtra((String) b[2]));
        }
    }

    /** Saves a setting the camera refuses once: the screen stays open, and the second save is taken. */
    private static void saveRefusedThenTaken(Activity editor) throws Exception {
        click(editor, R.id.tv_right);
        // The first save is refused: a failure toast appears and the editor must stay open.
        idleUntil(() -> str(R.string.set_fail).equals(toast()));
        assertFalse(editor.isFinishing());
        click(editor, R.id.tv_right);
        // The refusal lasts for one request only, so the second save is taken and the editor
        // closes.
        idleUntil(editor::isFinishing);
    }

    /** The settings hub reached from VideoPlayActivity, with the device reloaded. */
    private CameraSettingActivity openHub() throws Exception {
        VideoPlayActivity v = openCard(VideoPlayActivity.class, R.id.surfaceView);
        click(v, R.id.iv_right);
        CameraSettingActivity hub = next(v, CameraSettingActivity.class);
        // Gives the hub time to reload the device before rows are opened from it.
        pass(300);
        return hub;
    }

    @Test
    public void deviceInfoRenamesChangesThePasswordAndDeletes() throws Exception {
        CameraSettingActivity hub = openHub();
        CameraInfoActivity info = row(hub, str(R.string.str_device_info), CameraInfoActivity.class);
        assertEquals("1.1.1.6", text(info, R.id.tv_version));
        // The row is found by the device's current name, and tapping the new name after the save
        // shows that the info screen refreshed.
        CameraModifyNameActivity name = row(info, "Card camera", CameraModifyNameActivity.class);
        ((EditText) name.findViewById(R.id.et_value)).setText("Porch camera");
        click(name, R.id.tv_right);
        idleUntil(name::isFinishing);
        close(info);
        tap(info.getWindow(), "Porch camera");
        // A name longer than the 15-character field opens cut to 15, the cursor at its end.
        DeviceDetailVo named = new DeviceDetailVo();
        named.setDeviceName("Back garden camera");
        // Built directly with a DeviceDetailVo in EXTRA_DATA, so the 18-character name is cut to
        // its first 15 characters, "Back garden cam".
        EditText cut = Robolectric.buildActivity(CameraModifyNameActivity.class,
                new Intent().putExtra("EXTRA_DATA", named)).setup().get().findViewById(R.id.et_value);
        assertEquals("Back garden cam", cut.getText().toString());
        assertEquals(15, cut.getSelectionEnd());

        CameraVerificationPasswordActivity pwd = row(info, str(R.string.str_modify_pwd),
                CameraVerificationPasswordActivity.class);
        ((EditText) pwd.findViewById(R.id.et_old_pwd)).setText(card.password);
        ((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("porch5678");
        ((EditText) pwd.findViewById(R.id.et_again_new_pwd)).setText("porch5679");
        // The new password and its repeat differ, so only the mismatch toast appears and nothing
        // is sent.
        click(pwd, R.id.btn_submit);
        assertEquals(str(R.string.str_new_pwd_and_again_new_pwd_not_same), toast());
        ((EditText) pwd.findViewById(R.id.et_again_new_pwd)).setText("porch5678");
        click(pwd, R.id.btn_submit);
        idleUntil(pwd::isFinishing);
        // The camera takes a new password only when the old one matches its current password.
        assertEquals("porch5678", SimulatedCamera.get(card.uid).getPassword());
        close(info);

        // Delete, then confirm the dialog; success returns to MainActivity with a toast.
        click(info, R.id.tv_submit);
        confirm();
        idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertEquals(str(R.string.str_operation_success), toast());
    }

    @Test
    public void alarmSettingsChangeSensitivityIntervalRingAndNoticeMode() throws Exception {
        CameraSettingActivity hub = openHub();
        String alarms = str(R.string.str_device_alert_setting);
        CameraSettingAlarmActivity alarm = row(hub, alarms, CameraSettingAlarmActivity.class);
        // The camera starts at sensitivity 66, shown as middle; high must store 99.
        Activity motion = row(alarm, str(R.string.str_middle), ModifyMotionDetectionActivity.class);
        tap(motion.getWindow(), str(R.string.str_high));
        idleUntil(motion::isFinishing);
        close(alarm);
        assertEquals(99, (int) ask(cb -> P2PUtil.p2PTool.GetMotionDerectReq((a, b, c, d, e, f) -> cb.accept(a))));
        String min = str(R.string.minute);
        Activity interval = row(alarm, "1" + min, CloudCameraAmlarmSettingParameterActivity.class);
        tap(interval.getWindow(), "5" + min);
        idleUntil(interval::isFinishing);
        // The interval picker returns the chosen minutes as its result code.
        assertEquals(5, shadowOf(interval).getResultCode());
        close(alarm);
        // In each editor the second option is chosen: ring goes from beep and notice mode from
        // default, which the final taps expect as mute and shock.
        int[] from = {R.string.str_device_beep, R.string.str_device_default};
        Class<?>[] editors = {CameraSettingRingActivity.class, CameraSettingNoticeActivity.class};
        for (int i = 0; i < 2; i++) {
            Activity editor = row(alarm, alarm.getString(from[i]), editors[i].asSubclass(Activity.class));
            click(editor, R.id.rly_model2);
            click(editor, R.id.tv_right);
            idleUntil(editor::isFinishing);
            close(alarm);
        }
        // The rows show the new values; the hub took them from the server (sensitivity 66 at first).
        row(alarm, "5" + min, CloudCameraAmlarmSettingParameterActivity.class);
        // Each label is tapped on the alarm screen, to check that the rows now show the new
        // values.
        for (int shown : new int[]{R.string.str_high, R.string.str_device_mute, R.string.str_device_shock}) {
            tap(alarm.getWindow(), alarm.getString(shown));
        }
    }

    @Test
    public void videoSettingsChangeTheRecordModeAndLength() throws Exception {
        CameraSettingActivity hub = openHub();
        CameraSettingVideoActivity video = row(hub, str(R.string.lbl_video_settings), CameraSettingVideoActivity.class);
        Activity mode = row(video, str(R.string.str_record_mode_full_time), CameraSettingVideoModeActivity.class);
        tap(mode.getWindow(), str(R.string.str_record_mode_alarm));
        idleUntil(mode::isFinishing);
        close(video);
        String length = str(R.string.str_x_devices_video_length);
        // The camera starts with a video length of 300 s, shown as 5 minutes.
        Activity minutes = row(video, String.format(length, 5), CameraSettingVideoLengthActivity.class);
        // IOCTRL 61472 stores the video length, so the first save of the new length is refused.
        SimulatedCamera.get(card.uid).refuseNext(61472);
        click(minutes, R.id.rly_model2);
        saveRefusedThenTaken(minutes);
        close(video);
        tap(video.getWindow(), String.format(length, 10));
        // 10 minutes is stored as 600 seconds.
        assertEquals(600, (int) ask(cb -> P2PUtil.p2PTool.getVideoLengthReq(cb::accept)));
        // Alarm recording must store mode 2; the camera started in mode 1, full-time.
        assertEquals(2, (int) ask(cb -> P2PUtil.p2PTool.GetVideoModeReq((m, start, end) -> cb.accept(m))));
    }
}
