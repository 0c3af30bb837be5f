package com.soltetor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.camera.SimulatedCamera;

/** Moving through the add-device screens in tests: the next screen, the phone's Wi-Fi, timers, dialogs. */
public final class AddFlow {
    /**
     * Static and shared by all tests. end() destroys every screen opened here and empties the
     * list.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The screen the app started last must be type; it is opened with that intent. */
    public static <T extends Activity> T next(Class<T> type) {
        return open(type, started(type));
    }

    /** The screen the app started last must be type; its intent, the screen not opened. */
    public static Intent started(Class<?> type) {
        // The application's shadow sees starts from any screen. This call takes the intent off the
        // list.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits (time standing still) for the app to start type, and opens it. */
    public static <T extends Activity> T nextWhenStarted(Class<T> type) throws Exception {
        // Waits for any start. next() then checks the type, so a different screen fails instead of
        // being waited past.
        AppHost.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next(type);
    }

    /** Lets time pass until the app starts type, and opens it. */
    public static <T extends Activity> T nextAfterTicks(Class<T> type) throws Exception {
        // Unlike nextWhenStarted, main-looper time moves on here, so timers and polls fire.
        tickUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next(type);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A stand-in server and camera, the seed user logged in, no screen started yet (time zone UTC). */
    public static AppHost begin() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AppHost host = AppHost.start();
        AppHost.logIn();
        // Drops the starts made while logging in, so the test's first started() sees its own
        // screen.
        shadowOf(app()).clearNextStartedActivities();
        return host;
    }

    /** Closes the opened screens (their P2P tools and timers) and the stand-ins. */
    public static void end(AppHost host) {
        for (ActivityController<?> c : opened) {
            try {
                // A screen that already finished may throw here. That is ignored so the rest still
                // get closed.
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
        SimulatedCamera.setListener(null);
        host.stop();
    }

    /** The phone on the Wi-Fi ssid at 127.0.0.1. */
    public static void phoneOn(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The loopback address makes the phone's Wi-Fi address this machine.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Wi-Fi is also reported as the active, connected network.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /** Lets time pass a second at a time (timers and polls run) until the condition holds. */
    public static void tickUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 simulated seconds. The short sleep lets replies from other threads arrive,
        // and idle() runs what they posted.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the condition still does not hold after the last tick.
        assertEquals(true, condition.call());
    }

    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The message of the latest dialog. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the dialog has no message view.
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps a button of the latest dialog (DialogInterface.BUTTON_*). */
    public static void answer(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the latest (support) list dialog. */
    public static void pickItem(int position) {
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickRow(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Measuring and laying out at 1080x2000 makes the RecyclerView create holders. A position
        // outside the laid-out rows gives null here.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static void clickItem(ListView list, int position) {
        // Passes a real row view built by the adapter, as a tap on the list would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** A PNG of a QR code holding text (a blank picture for null), as a photo in the album. */
    public static File qrImage(String text) throws Exception {
        // new BitMatrix(240) is a 240x240 matrix with no module set, so the picture is all white.
        BitMatrix m = text == null ? new BitMatrix(240) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File f = File.createTempFile("album", ".png");
        // The file is removed when the JVM exits.
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
