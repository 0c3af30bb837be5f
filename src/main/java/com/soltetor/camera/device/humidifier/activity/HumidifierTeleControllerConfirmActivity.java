/*
 * Runs the confirmation screen for an air-conditioner remote. It has a back action that finishes
 * the activity and a right-hand "tutorial" text button that opens the usage tutorial screen.
 * initView runs from onCreate only after setContentView, because findView needs the inflated
 * layout.
 */
package com.soltetor.camera.device.humidifier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.syveren.common.activity.base.BaseActivity;

public class HumidifierTeleControllerConfirmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humidifier_tele_controller_confirm);
        initView();
    }

    /**
     * Puts the device under "EXTRA_DATA" like the other screens in this flow; SINGLE_TOP reuses an
     * instance that is already on top instead of stacking a new one.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, HumidifierTeleControllerConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_ac_tele_controller);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        TextView tvRight = (TextView) findView(R.id.tv_right);
        // The right-hand title view is made visible here before it is styled and wired, so the
        // tutorial link shows only on this screen.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_tutorial);
        tvRight.setTextColor(getResources().getColor(R.color.color_f4a533));
        tvRight.setOnClickListener(onClickListener);
    }

    /**
     * Dispatches on the clicked view's id: the left title view closes the screen and the right one
     * opens the tutorial.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    HumidifierTeleControllerUseTutorialActivity.start(HumidifierTeleControllerConfirmActivity.this);
                    break;
            }
        }
    };
}
