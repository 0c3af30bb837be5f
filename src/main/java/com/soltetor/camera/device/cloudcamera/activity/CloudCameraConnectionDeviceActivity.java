/*
 * Drives the step of adding a cloud camera after the user has given Wi-Fi details or scanned a
 * device QR code. Once launched through start, initData reads the extras and takes one of two
 * paths. Either it sends the Wi-Fi credentials through SmartConfig, whose success callback
 * supplies the device number, uid and ip, or it takes the device details from the QR bean. A
 * three-minute countdown asks the server for the device's connection status every third tick; when
 * the status is 0 it stops the broadcast and the timer, fetches the room list in loadRoom and
 * calls bindDevice for a chosen room. The outcome opens the success or failure activity, while a
 * timeout or a confirmed cancel stops the broadcast and leaves this screen.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.bean.QRCodeNetworkingBean;
import com.soltetor.camera.family.model.RoomVo;
import com.soltetor.camera.login.model.PositionVo;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.util.airkiss.SmartConfig;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.TimeZone;

/**
 * 正在连接设备
 */
public class CloudCameraConnectionDeviceActivity extends BaseActivity {
    /**
     * Message code that MyHandler matches to change the hint text once SmartConfig reports a
     * device.
     */
    private static final int REFRESH_NETWORK_CONNECTION_HINT_UI = 100;
    private TextView wTvSecond;
    private TextView wTvNetworkConnectionHint;
    /**
     * Started in initData; cancelled on a connected status or a confirmed cancel, otherwise its
     * onFinish opens the failure screen.
     */
    private CountDownTimer wCountDownTimer;
    /**
     * Used by the SmartConfig success callback to change the hint text by posting a message rather
     * than touching the view directly.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Created only when a Wi-Fi name is passed and null on the QR path, hence the null check
     * before every stopSend.
     */
    private SmartConfig smartConfig;
    private String mWifiName; //连接的wifi 名称
    private String mWifiPassword; //连接的wifi 密码
    /**
     * Set from the QR bean in initData or, lowercased, from the SmartConfig callback; polling
     * starts only once both this and mUid are non-null.
     */
    private String mDeviceNo; //设备序列号
    private String mUid; //设备uid
    /**
     * On the QR path the connection status is polled only when this equals 1.
     */
    private int mOnline; //盒子判断是否是新设备。
    private String mIp; //设备ip
    private List<RoomVo> mRoomVoList; //我的房间列表
    private Long mRoomId; //房间id
    private String mDeviceType; //设备类型
    /**
     * Passed through unchanged to the fail and setup activities, and compared with "2", "3" and
     * "4" in dialog to pick where to return.
     */
    private String mConfigType; //扫描二维码获得的配置网络类型

    /**
     * 计时次数，每3次查询一次连接状态
     */
    private int refreshCount;

    //绑定设备时上传的配置类型
    private int configType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_connection_device);
        // Keeps the display awake while the wait of up to three minutes runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView ends by calling initData, so the views are bound before the timer that writes
        // to them starts.
        initView();
    }


    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.connecting_device);
        Button wBtnCancelConnections = (Button) findViewById(R.id.btn_cancel_connections);
        wTvSecond = (TextView) findViewById(R.id.tv_second);
        wTvNetworkConnectionHint = (TextView) findViewById(R.id.tv_network_connection_hint);
        wBtnCancelConnections.setOnClickListener(onClickListener);
        initData();
    }

    /**
     * A non-null Wi-Fi name starts SmartConfig and sets configType to 2; otherwise a non-null QR
     * bean supplies the device number, uid and online flag and sets configType to 3. If both are
     * null, configType stays 0 and polling never runs, so only the timeout or a confirmed cancel
     * ends the screen.
     */
    @Override
    public void initData() {
        mWifiName = getIntent().getStringExtra("SYSTEM_CONNECT_WIFI_NAME");
        mWifiPassword = getIntent().getStringExtra("SYSTEM_WIFI_PASSWORD");
        // An empty password is replaced with a fixed fallback before it is sent, while a null
        // password is left as is; bindDevice checks for that same fallback when saving.
        if ("".equals(mWifiPassword)) {
            mWifiPassword = "default123456789a";
        }
        QRCodeNetworkingBean piDobj = (QRCodeNetworkingBean) getIntent().getSerializableExtra("SERIAL_NUMBER");
        mDeviceType = getIntent().getStringExtra("DEVICE_TYPE");
        //配置模式
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
        if (mWifiName != null) {
            // SmartConfig is built with 10000 and the callback below; that callback fills
            // mDeviceNo, mUid and mIp, which is what lets polling begin on this path.
            smartConfig = new SmartConfig(10000, smartConfigCallBack);
            smartConfig.startSend(mWifiName, mWifiPassword);
            configType = 2;
        } else if (piDobj != null) {
            mDeviceNo = piDobj.getDeviceNo();
            mUid = piDobj.getSn();
            mOnline = piDobj.getOnline();
            configType = 3;
        }
        // Runs for 180000 ms with 1000 ms ticks, about 180 ticks in all. Each tick shows the
        // remaining whole seconds (179500 ms shows 179), and every third tick may query the
        // status, about 60 checks in total.
        wCountDownTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                wTvSecond.setText(String.format(getString(R.string.connection_timing), millisUntilFinished / 1000 + ""));
                refreshCount++;
                if (refreshCount >= 3) {
                    refreshCount = 0;
                    // No query runs until both ids are known. On the Wi-Fi path they arrive
                    // through SmartConfig; on the QR path they are set at once, but polling also
                    // needs mOnline to be 1.
                    if (mDeviceNo != null && mUid != null) {
                        if (mWifiName != null) {
                            deviceConnectStatus(mDeviceNo, mUid);
                        } else {
                            if (1 == mOnline) {
                                deviceConnectStatus(mDeviceNo, mUid);
                            }
                        }
                    }
                }

            }

            // On timeout the screen closes and the fail activity opens with a null device id and
            // the configure-failure message; the broadcast is then stopped.
            @Override
            public void onFinish() {
                finish();
                CloudCameraAddDeviceFailActivity.start(CloudCameraConnectionDeviceActivity.this, null, getString(R.string.str_configure_internet_failure), mDeviceType, mConfigType);
                if (smartConfig != null) {
                    smartConfig.stopSend();
                }
            }
        }.start();

    }


    /**
     * The back arrow goes through onBackPressed, which, like the cancel button, only shows the
     * confirmation dialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    //返回
                    onBackPressed();
                    break;
                case R.id.btn_cancel_connections:
                    //取消连接
                    dialog();
                    break;
            }
        }
    };

    /**
     * 连接回调
     */
    private SmartConfig.SmartConfigCallBack smartConfigCallBack = new SmartConfig.SmartConfigCallBack() {
        @Override
        public void SmartConfigSendBefore() {
            Log.d("连接before------》", "Before");
        }

        @Override
        public void SmartConfigSendFinish(int status) {
            Log.d("连接finish------》", "finish");
        }

        // Partial results are ignored. Only when all three values are non-null does it post the
        // hint update and store the ids, keeping the device number lowercased.
        @Override
        public void SmartConfigCallSuccess(String deviceNo, String uid, String ip) {
            Log.d("设备数据------》", "deviceNo--->" + deviceNo + "uid--->" + uid + "ip--->" + ip);
            if (deviceNo != null && uid != null && ip != null) {
                Message message = Message.obtain();
                message.what = REFRESH_NETWORK_CONNECTION_HINT_UI;
                myHandler.sendMessage(message);
                mDeviceNo = deviceNo.toLowerCase();
                mUid = uid;
                mIp = ip;
            }
        }
    };

    /**
     * 静态内部类Handler
     */
    private static class MyHandler extends HandlerUtil<CloudCameraConnectionDeviceActivity> {
        public MyHandler(CloudCameraConnectionDeviceActivity target) {
            super(target);
        }

        /**
         * Only REFRESH_NETWORK_CONNECTION_HINT_UI is handled, changing the hint text on the target
         * activity; any other code is ignored.
         */
        @Override
        public void handleMessage(CloudCameraConnectionDeviceActivity target, Message msg) {
            if (msg.what == REFRESH_NETWORK_CONNECTION_HINT_UI) {
                target.wTvNetworkConnectionHint.setText(R.string.networing_context_prompt);

            }
        }
    }

    /**
     * wifiName or PIDobj may be null, and initData prefers wifiName when both are given. NEW_TASK
     * lets a non-activity context start this screen, and CLEAR_TOP with SINGLE_TOP hands the
     * intent to an existing instance in the task instead of creating one.
     */
    public static void start(Context context, String wifiName, String wifiPassword, QRCodeNetworkingBean PIDobj, String deviceType, String configType) {
        Intent intent = new Intent(context, CloudCameraConnectionDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SYSTEM_CONNECT_WIFI_NAME", wifiName);
        intent.putExtra("SYSTEM_WIFI_PASSWORD", wifiPassword);
        intent.putExtra("SERIAL_NUMBER", PIDobj);
        intent.putExtra("DEVICE_TYPE", deviceType); //s82
        intent.putExtra("CONFIG_TYPE", configType);
        context.startActivity(intent);
    }

    /**
     * The negative button only dismisses, leaving the broadcast and countdown running. The
     * positive button stops SmartConfig and the timer, then routes by mConfigType: "2" or "4" go
     * to CloudCameraSetoutActivity, and "3" goes to Camera4GAddOneActivity for device type s82 and
     * to CloudCameraSetoutActivity otherwise. Any other value, null included, opens nothing, and
     * the screen finishes in every positive case.
     */
    public void dialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_prompt)
                .setMessage(R.string.networing_exit_prompt_context)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (smartConfig != null) {
                            smartConfig.stopSend();
                        }
                        wCountDownTimer.cancel();
                        if ("4".equals(mConfigType) || "2".equals(mConfigType)) {
                            CloudCameraSetoutActivity.start(CloudCameraConnectionDeviceActivity.this, mDeviceType, mConfigType);
                        } else if ("3".equals(mConfigType)) { //s82摄像头回到4g配置位置 其他摄像头回到物理地址
                            if ("s82".equals(mDeviceType)) {
                                Camera4GAddOneActivity.start(CloudCameraConnectionDeviceActivity.this, mDeviceType, mConfigType);
                            } else {
                                CloudCameraSetoutActivity.start(CloudCameraConnectionDeviceActivity.this, mDeviceType, mConfigType);
                            }
                        }
                        finish();
                    }
                }).show();
    }

    /**
     * 连接状态
     */
    private void deviceConnectStatus(String mDeviceNo, String mUid) {
        // The reply is parsed as BaseVo<Integer>, where a result of 0 means connected; null or any
        // other value leaves the timer running, so the next third tick asks again.
        Type type = new TypeToken<BaseVo<Integer>>() {
        }.getType();
        // The device number is lowercased in the path, so ids from the QR bean and from
        // SmartConfig are queried in the same case.
        String url = String.format("https://api.cloudcam.example/api/device/connection/status/%s", mDeviceNo.toLowerCase());
        HttpUtil.getInstance().get(url, type, new HttpCallback() {
            @Override
            public void onSuccess(String requestTag, Object obj) {
                BaseVo<Integer> baseVo = (BaseVo<Integer>) obj;
                if(baseVo.getResult()!=null && baseVo.getResult()==0){//  0 连接成功
                    if (smartConfig != null) {
                        smartConfig.stopSend();
                    }
                    // Cancelling here stops later ticks from polling again and stops the timeout
                    // from opening the fail screen while the room fetch and bind run.
                    wCountDownTimer.cancel();
                    loadRoom(mDeviceNo,mUid);
                    Log.d("连接连接上网络------》", "连接上网络");
                }
            }

            @Override
            public void onError(String requestTag, Exception e) {
                // An error only shows a toast and leaves the timer alone, so polling tries again
                // on a later tick.
                ToastUtil.showToast(CloudCameraConnectionDeviceActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * 根据设备序列号绑定房间
     */
    public void loadRoom(final String mDeviceNo,final String mUid) {
        // Binds to the first room whose isAdmin is the string "true" and whose defaultRoom is 0,
        // and otherwise falls back to the first room in the list. For example, with rooms
        // [A(isAdmin "false"), B(isAdmin "true", defaultRoom 0)] it binds to B; with no such match
        // it binds to A.
        DialogMaker.showProgressDialog(this, getString(R.string.str_searching));
        Type type = new TypeToken<BaseVo<List<RoomVo>>>() {
        }.getType();
        HttpUtil.getInstance().get("https://api.cloudcam.example/api/user/room/list", type, new HttpCallback() {
            @Override
            public void onSuccess(String requestTag, Object obj) {
                DialogMaker.dismissProgressDialog();
                // A null reply, a code other than 200 or a null result only closes the dialog and
                // stops here, with no bind and no failure screen.
                if (obj == null) {
                    return;
                }
                BaseVo baseVo = (BaseVo) obj;
                if (200 == baseVo.getCode() && baseVo.getResult() != null) {
                    mRoomVoList = (List<RoomVo>) baseVo.getResult();
                    for (int i = 0; i < mRoomVoList.size(); i++) {
                        if ("true".equals(mRoomVoList.get(i).getIsAdmin()) && mRoomVoList.get(i).getDefaultRoom() == 0) {
                            mRoomId = mRoomVoList.get(i).getTid();
                            //绑定设备
                            bindDevice(mDeviceNo,mUid, mRoomId,mRoomVoList.get(i).getName(),mRoomVoList.get(i).getHomeName());
                            return;
                        }
                    }
                    // An empty room list leaves no room to bind to, so nothing more is done.
                    if (mRoomVoList.isEmpty()) {
                        return;
                    }
                    bindDevice(mDeviceNo,mUid, mRoomVoList.get(0).getTid(),mRoomVoList.get(0).getName(),mRoomVoList.get(0).getHomeName());
                }
            }

            @Override
            public void onError(String requestTag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraConnectionDeviceActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * 绑定设备
     **/
    private void bindDevice(final String mDeviceId,
                            final String mUid,
                            final Long mRoomId,
                            final String roomName,
                            final String homeName
    ) {
        // Parsed as a plain BaseVo, since only the code and message are read.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        String deviceName;
        // The default name is the localized network-camera label plus the upper-cased device type,
        // with "(4G)" added for s82, so type s82 gives label + "S82(4G)". mDeviceType must not be
        // null here, or toUpperCase throws.
        if ("s82".equals(mDeviceType)) {
            deviceName = getString(R.string.network_camera) + mDeviceType.toUpperCase() + "(4G)";
        } else {
            deviceName = getString(R.string.network_camera) + mDeviceType.toUpperCase();
        }
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The same id is sent as both deviceId and deviceNo.
        requestDataBase.put("deviceId", mDeviceId);
        requestDataBase.put("deviceNo", mDeviceId);
        requestDataBase.put("uid", mUid);//UID
        requestDataBase.put("timeZone", TimeZone.getDefault().getID());//时区
        requestDataBase.put("deviceName", deviceName);//默认设备名称
        requestDataBase.put("roomId", mRoomId);//默认房间
        // These location defaults are sent when no position is stored and are overwritten below
        // when DataUtil returns one.
        requestDataBase.put("city", "未知");//默认位置
        requestDataBase.put("lat", "0");
        requestDataBase.put("lon", "0");
        requestDataBase.put("homeName", homeName);
        PositionVo positionVo = DataUtil.getInstance().getPosition(this);
        if (positionVo != null) {
            requestDataBase.put("city", positionVo.getCity());//当前位置
            requestDataBase.put("lat", positionVo.getLatitude());
            requestDataBase.put("lon", positionVo.getLongitude());
        }
        // Set to 2 on the Wi-Fi path, 3 on the QR path, or 0 if initData found neither extra.
        requestDataBase.put("configType",configType);
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        HttpUtil.getInstance().post("https://api.cloudcam.example/api/device/bind", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String requestTag, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) obj;
                // Code 200 saves the Wi-Fi password and opens the success screen without finishing
                // this one. Code 1008 finishes and opens the fail screen with the server message.
                // Any other code only shows the message, leaving the user here with the timer
                // already cancelled.
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(CloudCameraConnectionDeviceActivity.this, R.string.str_add_success);
                    // The placeholder from initData is never saved as the user's password; an
                    // empty string is stored in its place. The QR path has no Wi-Fi to save.
                    if("default123456789a".equals(mWifiPassword)){
                        DataUtil.saveWifiPassword(CloudCameraConnectionDeviceActivity.this,mWifiName,"");
                    }else if(mWifiName != null){
                        DataUtil.saveWifiPassword(CloudCameraConnectionDeviceActivity.this,mWifiName,mWifiPassword);
                    }
                    CloudCameraConnectionSucceedActivity.start(CloudCameraConnectionDeviceActivity.this,
                             mDeviceId, roomName, mRoomId,  mDeviceType);
                } else if (1008 == baseVo.getCode()) {
                    finish();
                    CloudCameraAddDeviceFailActivity.start(CloudCameraConnectionDeviceActivity.this,
                             mDeviceId, baseVo.getMessage(),  mDeviceType, mConfigType);
                } else {
                  ToastUtil.showToast(CloudCameraConnectionDeviceActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String requestTag, Exception e) {
                // The dialog closes and a toast shows; no retry follows, since polling already
                // stopped before loadRoom.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraConnectionDeviceActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Overrides the default so back never finishes the activity directly; leaving happens through
     * the dialog's confirm button.
     */
    @Override
    public void onBackPressed() {
        dialog();
    }


}
