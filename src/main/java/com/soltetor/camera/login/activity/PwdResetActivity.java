/*
 * Password reset screen: the user enters an account, requests a verification code and submits a
 * new password, either by phone with a country code or by email. initView builds the form,
 * prefills the account from history and picks the starting mode from the user locale; the
 * top-right text toggles the mode, and isEmailRegister then decides the login type and whether a
 * country code is sent. One TextWatcher shared by the three fields enables the submit and send
 * buttons. A successful code request starts a 60-second SendPhoneCodeTimer, and while that field
 * is non-null the watcher keeps the send button disabled. initData registers a keyboard listener
 * that scrolls the focused field above the keyboard.
 */
package com.soltetor.camera.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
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

import com.soltetor.camera.R;
import com.soltetor.camera.login.model.UserVo;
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
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * 密码重置界面
 */
public class PwdResetActivity extends BaseActivity {

    private static final String TAG = "PwdResetActivity";

    private boolean isEmailRegister;  //是否是邮箱注册  默认手机号注册

    private TextView tvRight;
    private TextView tvCountry;
    private View vCountry;
    private TextView tvCode;
    private TextView tvSubmit;
    private ImageView ivSee;
    private ScrollView scrollView;
    private ClearableEditText etAccount;
    private EditText etPwd, etCode;

    //国家代码
    private String countryCode = "86";

    //倒计时器
    private SendPhoneCodeTimer sendPhoneCodeTimer;
    /**
     * Tips text shown only in phone mode.
     */
    private TextView tvPwdResetTips;

    /**
     * With SINGLE_TOP and CLEAR_TOP an existing instance in the task is brought forward, and the
     * activities above it are cleared.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PwdResetActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_pwd_reset);
        // initData runs before initView; its keyboard listener reads scrollView only inside its
        // callback.
        initData();
        initView();
    }

    @Override
    public void initView() {

        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.str_pwd_reset));
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);

        tvRight = (TextView) findViewById(R.id.tv_right);
        // The right title text becomes the mode switch and always names the other mode, here email
        // while the screen is in phone mode.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_reset_by_mail);
        tvRight.setTextColor(getResources().getColor(R.color.color_f18f00));
        tvRight.setOnClickListener(onClickListener);

        findViewById(R.id.v_divider).setVisibility(View.GONE);

        scrollView = (ScrollView) findView(R.id.scrollView);
        etAccount = (ClearableEditText) findView(R.id.et_account);
        etPwd = (EditText) findView(R.id.et_pwd);
        etCode = (EditText) findView(R.id.et_code);

        // Length caps: account 50, password 16, code 6 characters.
        InputFilter[] inputFilters = {
                new InputFilter.LengthFilter(50), //限制最长为50个字符
        };
        etAccount.setFilters(inputFilters);
        // All three fields share one watcher, so an edit to any of them re-evaluates both the
        // submit and send buttons.
        etAccount.addTextChangedListener(textWatcher);

        inputFilters = new InputFilter[]{
                new InputFilter.LengthFilter(16), //限制最长为16个字符
        };
        etPwd.setFilters(inputFilters);
        etPwd.addTextChangedListener(textWatcher);

        inputFilters = new InputFilter[]{
                new InputFilter.LengthFilter(6), //限制最长为6个字符
        };
        etCode.setFilters(inputFilters);
        etCode.addTextChangedListener(textWatcher);


        tvCountry = (TextView) findView(R.id.tv_country);
        tvCountry.setText(String.format("+%s", countryCode));
        tvCountry.setOnClickListener(onClickListener);
        vCountry = findView(R.id.v_country);

        tvCode = (TextView) findView(R.id.tv_send);
        tvCode.setOnClickListener(onClickListener);
        // Send starts disabled; the watcher enables it once the account has a non-space character.
        tvCode.setEnabled(false);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);

        ivSee = (ImageView) findView(R.id.iv_see);
        ivSee.setOnClickListener(onClickListener);

        //记录的账号
        String cache = AccountUtil.getInstance().getHistoryAccount(this);
        // The stored history account is prefilled unless it contains the "o2vc" substring;
        // nullToStr is applied to a second read of the same value.
        if (cache.indexOf("o2vc") == -1) {
            etAccount.setText(StrUtil.nullToStr(AccountUtil.getInstance().getHistoryAccount(this)));
        }

        tvPwdResetTips = (TextView) findViewById(R.id.tv_pwd_reset_tips);

        // Must run after the views above exist, because it changes their input type, hint and
        // visibility.
        locationToResetWays();
    }

    @Override
    public void initData() {

        //监听键盘的弹出
        StatusBarUtil.assistActivity(this, new StatusBarUtil.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, final int keyboardSize) {
                // Only keyboard-show events are handled; hiding does not scroll back.
                if (isShow) {
                    View focus = getWindow().getDecorView().findFocus();
                    int[] position = new int[2];
                    focus.getLocationOnScreen(position);//获取当前焦点坐标
                    // Gap between the bottom of the visible area and the top of the focused view.
                    // Example: screen height 2000 px, keyboard 800 px and focus top at y 1100 give
                    // 2000 - 800 - 1100 = 100 px.
                    final int scrollDis = AppUtil.getScreenHeight(PwdResetActivity.this) - keyboardSize - position[1];//获取需要滚动的距离
                    // If dip2px(150) returns 450, then 100 < 450 and the view scrolls down 450 -
                    // 100 = 350 px from its current scrollY; a gap of 450 px or more leaves it
                    // alone.
                    if (scrollDis < AppUtil.dip2px(PwdResetActivity.this, 150)) {  //底部大于150，就不处理
                        // The scroll is posted to the handler, so it runs as a later message
                        // rather than inside the keyboard callback.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, scrollView.getScrollY() + AppUtil.dip2px(PwdResetActivity.this, 150) - scrollDis);//设置滚动视图，为可视区域
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 定位重置方式
     */
    private void locationToResetWays() {
        //获取设备的语言
        Locale locale = LocaleUtils.getUserLocale(this);
        //如果不是中文，就是用邮箱注册
        if (!locale.getLanguage().equals("zh")) {
            // The same state as the email branch of changeResetWays, so the first toggle after
            // this goes back to phone mode. Chinese keeps the phone defaults set in initView.
            isEmailRegister = true;
            etAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etAccount.setHint(R.string.str_email);
            tvRight.setText(R.string.str_reset_by_phone);
            tvCountry.setVisibility(View.GONE);
            vCountry.setVisibility(View.GONE);
            tvPwdResetTips.setVisibility(View.GONE);
        }
    }

    /**
     * 切换手机号和邮箱两种重置方式
     */
    private void changeResetWays() {

        // Flip first, then apply the new mode's input type, hint, switch label and the visibility
        // of the country and tips views.
        isEmailRegister = !isEmailRegister;
        if (isEmailRegister) {
            etAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            etAccount.setHint(R.string.str_email);
            tvRight.setText(R.string.str_reset_by_phone);
            tvCountry.setVisibility(View.GONE);
            vCountry.setVisibility(View.GONE);
            tvPwdResetTips.setVisibility(View.GONE);
        } else {
            etAccount.setInputType(InputType.TYPE_CLASS_PHONE);
            etAccount.setHint(R.string.str_phone);
            tvRight.setText(R.string.str_reset_by_mail);
            tvCountry.setVisibility(View.VISIBLE);
            vCountry.setVisibility(View.VISIBLE);
            tvPwdResetTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 国家
     */
    private void country() {
        // The picker shows country_names, and the tapped index is read from country_values, so
        // both arrays must have the same length and order.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.str_country_tips);
        builder.setItems(getResources().getStringArray(R.array.country_names), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] countries = PwdResetActivity.this.getResources().getStringArray(R.array.country_values);
                // The picked code is stored without the plus sign, and only the label gets the "+"
                // prefix; sendCode and submit send the stored value.
                countryCode = countries[which];
                tvCountry.setText(String.format("+%s", countries[which]));
            }
        });
        builder.show();
    }


    /**
     * 获取验证码
     */
    private void sendCode() {

        // The account is lowercased before sending.
        String account = etAccount.getEditableText().toString().toLowerCase();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("loginName", account);
        requestDataBase.put("loginType", isEmailRegister ? 1 : 0); //登录类型 0 手机号 1 email
        if (!isEmailRegister) {
            requestDataBase.put("countryCode", countryCode);
        }
        requestDataBase.put("codeType", 1);//类型 1 找回密码
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // A raw BaseVo is enough here, since only the code and message are read.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/code", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                int code = baseVo.getCode();
                if (200 == code) {
                    // 开始获取验证码倒计时
                    startSendPhoneCodeTimer();
                    ToastUtil.showToast(PwdResetActivity.this, getString(R.string.str_code_send_success));
                } else {
                    ToastUtil.showToast(PwdResetActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(PwdResetActivity.this, getString(R.string.str_code_send_failure));
            }
        });
    }

    private void submit() {
        // Same lowercased account as sendCode, so both requests name the same loginName.
        String account = etAccount.getEditableText().toString().toLowerCase();
        String pwd = etPwd.getEditableText().toString().toLowerCase();
        String code = etCode.getEditableText().toString().toLowerCase();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("loginName", account);
        requestDataBase.put("password", pwd);
        // The code goes through StrUtil.nullToInt before it is put into the request.
        requestDataBase.put("code", StrUtil.nullToInt(code));
        if (!isEmailRegister) {
            requestDataBase.put("countryCode", countryCode);
        }
        submit(requestDataBase);
    }

    private void submit(final RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/forgotPassword", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                BaseVo<UserVo> baseVo = (BaseVo) object;
                // On code 200 the screen is finished and a success toast is shown; other codes
                // dismiss the dialog and show the server's message.
                if (200 == baseVo.getCode()) {
                    PwdResetActivity.this.finish();
                    ToastUtil.showToast(PwdResetActivity.this, R.string.str_pwd_reset_success);
                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(PwdResetActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(PwdResetActivity.this, R.string.str_pwd_reset_failure);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_see:
                    ivSee.setSelected(!ivSee.isSelected());
                    if (ivSee.isSelected()) {
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    etPwd.setSelection(etPwd.getText().length());
                    break;
                case R.id.tv_right:
                    changeResetWays();
                    break;
                case R.id.tv_send:
                    sendCode();
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.tv_country:
                    country();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Submit needs an account with a non-space character, a password of at least 6
            // characters once spaces are removed, and a non-empty code. Example: "ab cdef" counts
            // as 6 and passes; "ab cde" counts as 5 and fails.
            boolean res = etAccount.getText().toString().replace(" ", "").length() > 0
                    && etPwd.getText().toString().replace(" ", "").length() >= 6 && etCode.getText().length() > 0;
            tvSubmit.setEnabled(res);

            // The send button follows the account field and is enabled whenever that field holds
            // a non-space character and no countdown is running.
            tvCode.setEnabled(etAccount.getText().toString().replace(" ", "").trim().length() > 0 && sendPhoneCodeTimer == null);
        }
    };


    //计时器操作的方法
    private class SendPhoneCodeTimer extends CountDownTimer {

        /**
         * millisInFuture is the total run time and countDownInterval the gap between ticks, both
         * in milliseconds.
         */
        public SendPhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 59,400 ms left becomes 59, shown as the seconds remaining; a value of 0
            // leaves the label unchanged.
            int time = (int) millisUntilFinished / 1000;
            if (time > 0) {
                tvCode.setText(String.format(getString(R.string.str_send_phone_code_during), time));
            }
        }

        @Override
        public void onFinish() {
            // Clearing the field lets the watcher enable the button again on later edits; it is
            // also enabled here directly, so no edit is needed.
            sendPhoneCodeTimer = null;
            tvCode.setEnabled(true);
            tvCode.setText(getString(R.string.str_resend));
        }
    }

    private void startSendPhoneCodeTimer() {
        // Any running countdown is cancelled first, so only one timer updates the button at a
        // time.
        cancelSendPhoneCodeTimer();
        // 60 seconds in total, ticking once per second.
        sendPhoneCodeTimer = new SendPhoneCodeTimer(60 * 1000, 1000);
        sendPhoneCodeTimer.start();

        // Disabled right away; the watcher cannot re-enable it while sendPhoneCodeTimer is
        // non-null.
        tvCode.setEnabled(false);
    }

    /**
     * Cancels and clears the timer; it does nothing when none is running.
     */
    private void cancelSendPhoneCodeTimer() {
        if (sendPhoneCodeTimer != null) {
            sendPhoneCodeTimer.cancel();
            sendPhoneCodeTimer = null;
        }
    }

}
