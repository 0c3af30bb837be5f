/*
 * Confirms that a cloud camera was added: it shows the device name passed to start() and offers
 * two ways out. The close icon only finishes the activity. The confirm button finishes it, shows a
 * success toast and opens MainActivity.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.CustomToast;
import com.syveren.common.activity.base.BaseActivity;

/**
 * 类:CloudCameraAddActivity
 * 描述：相机已添加
 */
public class CloudCameraAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_add);

        // initData runs after initView because it writes into wDeviceName, which initView binds.
        initView();
        initData();
    }

    /**
     * Extra key shared by start() and initData; it is public static but not final, so changing it
     * changes both the writer and the reader.
     */
    public static String DEVICE_NAME = "device_name";
    private TextView wDeviceName;

    @Override
    public void initView() {
        final ImageView wIvFinish = (ImageView) findViewById(R.id.iv_finish);
        wDeviceName = (TextView) findViewById(R.id.device_name);
        final Button mBtnSubmit = (Button) findViewById(R.id.btn_add_cloud_camera_device);

        wIvFinish.setOnClickListener(onClickListener);
        mBtnSubmit.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        wDeviceName.setText(intent.getStringExtra(DEVICE_NAME));
    }

    /**
     * 跳转并携带数据
     *
     * @param context
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, CloudCameraAddActivity.class);
        intent.putExtra(DEVICE_NAME, id);
        // These flags reuse an instance already in the task and remove the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_finish:
                    finish();
                    break;
                case R.id.btn_add_cloud_camera_device:
                    // finish() only schedules the close, so the toast and the MainActivity start
                    // below still run on this activity's context.
                    finish();
                    CustomToast.showToast(CloudCameraAddActivity.this,R.string.str_add_success);
                    MainActivity.start(CloudCameraAddActivity.this);
                    break;
                default:
                    break;
            }
        }
    };
}
