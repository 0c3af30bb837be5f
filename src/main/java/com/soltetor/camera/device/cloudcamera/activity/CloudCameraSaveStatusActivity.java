/*
 * Shows a camera's storage state (cloud storage subscription and SD card capacity) and lets the
 * user format the card or toggle cloud video recording. initData reads the device passed in the
 * intent, takes the shared P2P tool and requests cloud status from the server. That response then
 * starts an SD query over P2P, whose callback fills in the capacity views. Toggling runs in two
 * stages: a P2P command to the camera, then, once MyHandle sees a non-negative result, a server
 * request recording the new storage type. Background work runs as AsyncTasks on one cached thread
 * pool, and results return to the UI thread through runOnUiThread or MyHandle.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.bean.CloudSaveStatusBean;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.main.activity.ValueAddedServicesBuyActivity;
import com.soltetor.camera.util.TimestampToTimeDate;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.domain.CameraInfo;
import com.belvetec.engine.GetDeviceInfoReqCallBack;
import com.belvetec.engine.SetCloudVideoSwitchStatusCallback;
import com.belvetec.engine.SetFormatSdCardCallBack;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudCameraSaveStatusActivity extends BaseActivity {
    private ProgressBar wPbSdMemorySpace;
    private TextView wTvSdSaveStatus,wTvSdUseSpace,wTvSdToalSpace;
    private TextView wTvCloudSaveEndData;
    private Switch wSwCloudVideoSwitchStatus;
    private BelveTecP2PTool p2PTool;
    private DeviceDetailVo deviceDetailVo;
    /**
     * Static, and replaced with a fresh cached pool in every initData call. Each AsyncTask here
     * runs on it through executeOnExecutor, so device calls can run side by side instead of
     * queuing on AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;
    /**
     * Loading dialog shown when formatting is confirmed. It is kept in a field so the format
     * callback can dismiss it.
     */
    private BuildBean buildBean;
    /**
     * Requested cloud video state, 1 for on and 0 for off. The switch click writes it, and
     * MyHandle reads it later to send the same value to the server.
     */
    private int switchStatus;
    private LinearLayout wlyCloudVideoSwitchStatus;
    private LinearLayout wLySdSave;
    private View wViewSaveStatusLine;
    /**
     * Result of the most recent status request that returned a body.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;

    /**
     * Created with the activity on the UI thread, so messages from the P2P switch callback are
     * handled there and may touch views.
     */
    MyHandle myHandle=new MyHandle();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_save_status);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.save_status));
        wViewSaveStatusLine=findViewById(R.id.view_save_status_line);
        wlyCloudVideoSwitchStatus=findViewById(R.id.ly_cloud_video_switch_status);
        findViewById(R.id.ly_cloud_save).setOnClickListener(onClickListener);
        wLySdSave=findViewById(R.id.ly_sd_save);
        wLySdSave.setOnClickListener(onClickListener);
        wTvCloudSaveEndData=findViewById(R.id.tv_cloud_save_end_data);
        wTvSdSaveStatus=findViewById(R.id.tv_sd_save_status);
        wTvSdUseSpace=findViewById(R.id.tv_sd_use_space);
        wTvSdToalSpace=findViewById(R.id.tv_sd_toal_space);
        wPbSdMemorySpace=findViewById(R.id.pb_sd_memory_space);
        wSwCloudVideoSwitchStatus=findViewById(R.id.sw_cloud_video_switch_status);
        wSwCloudVideoSwitchStatus.setOnClickListener(onClickListener);
        initData();
    }

    @Override
    public void initData() {
        // The device must be passed under EXTRA_DATA, as start does. It is dereferenced straight
        // away, so a launch without it fails here.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Reuses the P2P connection held in a static field of CloudCameraVideoActivity. It may be
        // null, which each task checks before any device call.
        p2PTool = CloudCameraVideoActivity.p2PTool;
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        // Storage type 0 shows the switch off; any other value shows it on.
        if (deviceDetailVo.getStorageType()==0){
            wSwCloudVideoSwitchStatus.setChecked(false);
        }else {
            wSwCloudVideoSwitchStatus.setChecked(true);
        }
        requestCloudSaveStatus();
    }

    /**
     * The context is cast to Activity so the screen can be started for a result under
     * REQUEST_CODE, so callers must pass an Activity. CLEAR_TOP with SINGLE_TOP clears anything
     * above an existing instance and delivers the intent to it instead of creating a second copy.
     */
    public static void start(Context mContext, DeviceDetailVo pList, int REQUEST_CODE) {
        Intent intent = new Intent(mContext, CloudCameraSaveStatusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DATA", pList);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.ly_cloud_save:
                    // Opens the purchase screen for this device, passing "0" and request code 10
                    // as they stand.
                    ValueAddedServicesBuyActivity.start(CloudCameraSaveStatusActivity.this, deviceDetailVo, "0", 10);
                    break;
                case R.id.ly_sd_save:
                    // AP devices skip the owner check. For other devices, only the account whose
                    // user id equals the device's admin id may format the card.
                    if (!deviceDetailVo.isAp()) {
                        if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                            return;
                        }
                    }
                    formatSdDialog();
                    break;
                case R.id.sw_cloud_video_switch_status:

                    // The Switch has already flipped by the time its click listener runs, so
                    // isChecked is the state the user wants. The failure paths below flip it back.
                    if (wSwCloudVideoSwitchStatus.isChecked()){
                        switchStatus=1;
                    }else {
                        switchStatus=0;
                    }
                    setCloudVideoSwitchStatus(switchStatus);
                    break;
            }
        }
    };

    //获取云存储状态
    public void requestCloudSaveStatus() {
        // Both callbacks dismiss this progress dialog; on success the device query then shows
        // another one.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        // The TypeToken keeps the generic parameter, so the response parses into a BaseVo holding
        // a CloudSaveStatusBean.
        Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {}.getType();
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/storage/status", params, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String urlString, Object results) {
                DialogMaker.dismissProgressDialog();
                // The SD query starts on every success callback, before the response code is
                // checked, so capacity is shown even when the cloud status is not.
                getDeviceInformation();
                BaseVo baseVo = (BaseVo) results;
                if (200 == baseVo.getCode()) {
                    // With no result body, the divider, end-date text and switch row are all
                    // hidden.
                    if (baseVo.getResult()==null){
                        wViewSaveStatusLine.setVisibility(View.GONE);
                        wTvCloudSaveEndData.setVisibility(View.GONE);
                        wlyCloudVideoSwitchStatus.setVisibility(View.GONE);
                    }else {
                        mCloudSaveStatusData= (CloudSaveStatusBean) baseVo.getResult();
                        Log.d("获取购买状态------》",""+"成功"+mCloudSaveStatusData );
                        // Status 0 shows the divider, the switch row and the end date as
                        // yyyy-MM-dd followed by the maturity text. With a residue of 30 or less
                        // the text keeps its layout colour; above 30 it is set to color_373737.
                        if (mCloudSaveStatusData.getStatus()==0){
                            wViewSaveStatusLine.setVisibility(View.VISIBLE);
                            wlyCloudVideoSwitchStatus.setVisibility(View.VISIBLE);
                            if (mCloudSaveStatusData.getResidueTime()<=30){
                                wTvCloudSaveEndData.setVisibility(View.VISIBLE);
                                wTvCloudSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mCloudSaveStatusData.getEndTime()),"yyyy-MM-dd")+getString(R.string.maturity));
                            }else {
                                wTvCloudSaveEndData.setVisibility(View.VISIBLE);
                                wTvCloudSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mCloudSaveStatusData.getEndTime()),"yyyy-MM-dd")+getString(R.string.maturity));
                                wTvCloudSaveEndData.setTextColor(getResources().getColor(R.color.color_373737));
                            }
                        }else {
                            // Any other status hides the divider and switch row. A negative
                            // residue replaces the text with the renewal string, and this branch
                            // does not change the text's visibility.
                            if (mCloudSaveStatusData.getResidueTime()<0){
                                wTvCloudSaveEndData.setText(getString(R.string.renewal_fee));
                            }
                            wViewSaveStatusLine.setVisibility(View.GONE);
                            wlyCloudVideoSwitchStatus.setVisibility(View.GONE);
                        }

                    }
                }

            }

            @Override
            public void onError(String urlString, Exception error) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraSaveStatusActivity.this, getResources().getString(R.string.camera_info_hint));
            }
        });
    }

    /**
     * Shows a progress dialog, which the device callback or the error path dismisses, then queues
     * the query on the shared pool.
     */
    private void getDeviceInformation() {
        DialogMaker.showProgressDialog(CloudCameraSaveStatusActivity.this, getString(R.string.str_video_loading_tips));
        new GetDeviceInformation().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Asks the camera for card details over P2P. The answer arrives in a callback that is posted
     * to the UI thread to fill the views. Returns null, and makes no device call when p2PTool is
     * null.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetDeviceInformation extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                int setCallBack = p2PTool.getDeviceInfoReq(new GetDeviceInfoReqCallBack() {
                    @Override
                    public void getDeviceInfoReqCallBack(final CameraInfo cameraInfo) {
                        runOnUiThread(new Runnable() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void run() {
                                DialogMaker.dismissProgressDialog();
                                // Total comes straight from the device; the second value is total
                                // minus the reported free value, and it is what the views show as
                                // used. Example: total 4096 and free 1024 give 3072, shown as
                                // 4.00G total, 3.00G used and progress 75.
                                double total = cameraInfo.getTotal();
                                double free = total - cameraInfo.getFree();
                                String totalStr;
                                String unit = "G";
                                String freeStr;
                                // Values of 1024 or more are divided by 1024 and shown with two
                                // decimals and G. Smaller values are rounded to a whole number
                                // with M, so 512 reads "512M".
                                if ((total / 1024) >= 1) {
                                    totalStr = String.format("%.2f", total / 1024) + unit;
                                } else {
                                    unit = "M";
                                    totalStr = String.format("%.0f", total) + unit;
                                }
                                if ((free / 1024) >= 1) {
                                    freeStr = String.format("%.2f", free / 1024) + "G";
                                } else {
                                    freeStr = String.format("%.0f", free) + "M";
                                }
                                wTvSdToalSpace.setText(getString(R.string.total) + totalStr);
                                wTvSdUseSpace.setText(getString(R.string.used) + freeStr);
                                wPbSdMemorySpace.setProgress((int) ((free / total) * 100));
                                // A total of 0 counts as no card. With a card, format flag 1 means
                                // normal; any other flag turns the status red and may offer
                                // formatting through cardException.
                                if (total > 0) {
                                    if (1 == cameraInfo.getFormat()) {
                                        wTvSdSaveStatus.setText(R.string.normal);
                                    } else {
                                        wTvSdSaveStatus.setText(R.string.exception_format);
                                        wTvSdSaveStatus.setTextColor(getResources().getColor(R.color.colorRed));
                                        cardException();
                                    }
                                } else {
                                    wTvSdSaveStatus.setText(R.string.unplugged_card);
                                    wTvSdSaveStatus.setTextColor(getResources().getColor(R.color.colorRed));
                                }
                            }
                        });
                    }
                });
                // This is the request call's own return value. A negative value is logged, the
                // dialog closed and the info hint shown; the callback above handles the device's
                // answer otherwise.
                if (setCallBack < 0) {
                    Log.d("设备返回错误码----->", setCallBack + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraSaveStatusActivity.this, getResources().getString(R.string.camera_info_hint));
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Asks for confirmation first. Only the confirm button shows the blocking loading dialog and
     * starts formatting.
     */
    public void formatSdDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(R.string.str_confirm_format_sd).
                setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buildBean = DialogUIUtils.showLoading(CloudCameraSaveStatusActivity.this,
                                getString(R.string.str_format_sd_tips), false,
                                true, false, true);
                        buildBean.show();
                        setFormatSdCardReq();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    private void setFormatSdCardReq() {
        new SetFormatSdCardTask().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Sends the format command over P2P. A non-negative result refreshes the card info and toasts
     * success; a negative one toasts failure. The loading dialog is dismissed from the callback's
     * thread right after the UI work is posted.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetFormatSdCardTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                p2PTool.SetFormatSdCard(new SetFormatSdCardCallBack() {
                    @Override
                    public void setFormatSdCardCallBack(final int res) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (res >= 0) {
                                    getDeviceInformation();
                                    ToastUtil.showToast(CloudCameraSaveStatusActivity.this, R.string.str_format_sd_success);
                                } else {
                                    ToastUtil.showToast(CloudCameraSaveStatusActivity.this, R.string.str_format_sd_failure);
                                }
                            }
                        });
                        DialogUIUtils.dismiss(buildBean);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Offered only to the admin of a non-AP device, matching the check on the SD row. Confirming
     * opens the usual format confirmation, so formatting from here needs two confirmations.
     */
    private void cardException() {
        if (!deviceDetailVo.isAp() && deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
            new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(getString(R.string.erroe_sd_dialog_context)).
                    setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            formatSdDialog();
                        }
                    }).setNegativeButton(R.string.str_cancel, null).show();
        }
    }

    /**
     * The progress dialog shown here stays up through the P2P command and, on success, through the
     * server request in setCloudSwitch, which closes it.
     */
    private void setCloudVideoSwitchStatus(int SwitchStatus){
        DialogMaker.showProgressDialog(CloudCameraSaveStatusActivity.this, getString(R.string.str_video_loading_tips));
        new setCloudVideoSwitchStatusTask(SwitchStatus).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * Carries the requested state into the background. The device callback forwards its result to
     * myHandle as message what 1, with arg1 set to the result.
     */
    private class setCloudVideoSwitchStatusTask extends AsyncTask<Void, Integer, Boolean> {
        int switchStatus;

        public setCloudVideoSwitchStatusTask(int switchStatus) {
            this.switchStatus = switchStatus;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                int setCallBack = p2PTool.setCloudVideoSwitchStatus(switchStatus, new SetCloudVideoSwitchStatusCallback() {
                    @Override
                    public void setCloudVideoSwitchStatusCallback(int res) {
                        Message message=myHandle.obtainMessage();
                        message.what=1;
                        message.arg1=res;
                        message.sendToTarget();

                        Log.e("ttt","设置云存储服务是否开启结果"+res);
                    }
                });
                // A negative return from the send itself flips the switch back on the UI thread
                // and shows a server error toast.
                if (setCallBack < 0) {
                    Log.d("设备返回错误码----->", setCallBack + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                            ToastUtil.showToast(CloudCameraSaveStatusActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
            return null;
        }
    }

    @SuppressLint("HandlerLeak")
    private class MyHandle extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled. A non-negative arg1 keeps the dialog open and records the
            // change on the server using the activity's switchStatus; a negative one closes the
            // dialog and flips the switch back.
            if (msg.what==1){
                if (msg.arg1 >= 0) {
                    ToastUtil.showToast(CloudCameraSaveStatusActivity.this,getString(R.string.successful_setup));
                    setCloudSwitch(switchStatus);
                } else {
                    DialogMaker.dismissProgressDialog();
                    wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                    ToastUtil.showToast(CloudCameraSaveStatusActivity.this, R.string.str_submit_failure);
                }
            }
        }
    }

    /**
     * Posts deviceNo, storageType and p2P true, and parses the reply into a bare BaseVo.
     */
    public void setCloudSwitch(int switchStatus){
        RequestDataBase params = new RequestDataBase(CloudCameraSaveStatusActivity.this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        params.put("storageType", switchStatus);
        params.put("p2P",true);
        Type type = new TypeToken<BaseVo>() {}.getType();
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/camera/setting/storage", params, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String urlString, Object results) {

                // Every successful reply re-queries the card, whatever its code. Code 200 closes
                // the dialog and confirms; any other code flips the switch back and shows the
                // server's message.
                getDeviceInformation();
                BaseVo baseVo = (BaseVo) results;
                if (200 == baseVo.getCode()) {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CloudCameraSaveStatusActivity.this, getResources().getString(R.string.str_operation_success));

                } else {
                    wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                    ToastUtil.showToast(CloudCameraSaveStatusActivity.this, baseVo.getMessage());
                }

            }

            @Override
            public void onError(String urlString, Exception error) {
                // A network error also flips the switch back, so it again matches the state that
                // was last confirmed.
                wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraSaveStatusActivity.this, getResources().getString(R.string.camera_info_hint));
            }
        });
    }
}
