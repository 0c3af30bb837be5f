/*
 * Collects a phone number or email and requests a verification code for one of three flows, chosen
 * by the START_ACTIVITY_TYPE extra: "0" register, "1" reset password, "2" bind phone. initData
 * shapes the screen for the flow and the user's locale language, putting non-Chinese users in
 * email mode for register and reset, while the cutover link toggles phone and email mode through
 * the shared isEmail flag. A TextWatcher and the country picker keep the operation button enabled
 * only for plausible input, and its click checks format and agreement before sendCode posts the
 * request. On a 200 or 500 reply the page closes and opens the code-entry page with the account,
 * country code, mode and flow type.
 */
package com.soltetor.camera.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.util.CustomToast;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.RequestDataBase;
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

/**
 * 注册、忘记密码或绑定手机页面
 */
public class NewRegisterOrBindingActivity extends BaseActivity {
    private LinearLayout wLyUserAgreement;
    private TextView wTvTitle;
    private TextView wTvServiceAgreement;
    private TextView wTvPrivacyPolicy;
    private TextView wTvCutover;
    private ClearableEditText wEtAccount;
    private View wViewCountry;
    private TextView wTvCountry;
    private TextView wTvButtonOperation;
    /**
     * An ImageView used as a checkbox: its selected state is the agreement flag read by the
     * operation click.
     */
    private ImageView wCbUserAgreement;


    // 国家代码
    private String countryCode = "86";
    // 验证码
    private String mConfirmationCode;
    // 注册方式切换。true 代表用邮箱注册
    private boolean isEmail = false;

    //页面类型
    private String mActivityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register_or_binding);
        // initView ends by calling initData, so the views exist before the page is set up for its
        // flow.
        initView();
    }

    @Override
    public void initView() {
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        wTvCountry = (TextView) findViewById(R.id.tv_country);
        // The label starts at "+86" to match the default country code.
        wTvCountry.setText(String.format("+%s", countryCode));
        wTvCountry.setOnClickListener(onClickListener);

        wTvButtonOperation = (TextView) findViewById(R.id.tv_button_operation);
        wTvButtonOperation.setOnClickListener(onClickListener);

        wLyUserAgreement = (LinearLayout) findViewById(R.id.ly_user_agreement);

        wTvServiceAgreement = (TextView) findViewById(R.id.tv_service_agreement);
        wTvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        wTvServiceAgreement.setOnClickListener(onClickListener);
        wTvPrivacyPolicy.setOnClickListener(onClickListener);

        wTvCutover = (TextView) findViewById(R.id.tv_cutover);
        wTvCutover.setOnClickListener(onClickListener);

        ImageView mIvBack = (ImageView) findViewById(R.id.im_finish);
        mIvBack.setOnClickListener(onClickListener);

        wEtAccount = (ClearableEditText) findViewById(R.id.et_account);
        wViewCountry = findViewById(R.id.view_country);

        wCbUserAgreement = (ImageView) findViewById(R.id.cb_user_agreement);
        wCbUserAgreement.setOnClickListener(onClickListener);

        //初始化数据
        initData();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        //0 注册 1忘记密码 2绑定手机
        mActivityType = intent.getStringExtra("START_ACTIVITY_TYPE");
        Locale locale = LocaleUtils.getUserLocale(this);
        if ("0".equals(mActivityType)) {
            //注册
            if (!locale.getLanguage().equals("zh")) {
                // Outside Chinese locales, registration starts in email mode: the country picker
                // is hidden, the input takes plain text, and the cutover link offers phone
                // instead.
                wTvCountry.setVisibility(View.GONE);
                wViewCountry.setVisibility(View.GONE);
                wTvCutover.setText(getString(R.string.str_register_by_phone));
                isEmail = true;
                wEtAccount.setHint(getString(R.string.str_email));
                wEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // Each flow starts with the button disabled; only textWatcher or the country picker
            // turns it on.
            wTvButtonOperation.setEnabled(false);
        } else if ("2".equals(mActivityType)) {
            //绑定手机号码（默认显示手机）
            wTvTitle.setText(getString(R.string.bindding_phone));
            // In the bind flow the agreement row is pinned to the bottom center with a 35 px
            // bottom margin. The cutover link is hidden, so the mode stays phone.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 0, 35);
            wLyUserAgreement.setLayoutParams(layoutParams);
            wTvCutover.setVisibility(View.GONE);

            wTvButtonOperation.setEnabled(false);
            wTvButtonOperation.setText(getString(R.string.str_next_step));
        } else if ("1".equals(mActivityType)) {
            //忘记密码
            wTvTitle.setText(getString(R.string.str_forgot_pwd));
            // The reset flow hides the agreement row, and the operation click skips the agreement
            // check for type "1".
            wLyUserAgreement.setVisibility(View.GONE);

            wTvButtonOperation.setEnabled(false);
            // Chinese locales keep phone mode and the link offers email; other locales switch to
            // email as in the register flow.
            if (locale.getLanguage().equals("zh")) {
                wTvCutover.setText(getString(R.string.str_reset_by_mail));
            } else {
                wTvCountry.setVisibility(View.GONE);
                wViewCountry.setVisibility(View.GONE);
                isEmail = true;
                wTvCutover.setText(getString(R.string.str_reset_by_phone));
                wEtAccount.setHint(getString(R.string.str_email));
                wEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        // Caps input at 50 characters in both phone and email mode.
        wEtAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        // The watcher reads isEmail and countryCode at each change, so it follows later mode or
        // country changes.
        wEtAccount.addTextChangedListener(textWatcher);
    }

    //按钮监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cb_user_agreement:
                    //用户协议
                    if (wCbUserAgreement.isSelected()) {
                        wCbUserAgreement.setSelected(false);
                    } else {
                        wCbUserAgreement.setSelected(true);
                    }
                    break;
                case R.id.im_finish:
                    //返回
                    finish();
                    break;
                case R.id.tv_button_operation:
                    //下一步：发送验证码
                    if (!wEtAccount.getEditableText().toString().contains("@") && isEmail) {
                        ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.email_foramt_error));
                        break;
                    }

                    // Register and bind need the agreement selected before a code is sent; reset
                    // sends at once.
                    if (mActivityType.equals("0") || mActivityType.equals("2")) {
                        //注册或绑定手机：需先同意用户协议。其他情况直接发送验证码
                        if (wCbUserAgreement.isSelected()) {
                            sendCode();
                        } else {
                            CustomToast.showToast(NewRegisterOrBindingActivity.this, R.string.user_agreement_toast);
                        }
                    } else {
                        sendCode();
                    }
                    break;
                case R.id.tv_country:
                    //国籍选择
                    country();
                    break;
                case R.id.tv_privacy_policy:
                    //隐私政策
                    UserAgreementActivity.start(NewRegisterOrBindingActivity.this, 1);
                    break;
                case R.id.tv_service_agreement:
                    //服务协议
                    UserAgreementActivity.start(NewRegisterOrBindingActivity.this, 0);
                    break;
                case R.id.tv_cutover:
                    // Type "2" has no case here, which matches the link being hidden in the bind
                    // flow.
                    switch (mActivityType) {
                        case "0":
                        case "1":
                            //选择邮箱注册或手机注册
                            if (isEmail) {
                                isEmail = false;
                                wTvCountry.setVisibility(View.VISIBLE);
                                wViewCountry.setVisibility(View.VISIBLE);
                                wEtAccount.setHint(getString(R.string.str_phone));
                                wEtAccount.setInputType(InputType.TYPE_CLASS_PHONE);
                                if ("0".equals(mActivityType)) {
                                    wTvCutover.setText(getString(R.string.str_register_by_mail));
                                } else if ("1".equals(mActivityType)) {
                                    wTvCutover.setText(getString(R.string.str_reset_by_mail));
                                }
                                // Clearing the text fires textWatcher with the new isEmail value,
                                // and since the length is now zero the button is disabled.
                                wEtAccount.setText("");
                            } else {
                                isEmail = true;
                                wTvCountry.setVisibility(View.GONE);
                                wViewCountry.setVisibility(View.GONE);
                                wEtAccount.setHint(getString(R.string.str_email));
                                wEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
                                if ("0".equals(mActivityType)) {
                                    wTvCutover.setText(getString(R.string.str_register_by_phone));
                                } else if ("1".equals(mActivityType)) {
                                    wTvCutover.setText(getString(R.string.str_reset_by_phone));
                                }
                                wEtAccount.setText("");
                            }
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance and removes pages above it instead of
     * adding a copy.
     */
    public static void start(Context context, String startActivityType) {
        Intent intent = new Intent(context, NewRegisterOrBindingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("START_ACTIVITY_TYPE", startActivityType);
        context.startActivity(intent);
    }

    /**
     * 输入框输入改变监听
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Phone with code 86 needs exactly 11 characters, so a 10-digit number keeps the
            // button off and 11 digits turn it on. Other countries and email only need non-empty
            // text.
            int length = wEtAccount.getText().toString().length();
            boolean enabled = false;
            if (!isEmail) {
                //手机输入 判断手机长度 “+86”
                if ("86".equals(countryCode)) {
                    //中国手机号码
                    enabled = length == 11;
                } else {
                    //非中国手机号码
                    enabled = length != 0;
                }
            } else {
                //邮箱输入 判断输入框非空
                enabled = length != 0;
            }
            wTvButtonOperation.setEnabled(enabled);
        }
    };

    // 国家（地区）选择
    private void country() {

        // Shows the country names as a list, and the tapped index selects the matching code.
        new AlertDialog.Builder(this).setTitle(R.string.str_country_tips)
                .setItems(getResources().getStringArray(R.array.country_names), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The names and values arrays are indexed in parallel, so both resources
                        // must keep the same order and length.
                        String[] countrys = getResources().getStringArray(R.array.country_values);

                        wTvCountry.setText(String.format("+%s", countrys[which]));
                        // 国家代码
                        countryCode = countrys[which];

                        // Re-checks the button for the new code: switching to 86 disables it
                        // unless the text is exactly 11 characters, and switching away enables it
                        // when text is present. Otherwise the state is left as it was.
                        if ("86".equals(countryCode)) {
                            if (wEtAccount.getText().toString().length() != 11) {
                                wTvButtonOperation.setEnabled(false);
                            }
                        } else {
                            if (wEtAccount.getText().toString().length() > 0) {
                                wTvButtonOperation.setEnabled(true);
                            }
                        }
                    }
                }).show();
    }

    //发送验证码
    private void sendCode() {
        String loginName = wEtAccount.getEditableText().toString().toLowerCase().trim();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // Country code and the empty check apply only in phone mode; email mode has already
        // required an '@'.
        if (!isEmail) {
            requestDataBase.put("countryCode", countryCode);
            if (StringUtil.isEmpty(loginName)) {
                ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.str_phone_error));
                return;
            }
        }
        requestDataBase.put("loginName", loginName);
        // loginType is 1 for email and 0 for phone, and codeType is the flow string parsed as an
        // int: 0, 1 or 2.
        requestDataBase.put("loginType", isEmail ? 1 : 0);
        requestDataBase.put("codeType", Integer.valueOf(mActivityType));
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        // The reply type is BaseVo<String>, which is why the result is cast to String below.
        Type type = new TypeToken<BaseVo<String>>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/code", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();

                BaseVo baseVo = (BaseVo) result;
                if (200 == baseVo.getCode()) {
                    mConfirmationCode = (String) baseVo.getResult();
                    // The page finishes before the next one starts, so going back from code entry
                    // skips this page.
                    finish();
                    EnterConfirmationCodeActivity.start(NewRegisterOrBindingActivity.this, mConfirmationCode, wEtAccount.getText().toString().trim(), countryCode, isEmail, mActivityType);
                    ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.str_code_send_success));
                } else if (baseVo.getCode() == 500) {
                    //没获得到验证码也直接进下一个填写验证码的界面
                    finish();
                    // On 500 the flow still moves on, passing mConfirmationCode, which is null
                    // unless an earlier 200 reply on this instance set it.
                    EnterConfirmationCodeActivity.start(NewRegisterOrBindingActivity.this, mConfirmationCode, wEtAccount.getText().toString().trim(), countryCode, isEmail, mActivityType);
                    ToastUtil.showToast(NewRegisterOrBindingActivity.this, baseVo.getMessage());
                } else {
                    // Any other code keeps the user here with the server's message.
                    ToastUtil.showToast(NewRegisterOrBindingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception error) {
                DialogMaker.dismissProgressDialog();

                // A network or parse failure only shows a toast, and the button state is left
                // unchanged.
                ToastUtil.showToast(NewRegisterOrBindingActivity.this, getString(R.string.str_code_send_failure));
            }
        });
    }
}
