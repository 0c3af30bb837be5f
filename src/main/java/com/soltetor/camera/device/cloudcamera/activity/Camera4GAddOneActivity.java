/*
 * Walks the user through three setup steps before scanning a 4G camera's code, then opens the
 * scanner. The device type and config type arrive as extras through start(), are read in initData,
 * and are passed unchanged to CaptureActivity. One shared click listener drives the steps: each
 * step's handler marks that step done, disables its own views and enables the next step's, so taps
 * move forward one step at a time. The third step enables the add button, which runs onCamera; the
 * camera permission is checked or requested, and the permission callback finishes the same
 * hand-off to the scanner.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.util.CustomToast;
import com.soltetor.camera.zxing.android.CaptureActivity;
import com.syveren.common.activity.base.BaseActivity;

/**
 * 类:Camera4GAddOneActivity
 * 描述：4G摄像机设置
 */
public class Camera4GAddOneActivity extends BaseActivity {

    /**
     * Hand hints, one per step; each step's click case hides the current hint and shows the next
     * one, and step three only hides its own.
     */
    private ImageView wImHand;
    private ImageView wImHand2;
    private ImageView wImHand3;

    /**
     * Arrows between steps; each gets the arrow drawable when the step before it is completed.
     */
    private ImageView wImJiantouPromptOne;
    private ImageView wImJiantouPromptTwo;

    /**
     * Every step has a marker view and a text view, and both fall into the same click case, so
     * tapping either one completes the step.
     */
    private TextView wImSelectPromptOne;
    private TextView wTvContextOne;
    private TextView wImSelectPromptTwo;
    private TextView wTvContextTwo;
    private TextView wImSelectPromptThree;
    private TextView wTvContextThree;

    private Button wBtn4GAddOne;

    /**
     * Null when the caller did not put the extra; neither value is checked here, and both are only
     * forwarded to CaptureActivity.start.
     */
    private String mDeviceType;
    private String mConfigType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_4g_add_one);

        // initView calls initData at its end, so the extras are read after all views are bound.
        initView();
    }

    @Override
    public void initView() {
        TextView wTvLeft = (TextView) findViewById(R.id.tv_left);
        wTvLeft.setOnClickListener(onClickListener);
        TextView wTvTitle = (TextView) findViewById(R.id.tv_title);
        wTvTitle.setText(getString(R.string.add_4g_device));

        wImHand = (ImageView) findViewById(R.id.im_hand);
        wImHand2 = (ImageView) findViewById(R.id.im_hand2);
        wImHand3 = (ImageView) findViewById(R.id.im_hand3);
        wImSelectPromptOne = (TextView) findViewById(R.id.im_select_prompt_one);
        wTvContextOne = (TextView) findViewById(R.id.tv_context_one);
        wImJiantouPromptOne = (ImageView) findViewById(R.id.im_jiantou_prompt_one);
        wImSelectPromptTwo = (TextView) findViewById(R.id.im_select_prompt_two);
        wTvContextTwo = (TextView) findViewById(R.id.tv_context_two);
        wImJiantouPromptTwo = (ImageView) findViewById(R.id.im_jiantou_prompt_two);
        wImSelectPromptThree = (TextView) findViewById(R.id.im_select_prompt_three);
        wTvContextThree = (TextView) findViewById(R.id.tv_context_three);
        wBtn4GAddOne = (Button) findViewById(R.id.btn_4g_add_one);

        wImSelectPromptOne.setOnClickListener(onClickListener);
        wTvContextOne.setOnClickListener(onClickListener);
        wImSelectPromptTwo.setOnClickListener(onClickListener);
        wTvContextTwo.setOnClickListener(onClickListener);
        wImSelectPromptThree.setOnClickListener(onClickListener);
        wTvContextThree.setOnClickListener(onClickListener);
        wBtn4GAddOne.setOnClickListener(onClickListener);

        initData();
    }

    @Override
    public void initData() {
        // These keys must match the ones written in start().
        mDeviceType = getIntent().getStringExtra("DEVICE_TYPE");
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");

    }

    /**
     * 跳转并携带数据
     *
     * @param context
     */
    public static void start(Context context, String outOrInType, String mConfigType) {
        Intent intent = new Intent(context, Camera4GAddOneActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought to the front
        // and the activities above it are removed, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICE_TYPE", outOrInType);
        intent.putExtra("CONFIG_TYPE", mConfigType);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Loaded on each click and shared by the step cases: the check mark for the step just
            // completed, the empty circle for the step that becomes active, and the arrow for the
            // link just passed.
            Drawable img_jiantou = getResources().getDrawable(R.mipmap.im_jiantou_theme);
            Drawable img_pay_sure = getResources().getDrawable(R.mipmap.im_pay_sure);
            Drawable img_circle_normal = getResources().getDrawable(R.mipmap.im_circle_normal_theme);
            switch (view.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                // For example, tapping step one shows the check mark on marker one, the circle on
                // marker two and the first arrow, then swaps the enabled state so only step two
                // reacts next.
                case R.id.im_select_prompt_one:
                case R.id.tv_context_one:
                    //第一步操作
                    wImHand.setVisibility(View.GONE);
                    wImHand2.setVisibility(View.VISIBLE);
                    wImSelectPromptOne.setBackground(img_pay_sure);
                    wImSelectPromptTwo.setBackground(img_circle_normal);
                    wImJiantouPromptOne.setBackground(img_jiantou);
                    // Disabling the completed step's views stops its case from running again.
                    wImSelectPromptOne.setEnabled(false);
                    wTvContextOne.setEnabled(false);
                    wImSelectPromptTwo.setEnabled(true);
                    wTvContextTwo.setEnabled(true);
                    break;
                case R.id.im_select_prompt_two:
                case R.id.tv_context_two:
                    //第二步操作
                    wImHand2.setVisibility(View.GONE);
                    wImHand3.setVisibility(View.VISIBLE);
                    wImSelectPromptTwo.setBackground(img_pay_sure);
                    wImSelectPromptThree.setBackground(img_circle_normal);
                    wImJiantouPromptTwo.setBackground(img_jiantou);
                    wImSelectPromptTwo.setEnabled(false);
                    wTvContextTwo.setEnabled(false);
                    wImSelectPromptThree.setEnabled(true);
                    wTvContextThree.setEnabled(true);
                    break;
                case R.id.im_select_prompt_three:
                case R.id.tv_context_three:
                    //第三步操作
                    wImHand3.setVisibility(View.GONE);
                    // The last step has no next circle or arrow; completing it enables the add
                    // button instead.
                    wImSelectPromptThree.setBackground(img_pay_sure);
                    wImSelectPromptThree.setEnabled(false);
                    wTvContextThree.setEnabled(false);
                    wBtn4GAddOne.setEnabled(true);
                    break;
                case R.id.btn_4g_add_one:
                    onCamera();
                    break;

            }
        }
    };

    /**
     * On API 23 and above, the scanner opens only when CAMERA is already granted; otherwise a
     * request is sent with request code 1, which onRequestPermissionsResult must match. The
     * activity finishes after starting the scanner, so going back from the scanner does not return
     * here.
     */
    public void onCamera() {
        // Below Android M the scanner is opened directly, without a runtime permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission;
            try {
                // A RuntimeException from the check is shown as a toast with its message, and
                // nothing else happens.
                permission = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.CAMERA);
            } catch (RuntimeException e) {
                CustomToast.showToast(this.getApplicationContext(), e.getMessage());
                return;
            }
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous: the activity stays open, and the result arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                CaptureActivity.start(this,mDeviceType,mConfigType,null);
                finish();
            }
        } else {
            CaptureActivity.start(this,mDeviceType,mConfigType,null);
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 权限申请结果回调
        switch (requestCode) {
            case 1:
                // An empty grantResults array means the request was interrupted, so neither the
                // scanner nor the dialog appears and the user can press the button again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CaptureActivity.start(this,mDeviceType,mConfigType,null);
                    finish();
                } else if (grantResults.length > 0) {
                    // On a denial, the user is pointed to the app settings, because a repeated
                    // request may no longer show the system prompt.
                    showMissingPermissionDialog();

                }
                break;
            default:
                // Other request codes are passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // Only a settings button is set, so the dialog is closed either with that button or by
        // cancelling it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.camera_permission_context));

        builder.setPositiveButton(getString(R.string.str_setting),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:" URI with this app's package name opens this app's details
                        // page in the system settings, where the camera permission can be granted
                        // by hand.
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });

        builder.show();
    }
}
