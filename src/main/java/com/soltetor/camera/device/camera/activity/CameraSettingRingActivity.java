/*
 * Lets the user choose between two reminder sounds for a device and applies the choice. The device
 * detail comes in as an intent extra. Each option tap writes reminder sound 1 or 0 into it and
 * highlights that option. On Save, AP devices get the value over P2P from a background task, whose
 * callback result is passed to a main-thread handler; other devices get it through an HTTP post.
 * On success either path returns the updated detail with RESULT_OK and closes; on failure a toast
 * is shown and the screen stays.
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
import com.belvetec.engine.SetReminderSoundCallBack;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraSettingRingActivity extends BaseActivity {

    private static final String TAG = CameraSettingRingActivity.class.getSimpleName();
    private int [] modelIds = {R.id.rly_model1, R.id.rly_model2};
    private DeviceDetailVo deviceDetailVo;
    /**
     * A static cached pool so the P2P set request runs off the main thread without queueing behind
     * other AsyncTasks.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();


    /**
     * context must be an Activity for the cast and for startActivityForResult. The detail travels
     * as a Serializable under EXTRA_DATA.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo,int requestCode) {
        Intent intent = new Intent(context, CameraSettingRingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_ring);
        // initData must run before initView, because initView reads the reminder sound from the
        // loaded detail.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device_ring);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        TextView tvRight = (TextView) findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setTextColor(getResources().getColor(R.color.color_f4a533));
        tvRight.setOnClickListener(onClickListener);

        BorderRelativeLayout model1 = (BorderRelativeLayout) findView(R.id.rly_model1);
        BorderRelativeLayout model2 = (BorderRelativeLayout) findView(R.id.rly_model2);
        model1.setOnClickListener(onClickListener);
        model2.setOnClickListener(onClickListener);
        //默认是蜂鸣
        if(deviceDetailVo.getReminderSound()== 0){
            changeModel(R.id.rly_model2);
        }else{
            changeModel(R.id.rly_model1);
        }
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
                case R.id.rly_model1:
                case R.id.rly_model2:
                    changeModel(v.getId());
                    break;
            }
        }
    };

    private void changeModel(int modelId){
        // The first option stands for reminder sound 1 and the second for 0, the same values the
        // alarm screen shows as beep and mute. The detail is changed immediately, before Save is
        // pressed.
        if (modelId==R.id.rly_model1){
            deviceDetailVo.setReminderSound(1);
        }else if(modelId==R.id.rly_model2){
            deviceDetailVo.setReminderSound(0);
        }

        for (int views:modelIds){
            View view = findView(views);
            view.setSelected(modelId==views?true:false);
        }
    }

    private void submit() {
        RequestDataBase requestDataBase = new RequestDataBase(this);

        // deviceNo and reminderSound are read only by the HTTP path; the P2P path passes just the
        // sound value.
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestDataBase.put("reminderSound", deviceDetailVo.getReminderSound());

        // AP devices are set directly over P2P; all other devices go through the server.
        if (deviceDetailVo.isAp()){
            setReminderSoundReq(deviceDetailVo.getReminderSound());
        }else {
            submit(requestDataBase);
        }
    }

    private void submit(RequestDataBase requestDataBase) {

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // Only the code and message of the reply are read, so the raw BaseVo type is enough here.
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/setting/notice/sound", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                int code = baseVo.getCode();
                // On 200 the detail, which already holds the new sound from changeModel, goes back
                // to the caller under EXTRA_DATA with RESULT_OK.
                if (200 == code) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(CameraSettingRingActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(CameraSettingRingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception paramException) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingRingActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private void setReminderSoundReq(int reminderSound) {
        // The value travels as a constructor argument because doInBackground takes no useful
        // parameters.
        new SetReminderSoundTask(reminderSound).executeOnExecutor(FULL_TASK_EXECUTOR, new Void[0]);
    }

    private class SetReminderSoundTask extends AsyncTask<Void, Integer, Boolean> {
        int reminderSound;

        public SetReminderSoundTask(int reminderSound) {
            this.reminderSound = reminderSound;
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            if (P2PUtil.p2PTool != null) {
                // The sound is narrowed to a byte, which holds 0 and 1 unchanged, and sent on the
                // tool's current AV index. With no P2P tool nothing is sent, and no message
                // reaches the handler.
                P2PUtil.p2PTool.setReminderSoundCtrl(P2PUtil.p2PTool.getAvIndex(), (byte) reminderSound, new SetReminderSoundCallBack() {
                    @Override
                    public void setReminderSoundCallBack(int i) {
                        // The result is forwarded to myHandle so that setResult, finish and the
                        // toasts run on the handler's thread, whichever thread calls this
                        // callback.
                        DialogMaker.dismissProgressDialog();
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        message.arg1 = i;
                        message.sendToTarget();
                        Log.e("ttt","设置铃声结果"+i);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * tied to the main thread's Looper.
     */
    MyHandle myHandle = new MyHandle();
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // Returns the changed device detail with RESULT_OK so the caller refreshes the
                // ring row; a negative result is the device refusing the change.
                case 1:
                    DialogMaker.dismissProgressDialog();
                    if (msg.arg1 < 0) {
                        ToastUtil.showToast(CameraSettingRingActivity.this, R.string.set_fail);
                        break;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(CameraSettingRingActivity.this, R.string.str_modify_success);
                    break;
            }
        }
    }
}
