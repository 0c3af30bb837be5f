/*
 * Settings hub for one cloud camera. Each row opens a sub-screen for device info, alarm, video,
 * cloud storage, save status or other settings, and a button asks the server to reboot the device.
 * The device it works on is held in deviceDetailVo. loadData fills that field from the launch
 * intent on the first onResume, then replaces it with the server's copy. onActivityResult swaps in
 * the copy a sub-screen returns, and onBackPressed hands the current copy back to the caller.
 * Every row except device info checks the online flag first; alarm, video and cloud settings also
 * need the lens-open flag read in initData.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 云提醑1.0 设置页
 */
public class CloudCameraSettingActivity extends BaseActivity {

    /**
     * 镜头是否开启
     */
    private boolean isLensOpen;
    /**设备详情 */
    private DeviceDetailVo deviceDetailVo;

    /**
     * Neither initData nor initView sets deviceDetailVo, so it stays null until loadData runs in
     * onResume; the click handlers depend on that having happened first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_setting);

        initData();
        initView();
    }

    @Override
    public void initView() {

        TextView tvLeft = (TextView) findViewById(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.str_setting);

        LinearLayout lyDeviceInformation = (LinearLayout) findViewById(R.id.ly_device_information);
        LinearLayout lyAlarmInformation = (LinearLayout) findViewById(R.id.ly_alarm_information);
        LinearLayout lyVideoInformation = (LinearLayout) findViewById(R.id.ly_video_information);
        LinearLayout lyCloudInformation = (LinearLayout) findViewById(R.id.ly_cloud_information);
        LinearLayout lySaveStatusInformation = (LinearLayout) findViewById(R.id.ly_save_status);
        LinearLayout lyOtherSettingInformation = (LinearLayout) findViewById(R.id.ly_other_setting);
        Button btnReboot = (Button) findViewById(R.id.device_reboot);

        lyDeviceInformation.setOnClickListener(onClickListener);
        lyAlarmInformation.setOnClickListener(onClickListener);
        lyVideoInformation.setOnClickListener(onClickListener);
        lyCloudInformation.setOnClickListener(onClickListener);
        lySaveStatusInformation.setOnClickListener(onClickListener);
        lyOtherSettingInformation.setOnClickListener(onClickListener);
        btnReboot.setOnClickListener(onClickListener);

    }

    @Override
    public void initData() {
        // Defaults to false when the extra is absent, so the alarm, video and cloud rows then show
        // only the lens-closed toast.
        isLensOpen = getIntent().getBooleanExtra("IS_LENS_OPEN",false);

    }



    /**
     * 启动设置页面
     *
     * @param context 上下文
     */
    public static void start(Context context , DeviceDetailVo deviceDetailVo ,boolean isLensOpen, int rqCode){

        Intent intent = new Intent(context, CloudCameraSettingActivity.class);
        // If this screen is already on the back stack, the screens above it are closed and the
        // existing instance is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The device is read back with getSerializableExtra in loadData, so the object put here
        // must survive Serializable transport.
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.putExtra("IS_LENS_OPEN", isLensOpen);
        ((Activity) context).startActivityForResult(intent, rqCode);
    }

    /**
     * 按钮事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.tv_left:
                    // Going through onBackPressed rather than finish ensures the current
                    // deviceDetailVo is returned to the caller as the result.
                    onBackPressed();
                    break;
                /*
                 * 设备信息
                 */
                case R.id.ly_device_information:
                    // Request code 10 is shared by every sub-screen started with a code here;
                    // onActivityResult takes the device back from any of them.
                    CloudCameraDeviceInformationActivity.start(CloudCameraSettingActivity.this, deviceDetailVo, 10);
                    break;

                /*
                 * 报警信息
                 */
                case R.id.ly_alarm_information:
                    // An online value of 1 gets the offline toast; any other value then falls
                    // through to the lens check. For example, online 0 with the lens closed shows
                    // the lens-closed toast.
                    if(deviceDetailVo.getOnline() ==  1){
                        ToastUtil.showToast(CloudCameraSettingActivity.this,R.string.str_device_offline);
                    }else if(!isLensOpen){
                        ToastUtil.showToast(CloudCameraSettingActivity.this,R.string.lens_close);
                    }else{
                        // This screen is started without a request code here, unlike the video and
                        // cloud screens.
                        com.soltetor.camera.device.camera.activity.CameraSettingAlarmActivity.start(CloudCameraSettingActivity.this, deviceDetailVo);
                    }

                    break;
                /*
                 * 视频设置
                 */
                case R.id.ly_video_information:
                    if(deviceDetailVo.getOnline() ==  1){
                        ToastUtil.showToast(CloudCameraSettingActivity.this,R.string.str_device_offline);
                    }else if(!isLensOpen){
                        ToastUtil.showToast(CloudCameraSettingActivity.this,R.string.lens_close);
                    }else{
                        com.soltetor.camera.device.camera.activity.CameraSettingVideoActivity.startActivityForResult(CloudCameraSettingActivity.this, deviceDetailVo, 10);
                    }

                    break;

                /*
                 * 云存储设置
                 */
                case R.id.ly_cloud_information:
                    if(deviceDetailVo.getOnline() ==  1){
                        ToastUtil.showToast(CloudCameraSettingActivity.this,R.string.str_device_offline);
                    }else if(!isLensOpen){
                        ToastUtil.showToast(CloudCameraSettingActivity.this,R.string.lens_close);
                    }else{
                        CloudCameraCloudSettingActivity.start(CloudCameraSettingActivity.this, deviceDetailVo, 10);
                    }
                    break;

                /*
                 * 存状态
                 */
                case R.id.ly_save_status :
                    // Save status checks only the online value, not the lens flag.
                    if(deviceDetailVo.getOnline() ==  1){
                        ToastUtil.showToast(CloudCameraSettingActivity.this,R.string.str_device_offline);
                    }else {
                        CloudCameraSaveStatusActivity.start(CloudCameraSettingActivity.this, deviceDetailVo, 10);
                    }

                    break;

                /*
                 * 其他设置
                 */
                case R.id.ly_other_setting:
                    if(deviceDetailVo.getOnline() ==  1){
                        ToastUtil.showToast(CloudCameraSettingActivity.this,R.string.str_device_offline);
                    }else{
                            CloudCameraOtherSettingActivity.start(CloudCameraSettingActivity.this, deviceDetailVo, 10);
                    }

                    break;
                    /*
                * 设备重启
                */
                case R.id.device_reboot:
                    // Reboot has two guards, each ending the handler with a toast: the online
                    // value, then ownership. Only when both pass does the confirmation dialog
                    // appear.
                    if (deviceDetailVo.getOnline() == 1){
                        ToastUtil.showToast(CloudCameraSettingActivity.this,R.string.str_device_offline);
                        return;
                    }
                    // Only the device's admin may reboot it; getAdminId must be non-null here
                    // because equals is called on it.
                    if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.srt_not_admin));
                        return;
                    }

                    // The reboot request is sent only from the dialog's confirm button.
                    showConfirmDialog();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * 确认重启框
     */
    private void showConfirmDialog() {
        // The cancel button has a null listener, so it simply dismisses the dialog and sends
        // nothing.
        new android.support.v7.app.AlertDialog.Builder(CloudCameraSettingActivity
                .this).setTitle(R.string.str_tip).setMessage(R.string.str_confirm_restart_device)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deviceReboot();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * 云提醑1.0 设备重启
     */
    private void deviceReboot(){
        // The progress dialog stays up until one of three paths dismisses it: the delayed success
        // runnable, a non-200 code, or onError.
        DialogMaker.showProgressDialog(CloudCameraSettingActivity.this, getString(R.string.str_submitting));

        // The raw BaseVo type is enough here, because only the code and message are read from the
        // reply.
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        RequestDataBase requestData = new RequestDataBase(this);
        // The device number is sent under the key "deviceNo".
        requestData.put("deviceNo", deviceDetailVo.getDeviceNo());

        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/restart", requestData, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object result) {

                BaseVo baseVo = (BaseVo) result;
                // Only code 200 counts as success; any other code shows the server's message and
                // keeps the user on this screen.
                if (200 == baseVo.getCode()) {

                            // After success the progress dialog stays up for 5000 ms before the
                            // toast appears and the app returns to the main screen.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(CloudCameraSettingActivity.this, R.string.str_operation_success);

                                    DialogMaker.dismissProgressDialog();
                                    MainActivity.start(CloudCameraSettingActivity.this);

                                }
                            }, 5000);

                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CloudCameraSettingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraSettingActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 回调 返回刷新设备信息
     * @param requestCode   请求码
     * @param resultCode    返回码
     * @param data    数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from request code 10 replaces the device; data is assumed non-null in
        // that case.
        if(requestCode ==10 && resultCode == RESULT_OK){
            // loadData runs again in onResume after the result and refreshes from this value.
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        intent.putExtra("EXTRA_DATA",deviceDetailVo);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    /**
     * 请求配置后，更新状态
     */
    private void loadData(){

        // The field is read from the starting intent only when it has no value yet, so a value
        // returned by a sub-screen or fetched on an earlier resume is kept.
        if (deviceDetailVo == null) {
            deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        }

        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips), false);

        // The generic TypeToken lets the HTTP layer parse the result body as a DeviceDetailVo,
        // which the cast below relies on.
        Type type = new TypeToken<BaseVo<DeviceDetailVo>>(){}.getType();

        RequestDataBase requestData = new RequestDataBase(this);

        // The device number is sent here under the key "deviceId", unlike the "deviceNo" key used
        // by the reboot request.
        requestData.put("deviceId", deviceDetailVo.getDeviceNo());

        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/info", requestData, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object result) {

                DialogMaker.dismissProgressDialog();
                // A null reply or a non-200 code leaves deviceDetailVo unchanged; the progress
                // dialog has already been dismissed above.
                if(null == result) return;
                // 转换成实体
                BaseVo baseVo = (BaseVo) result;
                if (200 == baseVo.getCode() && baseVo.getResult() != null) {
                    DeviceDetailVo deviceInfo = (DeviceDetailVo) baseVo.getResult();
                    // The server copy replaces the whole object, so password, online and
                    // cloud-save status are carried over from the old one. For example, an online
                    // value of 1 from the intent stays 1 even if the server copy holds a different
                    // value.
                    deviceInfo.setPassword(deviceDetailVo.getPassword());
                    deviceInfo.setOnline(deviceDetailVo.getOnline());
                    deviceInfo.setIsCloudSaveStatus(deviceDetailVo.getIsCloudSaveStatus());
                    deviceDetailVo = deviceInfo ;
                }

            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        // loadData runs on every resume, including each return from a sub-screen, so a new info
        // request and progress dialog follow every return.
        loadData();
        super.onResume();
    }
}
