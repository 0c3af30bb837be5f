/*
 * Adds a cloud camera to the user's account from a typed serial number. The confirm button is
 * enabled only when the input is exactly 13 characters long. Confirming posts the serial to a
 * lookup endpoint. An online device then opens the connection screen, or the failure screen if it
 * has no sn. An offline device leads to a room list fetch, a room choice and a bind request, which
 * ends on the success or failure screen. The device type and config type arrive as start extras
 * and are handed to every follow-up screen.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.bean.QRCodeNetworkingBean;
import com.soltetor.camera.family.model.RoomVo;
import com.soltetor.camera.login.model.PositionVo;
import com.soltetor.camera.util.CustomToast;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.activity.base.BaseActivity;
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
 * @Desc :输入设备序列号
 */
public class CloudCameraEnterDeviceSerialNumberActivity extends BaseActivity {

    //序列号输入框
    private EditText wSerialNumber;
    //确定按钮
    private Button wBtnSerialNumberConfirm;

    /**
     * Set only in the click handler, from the input text at the moment of confirming.
     */
    private String mSerialNumber;

    /**
     * Assigned only when loadRoom finds an admin room with defaultRoom 0; the fallback to the
     * first room leaves it unchanged.
     */
    private Long mRoomId;
    //房间列表
    private List<RoomVo> mRoomVoList;
    //设备型号
    private String mDeviceType;
    //网络配置类型
    private String mConfigType;

    /**
     * One listener serves both the back text view and the confirm button, and it tells them apart
     * by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.btn_serial_number_confirm){
                // The watcher disables the button unless the text has 13 characters, but the empty
                // check below still covers a click that arrives with no text.
                mSerialNumber = wSerialNumber.getText().toString();

                //判断序列号是否为空
                if (!mSerialNumber.isEmpty()){
                    //向服务器请求验证设备
                    requestQRCodeNetworkingFind(mSerialNumber);

                }else{
                    CustomToast.showToast(CloudCameraEnterDeviceSerialNumberActivity.this,getString(R.string.device_serialnumber_null_prompt));
                }

            }else if (i == R.id.tv_left) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_device_serial_number);
        //获取View实例对象
        initView();
    }

    @Override
    public void initView() {
        //返回键点击事件
        TextView wIvLeft = (TextView) findViewById(R.id.tv_left);
        wIvLeft.setOnClickListener(onClickListener);
        //显示标题
        TextView wTitle = (TextView) findViewById(R.id.tv_title);
        wTitle.setText(R.string.enter_device_serial_number);
        //绑定序列号界面确定按钮
        wBtnSerialNumberConfirm = (Button)findViewById(R.id.btn_serial_number_confirm);
        //绑定序列号输入框
        wSerialNumber = (EditText) findViewById(R.id.serial_number);
        //点击确定绑定设备实例事件
        wBtnSerialNumberConfirm.setOnClickListener(onClickListener);

        // Must run after the views are bound above, because initData attaches a watcher to
        // wSerialNumber, which is still null before findViewById.
        initData();
    }

    @Override
    public void initData() {
        //接收设备型号、网络配置方式
        mDeviceType = getIntent().getStringExtra("DEVICE_TYPE");
        // The keys must match the ones written in start. mDeviceType is later upper-cased in
        // bindDevice, so that path needs DEVICE_TYPE to be present.
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");

        wSerialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only the exact length enables confirming; for example 12 or 14 characters both
                // leave the button disabled.
                if (s.length() == 13){
                    //启用确定按钮
                    wBtnSerialNumberConfirm.setEnabled(true);
                }else{
                    //禁用确定按钮
                    wBtnSerialNumberConfirm.setEnabled(false);
                }
            }
        });
    }

    public static void start(Context context, String deviceType, String configType) {
        // Static launcher, so callers do not have to know the extra keys that initData reads back.
        Intent starter = new Intent(context, CloudCameraEnterDeviceSerialNumberActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra("DEVICE_TYPE",deviceType);
        starter.putExtra("CONFIG_TYPE",configType);
        context.startActivity(starter);
    }

    /**
     * @Desc :向服务器请求QRCode查询设备
     * @Param :sn
     */
    private void requestQRCodeNetworkingFind(final String sn){
        // The anonymous TypeToken keeps the generic type, so HttpUtil can parse the body into
        // BaseVo<QRCodeNetworkingBean> before onSuccess casts it.
        Type type = new TypeToken<BaseVo<QRCodeNetworkingBean>>() {}.getType();
        RequestDataBase rd = new RequestDataBase(CloudCameraEnterDeviceSerialNumberActivity.this);
        rd.put("serialNumber",sn);
        HttpUtil.getInstance().post("https://api.cloudcamera.example/api/device/serial/find",rd,type , new HttpCallback() {
            @Override
            public void onSuccess(String requestTag, Object obj) {
                BaseVo vo = (BaseVo) obj;
                // Only codes 200 and 404 are handled; any other code leaves the user on this
                // screen with no feedback.
                if(200 == vo.getCode()){
                    QRCodeNetworkingBean qrCodeNetworkingBean = (QRCodeNetworkingBean) vo.getResult();
                    // Any value other than 1 is treated as offline and goes to the binding path.
                    int online = qrCodeNetworkingBean.getOnline();
                    //0为不在线；1为在线
                    if (online == 1){
                        //已激活的设备
                        if (qrCodeNetworkingBean.getSn() == null){
                            CloudCameraAddDeviceFailActivity.start(CloudCameraEnterDeviceSerialNumberActivity.this,null,vo.getMessage(),mDeviceType,mConfigType);

                        }else{
                            CloudCameraConnectionDeviceActivity.start(CloudCameraEnterDeviceSerialNumberActivity.this,null,null,qrCodeNetworkingBean,mDeviceType,mConfigType);
                        }

                    }else{
                        //未激活的设备
                        String deviceNo = qrCodeNetworkingBean.getDeviceNo();
                        // This sn comes from the server response and shadows the typed serial; it
                        // is the value that is later bound as uid.
                        String sn = qrCodeNetworkingBean.getSn();
                        loadRoom(deviceNo,sn);
                    }
                } else if (vo.getCode() == 404){
                    //未查找到设备
                    CloudCameraAddDeviceFailActivity.start(CloudCameraEnterDeviceSerialNumberActivity.this,null,vo.getMessage(),mDeviceType,mConfigType);
                }
            }

            @Override
            public void onError(String requestTag, Exception e) {
                // A failed lookup only shows a toast, so the user can edit the serial and try
                // again.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraEnterDeviceSerialNumberActivity.this,getString(R.string.query_failed));
            }
        });
    }

    /**
     * @Desc :获取房间列表
     */
    public void loadRoom(final String deviceNo,final String sn) {
        // The progress dialog shown here is dismissed at the start of both callbacks, before any
        // early return.
        DialogMaker.showProgressDialog(CloudCameraEnterDeviceSerialNumberActivity.this, getString(R.string.str_searching));
        Type type = new TypeToken<BaseVo<List<RoomVo>>>(){}.getType();
        HttpUtil.getInstance().get("https://api.cloudcamera.example/api/user/room/list", type, new HttpCallback() {
            @Override
            public void onSuccess(String requestTag, Object obj) {
                DialogMaker.dismissProgressDialog();
                // A null response or null result returns silently after the dialog is closed, so
                // no bind is attempted.
                if (obj == null){
                    return;
                }
                BaseVo vo = (BaseVo) obj;
                if (200 == vo.getCode()){
                    List<RoomVo> roomVoList = null;
                    if (vo.getResult() == null){
                        return;
                    }
                    roomVoList = (List<RoomVo>) vo.getResult();
                    // 缓存房间列表
                    mRoomVoList = roomVoList;
                    // Picks the first room whose isAdmin is the string "true" and whose
                    // defaultRoom is 0. For example, with [A(isAdmin "false"), B(isAdmin "true",
                    // defaultRoom 0)], room B is bound.
                    for (int i = 0; i < mRoomVoList.size(); i++) {
                        if ("true".equals(mRoomVoList.get(i).getIsAdmin()) && mRoomVoList.get(i).getDefaultRoom() == 0) {
                            mRoomId = mRoomVoList.get(i).getTid();
                            bindDevice(deviceNo,sn, mRoomId, mRoomVoList.get(i).getName(),mRoomVoList.get(i).getHomeName());
                            return;
                        }
                    }
                    // If no room matches, the first room in the list is used.
                    bindDevice(deviceNo,sn, mRoomVoList.get(0).getTid(), mRoomVoList.get(0).getName(),mRoomVoList.get(0).getHomeName());
                }

            }
            @Override
            public void onError(String requestTag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraEnterDeviceSerialNumberActivity.this,
                        getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * @Desc :请求服务器添加设备
     */
    private void bindDevice(final String deviceNo,String uid ,final Long roomId, final String roomName,String homeName) {

        Type type = new TypeToken<BaseVo>(){}.getType();
        // The name is a localized prefix plus the upper-cased type. For example, "s82" gives
        // prefix+"S82(4G)", and "s10" gives prefix+"S10".
        String deviceName = "";
        if ("s82".equals(mDeviceType)){
            deviceName = getString(R.string.network_camera)+mDeviceType.toUpperCase()+"(4G)";
        }else{
            deviceName = getString(R.string.network_camera)+mDeviceType.toUpperCase();
        }
        RequestDataBase rd = new RequestDataBase(CloudCameraEnterDeviceSerialNumberActivity.this);
        // deviceNo is sent under both deviceId and deviceNo, and the uid parameter carries the sn
        // from the lookup response.
        rd.put("deviceId", deviceNo);
        rd.put("deviceNo", deviceNo);
        rd.put("uid", uid);
        rd.put("timeZone", TimeZone.getDefault().getID());
        rd.put("deviceName", deviceName);
        rd.put("roomId", roomId);
        // These placeholder location values are overwritten below when DataUtil has a stored
        // position.
        rd.put("city", "未知");
        rd.put("lat", "0");
        rd.put("lon", "0");
        rd.put("homeName", homeName);

        PositionVo vo = DataUtil.getInstance().getPosition(this);
        if (vo != null) {
            rd.put("city", vo.getCity());
            rd.put("lat", vo.getLatitude());
            rd.put("lon", vo.getLongitude());
        }
        // The config type sent to the server is fixed at 3, whatever CONFIG_TYPE was passed in.
        rd.put("configType",3);


        DialogMaker.showProgressDialog(CloudCameraEnterDeviceSerialNumberActivity.this, getString(R.string.str_submitting));
        HttpUtil.getInstance().post("https://api.cloudcamera.example/api/device/bind", rd, type , new HttpCallback() {
            @Override
            public void onSuccess(String requestTag, Object obj) {
                DialogMaker.dismissProgressDialog();

                BaseVo vo = (BaseVo) obj;
                // On success the next screen gets deviceNo, the chosen room's name and id, and the
                // device type.
                if (200 == vo.getCode()) {
                    ToastUtil.showToast(CloudCameraEnterDeviceSerialNumberActivity.this, R.string.str_add_success);

                    CloudCameraConnectionSucceedActivity.start(CloudCameraEnterDeviceSerialNumberActivity.this,deviceNo,roomName,roomId,mDeviceType);
                } else if (1008 == vo.getCode()){
                    CloudCameraEnterDeviceSerialNumberActivity.this.finish();
                    CloudCameraAddDeviceFailActivity.start(CloudCameraEnterDeviceSerialNumberActivity.this,deviceNo,vo.getMessage(),mDeviceType,mConfigType);
                } else{
                    ToastUtil.showToast(CloudCameraEnterDeviceSerialNumberActivity.this, vo.getMessage());
                }
            }
            @Override
            public void onError(String requestTag, Exception e) {
                // A network failure keeps the user on this screen with a submit-failure toast.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraEnterDeviceSerialNumberActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
