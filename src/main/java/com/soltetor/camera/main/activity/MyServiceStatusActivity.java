/*
 * Shows a camera's cloud-storage, all-day smart detection and SD-card service status, and lets the
 * user turn cloud recording and smart detection on or off. initData reads the device object from
 * the Intent and turns its firmware version string into the number mVersion. That number and the
 * product id decide whether the cloud section is shown and whether onResume queries it. Detection
 * status and its switch use HTTP only. The cloud-recording switch is first read or written on the
 * camera over P2P in AsyncTasks, whose callbacks post messages to MyHandle on the main thread; a
 * successful device write is then reported to the server by setCloudSwitch. Every failed switch
 * write flips the switch back to undo the user's tap.
 */
package com.soltetor.camera.main.activity;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dou361.dialogui.bean.BuildBean;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.bean.CloudSaveStatusBean;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.main.been.DeviceDetectionStatusBean;
import com.soltetor.camera.util.P2PUtil;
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
import com.belvetec.engine.GetCloudVideoSwitchStatusCallback;
import com.belvetec.engine.SetCloudVideoSwitchStatusCallback;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的服务状态
 */
public class MyServiceStatusActivity extends BaseActivity {
    private TextView wTvCloudTitle;//云存储服务标题
    private LinearLayout wLyCloudSave//我的服务中 云存储服务
            , wlyCloudVideoSwitchStatus//我的服务中 云存储服务---云录制服务开关状态
            , wLySdSave//我的服务中 SD卡存储服务
            , wLyMotionDetectionVideoSwitchStatus;//我的服务-云存储服务-智能全天侦测云录服务开关状态
    private View wViewSaveStatusLine;//我的服务中是否支持云录制服务竖线
    private TextView wTvCloudSaveEndData//显示我的服务-云存储服务到期时间
            , wTvMotionDetectionSaveEndData//显示我的服务-智能全天侦测服务到期时间
            , wTvSdSaveStatus//我的服务-显示SD卡存储服务开关状态
            , wTvSdUseSpace//SD内存卡已经使用的空间
            , wTvSdToalSpace;//SD内存卡总容量
    private ProgressBar wPbSdMemorySpace;//SD内存卡已经使用的空间-显示进度
    private Switch wSwCloudVideoSwitchStatus//我的服务中 云存储服务---云录制服务开关状态
            , wSwMotionDetectionSwitchStatus;//我的服务中 智能全天侦测服务开关状态

    /**
     * Comes from the "EXTRA_DATA" Intent extra and is replaced when the purchase page returns
     * RESULT_OK; its device number, version, pid, AP flag and admin id drive most branches below.
     */
    private DeviceDetailVo deviceDetailVo; //设备信息

    /**
     * Set only when a cloud status response has code 200 and a non-null result; otherwise it keeps
     * its earlier value.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;//当前设备购买的云存储状态信息
    /**
     * Its tid is sent as "id" by setDeviceDetectionSwitchStatus, so a detection status response
     * must have arrived before that switch is used.
     */
    private DeviceDetectionStatusBean mDeviceDetectionStatusData;//当前设备购买的智能全天侦测状态信息
    private BuildBean buildBean;//弹窗工具
    /**
     * The cloud-recording state (0 off, 1 on) last asked for by the user; MyHandle reads it after
     * the camera confirms, to sync the same value to the server.
     */
    private int switchStatus;

    /**
     * Copied from the static P2PUtil.p2PTool in initData; it can be null, which every cloud-switch
     * path checks before a P2P call.
     */
    private BelveTecP2PTool p2PTool;
    /**
     * A new cached thread pool is stored here each time initData runs; running the P2P tasks with
     * executeOnExecutor on it keeps them off AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;

    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so its handleMessage runs on the UI thread even when P2P callbacks arrive on other
     * threads.
     */
    MyHandle myHandle = new MyHandle();

    /**
     * Stays 0 when the version string is missing or has fewer than four dot-separated parts, which
     * keeps the cloud section hidden.
     */
    private long mVersion;//获取版本转换
    private int motionSwitchStatus;

    //---------------------------------------------------------------------------------------------------------

    /**
     * 按钮监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener serves the back button, the three service rows and both switches,
            // and tells them apart by view id.
            switch (v.getId()) {
                case R.id.ly_cloud_save:
                    // Request code 10 is the value onActivityResult checks before it takes the
                    // updated device object.
                    ValueAddedServicesBuyActivity.start(MyServiceStatusActivity.this, deviceDetailVo
                            , "0"//云存储服务
                            , 10);//请求码：请求码一定要大于0，不然onActivityResult方法不会被触发
                    break;
                case R.id.ly_motion_detection_save:
                    ValueAddedServicesBuyActivity.start(MyServiceStatusActivity.this, deviceDetailVo
                            , "1"//智能全天侦测服务
                            , 10);//请求码：请求码一定要大于0，不然onActivityResult方法不会被触发
                    break;
                case R.id.ly_sd_save:
                    // The SD row does nothing for an AP-mode device or the device's admin; any
                    // other user only gets a "not admin" toast.
                    if(!deviceDetailVo.isAp()//不是Ap
                            && !deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())//不是管理员
                    ){
                        ToastUtil.showToast(getApplicationContext(),getString(R.string.srt_not_admin));
                    }
                    break;
                case R.id.sw_cloud_video_switch_status:
                    // A Switch toggles itself before its click listener runs, so isChecked already
                    // holds the state the user asked for.
                    if (wSwCloudVideoSwitchStatus.isChecked()){
                        switchStatus = 1;
                    }else {
                        switchStatus = 0;
                    }
                    setCloudVideoSwitchStatus(switchStatus);//支持 云录制服务开关状态操作
                    break;
                case R.id.sw_motion_detection_switch_status:
                    // As with the cloud switch, isChecked is already the new state: 1 asks the
                    // server to enable detection and 0 to disable it.
                    if (wSwMotionDetectionSwitchStatus.isChecked()) {//开启
                        setDeviceDetectionSwitchStatus(1);
                    }else {//关闭
                        setDeviceDetectionSwitchStatus(0);
                    }
                    break;
                case R.id.tv_left://返回
                    finish();
                    break;
            }
        }
    };

    // ---------------------------------以下是页面初始化方法（activiy通用）----------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.activity_my_service_status);//页面UI
        initView();//初始化View
    }

    /**
     * 页面初始化UI
     */
    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_left)).setOnClickListener(onClickListener);//返回上一级
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.str_service_status));//标题

        wTvCloudTitle = (TextView)findViewById(R.id.tv_cloud_title);//云存储服务标题
        wViewSaveStatusLine = findViewById(R.id.view_save_status_line);//我的服务中是否支持云录制服务竖线
        wlyCloudVideoSwitchStatus = (LinearLayout)findViewById(R.id.ly_cloud_video_switch_status);//我的服务中 云存储服务---云录制服务开关状态
        wLyMotionDetectionVideoSwitchStatus = (LinearLayout)findViewById(R.id.ly_motion_detection_video_switch_status);//我的服务中 智能全天侦测---云录制服务开关状态

        wLyCloudSave = (LinearLayout) findViewById(R.id.ly_cloud_save);//我的服务中 云存储服务
        // Kept as a local variable because only its click listener is needed later.
        LinearLayout wLyMotionDetectionSave = (LinearLayout) findViewById(R.id.ly_motion_detection_save);//我的服务中 智能全天侦测服务
        wLyCloudSave.setOnClickListener(onClickListener);//通用云存储服务点击事件，点击进行续费
        wLyMotionDetectionSave.setOnClickListener(onClickListener);//智能全天侦测服务服务点击事件，点击进行续费

        wLySdSave = (LinearLayout) findViewById(R.id.ly_sd_save);//我的服务中 SD卡存储服务
        wLySdSave.setOnClickListener(onClickListener);//SD卡存储服务

        wTvCloudSaveEndData = (TextView) findViewById(R.id.tv_cloud_save_end_data);//显示我的服务-云存储服务到期时间
        wTvMotionDetectionSaveEndData = (TextView) findViewById(R.id.tv_motion_detection_save_end_data);//显示我的服务-智能全天侦测服务到期时间
        wTvSdSaveStatus = (TextView) findViewById(R.id.tv_sd_save_status);//我的服务-显示SD卡存储服务开关状态
        wTvSdUseSpace = (TextView) findViewById(R.id.tv_sd_use_space);//SD内存卡已经使用的空间
        wTvSdToalSpace = (TextView) findViewById(R.id.tv_sd_toal_space);//SD内存卡总容量
        wPbSdMemorySpace = (ProgressBar) findViewById(R.id.pb_sd_memory_space);//SD内存卡已经使用的空间-显示进度

        wSwCloudVideoSwitchStatus = (Switch) findViewById(R.id.sw_cloud_video_switch_status);//我的服务中 云存储服务---云录制服务开关状态
        wSwMotionDetectionSwitchStatus = (Switch) findViewById(R.id.sw_motion_detection_switch_status);//我的服务中 智能全天侦测服务开关状态

        // Click listeners are used rather than checked-change listeners, so the setChecked calls
        // made when status responses arrive do not send new write requests.
        wSwCloudVideoSwitchStatus.setOnClickListener(onClickListener);
        wSwMotionDetectionSwitchStatus.setOnClickListener(onClickListener);

        // Runs last, so the views that initData shows or hides are already assigned.
        initData();//通用初始化数据-------------------------------------------
    }

    /**
     * 初始化页面数据
     */
    @Override
    public void initData() {
        //页面取值
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");//获取设备信息实体
        // Null when no P2P session object is held in P2PUtil; the cloud-switch code then reports
        // failure instead of calling the camera.
        p2PTool = P2PUtil.p2PTool;
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

        if(null != deviceDetailVo.getVersion() && deviceDetailVo.getVersion().split("\\.").length >= 4){
            // 把 "a.b.c.d" 形式的版本号转换为可比较的数值，各段按位数取不同的倍数
            String[] strings = deviceDetailVo.getVersion().split("\\.");
            long lastVersion = 0;
            long thirdVersion = 0;
            // One-digit parts get a multiplier ten times larger than two-digit parts in the same
            // position.
            int s4 = strings[3].length();
            if(s4 < 2){
                // For example, a fourth part of "7" gives 70, while "15" gives 15.
                lastVersion = Long.parseLong(strings[3]) * 10;
            }else {
                lastVersion = Long.parseLong(strings[3]);
            }
            int s3 = strings[2].length();
            if(s3 < 2){
                // For example, "45" gives 4500, while "4" gives 4000.
                thirdVersion = Long.parseLong(strings[2]) * 1000;
            }else {
                thirdVersion = Long.parseLong(strings[2]) * 100;
            }
            long secntdVersion=0;
            int s2 = strings[1].length();
            if (s2 < 2) {
                secntdVersion = Long.parseLong(strings[1]) * 100000;
            } else {
                secntdVersion = Long.parseLong(strings[1]) * 10000;
            }
            long firstVersion=0;
            int s1 = strings[0].length();
            if (s1 < 2) {
                firstVersion = Long.parseLong(strings[0]) * 10000000;
            } else {
                firstVersion = Long.parseLong(strings[0]) * 1000000;
            }
            mVersion = firstVersion + secntdVersion + thirdVersion + lastVersion;
        }
        //判断当前设备版本支持云录制服务功能开关状态
        if (mVersion >= 10101060L && !deviceDetailVo.getPid().equals("00002108")) {
            // The row and its divider are shown only when mVersion reaches the fixed threshold and
            // the pid differs from the excluded one. When mVersion stays 0, both are hidden.
            wLyCloudSave.setVisibility(View.VISIBLE);//支持 我的服务 云存储服务
            wViewSaveStatusLine.setVisibility(View.VISIBLE);//支持 云录制服务竖线
        }else {//不支持
            wLyCloudSave.setVisibility(View.GONE);//不支持 我的服务 云存储服务
            wViewSaveStatusLine.setVisibility(View.GONE);//不支持 云录制服务竖线
        }
    }

    /**
     * 进入当前页面参数传递
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        // The target page must return a result, because onActivityResult on the caller depends on
        // the request code.
        Intent intent = new Intent(context, MyServiceStatusActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already at the top of the task instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity)context).startActivityForResult(intent,requestCode);//页面跳转，并获取回调结果
    }

    /**
     * 页面返回或者是回到当前页面时触发，比如一进入页面的时候就会被调用。
     */
    @Override
    protected void onResume() {
        super.onResume();

        //设备版本支持云存储服务
        if (mVersion >= 10101060L && !deviceDetailVo.getPid().equals("00002108")){
            // Runs on every return to the page, including after onActivityResult stores the
            // updated device, so purchases and renewals show at once. The same version and pid
            // test as initData gates both cloud queries, and the detection query runs for every
            // device.
            getCloudVideoSwitchStatus();//获取云录制服务开关状态
            requestCloudSaveStatus();//获取当前设备购买的云存储服务状态

        }
        //获取当前设备智能全天侦测服务状态
        requestDeviceDetectionStatus();

    }

    //---------------------------------云存储服务功能------------------------------------------------------------------------

    /**
     * 获取当前设备云存储信息（http请求）
     */
    public void requestCloudSaveStatus(){
        // This dialog is closed by whichever of this request's callbacks runs, or earlier by the
        // detection request's callbacks, which also dismiss the dialog.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));//显示进度条
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {}.getType(); //获取返回列表的type
        // The response is parsed into BaseVo<CloudSaveStatusBean> through the Type built above, so
        // the cast in onSuccess matches it.
        HttpUtil.getInstance().post("https://api.camera-service.example/api/device/storage/status", params, type, new HttpCallback() {//获取当前设备云存储状态api
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object t) {
                DialogMaker.dismissProgressDialog();
                BaseVo<CloudSaveStatusBean> baseVo = (BaseVo<CloudSaveStatusBean>) t;
                // A non-200 code only closes the dialog; the views keep whatever they showed
                // before.
                if (200 == baseVo.getCode()) { // 数据响应成功
                    if(null != baseVo.getResult()){//传入实体有值
                        mCloudSaveStatusData = baseVo.getResult();
                        Log.d("获取购买状态------》","成功"+String.valueOf(mCloudSaveStatusData));
                        //status 状态（0-生效中，1-已过期，2-未购买）
                        //residueTime 剩余时间
                        if (mCloudSaveStatusData.getStatus() == 0){//（0-生效中）
                            // Only an active service (status 0) shows the cloud-recording switch
                            // row.
                            wlyCloudVideoSwitchStatus.setVisibility(View.VISIBLE);//显示我的服务中 云存储服务---云录制服务开关状态
                            //判断当前当前云存储服务剩余时间30天为临界点
                            if(mCloudSaveStatusData.getResidueTime() <= 30L){//小于等于
                                // Both branches show the end date formatted as yyyy-MM-dd. Only
                                // the branch for more than 30 days left sets color_373737, so with
                                // 12 days left the text keeps its layout color, and with 45 days
                                // it is recolored.
                                wTvCloudSaveEndData.setVisibility(View.VISIBLE);//显示我的服务-到期时间
                                wTvCloudSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mCloudSaveStatusData.getEndTime()), "yyyy-MM-dd") + getString(R.string.maturity));//赋值时间
                            }else {//大于
                                wTvCloudSaveEndData.setVisibility(View.VISIBLE);//显示我的服务-到期时间
                                wTvCloudSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mCloudSaveStatusData.getEndTime()), "yyyy-MM-dd") + getString(R.string.maturity));//赋值时间
                                wTvCloudSaveEndData.setTextColor(getResources().getColor(R.color.color_373737));
                            }
                        }else {//（1-已过期，2-未购买）
                            //判断当前当前云存储服务剩余时间(小于0)
                            if(mCloudSaveStatusData.getResidueTime() < 0L){
                                // For an expired or unbought service (status 1 or 2), the renewal
                                // prompt replaces the date only when residueTime is negative; with
                                // 0 or more the text is left as it was.
                                wTvCloudSaveEndData.setText(getString(R.string.renewal_fee));//已过期
                            }
                            //云录制服务开关状态隐藏
                            wlyCloudVideoSwitchStatus.setVisibility(View.GONE);//隐藏我的服务中 云存储服务---云录制服务开关状态
                        }
                    }else {//数据为空
                        // A null result hides both the end date and the switch row.
                        wTvCloudSaveEndData.setVisibility(View.GONE);//隐藏我的服务-到期时间
                        wlyCloudVideoSwitchStatus.setVisibility(View.GONE);//隐藏我的服务中 云存储服务---云录制服务开关状态
                    }


                }
            }
            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServiceStatusActivity.this,getResources().getString(R.string.camera_info_hint));

            }
        });
    }

    //---------------------------------智能全天侦测服务------------------------------------------------------------------------

    /**
     * 获取当前设备智能全天侦测信息（http请求）
     */
    public void requestDeviceDetectionStatus(){
        RequestDataBase params = new RequestDataBase(this);
        // Without a device number the request is still sent, just without "deviceNo".
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            params.put("deviceNo", deviceDetailVo.getDeviceNo());
        }

        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {}.getType(); //获取返回列表的type
        // No progress dialog is opened here, but both callbacks dismiss any dialog that is open at
        // the time.
        HttpUtil.getInstance().post("https://api.camera-service.example/api/device/detection/status", params, type, new HttpCallback() {//获取当前设备智能全天侦测状态api
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object t) {
                BaseVo<DeviceDetectionStatusBean> baseVo = (BaseVo<DeviceDetectionStatusBean>) t;
                DialogMaker.dismissProgressDialog();
                if (200 == baseVo.getCode()) { // 数据响应成功
                    if(null != baseVo.getResult()){//传入实体有值
                        mDeviceDetectionStatusData = baseVo.getResult();
                        Log.d("获取购买状态------》","成功"+String.valueOf(mDeviceDetectionStatusData));
                        //status 状态（0-生效中，1-已过期，2-未购买）
                        //residueTime 剩余时间
                        if (mDeviceDetectionStatusData.getStatus() == 0){//（0-生效中）
                            //智能全天侦测按钮开关状态(0未开启  1开启)
                            if (mDeviceDetectionStatusData.getOpen() == 1){//打开中
                                // The server's open flag sets the switch: 1 checks it, and any
                                // other value unchecks it. The switch row is shown only for an
                                // active service.
                                wSwMotionDetectionSwitchStatus.setChecked(true);
                            }else {//已关闭
                                wSwMotionDetectionSwitchStatus.setChecked(false);
                            }
                            wLyMotionDetectionVideoSwitchStatus.setVisibility(View.VISIBLE);//显示智能全天侦测开关状态
                            //判断当前智能全天侦测服务剩余时间30天为临界点
                            if(mDeviceDetectionStatusData.getResidueTime() <= 30){//小于等于
                                // Same 30-day rule as the cloud row: only more than 30 days left
                                // sets color_373737.
                                wTvMotionDetectionSaveEndData.setVisibility(View.VISIBLE);//显示我的服务-到期时间
                                wTvMotionDetectionSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mDeviceDetectionStatusData.getEndTime()), "yyyy-MM-dd") + getString(R.string.maturity));//赋值时间
                            }else {//大于
                                wTvMotionDetectionSaveEndData.setVisibility(View.VISIBLE);//显示我的服务-到期时间
                                wTvMotionDetectionSaveEndData.setText(TimestampToTimeDate.getDateToString(String.valueOf(mDeviceDetectionStatusData.getEndTime()), "yyyy-MM-dd") + getString(R.string.maturity));//赋值时间
                                wTvMotionDetectionSaveEndData.setTextColor(getResources().getColor(R.color.color_373737));
                            }
                        }else {//（1-已过期，2-未购买）
                            //判断当前智能全天侦测服务剩余时间(小于0)
                            if(mDeviceDetectionStatusData.getResidueTime() < 0){
                                // For status 1 or 2 the renewal prompt is shown only when
                                // residueTime is below 0, and the switch row is hidden.
                                wTvMotionDetectionSaveEndData.setText(getString(R.string.renewal_fee));//已过期
                            }
                            //智能全天侦测开关状态隐藏
                            wLyMotionDetectionVideoSwitchStatus.setVisibility(View.GONE);//隐藏我的服务中 智能全天侦测服务---开关状态
                        }
                    }else {//数据为空
                        wTvMotionDetectionSaveEndData.setVisibility(View.GONE);//隐藏我的服务-到期时间
                        wLyMotionDetectionVideoSwitchStatus.setVisibility(View.GONE);//隐藏我的服务中 智能全天侦测服务---开关状态
                    }

                } else {//逻辑处理失败
                    // Unlike the cloud request, a non-200 code here shows the server's message.
                    ToastUtil.showToast(MyServiceStatusActivity.this,baseVo.getMessage());//提示后端返回
                }
            }
            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServiceStatusActivity.this,getResources().getString(R.string.str_phone_connection_failed));//手机网络链接失败
            }
        });
    }

    /**
     * 设置智能全天侦测开关状态(http请求)
     */
    public void setDeviceDetectionSwitchStatus(int status){
        // The user has already toggled the switch, so the UI shows the requested state while the
        // request is in flight.
        RequestDataBase params = new RequestDataBase(this);
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            params.put("deviceNo", deviceDetailVo.getDeviceNo());//设备ID
        }
        params.put("status", status);//0关闭 1打开
        // Reads the tid from the last detection status response; that response must have been
        // stored before this method runs.
        params.put("id",mDeviceDetectionStatusData.getTid()+"");

        // Opened before the post, so a failure callback always has a dialog to close.
        DialogMaker.showProgressDialog(this, getString(R.string.setting));//显示进度条
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {}.getType(); //获取返回列表的type
        HttpUtil.getInstance().post("https://api.camera-service.example/api/device/detection/switch", params, type, new HttpCallback() {//设置智能全天侦测开关状态api
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object t) {
                BaseVo<DeviceDetectionStatusBean> baseVo = (BaseVo<DeviceDetectionStatusBean>) t;
                DialogMaker.dismissProgressDialog();
                if (200 == baseVo.getCode()) { // 数据响应成功
                    ToastUtil.showToast(MyServiceStatusActivity.this, R.string.successful_setup);//设置成功
                    Log.d("智能侦测服务------------->","操作成功");
                } else {//逻辑处理失败
                    // Flips the switch back, undoing the user's toggle because the server refused
                    // the change.
                    wSwMotionDetectionSwitchStatus.setChecked(!wSwMotionDetectionSwitchStatus.isChecked());//处理按钮状态
                    ToastUtil.showToast(MyServiceStatusActivity.this,baseVo.getMessage());//提示后端返回
                }
            }
            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                // A network failure undoes the toggle in the same way.
                wSwMotionDetectionSwitchStatus.setChecked(!wSwMotionDetectionSwitchStatus.isChecked());//处理按钮状态
                ToastUtil.showToast(MyServiceStatusActivity.this,getResources().getString(R.string.str_phone_connection_failed));//手机网络链接失败
            }
        });
    }

    /**
     * 设置设备云录制服务开关状态(P2P)
     */
    private void setCloudVideoSwitchStatus(int status){
        // Without a P2P tool the switch is flipped back at once, and no task or dialog is started.
        if (p2PTool == null) {
            wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
            ToastUtil.showToast(MyServiceStatusActivity.this, getResources().getString(R.string.set_fail));//设置失败
            return;
        }
        // The dialog stays open through the camera write and the following server sync; it is
        // closed on a failure here, or by setCloudSwitch's callbacks.
        DialogMaker.showProgressDialog(this, getString(R.string.setting), false);
        // The status comes in as a parameter, while MyHandle later reads the switchStatus field,
        // which onClick set to the same value.
        new com.soltetor.camera.main.activity.MyServiceStatusActivity.setCloudVideoSwitchStatusTask(status).executeOnExecutor(FULL_TASK_EXECUTOR);

    }

    /**
     *设置云录制服务开关状态（http请求）
     */
    public void setCloudSwitch(int storageType){
        // Called from MyHandle only after the camera accepted the change, so the server is told of
        // a state the device already has.
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        params.put("storageType",storageType);//是否开启云录制服务(0关闭  1开启)
        // Always true here, because this path runs only after the P2P write succeeded.
        params.put("p2P",true);//SDK是否设置成功

        Type type = new TypeToken<BaseVo>(){}.getType();//获取返回列表的type
        HttpUtil.getInstance().post("https://api.camera-service.example/api/device/camera/setting/storage", params, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object t) {
                BaseVo<BaseVo> baseVo = (BaseVo<BaseVo>) t;
                DialogMaker.dismissProgressDialog();
                // A 200 code confirms the sync; any other code flips the switch back, even though
                // the camera itself already accepted the change.
                if (200 == baseVo.getCode()){//传送成功
                    ToastUtil.showToast(MyServiceStatusActivity.this, getResources().getString(R.string.str_operation_success));//操作成功
                }else {//逻辑处理失败
                    // Undoes the toggle and reports failure, the same as a network error below.
                    wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());//处理按钮状态
                    ToastUtil.showToast(MyServiceStatusActivity.this, getResources().getString(R.string.set_fail));//设置失败
                }
            }
            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());//处理按钮状态
                ToastUtil.showToast(MyServiceStatusActivity.this,getResources().getString(R.string.str_phone_connection_failed));//手机网络链接失败
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK replaces the device object; onResume runs after this
        // and re-queries with the new data.
        if (requestCode == 10 && resultCode == RESULT_OK){//购买页面返回后更新设备信息
            // The purchase page must send the device back under the same "EXTRA_DATA" key that
            // start uses.
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }

    }

    /**
     * 获取云录制服务开关状态
     */
    private void getCloudVideoSwitchStatus() {
        // Runs on FULL_TASK_EXECUTOR, so initData must have run before onResume calls this.
        new com.soltetor.camera.main.activity.MyServiceStatusActivity.getCloudVideoSwitchStatusTask().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * 获取云录制服务开关状态线程
     */
    private class getCloudVideoSwitchStatusTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // With no P2P tool the task does nothing, and the switch keeps its layout state.
            if (p2PTool != null) {

                // The camera's answer comes back through the callback; the int returned here only
                // signals whether the request could be sent.
                int resultCode = p2PTool.getCloudVideoSwitchStatus(new GetCloudVideoSwitchStatusCallback() {
                    @Override
                    public void getCloudVideoSwitchStatusCallback(int status) {

                        // what = 2 tells MyHandle this is a read result, and arg1 carries the
                        // camera's status.
                        Message message = myHandle.obtainMessage();
                        message.what = 2;
                        message.arg1 = status;
                        message.sendToTarget();
                        Log.e("ttt", "读取云存储服务是否开启结果" + status);

                    }
                });
                // A negative code means the read was not sent, so no callback message is expected.
                if (resultCode < 0){
                    Log.d("设备返回错误码----->",resultCode + "");
                    // Dialog and toast calls must run on the UI thread, and doInBackground runs on
                    // a pool thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(MyServiceStatusActivity.this,getString(R.string.cloud_switch_status_fail));
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * 设置云录制服务开关状态线程
     */
    private class setCloudVideoSwitchStatusTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * The state to write to the camera: 0 for off, 1 for on.
         */
        int status = 0;

        public setCloudVideoSwitchStatusTask(int status) {
            this.status = status;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {

                // As with the read, the returned code reports only whether the write was sent; the
                // camera's result arrives in the callback.
                int resultCode = p2PTool.setCloudVideoSwitchStatus(status, new SetCloudVideoSwitchStatusCallback() {
                    @Override
                    public void setCloudVideoSwitchStatusCallback(int result) {

                        // what = 1 marks a write result for MyHandle, and arg1 carries the
                        // camera's result code.
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        message.arg1 = result;
                        message.sendToTarget();
                    }
                });
                if (resultCode < 0){
                    Log.d("设备返回错误码----->",resultCode + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            // A send failure closes the dialog opened by setCloudVideoSwitchStatus
                            // and flips the switch back.
                            wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                            ToastUtil.showToast(MyServiceStatusActivity.this, R.string.str_server_error);//服务器错误
                        }
                    });
                }
            }
            return null;
        }
    }

    /*   获取云录制服务开关状态/设置云录制服务开关状态 返回线程   */
    @SuppressLint("HandlerLeak")
    private class MyHandle extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message codes are 1 for the camera's answer to a write and 2 for its answer to a
            // read; other codes are ignored.
            switch (msg.what){
                case 1://设置云录制服务开关状态返回

                    // Zero or above counts as success; the dialog stays open for the server sync
                    // that follows.
                    if (msg.arg1 >= 0){
                        Log.e("ttt","设置云存储服务是否开启结果"+switchStatus);
                        // 设备设置成功，同步到后台
                        ToastUtil.showToast(MyServiceStatusActivity.this,getString(R.string.successful_setup));//设置成功
                        // Sends the switchStatus field, the value the user tapped, which is the
                        // same value the task wrote to the camera.
                        setCloudSwitch(switchStatus);
                    }else {
                        // A negative camera result ends the flow here: the dialog closes and the
                        // toggle is undone.
                        DialogMaker.dismissProgressDialog();
                        wSwCloudVideoSwitchStatus.setChecked(!wSwCloudVideoSwitchStatus.isChecked());
                        ToastUtil.showToast(MyServiceStatusActivity.this,getString(R.string.str_submit_failure));
                    }
                    break;
                case 2://获取云录制服务开关状态返回
                    // Only status 0 unchecks the switch, and any other value checks it; for
                    // example, a reported 1 or 2 both show as on.
                    if (msg.arg1 == 0){
                        wSwCloudVideoSwitchStatus.setChecked(false);
                    }else {
                        wSwCloudVideoSwitchStatus.setChecked(true);
                    }
                    break;
            }

        }
    }
}
