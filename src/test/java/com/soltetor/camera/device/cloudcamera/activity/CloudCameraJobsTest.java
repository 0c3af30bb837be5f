/*
 * Drives the cloud camera screens end to end under Robolectric: each test opens the live view from
 * the home grid, taps buttons and switches, and checks the screens, toasts, the simulated camera's
 * state and the server's device record. A fake H.264 decoder is registered in setUp so the live
 * view can play, and the shared counter shows that frames keep arriving. Every activity is built
 * through next or keep, which records its controller so tearDown can destroy it and tests can look
 * it up again. Waiting is done by until and pass, which step the main looper's clock in 20 ms
 * slices while sleeping briefly in real time, so background network and camera threads can make
 * progress.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvetec.dao.SnapshotTableImpl;
import com.belvetec.dao.VideoRecordingTableImpl;
import com.belvetec.domain.SnapshotInfo;
import com.belvetec.domain.VideoInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soltetor.camera.AppHost;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.CameraModifyNameActivity;
import com.soltetor.camera.device.camera.activity.CameraSettingAlarmActivity;
import com.soltetor.camera.device.camera.activity.CameraSettingVideoActivity;
import com.soltetor.camera.device.sound.activity.RecordLocalActivity;
import com.soltetor.camera.device.sound.activity.SnapshotLocalActivity;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.main.activity.MotionDetectionAllImageActivity;
import com.soltetor.camera.main.activity.ValueAddedServicesBuyActivity;
import com.soltetor.camera.receiver.ShortcutInfoService;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.view.dialog.DialogMaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.camera.SimulatedCamera;
import standin.server.StandInServer;

/**
 * Cloud camera jobs E1-E17: the live view from the home tile and its settings, against the stand-in
 * server and simulated camera. The host gets an H.264 decoder (Robolectric has none): grey frames, counted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CloudCameraJobsTest {
    /**
     * Built fresh by AppHost.start in setUp and stopped in tearDown.
     */
    private AppHost host;
    /**
     * The third seeded device; most tests open this one as "Cloud camera".
     */
    private StandInServer.DeviceInfo cloud;
    /**
     * Counts buffers the fake decoder has processed. Tests read it before and after an action to
     * see whether frames are still being decoded.
     */
    private final AtomicInteger decoded = new AtomicInteger();
    /**
     * Controllers of every activity a test built, in build order, so tearDown can destroy them and
     * controller can find them again.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set only by openFromHome. cachedPassword reads the tile's DeviceVo from it, so that helper
     * needs a screen opened from the home tile first.
     */
    private Intent tileIntent;

    @Before
    public void setUp() throws Exception {
        // Pins the default zone so day boundaries and the recording clock in the assertions are
        // computed in UTC. This matches how the cloud strip test truncates the current time to
        // midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        host = AppHost.start();
        // get(2) is the third entry of the seeded list.
        cloud = host.server.seededDevices().get(2);
        // Registers a non-encoder AVC codec with a 320x240 format and YUV420 planar colour, so
        // codec list lookups for "video/avc" find a decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 320, 240)).setIsEncoder(false)
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420Planar}).build()).build());
        // The input buffer holds 1 << 20 = 1048576 bytes. The output buffer holds one 320x240
        // YUV420 frame: 320*240 luma bytes plus half that again for chroma, 76800 * 3 / 2 = 115200
        // bytes.
        ShadowMediaCodec.CodecConfig grey = new ShadowMediaCodec.CodecConfig(1 << 20, 320 * 240 * 3 / 2,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    // Called for each queued buffer. It fills the entire output buffer with 128,
                    // which gives a mid-grey picture.
                    public void process(ByteBuffer in, ByteBuffer out) {
                        decoded.incrementAndGet();
                        while (out.hasRemaining()) out.put((byte) 128);
                    }

                    // Reports 320x240 back through the configured format whatever the app asked
                    // for, so output size and buffer size agree.
                    public void onConfigured(MediaFormat f, android.view.Surface s, android.media.MediaCrypto c, int flags) {
                        f.setInteger(MediaFormat.KEY_WIDTH, 320);
                        f.setInteger(MediaFormat.KEY_HEIGHT, 240);
                    }
                });
        // By name for snapshots, by type for the live view's createDecoderByType.
        ShadowMediaCodec.addDecoder("test.avc", grey);
        // The same config is used for both keys, so frames from either decoder lookup feed the
        // same counter.
        ShadowMediaCodec.addDecoder("video/avc", grey);
    }

    @After
    public void tearDown() {
        // The app's one progress dialog is static; destroying the screens stops their P2P tools.
        DialogMaker.dismissProgressDialog();
        // Walks backwards so screens opened later are destroyed before the screens that opened
        // them. Screens a test already destroyed are skipped, because driving a destroyed
        // controller through pause again would fail.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
        }
        // Stopped after the activities are gone, so no screen is still talking to the server when
        // it shuts down.
        host.stop();
    }


    @Test
    public void homeTileOpensLiveVideoWithStatusLine() throws Exception {
        // Returns only once the snapshot button is enabled and more than 3 frames were decoded.
        CloudCameraVideoActivity a = openPlaying();
        assertEquals("Cloud camera", text(a, R.id.tv_title));
        assertFalse(camera().isLensClosed() || shown(a, R.id.rl_lens_close_board));
        // Frame count taken as a baseline; the wait below needs more than 5 further frames.
        int frames = decoded.get();
        // The FPS label uses a full-width colon. The regex [1-9][0-9]* rejects "0", so this passes
        // only once the app has measured a non-zero rate.
        until(() -> decoded.get() > frames + 5 && text(a, R.id.tv_fps).matches("FPS：[1-9][0-9]*"));
        assertEquals("LAN", text(a, R.id.tv_network_mode));
        // Label text followed by the camera's reported link quality of 5; below, the signal
        // strength of 80.
        assertEquals(a.getString(R.string.link_quality) + 5, text(a, R.id.tv_link_quality));
        assertEquals(a.getString(R.string.signal_strength) + 80, text(a, R.id.tv_signal_strength));
        // No cloud storage package, no cloud strip.
        assertFalse(shown(a, R.id.rl_cloud_save));
    }

    @Test
    public void wrongPasswordAsksAgainUntilOneWorks() throws Exception {
        // Someone changed the camera's password.
        SimulatedCamera.add(cloud.uid, "changed1", cloud.deviceNo, cloud.pid, false);
        CloudCameraVideoActivity first = openFromHome("Cloud camera");
        // Cancelling the password prompt must close the live view.
        alert(null).getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        // Destroyed by hand so the reopened screen below is the only live view holding the camera
        // session.
        controller(first).pause().stop().destroy();

        // Reopens with the same tile intent, so tileIntent, and with it cachedPassword, still
        // point at this device.
        CloudCameraVideoActivity a = open(first.getIntent());
        AlertDialog ask = alert(null);
        // An empty submit is refused with the hint toast, and the prompt stays open for typing.
        ask.getButton(BUTTON_POSITIVE).performClick();
        toast(R.string.str_pwd_hint);
        type(ask, R.id.et_pwd, "wrong12");
        ask.getButton(BUTTON_POSITIVE).performClick();
        // A wrong password brings up a new prompt. alert(ask) waits for a dialog other than the
        // first one.
        AlertDialog again = alert(ask);
        type(again, R.id.et_pwd, "changed1");
        again.getButton(BUTTON_POSITIVE).performClick();
        until(() -> playing(a));
        // The accepted password is kept in the app's device cache.
        assertEquals("changed1", cachedPassword(a));
    }

    @Test
    public void adminOnDefaultPasswordMustSetAGoodOne() throws Exception {
        AppHost.logIn();
        StandInServer.DeviceInfo spare = host.server.spareDevices().get(2);
        // Binds a spare device through the backend as the logged-in user, so it appears on the
        // home grid as "Porch".
        post("device/bind", "{\"deviceNo\":\"" + spare.deviceNo + "\",\"deviceName\":\"Porch\"}");
        CloudCameraVideoActivity a = openFromHome("Porch");
        AlertDialog set = alert(null);
        // Pairs of first and second entries. Each of the first four pairs must be refused with the
        // matching toast below. The fifth pair (index 8, 8 / 2 = 4) has no refusal and must be
        // accepted.
        String[] tries = {"", "", "abc12", "abc12", "123456", "123456", "abc123", "abc124", "porch2024", "porch2024"};
        int[] refusals = {R.string.str_pwd_hint, R.string.str_pwd_tips, R.string.str_pwd_easy,
                R.string.str_new_pwd_and_again_new_pwd_not_same};
        // Steps by two; i / 2 indexes the refusal for that pair, for example i = 6 expects the
        // mismatch toast.
        for (int i = 0; i < tries.length; i += 2) {
            type(set, R.id.et_pwd_1, tries[i]);
            type(set, R.id.et_pwd_2, tries[i + 1]);
            set.getButton(BUTTON_POSITIVE).performClick();
            if (i / 2 < refusals.length) toast(refusals[i / 2]);
        }
        until(() -> playing(a));
        // The new password must reach both the camera and the server's record.
        assertEquals("porch2024", SimulatedCamera.get(spare.uid).getPassword());
        assertEquals("porch2024", device(spare.deviceNo).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void offlineCameraShowsCoverAndSettingsRefuseUntilReconnected() throws Exception {
        // Marked offline on the server and on the camera, so both the device list and the P2P
        // connection see it offline.
        host.server.setDeviceOnline(cloud.deviceNo, false);
        camera().setOnline(false);
        CloudCameraVideoActivity a = openFromHome("Cloud camera");
        until(() -> shown(a, R.id.rl_device_Offline_cover_layer));
        toast(R.string.device_offline_toast);
        assertEquals(a.getString(R.string.device_offline), text(a, R.id.tv_device_Offline_context));

        CloudCameraSettingActivity hub = settings(a);
        // Rows that need the camera must refuse with a toast and start no screen.
        // assertNull(started()) checks that nothing was launched since the previous drain.
        for (int row : new int[]{R.id.ly_other_setting, R.id.ly_save_status, R.id.device_reboot}) {
            click(hub, row);
            toast(R.string.str_device_offline);
            assertNull(started());
        }
        // The camera comes back before the reconnect tap, so the retry can succeed.
        camera().setOnline(true);
        click(a, R.id.tv_device_reconnect);
        until(() -> playing(a) && !shown(a, R.id.rl_device_Offline_cover_layer));
    }

    @Test
    public void lensClosesAndOpensWithALockOut() throws Exception {
        CloudCameraVideoActivity a = openPlaying();
        // The first tap starts closing the lens. Playback must stop and the board shows the
        // "closing" text.
        click(a, R.id.im_lens);
        until(() -> camera().isLensClosed() && shown(a, R.id.rl_lens_close_board));
        assertFalse(playing(a));
        assertEquals(a.getString(R.string.lens_closeing), text(a, R.id.lens_close));
        // A second tap while closing is refused with the wait toast.
        click(a, R.id.im_lens);
        toast(R.string.wait_close_lens);

        // Settings that need the picture wait for the lens.
        CloudCameraSettingActivity hub = settings(a);
        // These rows need a picture, so each must be refused while the lens is closed.
        for (int row : new int[]{R.id.ly_alarm_information, R.id.ly_video_information, R.id.ly_cloud_information}) {
            click(hub, row);
            toast(R.string.lens_close);
            assertNull(started());
        }
        // The open button appears only once closing has finished; the label then switches to
        // "closed".
        until(() -> shown(a, R.id.tv_lens_open));
        assertEquals(a.getString(R.string.lens_close), text(a, R.id.lens_close));
        click(a, R.id.tv_lens_open);
        until(() -> !camera().isLensClosed() && playing(a));
        assertFalse(shown(a, R.id.rl_lens_close_board));
    }

    @Test
    public void joystickMovesThePanTiltAndRefreshRecalibrates() throws Exception {
        CloudCameraVideoActivity a = openPlaying();
        click(a, R.id.ly_cloud_control);
        View stick = a.findViewById(R.id.joystick_view);
        // Waits for layout so the stick has a width to aim touches at.
        until(() -> stick.getWidth() > 0);
        // c is the stick's centre on both axes, taking the view as square.
        float c = stick.getWidth() / 2f;
        // Each row is target x, target y and the expected motion code on the camera: straight up,
        // down, left and right of the centre. For a 200 px stick, c = 100 and the first push moves
        // from (100,100) to (100,0).
        float[][] pushes = {{c, 0, 1}, {c, 2 * c, 2}, {0, c, 3}, {2 * c, c, 6}};
        for (float[] p : pushes) {
            // Each push starts at the centre. On release the camera must report motion 0 again
            // before the next push.
            touch(stick, ACTION_DOWN, c, c);
            touch(stick, ACTION_MOVE, p[0], p[1]);
            until(() -> camera().getPtzMotion() == (int) p[2]);
            touch(stick, ACTION_UP, p[0], p[1]);
            until(() -> camera().getPtzMotion() == 0);
        }
        // The upward pan indicator is expected to be hidden once the pushes have been released.
        assertFalse(shown(a, R.id.im_cloud_control_up_bc));

        click(a, R.id.im_refresh);
        // A refresh asks the camera for exactly one calibration.
        until(() -> camera().getPtzCalibrations() == 1);
        // The progress dialog must still be up ten seconds after the refresh and close only later.
        pass(10000);
        assertTrue(dialog().isShowing());
        until(() -> !dialog().isShowing());
    }

    @Test
    public void pauseSpeakerResolutionTalkAndFullScreen() throws Exception {
        CloudCameraVideoActivity a = openPlaying();
        click(a, R.id.im_play);
        assertFalse(playing(a));
        // Frames already in flight when pausing may still be decoded, so the baseline is taken
        // after 300 ms. No new frame may appear in the next 800 ms.
        pass(300);
        int frames = decoded.get();
        pass(800);
        assertEquals(frames, decoded.get());
        click(a, R.id.im_play);
        until(() -> decoded.get() > frames + 2);

        // The sound button starts selected; one tap deselects it and the preference is saved as
        // "1".
        assertTrue(a.findViewById(R.id.im_sound).isSelected());
        click(a, R.id.im_sound);
        until(() -> !a.findViewById(R.id.im_sound).isSelected());
        assertEquals("1", DataUtil.getInstance().getVideoSound(a));

        click(a, R.id.ctv_video_duration_select);
        // The definition picker opens under the resolution label; choosing super sets the camera's
        // quality to 1.
        assertTrue(shown(a, R.id.rl_video_definition));
        click(a, R.id.tv_super_definition);
        until(() -> camera().getQuality() == 1);
        assertEquals(a.getString(R.string.str_resolution_super), text(a, R.id.ctv_video_duration_select));

        // Talk needs the microphone permission before the button is pressed.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View talk = a.findViewById(R.id.bt_voice);
        touch(talk, ACTION_DOWN, 5, 5);
        assertTrue(shown(a, R.id.im_vioce_animation));
        // Holding the button must deliver more than 3 talk frames to the camera; releasing hides
        // the animation.
        until(() -> camera().getTalkFramesHeard() > 3);
        touch(talk, ACTION_UP, 5, 5);
        assertFalse(shown(a, R.id.im_vioce_animation));

        click(a, R.id.im_screen_display);
        // The app only requests landscape. The test applies the landscape qualifier and a
        // configuration change so the activity actually goes through the landscape layout.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller(a).configurationChange();
        assertFalse(shown(a, R.id.top_rll));
        View surface = a.findViewById(R.id.cloud_camera_surfaceView);
        // A tap on the picture shows the full-screen controls. They must hide by themselves within
        // 3.5 s.
        touch(surface, ACTION_DOWN, 50, 50);
        touch(surface, ACTION_UP, 50, 50);
        assertTrue(shown(a, R.id.ly_right_full_screen_function_btn));
        pass(3500);
        assertFalse(shown(a, R.id.ly_right_full_screen_function_btn));
        // Back in full screen returns to portrait instead of leaving the screen.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void snapshotsAndAFiveSecondRecordingGoToFilesAndTables() throws Exception {
        CloudCameraVideoActivity a = openPlaying();
        SnapshotTableImpl snapshots = new SnapshotTableImpl(a);
        // Taken before the first snapshot, so the second can be gated on more than a second having
        // passed.
        long first = System.currentTimeMillis();
        click(a, R.id.iv_snapshot);
        until(() -> snapshots.selectSnapshotFormUUid(cloud.uid).size() == 1);
        toast(R.string.str_device_videos_picture1);
        // At most one a second.
        until(() -> System.currentTimeMillis() - first > 1000 && !a.findViewById(R.id.iv_snapshot).isSelected());
        click(a, R.id.iv_snapshot);
        until(() -> snapshots.selectSnapshotFormUUid(cloud.uid).size() == 2);
        for (SnapshotInfo shot : snapshots.selectSnapshotFormUUid(cloud.uid)) {
            // Each saved row must point to a non-empty file.
            assertTrue(new File(shot.path).length() > 0);
        }
        click(a, R.id.quick_screenshot);
        // The quick preview opens the local snapshot list while the last capture is a picture.
        next(SnapshotLocalActivity.class);

        click(a, R.id.iv_record);
        // At 00:02 a stop tap is refused with a toast, and recording goes on with the button still
        // selected.
        until(() -> "00:02".equals(text(a, R.id.tv_record_time)));
        click(a, R.id.iv_record);
        toast(R.string.srt_device_video_record);
        assertTrue(a.findViewById(R.id.iv_record).isSelected());
        until(() -> "00:05".equals(text(a, R.id.tv_record_time)));
        // Stopping at 00:05 saves one video row of at least 5 seconds with a non-empty file.
        click(a, R.id.iv_record);
        toast(R.string.str_video_recording_success_tips);
        assertFalse(shown(a, R.id.tv_record_time));
        List<VideoInfo> videos = new VideoRecordingTableImpl(a).selectVideoFormUUid(cloud.uid);
        assertEquals(1, videos.size());
        assertTrue(videos.get(0).getDuration() >= 5 && new File(videos.get(0).getPath()).length() > 0);
        click(a, R.id.quick_screenshot);
        // After a recording, the quick preview opens the player on that file's path.
        assertEquals(videos.get(0).getPath(), next(CloudCameraCloudVideoPlayActivity.class).getIntent().getStringExtra("URL"));
    }

    @Test
    public void cloudStripListsTodaysClipsAndLeadsToAllVideosHistoryAndPlayer() throws Exception {
        // Grants this device a cloud storage package, so the cloud strip is shown.
        host.server.grantPackage(StandInServer.SEED_LOGIN, 0, 1, "0", 7, cloud.deviceNo);
        // Truncates the current UTC time to midnight. With 86400000 ms per day, any time on a day
        // maps to that day's 00:00.
        long today = System.currentTimeMillis() / 86400000L * 86400000L;
        // Two clips fall on today (01:00 and 02:00) and one at 12:00 the previous day. The strip
        // and the day history list today's two, and all videos lists two as well.
        for (long at : new long[]{today + 3600000L, today + 7200000L, today - 43200000L}) {
            host.server.addCloudClip(cloud.deviceNo, at, new byte[64]);
        }
        CloudCameraVideoActivity a = openPlaying();
        RecyclerView strip = a.findViewById(R.id.horizontal_recyclerview_video);
        until(() -> strip.getChildCount() == 2 && shown(a, R.id.rl_cloud_save));

        click(a, R.id.ly_all_video);
        RecyclerView all = next(CloudCameraAllVideoActivity.class).findViewById(R.id.recyclerView);
        until(() -> all.getAdapter().getItemCount() == 2);
        click(a, R.id.tv_quick_review_day);
        RecyclerView day = next(CloudCameraHistoryPlaybackActivity.class).findViewById(R.id.recyclerView);
        until(() -> day.getAdapter().getItemCount() == 2);
        // With a package granted, the save icon leads to the purchase screen.
        click(a, R.id.iv_cloud_camera_save);
        assertStarted(ValueAddedServicesBuyActivity.class);

        // Opening the first clip's history button starts the player, whose intent is kept so its
        // result can be sent back.
        strip.getChildAt(0).findViewById(R.id.im_history).performClick();
        Intent clip = started();
        CloudCameraCloudVideoPlayActivity player = next(CloudCameraCloudVideoPlayActivity.class, clip);
        click(player, R.id.tv_right);
        // Confirming the player's delete finishes it. Passing its result back to the live view
        // makes the strip drop to one clip.
        alert(null).getButton(BUTTON_POSITIVE).performClick();
        until(player::isFinishing);
        shadowOf(a).receiveResult(clip, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        until(() -> strip.getChildCount() == 1);
    }

    @Test
    public void alarmMessagesAlbumAndAPinnedShortcutThatOpensTheCamera() throws Exception {
        CloudCameraVideoActivity a = openPlaying();
        // The speaker is switched from its starting state. The check at the end shows the
        // shortcut-opened screen restores that state.
        click(a, R.id.im_sound);
        until(() -> !a.findViewById(R.id.im_sound).isSelected());
        click(a, R.id.im_alarm_message);
        assertStarted(MotionDetectionAllImageActivity.class);
        click(a, R.id.im_video_data);
        assertStarted(RecordLocalActivity.class);

        // Pinning runs on the main looper, so it is idled before reading the pinned shortcuts and
        // the broadcast aimed at ShortcutInfoService.
        click(a, R.id.create_shortcut);
        shadowOf(Looper.getMainLooper()).idle();
        List<ShortcutInfo> pinned = a.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("Cloud camera", pinned.get(0).getShortLabel().toString());
        assertEquals(ShortcutInfoService.class.getName(), shadowOf(a.getApplication()).getBroadcastIntents().get(0).getComponent().getClassName());
        // Kept before the screen is destroyed, to check that the shortcut reopens the same device.
        long tid = a.deviceVo.getTid();
        // Destroyed so the shortcut opens a fresh live view with its own session.
        controller(a).pause().stop().destroy();

        CloudCameraVideoActivity shortcut = open(pinned.get(0).getIntent());
        until(() -> playing(shortcut) && "Cloud camera".equals(text(shortcut, R.id.tv_title)));
        assertEquals(tid, shortcut.deviceVo.getTid());
        // The speaker turned on before is on again.
        until(() -> !shortcut.findViewById(R.id.im_sound).isSelected());
    }


    @Test
    public void hubLeadsToAlarmVideoAndCloudSettingsAndRestartsTheCamera() throws Exception {
        CloudCameraSettingActivity hub = settings(openPlaying());
        click(hub, R.id.ly_video_information);
        CameraSettingVideoActivity video = next(CameraSettingVideoActivity.class);
        // The recording length comes from this camera over the live view's session.
        until(() -> find(video.getWindow().getDecorView(), video.getString(R.string.lbl_5_minutes)) != null);
        click(hub, R.id.ly_alarm_information);
        next(CameraSettingAlarmActivity.class);

        click(hub, R.id.ly_cloud_information);
        // Takes the first switch in the cloud settings list, the recording switch, which starts
        // off.
        CompoundButton recording = (CompoundButton) find(next(CloudCameraCloudSettingActivity.class).findViewById(R.id.recycleView), null);
        assertFalse(recording.isChecked());
        recording.performClick();
        toast(R.string.successful_setup);
        // Switching it on must set the server's storageType to 1.
        assertEquals(1, serverDevice().get("storageType").getAsInt());

        // A confirmed reboot reports success and returns to the main screen.
        click(hub, R.id.device_reboot);
        alert(null).getButton(BUTTON_POSITIVE).performClick();
        toast(R.string.str_operation_success);
        assertStarted(MainActivity.class);
    }

    @Test
    public void deviceInformationRenamesShowsTheQrAndMovesTheCameraToAnotherWifi() throws Exception {
        CloudCameraDeviceInformationActivity info = information();
        click(info, R.id.ly_device_name);
        // Kept so the rename screen's result can be delivered back to the information screen.
        Intent renaming = started();
        CameraModifyNameActivity rename = next(CameraModifyNameActivity.class, renaming);
        // Saving an unchanged name is refused with a toast.
        click(rename, R.id.tv_right);
        toast(R.string.str_device_name_modify_same);
        type(rename, R.id.et_value, "Garden cam");
        click(rename, R.id.tv_right);
        until(rename::isFinishing);
        assertEquals("Garden cam", serverDevice().get("deviceName").getAsString());
        shadowOf(info).receiveResult(renaming, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        // Pause and resume make the screen show the new name after it has received the result.
        controller(info).pause().resume();
        assertEquals("Garden cam", text(info, R.id.tv_device_name));

        click(info, R.id.ly_device_qr);
        CloudCameraDeviceQrActivity qr = next(CloudCameraDeviceQrActivity.class);
        assertEquals(cloud.serial, text(qr, R.id.tv_number));
        // The QR image must be a rendered bitmap, not an empty or resource drawable.
        assertTrue(((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable() instanceof BitmapDrawable);

        click(info, R.id.ly_networking);
        CloudCameraWifiSettingActivity wifi = next(CloudCameraWifiSettingActivity.class);
        ListView networks = wifi.findViewById(R.id.lv_wifi);
        // Waits for the camera's scan to fill the list with three networks.
        until(() -> networks.getAdapter().getCount() == 3);
        click(wifi, R.id.btn_submit);
        toast(R.string.str_choose_wifi_tips);
        // Picks position 1, which is expected to be the "Guest" network.
        networks.performItemClick(null, 1, 1);
        type(wifi, R.id.et_pwd, "guest-pass");
        click(wifi, R.id.btn_submit);
        until(wifi::isFinishing);
        assertEquals("Guest", camera().getWifiSsid());
        assertEquals(Activity.RESULT_OK, shadowOf(wifi).getResultCode());
    }

    @Test
    public void deletingWarnsOfCloudDataAndFirmwareUpgradeFollowsTheDeviceWebSocket() throws Exception {
        host.server.grantPackage(StandInServer.SEED_LOGIN, 0, 1, "0", 7, cloud.deviceNo);
        CloudCameraDeviceInformationActivity info = information();
        click(info, R.id.bt_delete_device_reboot);
        // This confirmation is a platform AlertDialog, not the support one the alert helper waits
        // for, so ShadowAlertDialog is used. With a package granted, its message warns about cloud
        // data.
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(info.getString(R.string.remove_device_context), shadowOf(confirm).getMessage().toString());
        // Cancelled here; the device is actually deleted at the end of the test.
        confirm.getButton(BUTTON_NEGATIVE).performClick();

        // The upgrade marker shows that a newer firmware is offered.
        assertTrue(shown(info, R.id.is_firmware_upgrade));
        click(info, R.id.ly_firmware_upgrade);
        alert(null).getButton(BUTTON_POSITIVE).performClick();
        toast(R.string.str_device_upgrade_success_tips);
        assertEquals(info.getString(R.string.current_version) + "1.1.1.8", text(info, R.id.tv_firmware_version));
        assertFalse(shown(info, R.id.is_firmware_upgrade));
        click(info, R.id.ly_firmware_upgrade);
        toast(R.string.str_its_the_latest_version);

        click(info, R.id.bt_delete_device_reboot);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        toast(R.string.str_operation_success);
        assertStarted(MainActivity.class);
        // Once unbound, the server's device info result is JSON null.
        assertTrue(device(cloud.deviceNo).isJsonNull());
    }

    @Test
    public void devicePasswordChangeChecksTheOldOneFirst() throws Exception {
        // Clicks the row directly, since information() returns the screen rather than a view.
        information().findViewById(R.id.ly_change_password).performClick();
        CloudCameraChangePasswordActivity change = next(CloudCameraChangePasswordActivity.class);
        EditText old = change.findViewById(R.id.et_old_pwd);
        old.setText("guess123");
        // A wrong old password is refused before the new-password fields are used.
        click(change, R.id.btn_change_password_next);
        toast(R.string.str_device_pwd_error);
        old.setText(cloud.password);
        click(change, R.id.btn_change_password_next);
        // The first pair is a mismatch and the second repeats the old password, so both are
        // refused. The third pair, "kitchen1" twice, is accepted.
        String[] tries = {"kitchen1", "kitchen2", cloud.password, cloud.password, "kitchen1", "kitchen1"};
        int[] refusals = {R.string.str_new_pwd_and_again_new_pwd_not_same, R.string.str_new_pwd_and_old_pwd_same};
        for (int i = 0; i < tries.length; i += 2) {
            type(change, R.id.et_new_pwd, tries[i]);
            type(change, R.id.et_again_new_pwd, tries[i + 1]);
            click(change, R.id.btn_change_password_submit);
            if (i / 2 < refusals.length) toast(refusals[i / 2]);
        }
        until(change::isFinishing);
        assertEquals("kitchen1", camera().getPassword());
        assertEquals("kitchen1", serverDevice().get("password").getAsString());
        // The new password must also replace the app's cached one for this device.
        assertEquals("kitchen1", cachedPassword(change));
    }

    @Test
    public void otherSettingsSetTheCameraRevertWhenItFailsAndScheduleLensClosing() throws Exception {
        settings(openPlaying()).findViewById(R.id.ly_other_setting).performClick();
        CloudCameraOtherSettingActivity other = next(CloudCameraOtherSettingActivity.class);
        CompoundButton upDown = other.findViewById(R.id.sw_flip_up_and_down);
        CompoundButton leftRight = other.findViewById(R.id.sw_flip_left_and_right);
        CompoundButton night = other.findViewById(R.id.automatic_night_vision);
        CompoundButton light = other.findViewById(R.id.device_indicator);
        // Waits for the loading dialog to close and the current settings to arrive. Night vision
        // should be on and the other switches off.
        until(() -> !dialog().isShowing() && night.isChecked());
        assertFalse(upDown.isChecked() || leftRight.isChecked() || light.isChecked());

        // Toast count before the changes; four switch changes must add four toasts.
        int shown = ShadowToast.shownToastCount();
        // Flipping up-down sets rotate to 1; flipping left-right as well makes it 3.
        tap(upDown);
        until(() -> camera().getRotate() == 1);
        tap(leftRight);
        until(() -> camera().getRotate() == 3);
        tap(night);
        until(() -> serverDevice().get("nightMode").getAsInt() == 0);
        tap(light);
        // Each change is answered by a toast, which can come after the camera or server holds the value.
        until(() -> serverDevice().get("powerLight").getAsInt() == 0 && ShadowToast.shownToastCount() == shown + 4);

        // With the camera offline, turning night vision off again fails with the server error
        // toast, and the switch goes back unchecked.
        camera().setOnline(false);
        tap(night);
        toast(R.string.str_server_error);
        assertFalse(night.isChecked());
        camera().setOnline(true);

        click(other, R.id.ly_sw_cloud_camera_close);
        Intent scheduling = started();
        CloudCameraTimingAlarmActivity timing = next(CloudCameraTimingAlarmActivity.class, scheduling);
        // Ticks the first switch in the schedule list and saves. The result is then delivered back
        // to the other-settings screen.
        find(timing.findViewById(R.id.recycleView), null).performClick();
        click(timing, R.id.tv_right);
        shadowOf(other).receiveResult(scheduling, shadowOf(timing).getResultCode(), shadowOf(timing).getResultIntent());
        // The summary must start with the full-day range "00:00-23:59", followed by a space.
        assertTrue(text(other, R.id.cloud_camera_close_time_and_cycle).startsWith("00:00-23:59 "));
    }

    @Test
    public void storageStatusFormatsAFaultyCardAndSwitchesCloudRecording() throws Exception {
        host.server.grantPackage(StandInServer.SEED_LOGIN, 0, 1, "0", 7, cloud.deviceNo);
        // Puts a 30436 card in the camera with its second argument false. The status screen must
        // call for a format and show the total as 29.72G.
        camera().setSdCard(30436, false);
        settings(openPlaying()).findViewById(R.id.ly_save_status).performClick();
        CloudCameraSaveStatusActivity status = next(CloudCameraSaveStatusActivity.class);
        until(() -> status.getString(R.string.exception_format).equals(text(status, R.id.tv_sd_save_status)));
        assertTrue(text(status, R.id.tv_cloud_save_end_data).endsWith(status.getString(R.string.maturity)));
        assertEquals(status.getString(R.string.total) + "29.72G", text(status, R.id.tv_sd_toal_space));
        // The faulty-card prompt appears on its own. Confirming it opens a second confirmation;
        // accepting that formats the card.
        AlertDialog prompt = alert(null);
        assertEquals(status.getString(R.string.erroe_sd_dialog_context),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(BUTTON_POSITIVE).performClick();
        alert(prompt).getButton(BUTTON_POSITIVE).performClick();
        until(() -> status.getString(R.string.normal).equals(text(status, R.id.tv_sd_save_status)));
        toast(R.string.str_format_sd_success);

        // With the card removed, switching cloud recording must show the card as unplugged and set
        // storageType to 1 on the server.
        camera().setSdCard(0, false);
        click(status, R.id.sw_cloud_video_switch_status);
        until(() -> status.getString(R.string.unplugged_card).equals(text(status, R.id.tv_sd_save_status)));
        assertEquals(1, serverDevice().get("storageType").getAsInt());
    }


    private SimulatedCamera camera() {
        // Looked up on each call, so a camera re-registered under the same uid is picked up.
        return SimulatedCamera.get(cloud.uid);
    }

    /** Runs the main looper, its clock moving, until the condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Up to 1000 tries of 20 ms of looper time, about 20 s of clock time and at least 10 s of
        // real sleep.
        for (int i = 0; i < 1000 && !condition.call(); i++) pass(20);
        // Checked once more after the last pass, so a condition met by that final step still
        // passes.
        if (!condition.call()) throw new AssertionError("timed out waiting");
    }

    private static void pass(long millis) throws Exception {
        // Steps in 20 ms slices, rounding up: pass(300) runs 15 slices, pass(10) runs one. Each
        // slice also sleeps 10 ms real time so threads off the main looper can reply.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static void toast(int text) throws Exception {
        // Compares the latest toast from AppHost with the resource text, so an older toast with
        // the same text also passes.
        until(() -> RuntimeEnvironment.getApplication().getString(text).equals(AppHost.latestToast()));
    }

    /** Logs in, opens Main and taps the named home tile. */
    private CloudCameraVideoActivity openFromHome(String tile) throws Exception {
        AppHost.logIn();
        // The main screen's controller is kept so tearDown destroys it too.
        RecyclerView grid = keep(Robolectric.buildActivity(MainActivity.class).setup()).findViewById(R.id.gly_device);
        AppHost.idleUntil(() -> {
            // Measures and lays out the grid at 1080x2000 on each try, so the RecyclerView binds
            // its tiles and the tile's text can be found.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 2000);
            return find(grid, tile) != null;
        });
        View item = find(grid, tile);
        while (item.getId() != R.id.rl_item_device) item = (View) item.getParent();
        // Drains earlier starts, so the intent read after the click is the tile's own.
        started();
        item.performClick();
        tileIntent = started();
        return open(tileIntent);
    }

    /** Opens the live view from an intent (a tile's or a shortcut's); the window gives it its surface. */
    private CloudCameraVideoActivity open(Intent intent) {
        CloudCameraVideoActivity a = next(CloudCameraVideoActivity.class, intent);
        // The fake surface holder only collects callbacks. Each callback the activity registered
        // is told the surface exists, as the window would do.
        SurfaceView surface = a.findViewById(R.id.cloud_camera_surfaceView);
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        return a;
    }

    private CloudCameraVideoActivity openPlaying() throws Exception {
        CloudCameraVideoActivity a = openFromHome("Cloud camera");
        // Playing alone is not enough; more than 3 frames must also have gone through the decoder.
        until(() -> playing(a) && decoded.get() > 3);
        return a;
    }

    /** The settings hub, once it has the device as the server holds it. */
    private CloudCameraSettingActivity settings(CloudCameraVideoActivity live) throws Exception {
        click(live, R.id.iv_right);
        CloudCameraSettingActivity hub = next(CloudCameraSettingActivity.class);
        // The hub loads the device from the server behind a progress dialog; tests use the hub
        // only after it closes.
        until(() -> !dialog().isShowing());
        return hub;
    }

    private CloudCameraDeviceInformationActivity information() throws Exception {
        settings(openPlaying()).findViewById(R.id.ly_device_information).performClick();
        return next(CloudCameraDeviceInformationActivity.class);
    }

    /** The password the app keeps for the cloud camera (under deviceNo_tid). */
    private String cachedPassword(Activity a) {
        // Key is deviceNo, an underscore, then the tile's tid.
        DeviceVo tile = (DeviceVo) tileIntent.getSerializableExtra("EXTRA_DATA");
        return DataUtil.getInstance().getDeviceCache(a, cloud.deviceNo + "_" + tile.getTid());
    }

    private <T extends Activity> T keep(ActivityController<T> c) {
        screens.add(c);
        return c.get();
    }

    private ActivityController<?> controller(Activity a) {
        // Matched by identity; null for an activity not built through keep.
        for (ActivityController<?> c : screens) if (c.get() == a) return c;
        return null;
    }

    /** Opens the screen the app started last. */
    private <T extends Activity> T next(Class<T> type) {
        return next(type, started());
    }

    private <T extends Activity> T next(Class<T> type, Intent intent) {
        // Fails if the last start went to a different screen. A null intent, when nothing was
        // started, fails with a NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        return keep(Robolectric.buildActivity(type, intent).setup());
    }

    /** The last activity the app started since the last call, or null. */
    private static Intent started() {
        Intent last = null;
        // Drains the queue of started intents and returns the last one, so each call only sees
        // starts made since the previous call.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
        return last;
    }

    /** A backend call of the logged-in user; gives the reply's result. */
    private static JsonElement post(String path, String json) throws Exception {
        // The base URL comes from the backend.url system property. The session token from
        // AccountUtil authenticates the call as the logged-in user.
        Request request = new Request.Builder().url(System.getProperty("backend.url") + "/api/" + path)
                .header("token", AccountUtil.getInstance().getToken(RuntimeEnvironment.getApplication()))
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // Runs synchronously on the test thread.
        String body = new OkHttpClient().newCall(request).execute().body().string();
        // Returns the "result" member of the reply's top-level JSON object.
        return new JsonParser().parse(body).getAsJsonObject().get("result");
    }

    /** A device as the server holds it (JSON null once unbound). */
    private static JsonElement device(String deviceNo) throws Exception {
        // The server looks the device up by the deviceId field, filled with the device number.
        return post("device/info", "{\"deviceId\":\"" + deviceNo + "\"}");
    }

    private JsonObject serverDevice() throws Exception {
        return device(cloud.deviceNo).getAsJsonObject();
    }

    private static Dialog dialog() {
        // The most recent dialog of any kind, progress dialogs included.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for an alert (not a progress dialog) other than the one given. */
    private static AlertDialog alert(Dialog not) throws Exception {
        // Also requires isShowing, so a dismissed alert is not returned.
        until(() -> dialog() instanceof AlertDialog && dialog() != not && dialog().isShowing());
        return (AlertDialog) dialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Object in, int id, String text) {
        ((EditText) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id))).setText(text);
    }

    /** The live view plays: its snapshot button takes presses. */
    private static boolean playing(Activity live) {
        // Uses the snapshot button's enabled state as the sign that the live view is playing.
        return live.findViewById(R.id.iv_snapshot).isEnabled();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void assertStarted(Class<?> screen) {
        // Drains the started intents, so a second check needs a new start.
        assertEquals(screen.getName(), started().getComponent().getClassName());
    }

    private static boolean shown(Activity a, int id) {
        // isShown also requires every ancestor to be visible, not just the view itself.
        return a.findViewById(id).isShown();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event times are both 0, and no meta keys are set.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A switch as a finger turns it (the screens act on pressed switches only). */
    private static void tap(CompoundButton b) {
        // Pressed before the click and released after, so the app's check on isPressed sees a real
        // tap.
        b.setPressed(true);
        b.performClick();
        b.setPressed(false);
    }

    /** The first view under v (itself included) that is a switch, or a text view showing text. */
    private static View find(View v, String text) {
        // With null text the first CompoundButton matches. With text, a TextView whose text is
        // equal matches, which may also be a switch, since CompoundButton extends TextView.
        if (text == null ? v instanceof CompoundButton : v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Depth first, children in order, returning the first match below.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
