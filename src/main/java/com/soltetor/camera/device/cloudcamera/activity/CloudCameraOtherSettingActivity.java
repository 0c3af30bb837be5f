/*
 * Shows and changes a camera's picture flip, night-vision and indicator-light settings through a
 * P2P tool shared with CloudCameraVideoActivity, and opens a screen for timed camera closing. On
 * start it shows a progress dialog, reads the night-vision state and then the rotate mode. A
 * switch's change listener is attached only after its state has been read, so loading sends no
 * commands. User toggles run device calls on background threads, and their results come back
 * through myHandle or runOnUiThread. Night-vision and light values the device accepts are also
 * posted to the server, while a device call that reports failure flips its switch back.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.engine.GetInfraredNightReqCallBack;
import com.belvetec.engine.GetVideoRotateCallBack;
import com.belvetec.engine.SetInfraredNightReqCallBack;
import com.belvetec.engine.SetPowerLightCallBack;
import com.belvetec.engine.SetVideoRotateCallBack;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudCameraOtherSettingActivity extends BaseActivity {

    //翻转上下
    private Switch swFlipUpAndDown;
    //翻转左右
    private Switch swFlipLeftAndRight;
    //红外夜视
    private Switch wAutomaticNightVision;
    //闭合时间周期
    private TextView wCloudCameraCloseTimeAndCycle;
    //设备指示灯
    private Switch wDeviceIndicator;
    /**
     * Taken from the video screen in initData; when it is null, each task and runnable skips its
     * device call.
     */
    private BelveTecP2PTool p2PTool;
    private DeviceDetailVo deviceDetailVo;
    /**
     * Null until the timing screen returns a result, and passed to that screen each time it is
     * opened.
     */
    private String mWeeks;
    //设置红外的值
    private int mNightMode;
    //设置电源灯的值
    private int mPowerLight;

    /**
     * A cached pool lets the read and set tasks run at once instead of queuing on AsyncTask's
     * serial default. Being static, it is shared by every instance of this screen.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_other_setting);
        initView();
    }

    @Override
    public void initView() {
        TextView leftView = findViewById(R.id.tv_left);
        leftView.setOnClickListener(onClickListener);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.str_other_setting);
        swFlipUpAndDown = findViewById(R.id.sw_flip_up_and_down);
        swFlipLeftAndRight = findViewById(R.id.sw_flip_left_and_right);
        wAutomaticNightVision = findViewById(R.id.automatic_night_vision);
        wDeviceIndicator = findViewById(R.id.device_indicator);
        wCloudCameraCloseTimeAndCycle = findViewById(R.id.cloud_camera_close_time_and_cycle);
        findViewById(R.id.ly_sw_cloud_camera_close).setOnClickListener(onClickListener);
        initData();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ly_sw_cloud_camera_close://定时闭合摄像头
                    // Request code 14 is matched in onActivityResult to take back the chosen
                    // schedule; mWeeks is null on the first open.
                    CloudCameraTimingAlarmActivity.startActivityForResult(CloudCameraOtherSettingActivity.this,
                            mWeeks, deviceDetailVo, "3", 14);
                    break;
                case R.id.tv_left://返回
                    finish();
                    break;
            }
        }
    };

    @Override
    public void initData() {
        // Must come before the read task below, because that task's callback writes into
        // deviceDetailVo.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        p2PTool = CloudCameraVideoActivity.p2PTool;
        // This dialog is closed by the rotate-mode callback in GetVideoRotateMode.
        DialogMaker.showProgressDialog(CloudCameraOtherSettingActivity.this, getString(R.string.str_video_loading_tips));
        new GetInfraredNightTask().executeOnExecutor(FULL_TASK_EXECUTOR);
        // The switch is on for power-light value 0 and off for any other value, matching the 0 and
        // 1 the listener sends.
        if (deviceDetailVo.getPowerLight() == 0) {
            wDeviceIndicator.setChecked(true);
        } else {
            wDeviceIndicator.setChecked(false);
        }
        // Attached after the initial state is set, so loading is not treated as a user change.
        wDeviceIndicator.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores changes made in code, such as loading or the flip-back after a failure, so
            // only a press sends a command.
            if (!buttonView.isPressed()) {
                return;
            }
            switch (buttonView.getId()) {
                case R.id.sw_flip_left_and_right://翻转左右
                    DialogMaker.showProgressDialog(CloudCameraOtherSettingActivity.this,getString(R.string.setting));
                    // Marks the left-right switch (1) as the one setRotate's callback reverts on
                    // failure.
                    mPictureOrientationSelect = 1;
                    // The mode combines both switches, with up-down adding 1 and left-right adding
                    // 2, matching the cases in GetVideoRotateMode. For example, turning left-right
                    // on while up-down is on sends 3, and turning it off sends 1.
                    if (isChecked) {
                        if (swFlipUpAndDown.isChecked()) {
                            setRotate(3);
                        } else {
                            setRotate(2);
                        }

                    } else {
                        if (swFlipUpAndDown.isChecked()) {
                            setRotate(1);
                        } else {
                            setRotate(0);
                        }
                    }

                    break;
                case R.id.sw_flip_up_and_down://翻转上下
                    DialogMaker.showProgressDialog(CloudCameraOtherSettingActivity.this,getString(R.string.setting));
                    // 0 marks the up-down switch as the one to revert on failure.
                    mPictureOrientationSelect = 0;
                    // Turning up-down on gives 1+2=3 when left-right is on, or 1 when it is off.
                    if (isChecked) {
                        if (swFlipLeftAndRight.isChecked()) {
                            setRotate(3);
                        } else {
                            setRotate(1);
                        }

                    } else {
                        if (swFlipLeftAndRight.isChecked()) {
                            setRotate(2);
                        } else {
                            setRotate(0);
                        }

                    }

                    break;
                case R.id.automatic_night_vision://自动夜视
                    DialogMaker.showProgressDialog(CloudCameraOtherSettingActivity.this, getString(R.string.setting));
                    if (isChecked) {
                        // Night mode is 1 for on and 0 for off. It is kept in mNightMode because
                        // the handler reads it when posting to the server. The 15 is sent as the
                        // infrared value and stored again on success.
                        mNightMode = 1;
                        setInfraredNightReq(15, mNightMode);
                    } else {
                        mNightMode = 0;
                        setInfraredNightReq(15, mNightMode);
                    }
                    break;
                case R.id.device_indicator://设备指示灯
                    DialogMaker.showProgressDialog(CloudCameraOtherSettingActivity.this, getString(R.string.setting));
                    if (isChecked) {
                        // On maps to 0 and off to 1, the same mapping initData reads; mPowerLight
                        // keeps the value for the handler's server call.
                        mPowerLight = 0;
                        setPowerLightReq(0);
                    } else {
                        mPowerLight = 1;
                        setPowerLightReq(1);
                    }
                    break;

            }
        }
    };

    /**
     * Set by the flip cases before setRotate, and read only in its callback to pick the switch to
     * revert.
     */
    private int mPictureOrientationSelect;

    private void setInfraredNightReq(int infrared, int night) {
        new SetInfraredNightTask(infrared, night).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void setPowerLightReq(int light) {
        // The power-light command goes through SetVideoLengthTask.
        new SetVideoLengthTask(light).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * The context must be an Activity, since the screen is started for a result; the device
     * travels under EXTRA_DATA, which initData reads.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CloudCameraOtherSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed return from the screen opened with code 14 replaces the device object,
        // the weeks string and the shown time-and-cycle text.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            String content = data.getStringExtra("TIME_AND_CYCLE");
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
            mWeeks = data.getStringExtra("EXTRA_WEEKS");
            wCloudCameraCloseTimeAndCycle.setText(content);
        }
    }

    /**
     * Sends the night-vision setting; the device's answer arrives in the callback and goes to the
     * handler as message 3.
     */
    private class SetInfraredNightTask extends AsyncTask<Void, Integer, Boolean> {

        int infrared;
        int nightMode;
        public SetInfraredNightTask(int infrared,int nightMode){

            this.infrared = infrared;
            this.nightMode = nightMode;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            if (null != p2PTool) {
                int infrareRet = p2PTool.SetInfraredNightReq(infrared, nightMode, 0, 0, new SetInfraredNightReqCallBack() {
                    @Override
                    public void setInfraredNightReqCallBack(int i) {
                        Message msg = myHandle.obtainMessage();
                        msg.what = 3;
                        msg.arg1 = i;
                        msg.sendToTarget();
                        Log.e("ttt", "设置红外夜视结果" + i);
                    }
                });
                // A negative return from the call itself is handled here on the UI thread: the
                // switch is flipped back, the dialog closed and an error shown.
                if (infrareRet < 0) {
                    Log.d("设备返回错误码----->", "" + infrareRet);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Inverting undoes the user's toggle; the listener ignores this
                            // because isPressed is false.
                            wAutomaticNightVision.setChecked(wAutomaticNightVision.isChecked() ? false : true);
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraOtherSettingActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Sends the power-light value as a byte; the callback result goes to the handler as message 4.
     */
    private class SetVideoLengthTask extends AsyncTask<Void, Integer, Boolean> {

        int powerLight;
        public SetVideoLengthTask(int powerLight){
            this.powerLight = powerLight;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (null != p2PTool) {
                int lightRet = p2PTool.setPowerLightCtrl((byte) powerLight, new SetPowerLightCallBack() {
                    @Override
                    public void setPowerLightCallBack(int i) {
                        Message msg = myHandle.obtainMessage();
                        msg.what = 4;
                        msg.arg1 = i;
                        msg.sendToTarget();
                        Log.e("ttt", "设置电源灯结果" + i);
                    }
                });
                // A negative return from the call is handled on the UI thread, as in the
                // night-vision task.
                if (lightRet < 0) {
                    Log.d("设备返回错误码----->", "" + lightRet);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Like the night-vision task, this path dismisses the progress dialog.
                            wDeviceIndicator.setChecked(wDeviceIndicator.isChecked() ? false : true);
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraOtherSettingActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Created during field setup on the main thread, so the no-argument Handler binds to the main
     * looper and handleMessage can touch views.
     */
    MyHandle myHandle = new MyHandle();

    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A new request body is built for each message; only the success branches fill it.
            RequestDataBase mRequest = new RequestDataBase(CloudCameraOtherSettingActivity.this);
            switch (msg.what) {
                case 3://设置红外夜视
                    DialogMaker.dismissProgressDialog();
                    // A non-negative device result is saved into deviceDetailVo and mirrored to
                    // the server; a negative one shows a failure and reverts the switch.
                    if (msg.arg1 >= 0) {
                        // 15 matches the infrared value sent with the device request.
                        deviceDetailVo.setInfrared(15);
                        deviceDetailVo.setNightMode(mNightMode);
                        mRequest.put("deviceNo", deviceDetailVo.getDeviceNo());
                        mRequest.put("infrared", 15);
                        mRequest.put("nightMode", mNightMode);
                        mRequest.put("p2P", true);
                        submit("https://api.vendor.example/api/device/setting/video/infrared",mRequest);
                    }else{
                        ToastUtil.showToast(CloudCameraOtherSettingActivity.this, R.string.set_fail);
                        wAutomaticNightVision.setChecked(wAutomaticNightVision.isChecked() ? false : true);
                    }
                    break;
                case 4://设置电源灯

                    DialogMaker.dismissProgressDialog();
                    // On success the stored light value is posted; otherwise the indicator switch
                    // is inverted back to its state before the press.
                    if (msg.arg1 >= 0) {
                        deviceDetailVo.setPowerLight(mPowerLight);
                        mRequest.put("deviceNo", deviceDetailVo.getDeviceNo());
                        mRequest.put("powerLight", mPowerLight);
                        mRequest.put("p2P", true);
                        submit("https://api.vendor.example/api/device/setting/powerLight",mRequest);
                    } else {
                        wDeviceIndicator.setChecked(wDeviceIndicator.isChecked() ? false : true);
                        ToastUtil.showToast(CloudCameraOtherSettingActivity.this, R.string.set_fail);
                    }
                    break;
            }
        }
    }

    private void submit(String url, RequestDataBase requestData) {

        // Posts the settings and parses the reply as BaseVo. Code 200 shows the success toast and
        // any other code shows the server's message. The device has already applied the change, so
        // neither outcome reverts a switch.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post(url, requestData, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object t) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) t;
                if (200 == vo.getCode()) {
                    ToastUtil.showToast(CloudCameraOtherSettingActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(CloudCameraOtherSettingActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraOtherSettingActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Reads the night-vision state, then starts the rotate-mode read whatever the result.
     */
    @SuppressLint("StaticFieldLeak")
    private   class GetInfraredNightTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            if (null != p2PTool) {
                int infraredRet = p2PTool.GetInfraredNightReq(new GetInfraredNightReqCallBack() {
                    @Override
                    public void getInfraredNightReqCallBack(int i, int night, int sensitivity, int time) {
                        // The callback stores the values in the device object, then moves to the
                        // UI thread to set the switch.
                        deviceDetailVo.setInfrared(i);
                        deviceDetailVo.setNightMode(night);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (deviceDetailVo.getNightMode() == 1) {
                                    wAutomaticNightVision.setChecked(true);
                                } else {
                                    wAutomaticNightVision.setChecked(false);
                                }
                                // Attached only after the read answers; until then the
                                // night-vision switch sends nothing.
                                wAutomaticNightVision.setOnCheckedChangeListener(onCheckedChangeListener);
                            }
                        });
                    }
                });
                // Started here rather than from the callback, so the rotate read and the dialog
                // close still happen when night vision fails.
                GetVideoRotateMode();
                // A failed read only shows a toast; closing the dialog is left to the rotate-mode
                // callback.
                if (infraredRet < 0) {
                    Log.d("设备返回错误码----->", "" + infraredRet);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(CloudCameraOtherSettingActivity.this, R.string.str_server_error);
                        }
                    });

                }
            }
            return null;
        }
    }

    /**
     * Last mode read from the device, expected 0 to 3.
     */
    private int rotateMode = 0;

    /**
     * Reads the rotate mode on the shared pool. The callback closes the load dialog, maps the mode
     * onto the two switches and only then attaches their listeners. A mode outside 0 to 3 leaves
     * both switches as they were.
     */
    private void GetVideoRotateMode() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (null != p2PTool) {
                    p2PTool.GetVideoRotateMode(new GetVideoRotateCallBack() {
                        @Override
                        public void getVideoRotateCallBack(int i, int i1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogMaker.dismissProgressDialog();
                                    rotateMode = i1;
                                    // This already runs on the UI thread, so runOnUiThread
                                    // executes at once and the switches are set before the
                                    // listeners below are attached.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            switch (rotateMode) {
                                                case 0://不翻转
                                                    swFlipLeftAndRight.setChecked(false);
                                                    swFlipUpAndDown.setChecked(false);
                                                    break;
                                                case 1://翻转上下
                                                    swFlipLeftAndRight.setChecked(false);
                                                    swFlipUpAndDown.setChecked(true);
                                                    break;
                                                case 2://翻转左右
                                                    swFlipLeftAndRight.setChecked(true);
                                                    swFlipUpAndDown.setChecked(false);
                                                    break;
                                                case 3://翻转左右&上下
                                                    swFlipLeftAndRight.setChecked(true);
                                                    swFlipUpAndDown.setChecked(true);
                                                    break;

                                            }
                                        }
                                    });

                                    swFlipLeftAndRight.setOnCheckedChangeListener(onCheckedChangeListener);
                                    swFlipUpAndDown.setOnCheckedChangeListener(onCheckedChangeListener);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends mode 0 to 3 on the shared pool. A non-zero callback result counts as failure and
     * reverts the switch named by mPictureOrientationSelect, while zero shows success. Either way
     * the callback closes the dialog the listener opened.
     */
    public void setRotate(final int mode) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (null != p2PTool) {
                    p2PTool.SetVideoRotateMode(mode, new SetVideoRotateCallBack() {
                        @Override
                        public void setVideoRotateCallBack(int i) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogMaker.dismissProgressDialog();
                                    if (i != 0) {
                                        if (mPictureOrientationSelect == 0) {
                                            swFlipUpAndDown.setChecked(swFlipUpAndDown.isChecked() ? false : true);
                                        } else if (mPictureOrientationSelect == 1) {
                                            swFlipLeftAndRight.setChecked(swFlipLeftAndRight.isChecked() ? false : true);
                                        }
                                        ToastUtil.showToast(CloudCameraOtherSettingActivity.this, R.string.set_fail);
                                    } else {
                                        ToastUtil.showToast(CloudCameraOtherSettingActivity.this, R.string.successful_setup);
                                    }
                                }
                            });

                        }
                    });
                }
            }
        });
    }
}
