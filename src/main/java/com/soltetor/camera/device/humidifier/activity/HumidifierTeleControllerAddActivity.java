/*
 * Runs the screen for adding a remote control. It shows a title, a back action that finishes the
 * activity, and an entry row that opens brand selection. onCreate keeps the display on and records
 * the screen size in pixels before initView runs, and setData later depends on that width. setData
 * fills a three-column grid with six identical tiles sized from the measured width.
 */
package com.soltetor.camera.device.humidifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.syveren.common.activity.base.BaseActivity;

public class HumidifierTeleControllerAddActivity extends BaseActivity {

    private GridLayout gridLayout;

    private int columnCount = 3;

    private int screenWidth;
    private int screenHeight;

    private LinearLayout ly_telecontroller_ac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humidifier_tele_controller_add);
        // Keeps the display from sleeping only while this activity's window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics metrics = new DisplayMetrics();
        // These are raw pixel sizes of the default display, not dp, so the tile sizes computed
        // from them in setData are also in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        initView();
    }

    /**
     * SINGLE_TOP means that if this activity is already on top, no second copy is stacked and the
     * existing one is reused.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, HumidifierTeleControllerAddActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device_add_telecontroller);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        gridLayout = (GridLayout) findView(R.id.gl_add_telecontroller);
        // The same columnCount is the divisor for tile width in setData, so the grid's columns and
        // tile sizes stay in step.
        gridLayout.setColumnCount(columnCount);
        ly_telecontroller_ac = (LinearLayout) findView(R.id.ly_telecontroller_ac);
        ly_telecontroller_ac.setOnClickListener(onClickListener);
        initData();
    }

    /**
     * A field initializer runs when the activity is constructed, so this listener already exists
     * when onCreate reaches initView and attaches it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.ly_telecontroller_ac:
                    // Opens brand selection with null as the device argument, so the next screen
                    // receives a null "EXTRA_DATA" extra.
                    HumidifierTeleControllerSelectBrandActivity.start(HumidifierTeleControllerAddActivity.this, null);
                    break;
            }
        }
    };

    public void setData() {
        // The field itself is reduced, so each call narrows it by another 52 pixels; for example,
        // with a width of 1080 each tile is (1080 - 52) / 3 = 342 pixels square, using integer
        // division.
        screenWidth = screenWidth - 52;
        for (int i = 0; i < 6; i++) {
            LinearLayout relativeLayout = new LinearLayout(this);  //实例化create
            relativeLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / columnCount, screenWidth / columnCount);    //设置宽高
            // setMargins takes pixels, so every tile has 13 pixels of space on each side whatever
            // the screen density.
            layoutParams.setMargins(13, 13, 13, 13);             //设置外边距
            relativeLayout.setGravity(Gravity.CENTER);
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
            relativeLayout.setLayoutParams(layoutParams);

            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(R.mipmap.ic_humidifier_ac);
            TextView textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The one-argument setTextSize interprets the value as scaled pixels (sp).
            textView.setTextSize(14);
            textView.setText("空调");

            relativeLayout.addView(imageView);
            relativeLayout.addView(textView);
            // GridLayout places each added child in the next free cell, so six tiles across three
            // columns fill two rows.
            gridLayout.addView(relativeLayout);
        }
    }
}
