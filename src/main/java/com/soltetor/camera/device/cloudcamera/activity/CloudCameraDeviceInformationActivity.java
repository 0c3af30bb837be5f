/*
 * Shows one camera's details, taken from the launching intent, and handles the rename, QR code,
 * password, network, delete and firmware-upgrade actions through a single click listener that
 * dispatches by view id. initData fills the views from a static DeviceDetailVo that every handler
 * reads, and that onActivityResult (request code 10) and loadData later replace. Delete and
 * upgrade each show a confirm dialog, then post an HTTP request behind a progress dialog. After an
 * accepted upgrade, upgradeTips opens the device WebSocket and registers onNotifyListener,
 * parseData swaps loading dialogs as messages arrive, and a final message triggers loadData.
 * loadData either waits again or shows the new version.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.soltetor.camera.R;
import com.soltetor.camera.application.MyApplication;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.LogUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudCameraDeviceInformationActivity extends BaseActivity {

    private TextView wTvDeviceName;

    private TextView wTvDeviceModle;

    private TextView wTvNetwork;

    private TextView wTvSignalStrength;

    private TextView wTvDeveiceNumber;

    private TextView wTvFirmwareVersion;

    /**
     * Static, so it is shared by every instance of this screen; it is set in initData, overwritten
     * in onActivityResult and loadData, and read by every click and network handler.
     */
    private static DeviceDetailVo deviceDetailVo;

    /**
     * Badge that initData shows only when getIsUpdate() returns 1; loadData hides it again once
     * the reload reports the upgrade finished.
     */
    private TextView wIsFirmwareUpgrade;

    /**
     * Hidden in initData when the signed-in account is not the device admin, so only the admin can
     * reach deviceDelDialog.
     */
    private Button wBtDeleteDeviceReboot;

    /**
     * The loading dialog shown at that moment; upgradeTips and parseData replace it, and parseData
     * and its delayed runnable dismiss whatever it refers to when they run.
     */
    BuildBean backDialog;

    /**
     * True from an accepted upgrade request until parseData gets a non-negative progress code;
     * while true, tapping the upgrade row repeats the notice instead of opening another confirm
     * dialog.
     */
    private boolean isUpdate=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_device_information);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only the name, so a new name returned from the rename screen through
        // onActivityResult appears; an empty name leaves the earlier text in place.
        if(!deviceDetailVo.getDeviceName().isEmpty())
            wTvDeviceName.setText(deviceDetailVo.getDeviceName());
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.str_device_info));
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        // The five rows, the title's left view and the delete button all share onClickListener,
        // which chooses the action by view id.
        LinearLayout wLyDeviceName = (LinearLayout) findViewById(R.id.ly_device_name);
        LinearLayout wLyDeviceQr = (LinearLayout) findViewById(R.id.ly_device_qr);
        LinearLayout wLyChangePassword = (LinearLayout) findViewById(R.id.ly_change_password);
        LinearLayout wLyNetworking = (LinearLayout) findViewById(R.id.ly_networking);
        LinearLayout wLyFirmwareUpgrade = (LinearLayout) findViewById(R.id.ly_firmware_upgrade);
        wBtDeleteDeviceReboot = (Button)findViewById(R.id.bt_delete_device_reboot);
        wLyDeviceName.setOnClickListener(onClickListener);
        wLyDeviceQr.setOnClickListener(onClickListener);
        wLyChangePassword.setOnClickListener(onClickListener);
        wLyNetworking.setOnClickListener(onClickListener);
        wBtDeleteDeviceReboot.setOnClickListener(onClickListener);
        wLyFirmwareUpgrade.setOnClickListener(onClickListener);
        // The text views must be bound before initData runs, since initData writes into all of
        // them.
        wTvDeviceName = (TextView) findViewById(R.id.tv_device_name);

        wTvDeviceModle = (TextView) findViewById(R.id.tv_device_modle);

        wTvNetwork = (TextView) findViewById(R.id.tv_network);

        wTvSignalStrength = (TextView) findViewById(R.id.tv_signal_strength);

        wTvDeveiceNumber = (TextView) findViewById(R.id.tv_deveice_number);

         wTvFirmwareVersion = (TextView) findViewById(R.id.tv_firmware_version);

        wIsFirmwareUpgrade = (TextView)findViewById(R.id.is_firmware_upgrade);

        initData();
    }

    @Override
    public void initData() {
        // The extra is the object put by start(); a missing extra leaves this null, and the lines
        // below dereference it.
        deviceDetailVo = (DeviceDetailVo)getIntent().getSerializableExtra("EXTRA_DATA");
        wTvDeviceName.setText(deviceDetailVo.getDeviceName());
        wTvDeviceModle.setText(deviceDetailVo.getModel());
        // Type 0 shows the network's own name, 1 and 2 show fixed strings, and any other value
        // leaves the layout's text.
        if(deviceDetailVo.getNetworkType()==0){
            wTvNetwork.setText(deviceDetailVo.getNetworkName());
        }else if(deviceDetailVo.getNetworkType()==1){
            wTvNetwork.setText(R.string.networking_connection);
        }else if(deviceDetailVo.getNetworkType()==2){
            wTvNetwork.setText(R.string.mobile_connection);
        }
        // Signal strength is written only when getSn() is non-null, converted with String.valueOf.
        if(deviceDetailVo.getSn()!=null)
        wTvSignalStrength.setText(String.valueOf(deviceDetailVo.getSn()));
        wTvDeveiceNumber.setText(deviceDetailVo.getNumber());
        // Text is the current-version label followed directly by the version string, with no
        // separator added.
        wTvFirmwareVersion.setText(getString(R.string.current_version)+deviceDetailVo.getVersion());
        if(deviceDetailVo!=null&&deviceDetailVo.getIsUpdate()==1)
            wIsFirmwareUpgrade.setVisibility(View.VISIBLE);
        // Compares with equals on getAdminId(), so that value has to be non-null; non-admins lose
        // the delete button.
        if(!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())){
            wBtDeleteDeviceReboot.setVisibility(View.GONE);
        }
    }

    /**
     * The context is cast to Activity to start for a result, so callers must pass an Activity;
     * CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack instead of adding a
     * second one.
     */
    public static void start(Context context, DeviceDetailVo deviceBaseInfoVo, int requestCode) {
        Intent intent = new Intent(context, CloudCameraDeviceInformationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceBaseInfoVo);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    /**
     * Confirm calls submitDel and cancel only closes; when getIsCloudSaveStatus() is false the
     * plain delete prompt is used, otherwise the remove-device text.
     */
    private void deviceDelDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_tip)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitDel();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null);
        if(!deviceDetailVo.getIsCloudSaveStatus())
            builder.setMessage(R.string.str_confirm_del_device);
        else
            builder.setMessage(R.string.remove_device_context);
        builder.show();
    }

    private void submitDel() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The anonymous TypeToken subclass captures BaseVo as the type HttpUtil parses the
        // response into.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The key is deviceId but the value is the device number; loadData sends the same pairing.
        requestDataBase.put("deviceId", deviceDetailVo.getDeviceNo());
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo response = (BaseVo) data;
                // Only code 200 counts as success, after which MainActivity is started instead of
                // returning a result; any other code shows the server's message.
                if (200 == response.getCode()) {
                    ToastUtil.showToast(CloudCameraDeviceInformationActivity.this,R.string.str_operation_success);
                    MainActivity.start(CloudCameraDeviceInformationActivity.this);
                } else {
                    ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, response.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // The progress dialog is dismissed in both callbacks, so it closes whether the
                // request succeeds or fails.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.ly_device_name:
                    // Each of the five rows first rejects a device in AP mode with a tip; only the
                    // title's left view and the delete button skip this check.
                    if(deviceDetailVo.isAp()){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.str_device_ap_tips));
                        return;
                    }
                    // Rename, password and Wi-Fi screens all use request code 10, and
                    // onActivityResult handles them identically.
                    com.soltetor.camera.device.camera.activity.CameraModifyNameActivity.startActivityForResult(CloudCameraDeviceInformationActivity.this, deviceDetailVo, 10);
                    break;
                case R.id.ly_device_qr:
                    if(deviceDetailVo.isAp()){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.str_device_ap_tips));
                        return;
                    }
                    CloudCameraDeviceQrActivity.start(CloudCameraDeviceInformationActivity.this,deviceDetailVo);
                    break;
                case R.id.ly_change_password:
                    if(deviceDetailVo.isAp()){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.str_device_ap_tips));
                        return;
                    }
                    // Password and upgrade add two more gates after the AP check: the current
                    // account must be the admin, and a device whose getOnline() returns 1 gets the
                    // offline toast.
                    if(!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.srt_not_admin));
                        return;
                    }
                    if(deviceDetailVo.getOnline()==1){
                        ToastUtil.showToast(CloudCameraDeviceInformationActivity.this,R.string.str_device_offline);
                        return;
                    }
                    CloudCameraChangePasswordActivity.startActivityForResult(CloudCameraDeviceInformationActivity.this,deviceDetailVo,10);
                    break;
                case R.id.ly_networking:
                    if(deviceDetailVo.isAp()){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.str_device_ap_tips));
                        return;
                    }
                    CloudCameraWifiSettingActivity.start(CloudCameraDeviceInformationActivity.this,deviceDetailVo,10);
                    break;
                case R.id.bt_delete_device_reboot:
                     deviceDelDialog();
                    break;
                case R.id.ly_firmware_upgrade:
                    if(deviceDetailVo.isAp()){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.str_device_ap_tips));
                        return;
                    }
                    if(!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.srt_not_admin));
                        return;
                    }
                    if(deviceDetailVo.getOnline()==1){
                        ToastUtil.showToast(CloudCameraDeviceInformationActivity.this,R.string.str_device_offline);
                        return;
                    }
                    // With an update available, isUpdate stops a second request while one is
                    // pending; otherwise only the latest-version toast is shown.
                    if(deviceDetailVo.getIsUpdate()==1) {
                        if (isUpdate) {
                            ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, R.string.str_device_update_notice);
                            return;
                        }
                        showConfirmDialog();
                    }else {
                        ToastUtil.showToast(CloudCameraDeviceInformationActivity.this,R.string.str_its_the_latest_version);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void showConfirmDialog() {
        // Uses the support-library dialog class, while deviceDelDialog uses the platform one;
        // confirm calls submitUpdate.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_upgrades)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitUpdate();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void submitUpdate() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // This request keys the device number as deviceNo, while the delete and info requests key
        // it as deviceId.
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/upgrades", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo response = (BaseVo) data;
                // On 200, isUpdate is set before upgradeTips so repeat taps are blocked while the
                // WebSocket waits for progress.
                if (200 == response.getCode()) {
                    isUpdate=true;
                    upgradeTips();
                    ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, R.string.str_device_update_notice);
                } else {
                    ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, response.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraDeviceInformationActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Opens the device WebSocket and listens for its messages, then shows a loading dialog. The
     * last argument to showLoading is the same as for the writing notice in parseData. This runs
     * again each time loadData finds an upgrade still running, and the listener is registered once,
     * until the screen is destroyed.
     */
    public void upgradeTips(){
        MyApplication.getContext().startWebSocket(deviceDetailVo.getDeviceNo());
        //注册监听，主要用于收信息用
        EventManager.getInstance().registerListener(onNotifyListener);
        // Replaces the backDialog reference, so later dismiss calls in parseData act on this
        // dialog.
        backDialog = DialogUIUtils.showLoading(this, getResources().getString(R.string.str_device_upgrade_tips), false, true, false, true);
        backDialog.show();
    }

    /**
     * WebSocket 消息监听
     */
    private EventManager.OnNotifyListener onNotifyListener = new EventManager.OnNotifyListener() {
        @Override
        public void onNotify(Object obj, String key) {
            // Only the webSocketMessage key is handled, and its payload is cast to String for
            // parseData.
            switch (key) {
                case "webSocketMessage":
                    parseData((String)obj);
                    break;
                default:
                    break;
            }
        }
    };


    private void parseData(String msg) {
        try {
            // All four fields are read before the switch, so a message lacking cmd, type,
            // result.code or result.msg throws and is only logged, even if its cmd would be
            // ignored.
            JSONObject jsonObject = new JSONObject(msg);
            int cmd = jsonObject.getInt("cmd");
            int type = jsonObject.getInt("type");
            int code = jsonObject.getJSONObject("result").getInt("code");
            String msgs = jsonObject.getJSONObject("result").getString("msg");
            // Only two pairs act: cmd 0 with type 2, and cmd 3 with type 7; every other message is
            // read and dropped.
            switch (cmd){
                case 0:
                    if(type==2){
                        // A code of 0 or more clears isUpdate and swaps the upgrade dialog for the
                        // firmware-writing one; a negative code shows the server msg and closes
                        // the dialog.
                        if(code>=0){
                            isUpdate=false;
                            DialogUIUtils.dismiss(backDialog);
                             backDialog = DialogUIUtils.showLoading(this, getResources().getString(R.string.str_device_write_firmware_tips), false, true, false, true);
                            backDialog.show();
                            Handler handler=new Handler();
                            Runnable runnable=new Runnable() {
                                @Override
                                public void run() {
                                    DialogUIUtils.dismiss(backDialog);

                                }
                            };
                            // After 180000 ms, three minutes, the runnable dismisses whatever
                            // backDialog refers to then, which may be a later dialog if one
                            // replaced it.
                            handler.postDelayed(runnable,180000);
                        }else{
                            ToastUtil.showToast(this, msgs);
                            DialogUIUtils.dismiss(backDialog);
                        }
                    }
                    break;
                case 3:
                    if(type==7){
                        // Closes the dialog, asks loadData for fresh device info and stops the
                        // WebSocket; because the post is asynchronous, stopWebSocket runs first,
                        // and upgradeTips restarts the socket if the upgrade is still running.
                        DialogUIUtils.dismiss(backDialog);
                        loadData();
                        MyApplication.getContext().stopWebSocket();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            LogUtil.e("CloudCameraDeviceInformation", e.toString());
        }
    }

    private void loadData() {
        // With no device, this returns before any progress dialog is shown.
        if (deviceDetailVo == null) {
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        // Typed as BaseVo of DeviceDetailVo so getResult() can be cast to the device below.
        Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceId", deviceDetailVo.getDeviceNo());
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/info", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                DialogMaker.dismissProgressDialog();
                // Null data only closes the progress dialog.
                if (data == null) {
                    return;
                }
                BaseVo response = (BaseVo) data;
                if (200 == response.getCode() && response.getResult() != null) {
                    // Replaces the shared device; getUpdateStatus() of 1 loops back through
                    // upgradeTips, and any other value shows the success toast, the new version
                    // and a hidden badge.
                    deviceDetailVo = (DeviceDetailVo) response.getResult();
                    if(deviceDetailVo.getUpdateStatus()==1){
                        upgradeTips();
                    }else {
                        ToastUtil.showToast(CloudCameraDeviceInformationActivity.this,getResources().getString(R.string.str_device_upgrade_success_tips));
                        wTvFirmwareVersion.setText(getString(R.string.current_version)+deviceDetailVo.getVersion());
                        wIsFirmwareUpgrade.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // Failure only closes the progress dialog; nothing retries, so the upgrade flow
                // stops here.
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any code-10 child returning RESULT_OK must put the updated device under EXTRA_DATA;
        // onResume then shows its name.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops further WebSocket messages from reaching parseData once
        // this screen is gone.
        EventManager.getInstance().unRegisterListener(onNotifyListener);
        super.onDestroy();
    }
}
