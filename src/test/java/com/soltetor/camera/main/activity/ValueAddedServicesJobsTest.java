/*
 * Drives the value-added service screens end to end under Robolectric, against the server that
 * AppHost starts in-process. Each test grants packages on that server and reaches a screen through
 * the same clicks a user would make. It then checks views, toasts and the next started activity.
 * Each hop goes through next, which checks the queued intent's target class and then builds the
 * activity from that same intent, so its extras arrive. The camera field holds the live camera
 * screen, so openBuy and startedBy reuse one camera screen and tearDown can destroy it.
 */
package com.soltetor.camera.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.soltetor.camera.AppHost;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.CameraSettingActivity;
import com.soltetor.camera.device.camera.activity.ModifyMotionDetectionActivity;
import com.soltetor.camera.device.camera.activity.NewCameraVideoActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraSaveBuySuccessActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraSavePresentationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.camera.SimulatedCamera;
import standin.server.StandInServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Value-added cloud services (jobs H1-H8): status, purchase (never paid), bind, unbind, my services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ValueAddedServicesJobsTest {
    /**
     * Owner passed to every grantPackage call; the login of the seeded account.
     */
    private static final String USER = StandInServer.SEED_LOGIN;
    private AppHost host;
    /**
     * Second device in the seeded list; bound packages name its deviceNo, and
     * SimulatedCamera.get(card.uid) reaches the camera behind it.
     */
    private StandInServer.DeviceInfo card;
    /**
     * Stays null until openCamera runs; once set, startedBy reuses it instead of opening another
     * camera screen.
     */
    private ActivityController<NewCameraVideoActivity> camera;

    @Before
    public void setUp() throws Exception {
        // Fixed before each test: the My-tab entry test depends on Shanghai time, and the deadline
        // below is formatted in the default zone. HomeJobsTest shows the card camera tile opens
        // NewCameraVideoActivity only under Chinese time and locale.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.CHINA);
        host = AppHost.start();
        card = host.server.seededDevices().get(1);
    }

    @After
    public void tearDown() {
        // Only tests that went through openCamera have a camera controller to tear down; it is
        // destroyed before the host stops.
        if (camera != null) {
            camera.pause().stop().destroy();
        }
        host.stop();
    }

    @Test
    public void entryFromMyTabOnlyInShanghaiTime() throws Exception {
        // Under Tokyo time the My tab lists no value-added services row, so row returns null.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        MainActivity main = openMain();
        main.findViewById(R.id.rly_my).performClick();
        // Lets the tab switch run the work it posted to the main looper before the list is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row(main.findViewById(R.id.recycleView), main.getString(R.string.value_added_services)));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // The first MainActivity built its list under Tokyo time, so a fresh one is set up after
        // the zone change.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rly_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(main.findViewById(R.id.recycleView), main.getString(R.string.value_added_services)).performClick();
        ValueAddedServicesActivity services = next(ValueAddedServicesActivity.class);
        // Cleared so the null check below sees only what the cloud-storage icon's click queues;
        // that click is expected to start nothing.
        shadowOf(services).clearNextStartedActivities();
        services.findViewById(R.id.iv_cloud_camera_save).performClick();
        assertNull(shadowOf(services).getNextStartedActivity());
        services.findViewById(R.id.tv_right).performClick();
        MyServicesActivity mine = next(MyServicesActivity.class);
        // My Services shows its empty-state view because nothing has been granted in this test.
        AppHost.idleUntil(() -> mine.findViewById(R.id.rl_my_service_null).isShown());
        services.findViewById(R.id.iv_human_detection).performClick();
        ValueAddedServicesBuyActivity buy = next(ValueAddedServicesBuyActivity.class);
        assertEquals(buy.getString(R.string.hunman_detection_contetext1), text(buy, R.id.tv_title));
        assertTrue(buy.findViewById(R.id.tv_buy_now).isShown());
    }

    @Test
    public void storageStatusRenewIsNeverPaidAndHelp() throws Exception {
        // One package bound to the card device, so the storage screen shows its status instead of
        // the buy-or-bind block.
        host.server.grantPackage(USER, 0, 2, "0", 7, card.deviceNo);
        // 90 days ahead in milliseconds (90 × 86,400,000). The screen is expected to show 89 days
        // left and this instant's date as the deadline.
        long end = System.currentTimeMillis() + 90 * 86400000L;
        ValueAddedServicesBuyActivity buy = openBuy(R.id.iv_cloud_camera_save);
        AppHost.idleUntil(() -> buy.findViewById(R.id.rl_save_title_end_time).isShown());
        assertEquals(buy.getString(R.string.all_time_video) + 7 + buy.getString(R.string.day_cycle) + "【"
                + buy.getString(R.string.quarterly_package) + "】", text(buy, R.id.tv_save_package_type));
        assertEquals("89", text(buy, R.id.tv_save_time_left));
        // Locale.ROOT keeps the digits plain; the time zone is the default set in setUp, matching
        // what the app formats with.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        assertEquals(buy.getString(R.string.deadline) + day.format(new Date(end)), text(buy, R.id.tv_save_deadline));
        assertFalse(buy.findViewById(R.id.ly_save_buy_or_bing).isShown());

        buy.findViewById(R.id.tv_bt_service_renewal).performClick();
        ValueAddedServicesBuyActivity2 pay = next(ValueAddedServicesBuyActivity2.class);
        ListView list = pay.findViewById(R.id.lv_package);
        // Waits for at least two packages to load, because the click below picks position 1.
        AppHost.idleUntil(() -> list.getCount() >= 2);
        pay.findViewById(R.id.tv_pay).performClick();
        // Paying with no package picked only toasts a prompt and starts nothing.
        assertEquals(pay.getString(R.string.str_selector_package), AppHost.latestToast());
        // Selects position 1 with id 1, the second listed package.
        list.performItemClick(list.getChildAt(1), 1, 1);
        pay.findViewById(R.id.tv_pay).performClick();
        // The server refuses payment with this message. The app still opens the result screen
        // showing the failed status, and the package screen stays open.
        AppHost.idleUntil(() -> "Payment is not available: nothing was bought".equals(AppHost.latestToast()));
        CloudCameraSaveBuySuccessActivity result = next(CloudCameraSaveBuySuccessActivity.class);
        assertEquals(result.getString(R.string.payment_failed), text(result, R.id.tv_pay_status));
        assertFalse(pay.isFinishing());

        // The help icon on the storage status screen opens the storage presentation text.
        buy.findViewById(R.id.iv_right).performClick();
        CloudCameraSavePresentationActivity help = next(CloudCameraSavePresentationActivity.class);
        assertEquals(help.getString(R.string.save_presentation_cloud), text(help, R.id.tv_content));
    }

    @Test
    public void detectionWithoutPackageBindsAPurchasedOne() throws Exception {
        // Two packages owned but bound to no device, so the human-detection screen offers binding
        // a purchased one instead of buy now.
        host.server.grantPackage(USER, 1, 1, "0", 0, null);
        host.server.grantPackage(USER, 1, 4, "0", 0, null);
        ValueAddedServicesBuyActivity buy = openBuy(R.id.iv_human_detection);
        AppHost.idleUntil(() -> buy.findViewById(R.id.tv_bind_purchased).isShown());
        assertFalse(buy.findViewById(R.id.tv_buy_now).isShown());
        assertFalse(buy.findViewById(R.id.rl_title_end_time).isShown());

        buy.findViewById(R.id.tv_bind_purchased).performClick();
        RecyclerView packages = buy.findViewById(R.id.rl_bing);
        // One row per unbound package granted above.
        AppHost.idleUntil(() -> packages.getChildCount() == 2);
        buy.findViewById(R.id.tv_bind_sure).performClick();
        // Confirming with no row chosen only toasts a prompt.
        assertEquals(buy.getString(R.string.str_selector_package), AppHost.latestToast());
        // The second row's package is the one later shown as annual once bound.
        packages.getChildAt(1).findViewById(R.id.tv_bind).performClick();
        buy.findViewById(R.id.tv_bind_sure).performClick();
        AppHost.idleUntil(() -> buy.findViewById(R.id.rl_title_end_time).isShown());
        assertEquals(buy.getString(R.string.hunman_detection_contetext1) + "【" + buy.getString(R.string.annual_package)
                + "】", text(buy, R.id.tv_package_type));
        // Binding closes the lower popup and reveals the end-time block.
        assertFalse(buy.findViewById(R.id.rl_lower_popup).isShown());
    }

    @Test
    public void zeroSensitivityPromptThenUnbindBothServices() throws Exception {
        // Both packages are bound to the card device, so the detection screen shows its end time.
        host.server.grantPackage(USER, 0, 1, "1", 3, card.deviceNo);
        host.server.grantPackage(USER, 1, 1, "0", 0, card.deviceNo);
        // The controller is kept so the screen can be paused and resumed after the camera's
        // sensitivity changes.
        ActivityController<ValueAddedServicesBuyActivity> c = Robolectric.buildActivity(ValueAddedServicesBuyActivity.class,
                startedBy(R.id.iv_human_detection)).setup();
        ValueAddedServicesBuyActivity buy = c.get();
        AppHost.idleUntil(() -> buy.findViewById(R.id.rl_title_end_time).isShown());
        // Runs 2 s of looper time, lets real-time camera replies arrive, then runs what they
        // posted. Before the sensitivity change, no prompt may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(promptShown());

        // With sensitivity 0, the resume makes the screen re-read the camera and prompt to open
        // detection.
        SimulatedCamera.get(card.uid).setMotionSensitivity(0);
        c.pause().resume();
        // Each check advances the looper 100 ms, so delayed posts run while the camera reply is
        // awaited.
        AppHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return promptShown();
        });
        assertEquals(buy.getString(R.string.str_detection_open_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The positive button leads to the motion-detection settings screen.
        confirm();
        assertEquals(ModifyMotionDetectionActivity.class.getName(),
                shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

        // Unbinding detection, once confirmed, brings back the buy-or-bind block and hides the end
        // time.
        buy.findViewById(R.id.tv_device_untie).performClick();
        confirm();
        AppHost.idleUntil(() -> buy.findViewById(R.id.ly_buy_or_bing).isShown());
        assertFalse(buy.findViewById(R.id.rl_title_end_time).isShown());

        // Reuses the same camera screen through startedBy, so only a new storage screen is built.
        ValueAddedServicesBuyActivity storage = openBuy(R.id.iv_cloud_camera_save);
        AppHost.idleUntil(() -> storage.findViewById(R.id.rl_save_title_end_time).isShown());
        storage.findViewById(R.id.tv_save_device_untie).performClick();
        confirm();
        // peekNextStartedActivity leaves the intent queued so the assertion below can take it;
        // unbinding storage ends by starting MainActivity.
        AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(storage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myServicesListBindAndUnbind() throws Exception {
        // Three grants: one bound to the card device, two unbound. The list is expected to hold
        // three entries.
        host.server.grantPackage(USER, 0, 1, "1", 3, card.deviceNo);
        host.server.grantPackage(USER, 1, 2, "0", 0, null);
        host.server.grantPackage(USER, 0, 4, "0", 30, null);
        // This test skips openMain, so it signs in itself.
        AppHost.logIn();
        // A bare Activity launches MyServicesActivity.start; the queue is cleared first so next
        // takes that launch.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(from).clearNextStartedActivities();
        MyServicesActivity.start(from);
        MyServicesActivity mine = next(MyServicesActivity.class);
        RecyclerView services = mine.findViewById(R.id.rl_my_services);
        // Waits for all three adapter items and for at least the two rows used below to be laid
        // out.
        AppHost.idleUntil(() -> services.getAdapter().getItemCount() == 3 && services.getChildCount() >= 2);
        // The first row is the bound package and shows the card device's number.
        assertEquals(mine.getString(R.string.str_binded), text(services.getChildAt(0), R.id.tv_bing_context));
        assertEquals(card.deviceNo, text(services.getChildAt(0), R.id.tv_long_time));

        // The picker's devices come from two more requests of their own.
        AppHost.idleUntil(() -> !((List<?>) ReflectionHelpers.getField(mine, "mDeviceMotionList")).isEmpty()
                && !((List<?>) ReflectionHelpers.getField(mine, "mDeviceCloudSaveList")).isEmpty());
        // The second row's bind button opens the device picker.
        services.getChildAt(1).findViewById(R.id.tv_bind).performClick();
        RecyclerView devices = mine.findViewById(R.id.rl_device_Unbing);
        // The picker is expected to hold two devices, with the third seeded device in the second
        // row.
        AppHost.idleUntil(() -> devices.getChildCount() == 2);
        // Confirming with no device chosen only toasts a prompt.
        mine.findViewById(R.id.tv_bind_sure).performClick();
        assertEquals(mine.getString(R.string.selector_bing_device), AppHost.latestToast());
        String cloudCamera = host.server.seededDevices().get(2).deviceNo;
        assertEquals(cloudCamera, text(devices.getChildAt(1), R.id.tv_deviceno));
        // Choosing that device and confirming binds the package; the row then shows its number and
        // the popup closes.
        devices.getChildAt(1).findViewById(R.id.im_selector).performClick();
        mine.findViewById(R.id.tv_bind_sure).performClick();
        AppHost.idleUntil(() -> cloudCamera.equals(text(services.getChildAt(1), R.id.tv_long_time)));
        assertFalse(mine.findViewById(R.id.rl_lower_popup).isShown());

        // On a bound row the same button unbinds after confirmation; the row then reads as unbound
        // with an empty device number.
        services.getChildAt(0).findViewById(R.id.tv_bind).performClick();
        confirm();
        AppHost.idleUntil(() -> mine.getString(R.string.str_unbind).equals(text(services.getChildAt(0), R.id.tv_bing_context)));
        assertEquals("", text(services.getChildAt(0), R.id.tv_long_time));
    }

    @Test
    public void serviceStatusSwitchesGoThroughCameraAndServer() throws Exception {
        // Both packages are bound to the card device, so both switches should load checked.
        host.server.grantPackage(USER, 0, 1, "1", 3, card.deviceNo);
        host.server.grantPackage(USER, 1, 4, "0", 0, card.deviceNo);
        // The camera screen is opened first; per openCamera's note, it opens the P2P tool the
        // status screen uses.
        openCamera().findViewById(R.id.iv_right).performClick();
        CameraSettingActivity settings = next(CameraSettingActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        row(settings.findViewById(R.id.recycleView), settings.getString(R.string.str_service_status)).performClick();
        MyServiceStatusActivity status = next(MyServiceStatusActivity.class);
        Switch detection = status.findViewById(R.id.sw_motion_detection_switch_status);
        Switch cloud = status.findViewById(R.id.sw_cloud_video_switch_status);
        AppHost.idleUntil(() -> detection.isShown() && detection.isChecked() && cloud.isShown() && cloud.isChecked());

        // Turning detection off is confirmed by a toast; turning cloud recording off goes through
        // the camera, whose cloud switch becomes 0.
        detection.performClick();
        AppHost.idleUntil(() -> status.getString(R.string.successful_setup).equals(AppHost.latestToast()));
        assertFalse(detection.isChecked());
        cloud.performClick();
        AppHost.idleUntil(() -> status.getString(R.string.str_operation_success).equals(AppHost.latestToast()));
        assertFalse(cloud.isChecked());
        assertEquals(0, SimulatedCamera.get(card.uid).getCloudSwitch());

        // With the camera offline, the click toasts a server error and the cloud switch stays off.
        SimulatedCamera.get(card.uid).setOnline(false);
        cloud.performClick();
        AppHost.idleUntil(() -> status.getString(R.string.str_server_error).equals(AppHost.latestToast()));
        assertFalse(cloud.isChecked());

        // The detection row starts the buy screen with JUMP_ACTIVITY_TYPE "1".
        status.findViewById(R.id.ly_motion_detection_save).performClick();
        Intent renew = shadowOf(status).getNextStartedActivity();
        assertEquals(ValueAddedServicesBuyActivity.class.getName(), renew.getComponent().getClassName());
        assertEquals("1", renew.getStringExtra("JUMP_ACTIVITY_TYPE"));
    }

    /**
     * Signs in, then waits for the three seeded tiles in the device grid. Queued intents are
     * cleared, so later next calls see only starts from later clicks.
     */
    private MainActivity openMain() throws Exception {
        AppHost.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil(() -> ((RecyclerView) main.findViewById(R.id.gly_device)).getChildCount() == 3);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Home -> the card camera's live screen (it opens the P2P tool the service screens use). */
    private NewCameraVideoActivity openCamera() throws Exception {
        MainActivity main = openMain();
        row(main.findViewById(R.id.gly_device), "Card camera").performClick();
        // Builds the camera screen from the intent that the tile click queued and keeps its
        // controller in the camera field.
        camera = Robolectric.buildActivity(NewCameraVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return camera.get();
    }

    private Intent startedBy(int entrance) throws Exception {
        // Opens the camera screen only on first use, so several openBuy calls in one test share
        // it.
        NewCameraVideoActivity video = camera == null ? openCamera() : camera.get();
        video.findViewById(entrance).performClick();
        // Returns the intent without building its activity, so callers can build it themselves and
        // keep the controller.
        return shadowOf(video).getNextStartedActivity();
    }

    private ValueAddedServicesBuyActivity openBuy(int entrance) throws Exception {
        return Robolectric.buildActivity(ValueAddedServicesBuyActivity.class, startedBy(entrance)).setup().get();
    }

    private static <T extends Activity> T next(Class<T> type) {
        // Takes the next queued start from the application and fails unless it targets the given
        // class; the activity is then created, started and resumed.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static boolean promptShown() {
        // Only an AlertDialog that is still showing counts; a dismissed one or no dialog gives
        // false.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing();
    }

    private static void confirm() {
        // Casts the latest dialog, so it fails when no dialog exists or it is not an AlertDialog.
        // Idling afterwards runs the work the click posted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list row showing this text, or null. */
    private static View row(RecyclerView list, String label) {
        // Searches only the children laid out right now, so a row scrolled out of view is not
        // found; the first match is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), label)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search: true when this view or any descendant is a TextView whose text equals
     * label exactly.
     */
    private static boolean shows(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
