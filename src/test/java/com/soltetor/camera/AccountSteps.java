package com.soltetor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.app.Application;
import android.webkit.WebView;

import com.soltetor.camera.login.activity.LoginActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

/** Base of the account and "My" job tests: the stand-in server, and steps (following screens, typing, tapping). */
public abstract class AccountSteps {
    protected AppHost host;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        // UTC and US locale make dates and texts come out the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh server and camera, and stopHost clears the system properties they
        // set.
        host = AppHost.start();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    protected AccountInfo account() {
        return AccountUtil.getInstance().getAccountInfo(app);
    }

    protected boolean loggedIn() {
        return AccountUtil.getInstance().isLogin(app);
    }

    public static String loadedUrl(Activity page) {
        // The shadow records the last URL the web view was told to load. Nothing is rendered.
        return shadowOf((WebView) page.findViewById(R.id.main_webview)).getLastLoadedUrl();
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void awaitToast(String text) throws Exception {
        AppHost.idleUntil(() -> text.equals(AppHost.latestToast()));
    }

    /** The intent the activity started last, leaving out permission prompts; null if none. */
    public static Intent lastStarted(Activity from) {
        Intent intent;
        // Each call takes the most recent intent off the list, so the skipped permission prompts
        // are consumed as well.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** The intent the activity started last, checked to open the given screen. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = lastStarted(from);
        // A null intent compares as null against the class name, so a missing start fails the
        // assertion instead of throwing.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the screen the activity started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // started() consumes the intent, so the same start cannot be opened twice.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Waits until the activity has started the given screen (after a server reply), then opens it. */
    public static <T extends Activity> T awaitNext(Activity from, Class<T> type) throws Exception {
        AppHost.idleUntil(() -> {
            // Peeking leaves the intent in place for next() to take.
            Intent last = shadowOf(from).peekNextStartedActivity();
            // Intents without a component are skipped, such as permission prompts.
            return last != null && last.getComponent() != null && type.getName().equals(last.getComponent().getClassName());
        });
        return next(from, type);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a control, which must be enabled as for a user's tap. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick runs even on a disabled view, so the check keeps taps to what a user could
        // press.
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Taps the row of a list whose texts include the given title, scrolling down to it. */
    public static void row(ViewGroup list, String title) {
        // Scrolls far up first, so the search starts from the top rows.
        list.scrollBy(0, -10000);
        // The list is scrolled at most ten times, half a screen each, before failing.
        for (int tries = 0; tries < 10; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (holds(list.getChildAt(i), title)) {
                    list.getChildAt(i).performClick();
                    return;
                }
            }
            // Half a screen so that rows overlap between steps and none is skipped.
            list.scrollBy(0, list.getHeight() / 2);
        }
        throw new AssertionError("no row " + title);
    }

    public static boolean holds(View view, String text) {
        // Only a TextView whose whole text equals the title matches. Partial matches do not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Logs an account in through the login screen. */
    public static void logIn(String account, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_account, account);
        type(login, R.id.et_pwd, password);
        click(login, R.id.tv_login);
        // The login screen finishes itself on success, so this waits for that.
        AppHost.idleUntil(login::isFinishing);
    }

    /** Registers an e-mail account on the server as the register screens do: a code, then create. */
    public static void register(AppHost host, String email, String password) throws Exception {
        // Asking for a code makes the server keep one, which lastCode reads back for the create
        // call.
        post(host, "code", "{\"loginName\":\"" + email + "\",\"loginType\":1,\"codeType\":0}");
        // The JSON is built by concatenation, so e-mail and password must not hold quotes or
        // backslashes.
        assertTrue(post(host, "create", "{\"loginName\":\"" + email + "\",\"loginType\":1,\"password\":\""
                + password + "\",\"code\":\"" + host.server.lastCode(email) + "\"}"));
    }

    /** Whether the server takes this account and password. */
    public static boolean serverLogsIn(AppHost host, String account, String password) throws Exception {
        return post(host, "login", "{\"loginName\":\"" + account + "\",\"password\":\"" + password + "\"}");
    }

    private static boolean post(AppHost host, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + "/api/user/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // "\\A" reads the whole body as one token. Success means the body holds "code":200, and an
        // HTTP error status throws from getInputStream.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":200");
    }
}
