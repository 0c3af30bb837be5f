/*
 * Shows the step before pairing a camera: it picks a device-specific picture from the
 * "DEVICE_TYPE" extra, blinks that picture's indicator-light image, and sends the user on once
 * Wi-Fi is on. initData reads the two launch extras once into mDeviceType and mConfigType. Those
 * two fields then decide both the picture shown and where the button leads. With config type "3"
 * the next step is the QR scanner, reached through onCamera and, when the camera permission has to
 * be asked, onRequestPermissionsResult. Any other config type leads to the Wi-Fi connection
 * screen. The call order is onCreate, then initView, then initData.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.util.CustomDialogUtil;
import com.soltetor.camera.util.CustomToast;
import com.soltetor.camera.zxing.android.CaptureActivity;
import com.syveren.common.activity.base.BaseActivity;

public class CloudCameraSetoutActivity extends BaseActivity{

    /**
     * 设备类型
     */
    private String mDeviceType ;
    /**
     * 配网类型
     */
    private String mConfigType ;
    /**
     * 手机  边框图
     */
    private RelativeLayout wRlIm;
    /**
     * One picture container per device type; initData hides the default wRlIm and shows at most
     * one of these.
     */
    private RelativeLayout wRlImS20;
    private RelativeLayout wRlImS95;
    private RelativeLayout wRlImS93;
    private RelativeLayout wRlImS81;
    private RelativeLayout wRlImT10;
    /**
     * 指示灯 闪烁 ， 照亮
     */
    private ImageView wImCloudCameraRed;
    /**
     *  指示灯 闪烁
     */
    private ImageView wImCloudCameraRedS20;
    /**
     *  指示灯 闪烁
     */
    private ImageView wImCloudCameraRedS95;
    /**
     *  指示灯 闪烁
     */
    private ImageView wImCloudCameraRedS93;
    /**
     *  指示灯 闪烁
     */
    private ImageView wImCloudCameraRedS81;
    /**
     *  指示灯 闪烁
     */
    private ImageView wImCloudCameraRedT10;
    /**
     *  指示灯 闪烁
     */
    private ImageView wImCloudCameraBlueT10;

    /**
     * Advances to the next step; for t10, t11 and t12 with config "3" its label is replaced with
     * the indicator-light text.
     */
    private Button wBtnIndicatorLampGlint;
    /**
     * 说明文字
     */
    private TextView wTvSetoutContext;

    /**
     * Opens a help dialog whose title and body depend on the device type and config type; for
     * t-series devices with config "3" it is drawn underlined.
     */
    private TextView wTvOperationTips;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there resolves
        // against it.
        setContentView(R.layout.activity_cloud_camera_setout);
        this.context = this;
        initView();
    }

    @Override
    public void initView() {
        TextView tvLeft = (TextView) findViewById(R.id.tv_left);

        tvLeft.setOnClickListener(onClickListener);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.add_smart_camera);

        wBtnIndicatorLampGlint = (Button) findViewById(R.id.btn_indicator_lamp_glint);
        wBtnIndicatorLampGlint.setOnClickListener(onClickListener);

        wTvOperationTips = (TextView) findViewById(R.id.tv_operation_tips);
        wTvOperationTips.setOnClickListener(onClickListener);

        wRlIm = (RelativeLayout) findViewById(R.id.rl_im);
        wRlImS20 = (RelativeLayout) findViewById(R.id.rl_im_s20);
        wRlImS95 = (RelativeLayout) findViewById(R.id.rl_im_s95);
        wRlImS93 = (RelativeLayout) findViewById(R.id.rl_im_s93);
        wRlImS81 = (RelativeLayout) findViewById(R.id.rl_im_s81);
        wRlImT10 = (RelativeLayout) findViewById(R.id.rl_im_t10);

        wImCloudCameraRed = (ImageView) findViewById(R.id.im_cloud_camera_red);
        wImCloudCameraRedS20 = (ImageView) findViewById(R.id.im_cloud_camera_red_s20);
        wImCloudCameraRedS95 = (ImageView) findViewById(R.id.im_cloud_camera_red_s95);
        wImCloudCameraRedS93 = (ImageView) findViewById(R.id.im_cloud_camera_red_s93);
        wImCloudCameraRedS81 = (ImageView) findViewById(R.id.im_cloud_camera_red_s81);
        wImCloudCameraRedT10 = (ImageView) findViewById(R.id.im_cloud_camera_red_t10);
        wImCloudCameraBlueT10 = (ImageView) findViewById(R.id.im_cloud_camera_blue_t10);
        wTvSetoutContext = (TextView) findViewById(R.id.tv_setout_context);

        // initData runs only after every view field is bound, because each switch branch writes to
        // those views.
        initData();
    }

    @Override
    public void initData() {
        // Either extra is null when start was given null; a null device type keeps the default
        // picture and blinks its red light.
        mDeviceType = getIntent().getStringExtra("DEVICE_TYPE");
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");

        if( null != mDeviceType ){
            // The string switch matches exactly and case-sensitively: "S20" or any unknown type
            // reaches default, so the default picture stays visible with no blinking.
            switch (mDeviceType) {
                case "s20":
                    wRlIm.setVisibility(View.GONE);
                    wRlImS20.setVisibility(View.VISIBLE);
                    startSoundLight(wImCloudCameraRedS20);
                    break;
                case "s95":
                    wRlIm.setVisibility(View.GONE);
                    wRlImS95.setVisibility(View.VISIBLE);
                    startSoundLight(wImCloudCameraRedS95);
                    break;
                case "s93":
                    wRlIm.setVisibility(View.GONE);
                    wRlImS93.setVisibility(View.VISIBLE);
                    startSoundLight(wImCloudCameraRedS93);
                    break;
                case "s81":
                    wRlIm.setVisibility(View.GONE);
                    wRlImS81.setVisibility(View.VISIBLE);
                    startSoundLight(wImCloudCameraRedS81);
                    break;
                // t10, t11 and t12 share the T10 picture; with config "3" the blue light is shown
                // and the red light is not animated.
                case "t10":
                case "t11":
                case "t12":
                    // Calling equals on the literal keeps this false, rather than throwing, when
                    // mConfigType is null.
                    if("3".equals(mConfigType)){
                        wTvSetoutContext.setText(getString(R.string.blueAndRedLight));
                        wImCloudCameraBlueT10.setVisibility(View.VISIBLE);
                        wTvOperationTips.setText(getString(R.string.pilot_light_not_light));
                        TextPaint tp = wTvOperationTips.getPaint(); //获取textView中的TextPaint对象
                        // setFlags replaces every existing paint flag with underline alone, which
                        // is why anti-aliasing has to be switched back on on the next line.
                        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG); //增加下划线并开启抗锯齿
                        tp.setAntiAlias(true);
                        wBtnIndicatorLampGlint.setText(R.string.Indicator_light);
                    }else{
                        startSoundLight(wImCloudCameraRedT10);
                    }
                    wRlIm.setVisibility(View.GONE);
                    wRlImT10.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }else{
            // Reached only when no device type was passed at all.
            startSoundLight(wImCloudCameraRed);
        }


    }




    /**
     * 启动配网页面
     *
     * @param context 上下文
     */
    public static void start(Context context,String deviceType,String configType){

        Intent intent = new Intent(context, CloudCameraSetoutActivity.class);
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putExtra("CONFIG_TYPE", configType);
        // If this screen is already on the back stack, the screens above it are closed and the
        // existing instance is reused rather than a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }
    /**
     * 开启灯光动画
     *
     * @param view 图片
     */
    private void startSoundLight(final View view){
        // Null views are ignored, so a missing layout id does not crash this path.
        if(null ==  view ) return;
        // Fading from 1 to 0 over 1000 ms with REVERSE and INFINITE makes each full blink take 2 s
        // (1 s out, 1 s back in), repeating while the view is shown.
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(1000); // duration - one second
        anim.setInterpolator(new LinearInterpolator()); // do not alter
        // animation
        // rate
        anim.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        anim.setRepeatMode(Animation.REVERSE); // Reverse animation at the end
        // so the button will fade
        // back in
        view.startAnimation(anim);
    }

    /**
     * 按钮事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {

                case R.id.btn_indicator_lamp_glint:

                    // getSystemService can return null, and both branches below check for it, so a
                    // device without Wi-Fi service does nothing on this tap.
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    if (null != wifiManager && wifiManager.isWifiEnabled()) {
                        // Config "3" goes to the QR scanner through the permission check; every
                        // other config goes to the Wi-Fi connection screen with the same two
                        // extras.
                        if("3".equals(mConfigType)){
                            onCamera();
                        }else{
                            CloudCameraConnectionWifiActivity.start(CloudCameraSetoutActivity.this, mDeviceType,mConfigType);
                        }
                    }else if (null != wifiManager){
                        // WiFi 未开启时打开 WiFi
                        wifiManager.setWifiEnabled(true);

                    }

                    break;
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_operation_tips:

                    // contains("t1") matches t10, t11 and t12, and any other type string
                    // containing "t1"; a null type takes the else branch.
                    if(null != mDeviceType && mDeviceType.contains("t1")) {
                        if("3".equals(mConfigType)){
                            // The body joins two strings with a blank line between them; config
                            // "3" uses the "not light" title, while other configs use the "not
                            // flashing" title.
                            CustomDialogUtil.customDialog(CloudCameraSetoutActivity.this, getString(R.string.device_setout_context_fail_dialog1)+"\n\n"+getString(R.string.device_setout_context_fail_dialog2), getString(R.string.indicator_light_not_light));
                        }else{
                            CustomDialogUtil.customDialog(CloudCameraSetoutActivity.this, getString(R.string.device_setout_context_fail_dialog1)+"\n\n"+getString(R.string.device_setout_context_fail_dialog2), getString(R.string.indicator_light_not_flashing));
                        }
                    }else{
                        // Non-t-series devices get the third help text in place of the second.
                        CustomDialogUtil.customDialog(CloudCameraSetoutActivity.this, getString(R.string.device_setout_context_fail_dialog1)+"\n\n"+getString(R.string.device_setout_context_fail_dialog3), getString(R.string.indicator_light_not_flashing));
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 检查相机权限，已授权时打开扫码页面
     */
    public void onCamera() {

        int checkCallPhonePermission ;
        // Below Android M the permission is granted at install time, so the scanner opens directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                // If the permission check throws, its message is shown as a toast and the scanner
                // is not opened.
                checkCallPhonePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
            }catch (RuntimeException e){
                CustomToast.showToast(getApplicationContext(), e.getMessage());
                return;
            }
            if(checkCallPhonePermission != PackageManager.PERMISSION_GRANTED){
                // Request code 1 here must match the check in onRequestPermissionsResult; the
                // scanner opens from there only if the user grants access.
                ActivityCompat.requestPermissions(CloudCameraSetoutActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                return ;
            } else {
                // 二维码扫描页面
                CaptureActivity.start(this, mDeviceType,mConfigType, null);

            }
        } else {
            // 二维码扫描页面
            CaptureActivity.start(this, mDeviceType,mConfigType, null);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 comes from onCamera; any other code is left to the base class.
        if(requestCode == 1){
            // An interrupted or cancelled request delivers an empty result array; nothing is done then.
            if(grantResults.length == 0){
                return;
            }
            // Only the first entry is inspected, because onCamera asks for CAMERA alone.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                CaptureActivity.start(CloudCameraSetoutActivity.this,mDeviceType,mConfigType, null);
            }else{
                // A denial, including a permanent one, leads to the settings prompt instead of
                // asking again.
                showMissingPermissionDialog();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showMissingPermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(CloudCameraSetoutActivity.this);
        // The title is set empty, so only the message text is visible.
        builder.setTitle("");
        builder.setMessage(getString(R.string.camera_permission_context));
        // Only a positive button is set; the dialog can still be dismissed with back or a touch
        // outside it, since AlertDialog is cancelable by default.
        builder.setPositiveButton(getString(R.string.str_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI with this app's package name opens this app's own details
                // page in system settings, where the camera permission can be granted.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        builder.show();
    }
}
