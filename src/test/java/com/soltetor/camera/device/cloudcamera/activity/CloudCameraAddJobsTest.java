/*
 * Walks the cloud camera provisioning screens under native graphics, which the QR test needs so it
 * can decode the real pixels of the shown bitmap. setUp puts the phone on HomeWiFi before each
 * test, and spareCamera takes spare device 2 offline with a listener that sets it online again.
 * setout opens the setout guide for a model and config type, and wifiScreen goes from there on to
 * the Wi-Fi connection screen. Success is read from the server's binding string, whose last field
 * is the config type: 2 for SmartConfig, 3 for serial entry and 4 for the QR path.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.soltetor.camera.AddFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltetor.camera.AppHost;
import com.soltetor.camera.R;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.zxing.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.camera.SimulatedCamera;
import standin.server.StandInServer;

/** Cloud camera provisioning: setout guide, 4G guide, serial entry, SmartConfig, Wi-Fi QR, fail screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudCameraAddJobsTest {
    private AppHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        host = begin();
        app = app();
        // Each test starts with the phone on HomeWiFi, the SSID that the Wi-Fi screen refills and
        // that the QR carries.
        phoneOn("HomeWiFi");
    }

    @After
    public void tearDown() {
        end(host);
    }

    private CloudCameraSetoutActivity setout(String model, String configType) {
        // model may be null, as the plain guide check passes it.
        return open(CloudCameraSetoutActivity.class, new Intent(app, CloudCameraSetoutActivity.class)
                .putExtra("DEVICE_TYPE", model).putExtra("CONFIG_TYPE", configType));
    }

    /** The spare cloud camera, off the cloud until it takes a Wi-Fi. */
    private StandInServer.DeviceInfo spareCamera() {
        StandInServer.DeviceInfo d = host.server.spareDevices().get(2);
        // Offline first, so that the device is online again only through the listener, once a
        // simulated camera calls it.
        host.server.setDeviceOnline(d.deviceNo, false);
        SimulatedCamera.setListener(c -> host.server.setDeviceOnline(c.getDeviceNo(), true));
        return d;
    }

    /** From the setout guide of model with config type to the connection screen. */
    private CloudCameraConnectionWifiActivity wifiScreen(String model, String configType) {
        // With Wi-Fi on, the guide's lamp button opens the connection screen.
        setout(model, configType).findViewById(R.id.btn_indicator_lamp_glint).performClick();
        return next(CloudCameraConnectionWifiActivity.class);
    }



    @Test
    public void setoutGuideShowsTheModelAndLeadsOn() throws Exception {
        // Each model shows its own box and animates its own red light, while the generic rl_im
        // stays hidden.
        String[] models = {"s20", "s95", "s93", "s81", "t10"};
        int[] boxes = {R.id.rl_im_s20, R.id.rl_im_s95, R.id.rl_im_s93, R.id.rl_im_s81, R.id.rl_im_t10};
        int[] lights = {R.id.im_cloud_camera_red_s20, R.id.im_cloud_camera_red_s95, R.id.im_cloud_camera_red_s93,
                R.id.im_cloud_camera_red_s81, R.id.im_cloud_camera_red_t10};
        for (int i = 0; i < models.length; i++) {
            CloudCameraSetoutActivity s = setout(models[i], "2");
            assertFalse(s.findViewById(R.id.rl_im).isShown());
            assertTrue(s.findViewById(boxes[i]).isShown());
            assertNotNull(s.findViewById(lights[i]).getAnimation());
        }
        // t11 with type 3 shows the blue light, no animated red light, and a tips line that opens
        // a dialog; with camera permission granted, the lamp button opens the scanner carrying the
        // model.
        CloudCameraSetoutActivity t11 = setout("t11", "3");
        assertTrue(t11.findViewById(R.id.im_cloud_camera_blue_t10).isShown());
        assertNull(t11.findViewById(R.id.im_cloud_camera_red_t10).getAnimation());
        assertEquals(t11.getString(R.string.pilot_light_not_light), text(t11, R.id.tv_operation_tips));
        t11.findViewById(R.id.tv_operation_tips).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        t11.findViewById(R.id.btn_indicator_lamp_glint).performClick();
        assertEquals("t11", started(CaptureActivity.class).getStringExtra("DEVICE_TYPE"));

        // Wi-Fi off: the first tap only turns it on.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        CloudCameraSetoutActivity plain = setout(null, "2");
        // A null model uses the generic red light.
        assertNotNull(plain.findViewById(R.id.im_cloud_camera_red).getAnimation());
        plain.findViewById(R.id.btn_indicator_lamp_glint).performClick();
        assertTrue(wifi.isWifiEnabled());
        // The first tap only enables Wi-Fi and starts nothing; the second tap opens the connection
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        plain.findViewById(R.id.btn_indicator_lamp_glint).performClick();
        started(CloudCameraConnectionWifiActivity.class);
    }

    @Test
    public void fourGGuideTicksThreeStepsInOrderThenScans() {
        Camera4GAddOneActivity g = open(Camera4GAddOneActivity.class, new Intent(app,
                Camera4GAddOneActivity.class).putExtra("DEVICE_TYPE", "s82").putExtra("CONFIG_TYPE", "3"));
        // The three step lines, then the scan button.
        int[] steps = {R.id.tv_context_one, R.id.tv_context_two, R.id.tv_context_three, R.id.btn_4g_add_one};
        // At step i only steps[i] is enabled; for example, at i = 1 the second line is on and the
        // first, the third and the button are off, and clicking it moves on.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                assertEquals(j == i, g.findViewById(steps[j]).isEnabled());
            }
            g.findViewById(steps[i]).performClick();
        }
        // After the third click the button is enabled and, with camera permission, opens the
        // scanner and finishes the guide.
        assertTrue(g.findViewById(R.id.btn_4g_add_one).isEnabled());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        g.findViewById(R.id.btn_4g_add_one).performClick();
        assertEquals("s82", started(CaptureActivity.class).getStringExtra("DEVICE_TYPE"));
        assertTrue(g.isFinishing());
    }

    @Test
    public void serialEntryFindsThenBindsOrFails() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open(CaptureActivity.class, new Intent(app, CaptureActivity.class)
                .putExtra("DEVICE_TYPE", "s20").putExtra("CONFIG_TYPE", "3"))
                .findViewById(R.id.enter_code_scan).performClick();
        CloudCameraEnterDeviceSerialNumberActivity e = next(CloudCameraEnterDeviceSerialNumberActivity.class);
        EditText serial = e.findViewById(R.id.serial_number);
        View confirm = e.findViewById(R.id.btn_serial_number_confirm);
        // Ten characters leave confirm disabled and thirteen enable it, but that serial matches no
        // device, so the fail screen shows the no-device text.
        serial.setText("ZZ01000000");
        assertFalse(confirm.isEnabled());
        serial.setText("ZZ0100000009X");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals("No device has this serial number", text(nextWhenStarted(CloudCameraAddDeviceFailActivity.class), R.id.tv_user));

        // The spare camera is bound through serial entry to the default room with config type 3.
        StandInServer.DeviceInfo cloud = spareCamera();
        serial.setText(cloud.serial);
        confirm.performClick();
        nextWhenStarted(CloudCameraConnectionSucceedActivity.class);
        String name = e.getString(R.string.network_camera) + "S20";
        assertEquals(StandInServer.SEED_LOGIN + "|Default room|" + name + "|3", host.server.bindingOf(cloud.deviceNo));

        // Device 1, bound to another account and offline, makes the fail screen show its MAC and
        // the entry screen finish.
        StandInServer.DeviceInfo card = host.server.spareDevices().get(1);
        host.server.bindElsewhere(card.deviceNo);
        host.server.setDeviceOnline(card.deviceNo, false);
        serial.setText(card.serial);
        confirm.performClick();
        CloudCameraAddDeviceFailActivity fail = nextWhenStarted(CloudCameraAddDeviceFailActivity.class);
        assertEquals("MAC:" + card.deviceNo, text(fail, R.id.tv_mac));
        assertTrue(e.isFinishing());
    }

    @Test
    public void smartConfigAddsTheCameraThatHeardTheWifi() throws Exception {
        StandInServer.DeviceInfo d = spareCamera();
        // The simulated camera starts listening before the app sends, so the packets from the
        // connecting step can reach it.
        SimulatedCamera.get(d.uid).listenSmartConfig(10000);
        DataUtil.saveWifiPassword(app, "HomeWiFi", "secret123");
        CloudCameraConnectionWifiActivity w = wifiScreen("s20", "2");
        assertEquals("HomeWiFi", text(w, R.id.et_wifi_name));
        assertEquals("secret123", text(w, R.id.et_wifi_pwd));
        ((EditText) w.findViewById(R.id.et_wifi_name)).setText("");
        // An empty name gives the manual Wi-Fi tip and goes nowhere; with the name typed back in,
        // next opens the connecting screen.
        w.findViewById(R.id.btn_next_step).performClick();
        assertEquals(w.getString(R.string.str_manual_wifi_tips), AppHost.latestToast());
        ((EditText) w.findViewById(R.id.et_wifi_name)).setText("HomeWiFi");
        w.findViewById(R.id.btn_next_step).performClick();
        CloudCameraConnectionDeviceActivity c = next(CloudCameraConnectionDeviceActivity.class);
        AppHost.idleUntil(() -> c.getString(R.string.networing_context_prompt).equals(text(c, R.id.tv_network_connection_hint)));
        // The packets go out in real time; the 180 s countdown runs on the test's clock.
        AppHost.idleUntil(() -> "HomeWiFi".equals(SimulatedCamera.get(d.uid).getWifiSsid()));
        CloudCameraConnectionSucceedActivity ok = nextAfterTicks(CloudCameraConnectionSucceedActivity.class);
        String name = ok.getString(R.string.network_camera) + "S20";
        // The device name is set after the success screen opens, to network_camera followed by the
        // upper-case model, S20, so it is awaited.
        AppHost.idleUntil(() -> name.equals(text(ok, R.id.tv_device_name)));
        assertEquals(StandInServer.SEED_LOGIN + "|Default room|" + name + "|2", host.server.bindingOf(d.deviceNo));
        ok.findViewById(R.id.tv_submit).performClick();
        started(MainActivity.class);
    }

    @Test
    public void smartConfigCancelledOrTimedOut() throws Exception {
        // No spare camera is prepared, so the connecting step can only end by cancelling or by
        // timing out.
        CloudCameraConnectionWifiActivity w = wifiScreen("s20", "2");
        w.findViewById(R.id.btn_next_step).performClick();
        CloudCameraConnectionDeviceActivity c = next(CloudCameraConnectionDeviceActivity.class);
        c.findViewById(R.id.btn_cancel_connections).performClick();
        assertEquals(c.getString(R.string.networing_exit_prompt_context), dialogText());
        // The negative button keeps the connecting screen; the positive one finishes it and goes
        // back to the setout guide with config type 2.
        answer(BUTTON_NEGATIVE);
        assertFalse(c.isFinishing());
        c.findViewById(R.id.btn_cancel_connections).performClick();
        answer(BUTTON_POSITIVE);
        assertTrue(c.isFinishing());
        assertEquals("2", started(CloudCameraSetoutActivity.class).getStringExtra("CONFIG_TYPE"));

        // The Wi-Fi screen is still open, so it starts a second attempt.
        w.findViewById(R.id.btn_next_step).performClick();
        CloudCameraConnectionDeviceActivity timed = next(CloudCameraConnectionDeviceActivity.class);
        // Idles 181 seconds, one past the 180 s countdown, so the screen finishes and the fail
        // screen opens with the failure text and no MAC line.
        idleFor(181);
        assertTrue(timed.isFinishing());
        CloudCameraAddDeviceFailActivity fail = next(CloudCameraAddDeviceFailActivity.class);
        assertEquals(fail.getString(R.string.str_configure_internet_failure), text(fail, R.id.tv_user));
        assertFalse(fail.findViewById(R.id.tv_mac).isShown());
        // Retrying from the fail screen reopens the setout guide with the same model and type.
        fail.findViewById(R.id.im_background).performClick();
        Intent back = started(CloudCameraSetoutActivity.class);
        assertEquals("s20", back.getStringExtra("DEVICE_TYPE"));
        assertEquals("2", back.getStringExtra("CONFIG_TYPE"));
    }

    @Test
    public void wifiQrIsReadByTheCameraWhichReportsBackAndIsBound() throws Exception {
        StandInServer.DeviceInfo d = spareCamera();
        // t10 with type 4 leads to the QR screen instead of the connecting screen.
        CloudCameraConnectionWifiActivity w = wifiScreen("t10", "4");
        ((EditText) w.findViewById(R.id.et_wifi_pwd)).setText("secret123");
        w.findViewById(R.id.btn_next_step).performClick();
        AddCameraDeviceQrActivity q = next(AddCameraDeviceQrActivity.class);
        ImageView qr = q.findViewById(R.id.im_qr);
        // The QR is decoded from the ImageView's bitmap and must carry type WPA, the SSID, the
        // password, a loopback IP and a port.
        String wifiQr = CaptureActivity.QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertTrue(wifiQr, wifiQr.startsWith("WIFI:T:WPA;S:HomeWiFi;P:secret123;IP:127.0.0.1;PORT:"));
        // Tapping the QR shows rl_qr, and rl_im_qr is tapped before the camera scans.
        qr.performClick();
        assertTrue(q.findViewById(R.id.rl_qr).isShown());
        q.findViewById(R.id.rl_im_qr).performClick();
        // The simulated camera is given the decoded text as if it had scanned the screen; the app
        // then waits for the camera to report back.
        SimulatedCamera.get(d.uid).scanWifiQr(wifiQr);
        q.findViewById(R.id.btn_next_step).performClick();
        AppHost.idleUntil(() -> q.getString(R.string.networing_context_prompt).equals(text(q, R.id.tv_network_connection_hint)));
        nextAfterTicks(CloudCameraConnectionSucceedActivity.class);
        // The binding ends in T10 and config type 4.
        assertEquals(StandInServer.SEED_LOGIN + "|Default room|" + q.getString(R.string.network_camera) + "T10|4",
                host.server.bindingOf(d.deviceNo));
    }
}
