/*
 * Builds a three-column grid of ten identical device cells in code, each a clickable square with
 * an icon and a label. onCreate reads the screen size before calling initView, because initView
 * calls initData, initData calls setData, and setData sizes the cells from the width. Tapping any
 * cell opens the humidifier remote screen with no DeviceVo, and the back text closes this screen.
 */
package com.soltetor.camera.device.humidifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.syveren.common.activity.base.BaseActivity;

/**
 * 加湿器设备列表
 */
public class HumidifierDeviceListActivity extends BaseActivity {
    //网格布局
    private GridLayout gridLayout;
    //列数
    private int columnCount = 3;
    //屏宽
    private int screenWidth;
    //屏高
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humidifier_device_list);
        // Keeps the display awake while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixel width of the default display. It must be read before initView, because setData
        // divides it into cells.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        initView();
    }

    /**
     * 启动activity
     *
     * @param context
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, HumidifierDeviceListActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_device_list);
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        gridLayout = (GridLayout) findView(R.id.gridLayout);
        // Set before cells are added, so GridLayout wraps after every third child. Ten cells give
        // rows of 3, 3, 3 and 1.
        gridLayout.setColumnCount(columnCount);
        initData();
    }

    @Override
    public void initData() {
        setData();
    }

    /**
     * 设置设备
     */
    public void setData() {
        // Takes 4 px per column off the width before dividing, leaving room for the 1 px margin on
        // each side of every cell. For a 1080 px screen, 1080 - 12 = 1068, so each cell is 1068 /
        // 3 = 356 px square. The field itself is overwritten, so a second call would shrink it
        // again.
        screenWidth = screenWidth - columnCount * 4;
        for (int i = 0; i < 10; i++) {
            LinearLayout layout = new LinearLayout(this);
            // Ids 0 to 9 let the cells share the listener, where they fall into its default
            // branch.
            layout.setId(i);
            layout.setOnClickListener(onClickListener);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The same value is used for width and height, which keeps each cell square.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / columnCount, screenWidth / columnCount);
            layoutParams.setMargins(1, 1, 1, 1);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
            layout.setBackground(getResources().getDrawable(R.drawable.selector_tv_bg));
            layout.setClickable(true);
            layout.setLayoutParams(layoutParams);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            imageView.setImageResource(R.mipmap.ic_humidifier_ac);
            TextView tv = new TextView(this);
            tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(14);
            tv.setText("空调");
            layout.addView(imageView);
            layout.addView(tv);
            gridLayout.addView(layout);
        }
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

                // Every view other than the back text reaches here, including all ten cells. Each
                // opens the same remote screen with a null DeviceVo.
                default:
                    HumidifierTeleControllerActivity.start(HumidifierDeviceListActivity.this, null);
                    break;
            }
        }
    };
}
