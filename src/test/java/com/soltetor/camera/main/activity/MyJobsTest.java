/*
 * Exercises the main screen and its My tab while the seed user is logged in. Each test builds
 * MainActivity instances through main(), which keeps their controllers in mains so closeMains can
 * take each one down to destroy after the test; shown always points at the newest one. my() and
 * info() chain from a new main screen to the My tab's list and then to the personal information
 * list, where most tests start. Failing requests are produced by setting the backend.url system
 * property to CLOSED, port 1 on the loopback address.
 */
package com.soltetor.camera.main.activity;

import static com.soltetor.camera.AppHost.idleUntil;
import static com.soltetor.camera.AppHost.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soltetor.camera.AccountSteps;
import com.soltetor.camera.AppHost;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.PaypalWebviewActvity;
import com.soltetor.camera.login.activity.LoginActivity;
import com.soltetor.camera.main.fragment.HomeFragment;
import com.soltetor.camera.my.activity.AboutActivity;
import com.soltetor.camera.my.activity.BindPhoneActivity;
import com.soltetor.camera.my.activity.ModifyPwdActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.LocaleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.server.StandInServer;

/** Jobs of the main screen's shell and of the "My" tab, logged in as the seed user. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest extends AccountSteps {
    /**
     * Set as backend.url to make the app's requests fail.
     */
    private static final String CLOSED = "http://127.0.0.1:1";
    /**
     * Every main screen built in a test, so closeMains can destroy each of them.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();
    /**
     * The main screen built last, used where a test must start from the screen a row was tapped
     * on.
     */
    private MainActivity shown;

    @Before
    public void logInSeed() throws Exception {
        AppHost.logIn();
        shadowOf(app).clearNextStartedActivities(); // the login screen's start of the main screen
    }

    @After
    public void closeMains() {
        for (ActivityController<MainActivity> main : mains) {
            main.pause().stop().destroy();
        }
        // isAp is static, so a value set by one test would carry into the next without this reset.
        HomeFragment.isAp = false;
    }

    /** A new main screen, which is also kept as the one shown. */
    private MainActivity main() {
        // Each call adds a controller, so mains.get(0) is the first main screen of the test.
        mains.add(Robolectric.buildActivity(MainActivity.class).setup());
        shown = mains.get(mains.size() - 1).get();
        return shown;
    }

    /** A new main screen on its "My" tab: the tab's list. */
    private ViewGroup my() {
        MainActivity main = main();
        click(main, R.id.rly_my);
        shadowOf(Looper.getMainLooper()).idle();
        // The My tab's fragment is found under tag "4"; the looper is idled first so the click's
        // fragment change has taken effect.
        return main.getFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.recycleView);
    }

    /** My -> header: the personal information screen's list. */
    private ViewGroup info() {
        ViewGroup my = my();
        // The header row shows the seed user's nickname Demo.
        row(my, "Demo");
        return next((Activity) my.getContext(), InfoActivity.class).findViewById(R.id.recycleView);
    }

    /**
     * Presses the positive button of the latest AlertDialog, which is the confirm step of the exit
     * tests.
     */
    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void updatePanelOnlyInChinaThenDownloadsWithProgress() throws Exception {
        // Version code 2, not forced; the notes hold a literal backslash-n that the panel shows as
        // a line break.
        host.server.publishAppVersion(2, "1.1", "Faster\\nSafer", false);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // Built before the locale switch, this screen never shows the panel, while the one built
        // after it in Chinese does.
        MainActivity english = main();
        LocaleUtils.updateLocale(app, Locale.CHINESE);
        MainActivity chinese = main();
        idleUntil(() -> chinese.findViewById(R.id.rl_download).isShown());
        assertEquals("V1.1", text(chinese, R.id.tv_downlaod_version));
        assertEquals("Faster\nSafer", text(chinese, R.id.tv_download_context));
        assertFalse(english.findViewById(R.id.rl_download).isShown());

        click(chinese, R.id.ly_downlaod_btn);
        // Without install permission the download button only opens the unknown-sources setting.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, lastStarted(chinese).getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        click(chinese, R.id.ly_downlaod_btn);
        // Cancelling hides the panel but the download carries on in the background until the
        // progress reads 100%.
        click(chinese, R.id.im_download_cancel_btn);
        assertEquals(str(R.string.backstage_download), latestToast());
        assertFalse(chinese.findViewById(R.id.rl_download).isShown());
        idleUntil(() -> "100%".equals(text(chinese, R.id.tv_progress)));

        host.server.publishAppVersion(3, "1.2", "Must have", true);
        MainActivity forced = main();
        idleUntil(() -> forced.findViewById(R.id.rl_download).isShown());
        // With the forced flag the panel offers no cancel button.
        assertEquals(View.GONE, forced.findViewById(R.id.im_download_cancel_btn).getVisibility());
    }

    @Test
    public void backTwiceLeavesAndAppExitSendsALoggedInUserToLogin() throws Exception {
        MainActivity main = main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns; the second finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(str(R.string.str_sys_exit_notice), latestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        // Destroyed here and removed, so closeMains will not destroy it a second time.
        mains.remove(0).pause().stop().destroy();

        MainActivity other = main();
        // The appExit event logs the user out and makes the screen start a new MainActivity with a
        // quit intent.
        EventManager.getInstance().notify(null, "appExit");
        Intent quit = started(other, MainActivity.class);
        assertFalse(AccountUtil.getInstance().isLogin(app));
        // After the removal mains.get(0) is other itself, which gets the quit intent and then
        // starts the login screen and finishes.
        mains.get(0).newIntent(quit);
        started(other, LoginActivity.class);
        assertTrue(other.isFinishing());
        // Sent again with nobody logged in, the event starts no screen.
        EventManager.getInstance().notify(null, "appExit");
        assertEquals(null, lastStarted(other));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromAlbumIsCroppedUploadedAndShown() throws Exception {
        ViewGroup rows = info();
        InfoActivity info = (InfoActivity) rows.getContext();
        row(rows, str(R.string.str_head));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertEquals(storage, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(storage);
        // The grant is delivered by calling the callback directly with request code 4.
        info.onRequestPermissionsResult(4, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album pick returns a blue image.
        File picked = jpeg(new File(app.getCacheDir(), "picked.jpg"), Color.BLUE);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop request names the picked file and asks for 600 pixels across.
        assertEquals(600, crop.getIntExtra("outputX", 0));
        // A red image is written where the crop intent asks for its output, as a cropping app
        // would.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Once uploaded, the stored portrait is a URL on host.server.
        idleUntil(() -> String.valueOf(account().getPortrait()).startsWith(host.server.baseUrl()));
        assertEquals(str(R.string.str_modify_success), latestToast());
        ImageView head = rows.getChildAt(0).findViewById(R.id.iv_icon);
        // A red, not blue, centre shows the cropped file is displayed rather than the picked one.
        idleUntil(() -> head.getDrawable() instanceof BitmapDrawable && Color.red(centre(head)) > 200);
        assertTrue(Color.blue(centre(head)) < 60);
    }

    private static File jpeg(File file, int color) throws Exception {
        // A 600 by 600 image in one colour, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The centre pixel of the displayed bitmap, where JPEG edge effects do not reach.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void nicknameChangesOnceAndShowsInTheHeader() throws Exception {
        ViewGroup rows = info();
        // The seed user has no phone, so the info list has no phone row.
        assertFalse(holds(rows, str(R.string.phone_number)));
        row(rows, str(R.string.str_nick_name));
        ModifyInfoActivity modify = next((Activity) rows.getContext(), ModifyInfoActivity.class);
        // Submitting the unchanged name is refused.
        click(modify, R.id.tv_submit);
        assertEquals(str(R.string.str_nickname_modify_is_same), latestToast());
        type(modify, R.id.et_value, "A name far longer than twenty");
        // Input is capped at twenty characters: the long name keeps "A name far longer th".
        assertEquals("A name far longer th", text(modify, R.id.et_value));
        type(modify, R.id.et_value, "Dora");
        click(modify, R.id.tv_submit);
        idleUntil(modify::isFinishing);
        assertEquals(str(R.string.str_modify_success), latestToast());
        // Pausing and resuming the first main screen makes it reload its header.
        mains.get(0).pause().resume();
        assertTrue(holds(shown.findViewById(R.id.recycleView), "Dora"));
    }

    @Test
    public void passwordChangeChecksTheFieldsThenLogsOut() throws Exception {
        ViewGroup rows = info();
        row(rows, str(R.string.str_modify_login_pwd));
        ModifyPwdActivity modify = next((Activity) rows.getContext(), ModifyPwdActivity.class);
        String old = StandInServer.SEED_PASSWORD;
        // The cases run in order on the same screen and only the last is valid, so the screen
        // stays open for each earlier one.
        String[][] cases = {{old, "newpass1", "newpass2", str(R.string.str_new_pwd_and_again_new_pwd_not_same)},
                {old, old, old, str(R.string.str_new_pwd_and_old_pwd_same)},
                {"notmine1", "newpass1", "newpass1", "The old password is wrong"},
                {old, "newpass1", "newpass1", str(R.string.str_modify_success)}};
        for (String[] c : cases) {
            type(modify, R.id.et_old_pwd, c[0]);
            type(modify, R.id.et_new_pwd, c[1]);
            type(modify, R.id.et_new_pwd_again, c[2]);
            click(modify, R.id.tv_submit);
            awaitToast(c[3]);
        }
        assertTrue(modify.isFinishing());
        // A successful change finishes the screen, logs out and restarts main with EXTRA_APP_QUIT.
        assertTrue(started(modify, MainActivity.class).getBooleanExtra("EXTRA_APP_QUIT", false));
        assertFalse(AccountUtil.getInstance().isLogin(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myQrCodeHoldsTheUserId() throws Exception {
        ViewGroup rows = info();
        row(rows, str(R.string.str_my_qr));
        MyQrActivity qr = next((Activity) rows.getContext(), MyQrActivity.class);
        assertEquals("Demo", text(qr, R.id.tv_name));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        // All pixels are copied out for ZXing, which decodes the code from them and must yield the
        // user id.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals(account().getUserId(), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }

    @Test
    public void remindSwitchIsSavedAndKeptOnError() throws Exception {
        row(my(), str(R.string.str_family_remind));
        RemindActivity remind = next(shown, RemindActivity.class);
        Switch sw = remind.findViewById(R.id.sw_remove_alarm_all_weight);
        // The remind switch starts on.
        assertTrue(sw.isChecked());
        sw.setChecked(false);
        idleUntil(() -> account().getNotice() == 0);
        assertEquals(str(R.string.str_modify_success), latestToast());
        // A new remind screen reads the saved value and shows it off.
        assertFalse(((Switch) open(RemindActivity.class)
                .findViewById(R.id.sw_remove_alarm_all_weight)).isChecked());

        // With the backend unreachable the change fails, yet the switch keeps the user's setting
        // and the stored notice stays 0.
        System.setProperty("backend.url", CLOSED);
        sw.setChecked(true);
        awaitToast(str(R.string.str_submit_failure));
        assertTrue(sw.isChecked());
        assertEquals(0, account().getNotice());
    }

    @Test
    public void languageIsAppliedAndKeptAndPicksTheFaqPage() throws Exception {
        ViewGroup my = my();
        MainActivity main = shown;
        row(my, str(R.string.str_feedback));
        // The feedback row opens the English FAQ page.
        assertEquals("https://www.vendor.example/app/faq/en.html", loadedUrl(next(main, PaypalWebviewActvity.class)));
        // In AP mode the language row only toasts and starts nothing.
        HomeFragment.isAp = true;
        row(my, str(R.string.str_language));
        assertEquals(str(R.string.str_device_ap_tips), latestToast());
        assertEquals(null, lastStarted(main));
        HomeFragment.isAp = false;
        row(my, str(R.string.str_language));
        LanguageActivity language = next(main, LanguageActivity.class);
        row(language.findViewById(R.id.recyclerView), str(R.string.str_language_zh));
        // Choosing Chinese stores zh and restarts main with CLEAR_TASK.
        assertTrue((started(language, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("zh", LocaleUtils.getUserLocale(app).getLanguage());

        // After the restart the texts come from values-zh.
        ViewGroup again = my();
        MainActivity restarted = shown;
        // The My tab's first child is its label, now in Chinese.
        assertEquals("我的", ((TextView) ((ViewGroup) restarted.findViewById(R.id.rly_my)).getChildAt(0)).getText().toString());
        row(again, "帮助与反馈");
        assertEquals("https://www.vendor.example/app/faq/zh.html", loadedUrl(next(restarted, PaypalWebviewActvity.class)));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        row(my(), str(R.string.str_about));
        assertEquals("Version 1.0", text(next(shown, AboutActivity.class), R.id.tv_name));
    }

    @Test
    public void exitAsksThenLogsOutOnTheServer() throws Exception {
        ViewGroup my = my();
        MainActivity main = shown;
        // Kept so the test can restore the working backend for the second attempt.
        String backend = System.getProperty("backend.url");
        System.setProperty("backend.url", CLOSED);
        row(my, str(R.string.str_exit));
        confirmDialog();
        // A failed logout request keeps the user logged in.
        awaitToast(str(R.string.str_logout_failure));
        assertTrue(AccountUtil.getInstance().isLogin(app));

        System.setProperty("backend.url", backend);
        row(my, str(R.string.str_exit));
        confirmDialog();
        idleUntil(() -> !AccountUtil.getInstance().isLogin(app));
        // A successful logout restarts main with EXTRA_APP_QUIT.
        assertTrue(started(main, MainActivity.class).getBooleanExtra("EXTRA_APP_QUIT", false));
    }

    @Test
    public void bindPhoneScreenBindsThenUnbinds() throws Exception {
        String phone = "13800000001";
        // Each pair gives the submit button's label and the success toast: bind first, then
        // unbind.
        int[][] steps = {{R.string.str_bind, R.string.str_bind_phone_success}, {R.string.str_unbound, R.string.str_unbind_phone_success}};
        for (int[] step : steps) {
            BindPhoneActivity screen = open(BindPhoneActivity.class);
            assertEquals(str(step[0]), text(screen, R.id.tv_submit));
            // Only typed into while enabled; the unbind pass still reads its code under the same
            // phone.
            if (screen.findViewById(R.id.et_account).isEnabled()) {
                type(screen, R.id.et_account, phone);
            }
            click(screen, R.id.tv_send);
            idleUntil(() -> host.server.lastCode(phone) != null);
            type(screen, R.id.et_code, host.server.lastCode(phone));
            click(screen, R.id.tv_submit);
            idleUntil(screen::isFinishing);
            assertEquals(str(step[1]), latestToast());
        }
        // After unbinding the account's phone is an empty string.
        assertEquals("", account().getPhone());
    }
}
