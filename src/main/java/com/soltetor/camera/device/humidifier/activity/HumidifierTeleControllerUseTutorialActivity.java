/*
 * Shows a fixed tutorial page on using a matched remote, with a title and a back button that
 * closes it. It loads nothing, so onCreate calls only initView and initData stays empty.
 */
package com.soltetor.camera.device.humidifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.activity.base.BaseActivity;

/**
 * Static tutorial on using a matched air-conditioner remote.
 */
public class HumidifierTeleControllerUseTutorialActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, HumidifierTeleControllerUseTutorialActivity.class);
        // SINGLE_TOP reuses the tutorial when it is already on top, so repeated taps do not stack
        // copies.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humidifier_tele_controller_use_tutorial);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_tutorial);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Empty because the page's content comes entirely from the layout.
     */
    @Override
    public void initData() {
    }
}
