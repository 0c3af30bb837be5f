/*
 * Runs the last step of deleting the signed-in account: the user types a confirmation code and
 * submits it to the server. The page shows the account text passed in its start intent and loads
 * the stored AccountInfo, which supplies the country code, target and login type when a new code
 * is requested. A 60-second CountDownTimer drives the resend link, and a TextWatcher enables the
 * confirm button by code length. The confirm click posts the code, and the reply either signs out
 * and returns to login, shows a toast, or swaps the form for a failure panel.
 */
package com.soltetor.camera.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 注销确认页面
 */
public class LogoutConfirmActivity extends BaseActivity {
    private EditText wEtLogoutCode;
    private TextView wTvCountTimerSendcode;
    private TextView wTvButtonLogoutConfirm;
    private TextView wTvLogoutConfirmAccount;
    private RelativeLayout wRlLogoutFail;
    /**
     * The form panel and the failure panel above share one screen; accountDestory hides this one
     * and shows the failure panel for unhandled reply codes.
     */
    private RelativeLayout wRlLogoutConfirm;
    private TextView wTvMessage;

    /**
     * One timer serves the whole page, so each resend click restarts the same countdown from the
     * full 60 seconds.
     */
    private CountDownTimer wCountDownTimer;
    private String mUserAccount;
    /**
     * Filled in initData; sendCode reads it, so initData must run before any resend click.
     */
    private AccountInfo accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_confirm);

        // Registered with AppManager so that the finishAllActivity call after a successful
        // deletion also closes this page.
        AppManager.addActivity(this);

        // initView ends by calling initData, so the views are bound before any data is written
        // into them.
        initView();
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(getString(R.string.logout_title));

        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        wTvCountTimerSendcode = (TextView) findViewById(R.id.tv_countTimer_sendcode);
        wEtLogoutCode = (EditText) findViewById(R.id.et_logout_code);
        wTvButtonLogoutConfirm = (TextView) findViewById(R.id.tv_button_logout_confirm);
        wTvLogoutConfirmAccount = (TextView) findViewById(R.id.tv_logout_confirm_account);
        wRlLogoutFail = (RelativeLayout) findViewById(R.id.rl_logout_fail);
        wRlLogoutConfirm = (RelativeLayout) findViewById(R.id.rl_logout_confirm);
        wTvMessage = (TextView) findViewById(R.id.tv_message);

        initData();
    }

    @Override
    public void initData() {
        // The extra is set by start and is only displayed; it is never sent to the server.
        mUserAccount = getIntent().getStringExtra("USER_ACCOUNT");
        wTvLogoutConfirmAccount.setText(mUserAccount);

        accountInfo = AccountUtil.getInstance().getAccountInfo(this);

        // Runs 60 000 ms in 1000 ms ticks and starts as soon as the page opens, before any resend
        // click.
        wCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 42 700 ms left shows as "42" followed
                // by the resend-later text.
                wTvCountTimerSendcode.setText(String.format("%s%s", String.valueOf(millisUntilFinished / 1000), getString(R.string.get_confirmation_code_again)));
            }

            @Override
            public void onFinish() {
                // Recolors the link, shows the resend label and enables it; this is the only place
                // the link is re-enabled after a resend click.
                wTvCountTimerSendcode.setTextColor(getResources().getColor(R.color.color_theme));
                wTvCountTimerSendcode.setText(getString(R.string.str_resend));
                wTvCountTimerSendcode.setEnabled(true);
            }
        }.start();

        wTvCountTimerSendcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting the timer and disabling the link blocks repeat requests until
                // onFinish runs again.
                wCountDownTimer.start();
                wTvCountTimerSendcode.setTextColor(getResources().getColor(R.color.color_dddddd));
                wTvCountTimerSendcode.setEnabled(false);
                sendCode();
            }
        });

        wTvButtonLogoutConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountDestory();
            }
        });

        wEtLogoutCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button turns on at six or more characters: "12345" keeps it off, "123456"
                // turns it on, and deleting back to five turns it off again.
                if (s.length() > 5) {
                    wTvButtonLogoutConfirm.setEnabled(true);
                } else {
                    wTvButtonLogoutConfirm.setEnabled(false);
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("countryCode", accountInfo.getCountryCode());
        // The code goes to the same target as the first one: the phone when there is one.
        requestDataBase.put("loginName", TextUtils.isEmpty(accountInfo.getPhone()) ? accountInfo.getUserName() : accountInfo.getPhone());
        requestDataBase.put("loginType", accountInfo.getLoginType());
        // Code type 3 belongs to this flow; the register page sends 0, 1 or 2, taken from its page
        // type.
        requestDataBase.put("codeType", 3);

        // Both callbacks dismiss this dialog, so it stays up until the request ends either way.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        Type type = new TypeToken<BaseVo>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/code", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();

                BaseVo baseVo = (BaseVo) result;
                // Only 200 counts as sent; for any other code the server's own message is shown.
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(LogoutConfirmActivity.this, getString(R.string.str_code_send_success));
                } else {
                    ToastUtil.showToast(LogoutConfirmActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();

                ToastUtil.showToast(LogoutConfirmActivity.this, getString(R.string.str_code_send_failure));
            }
        });
    }

    /**
     * 注销账户
     */
    private void accountDestory() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // Only the typed code is sent, as raw text with no trimming.
        requestDataBase.put("code", wEtLogoutCode.getText().toString());

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        Type type = new TypeToken<BaseVo>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/destroy", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();

                BaseVo baseVo = (BaseVo) result;
                // On success the local account is logged out, all tracked activities are closed,
                // and the login page opens.
                if (200 == baseVo.getCode()) {
                    AccountUtil.getInstance().logout(LogoutConfirmActivity.this);
                    AppManager.finishAllActivity();
                    LoginActivity.start(LogoutConfirmActivity.this);
                } else if (baseVo.getCode() == 1000 || baseVo.getCode() == 1001) {
                    ToastUtil.showToast(LogoutConfirmActivity.this, baseVo.getMessage());
                } else {
                    // Any other code replaces the form with the failure panel and the server's
                    // message, with no way back to the form on this page.
                    wRlLogoutConfirm.setVisibility(View.GONE);
                    wRlLogoutFail.setVisibility(View.VISIBLE);
                    wTvMessage.setText(baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();

                ToastUtil.showToast(LogoutConfirmActivity.this, getString(R.string.str_code_send_failure));
            }
        });
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of this page and clears the pages
     * above it rather than stacking a new copy.
     */
    public static void start(Context context, String userAccount) {
        Intent intent = new Intent(context, LogoutConfirmActivity.class);
        intent.putExtra("USER_ACCOUNT", userAccount);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
