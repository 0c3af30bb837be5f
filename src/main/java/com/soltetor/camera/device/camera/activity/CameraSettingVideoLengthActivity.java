/*
 * Lets the user pick one of four recording lengths, 5, 10, 15 or 30 minutes, and saves the choice
 * to the device. Choosing a row writes its length in seconds into the details object at once and
 * highlights only that row. Saving sends the length over the device connection. The handler then
 * either closes with RESULT_OK for AP devices, or first records the length on the server. Back
 * sets no result, so the caller ignores the return.
 */
package com.soltetor.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.util.P2PUtil;
import com.soltetor.camera.view.BorderRelativeLayout;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.belvetec.engine.SetVideoLengthCallBack;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * [录像长度]
 */
public class CameraSettingVideoLengthActivity extends BaseActivity {
    private static final String TAG = CameraSettingVideoLengthActivity.class.getSimpleName();
    //闭环线程池
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private DeviceDetailVo deviceDetailVo;
    //视屏时间
    private int[] modelIds = new int[]{R.id.rly_model1, R.id.rly_model2, R.id.rly_model3, R.id.rly_model4};
    /**
     * One click handler serves back, the four option rows and the save button, all wired in
     * initView.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.rly_model1:
                case R.id.rly_model2:
                case R.id.rly_model3:
                case R.id.rly_model4:
                    changeModel(v.getId());
                    break;
                case R.id.tv_right:
                    submit();
                    break;
            }
        }
    };

    /**
     * The context must be an Activity, since it is cast to start this screen for a result; the
     * details travel as the EXTRA_DATA extra.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CameraSettingVideoLengthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_video_length);
        // initData runs before initView; changeModel there needs only the views from
        // setContentView, not the listeners.
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findView(R.id.tv_title);
        tv_title.setText(R.string.str_record_length);
        TextView tv_left = (TextView) findView(R.id.tv_left);
        tv_left.setOnClickListener(onClickListener);
        TextView tv_right = (TextView) findView(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(R.string.str_save);
        tv_right.setTextColor(getResources().getColor(R.color.color_f4a533));
        tv_right.setOnClickListener(onClickListener);
        BorderRelativeLayout rly_model1 = (BorderRelativeLayout) findView(R.id.rly_model1);
        BorderRelativeLayout rly_model2 = (BorderRelativeLayout) findView(R.id.rly_model2);
        BorderRelativeLayout rly_model3 = (BorderRelativeLayout) findView(R.id.rly_model3);
        BorderRelativeLayout rly_model4 = (BorderRelativeLayout) findView(R.id.rly_model4);
        rly_model1.setOnClickListener(onClickListener);
        rly_model2.setOnClickListener(onClickListener);
        rly_model3.setOnClickListener(onClickListener);
        rly_model4.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Only the four exact lengths preselect a row. Any other stored length, such as 0, leaves
        // every row unselected and the length unchanged.
        if (deviceDetailVo != null)
            switch (deviceDetailVo.getVideoLength()) {
                case 300:
                    changeModel(R.id.rly_model1);
                    break;
                case 600:
                    changeModel(R.id.rly_model2);
                    break;
                case 900:
                    changeModel(R.id.rly_model3);
                    break;
                case 1800:
                    changeModel(R.id.rly_model4);
                    break;
            }
    }

    @Override
    public void onBackPressed() {
        // No result is set, so the caller gets RESULT_CANCELED, skips its RESULT_OK branch and
        // receives no details back.
        super.onBackPressed();
    }

    /**
     * Maps a row to seconds: model1 300, model2 600, model3 900, any other id 1800. The details
     * change at once, before any save. The loop leaves selected only the row whose id matches.
     */
    private void changeModel(int modelId) {
        if (modelId == R.id.rly_model1) {
            deviceDetailVo.setVideoLength(300);
        } else if (modelId == R.id.rly_model2) {
            deviceDetailVo.setVideoLength(600);
        } else if (modelId == R.id.rly_model3) {
            deviceDetailVo.setVideoLength(900);
        } else {
            deviceDetailVo.setVideoLength(1800);
        }
        for (int id : modelIds) {
            findView(id).setSelected(modelId == id);
        }
    }

    /**
     * Bound to the thread that creates the activity; the save callback posts the device's result
     * code here.
     */
    MyHandle myHandle = new MyHandle();

    //设置录像时间
    private void setVideoLengthReq(int videoLength) {
        new SetVideoLengthTask(videoLength).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void submit() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // A length of zero or below, possible when the stored length matched no row, is replaced
        // by 300 before sending.
        if (deviceDetailVo.getVideoLength() <= 0) deviceDetailVo.setVideoLength(300);
        deviceDetailVo.setVideoLength(deviceDetailVo.getVideoLength());
        setVideoLengthReq(deviceDetailVo.getVideoLength());
    }

    /**
     * Second save step for non-AP devices, reached only from the handler after the device accepted
     * the length. Response code 200 closes with RESULT_OK and the details. Any other code shows
     * the server's message and leaves the screen open. A request error shows a failure toast.
     * Every path closes the dialog.
     */
    private void submit(RequestDataBase params) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type jsonType = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-vendor.example/api/device/setting/video/length", params, jsonType, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                if (200 == baseVo.getCode()) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(CameraSettingVideoLengthActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(CameraSettingVideoLengthActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingVideoLengthActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * 设置录像时间
     */
    private class SetVideoLengthTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Length in seconds captured when the task is created, so later changes to the details do
         * not affect this save.
         */
        int videoLength;

        public SetVideoLengthTask(int videoLength) {
            this.videoLength = videoLength;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (P2PUtil.p2PTool != null) {
                // The first argument is passed as 0. The return value is checked at once. The
                // device's answer arrives later in the callback, which only forwards its code to
                // the handler as message 1.
                int s = P2PUtil.p2PTool.setVideoLengthCtrl(0, videoLength, new SetVideoLengthCallBack() {
                    @Override
                    public void setVideoLengthCallBack(int i) {
                        Message msg = myHandle.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = i;
                        msg.sendToTarget();
                    }
                });
                // A negative return is logged and reported as a server error. The dialog and toast
                // go through runOnUiThread because this runs on a pool thread.
                if (s < 0) {
                    Log.d("设备返回错误码----->", s + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CameraSettingVideoLengthActivity.this, R.string.str_server_error);
                        }
                    });
                }
            } else {
                // Without a device connection nothing is sent and the save fails at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CameraSettingVideoLengthActivity.this, R.string.str_submit_failure);
                    }
                });
            }
            // The result is unused; every outcome is reported through the handler or
            // runOnUiThread.
            return null;
        }
    }

    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A negative result is the device refusing the change. An AP device is
                    // directly connected, so the device's acknowledgement is enough. Other devices
                    // also need the new length recorded on the server before the screen closes
                    // with RESULT_OK.
                    if (msg.arg1 < 0) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CameraSettingVideoLengthActivity.this, R.string.set_fail);
                    } else if (deviceDetailVo.isAp()) {
                        DialogMaker.dismissProgressDialog();
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_DATA", deviceDetailVo);
                        CameraSettingVideoLengthActivity.this.setResult(RESULT_OK, intent);
                        finish();
                        ToastUtil.showToast(CameraSettingVideoLengthActivity.this, R.string.str_modify_success);
                    } else {
                        // The server request carries the device number, a p2P flag set to true and
                        // the length in seconds.
                        RequestDataBase params = new RequestDataBase(CameraSettingVideoLengthActivity.this);
                        params.put("deviceNo", deviceDetailVo.getDeviceNo());
                        params.put("p2P", true);
                        params.put("videoLength", deviceDetailVo.getVideoLength());
                        submit(params);
                    }
                    break;
            }
        }
    }

}
