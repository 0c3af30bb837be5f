/*
 * Success screen shown after a camera is bound. initData fills in the device number and the room
 * name from the intent, then asks the server for the device details. If the reply has code 200 and
 * a result, the number is replaced by the device name; otherwise the number stays. Done and Back
 * both open MainActivity at tab 0 and finish this screen.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Shown once a camera is bound: its name (as the server keeps it) and the room it went into.
 * Done, or Back, returns to the home screen over the add-device screens. The room id and device
 * type the callers pass are not needed here.
 */
public class CloudCameraConnectionSucceedActivity extends BaseActivity {

    /**
     * Taken from the DEVICE_NO extra and sent to the server as deviceId.
     */
    private String mDeviceNo;

    private TextView tvDeviceName;

    public static void start(Context context, String deviceNo, String roomName, Long roomId, String deviceType) {
        Intent intent = new Intent(context, CloudCameraConnectionSucceedActivity.class);
        intent.putExtra("DEVICE_NO", deviceNo);
        intent.putExtra("ROOM_NAME", roomName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started without a result; nothing is reported back to the caller.
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_connection_succeed);
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_add_success);
        tvDeviceName = findView(R.id.tv_device_name);
        findView(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        mDeviceNo = getIntent().getStringExtra("DEVICE_NO");
        // The number stays on screen as a placeholder until the server reply brings the name.
        tvDeviceName.setText(mDeviceNo);
        ((TextView) findView(R.id.tv_room_name)).setText(getIntent().getStringExtra("ROOM_NAME"));
        loadDevice();
    }

    private void loadDevice() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceId", mDeviceNo);
        Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();
        HttpUtil.getInstance().post(Urls.DEVICE_INFO_URL, requestDataBase, type, new HttpCallback<BaseVo<DeviceDetailVo>>() {
            @Override
            public void onSuccess(String tag, BaseVo<DeviceDetailVo> result) {
                // Both a 200 code and a non-null result are needed; otherwise the number stays.
                if (200 == result.getCode() && result.getResult() != null) {
                    tvDeviceName.setText(result.getResult().getDeviceName());
                }
            }

            // Errors are ignored; the device number remains shown.
            @Override
            public void onError(String tag, Exception e) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // MainActivity is singleTask: the add-device screens above it close; it shows its first tab.
        MainActivity.start(this, 0);
        // Also closes this screen, so it is not left behind under the home screen.
        finish();
    }
}
