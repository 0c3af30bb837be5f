/*
 * Registration screen that creates an account on the server from an email or phone account, a
 * password and a verification code. One text watcher re-checks all three fields after every edit
 * and decides which buttons are enabled. Sending a code posts the account to the code endpoint,
 * and a 200 result starts a 60-second countdown; the live timer instance also keeps the send
 * button disabled. Registering posts the form, and on success stores the returned user, marks the
 * session as logged in and opens the main screen. The isEmailRegister flag is set from the locale
 * at start and flipped by the switch link; it decides the input type, whether a country code is
 * sent and the loginType value.
 */
package com.soltetor.camera.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.soltetor.camera.R;
import com.soltetor.camera.login.model.UserVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StatusBarUtil;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Locale;

public class RegisterActivity extends BaseActivity {

    private static final String TAG = "RegisterActivity";
    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an instance of this screen already on the task
     * stack and removes the activities above it, instead of stacking a second copy.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private ScrollView scrollView;
    private ClearableEditText etAccount;
    private EditText etPwd, etCode;
    private ImageView imgX, ivSee;
    private TextView tvCode, tvRegister, tvWelcome, tvCountry, tvChangeRegister, tvDelegate;
    private View vCountry;
    /**
     * Dialing code without the plus sign, replaced by the country picker. It is sent only in phone
     * mode, and only the value 86 makes the watcher demand an 11-character account.
     */
    private String countryCode = "86";
    /**
     * True means email mode; the watcher, sendCode, register and changeRegister all read it.
     */
    private boolean isEmailRegister;//是否邮箱/手机号
    /**
     * Non-null while a countdown runs; onFinish and cancelSendPhoneCodeTimer set it back to null,
     * and the watcher checks that before it re-enables the send button.
     */
    private SendPhoneCodeTimer sendPhoneCodeTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_register);
        // initData runs before initView, but its keyboard callback touches scrollView only when
        // the keyboard appears, by which time initView has assigned it.
        initData();
        initView();
    }


    @Override
    public void initView() {
        scrollView = findView(R.id.scrollView);
        etAccount = this.findView(R.id.et_account);
        etPwd = this.findView(R.id.et_pwd);
        etCode = this.findView(R.id.et_code);
        tvWelcome = this.findView(R.id.tv_welcome);
        imgX = this.findView(R.id.img_x);
        imgX.setOnClickListener(onClickListener);
        // Length caps are 50 for the account, 16 for the password and 6 for the code. All three
        // fields share one watcher, so any edit re-checks both buttons.
        etAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        etAccount.addTextChangedListener(textWatcher);
        etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        etPwd.addTextChangedListener(textWatcher);
        etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        etCode.addTextChangedListener(textWatcher);
        tvCountry = findView(R.id.tv_country);
        tvCountry.setText(String.format("+%s", countryCode));
        tvCountry.setOnClickListener(onClickListener);
        vCountry = this.findView(R.id.v_country);
        tvCode = findView(R.id.tv_send);
        tvCode.setOnClickListener(onClickListener);
        // Both buttons start disabled and stay so until the watcher sees enough input.
        tvCode.setEnabled(false);
        tvRegister = findView(R.id.tv_register);
        tvRegister.setOnClickListener(onClickListener);
        tvRegister.setEnabled(false);
        TextView tvDelegate = findView(R.id.tv_delegate);
        tvDelegate.setText(Html.fromHtml(getString(R.string.str_user_delegate)));
        tvDelegate.setOnClickListener(onClickListener);
        tvChangeRegister = findView(R.id.tv_change_register);
        tvChangeRegister.setOnClickListener(onClickListener);
        ivSee = findView(R.id.iv_see);
        ivSee.setOnClickListener(onClickListener);
        //语言非中文默认邮箱注册
        Locale locale = LocaleUtils.getUserLocale(this);
        // Applies the same state as the email branch of changeRegister, so a later tap on the
        // switch link moves to phone mode.
        if (!locale.getLanguage().equals("zh")) {
            isEmailRegister = true;
            etAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etAccount.setHint(R.string.str_email);
            tvChangeRegister.setText(R.string.str_register_by_phone);
            tvWelcome.setText(R.string.str_register_by_mail);
            tvCountry.setVisibility(View.GONE);
            vCountry.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        StatusBarUtil.assistActivity(this, new StatusBarUtil.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardTop) {
                // space is the screen height minus keyboardTop minus the focused view's top. For
                // example, screen 2000, keyboardTop 800 and view y 1100 give 100; if 150dp is
                // 450px, that is short by 350, so the scroll moves down by 350. The scroll is
                // posted to the handler, so it runs on a later message-queue pass and not inside
                // the callback.
                if (isShow) {
                    View v = getWindow().getDecorView().findFocus();
                    int[] argsG = new int[2];
                    v.getLocationOnScreen(argsG);
                    int space = AppUtil.getScreenHeight(RegisterActivity.this) - keyboardTop - argsG[1];
                    if (space < AppUtil.dip2px(RegisterActivity.this, 150)) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, (scrollView.getScrollY() + AppUtil.dip2px(RegisterActivity.this, 150) - space));
                            }
                        });

                    }
                }

            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_x:
                    finish();
                    break;
                case R.id.tv_send:
                    sendCode();
                    break;
                case R.id.tv_register:
                    register();
                    break;
                case R.id.tv_delegate:
                    UserAgreementActivity.start(RegisterActivity.this, 0);
                    break;
                case R.id.tv_change_register:
                    changeRegister();
                    break;
                case R.id.tv_country:
                    country();
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.iv_see:
                    // When selected, the password shows as plain text; otherwise it is masked. The
                    // cursor is then put back at the end of the text.
                    ivSee.setSelected(!ivSee.isSelected());
                    if (ivSee.isSelected()){
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }else {
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    etPwd.setSelection(etPwd.getText().length());
            }
        }
    };


    /**
     * The watcher ignores which field changed and reads all three fields each time.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Spaces are removed before the account and password are counted, but the code is
            // counted as typed.
            int accountLen = etAccount.getText().toString().replace(" ", "").length();
            int pwdLen = etPwd.getText().toString().replace(" ", "").length();
            int codeLen = etCode.getText().length();
            // The account passes in email mode, for any country other than 86, or when it is
            // exactly 11 characters long with code 86. For example, phone mode with 86 and the
            // 10-character account 1380013800 keeps Register disabled, whatever the password and
            // code.
            boolean loginAccount = (isEmailRegister || !"86".equals(countryCode) || accountLen == 11);
            // Registration needs at least a 4-character code and a 6-character password. The send
            // button needs a non-empty account and no countdown running.
            boolean register = codeLen >= 4 && pwdLen >= 6 && loginAccount;
            tvRegister.setEnabled(register);
            // The send button does not apply the 11-character rule; any non-blank account is
            // enough.
            tvCode.setEnabled(accountLen > 0 && sendPhoneCodeTimer == null);
        }
    };

    //注册用户
    private void register() {
        // The account is lowercased the same way as in sendCode, so the loginName the code was
        // sent for matches the one being registered.
        String account = etAccount.getEditableText().toString().toLowerCase();
        String pwd = etPwd.getEditableText().toString().toLowerCase();
        String code = etCode.getEditableText().toString().toLowerCase();
        //注册
        RequestDataBase requestDataBase = new RequestDataBase(this);
        if (!isEmailRegister) {
            requestDataBase.put("countryCode", countryCode);
        }
        requestDataBase.put("loginName", account);
        requestDataBase.put("password", pwd);
        // The code is sent as converted by StrUtil.nullToInt, not as the typed string.
        requestDataBase.put("code", StrUtil.nullToInt(code));
        // loginType is 1 in email mode and 0 in phone mode, the same mapping sendCode uses.
        requestDataBase.put("loginType", isEmailRegister ? 1 : 0);
        requestDataBase.put("pushId", JPushInterface.getRegistrationID(this));
        requestDataBase.put("remark", "android");
        register(requestDataBase);
    }

    private void register(RequestDataBase requestDataBase) {
        // The progress dialog opened here is dismissed in both callbacks.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // Passed to HttpUtil as the response type, so onSuccess can cast the result to BaseVo
        // holding a UserVo.
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.sample-cam.example/api/user/create", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) response;
                // Only code 200 counts as created; any other code shows the server's message. On
                // 200 the user is saved, the login name is added to the account history, the login
                // state is set, and only then does the main screen open.
                if (200 == baseVo.getCode()) {
                    UserVo userVo = (UserVo) baseVo.getResult();
                    DataUtil.getInstance().saveUserData(RegisterActivity.this, userVo);
                    AccountUtil.getInstance().saveHistoryAccount(RegisterActivity.this, userVo.getLoginName());
                    AccountUtil.getInstance().login(RegisterActivity.this);
                    toMainActivity();
                } else {
                    ToastUtil.showToast(RegisterActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(RegisterActivity.this, R.string.str_register_failure);
            }
        });
    }

    //跳转到首页
    private void toMainActivity() {
        // finish removes this screen, so Back from the main screen does not return to the
        // registration form.
        MainActivity.start(this);
        finish();
    }

    //发送验证码
    private void sendCode() {
        String account = etAccount.getEditableText().toString().toLowerCase();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // In phone mode an empty account is rejected before any request is made; email mode skips
        // this check.
        if (!isEmailRegister) {
            requestDataBase.put("countryCode", countryCode);
            if (StringUtil.isEmpty(account)) {
                ToastUtil.showToast(this, getString(R.string.str_phone_error));
                return;
            }
        }
        requestDataBase.put("loginName", account);
        requestDataBase.put("loginType", isEmailRegister ? 1 : 0);
        requestDataBase.put("codeType", 0);
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.sample-cam.example/api/user/code", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object response) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) response;
                // Only a 200 result starts the countdown, so after a rejected request the send
                // button stays usable.
                if (200 == baseVo.getCode()) {
                    startSendPhoneCodeTimer();
                    ToastUtil.showToast(RegisterActivity.this, getString(R.string.str_code_send_success));
                } else {
                    ToastUtil.showToast(RegisterActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // A failed request shows a generic message and starts no countdown.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(RegisterActivity.this, getString(R.string.str_code_send_failure));
            }
        });
    }

    //手机验证码倒计时
    private void startSendPhoneCodeTimer() {
        // Cancelling first means a resend never leaves two timers updating the same button.
        cancelSendPhoneCodeTimer();
        // 60 seconds in total, with a tick every second.
        sendPhoneCodeTimer = new SendPhoneCodeTimer(60 * 1000, 1000);
        sendPhoneCodeTimer.start();
        // The watcher keeps the button off until the countdown ends.
        tvCode.setEnabled(false);
    }

    //取消验证码倒计时
    private void cancelSendPhoneCodeTimer() {
        if (sendPhoneCodeTimer != null) {
            sendPhoneCodeTimer.cancel();
            sendPhoneCodeTimer = null;
        }
    }

    private class SendPhoneCodeTimer extends CountDownTimer {
        public SendPhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left; for example, 59,600 ms gives 59. A tick with 0 seconds leaves
            // the previous label until onFinish replaces it.
            int _second = (int) millisUntilFinished / 1000;
            if (_second > 0) {
                tvCode.setText(String.format(getString(R.string.str_send_phone_code_during), _second));
            }
        }

        @Override
        public void onFinish() {
            // Clearing the field first lets later edits re-enable the send button through the
            // watcher.
            sendPhoneCodeTimer = null;
            tvCode.setEnabled(true);
            tvCode.setText(getString(R.string.str_resend));
        }
    }

    //邮箱/手机账号切换
    private void changeRegister() {
        // Only the input type, hint, labels and country picker visibility change; the typed text
        // is kept. This method does not run the watcher, so the button states follow the new mode
        // from the next edit.
        isEmailRegister = !isEmailRegister;
        if (isEmailRegister) {
            etAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etAccount.setHint(R.string.str_email);
            tvChangeRegister.setText(R.string.str_register_by_phone);
            tvWelcome.setText(R.string.str_register_by_mail);
            tvCountry.setVisibility(View.GONE);
            vCountry.setVisibility(View.GONE);
        } else {
            etAccount.setInputType(InputType.TYPE_CLASS_PHONE);
            etAccount.setHint(R.string.enter_phone_number);
            tvChangeRegister.setText(R.string.str_register_by_mail);
            tvWelcome.setText(R.string.str_register_by_phone);
            tvCountry.setVisibility(View.VISIBLE);
            vCountry.setVisibility(View.VISIBLE);
        }
    }

    private void country() {
        // country_names and country_values are read as parallel arrays. The tapped index picks the
        // code from the values array, so both must have the same order and length.
        new AlertDialog.Builder(this).setTitle(R.string.str_country_tips).setItems(getResources().getStringArray(R.array.country_names), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] countryCodeArr = getResources().getStringArray(R.array.country_values);
                tvCountry.setText(String.format("+%s", countryCodeArr[which]));
                countryCode = countryCodeArr[which];
            }
        }).show();
    }

}
