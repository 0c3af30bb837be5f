/*
 * Shows the logged-in user's nickname and a QR code of their user id, both read from the stored
 * account once when the screen is created. The bitmap comes from the QR builder in
 * AddCameraDeviceQrActivity, at a fixed square size.
 */
package com.soltetor.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.AddCameraDeviceQrActivity;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.StrUtil;

/**
 * The user's own QR code: the user id, which a family admin scans from InviteMemberActivity
 * (CaptureActivity posts it to api/home/invite as qRCode).
 */
public class MyQrActivity extends BaseActivity {

    /**
     * Width and height of the generated QR bitmap, in pixels.
     */
    private static final int QR_SIZE = 600;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyQrActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr);
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_my_qr);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The account is read once, so a nickname changed while this screen is open is not shown
        // until it is reopened.
        AccountInfo accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        ((TextView) findView(R.id.tv_name)).setText(StrUtil.nullToStr(accountInfo.getNickName()));
        ((ImageView) findView(R.id.iv_qr)).setImageBitmap(AddCameraDeviceQrActivity.createQRCode(StrUtil.nullToStr(accountInfo.getUserId()), QR_SIZE, QR_SIZE, null));
    }
}
