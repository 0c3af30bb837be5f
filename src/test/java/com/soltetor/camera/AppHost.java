package com.soltetor.camera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetor.camera.login.activity.LoginActivity;
import com.syveren.common.util.AccountUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.camera.SimulatedCamera;
import standin.server.StandInServer;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * What the app reaches outside itself, for the tests and the start: a seeded stand-in server that
 * the app is pointed at (backend.url), the seeded devices registered with the simulated camera, and
 * SmartConfig sending to this machine (smartconfig.host).
 */
public final class AppHost {
    public final StandInServer server;

    private AppHost(StandInServer server) {
        this.server = server;
    }

    public static AppHost start() throws IOException {
        // Port 0 lets the system pick a free port, and baseUrl() carries the chosen one.
        StandInServer server = StandInServer.start(0);
        // Clearing first keeps cameras from an earlier test out of this one.
        SimulatedCamera.clear();
        for (StandInServer.DeviceInfo d : server.seededDevices()) {
            SimulatedCamera.add(d.uid, d.password, d.deviceNo, d.pid, false);
        }
        // Spare devices are registered with the camera as well as the seeded ones.
        for (StandInServer.DeviceInfo d : server.spareDevices()) {
            SimulatedCamera.add(d.uid, d.password, d.deviceNo, d.pid, false);
        }
        // Set before any screen starts. stop() clears both properties again.
        System.setProperty("backend.url", server.baseUrl());
        System.setProperty("smartconfig.host", "127.0.0.1");
        return new AppHost(server);
    }

    public void stop() {
        System.clearProperty("backend.url");
        System.clearProperty("smartconfig.host");
        SimulatedCamera.clear();
        server.stop();
    }

    /** Logs the seed user in through the login screen, as a user does. */
    public static void logIn() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_account)).setText(StandInServer.SEED_LOGIN);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(StandInServer.SEED_PASSWORD);
        login.findViewById(R.id.tv_login).performClick();
        // Waits until the account is marked logged in, then closes the login screen.
        idleUntil(() -> AccountUtil.getInstance().isLogin(login));
        controller.pause().stop().destroy();
    }

    /** Runs the main looper until the condition holds (replies come from other threads), or fails. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 2000 rounds with 10 ms sleeps, about 20 s of real time. Main-looper time does not
        // move, so timers do not fire.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The text of the latest toast, a plain one or one with its own TextView; null if none. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A toast with its own TextView has its text read from that view; a plain one's text comes
        // from the shadow.
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
