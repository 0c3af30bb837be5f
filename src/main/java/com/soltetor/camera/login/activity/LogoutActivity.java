/*
 * Account deletion screen: the user must tick the agreement box and then confirm a dialog that
 * shows where a verification code will be sent. After that, a code of type 3 is requested for the
 * stored account. On success it opens LogoutConfirmActivity with the display form of the account.
 * Account info is read once in initData, which initView calls, and both the dialog and the request
 * rely on it.
 */
package com.soltetor.camera.login.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.util.CustomToast;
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
 * 注销账号
 */
public class LogoutActivity extends BaseActivity {
    private ImageView wCbUserAgreement;
    private TextView  wTvButtonLogout;
    /**
     * userAccount is the login name sent with the code request, and userAccountNext is the display
     * form passed to the confirm screen. For example, country code 44 with phone 7700 gives "+44
     * 7700".
     */
    String userAccount,userAccountNext;
    private AccountInfo accountInfo;//全局账号信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
        setContentView(R.layout.activity_logout);
        initView();
    }
    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(getString(R.string.logout_title));
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        wCbUserAgreement = (ImageView) findViewById(R.id.cb_user_agreement);
        wCbUserAgreement.setOnClickListener(onClickListener);
        wTvButtonLogout = (TextView) findViewById(R.id.tv_button_logout);
        wTvButtonLogout.setOnClickListener(onClickListener);
        // initData runs from initView, so accountInfo is loaded once the views are bound and
        // before any click can use it.
        initData();
    }

    @Override
    public void initData() {
        accountInfo=AccountUtil.getInstance().getAccountInfo(this);
    }

    private void sendCode() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("countryCode", accountInfo.getCountryCode());
        // An account with a phone is identified by that phone plus its country code. Otherwise the
        // username is both sent and displayed unchanged.
        if (!TextUtils.isEmpty(accountInfo.getPhone())) {
            userAccount = accountInfo.getPhone();
            userAccountNext="+"+accountInfo.getCountryCode()+" "+accountInfo.getPhone();
        } else {
            userAccount = accountInfo.getUserName();
            userAccountNext=userAccount;
        }
        requestDataBase.put("loginName", userAccount);
        requestDataBase.put("loginType", accountInfo.getLoginType());
        // The code type is fixed at 3 for this screen, and the login type is copied from the
        // stored account.
        requestDataBase.put("codeType", 3);
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {}.getType();
        HttpUtil.getInstance().post("https://api.vendor.example/api/user/code", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String action, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) obj;
                if (200 == baseVo.getCode()) {
                    // The confirm screen receives the display form of the account, not the raw
                    // login name sent to the server.
                    LogoutConfirmActivity.start(LogoutActivity.this, userAccountNext);
                } else {
                    ToastUtil.showToast(LogoutActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String action, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(LogoutActivity.this, getString(R.string.str_code_send_failure));
            }
        });
    }
    /**
     * Uses the same phone-or-username choice as sendCode, but the text puts two spaces after the
     * country code where sendCode uses one. Confirm dismisses the dialog and then calls sendCode,
     * while cancel only dismisses. Unlike the login privacy dialog, this one stays cancelable.
     */
    public void sendCodeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view =  LayoutInflater.from(this).inflate(R.layout.dialog_style1_layout, null);
        TextView tvContext = view.findViewById(R.id.tv_context);
        tvContext.setTextSize(16);
        tvContext.setTextColor(getResources().getColor(R.color.color_373737));
        if (!TextUtils.isEmpty(accountInfo.getPhone()))
            tvContext.setText(getString(R.string.wiil_send_code)+"\n"+"\n"+"+"+accountInfo.getCountryCode()+"  "+accountInfo.getPhone());
        else
            tvContext.setText(getString(R.string.wiil_send_code)+"\n"+"\n"+accountInfo.getUserName());
        TextView tvLeftBtn = view.findViewById(R.id.tv_left_btn);
        tvLeftBtn.setText(getString(R.string.str_cancel));
        TextView tvRightBtn = view.findViewById(R.id.tv_right_btn);
        tvRightBtn.setText(getString(R.string.str_confirm));
        tvRightBtn.setTextColor(getResources().getColor(R.color.color_373737));
        final  Dialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(d);
        // Same sizing as the login privacy dialog: 75% of the screen width, and height at 80% of
        // that width.
        p.width = (int) (d.widthPixels * 0.75);
        p.height = (int) (p.width * 0.8);
        dialogWindow.setAttributes(p);
        dialog.show();
        dialogWindow.setContentView(view);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendCode();
            }
        });
    }
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cb_user_agreement://勾选用户协议
                    // The image's selected state acts as the agreement checkbox, and each tap
                    // flips it.
                    if (wCbUserAgreement.isSelected()) {
                        wCbUserAgreement.setSelected(false);
                    } else {
                        wCbUserAgreement.setSelected(true);
                    }
                    break;
                case R.id.tv_button_logout://确定注销
                    // The agreement box must be selected before the code dialog appears. Otherwise
                    // a toast asks the user to agree first.
                    if(wCbUserAgreement.isSelected()) {
                        sendCodeDialog();
                    }else{
                        CustomToast.showToast(LogoutActivity.this,getString(R.string.logout_toast));
                    }
                    break;
                case R.id.tv_left:
                    finish();
                    break;
            }
        }
    };
    public static void start(Context context) {
        Intent intent = new Intent(context, LogoutActivity.class);
        // The flags reuse an existing instance at the top of the task instead of stacking
        // duplicate deletion screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
