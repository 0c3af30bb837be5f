/*
 * Exercises the device-add flows reached from the main screen: the device type list and its
 * connection types, the AP camera wizard and the sound box wizard, using AddFlow's helpers and a
 * host started per test. onHotspot takes a spare device off the cloud and adds a SimulatedCamera
 * for it; when asked, it also registers a listener that sets the device online on the server
 * again, so a wizard can finish binding. Each wizard test ends by reading the server's binding
 * record for the device: account, room, name and config type joined by bars.
 */
package com.soltetor.camera.device;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.soltetor.camera.AddFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.soltetor.camera.AppHost;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.CameraAddActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraAddDeviceFailActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraConnectionTypeActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraHelpActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraSetoutActivity;
import com.soltetor.camera.device.sound.activity.SoundAddActivity;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.camera.SimulatedCamera;
import standin.server.StandInServer;

/** Adding devices from the main tab: device types, the AP camera and sound box wizards. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddJobsTest {
    private AppHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // begin() gives the running host and app() the application used to build intents;
        // end(host) in tearDown is its counterpart.
        host = begin();
        app = app();
    }

    @After
    public void tearDown() {
        end(host);
    }

    /** A spare device put on its hotspot (AP mode), off the cloud until it takes a Wi-Fi. */
    private SimulatedCamera onHotspot(StandInServer.DeviceInfo d, boolean online) {
        // The device always starts offline, so the server sees it online only after the listener
        // below changes that.
        host.server.setDeviceOnline(d.deviceNo, false);
        if (online) {
            // The listener is registered only when online is true; with false the device stays
            // offline, which the never-online test relies on.
            SimulatedCamera.setListener(c -> host.server.setDeviceOnline(c.getDeviceNo(), true));
        }
        // The returned camera lets the test read which Wi-Fi SSID it took.
        return SimulatedCamera.add(d.uid, d.password, d.deviceNo, d.pid, true);
    }


    @Test
    public void addButtonLeadsToDeviceAndConnectionTypes() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // Clears the intents started while the main screen was set up, so later started() checks
        // see only the add flow's own intents.
        shadowOf(app).clearNextStartedActivities();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off so that the check after DeviceAddActivity opens shows the add
        // screen turned it back on.
        wifi.setWifiEnabled(false);
        main.findViewById(R.id.lly_add).performClick();
        DeviceAddActivity add = next(DeviceAddActivity.class);
        assertTrue(wifi.isWifiEnabled());
        // Row 3 starts no activity, row 1 opens the sound box wizard and row 5 opens the
        // connection types.
        clickRow(add, R.id.device_recycleView, 3);
        assertNull(shadowOf(app).getNextStartedActivity());
        clickRow(add, R.id.device_recycleView, 1);
        started(SoundAddActivity.class);
        clickRow(add, R.id.device_recycleView, 5);
        CloudCameraConnectionTypeActivity types = next(CloudCameraConnectionTypeActivity.class);
        // Rows 1, 3 and 5 map to config types 2, 3 and 4: i = 0 gives row 1 and type "2", and i =
        // 2 gives row 5 and type "4"; each sends an empty device type.
        for (int i = 0; i < 3; i++) {
            clickRow(types, R.id.recyclerView, 1 + 2 * i);
            Intent setout = started(CloudCameraSetoutActivity.class);
            assertEquals(String.valueOf(2 + i), setout.getStringExtra("CONFIG_TYPE"));
            assertEquals("", setout.getStringExtra("DEVICE_TYPE"));
        }
        // Row 7 opens the AP camera wizard with config type 1.
        clickRow(types, R.id.recyclerView, 7);
        assertEquals("1", started(CameraAddActivity.class).getStringExtra("CONFIG_TYPE"));

        // Without a token the user is told and sent back to login.
        AccountUtil.getInstance().saveAccountInfo(app, new AccountInfo());
        // With an empty AccountInfo saved, the add button shows the expected toast and restarts
        // the main screen with EXTRA_APP_QUIT set, and the account is no longer logged in.
        main.findViewById(R.id.lly_add).performClick();
        assertEquals("配网请登录", AppHost.latestToast());
        assertTrue(started(MainActivity.class).getBooleanExtra("EXTRA_APP_QUIT", false));
        assertFalse(AccountUtil.getInstance().isLogin(app));
    }

    @Test
    public void apCameraWizardBindsTheCameraOnItsHotspot() throws Exception {
        // Spare device 1 is used as the AP camera; the sound box test uses index 0.
        StandInServer.DeviceInfo d = host.server.spareDevices().get(1);
        SimulatedCamera cam = onHotspot(d, true);
        // Adds the room that pickItem(1) later selects.
        host.server.addRoom(StandInServer.SEED_LOGIN, "Porch");
        // While the phone is on its home network, the second submit only shows a dialog asking it
        // to join the device's Wi-Fi, and confirming that opens the system Wi-Fi settings.
        phoneOn("HomeWiFi");
        CameraAddActivity a = open(CameraAddActivity.class, new Intent(app, CameraAddActivity.class)
                .putExtra("DEVICE_TYPE", "").putExtra("CONFIG_TYPE", "1"));
        a.findViewById(R.id.tv_submit).performClick();
        a.findViewById(R.id.tv_submit2).performClick();
        assertEquals(a.getString(R.string.ap_connection_device_wifi), dialogText());
        answer(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        a.findViewById(R.id.tv_view_help).performClick();
        next(CloudCameraHelpActivity.class);

        // Once the phone is on the device's hotspot, the same button finds the camera, and the
        // Wi-Fi list step is awaited.
        phoneOn("AI-M-5E");
        a.findViewById(R.id.tv_submit2).performClick();
        AppHost.idleUntil(() -> a.findViewById(R.id.lly_wifi).isShown());
        ListView wifis = a.findViewById(R.id.listView);
        // The list holds three networks; item 2 fills Office-5G into the account field, and the
        // submit button stays disabled until a password is typed.
        assertEquals(3, wifis.getAdapter().getCount());
        clickItem(wifis, 2);
        assertEquals("Office-5G", text(a, R.id.et_account));
        assertFalse(a.findViewById(R.id.tv_submit3).isEnabled());
        ((EditText) a.findViewById(R.id.et_pwd)).setText("secret123");
        a.findViewById(R.id.tv_submit3).performClick();
        answer(BUTTON_POSITIVE);
        // Idles until the simulated camera reports that it took Office-5G.
        AppHost.idleUntil(() -> "Office-5G".equals(cam.getWifiSsid()));
        // The camera left its hotspot, so the phone is back on its own Wi-Fi (K1).
        phoneOn("HomeWiFi");
        // Moving the phone back to HomeWiFi and broadcasting the connectivity change lets the
        // wizard reach the step 4 page.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        tickUntil(() -> a.findViewById(R.id.lly_step4).isShown());
        // The default room is awaited before the picker is used, so that the pick replaces it.
        AppHost.idleUntil(() -> "Default room".equals(text(a, R.id.tv_select_room)));
        a.findViewById(R.id.tv_select_room).performClick();
        pickItem(1);
        assertEquals("Porch", text(a, R.id.tv_select_room));
        ((EditText) a.findViewById(R.id.et_device_name)).setText("Front door cam");
        // Front door cam, 14 characters, is refused with the max-length toast, while Porch cam, 9
        // characters, passes.
        a.findViewById(R.id.tv_submit4).performClick();
        assertEquals(a.getString(R.string.str_input_device_name_max_length), AppHost.latestToast());
        ((EditText) a.findViewById(R.id.et_device_name)).setText("Porch cam");
        a.findViewById(R.id.tv_submit4).performClick();
        AppHost.idleUntil(a::isFinishing);
        started(MainActivity.class);
        assertEquals(a.getString(R.string.str_add_success), AppHost.latestToast());
        // Binding record: account, room, name and config type, which is 1 for the AP wizard.
        assertEquals(StandInServer.SEED_LOGIN + "|Porch|Porch cam|1", host.server.bindingOf(d.deviceNo));
    }

    @Test
    public void apCameraNotFoundOrNeverOnline() throws Exception {
        // No camera has been added yet, so the search on the device's hotspot ends in the
        // no-device dialog.
        phoneOn("AI-M-5E");
        CameraAddActivity a = open(CameraAddActivity.class, new Intent(app, CameraAddActivity.class)
                .putExtra("DEVICE_TYPE", "").putExtra("CONFIG_TYPE", "1"));
        a.findViewById(R.id.tv_submit).performClick();
        a.findViewById(R.id.tv_submit2).performClick();
        AppHost.idleUntil(() -> a.getString(R.string.str_no_search_device).equals(dialogText()));
        answer(BUTTON_POSITIVE);

        // Added with online false: no listener is set, so the server never sees this camera online
        // after it is sent a Wi-Fi.
        onHotspot(host.server.spareDevices().get(1), false);
        a.findViewById(R.id.tv_submit2).performClick();
        AppHost.idleUntil(() -> a.findViewById(R.id.lly_wifi).isShown());
        clickItem(a.findViewById(R.id.listView), 1);
        a.findViewById(R.id.tv_submit3).performClick();
        answer(BUTTON_POSITIVE);
        // Idles 181 seconds, one past the 180 s countdown, after which the wizard finishes and
        // opens the fail screen.
        idleFor(181);
        AppHost.idleUntil(a::isFinishing);
        CloudCameraAddDeviceFailActivity fail = next(CloudCameraAddDeviceFailActivity.class);
        assertEquals(a.getString(R.string.str_configure_internet_failure), text(fail, R.id.tv_user));
        // Tapping the fail screen's background reopens the AP wizard with config type 1.
        fail.findViewById(R.id.im_background).performClick();
        assertEquals("1", started(CameraAddActivity.class).getStringExtra("CONFIG_TYPE"));
    }

    @Test
    public void soundBoxWizardBindsTheBox() throws Exception {
        // The password saved for HomeWiFi is refilled into both fields when the Wi-Fi step shows.
        DataUtil.saveWifiPassword(app, "HomeWiFi", "secret123");
        StandInServer.DeviceInfo d = host.server.spareDevices().get(0);
        SimulatedCamera box = onHotspot(d, true);
        phoneOn("AI-M-04");
        SoundAddActivity a = open(SoundAddActivity.class, new Intent(app, SoundAddActivity.class));
        a.findViewById(R.id.tv_submit).performClick();
        a.findViewById(R.id.tv_submit2).performClick();
        AppHost.idleUntil(() -> a.findViewById(R.id.lly_wifi).isShown());
        assertEquals("HomeWiFi", text(a, R.id.et_account));
        assertEquals("secret123", text(a, R.id.et_pwd));
        // The refilled name is not enough: the network must be picked from the box's list.
        a.findViewById(R.id.tv_submit3).performClick();
        assertEquals(a.getString(R.string.str_manual_wifi_tips), AppHost.latestToast());
        // Item 1 of the box's list is Guest; once it is picked, submit goes on to the confirm
        // dialog.
        clickItem(a.findViewById(R.id.listView), 1);
        assertEquals("Guest", text(a, R.id.et_account));
        a.findViewById(R.id.tv_submit3).performClick();
        answer(BUTTON_POSITIVE);
        AppHost.idleUntil(() -> "Guest".equals(box.getWifiSsid()));
        tickUntil(() -> a.findViewById(R.id.lly_step4).isShown());
        AppHost.idleUntil(() -> "Default room".equals(text(a, R.id.tv_select_room)));
        a.findViewById(R.id.tv_submit4).performClick();
        AppHost.idleUntil(a::isFinishing);
        started(MainActivity.class);
        // The box is bound to the default room under the str_ai_sound name with config type 1.
        assertEquals(StandInServer.SEED_LOGIN + "|Default room|" + a.getString(R.string.str_ai_sound) + "|1",
                host.server.bindingOf(d.deviceNo));
    }
}
