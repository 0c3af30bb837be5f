/*
 * Shows a device's name, serial number and a QR code that encodes that number. The device arrives
 * as a serializable extra and must be present. initView sets the title before initData fills the
 * name, number and QR image.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.StrUtil;

/**
 * The device's QR code: its serial number, the 13-character code CaptureActivity takes to find
 * and bind a device (api/device/serial/find).
 */
public class CloudCameraDeviceQrActivity extends BaseActivity {

    /**
     * Width and height in pixels of the square QR bitmap.
     */
    private static final int QR_SIZE = 600;

    /**
     * Starts the screen with the device to show, passed as the EXTRA_DATA extra.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, CloudCameraDeviceQrActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_device_qr);
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.device_qr);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The device extra must be set by start(); there is no fallback if it is missing.
        DeviceDetailVo deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // StrUtil.nullToStr guards a missing number before it is shown and encoded; the same
        // string is used for the text and the QR.
        String number = StrUtil.nullToStr(deviceDetailVo.getNumber());
        ((TextView) findView(R.id.tv_name)).setText(deviceDetailVo.getDeviceName());
        ((TextView) findView(R.id.tv_number)).setText(number);
        ((ImageView) findView(R.id.iv_qr)).setImageBitmap(AddCameraDeviceQrActivity.createQRCode(number, QR_SIZE, QR_SIZE, null));
    }
}
