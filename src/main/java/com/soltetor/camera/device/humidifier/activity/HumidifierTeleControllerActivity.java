/*
 * Shows a remote control screen whose display panel is sized to a fixed share of the screen
 * height. onCreate keeps the screen on, reads the display size and then calls initView, which
 * needs screenHeight to size the panel. The back text closes the screen. The settings icon opens
 * the settings screen with no DeviceVo.
 */
package com.soltetor.camera.device.humidifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.syveren.common.activity.base.BaseActivity;

/**
 * 加湿器遥控器
 */
public class HumidifierTeleControllerActivity extends BaseActivity {

    private int screenWidth;
    private int screenHeight;
    private RelativeLayout rl_ac_screen;
    /**
     * Fraction of the screen height given to the rl_ac_screen panel.
     */
    private double point = 0.42;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humidifier_tele_controller);
        // Keeps the display awake while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;
        initView();
    }

    /**
     * 启动activity
     *
     * @param context
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, HumidifierTeleControllerActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_ac_tele_controller);
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        ImageView iv_right = (ImageView) findView(R.id.iv_right);
        iv_right.setImageResource(R.mipmap.ic_camera_setting);
        iv_right.setVisibility(View.VISIBLE);
        iv_right.setOnClickListener(onClickListener);
        rl_ac_screen = (RelativeLayout) findView(R.id.rl_ac_screen);
        // The cast truncates. On a 1920 px high display, 1920 * 0.42 = 806.4, so the panel is 806
        // px tall.
        int heigth = (int) (screenHeight * point);
        // Editing the existing layout params in place takes effect because it happens in onCreate,
        // before the first layout pass reads them.
        rl_ac_screen.getLayoutParams().height = heigth;
    }

    /**
     * Left empty, and onCreate does not call it.
     */
    @Override
    public void initData() {

    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //左边
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    // Opens settings with a null DeviceVo.
                    HumidifierTeleControllerSettingActivity.start(HumidifierTeleControllerActivity.this, null);
                    break;
            }
        }
    };
}
