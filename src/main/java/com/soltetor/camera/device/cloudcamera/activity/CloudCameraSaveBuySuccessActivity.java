/*
 * Shows the outcome of a payment passed as a string extra: "-1" shows the failed image and text,
 * and "0" shows the success ones. The close icon finishes the screen only for those two values;
 * any other value keeps the layout's defaults and leaves the icon inactive.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.activity.base.BaseActivity;

public class CloudCameraSaveBuySuccessActivity extends BaseActivity {

    private ImageView wIvPayFinish;
    private ImageView wIvPayStatus;
    private TextView wTvPayStatus;
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        initView();
    }

    @Override
    public void initView() {
        wIvPayFinish = findViewById(R.id.iv_pay_finish);
        wIvPayStatus = findViewById(R.id.iv_pay_status);
        wTvPayStatus = findViewById(R.id.tv_pay_status);
        wIvPayFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType.equals("-1")) {
                    finish();
                } else if (mType.equals("0")) {
                    finish();
                }
            }
        });
        initData();


    }


    @Override
    public void initData() {
        // The extra must be present, because equals is called on it directly here and in the close
        // handler.
        mType = getIntent().getStringExtra("ALIPAY_TYPE");
        if (mType.equals("-1")) {
            wIvPayStatus.setBackground(getResources().getDrawable(R.mipmap.im_pay_defeated));
            wTvPayStatus.setText(R.string.payment_failed);
        } else if (mType.equals("0")) {
            wIvPayStatus.setBackground(getResources().getDrawable(R.mipmap.im_pay_succes));
            wTvPayStatus.setText(R.string.payment_successful);
        }
    }

    /**
     * Callers pass "-1" or "0". With clear-top, any activities above an existing instance of this
     * screen are closed.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, CloudCameraSaveBuySuccessActivity.class);
        intent.putExtra("ALIPAY_TYPE", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


}
