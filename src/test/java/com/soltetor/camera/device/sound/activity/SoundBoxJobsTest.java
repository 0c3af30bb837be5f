/*
 * Drives the sound box screen end to end under Robolectric. Each test starts the app host and its
 * server, logs in, opens the main screen, taps the sound box tile and builds SoundActivity from
 * the intent that tap recorded. Helpers read the screen's text, seek bars and icons, tap views,
 * fake seek bar drags and key presses, and use AppHost.idleUntil to wait for answers that arrive
 * later over the socket. Every activity started through start() is kept in the open list so
 * tearDown can destroy them newest first before stopping the host. Further tests follow the
 * screen's menu into settings, the camera view and the lamp, alarm and note record lists.
 */
package com.soltetor.camera.device.sound.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltetor.camera.AppHost;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.VideoPlayActivity;
import com.soltetor.camera.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.server.StandInServer;

/** The sound box (I1-I3): SoundActivity from its home tile, over the stand-in server and its socket. */
@RunWith(RobolectricTestRunner.class)
public class SoundBoxJobsTest {
    /**
     * Started fresh in setUp and stopped in tearDown; its server is used to read the seeded
     * devices and to change the box's lock, SD card, camera and online state in the middle of a
     * test.
     */
    private AppHost host;
    /**
     * Number of the seeded device whose type is 1; the server calls in the tests address the box
     * by it.
     */
    private String soundNo;
    /**
     * Controllers of every activity started through start(), in start order, so tearDown can close
     * them in reverse and a test can remove and close the newest one.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();
    /**
     * The sound screen under test, set by openSound or directly in the offline test; the text,
     * image, tap, drag and key helpers all read from it.
     */
    private SoundActivity sound;

    @Before
    public void setUp() throws Exception {
        // Pins the default zone to UTC so time text is the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        host = AppHost.start();
        // The loop has no break, so if more than one seeded device had type 1 the last one's
        // number would be kept.
        for (StandInServer.DeviceInfo d : host.server.seededDevices()) {
            if (d.type == 1) {
                soundNo = d.deviceNo;
            }
        }
        AppHost.logIn();
    }

    @After
    public void tearDown() {
        // Walks the list backwards so a screen opened from another one, such as a settings or
        // record screen, is destroyed before the screen that started it.
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).pause().stop().destroy();
        }
        host.stop();
    }

    /** Main screen, then the sound box tile; gives the intent the tile started. */
    private Intent tapSoundTile() throws Exception {
        // The device grid fills in only after a server answer, so the wait below polls until all
        // three seeded tiles are laid out.
        MainActivity main = start(MainActivity.class, null);
        final RecyclerView grid = main.findViewById(R.id.gly_device);
        AppHost.idleUntil(() -> grid.getChildCount() == 3);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // Matches the tile by its title text; a click doesn't end the loop, so every tile with
            // this title would be clicked.
            if ("Sound box".contentEquals(((TextView) tile.findViewById(R.id.tv_title)).getText())) {
                tile.performClick();
            }
        }
        // The click only queues the start in Robolectric; started() pulls the matching intent out
        // of the queue, and the assertion fails the test if the tile started nothing.
        Intent intent = started(SoundActivity.class);
        assertNotNull(intent);
        return intent;
    }

    /** Of the activities started since the last call, the intent of the given one (null if none). */
    static Intent started(Class<?> type) {
        Intent found = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        return found;
    }

    /** Opens the sound box and waits for the player state its socket brings (the song length shows). */
    private void openSound() throws Exception {
        // The screen is built from the tile's intent, so whatever extras the tile put on it reach
        // SoundActivity.
        sound = start(SoundActivity.class, tapSoundTile());
        // 03:05 is the first song's length, which shows only once the socket's state frame has
        // been handled.
        AppHost.idleUntil(() -> text(R.id.tv_end_time).equals("03:05"));
    }

    /**
     * setup() takes the activity through create, start and resume, so the returned screen is
     * visible; its controller is recorded for tearDown.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller.get();
    }

    /** Taps the camera button until the device details (camera on) are in; gives the camera view's intent. */
    private Intent openCamera() throws Exception {
        // A one-element array lets the lambda hand the found intent out.
        final Intent[] video = new Intent[1];
        // Clears older starts so only a start caused by the camera taps below can match.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The tap is repeated on each poll because until the device details arrive a tap starts no
        // camera view.
        AppHost.idleUntil(() -> {
            tap(R.id.im_camera);
            video[0] = started(VideoPlayActivity.class);
            return video[0] != null;
        });
        return video[0];
    }

    private String text(int id) {
        return ((TextView) sound.findViewById(id)).getText().toString();
    }

    private int playedSeconds() {
        // Turns the shown mm:ss played time into seconds; for example 01:32 gives 1 * 60 + 32 =
        // 92.
        String[] mmss = text(R.id.tv_start_time).split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    private int image(int id) {
        // Gives the resource id the ImageView's drawable was created from, so tests compare icons
        // by id such as R.mipmap.ic_pause.
        return shadowOf(((ImageView) sound.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        sound.findViewById(id).performClick();
    }

    /** A drag of a bar that ends at the given position; the bar is then put back to 0, so the device's answer shows. */
    private void drag(int id, int progress) {
        SeekBar bar = sound.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
        // to send the position as a finished drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        bar.setProgress(0);
    }

    private int progress(int id) {
        return ((SeekBar) sound.findViewById(id)).getProgress();
    }

    private void key(int keyCode) {
        // Calls onKeyDown directly rather than dispatching the event, so only the activity's own
        // key handling runs.
        sound.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private void toastAfter(Runnable action, int text) throws Exception {
        // Resets the recorded toasts first so a toast from an earlier step can't satisfy the wait.
        ShadowToast.reset();
        action.run();
        final String expected = sound.getString(text);
        AppHost.idleUntil(() -> expected.equals(AppHost.latestToast()));
    }

    @Test
    public void openShowsPlaylistAndPlayerStateFromTheSocket() throws Exception {
        openSound();
        ListView list = sound.findViewById(R.id.listView);
        // The playlist holds three songs, and the volume, order and play icons below all come from
        // the socket's state frame.
        assertEquals(3, list.getCount());
        assertEquals("Morning Light", text(R.id.tv_name));
        assertEquals(5, progress(R.id.sb_volume));
        assertEquals(R.mipmap.ic_play_order, image(R.id.iv_play_order));
        assertEquals(R.mipmap.ic_player, image(R.id.iv_player));
    }

    @Test
    public void controlsGoThroughTheServerAndComeBackOverTheSocket() throws Exception {
        openSound();
        tap(R.id.iv_player);
        // The pause icon appears only once the device's playing state comes back, not on the tap
        // itself.
        AppHost.idleUntil(() -> image(R.id.iv_player) == R.mipmap.ic_pause);
        // The played time counts on by the second while playing.
        int before = playedSeconds();
        // Advances the main looper's clock by two seconds, which runs the screen's per-second
        // timer twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before + 2, playedSeconds());
        tap(R.id.iv_player);
        AppHost.idleUntil(() -> image(R.id.iv_player) == R.mipmap.ic_player);

        // Half the bar is 92 s of the 185 s song; the device's answer puts the bar there.
        drag(R.id.seekBar, 500);
        // Integer math gives 92 * 1000 = 92000, and 92000 / 185 = 497, not the 500 dragged, so the
        // bar is shown to come from the device's answer.
        AppHost.idleUntil(() -> progress(R.id.seekBar) == 92 * 1000 / 185);

        tap(R.id.iv_next);
        AppHost.idleUntil(() -> text(R.id.tv_name).equals("Quiet River"));
        tap(R.id.iv_prev);
        AppHost.idleUntil(() -> text(R.id.tv_name).equals("Morning Light"));
        tap(R.id.iv_list);
        assertEquals(View.VISIBLE, sound.findViewById(R.id.lly_music).getVisibility());
        ListView list = sound.findViewById(R.id.listView);
        // Picking the third row hides the list panel at once; the song name and its 03:23 length
        // follow over the socket.
        shadowOf(list).performItemClick(2);
        assertEquals(View.GONE, sound.findViewById(R.id.lly_music).getVisibility());
        AppHost.idleUntil(() -> text(R.id.tv_name).equals("City Walk") && text(R.id.tv_end_time).equals("03:23"));

        // Each order tap changes the icon only after the device answers: first to ic_play_random,
        // then to ic_play_ones.
        tap(R.id.iv_play_order);
        AppHost.idleUntil(() -> image(R.id.iv_play_order) == R.mipmap.ic_play_random);
        tap(R.id.iv_play_order);
        AppHost.idleUntil(() -> image(R.id.iv_play_order) == R.mipmap.ic_play_ones);

        // The drag leaves the volume bar at 0; it shows 9 again only after the device confirms.
        drag(R.id.sb_volume, 9);
        AppHost.idleUntil(() -> progress(R.id.sb_volume) == 9);
    }

    @Test
    public void volumeKeysStopAtTheLimitsWithAToast() throws Exception {
        openSound();
        // The volume panel rv_volume stays hidden until a volume key is used.
        assertEquals(View.INVISIBLE, sound.findViewById(R.id.rv_volume).getVisibility());
        // Five presses take the volume from 5 to 10, each waiting for the device's answer; by the
        // time the bar shows 10 the maximum toast has been shown.
        for (int v = 6; v <= 10; v++) {
            key(KeyEvent.KEYCODE_VOLUME_UP);
            final int expected = v;
            AppHost.idleUntil(() -> progress(R.id.sb_volume) == expected);
        }
        assertEquals(View.VISIBLE, sound.findViewById(R.id.rv_volume).getVisibility());
        assertEquals(sound.getString(R.string.str_volume_max), AppHost.latestToast());
        // Two seconds with no key hides the volume panel again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, sound.findViewById(R.id.rv_volume).getVisibility());
        // At 10, a further up press gives the same maximum toast.
        toastAfter(() -> key(KeyEvent.KEYCODE_VOLUME_UP), R.string.str_volume_max);
        // Dragging to 1 sets up the low end: one down press reaches 0 and already toasts the
        // minimum, and a press at 0 toasts it again.
        drag(R.id.sb_volume, 1);
        AppHost.idleUntil(() -> progress(R.id.sb_volume) == 1);
        toastAfter(() -> key(KeyEvent.KEYCODE_VOLUME_DOWN), R.string.str_volume_min);
        AppHost.idleUntil(() -> progress(R.id.sb_volume) == 0);
        toastAfter(() -> key(KeyEvent.KEYCODE_VOLUME_DOWN), R.string.str_volume_min);
    }

    @Test
    public void aLockedBoxRefusesControlsUntilUnlocked() throws Exception {
        openSound();
        tap(R.id.iv_player);
        AppHost.idleUntil(() -> image(R.id.iv_player) == R.mipmap.ic_pause);
        // Locking the box on the server stops playback; the icon going back to play shows the lock
        // frame has arrived.
        host.server.lockSoundBox(soundNo, true);
        AppHost.idleUntil(() -> image(R.id.iv_player) == R.mipmap.ic_player);
        // While locked, taps, volume keys and seek drags each give the lock toast.
        toastAfter(() -> tap(R.id.iv_player), R.string.str_device_sound_lock);
        toastAfter(() -> tap(R.id.iv_next), R.string.str_device_sound_lock);
        toastAfter(() -> key(KeyEvent.KEYCODE_VOLUME_UP), R.string.str_device_sound_lock);
        toastAfter(() -> drag(R.id.seekBar, 100), R.string.str_device_sound_lock);
        host.server.lockSoundBox(soundNo, false);
        // Unlocking resumes playback, seen as the pause icon coming back.
        AppHost.idleUntil(() -> image(R.id.iv_player) == R.mipmap.ic_pause);

        // Opened while locked, the box's state (status 8) locks the screen from the start.
        host.server.lockSoundBox(soundNo, true);
        // Closes the newest controller, the current sound screen, before a fresh one is opened
        // from a new main screen.
        open.remove(open.size() - 1).pause().stop().destroy();
        openSound();
        toastAfter(() -> tap(R.id.iv_play_order), R.string.str_device_sound_lock);
    }

    @Test
    public void deviceFramesToastOfflineAndSdCardOutAndCameraOff() throws Exception {
        openSound();
        // Moves the song off zero so the SD card steps have a position to lose and get back.
        drag(R.id.seekBar, 500);
        AppHost.idleUntil(() -> progress(R.id.seekBar) > 0);
        toastAfter(() -> host.server.setSdCard(soundNo, false), R.string.str_device_sd_out);
        // By the time the card-out toast shows, the song bar is back at 0.
        assertEquals(0, progress(R.id.seekBar));
        // Card back: the screen reopens the SD source and asks for the state again (92 s in).
        host.server.setSdCard(soundNo, true);
        AppHost.idleUntil(() -> text(R.id.tv_start_time).equals("01:32"));

        // Camera switched off on the box: once its frame is in, the camera button toasts instead.
        host.server.setCameraStatus(soundNo, 1);
        // The camera-off frame arrives asynchronously, so the poll resets the toasts and taps
        // until a tap gives the closed toast.
        final String closed = sound.getString(R.string.str_camera_close);
        AppHost.idleUntil(() -> {
            ShadowToast.reset();
            tap(R.id.im_camera);
            return closed.equals(AppHost.latestToast());
        });
        // Clears queued starts so the check below shows this tap started no camera view.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        toastAfter(() -> tap(R.id.im_camera), R.string.str_camera_close);
        assertNull(started(VideoPlayActivity.class));
        // Taking the box offline on the server gives the offline toast on the already open screen.
        toastAfter(() -> host.server.setDeviceOnline(soundNo, false), R.string.str_device_offline);
    }

    @Test
    public void settingsShowTheNameAndRestartTheBoxAndBackCloses() throws Exception {
        openSound();
        // The settings take the device details, which come in by their own request.
        AppHost.idleUntil(() -> ReflectionHelpers.getField(sound, "deviceDetailVo") != null);
        tap(R.id.iv_right);
        // The right icon queues the settings start, and the settings screen is built from that
        // intent.
        SoundSettingActivity2 settings = start(SoundSettingActivity2.class, started(SoundSettingActivity2.class));
        RecyclerView rows = settings.findViewById(R.id.recycleView);
        // Row 0 shows the device name.
        assertEquals("Sound box", ((TextView) rows.getChildAt(0).findViewById(R.id.common_tv_value)).getText().toString());
        // Row 2's action is confirmed in its dialog, and the success toast shows the server's
        // answer.
        rows.getChildAt(2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> settings.getString(R.string.str_operation_success).equals(AppHost.latestToast()));
        // tv_left on the sound screen finishes it.
        tap(R.id.tv_left);
        assertTrue(sound.isFinishing());
    }

    @Test
    public void anOfflineBoxToastsOnOpenAndOnItsMenu() throws Exception {
        // The box is offline before the screen opens, so the offline toast comes from opening
        // itself.
        host.server.setDeviceOnline(soundNo, false);
        sound = start(SoundActivity.class, tapSoundTile());
        AppHost.idleUntil(() -> sound.getString(R.string.str_device_offline).equals(AppHost.latestToast()));
        // Each menu icon toasts instead of starting a screen, which the empty start queue below
        // confirms, since tapSoundTile already drained earlier starts.
        for (int id : new int[]{R.id.im_camera, R.id.im_lighting, R.id.im_alarm, R.id.im_memorandum}) {
            toastAfter(() -> tap(id), R.string.str_device_offline);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A record screen from the sound box menu: two records added, the first switched off, the second deleted. */
    private void recordsJob(int menuId, Class<? extends SoundRecordListActivity> type, Runnable addOne,
                            String first, String second) throws Exception {
        openSound();
        // The menu icon queues the record screen's start, and the screen is built from that
        // intent; the list then holds one adapter item before any record is added.
        tap(menuId);
        SoundRecordListActivity screen = start(type, started(type));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Each round taps the add button, runs the test's own dialog steps and waits for one more
        // titled row, so the two records are added in turn.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.tv_right).performClick();
            addOne.run();
            final int rows = i + 1;
            AppHost.idleUntil(() -> rows(list).size() == rows);
        }
        assertEquals(first + "=On", rows(list).get(0));
        assertEquals(second + "=On", rows(list).get(1));
        // Item 0 of the first row's menu switches that record; item 1 of the second row's menu
        // deletes it, leaving only the switched-off first record.
        rowAction(list, 0, 0);
        AppHost.idleUntil(() -> rows(list).get(0).equals(first + "=Off"));
        rowAction(list, 1, 1);
        AppHost.idleUntil(() -> rows(list).size() == 1);
        assertEquals(first + "=Off", rows(list).get(0));
    }

    /** The row titles and values ("title=value") of a selection list. */
    private static List<String> rows(RecyclerView list) {
        // Runs pending main looper work first so the list has laid out its latest rows.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.common_tv_title);
            // Children with no title view or empty title text are left out, so only filled rows
            // count.
            if (title != null && title.getText().length() > 0) {
                out.add(title.getText() + "=" + ((TextView) list.getChildAt(i).findViewById(R.id.common_tv_value)).getText());
            }
        }
        return out;
    }

    /** Taps the row and picks an entry of its menu (0 switch, 1 delete). */
    private static void rowAction(RecyclerView list, int row, int which) {
        // seen counts titled rows only, so row indexes match the ones rows() gives.
        int seen = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.common_tv_title);
            if (title != null && title.getText().length() > 0 && ++seen == row) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        // Picks from the latest alert dialog, the menu the row click opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static void pickTime(int hour, int minute) {
        // Takes the latest dialog to be the time picker the add button opened; updateTime sets the
        // time before the positive button confirms it.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void lampTasksListAddSwitchDelete() throws Exception {
        // The hour is kept in an array so the lambda can step it: 7 for the first record and 8 for
        // the second, giving 07:30 and 08:30.
        final int[] hour = {7};
        recordsJob(R.id.im_lighting, LightingActivity.class, () -> pickTime(hour[0]++, 30), "07:30", "08:30");
    }

    @Test
    public void alarmsTakeARingFromTheBoxList() throws Exception {
        final int[] n = {0};
        recordsJob(R.id.im_alarm, AlarmActivity.class, () -> {
            // The first alarm is 06:45 with ring 0 and the second 07:45 with ring 1, whose name is
            // Chime; this gives the rows 06:45  Beep and 07:45  Chime.
            pickTime(6 + n[0], 45);
            int ring = n[0]++;
            try {
                // Waits for the ring list that follows the time picker; a checked exception from
                // the wait is wrapped because a Runnable can't throw one.
                AppHost.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof TimePickerDialog));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Chime", dialog.getItems()[1].toString());
            dialog.clickOnItem(ring);
            // Resetting the shadow's dialog record keeps the next round from taking this ring list
            // as the latest dialog.
            ShadowAlertDialog.reset();
        }, "06:45  Beep", "07:45  Chime");
    }

    @Test
    public void notesNeedContent() throws Exception {
        final String[] texts = {"Water the plants", "Call home"};
        final int[] n = {0};
        recordsJob(R.id.im_memorandum, NoteActivity.class, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(texts[n[0]++]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }, texts[0], texts[1]);
        // An empty note is not sent (a save shows its progress dialog at once).
        open.get(open.size() - 1).get().findViewById(R.id.tv_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The newest controller is the note screen; no progress dialog as the latest dialog means
        // no save was started for the empty text.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void cameraViewOfTheBoxOpensSoundSettingsThatDeleteTheBox() throws Exception {
        openSound();
        // The camera view opens from the box's camera button, and its rotate button is hidden.
        VideoPlayActivity video = start(VideoPlayActivity.class, openCamera());
        assertFalse(video.findViewById(R.id.iv_rotate).isShown());
        video.findViewById(R.id.iv_right).performClick();
        // Its right icon starts SoundSettingActivity, a different settings screen from the one the
        // sound screen's own right icon opens.
        SoundSettingActivity settings = start(SoundSettingActivity.class, started(SoundSettingActivity.class));
        RecyclerView rows = settings.findViewById(R.id.recycleView);
        assertEquals("Restart device", ((TextView) rows.getChildAt(2).findViewById(R.id.common_tv_title)).getText().toString());
        // Row 4, once confirmed, removes the box on the server and starts the main screen; a new
        // main screen then shows two tiles instead of three.
        rows.getChildAt(4).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> started(MainActivity.class) != null);
        final RecyclerView grid = start(MainActivity.class, null).findViewById(R.id.gly_device);
        AppHost.idleUntil(() -> grid.getChildCount() == 2);
    }
}
