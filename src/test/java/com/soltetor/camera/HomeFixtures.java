package com.soltetor.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soltetor.camera.login.activity.LoginActivity;
import com.soltetor.camera.main.activity.MainActivity;
import com.syveren.common.util.AccountUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.server.StandInServer;

/** Test set-up: backend state made through the stand-in server's API, log-ins, lists. */
public final class HomeFixtures {

    private HomeFixtures() {
    }

    /** POSTs JSON to api/{path}; gives the reply's result (code 200 asserted). */
    public static JsonElement api(String token, String path, String json) throws Exception {
        // The base URL comes from the system property backend.url. If it is unset, the URL starts
        // with "null" and the constructor throws MalformedURLException.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("backend.url") + "/api/" + path)
                .openConnection();
        // Setting output turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Registration calls pass null and send no token header.
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // A non-2xx HTTP status makes getInputStream throw, before the code check is reached.
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter reads the whole body as one token. An empty body throws
            // NoSuchElementException.
            JsonObject reply = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getAsJsonObject();
            // The JSON code field decides success, not the HTTP status. A reply without a code
            // throws NullPointerException.
            if (reply.get("code").getAsInt() != 200) {
                throw new AssertionError(path + ": " + reply);
            }
            return reply.get("result");
        }
    }

    /** As the logged-in app user. */
    public static JsonElement api(String path, String json) throws Exception {
        // Uses the token of the account the app has saved.
        return api(AccountUtil.getInstance().getToken(RuntimeEnvironment.getApplication()), path, json);
    }

    /** The tid of a result, or of a result list's first item. */
    public static long tid(JsonElement result) {
        // An empty result list throws IndexOutOfBoundsException.
        JsonElement o = result.isJsonArray() ? result.getAsJsonArray().get(0) : result;
        return o.getAsJsonObject().get("tid").getAsLong();
    }

    /** Registers an account (password "secret1"); gives its user id. */
    public static long newUser(AppHost host, String account) throws Exception {
        // The code has to be requested first: the server records it and lastCode reads it back for
        // create.
        api(null, "user/code", "{\"loginName\":\"" + account + "\",\"codeType\":0}");
        // The account is put into the JSON as is, so it must not contain quotes or backslashes.
        return tid(api(null, "user/create", "{\"loginName\":\"" + account + "\",\"password\":\"secret1\",\"code\":\""
                + host.server.lastCode(account) + "\"}"));
    }

    /** Logs an account in through the login screen. */
    public static void logIn(String account, String password) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        enter(login, R.id.et_pwd, password, R.id.tv_login);
        // The login screen finishes only after a successful login.
        AppHost.idleUntil(login::isFinishing);
        // Nothing else holds this controller, so it is destroyed here.
        controller.pause().stop().destroy();
    }

    /** The intent of the activity the given one started last; fails if it is another. */
    public static Intent started(Activity from, Class<?> type) {
        // Reading the intent consumes it, so each started activity can be checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        return intent;
    }

    /** That activity, created and resumed. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Types the text into a field and taps the button. */
    public static void enter(Activity activity, int field, String text, int button) {
        ((TextView) activity.findViewById(field)).setText(text);
        click(activity, button);
    }

    /** The main screen once its home tab shows the seed home. */
    public static ActivityController<MainActivity> openMain() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView title = main.get().findViewById(R.id.tv_title);
        // The title is compared with the seed home's name. contentEquals takes the CharSequence
        // directly.
        AppHost.idleUntil(() -> StandInServer.SEED_HOME.contentEquals(title.getText()));
        // Drops the started activities not looked at (e.g. the home tab's permission request).
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    /** Clicks a button of the showing dialog (android.app or support AlertDialog). */
    public static void dialogButton(int which) {
        // Idling first lets a dialog posted by the last action appear.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which)).performClick();
        // Runs the button's handler and what it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void confirm() {
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    public static List<String> rows(Activity activity) {
        return rows((RecyclerView) activity.findViewById(R.id.recyclerView), null);
    }

    /** The titles of a selection list's rows (separators and lines left out); taps the first titled tap. */
    private static List<String> rows(RecyclerView list, String tap) {
        // Lets pending adapter updates lay out before the children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        // Only attached children are seen. Rows scrolled out of view are neither listed nor
        // tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.common_tv_title);
            // Rows without a common_tv_title, such as separators and lines, are skipped.
            if (title != null) {
                titles.add(title.getText().toString());
                if (title.getText().toString().equals(tap)) {
                    list.getChildAt(i).performClick();
                    // Clearing tap means only the first matching row is clicked. Later duplicates
                    // are just listed.
                    tap = null;
                }
            }
        }
        return titles;
    }

    public static void tapRow(RecyclerView list, String title) {
        // Fails when no attached row has that title.
        if (!rows(list, title).contains(title)) {
            throw new AssertionError("no row " + title);
        }
    }

    public static void tapRow(Activity activity, String title) {
        tapRow((RecyclerView) activity.findViewById(R.id.recyclerView), title);
    }
}
