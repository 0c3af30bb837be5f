/*
 * Reports a failed device add: it shows the MAC from the extras (if there is one) and the failure
 * message. Both the background image and the system back button go through onBackPressed. That
 * method replaces the default back behaviour and sends the user back to a setup screen chosen by
 * the device type and config type passed to start(), carrying both values forward.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.CameraAddActivity;
import com.syveren.common.activity.base.BaseActivity;

/**
 * 类:CloudCameraAddDeviceFailActivity
 * 描述：添加设备失败
 */
public class CloudCameraAddDeviceFailActivity extends BaseActivity {

    private TextView wTvMac;
    private TextView wTvUser;

    /**
     * Read from the extras and forwarded to whichever setup screen onBackPressed opens.
     */
    private String mDeviceType;
    private String mConfigType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_add_device_fail);

        initView();
        initData();
    }

    @Override
    public void initView() {
        ImageView wImBackground = (ImageView) findViewById(R.id.im_background);
        wTvUser = (TextView) findViewById(R.id.tv_user);
        wTvMac = (TextView) findViewById(R.id.tv_mac);

        wImBackground.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        String mMac = getIntent().getStringExtra("DEVICE_NO");
        String mMessage = getIntent().getStringExtra("MESSAGE");
        mDeviceType = getIntent().getStringExtra("DEVICE_TYPE");
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");

        // Without a DEVICE_NO extra the MAC line is hidden; with one it reads "MAC:" followed by
        // the value as given.
        if (mMac != null) {
            wTvMac.setText("MAC:" + mMac);
        } else {
            wTvMac.setVisibility(View.GONE);
        }
        wTvUser.setText(mMessage);
    }

    /**
     * 跳转并携带数据
     *
     * @param context
     */
    public static void start(Context context, String mac, String mMessage, String type, String configType) {
        Intent intent = new Intent(context, CloudCameraAddDeviceFailActivity.class);
        intent.putExtra("DEVICE_NO", mac);
        intent.putExtra("MESSAGE", mMessage);
        intent.putExtra("DEVICE_TYPE", type);
        intent.putExtra("CONFIG_TYPE", configType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.im_background:
                    // A tap on the background takes the same route as the system back button.
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super is never called, so back never just pops this screen. mDeviceType must be non-null
        // here. A type containing "s82" goes back to the 4G guided steps, whatever the config type
        // is.
        if (mDeviceType.contains("s82")) {
            finish();
            Camera4GAddOneActivity.start(this, mDeviceType, mConfigType);
        } else {
            // "1".equals is null-safe, so a missing config type falls through to the else branch.
            // Unlike the other two branches, this one does not call finish() before starting the
            // next screen.
            if ("1".equals(mConfigType)) {
                CameraAddActivity.start(CloudCameraAddDeviceFailActivity.this, "", "1");
            } else {
                finish();
                CloudCameraSetoutActivity.start(CloudCameraAddDeviceFailActivity.this, mDeviceType, mConfigType);
            }
        }
    }
}
