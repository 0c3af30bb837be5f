/*
 * Collects the router's Wi-Fi name and password for a camera being added, then routes to the next
 * step by config type. initView must run before initData, because initData writes the phone's
 * current SSID and its saved password into the fields initView looks up. next() checks the input
 * lengths first. Config "4" then goes to the QR screen with the phone's IPv4 address, and any
 * other config goes to the device connection screen with no address. The device and config types
 * from the intent are passed through unchanged.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.util.WifiUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ToastUtil;

/**
 * The router's Wi-Fi name and password for the camera, prefilled with the phone's Wi-Fi and the
 * password saved for it. Config "2" sends them by SmartConfig, config "4" shows them as a QR code.
 */
public class CloudCameraConnectionWifiActivity extends BaseActivity {

    /**
     * Both extras are read in initData and only forwarded by next().
     */
    private String mDeviceType;
    private String mConfigType;

    private EditText etWifiName;
    private EditText etWifiPwd;
    private ImageView ivSee;

    /**
     * Starts the screen with the device type and config type passed in as extras.
     */
    public static void start(Context context, String deviceType, String configType) {
        Intent intent = new Intent(context, CloudCameraConnectionWifiActivity.class);
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putExtra("CONFIG_TYPE", configType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_connection_wifi);
        // Order matters: initData fills views that initView has just found.
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_connect_internet);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        etWifiName = findView(R.id.et_wifi_name);
        etWifiPwd = findView(R.id.et_wifi_pwd);
        ivSee = findView(R.id.iv_see);
        ivSee.setOnClickListener(onClickListener);
        findView(R.id.btn_next_step).setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        mDeviceType = getIntent().getStringExtra("DEVICE_TYPE");
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
        // The SSID of the Wi-Fi the phone is on now, via WifiUtil.
        String ssid = WifiUtil.getInfo(this, "SYSTEM_CONNECT_WIFI_NAME");
        etWifiName.setText(ssid);
        // Prefills the password stored for that SSID by DataUtil.
        etWifiPwd.setText(DataUtil.getWifiPassword(this, ssid));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_see:
                    // The eye icon's selected state means the password is shown. Each tap flips
                    // it, and the transformation below follows the new state.
                    ivSee.setSelected(!ivSee.isSelected());
                    etWifiPwd.setTransformationMethod(ivSee.isSelected() ? HideReturnsTransformationMethod.getInstance()
                            : PasswordTransformationMethod.getInstance());
                    // Puts the cursor back at the end of the text after the transformation is
                    // swapped.
                    etWifiPwd.setSelection(etWifiPwd.getText().length());
                    break;
                case R.id.btn_next_step:
                    next();
                    break;
            }
        }
    };

    private void next() {
        String ssid = etWifiName.getText().toString();
        String pwd = etWifiPwd.getText().toString();
        // An empty SSID is rejected first, before any length check.
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.showToast(this, R.string.str_manual_wifi_tips);
            return;
        }
        // Java length counts UTF-16 chars, not bytes. Thirty-one ASCII letters pass; a
        // thirty-second is rejected.
        if (ssid.length() > 31) {
            ToastUtil.showToast(this, R.string.str_wifi_name_31);
            return;
        }
        // Only the upper bound is checked, so an empty password passes.
        if (pwd.length() > 31) {
            ToastUtil.showToast(this, R.string.str_wifi_password_31);
            return;
        }
        if ("4".equals(mConfigType)) {
            // The QR carries the phone's address, where the camera answers over UDP.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            String phoneIp = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            AddCameraDeviceQrActivity.start(this, ssid, pwd, phoneIp, mDeviceType, mConfigType);
        } else {
            // Every config type other than "4" goes here with a null phone address.
            CloudCameraConnectionDeviceActivity.start(this, ssid, pwd, null, mDeviceType, mConfigType);
        }
    }
}
