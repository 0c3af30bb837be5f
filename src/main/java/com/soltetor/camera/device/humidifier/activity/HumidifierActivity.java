/*
 * Shows a humidifier control screen. onCreate inflates the layout, initView wires every tappable
 * view to one shared click listener, and initData reads the DeviceVo passed by start. The listener
 * keeps two pieces of screen-local state, the on/off flag and the intensity level, and redraws the
 * level icon from them. Nothing here sends a command to a device. Other taps open the device list,
 * remote-add and lighting screens, and each is given the same DeviceVo.
 */
package com.soltetor.camera.device.humidifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.activity.LightingActivity;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.syveren.common.activity.base.BaseActivity;

/**
 * 加湿器Activity
 */
public class HumidifierActivity extends BaseActivity {

    //加湿器开关
    private boolean is_open;
    //湿度等级
    private ImageView iv_humidifier_level;
    //加湿器开关
    private ImageView iv_humidifier_switch;
    //强度级别
    private int level;
    //顶部TextView
    private TextView tvTitle;
    //设备列表
    private TextView iv_humidifier_telecontrol_list;
    //添加遥控器
    private ImageView iv_humidifier_telecontrol_add;
    //灯光
    private ImageView iv_humidifier_lighting;
    //设备信息
    private DeviceVo deviceVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humidifier);
        initView();
        initData();
    }

    /**
     * 启动activity
     *
     * @param context
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, HumidifierActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Stored under EXTRA_DATA, the key initData reads back.
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_humidifier);
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        ImageView ivRight = (ImageView) findView(R.id.iv_right);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.ic_camera_setting);
        ivRight.setOnClickListener(onClickListener);
        iv_humidifier_switch = (ImageView) findView(R.id.iv_humidifier_switch);
        iv_humidifier_switch.setOnClickListener(onClickListener);
        iv_humidifier_level = (ImageView) findView(R.id.iv_humidifier_level);
        iv_humidifier_level.setOnClickListener(onClickListener);
        iv_humidifier_telecontrol_list = (TextView) findView(R.id.iv_humidifier_telecontrol_list);
        iv_humidifier_telecontrol_list.setOnClickListener(onClickListener);
        iv_humidifier_telecontrol_add = (ImageView) findView(R.id.iv_humidifier_telecontrol_add);
        iv_humidifier_telecontrol_add.setOnClickListener(onClickListener);
        iv_humidifier_lighting = (ImageView) findView(R.id.iv_humidifier_lighting);
        iv_humidifier_lighting.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        // Yields null if the activity was started without the extra. The value is passed on
        // unchecked to the screens opened from onClick.
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the level branch assigns and uses this.
            int resId;
            switch (v.getId()) {
                //左边
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_close:
                //上一个
                case R.id.iv_prev:
                //下一个
                case R.id.iv_next:
                    break;
                //设备列表
                case R.id.iv_humidifier_telecontrol_list:
                    // Passes the deviceVo read in initData, which may be null.
                    HumidifierDeviceListActivity.start(HumidifierActivity.this, deviceVo);
                    break;
                //设置
                case R.id.iv_right:
                    break;
                //遥控添加
                case R.id.iv_humidifier_telecontrol_add:
                    HumidifierTeleControllerAddActivity.start(HumidifierActivity.this, deviceVo);
                    break;
                //加湿器开关
                case R.id.iv_humidifier_switch:
                    // The flag and the switch's selected state both start false and are flipped
                    // together here, so the switch image tracks is_open.
                    is_open = !is_open;
                    iv_humidifier_switch.setSelected(iv_humidifier_switch.isSelected() ? Boolean.FALSE : Boolean.TRUE);
                    // Turning on shows the level-1 icon and turning off shows level 0. The level
                    // field is not touched here, so it keeps its last value across off and on.
                    if (is_open) {
                        iv_humidifier_level.setImageResource(R.mipmap.ic_humidifier_level_1);
                    } else {
                        iv_humidifier_level.setImageResource(R.mipmap.ic_humidifier_level_0);
                    }
                    break;
                //湿度
                case R.id.iv_humidifier_level:
                    // While the humidifier is off, taps on the level icon return early, leaving
                    // level and the icon unchanged.
                    if (!is_open) return;
                    // This level-0 icon is shown only if level holds a value outside 0 to 3, which
                    // this listener never assigns.
                    resId = R.mipmap.ic_humidifier_level_0;
                    // Cycles 0 to 1 to 2 to 3, then back to 1, never 0. Level 0 only exists before
                    // the first tap. For example, starting at 2 a tap sets 3 and shows
                    // ic_humidifier_level_3, and the next tap sets 1.
                    switch (level) {
                        case 0:
                            level = 1;
                            resId = R.mipmap.ic_humidifier_level_1;
                            break;
                        case 1:
                            resId = R.mipmap.ic_humidifier_level_2;
                            level = 2;
                            break;
                        case 2:
                            resId = R.mipmap.ic_humidifier_level_3;
                            level = 3;
                            break;
                        case 3:
                            level = 1;
                            resId = R.mipmap.ic_humidifier_level_1;
                            break;
                    }
                    iv_humidifier_level.setImageResource(resId);
                    break;
                case R.id.iv_humidifier_lighting:
                    LightingActivity.start(HumidifierActivity.this, deviceVo);
                    break;
            }
        }
    };
}
