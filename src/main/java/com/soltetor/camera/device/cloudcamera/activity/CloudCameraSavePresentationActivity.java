/*
 * Shows one of two fixed help texts under a back button, chosen by the jump type passed in.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.activity.base.BaseActivity;

/**
 * Help on a value-added service: cloud storage (jump type "0") or human detection (any other).
 */
public class CloudCameraSavePresentationActivity extends BaseActivity {

    /**
     * jumpType "0" selects the cloud storage text; any other value selects detection.
     */
    public static void start(Context context, String jumpType) {
        Intent intent = new Intent(context, CloudCameraSavePresentationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("JUMP_ACTIVITY_TYPE", jumpType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_save_presentation);
        initView();
        // initView wires the back button before initData sets the text.
        initData();
    }

    @Override
    public void initView() {
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // A missing extra is null, which compares unequal to "0" and so shows the detection text.
        boolean cloud = "0".equals(getIntent().getStringExtra("JUMP_ACTIVITY_TYPE"));
        ((TextView) findView(R.id.tv_content)).setText(cloud ? R.string.save_presentation_cloud : R.string.save_presentation_detection);
    }
}
