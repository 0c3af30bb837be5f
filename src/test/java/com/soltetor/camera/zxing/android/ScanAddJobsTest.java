package com.soltetor.camera.zxing.android;

import static com.soltetor.camera.AddFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.soltetor.camera.AppHost;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.Camera4GAddOneActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraAddDeviceFailActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraConnectionDeviceActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraConnectionSucceedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/** The scanner: a device QR from the album, then connect, bind or the fail screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanAddJobsTest {
    private AppHost host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        host = begin();
        app = app();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        end(host);
    }

    /**
     * Every scanner is opened with CONFIG_TYPE "3"; only the model in DEVICE_TYPE differs between
     * calls.
     */
    private CaptureActivity scanner(String model) {
        return open(CaptureActivity.class, new Intent(app, CaptureActivity.class)
                .putExtra("DEVICE_TYPE", model).putExtra("CONFIG_TYPE", "3"));
    }

    /** Picks an album photo of a QR code holding text. */
    private void fromAlbum(CaptureActivity scanner, String text) throws Exception {
        // receiveResult needs the intent that was started, so the click must first have started an
        // ACTION_PICK intent; the generated image's file URI is returned as the chosen photo.
        scanner.findViewById(R.id.picture_qr_selector).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(qrImage(text))));
    }



    @Test
    public void albumQrOfAnOnlineCameraConnectsAndBinds() throws Exception {
        // Sets the flash modes on this Parameters object before the scanner opens; the flash
        // assertions below read this same object.
        Camera probe = Camera.open();
        Camera.Parameters flash = probe.getParameters();
        shadowOf(flash).setSupportedFlashModes("off", "torch");
        probe.release();
        CaptureActivity scanner = scanner("s20");
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // Robolectric's fake holder does not create a surface by itself, so each registered
        // callback gets surfaceCreated by hand before the lamp clicks.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        scanner.findViewById(R.id.electric_lamp).performClick();
        assertEquals("torch", flash.getFlashMode());
        scanner.findViewById(R.id.electric_lamp).performClick();
        assertEquals("off", flash.getFlashMode());

        StandInServer.DeviceInfo d = host.server.spareDevices().get(2);
        fromAlbum(scanner, d.serial);
        nextWhenStarted(CloudCameraConnectionDeviceActivity.class);
        // Starting the connection screen finishes the scanner.
        assertTrue(scanner.isFinishing());
        nextAfterTicks(CloudCameraConnectionSucceedActivity.class);
        // The expected binding joins the seed login, the room, the localized network camera name
        // followed by S20 for model s20, and 3, separated by "|".
        assertEquals(StandInServer.SEED_LOGIN + "|Default room|" + scanner.getString(R.string.network_camera) + "S20|3",
                host.server.bindingOf(d.deviceNo));
    }

    @Test
    public void otherCodesAndUnknownDevicesAreRefused() throws Exception {
        CaptureActivity scanner = scanner("s82");
        // A text that is not a device serial only shows the qr_error toast and starts nothing.
        fromAlbum(scanner, "not-a-serial");
        AppHost.idleUntil(() -> scanner.getString(R.string.qr_error).equals(AppHost.latestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The server knows no device with this serial, so the fail screen starts without the
        // connection screen; its background click opens the 4G add screen with the scanner's
        // model.
        fromAlbum(scanner, "ZZ0100000009X");
        CloudCameraAddDeviceFailActivity fail = nextWhenStarted(CloudCameraAddDeviceFailActivity.class);
        assertEquals("No device has this serial number", text(fail, R.id.tv_user));
        fail.findViewById(R.id.im_background).performClick();
        assertEquals("s82", started(Camera4GAddOneActivity.class).getStringExtra("DEVICE_TYPE"));

        // Bound to another account and offline: not reset, so not added, and the reason shows.
        StandInServer.DeviceInfo card = host.server.spareDevices().get(1);
        // The card stays bound elsewhere for the rest of the test, so both scans of it below end
        // on the fail screen.
        host.server.bindElsewhere(card.deviceNo);
        host.server.setDeviceOnline(card.deviceNo, false);
        fromAlbum(scanner("s20"), card.serial);
        assertEquals("This device is already bound to another account",
                text(nextWhenStarted(CloudCameraAddDeviceFailActivity.class), R.id.tv_user));
        // Online, it is connected to, and the bind is refused (1008).
        host.server.setDeviceOnline(card.deviceNo, true);
        fromAlbum(scanner("s20"), card.serial);
        nextWhenStarted(CloudCameraConnectionDeviceActivity.class);
        fail = nextAfterTicks(CloudCameraAddDeviceFailActivity.class);
        assertEquals("MAC:" + card.deviceNo, text(fail, R.id.tv_mac));
        assertEquals("This device is already bound to another account", text(fail, R.id.tv_user));
        // The refused bind leaves the other account's binding in place.
        assertTrue(host.server.bindingOf(card.deviceNo).startsWith("owner"));

        // Offline and never bound: added at once.
        StandInServer.DeviceInfo cloud = host.server.spareDevices().get(2);
        // Spare device 2 is not the card bound elsewhere; even offline it skips the connection
        // screen and is bound at once.
        host.server.setDeviceOnline(cloud.deviceNo, false);
        fromAlbum(scanner("s20"), cloud.serial);
        nextWhenStarted(CloudCameraConnectionSucceedActivity.class);
        assertTrue(host.server.bindingOf(cloud.deviceNo).endsWith("|3"));
    }
}
