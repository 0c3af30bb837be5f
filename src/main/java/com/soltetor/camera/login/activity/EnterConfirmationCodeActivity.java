/*
 * Shows the account a verification code went to and keeps the user on this screen until they type
 * a code, which it passes with the account details to NewSettingPasswordActivity without checking
 * it. initView must run before initData, because initData starts the resend countdown, and that
 * countdown writes to tvSend. The one sendCodeTimer is shared by the first send, every resend and
 * onDestroy, and each new countdown cancels the previous one. A resend posts to Urls.CODE_URL and
 * restarts the countdown only when the reply code is 200.
 */
package com.soltetor.camera.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The code sent to the account is typed here (it can be sent again after 60 s), then the new
 * password is set on NewSettingPasswordActivity. START_ACTIVITY_TYPE is the code type: "0"
 * register, "1" reset password, "2" bind phone.
 */
public class EnterConfirmationCodeActivity extends BaseActivity {

    /**
     * Filled from the launching intent's extras in initData, and filled again on each onNewIntent.
     */
    private String mAccount;
    private String mCountryCode;
    private String mActivityType;
    /**
     * True means the account is an e-mail address: the country code is then left out of the resend
     * request and loginType is 1.
     */
    private boolean isEmail;

    private EditText etCode;
    private TextView tvSend;
    private TextView tvNext;

    /**
     * At most one countdown runs: the timer is cancelled before it is replaced and when the
     * activity is destroyed.
     */
    private CountDownTimer sendCodeTimer;

    /**
     * SINGLE_TOP with CLEAR_TOP removes any activities above an existing instance, so that
     * instance gets onNewIntent instead of a new instance being made. type must be a decimal
     * string, because sendCode parses it with Integer.valueOf.
     */
    public static void start(Context context, String confirmationCode, String account, String countryCode, boolean isEmail, String type) {
        Intent starter = new Intent(context, EnterConfirmationCodeActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        starter.putExtra("ACCOUNT", account);
        starter.putExtra("COUNTRY_CODE", countryCode);
        starter.putExtra("IS_EMAIL", isEmail);
        starter.putExtra("START_ACTIVITY_TYPE", type);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData starts the countdown, which needs tvSend, and tvSend is only set
        // in initView.
        setContentView(R.layout.activity_enter_confirmation_code);
        initView();
        initData();
    }

    /** start() reuses an instance already in the task: its new extras replace the old ones. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    @Override
    public void initView() {
        findView(R.id.im_finish).setOnClickListener(onClickListener);
        etCode = findView(R.id.et_code);
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // tvNext is assigned further down, but this runs only on later edits, after
                // initView has finished. Only whitespace, for example "  ", leaves Next disabled.
                tvNext.setEnabled(s.toString().trim().length() > 0);
            }
        });
        tvSend = findView(R.id.tv_send);
        tvSend.setOnClickListener(onClickListener);
        tvNext = findView(R.id.tv_next);
        tvNext.setOnClickListener(onClickListener);
        // Starts disabled because the watcher only fires on a change and the field starts empty.
        tvNext.setEnabled(false);
    }

    @Override
    public void initData() {
        // The code the caller got in the server's reply is not used: the user types what was sent.
        mAccount = getIntent().getStringExtra("ACCOUNT");
        mCountryCode = getIntent().getStringExtra("COUNTRY_CODE");
        // A missing extra gives false, so the account is then treated as a phone number.
        isEmail = getIntent().getBooleanExtra("IS_EMAIL", false);
        mActivityType = getIntent().getStringExtra("START_ACTIVITY_TYPE");
        ((TextView) findView(R.id.tv_account)).setText(String.format(getString(R.string.str_code_sent_to), mAccount));
        // The caller has just asked for a code.
        startSendCodeTimer();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_finish:
                    finish();
                    break;
                case R.id.tv_send:
                    sendCode();
                    break;
                case R.id.tv_next:
                    // Nothing here checks the code against the server; the trimmed text is handed
                    // on unchecked.
                    NewSettingPasswordActivity.start(EnterConfirmationCodeActivity.this, etCode.getText().toString().trim(),
                            mAccount, mCountryCode, isEmail, mActivityType);
                    break;
            }
        }
    };

    /**
     * Asks for a new code with the same fields as NewRegisterOrBindingActivity.
     */
    private void sendCode() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        if (!isEmail) {
            requestDataBase.put("countryCode", mCountryCode);
        }
        requestDataBase.put("loginName", mAccount.toLowerCase().trim());
        requestDataBase.put("loginType", isEmail ? 1 : 0);
        // The START_ACTIVITY_TYPE string is sent as a number; a non-numeric value throws
        // NumberFormatException here.
        requestDataBase.put("codeType", Integer.valueOf(mActivityType));
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<String>>() {
        }.getType();
        HttpUtil.getInstance().post(Urls.CODE_URL, requestDataBase, type, new HttpCallback<BaseVo<String>>() {
            @Override
            public void onSuccess(String url, BaseVo<String> result) {
                // The progress dialog is closed on both the success path and the error path.
                DialogMaker.dismissProgressDialog();
                // The countdown restarts only when the reply code is 200; on any other code the
                // resend button stays enabled for another try.
                if (200 == result.getCode()) {
                    startSendCodeTimer();
                    ToastUtil.showToast(EnterConfirmationCodeActivity.this, getString(R.string.str_code_send_success));
                } else {
                    ToastUtil.showToast(EnterConfirmationCodeActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(EnterConfirmationCodeActivity.this, getString(R.string.str_code_send_failure));
            }
        });
    }

    private void startSendCodeTimer() {
        // Without this cancel, an old timer would keep ticking and later re-enable the button
        // while the new timer's countdown is still running.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
        tvSend.setEnabled(false);
        // 60 s in 1 s ticks; the remaining milliseconds are divided and truncated, for example
        // 42700 ms shows as 42.
        sendCodeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSend.setText(String.format(getString(R.string.str_send_phone_code_during), (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is enabled again and the seconds are
                // replaced by the resend label.
                tvSend.setEnabled(true);
                tvSend.setText(R.string.str_resend);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops ticks that would otherwise keep updating tvSend after the activity is gone.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
        super.onDestroy();
    }
}
