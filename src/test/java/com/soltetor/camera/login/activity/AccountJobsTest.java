/*
 * Drives the login area's screens under Robolectric from the first tap to the result: each test
 * opens a screen, types and clicks through helpers inherited from AccountSteps, waits on the main
 * looper with idleUntil or awaitToast, and then checks toasts, the screens started and the account
 * AccountUtil holds. Verification codes are read back from host.server with lastCode, so the right
 * code can only be typed once the send request has reached that server. askCode, enterCode and the
 * password screen run in that order for registration, reset and phone binding. Some tests set the
 * default TimeZone first, and the privacy dialog and account deletion only appear under the China
 * zone.
 */
package com.soltetor.camera.login.activity;

import static com.soltetor.camera.AppHost.idleUntil;
import static com.soltetor.camera.AppHost.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soltetor.camera.AccountSteps;
import com.soltetor.camera.AppHost;
import com.soltetor.camera.R;
import com.soltetor.camera.main.activity.InfoActivity;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.wxapi.WXEntryActivity;
import com.syveren.common.util.AccountUtil;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import standin.server.StandInServer;

/** Account jobs: privacy dialog, login ways, register, reset, bind phone, agreement pages, deletion. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountSteps {
    /**
     * Toast text for a code that does not match, shared by the phone registration and the deletion
     * test so both check the same message.
     */
    private static final String WRONG_CODE = "Wrong verification code";

    /**
     * Used whenever a test needs the login screen to run its start-up checks again, as the privacy
     * test does three times in a row.
     */
    private static LoginActivity login() {
        return open(LoginActivity.class);
    }

    /** On the account screen: types the account, ticks the agreement if asked, and asks for a code. */
    private static void askCode(NewRegisterOrBindingActivity screen, String account, boolean agree) throws Exception {
        type(screen, R.id.et_account, account);
        // The reset flow passes false, while registration and binding pass true because their send
        // step refuses to run with the box unticked.
        if (agree) {
            click(screen, R.id.cb_user_agreement);
        }
        click(screen, R.id.tv_button_operation);
        // The account screen finishes once the code is sent and the code screen has started, so
        // waiting for that lets the caller's next(...) find the code screen.
        idleUntil(screen::isFinishing);
    }

    /** Types a code on the code screen, then a password on the next one and submits it. */
    private static NewSettingPasswordActivity enterCode(EnterConfirmationCodeActivity enter, String code, String password) {
        // The code is only judged after the password is submitted: the phone registration test
        // expects its wrong-code toast after this whole method has run, and then calls it again on
        // the same code screen.
        type(enter, R.id.et_code, code);
        click(enter, R.id.tv_next);
        NewSettingPasswordActivity screen = next(enter, NewSettingPasswordActivity.class);
        type(screen, R.id.et_pwd, password);
        click(screen, R.id.tv_register);
        // Returned so callers can wait on the password screen finishing before checking what it
        // started.
        return screen;
    }

    @Test
    public void privacyDialogInChinaTimeZoneOnlyUntilAgreed() throws Exception {
        // Under Asia/Shanghai the login screen opens with the privacy dialog; the last block of
        // this test moves to Europe/Berlin to show that it no longer appears there.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        LoginActivity first = login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so it can only be closed with its decline or agree button.
        assertFalse(shadowOf(dialog).isCancelable());
        // The text inside the dialog opens the privacy policy page without closing the dialog,
        // which is why the same dialog is used again two lines later.
        dialog.findViewById(R.id.tv_context).performClick();
        UserAgreementActivity page = next(first, UserAgreementActivity.class);
        assertEquals(str(R.string.privacy_policy), text(page, R.id.tv_title));
        assertEquals("https://www.sample-cam.example/en_ys.html", loadedUrl(page));
        // Declining closes the login screen itself and leaves the stored agreement flag false.
        dialog.findViewById(R.id.tv_left_btn).performClick();
        assertTrue(first.isFinishing());
        assertFalse(DataUtil.isAgreePrivacyAgreement(app));

        // Nothing was agreed, so a new login screen shows the dialog again.
        login();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.tv_right_btn).performClick();
        assertFalse(again.isShowing());
        assertTrue(DataUtil.isAgreePrivacyAgreement(app));
        // Once the flag is set, a further login screen adds no dialog: the latest dialog is still
        // the one just dismissed.
        login();
        assertSame(again, ShadowDialog.getLatestDialog());

        // With the flag cleared but the zone moved out of China, no new dialog appears, so the
        // zone check comes before the flag.
        DataUtil.agreePrivacyAgreement(app, false);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        login();
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void accountPrefillEyeWeChatAndFacebookButtons() throws Exception {
        // Logging in and then out leaves the seed login stored, and the login screen puts it into
        // the account field.
        AppHost.logIn();
        AccountUtil.getInstance().logout(app);
        LoginActivity login = login();
        assertEquals(StandInServer.SEED_LOGIN, text(login, R.id.et_account));
        EditText pwd = login.findViewById(R.id.et_pwd);
        // The eye button switches the password field between shown and masked on each click.
        click(login, R.id.iv_see);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.iv_see);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The WeChat button shows its not-installed toast here instead of starting a login.
        click(login, R.id.iv_wechat);
        assertEquals(str(R.string.str_sys_not_wechat), latestToast());
        click(login, R.id.iv_facebook);
        // The Facebook failure toast is posted on the main looper, so the looper has to be idled
        // before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Facebook login is not available on this device", latestToast());
        assertFalse(loggedIn());
    }

    @Test
    public void registerByPhoneAfterAWrongCodeThenByEmail() throws Exception {
        LoginActivity login = login();
        click(login, R.id.tv_register);
        NewRegisterOrBindingActivity register = next(login, NewRegisterOrBindingActivity.class);
        click(register, R.id.tv_service_agreement);
        assertEquals("https://www.sample-cam.example/en_xy.html", loadedUrl(next(register, UserAgreementActivity.class)));
        // After tv_cutover the field takes a phone number: ten digits leave the send button
        // disabled and eleven enable it.
        click(register, R.id.tv_cutover);
        type(register, R.id.et_account, "1390000000");
        assertFalse(register.findViewById(R.id.tv_button_operation).isEnabled());
        type(register, R.id.et_account, "13900000001");
        // With the agreement unticked the send only shows the agreement toast and sends no code.
        click(register, R.id.tv_button_operation);
        assertEquals(str(R.string.user_agreement_toast), latestToast());
        click(register, R.id.cb_user_agreement);
        click(register, R.id.tv_button_operation);
        idleUntil(register::isFinishing);
        assertEquals(str(R.string.str_code_send_success), latestToast());

        EnterConfirmationCodeActivity enter = next(register, EnterConfirmationCodeActivity.class);
        enterCode(enter, "000000", "phone123");
        awaitToast(WRONG_CODE);
        assertFalse(loggedIn());
        // Second try on the same code screen, with the code the server actually recorded for that
        // number.
        NewSettingPasswordActivity right = enterCode(enter, host.server.lastCode("13900000001"), "phone123");
        idleUntil(right::isFinishing);
        started(right, MainActivity.class);
        assertEquals("13900000001", account().getPhone());
        // No country was chosen, so the account gets 86 as its country code.
        assertEquals("86", account().getCountryCode());

        // Only the account is logged out; the first login screen from this test is reused to start
        // the e-mail registration.
        AccountUtil.getInstance().logout(app);
        click(login, R.id.tv_register);
        NewRegisterOrBindingActivity byMail = next(login, NewRegisterOrBindingActivity.class);
        // An address without an @ is refused before any request.
        type(byMail, R.id.et_account, "mail.standin.example");
        click(byMail, R.id.tv_button_operation);
        assertEquals(str(R.string.email_foramt_error), latestToast());
        // Typed in mixed case, yet the code below is read under the lower-cased address and the
        // account is named in lower case, so the address is lower-cased on the way.
        askCode(byMail, "Mail@Standin.example", true);
        NewSettingPasswordActivity password = enterCode(next(byMail, EnterConfirmationCodeActivity.class),
                host.server.lastCode("mail@standin.example"), "mail1234");
        idleUntil(password::isFinishing);
        started(password, MainActivity.class);
        assertTrue(loggedIn());
        assertEquals("mail@standin.example", account().getUserName());
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() throws Exception {
        LoginActivity login = login();
        click(login, R.id.tv_forgot_pwd);
        NewRegisterOrBindingActivity forgot = next(login, NewRegisterOrBindingActivity.class);
        // An unknown account is refused by the server, which is why the toast is awaited rather
        // than read at once.
        type(forgot, R.id.et_account, "nobody@standin.example");
        click(forgot, R.id.tv_button_operation);
        awaitToast("This account is not registered");
        // The seed account exists, so the code goes out; false leaves the agreement box as it is.
        askCode(forgot, StandInServer.SEED_LOGIN, false);
        NewSettingPasswordActivity reset = enterCode(next(forgot, EnterConfirmationCodeActivity.class),
                host.server.lastCode(StandInServer.SEED_LOGIN), "fresh789");
        // A reset logs nobody in: it shows its toast and returns to the login screen, where the
        // new password must then work.
        awaitToast(str(R.string.str_pwd_reset_success));
        started(reset, LoginActivity.class);
        logIn(StandInServer.SEED_LOGIN, "fresh789");
        assertTrue(loggedIn());
    }

    @Test
    public void weChatAccountWithoutPhoneBindsOneThenShowsIt() throws Exception {
        LoginActivity login = login();
        // WeChat's reply to the login's SendAuth request, sent to the app's entry activity as WeChat sends it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-code-1";
        Bundle reply = new Bundle();
        resp.toBundle(reply);
        reply.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = reply;
        // The send produces an intent for WXEntryActivity; the next line reads that intent back
        // with started and builds the activity from it, so its handler receives the reply bundle.
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXEntryActivity.class, started(login, WXEntryActivity.class)).setup();
        // A WeChat account without a phone lands on the bind screen and stays logged out until the
        // phone is bound.
        NewRegisterOrBindingActivity bind = awaitNext(login, NewRegisterOrBindingActivity.class);
        assertFalse(loggedIn());
        assertEquals(str(R.string.bindding_phone), text(bind, R.id.tv_title));
        askCode(bind, "13700000002", true);
        NewSettingPasswordActivity password = enterCode(next(bind, EnterConfirmationCodeActivity.class),
                host.server.lastCode("13700000002"), "wechat12");
        idleUntil(password::isFinishing);
        started(password, MainActivity.class);
        assertEquals(str(R.string.str_bind_phone_success), latestToast());
        assertTrue(loggedIn());
        // The bound phone and the password set during binding now also log in on the server.
        assertTrue(serverLogsIn(host, "13700000002", "wechat12"));

        // The info screen lists the bound phone, and tapping that row starts no screen.
        InfoActivity info = open(InfoActivity.class);
        ViewGroup rows = info.findViewById(R.id.recycleView);
        row(rows, "13700000002");
        assertEquals(null, lastStarted(info));
    }

    @Test
    public void olderRegisterAndResetScreensWorkWhenStarted() throws Exception {
        // The address the code and the account are checked under below, lower case although it is
        // typed in mixed case.
        String mail = "old@standin.example";
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.et_account, "Old@Standin.example");
        click(register, R.id.tv_send);
        // The send button disables itself once the code request succeeds, which is the only sign
        // on this screen to wait for.
        idleUntil(() -> !register.findViewById(R.id.tv_send).isEnabled());
        assertEquals(str(R.string.str_code_send_success), latestToast());
        type(register, R.id.et_pwd, "Older123");
        type(register, R.id.et_code, host.server.lastCode(mail));
        click(register, R.id.tv_register);
        idleUntil(register::isFinishing);
        started(register, MainActivity.class);
        // The password was typed as Older123, but the server check has to pass with older123.
        assertTrue(serverLogsIn(host, mail, "older123"));

        PwdResetActivity reset = open(PwdResetActivity.class);
        // The reset screen comes up filled with the account just registered.
        assertEquals(mail, text(reset, R.id.et_account));
        click(reset, R.id.tv_send);
        // Nothing on the screen changes when the code arrives, so the test waits for the server to
        // record it.
        idleUntil(() -> host.server.lastCode(mail) != null);
        type(reset, R.id.et_pwd, "Renewed9");
        type(reset, R.id.et_code, host.server.lastCode(mail));
        click(reset, R.id.tv_submit);
        idleUntil(reset::isFinishing);
        assertEquals(str(R.string.str_pwd_reset_success), latestToast());
        assertTrue(serverLogsIn(host, mail, "renewed9"));
    }

    @Test
    public void accountDeletionWithCode() throws Exception {
        // Account deletion is offered in the info list only under the China zone, as the last
        // block of this test confirms with UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        AppHost.logIn();
        // The seed account is turned down at the last step, and the fail panel gives the server's
        // reason.
        LogoutConfirmActivity seed = confirmDeletion();
        type(seed, R.id.et_logout_code, host.server.lastCode(StandInServer.SEED_LOGIN));
        click(seed, R.id.tv_button_logout_confirm);
        idleUntil(() -> seed.findViewById(R.id.rl_logout_fail).isShown());
        assertEquals("Remove your devices before deleting the account", text(seed, R.id.tv_message));

        // A fresh account has nothing to remove, so deleting it can succeed.
        register(host, "leaver@standin.example", "leave123");
        logIn("leaver@standin.example", "leave123");
        LogoutConfirmActivity confirm = confirmDeletion();
        assertEquals("leaver@standin.example", text(confirm, R.id.tv_logout_confirm_account));
        type(confirm, R.id.et_logout_code, "000000");
        click(confirm, R.id.tv_button_logout_confirm);
        // A wrong code keeps the confirm panel up so the code can be typed again.
        awaitToast(WRONG_CODE);
        assertTrue(confirm.findViewById(R.id.rl_logout_confirm).isShown());
        type(confirm, R.id.et_logout_code, host.server.lastCode("leaver@standin.example"));
        click(confirm, R.id.tv_button_logout_confirm);
        idleUntil(confirm::isFinishing);
        started(confirm, LoginActivity.class);
        assertFalse(loggedIn());
        // After deletion the old credentials no longer log in on the server.
        assertFalse(serverLogsIn(host, "leaver@standin.example", "leave123"));

        // Outside the China zone the info screen has no deletion row at all.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        InfoActivity info = open(InfoActivity.class);
        assertFalse(holds(info.findViewById(R.id.recycleView), str(R.string.logout)));
    }

    /** Info -> delete account -> tick the terms -> confirm: the code is sent and the code screen opens. */
    private LogoutConfirmActivity confirmDeletion() throws Exception {
        InfoActivity info = open(InfoActivity.class);
        row(info.findViewById(R.id.recycleView), str(R.string.logout));
        LogoutActivity logout = next(info, LogoutActivity.class);
        // The first tap, without ticking the terms, is refused with a toast before the second tap
        // goes through.
        click(logout, R.id.tv_button_logout);
        assertEquals(str(R.string.logout_toast), latestToast());
        click(logout, R.id.cb_user_agreement);
        click(logout, R.id.tv_button_logout);
        // The dialog's right button confirms; the code is then sent and the confirm screen opened,
        // which takes time, hence awaitNext.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        return awaitNext(logout, LogoutConfirmActivity.class);
    }
}
