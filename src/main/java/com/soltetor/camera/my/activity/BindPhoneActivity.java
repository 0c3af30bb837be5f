/*
 * Binds a phone number to the account, or unbinds it. initData reads the account info and country
 * code, and initView uses whether the account already has a phone to pick a mode: in unbind mode
 * the number is prefilled and locked and the country picker is hidden. One TextWatcher on both
 * fields enables the submit and send-code buttons. Sending a code posts to the code endpoint, and
 * on a 200 response starts a 60-second countdown kept in sendPhoneCodeTimer, which keeps resend
 * off until it ends. Submit posts the country code, phone and code to the bind or unbind endpoint,
 * and on success saves the returned user data and closes.
 */
package com.soltetor.camera.my.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.login.model.UserVo;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BindPhoneActivity extends BaseActivity {

    private static final String TAG = "BindPhoneActivity";

    /**
     * This defaults to "86". initData replaces it with the account's code when that is non-empty,
     * and the country dialog replaces it with the user's choice.
     */
    private String countryCode = "86";

    private TextView tvCountry, tvCode, tvSubmit;

    private View vCountry;

    private EditText etCode;
    private ClearableEditText etAccount;

    /**
     * This is loaded once in initData. Whether its phone is empty decides the mode in initView,
     * the endpoint in submit, and the success toast.
     */
    private AccountInfo accountInfo;
    /**
     * This is non-null only while a countdown runs. The TextWatcher reads it to keep the send
     * button off until onFinish or a cancel sets it back to null.
     */
    private SendPhoneCodeTimer sendPhoneCodeTimer;

    public static void start(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // initView reads accountInfo and countryCode, so swapping these calls would make
        // accountInfo.getPhone() throw on null.
        initData();
        initView();
    }

    @Override public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_bind_phone);
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        etAccount = (ClearableEditText) findView(R.id.et_account);
        etCode = (EditText) findView(R.id.et_code);

        // The phone field is capped at 20 characters and the code field at 6.
        etAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        etAccount.addTextChangedListener(textWatcher);

        etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        etCode.addTextChangedListener(textWatcher);

        tvCountry = (TextView) findView(R.id.tv_country);
        tvCountry.setText(String.format("+%s", countryCode));
        tvCountry.setOnClickListener(onClickListener);
        vCountry = (View) findView(R.id.v_country);

        tvCode = (TextView) findView(R.id.tv_send);
        tvCode.setOnClickListener(onClickListener);
        // The send button starts disabled. The watcher enables it once the phone field has text
        // and no countdown is running.
        tvCode.setEnabled(false);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        // An empty phone selects the bind label; any stored phone selects the unbind label.
        tvSubmit.setText(TextUtils.isEmpty(accountInfo.getPhone())?R.string.str_bind:R.string.str_unbound);
        tvSubmit.setOnClickListener(onClickListener);

        // setText below fires the TextWatcher, which touches tvSubmit and tvCode, so this prefill
        // must stay after both are looked up. The watcher then enables the send button, because
        // the field is no longer empty.
        if(!TextUtils.isEmpty(accountInfo.getPhone())){
            etAccount.setText(StrUtil.nullToStr(accountInfo.getPhone()));
            etAccount.setEnabled(false);
            tvCountry.setVisibility(View.GONE);
            vCountry.setVisibility(View.GONE);
        }
    }

    @Override public void initData() {
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        // An empty stored code leaves the current value, "86" by default, in place.
        if(!TextUtils.isEmpty(accountInfo.getCountryCode())){
            countryCode = accountInfo.getCountryCode();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_country:
                    country();
                    break;
                case R.id.tv_send:
                    sendCode();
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
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override public void afterTextChanged(Editable s) {
            // Submit needs both fields non-empty. A typed phone with an empty code, for example,
            // leaves it disabled.
            boolean isEnabled = etAccount.getText().length() > 0 && etCode.getText().length() > 0;
            tvSubmit.setEnabled(isEnabled);
            // The send button stays off while a countdown is running.
            tvCode.setEnabled(etAccount.getText().length() > 0 && sendPhoneCodeTimer == null);
        }
    };

    private void submit() {
        // The phone is sent exactly as typed here, while sendCode lowercases its copy of the same
        // text.
        String account = etAccount.getEditableText().toString();
        String code = etCode.getEditableText().toString();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("countryCode", countryCode);
        requestDataBase.put("phone", account);
        requestDataBase.put("code", code);
        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        // The URL follows the same empty-phone test as the button label: an account with no phone
        // goes to the bind endpoint, and one with a phone goes to the unbind endpoint.
        HttpUtil.getInstance().post(TextUtils.isEmpty(accountInfo.getPhone())? "https://api.camapp.example/api/user/bind/phone":"https://api.camapp.example/api/user/unbind/phone", requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo<UserVo>) object;
                if (200 == baseVo.getCode()) {
                    UserVo userVo = baseVo.getResult();
                    // The returned user is saved before the screen closes. The toast then picks
                    // its message using the same accountInfo phone test.
                    DataUtil.getInstance().saveUserData(BindPhoneActivity.this, userVo);
                    finish();
                    ToastUtil.showToast(BindPhoneActivity.this, TextUtils.isEmpty(accountInfo.getPhone())?R.string.str_bind_phone_success:R.string.str_unbind_phone_success);
                } else {
                    ToastUtil.showToast(BindPhoneActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception ex) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(BindPhoneActivity.this, R.string.str_submit_failure);
            }

        });
    }

    private void sendCode() {
        // Lowercasing does not change a string of digits. The text is sent as loginName together
        // with the current country code.
        String loginName = etAccount.getEditableText().toString().toLowerCase();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("countryCode", countryCode);
        requestDataBase.put("loginName", loginName);
        requestDataBase.put("loginType", 0);
        requestDataBase.put("codeType", 2);
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camapp.example/api/user/code", requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                if (200 == baseVo.getCode()) {
                    // The countdown starts only on a 200 response. On any other code or an error,
                    // the send button stays as the watcher left it, so the user can try again.
                    startSendPhoneCodeTimer();
                    ToastUtil.showToast(BindPhoneActivity.this, getString(R.string.str_code_send_success));
                } else {
                    ToastUtil.showToast(BindPhoneActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception ex) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(BindPhoneActivity.this, getString(R.string.str_code_send_failure));
            }

        });
    }

    private void startSendPhoneCodeTimer() {
        // Any earlier timer is cancelled first, so two countdowns never write to tvCode at the
        // same time.
        cancelSendPhoneCodeTimer();
        // The countdown runs for 60 * 1000 = 60000 ms and ticks every 1000 ms.
        sendPhoneCodeTimer = new SendPhoneCodeTimer(60 * 1000, 1000);
        sendPhoneCodeTimer.start();
        // The button is disabled right away. The watcher keeps it off while sendPhoneCodeTimer is
        // non-null.
        tvCode.setEnabled(false);
    }

    private void cancelSendPhoneCodeTimer() {
        if (sendPhoneCodeTimer != null) {
            sendPhoneCodeTimer.cancel();
            sendPhoneCodeTimer = null;
        }
    }

    private void country() {
        new AlertDialog.Builder(this).setTitle(R.string.str_country_tips).setItems(getResources().getStringArray(R.array.country_names), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // The choice index is reused on the country_values array, so it must list codes in
                // the same order as country_names.
                String[] values = getResources().getStringArray(R.array.country_values);
                countryCode = values[which];
                tvCountry.setText(String.format("+%s", countryCode));
            }
        }).show();
    }

    private class SendPhoneCodeTimer extends CountDownTimer {

        public SendPhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override public void onTick(long millisUntilFinished) {
            // The cast binds before the division, and integer division truncates: 59400 ms becomes
            // 59 seconds.
            int seconds = (int) millisUntilFinished / 1000;
            // A final tick under 1000 ms gives 0 seconds and is skipped, so the previous count
            // stays shown until onFinish.
            if (seconds > 0) {
                tvCode.setText(String.format(getString(R.string.str_send_phone_code_during), seconds));
            }
        }

        @Override public void onFinish() {
            // Clearing the field lets the watcher enable sending again. The button is enabled here
            // without checking the phone field, even if it is empty.
            sendPhoneCodeTimer = null;
            tvCode.setEnabled(true);
            tvCode.setText(getString(R.string.str_resend));
        }

    }

}
