/*
 * Entry screen for value-added services: it shows two service images and a top-right button, and
 * sends taps to other activities. The right button opens the purchased services list in
 * MyServicesActivity, and the human detection image opens ValueAddedServicesBuyActivity. initData
 * is empty, so nothing is loaded.
 */
package com.soltetor.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.activity.base.BaseActivity;

public class ValueAddedServicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_added_services);
        initView();
    }

    @Override
    public void initView() {
        TextView mTvTitle = (TextView) findView(R.id.tv_title);
        mTvTitle.setText(R.string.value_added_services);
        TextView leftbtn = (TextView) findView(R.id.tv_left);
        leftbtn.setOnClickListener(onClickListener);
        TextView rightbtn = (TextView) findViewById(R.id.tv_right);
        rightbtn.setText(getString(R.string.purchased));
        // The one-argument setTextSize uses scaled sp units.
        rightbtn.setTextSize(12);
        rightbtn.setOnClickListener(onClickListener);
        rightbtn.setVisibility(View.VISIBLE);
        ImageView ivCloudCameraSave = (ImageView) findViewById(R.id.iv_cloud_camera_save);
        ivCloudCameraSave.setOnClickListener(onClickListener);
        ImageView ivHumanDetection = (ImageView) findViewById(R.id.iv_human_detection);
        ivHumanDetection.setOnClickListener(onClickListener);

        initData();
    }

    @Override
    public void initData() {
    }
    /**
     * One listener handles all four clickable views, dispatched by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    MyServicesActivity.start(ValueAddedServicesActivity.this);
                    break;
                case R.id.iv_cloud_camera_save:
                    break;
                case R.id.iv_human_detection:
                    // The arguments are passed unchanged to ValueAddedServicesBuyActivity.start,
                    // where their meaning is defined.
                    ValueAddedServicesBuyActivity.start(ValueAddedServicesActivity.this,null,"1",10);
                    break;
            }
        }
    };
    public static void start(Context context) {
        // The same launch flags as the other screens here, so an existing instance is brought
        // forward rather than a second one created.
        Intent intent = new Intent(context, ValueAddedServicesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

}
