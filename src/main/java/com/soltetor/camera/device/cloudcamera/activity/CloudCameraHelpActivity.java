/*
 * A title bar with a back button over a fixed help layout for adding a camera through its own
 * hotspot.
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
 * Static help for adding a camera through its own hotspot.
 */
public class CloudCameraHelpActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CloudCameraHelpActivity.class);
        // Uses only SINGLE_TOP, unlike its sibling screens. A copy already on top is reused, but
        // activities above an older copy are not cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_help);
        // Only initView runs, because nothing here loads data.
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.lbl_help);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Left empty: the layout is static and onCreate never calls this.
     */
    @Override
    public void initData() {
    }
}
