/*
 * Collects a new password for an account and confirmation code handed in through start(), then
 * sends one of three server calls chosen by the start type extra: "0" creates an account, "1"
 * resets a forgotten password and "2" binds a phone number. initData copies the Intent extras into
 * fields that the request builders read later, and onNewIntent refreshes them when the instance is
 * reused. The submit button is enabled only while the password field holds six or more characters.
 * Each call shows a progress dialog, posts through HttpUtil expecting a BaseVo<UserVo>, and treats
 * code 200 as success. Register and bind then store the user, log in and go to MainActivity; reset
 * opens LoginActivity instead.
 */
package com.soltetor.camera.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.soltetor.camera.R;
import com.soltetor.camera.login.model.UserVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.activity.base.BaseActivity;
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
 * 新建设置码界面
 */
public class NewSettingPasswordActivity extends BaseActivity {

    /**
     * Eye toggle; its selected state means the password is shown as plain text.
     */
    private ImageView ivSee;
    private TextView wTvRegister;
    private EditText wEtPwd;

    /**
     * These fields are filled only by initData from the Intent extras, and a missing string extra
     * leaves them null.
     */
    private String mCountryCode;
    private String mAccount;
    private String mConfirmationCode;
    /**
     * Expected to be "0", "1" or "2"; any other value, or null, makes the submit click do nothing.
     */
    private String mActivityType;
    /**
     * Decides whether the country code is sent and which login type is reported on register;
     * defaults to false when the extra is absent.
     */
    private boolean isEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting_password);
        // initView ends by calling initData, so the extras are loaded before any click can reach
        // the request builders.
        initView();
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

        findViewById(R.id.im_finish).setOnClickListener(onClickListener);

        ivSee = (ImageView) findView(R.id.iv_see);
        ivSee.setOnClickListener(onClickListener);

        wEtPwd = (EditText) findView(R.id.et_pwd);
        wEtPwd.addTextChangedListener(textWatcher);

        wTvRegister = (TextView) findViewById(R.id.tv_register);
        wTvRegister.setOnClickListener(onClickListener);

        initData();
    }

    @Override
    public void initData() {
        // The keys must match the ones written by start().
        mConfirmationCode = getIntent().getStringExtra("CONFIRMATION_CODE");
        mAccount = getIntent().getStringExtra("ACCOUNT");
        mCountryCode = getIntent().getStringExtra("COUNTRY_CODE");
        isEmail = getIntent().getBooleanExtra("IS_EMAIL", false);
        mActivityType = getIntent().getStringExtra("START_ACTIVITY_TYPE");
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_finish:
                    finish();
                    break;
                case R.id.tv_register:
                    // The constant is on the left of equals, so a null type falls through every
                    // branch with no action.
                    if ("0".equals(mActivityType)) {
                        register();
                    } else if ("1".equals(mActivityType)) {
                        resPassword();
                    } else if ("2".equals(mActivityType)) {
                        bindPhone();
                    }
                    break;
                case R.id.iv_see:
                    // Flip first, then choose the transformation from the new state: selected
                    // shows the text, unselected masks it.
                    ivSee.setSelected(!ivSee.isSelected());
                    if (ivSee.isSelected()) {
                        wEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        wEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Puts the caret back after the last character so typing continues at the end
                    // after the display changes.
                    wEtPwd.setSelection(wEtPwd.getText().length());
                    break;
                default:
                    break;
            }
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // More than 5 means at least 6 characters: "abcde" keeps the button disabled, "abcdef"
            // enables it, and deleting back to 5 disables it again.
            if (s.length() > 5) {
                wTvRegister.setEnabled(true);
            } else {
                wTvRegister.setEnabled(false);
            }
        }
    };

    /**
     * 注册
     */
    private void register() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // Phone accounts carry a country code; email accounts send none.
        if (!isEmail) {
            requestDataBase.put("countryCode", mCountryCode);
        }
        requestDataBase.put("loginName", mAccount);
        requestDataBase.put("password", wEtPwd.getText().toString());
        requestDataBase.put("code", mConfirmationCode);
        requestDataBase.put("loginType", isEmail ? 1 : 0);//登录类型 0 手机号 1 email
        // The JPush registration id is sent with the account so the server gets this device's push
        // id.
        requestDataBase.put("pushId", JPushInterface.getRegistrationID(this));
        requestDataBase.put("remark", "android");

        register(requestDataBase);
    }

    private void register(RequestDataBase requestDataBase) {
        // The dialog is dismissed in both callbacks, so every outcome closes it.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // An anonymous TypeToken subclass keeps the generic type, so HttpUtil is given
        // BaseVo<UserVo> rather than a raw BaseVo.
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/create", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo) object;
                // Only code 200 counts as success; any other code shows the server's message and
                // leaves the user on this screen to retry.
                if (200 == baseVo.getCode()) {
                    UserVo userVo = baseVo.getResult();
                    // The user is saved and the login name recorded as history before the account
                    // is marked logged in and the task is replaced.
                    DataUtil.getInstance().saveUserData(NewSettingPasswordActivity.this, userVo);
                    AccountUtil.getInstance().saveHistoryAccount(NewSettingPasswordActivity.this, userVo.getLoginName());
                    AccountUtil.getInstance().login(NewSettingPasswordActivity.this);
                    toMainActivity();
                } else {
                    ToastUtil.showToast(NewSettingPasswordActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_register_failure);
            }
        });
    }

    /**
     * 重置密码
     */
    private void resPassword() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The account is trimmed here, so leading or trailing spaces are not sent.
        requestDataBase.put("loginName", mAccount.trim());
        requestDataBase.put("password", wEtPwd.getText().toString());
        requestDataBase.put("code", mConfirmationCode);
        if (!isEmail){
            requestDataBase.put("countryCode", mCountryCode);
        }
        resPassword(requestDataBase);
    }

    private void resPassword(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/forgotPassword", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo) object;
                if (200 == baseVo.getCode()) {
                    // On success the login screen is opened; this activity is not finished in this
                    // callback.
                    LoginActivity.start(NewSettingPasswordActivity.this);
                    ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_pwd_reset_success);
                } else {
                    ToastUtil.showToast(NewSettingPasswordActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_pwd_reset_failure);
            }
        });
    }


    /**
     * 绑定手机
     */
    private void bindPhone() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // Binding always sends the country code and passes the account as the phone number,
        // whatever the email flag holds.
        requestDataBase.put("countryCode", mCountryCode);
        requestDataBase.put("phone", mAccount);
        requestDataBase.put("code", mConfirmationCode);
        requestDataBase.put("password", wEtPwd.getText().toString());

        bindPhone(requestDataBase);
    }

    private void bindPhone(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/bind/phone", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo) object;
                if (200 == baseVo.getCode()) {
                    UserVo userVo = baseVo.getResult();
                    // Binding stores the returned user and logs in (the WeChat login left that to
                    // this step), but saves no history account.
                    DataUtil.getInstance().saveUserData(NewSettingPasswordActivity.this, userVo);
                    AccountUtil.getInstance().login(NewSettingPasswordActivity.this);
                    toMainActivity();
                    ToastUtil.showToast(NewSettingPasswordActivity.this, getString(R.string.str_bind_phone_success));
                } else {
                    ToastUtil.showToast(NewSettingPasswordActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewSettingPasswordActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 进入主页
     */
    private void toMainActivity() {
        // Finishes every activity AppManager tracks, then opens the main screen and finishes this
        // one as well, so back cannot return to the login flow.
        AppManager.finishAllActivity();
        MainActivity.start(this);
        finish();
    }

    /**
     * type selects the action: "0" register, "1" reset password, "2" bind phone. SINGLE_TOP with
     * CLEAR_TOP means an existing instance in the task has the activities above it cleared and
     * gets the new extras through onNewIntent.
     */
    public static void start(Context context, String confirmationCode, String account, String countryCode, boolean isEmail, String type) {
        Intent starter = new Intent(context, NewSettingPasswordActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        starter.putExtra("CONFIRMATION_CODE", confirmationCode);
        starter.putExtra("ACCOUNT", account);
        starter.putExtra("COUNTRY_CODE", countryCode);
        starter.putExtra("IS_EMAIL", isEmail);
        starter.putExtra("START_ACTIVITY_TYPE", type);
        context.startActivity(starter);
    }
}
