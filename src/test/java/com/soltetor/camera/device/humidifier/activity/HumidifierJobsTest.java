/*
 * Drives the humidifier screens under Robolectric, one screen at a time. A click fires an intent,
 * started() takes it from the shadow application's queue, and start() builds the target activity
 * from it. Each built controller is kept in a shared list so tearDown can destroy it. Tests must
 * call started() once per expected navigation, because each call consumes an intent from the
 * queue.
 */
package com.soltetor.camera.device.humidifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.activity.LightingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The humidifier and its IR remote screens (J1-J3). Nothing in the app opens HumidifierActivity
 * (the home screen dispatches device types 1-3 only), so it is started through its own start().
 */
@RunWith(RobolectricTestRunner.class)
public class HumidifierJobsTest {
    /**
     * Controllers built by start(), in the order they were opened; tearDown reads this list
     * backwards.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @After
    public void tearDown() {
        // Walks from the newest controller to the oldest, so screens opened on top are paused,
        // stopped and destroyed before the ones beneath them.
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // started() returns null when no intent or one of another class was queued, so this
        // assertion makes a missing navigation fail here instead of building an activity from a
        // null intent.
        assertNotNull(intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        return controller.get();
    }

    /** The intent of the activity started last, if it is of the given type. */
    private static Intent started(Class<?> type) {
        // getNextStartedActivity removes the intent from the queue, so a second call for the same
        // click finds nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(type.getName()) ? intent : null;
    }

    private HumidifierActivity humidifier() {
        // A bare Activity serves as the context that fires HumidifierActivity's own start(); its
        // intent is then taken from the queue to build the real screen.
        HumidifierActivity.start(start(Activity.class, new Intent()), null);
        return start(HumidifierActivity.class, started(HumidifierActivity.class));
    }

    private static int level(Activity a) {
        // Compares by the resource id the drawable was created from, so assertions can name mipmap
        // ids rather than compare bitmaps.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_humidifier_level)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void powerAndLevelCycleOnlyWhileOn() {
        HumidifierActivity h = humidifier();
        View power = h.findViewById(R.id.iv_humidifier_switch);
        View levelButton = h.findViewById(R.id.iv_humidifier_level);
        // While the power is off, a level click is expected to leave level 0 shown.
        levelButton.performClick();
        assertEquals(R.mipmap.ic_humidifier_level_0, level(h));
        // Turning the power on selects the switch and shows level 1.
        power.performClick();
        assertTrue(power.isSelected());
        assertEquals(R.mipmap.ic_humidifier_level_1, level(h));
        // Four further clicks are expected to show 1, 2, 3, then 1, so the shown level wraps from
        // 3 back to 1 and does not reach 0 while the power is on.
        int[] cycle = {R.mipmap.ic_humidifier_level_1, R.mipmap.ic_humidifier_level_2,
                R.mipmap.ic_humidifier_level_3, R.mipmap.ic_humidifier_level_1};
        for (int expected : cycle) {
            levelButton.performClick();
            assertEquals(expected, level(h));
        }
        // Turning the power off resets the display to level 0, and later level clicks leave it
        // there.
        power.performClick();
        assertFalse(power.isSelected());
        assertEquals(R.mipmap.ic_humidifier_level_0, level(h));
        levelButton.performClick();
        assertEquals(R.mipmap.ic_humidifier_level_0, level(h));
        // The lighting button opens LightingActivity even with the power off.
        h.findViewById(R.id.iv_humidifier_lighting).performClick();
        assertNotNull(started(LightingActivity.class));
    }

    @Test
    public void remoteListOpensTheAcRemoteAndItsSettings() {
        HumidifierActivity h = humidifier();
        h.findViewById(R.id.iv_humidifier_telecontrol_list).performClick();
        HumidifierDeviceListActivity list = start(HumidifierDeviceListActivity.class,
                started(HumidifierDeviceListActivity.class));
        ViewGroup grid = list.findViewById(R.id.gridLayout);
        // The grid holds ten remote types; cell 9's second child is its label, expected to read
        // the AC type.
        assertEquals(10, grid.getChildCount());
        assertEquals("空调", ((TextView) ((ViewGroup) grid.getChildAt(9)).getChildAt(1)).getText().toString());
        // Cell 4 is clicked here, not the labelled cell 9, and it is still expected to open the
        // remote screen.
        grid.getChildAt(4).performClick();
        HumidifierTeleControllerActivity remote = start(HumidifierTeleControllerActivity.class,
                started(HumidifierTeleControllerActivity.class));
        int screen = remote.getResources().getDisplayMetrics().heightPixels;
        // The AC display area is 42% of the screen height, truncated by the int cast; for example,
        // an 800 px screen gives 336 px.
        assertEquals((int) (screen * 0.42), remote.findViewById(R.id.rl_ac_screen).getHeight());
        remote.findViewById(R.id.iv_right).performClick();
        HumidifierTeleControllerSettingActivity settings = start(HumidifierTeleControllerSettingActivity.class,
                started(HumidifierTeleControllerSettingActivity.class));
        RecyclerView rows = settings.findViewById(R.id.recycleView);
        // Six setting rows; the value text of row 0 is expected to be the brand name.
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals("格力空调", ((TextView) rows.getChildAt(0).findViewById(R.id.common_tv_value)).getText().toString());
        rows.getChildAt(2).performClick();
        // Clicking row 2 is expected to start no activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settings.findViewById(R.id.tv_submit).performClick();
        // Submit opens a confirmation dialog rather than acting at once.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the button click runs before the dialog state is
        // checked; the settings screen stays open after the positive answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertFalse(settings.isFinishing());
    }

    private static void touch(View bar, int action, String letter) {
        // Aims at the middle of the letter's band, assuming the bar splits its height evenly over
        // A to Z; for example, with a 520 px bar, "M" (index 12) gives 12.5 * 520 / 26 = 250.
        float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * bar.getHeight() / 26;
        long now = SystemClock.uptimeMillis();
        // Touches at the horizontal centre of the bar, with the down time and event time both set
        // to now.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0));
    }

    @Test
    public void addRemotePicksABrandFromThePinyinIndexThenConfirmAndTutorial() {
        HumidifierActivity h = humidifier();
        h.findViewById(R.id.iv_humidifier_telecontrol_add).performClick();
        HumidifierTeleControllerAddActivity add = start(HumidifierTeleControllerAddActivity.class,
                started(HumidifierTeleControllerAddActivity.class));
        add.findViewById(R.id.ly_telecontroller_ac).performClick();
        HumidifierTeleControllerSelectBrandActivity brands = start(HumidifierTeleControllerSelectBrandActivity.class,
                started(HumidifierTeleControllerSelectBrandActivity.class));
        ListView list = brands.findViewById(R.id.listview);
        // Thirty brands, sorted by pinyin with a section letter on the first row of each letter.
        assertEquals(30, list.getCount());
        // In pinyin order: 奥克斯 (AOKESI) and 艾美特 (AIMEITE) lead, 志高 (ZHIGAO) ends.
        TextView first = list.getChildAt(0).findViewById(R.id.tv_name);
        assertEquals("艾美特", first.getText().toString());
        // Row 0 begins the A section, so it shows the letter.
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.tv_py)).getText().toString());
        // Position 29 is built straight from the adapter, since that row need not be laid out as a
        // child of the list.
        assertEquals("志高", ((TextView) list.getAdapter().getView(29, null, list).findViewById(R.id.tv_name)).getText().toString());

        View bar = brands.findViewById(R.id.quickindexbar);
        TextView hint = brands.findViewById(R.id.tv_hint);
        // A press on the bar shows the hint with the touched letter at once.
        touch(bar, MotionEvent.ACTION_DOWN, "M");
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("M", hint.getText().toString());
        // The list jump is applied once the looper idles; after it, the first visible row is the
        // first M brand.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("美的", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // No brand starts with B: the list stays where it is.
        touch(bar, MotionEvent.ACTION_MOVE, "B");
        assertEquals("B", hint.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("美的", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Lifting the finger hides the hint again.
        touch(bar, MotionEvent.ACTION_UP, "B");
        assertEquals(View.GONE, hint.getVisibility());

        // Clicking brand 3 opens the confirm screen, whose right-hand text links to the tutorial.
        shadowOf(list).performItemClick(3);
        HumidifierTeleControllerConfirmActivity confirm = start(HumidifierTeleControllerConfirmActivity.class,
                started(HumidifierTeleControllerConfirmActivity.class));
        TextView tutorial = confirm.findViewById(R.id.tv_right);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        HumidifierTeleControllerUseTutorialActivity steps = start(HumidifierTeleControllerUseTutorialActivity.class,
                started(HumidifierTeleControllerUseTutorialActivity.class));
        // The tutorial's left button finishes that screen.
        steps.findViewById(R.id.tv_left).performClick();
        assertTrue(steps.isFinishing());
    }
}
