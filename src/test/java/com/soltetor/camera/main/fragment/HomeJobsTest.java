/*
 * Exercises MainActivity's home tab under Robolectric, against the server AppHost starts. Tests
 * set up homes, rooms and device bindings through api calls, then open MainActivity and check the
 * title, room tabs, device grid, dialogs, toasts and started screens. openMain first destroys any
 * earlier MainActivity, then waits until the title shows the given home. A test can therefore
 * reopen the screen to see what persisted. tiles renders the grid as one "name/status" string, so
 * one assertion covers every tile.
 */
package com.soltetor.camera.main.fragment;

import static com.soltetor.camera.AppHost.idleUntil;
import static com.soltetor.camera.AppHost.latestToast;
import static com.soltetor.camera.HomeFixtures.api;
import static com.soltetor.camera.HomeFixtures.click;
import static com.soltetor.camera.HomeFixtures.dialogButton;
import static com.soltetor.camera.HomeFixtures.enter;
import static com.soltetor.camera.HomeFixtures.next;
import static com.soltetor.camera.HomeFixtures.started;
import static com.soltetor.camera.HomeFixtures.tid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.server.StandInServer.SEED_HOME;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.soltetor.camera.AppHost;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.NewCameraVideoActivity;
import com.soltetor.camera.device.camera.activity.VideoPlayActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraVideoActivity;
import com.soltetor.camera.device.sound.activity.MsgMainActivity;
import com.soltetor.camera.device.sound.activity.SoundActivity;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.family.activity.FamilyNewActivity;
import com.soltetor.camera.family.activity.RoomManageActivity;
import com.soltetor.camera.login.model.PositionVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import standin.camera.SimulatedCamera;
import standin.server.StandInServer;

/** The home tab, the scene and linkage tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private AppHost host;
    /**
     * tearDown uses this without a null check, so every test must call openMain.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // setUp fixes UTC and the US locale; the first test switches to Shanghai and China later
        // to reach the China-only viewer.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        host = AppHost.start();
        AppHost.logIn();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // A static flag that outlives the activity, reset so the next test does not start in AP
        // mode.
        HomeFragment.isAp = false;
        host.stop();
    }

    private void openMain(final String title) throws Exception {
        // Reopening destroys the previous screen, so only one MainActivity is live.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The title switching to the expected home name marks the home as loaded.
        idleUntil(() -> title.equals(text(R.id.tv_title)));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private View tile(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets pending layout bind the holders; an unbound position returns null and
        // the lookup throws.
        return ((RecyclerView) main.findViewById(R.id.gly_device)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The grid's tiles as "name/status". */
    private String tiles() {
        RecyclerView grid = main.findViewById(R.id.gly_device);
        StringBuilder sb = new StringBuilder();
        // A hidden grid yields "", e.g. for the empty home. Otherwise the string looks like "Sound
        // box/Online,Card camera/Offline".
        for (int i = 0; grid.isShown() && i < grid.getAdapter().getItemCount(); i++) {
            sb.append(i > 0 ? "," : "").append(((TextView) tile(i).findViewById(R.id.tv_title)).getText())
                    .append('/').append(((TextView) tile(i).findViewById(R.id.tv_status)).getText());
        }
        return sb.toString();
    }

    private Intent tapTile(int position, Class<?> opens) {
        tile(position).performClick();
        // HomeFixtures.started checks which screen the click started and returns its intent.
        return started(main, opens);
    }

    private static void bind(StandInServer.DeviceInfo d, long roomId, String name) throws Exception {
        // Binds the device to the room under the given display name through the device/bind
        // endpoint.
        api("device/bind", "{\"deviceNo\":\"" + d.deviceNo + "\",\"roomId\":" + roomId + ",\"deviceName\":\"" + name + "\"}");
    }

    @Test
    public void homeShowsRoomTabsAndTilesOpenTheScreenOfTheirType() throws Exception {
        long home = tid(api("owner/homes", "{}"));
        // A Kitchen room is added to the seeded home, with two spare devices bound to it.
        long kitchen = tid(api("room/create", "{\"homeId\":" + home + ",\"name\":\"Kitchen\"}"));
        bind(host.server.spareDevices().get(1), kitchen, "Spare card");
        bind(host.server.spareDevices().get(2), kitchen, "Spare cloud");
        // The seeded card camera goes offline so its tile reads Offline.
        host.server.setDeviceOnline(host.server.seededDevices().get(1).deviceNo, false);

        openMain(SEED_HOME);
        TabLayout tabs = main.findViewById(R.id.tbl_room);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sound box/Online,Card camera/Offline,Cloud camera/Online", tiles());
        tabs.getTabAt(1).select();
        assertEquals("Spare card/Online,Spare cloud/Online", tiles());
        // Coming back reloads the homes and rebuilds the tabs; the chosen room stays chosen.
        View kitchenTab = tabs.getTabAt(1).getCustomView();
        controller.pause().resume();
        // Comparing custom-view identity proves the tabs were rebuilt rather than left in place.
        idleUntil(() -> tabs.getTabCount() == 2 && tabs.getTabAt(1).getCustomView() != kitchenTab);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("Spare card/Online,Spare cloud/Online", tiles());

        // Each tile opens the screen of its type; a card camera opens the new viewer only in China.
        tabs.getTabAt(0).select();
        tapTile(0, SoundActivity.class);
        tapTile(1, VideoPlayActivity.class);
        tapTile(2, CloudCameraVideoActivity.class);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        LocaleUtils.updateLocale(main, Locale.CHINA);
        tapTile(1, NewCameraVideoActivity.class);
    }

    /** With no family: the tutorial tile plays its video; the first family is made (empty name refused). */
    @Test
    public void emptyHomePlaysTheTutorialAndCreatesTheFirstFamily() throws Exception {
        // Deleting the only home leaves no family, so the title falls back to the app name.
        api("home/delete", "{\"id\":" + tid(api("owner/homes", "{}")) + "}");
        openMain(RuntimeEnvironment.getApplication().getString(R.string.app_name));
        idleUntil(() -> main.findViewById(R.id.lly_no_data).isShown());
        click(main, R.id.new_device_tutorial_videoplay);
        ActivityController<CloudCameraCloudVideoPlayActivity> player = next(main, CloudCameraCloudVideoPlayActivity.class);
        ShadowVideoView video = shadowOf((VideoView) player.get().findViewById(R.id.video_view));
        assertEquals("http://test.media-host.example/index.mp4", video.getVideoPath());
        // Calling the prepared listener by hand lets the test see the player start the video.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.pause().stop().destroy();

        click(main, R.id.tv_submit);
        FamilyNewActivity create = next(main, FamilyNewActivity.class).get();
        // Submit stays disabled until a name is entered.
        assertFalse(create.findViewById(R.id.tv_submit).isEnabled());
        enter(create, R.id.et_value, "Beach House", R.id.tv_submit);
        idleUntil(create::isFinishing);
        assertEquals(main.getString(R.string.str_create_success), latestToast());
        controller.pause().resume();
        idleUntil(() -> "Beach House".equals(text(R.id.tv_title)));
        assertTrue(main.findViewById(R.id.tv_no_device).isShown());
        // With a single family, tapping the title opens no drop-down.
        click(main, R.id.tv_title);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void familyDropDownSwitchesTheHome() throws Exception {
        long cottage = tid(api("home/create", "{\"name\":\"Cottage\"}"));
        // The new home's room list gives the room id that the spare device is bound to.
        bind(host.server.spareDevices().get(0), tid(api("room/list", "{\"homeId\":" + cottage + "}")), "Speaker");
        openMain(SEED_HOME);
        click(main, R.id.tv_title);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is Cottage. Choosing it closes the popup, changes title and tiles, and stores
        // its id under "currentFamily".
        list.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("Cottage", text(R.id.tv_title));
        assertEquals("Speaker/Online", tiles());
        assertEquals(cottage, PreferencesUtil.getLong(main, "currentFamily"));
        // Reopening waits for "Cottage" as the title, so the choice outlasts the activity.
        openMain("Cottage");
    }

    /** Each resume: the unread badge from the server, and the host's location kept for device binds. */
    @Test
    public void unreadBadgeLocationAndTheMessageAndRoomIcons() throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // The network provider's last known fix is the position expected to be saved through
        // DataUtil.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        openMain(SEED_HOME);
        PositionVo position = DataUtil.getInstance().getPosition(main);
        assertEquals(31.23, position.getLatitude(), 1e-9);
        assertEquals(121.47, position.getLongitude(), 1e-9);
        // The badge shows the server's unread count; after messages are marked read, a resume
        // hides it.
        idleUntil(() -> main.findViewById(R.id.iv_msg).isShown());
        click(main, R.id.im_msg_white);
        started(main, MsgMainActivity.class);
        click(main, R.id.im_room_mnager);
        started(main, RoomManageActivity.class);
        api("message/type/read", "{}");
        controller.pause().resume();
        idleUntil(() -> !main.findViewById(R.id.iv_msg).isShown());
    }

    /** Permissions asked; with GPS off the dialog comes on each start until "one day later". */
    @Test
    public void permissionsThenTheDailyGpsDialog() throws Exception {
        // With the GPS provider disabled, the home screen shows the GPS dialog on start.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openMain(SEED_HOME);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // new int[n] holds zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every permission
        // reads as granted.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        // The negative button toasts the GPS hint; the dialog returns on the next start.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.gps_context), latestToast());
        openMain(SEED_HOME);
        // The neutral button postpones the dialog, so the next start shows none and the latest
        // dialog is the dismissed one.
        dialogButton(DialogInterface.BUTTON_NEUTRAL);
        openMain(SEED_HOME);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private void joinWifi(String ssid) throws InterruptedException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The home tab polls the Wi-Fi every 2 s; replies come in real time between the ticks.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void apWifiShowsTheCameraFoundOnTheLanOrSaysNoneFound() throws Exception {
        openMain(SEED_HOME);
        // An AP-style SSID with no camera reachable toasts that no device was found, and the title
        // stays on the seeded home.
        joinWifi("AI-M2-0001");
        idleUntil(() -> main.getString(R.string.str_no_search_device).equals(latestToast()));
        assertEquals(SEED_HOME, text(R.id.tv_title));

        joinWifi("HomeWiFi");
        final HomeFragment home = (HomeFragment) main.getFragmentManager().findFragmentByTag("0");
        // Waiting until the fragment records HomeWiFi means the next AP join counts as a new SSID.
        idleUntil(() -> "HomeWiFi".equals(home.lastSSid));
        StandInServer.DeviceInfo spare = host.server.spareDevices().get(1);
        // Registers the spare device's camera with SimulatedCamera so the LAN search can find it.
        SimulatedCamera.add(spare.uid, spare.password, spare.deviceNo, spare.pid, true);
        joinWifi("AI-M2-0001");
        // AP mode shows a "Home" title and a single tile, which passes a DeviceVo whose sn is the
        // camera's uid.
        idleUntil(() -> "Home".equals(text(R.id.tv_title)));
        assertEquals("AP Camera/Online", tiles());
        assertEquals(spare.uid, ((DeviceVo) tapTile(0, VideoPlayActivity.class).getSerializableExtra("EXTRA_DATA")).getSn());
        click(main, R.id.im_msg_white);
        // In AP mode the message icon toasts a hint instead of opening messages.
        assertEquals(main.getString(R.string.str_device_ap_tips), latestToast());
    }

    /** The server pushes a device's online state to the phone: its tile changes without reloading the tab. */
    @Test
    public void pushedDeviceStatusChangesATile() throws Exception {
        openMain(SEED_HOME);
        String card = host.server.seededDevices().get(1).deviceNo;
        host.server.setDeviceOnline(card, false);
        // Index 1 is the card camera's tile. The change arrives by push, with no resume or reload.
        idleUntil(() -> "Card camera/Offline".equals(tiles().split(",")[1]));
        host.server.setDeviceOnline(card, true);
        idleUntil(() -> "Card camera/Online".equals(tiles().split(",")[1]));
    }
}
