/*
 * Shows and manages one device's paid service, either cloud storage (when the "JUMP_ACTIVITY_TYPE"
 * extra is "0") or detection (any other value), and lets the user buy, bind or unbind a package.
 * Each onResume posts a status query. An active package fills the package type, remaining time and
 * deadline views. With no active package, the buy and bind controls are shown and the user's
 * unbound packages are loaded into a bottom popup list, where one item can be picked and bound.
 * The fields mJumpType, deviceDetailVo, mStatusTid, mBingTid, mResidueMoney and mOldSetMealTime
 * carry state between the network callbacks, the click handlers and the purchase screen. After a
 * detection status with an active package, a delayed background P2P query (or a server fallback)
 * reports a value to myHandle, which opens a prompt to change motion detection settings when that
 * value is zero or less.
 */
package com.soltetor.camera.main.activity;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.ModifyMotionDetectionActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraSavePresentationActivity;
import com.soltetor.camera.device.cloudcamera.bean.CloudSaveStatusBean;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.main.adapter.ValueAddedServicesBingListAdapter;
import com.soltetor.camera.main.been.DeviceDetectionStatusBean;
import com.soltetor.camera.util.CustomToast;
import com.soltetor.camera.util.P2PUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.belvetec.engine.GetMotionDetectionDensitivityCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ValueAddedServicesBuyActivity extends BaseActivity  {

    /**
     * Same list instance the adapter was built with, so clearing or adding here and then calling
     * notifyDataSetChanged updates the popup; filled only by requestUserDetectionList.
     */
    private List<DeviceDetectionStatusBean> bingListdata = new ArrayList<>();
    private ValueAddedServicesBingListAdapter adapter;
    /**
     * Static cached pool shared by every instance; GetEventTask is run on it with
     * executeOnExecutor instead of the default serial AsyncTask executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    private TextView wTvBtServiceRenewal;
    private TextView tvTitle;
    private TextView wTvBuyNow;
    private TextView wTvSaveBuyNow;
    private TextView wTvNoBuyContext1;
    private TextView wTvSaveNoBuyContext1;
    private TextView wTvBindPurchased;
    private TextView wTvSaveBindPurchased;
    private LinearLayout wLyBuyOrBing;
    private LinearLayout wLySaveBuyOrBing;
    private TextView wTvDeviceUntie;
    private TextView wTvSaveDeviceUntie;


    private RecyclerView wRlBing;
    private TextView wTvBindSure;
    private TextView wTvBindCancel;
    private RelativeLayout wRlBingBc;
    private RelativeLayout wRlLowerPopup;

    private RelativeLayout wRlTitleEndTime;
    private TextView wTvPackageType;
    private TextView wTvTimeLeft;
    private TextView wTvDeadline;

    private RelativeLayout wRlSaveTitleEndTime;
    private TextView wTvSavePackageType;
    private TextView wTvSaveTimeLeft;
    private TextView wTvSaveDeadline;

    private ScrollView wSlCloudSaveServices;
    private ScrollView wSlMotionDetectionServices;
    private DeviceDetailVo deviceDetailVo;
    /**
     * "0" selects the cloud-storage branch everywhere in this class, any other value the detection
     * branch; must be set by initData before any request or click runs.
     */
    private String mJumpType;
    /**
     * Tid of the active package from the latest status reply, sent as "id" when unbinding.
     */
    private String mStatusTid;
    /**
     * Tid of the package picked in the popup list; an empty or null value means nothing is picked,
     * and the confirm button then refuses to bind.
     */
    private String mBingTid;
    /**
     * Stays null until a cloud status reply arrives; it is "0.0" when no cloud package is active
     * and "0" after an unbind, and it is passed unchanged to the purchase screen.
     */
    private String mResidueMoney;
    /**
     * Record time of the active cloud package as a string, for example 7 becomes "7"; it stays
     * null when no cloud package has been seen.
     */
    private String mOldSetMealTime;
    
    private AlertDialog alertDialog;  // 灵敏度为0的提示框
    /**
     * Built during field initialisation, so the no-argument Handler binds to the looper of the
     * thread that creates the activity; both the P2P callback and loadData send what=1 messages
     * here.
     */
    MyHandle myHandle = new MyHandle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_added_services_buy);
        // initView ends by calling initData, so mJumpType and deviceDetailVo are set inside
        // onCreate, before the first onResume reads them.
        initView();
    }

    @Override
    public void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        TextView wTvLeft = (TextView) findView(R.id.tv_left);

        wTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueAddedServicesBuyActivity.this.onBackPressed();
            }
        });

        ImageView wIvRight = (ImageView) findViewById(R.id.iv_right);
        wIvRight.setImageDrawable(getResources().getDrawable(R.mipmap.im_buy_help));
        wIvRight.setVisibility(View.VISIBLE);
        // Every clickable control in this screen shares onClickListener, which tells the controls
        // apart by view id.
        wIvRight.setOnClickListener(onClickListener);

        wTvBtServiceRenewal = (TextView) findViewById(R.id.tv_bt_service_renewal);
        wTvBuyNow = (TextView) findViewById(R.id.tv_buy_now);
        wTvSaveBuyNow = (TextView) findViewById(R.id.tv_save_buy_now);
        wTvNoBuyContext1 = (TextView) findViewById(R.id.tv_no_buy_context1);
        wTvSaveNoBuyContext1 = (TextView) findViewById(R.id.tv_save_no_buy_context1);
        wTvBindPurchased = (TextView) findViewById(R.id.tv_bind_purchased);
        wTvSaveBindPurchased = (TextView) findViewById(R.id.tv_save_bind_purchased);
        wRlTitleEndTime = (RelativeLayout) findViewById(R.id.rl_title_end_time);
        wRlSaveTitleEndTime = (RelativeLayout) findViewById(R.id.rl_save_title_end_time);
        wLyBuyOrBing = (LinearLayout) findViewById(R.id.ly_buy_or_bing);
        wLySaveBuyOrBing = (LinearLayout) findViewById(R.id.ly_save_buy_or_bing);
        wTvDeviceUntie = (TextView) findViewById(R.id.tv_device_untie);
        wTvSaveDeviceUntie = (TextView) findViewById(R.id.tv_save_device_untie);
        wRlBing = (RecyclerView) findViewById(R.id.rl_bing);
        wTvBindSure = (TextView) findViewById(R.id.tv_bind_sure);
        wTvBindCancel = (TextView) findViewById(R.id.tv_bind_cancel);
        wRlBingBc = (RelativeLayout) findViewById(R.id.rl_bing_bc);
        wRlLowerPopup = (RelativeLayout) findViewById(R.id.rl_lower_popup);

        wTvPackageType = (TextView) findViewById(R.id.tv_package_type);
        wTvSavePackageType = (TextView) findViewById(R.id.tv_save_package_type);
        wTvTimeLeft = (TextView) findViewById(R.id.tv_time_left);
        wTvSaveTimeLeft = (TextView) findViewById(R.id.tv_save_time_left);
        wTvDeadline = (TextView) findViewById(R.id.tv_deadline);
        wTvSaveDeadline = (TextView) findViewById(R.id.tv_save_deadline);

        wSlCloudSaveServices = (ScrollView) findViewById(R.id.sl_cloud_save_services);
        wSlMotionDetectionServices = (ScrollView) findViewById(R.id.sl_motion_detection_services);

        wTvBuyNow.setOnClickListener(onClickListener);
        wTvSaveBuyNow.setOnClickListener(onClickListener);
        wTvBindPurchased.setOnClickListener(onClickListener);
        wTvSaveBindPurchased.setOnClickListener(onClickListener);
        wTvDeviceUntie.setOnClickListener(onClickListener);
        wTvSaveDeviceUntie.setOnClickListener(onClickListener);
        wTvBindSure.setOnClickListener(onClickListener);
        wTvBindCancel.setOnClickListener(onClickListener);

        // Must run after every findViewById above, because initData writes to tvTitle, the scroll
        // views and the RecyclerView.
        initData();

    }
    @Override
    protected void onResume() {
        // The status is queried on every resume, not only on the first one, so returning from the
        // purchase screen or the motion detection settings screen refreshes the package display.
        if (mJumpType.equals("0")){
            requestCloudSaveStatus();
        }else {
            requestDeviceDetectionStatus();
        }
        super.onResume();
    }
    @Override
    public void initData() {
        // The extra has to be present: its value is compared with equals right away and again in
        // onResume and most request methods.
        mJumpType = getIntent().getStringExtra("JUMP_ACTIVITY_TYPE");
        // Only one of the two scroll views is shown, so the cloud and detection views can be
        // updated side by side later without both appearing at once.
        if (mJumpType.equals("0")){
            tvTitle.setText(getString(R.string.im_cloud_title));
            wSlCloudSaveServices.setVisibility(View.VISIBLE);
            wSlMotionDetectionServices.setVisibility(View.GONE);
            wTvBtServiceRenewal.setText(getString(R.string.str_buy_cloud_save));
            wTvBtServiceRenewal.setBackground(getResources().getDrawable(R.drawable.btn_white_normal15));
        }else {
            tvTitle.setText(getString(R.string.hunman_detection_contetext1));
            wSlMotionDetectionServices.setVisibility(View.VISIBLE);
            wSlCloudSaveServices.setVisibility(View.GONE);
            wTvBtServiceRenewal.setText(getString(R.string.btn_value_added_service_buy));
            wTvBtServiceRenewal.setBackground(getResources().getDrawable(R.drawable.btn_white_normal6));
        }

        // The adapter is built after mJumpType is read because the adapter receives the type.
        adpterInit();

        // May be null; the status requests and loadData then return without posting anything.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        wTvBtServiceRenewal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10. mResidueMoney and mOldSetMealTime are passed as they stand, so
                // a tap before the status reply arrives sends null values.
                ValueAddedServicesBuyActivity2.start(ValueAddedServicesBuyActivity.this, deviceDetailVo, mJumpType,mResidueMoney,10,mOldSetMealTime);
            }
        });

        // The prompt is built once here and reused; MyHandle only shows it, so a second trigger
        // while it is open does not stack another dialog.
        initDialog();
    }

    /**
     * Wires the popup list for single selection, with mBingTid holding the tid of the picked item.
     */
    private void adpterInit(){
        adapter = new ValueAddedServicesBingListAdapter(this, bingListdata,mJumpType);
        wRlBing.setLayoutManager(new LinearLayoutManager(this));
        wRlBing.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mBingTid = String.valueOf(bingListdata.get(position).getTid());
                // Clears every checked flag before setting the tapped one, so at most one item is
                // checked. For example, tapping position 2 in a four-item list leaves items 0, 1
                // and 3 unchecked, checks item 2 and stores item 2's tid.
                for (int i = 0; i <bingListdata.size() ; i++) {
                    bingListdata.get(i).setChecked(false);
                }
                bingListdata.get(position).setChecked(true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches the user's purchased packages that can be bound; it is called only when a status
     * query finds no active package.
     */
    public void requestUserDetectionList() {
        String webUrl;
        if (mJumpType.equals("0"))
            webUrl = "https://api.camera-service.example/api/user/storage/list";
        else
            webUrl = "https://api.camera-service.example/api/user/detection/list";
        RequestDataBase bean = new RequestDataBase(this);
        // Posts type 0 and the device's type; the endpoint is chosen by mJumpType.
        bean.put("type", 0);
        bean.put("deviceType", deviceDetailVo.getType());
        Type type = new TypeToken<BaseVo<List<DeviceDetectionStatusBean>>>(){}.getType();
        HttpUtil.getInstance().post(webUrl, bean, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object obj) {
                // Also closes the progress dialog that the detection status query leaves open in
                // its no-package branch.
                DialogMaker.dismissProgressDialog();
                BaseVo<List<DeviceDetectionStatusBean>> vo = (BaseVo<List<DeviceDetectionStatusBean>>) obj;
                if (200 == vo.getCode()) {
                    // A null or empty result leaves bingListdata and the buy and bind buttons as
                    // they were.
                    if (vo.getResult() != null && vo.getResult().size() > 0) {
                        bingListdata.clear();
                        // In cloud mode, entries with deviceType 3 are skipped. For example,
                        // results of types 1, 3 and 2 keep only the first and the last; if every
                        // entry is type 3, the list ends up empty and the buy prompts stay
                        // visible.
                        if (mJumpType.equals("0")){
                            for (int i = 0; i <vo.getResult().size() ; i++) {
                                if (vo.getResult().get(i).getDeviceType() !=3 )
                                    bingListdata.add(vo.getResult().get(i));
                            }
                        }else
                            bingListdata.addAll(vo.getResult());
                        adapter.notifyDataSetChanged();
                        // Both the cloud and detection versions of the buttons are toggled
                        // together; only the visible scroll view shows the change.
                        if (bingListdata.size() > 0){
                            wTvBuyNow.setVisibility(View.GONE);
                            wTvSaveBuyNow.setVisibility(View.GONE);
                            wTvNoBuyContext1.setVisibility(View.GONE);
                            wTvSaveNoBuyContext1.setVisibility(View.GONE);
                            wTvBindPurchased.setVisibility(View.VISIBLE);
                            wTvSaveBindPurchased.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ValueAddedServicesBuyActivity.this, vo.getMessage());
                }
            }
            @Override
            public void onError(String s, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }


    /**
     * Queries the device's active detection package by deviceNo; the progress dialog opened here
     * is closed either by this callback or, when there is no package, by requestUserDetectionList.
     */
    public void requestDeviceDetectionStatus(){
        RequestDataBase bean = new RequestDataBase(this);
        if (deviceDetailVo == null)
            return;
        bean.put("deviceNo", deviceDetailVo.getDeviceNo());
        DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_processing));
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>(){}.getType();
        HttpUtil.getInstance().post("https://api.camera-service.example/api/device/detection/status", bean, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object obj) {
                BaseVo<DeviceDetectionStatusBean> vo = (BaseVo<DeviceDetectionStatusBean>) obj;
                if (200 == vo.getCode()) {
                    if (vo.getResult()!=null){
                        DialogMaker.dismissProgressDialog();
                        wTvBtServiceRenewal.setText(getString(R.string.str_service_renewal));
                        wLyBuyOrBing.setVisibility(View.GONE);
                        wRlTitleEndTime.setVisibility(View.VISIBLE);
                        // Saved so that a later unbind can send this package's tid.
                        mStatusTid = String.valueOf(vo.getResult().getTid());
                        wTvTimeLeft.setText(""+vo.getResult().getResidueTime());
                        // endTime is in milliseconds and is divided by 1000 before formatting as
                        // seconds. For example, 86400000 becomes "86400"; integer division drops
                        // any millisecond remainder.
                        wTvDeadline.setText(getString(R.string.deadline)+ DateUtil.timeStamp2Date(String.valueOf(vo.getResult().getEndTime()/1000),"yyyy-MM-dd"));
                        // Types 1 to 4 map to monthly, quarterly, half-year and annual labels; any
                        // other type leaves the previous label text unchanged.
                        switch (vo.getResult().getType()){
                            case 1:
                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1)+"【"+getString(R.string.monthly_package)+"】");
                                break;
                            case 2:
                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1)+"【"+getString(R.string.quarterly_package)+"】");
                                break;
                            case 3:
                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1)+"【"+getString(R.string.half_year_package)+"】");
                                break;
                            case 4:
                                wTvPackageType.setText(getString(R.string.hunman_detection_contetext1)+"【"+getString(R.string.annual_package)+"】");
                                break;
                        }

                        // 延时后查询设备的移动侦测灵敏度
                        Handler handler = new Handler();
                        // Waits 1000 ms and then starts GetEventTask on the shared pool; this only
                        // happens when an active detection package was found.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new ValueAddedServicesBuyActivity.GetEventTask().executeOnExecutor(
                                        FULL_TASK_EXECUTOR, new Void[]{});
                            }
                        }, 1000);

                    }else {
                        // No active package: show the buy/bind area and switch the top button to
                        // the buy label, then load the packages that could be bound.
                        wLyBuyOrBing.setVisibility(View.VISIBLE);
                        wTvBtServiceRenewal.setText(getString(R.string.btn_value_added_service_buy));
                        wRlTitleEndTime.setVisibility(View.GONE);
                        requestUserDetectionList();  // 查询当前绑定列表
                    }
                }else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ValueAddedServicesBuyActivity.this, vo.getMessage());
                }
            }
            @Override
            public void onError(String s, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }
    /**
     * Cloud-storage counterpart of requestDeviceDetectionStatus. It closes the progress dialog as
     * soon as any reply arrives, and it also records the record time and residue money for the
     * purchase screen.
     */
    public void requestCloudSaveStatus(){
        RequestDataBase bean = new RequestDataBase(this);
        if (deviceDetailVo == null)
            return;
        bean.put("deviceNo", deviceDetailVo.getDeviceNo());
        DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_processing));
        Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>(){}.getType();
        HttpUtil.getInstance().post("https://api.camera-service.example/api/device/storage/status", bean, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<CloudSaveStatusBean> vo = (BaseVo<CloudSaveStatusBean>) obj;
                if (200 == vo.getCode()) {
                    if (vo.getResult()!=null){
                        wTvBtServiceRenewal.setText(getString(R.string.str_service_renewal));
                        wLySaveBuyOrBing.setVisibility(View.GONE);
                        wRlSaveTitleEndTime.setVisibility(View.VISIBLE);
                        mOldSetMealTime = vo.getResult().getRecordTime() + "";
                        mStatusTid = String.valueOf(vo.getResult().getTid());
                        wTvSaveDeadline.setText(getString(R.string.deadline)+ DateUtil.timeStamp2Date(String.valueOf(vo.getResult().getEndTime()/1000),"yyyy-MM-dd"));
                        wTvSaveTimeLeft.setText(""+vo.getResult().getResidueTime());
                        String name;
                        // recordType "0" picks the all-time recording label, any other value the
                        // alarm recording label. The name is label + recordTime + day-cycle
                        // suffix, so recordTime 7 yields label, "7", then the suffix.
                        if (vo.getResult().getRecordType().equals("0"))
                            name = getString(R.string.all_time_video) + vo.getResult().getRecordTime() + getString(R.string.day_cycle);
                        else
                            name = getString(R.string.alarm_time_video) + vo.getResult().getRecordTime() + getString(R.string.day_cycle);
                        switch (vo.getResult().getType()){
                            case 1:
                                wTvSavePackageType.setText(name + "【"+getString(R.string.monthly_package)+"】");
                                break;
                            case 2:
                                wTvSavePackageType.setText(name + "【"+getString(R.string.quarterly_package)+"】");
                                break;
                            case 3:
                                wTvSavePackageType.setText(name + "【"+getString(R.string.half_year_package)+"】");
                                break;
                            case 4:
                                wTvSavePackageType.setText(name + "【"+getString(R.string.annual_package)+"】");
                                break;
                        }
                        // Turned into a string by concatenation and passed to the purchase screen
                        // as the remaining value of the current package.
                        mResidueMoney = vo.getResult().getResidueMoney()+"";

                    }else {
                        wLySaveBuyOrBing.setVisibility(View.VISIBLE);
                        wTvBtServiceRenewal.setText(getString(R.string.str_buy_cloud_save));
                        wRlSaveTitleEndTime.setVisibility(View.GONE);
                        // With no active package, the purchase screen receives "0.0" instead of
                        // null.
                        mResidueMoney = "0.0";
                        requestUserDetectionList();
                    }
                }
            }
            @Override
            public void onError(String s, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }
    /**
     * Unbinds the active package identified by mStatusTid. In cloud mode, success opens
     * MainActivity; in detection mode, it re-queries the status, which then shows the buy/bind
     * controls.
     */
    public void requestDeviceMotionDetectionUnbing(){
        String webUrl;
        RequestDataBase bean = new RequestDataBase(this);
        if (mJumpType.equals("0"))
            webUrl = "https://api.camera-service.example/api/device/storage/unbind";
        else
            webUrl = "https://api.camera-service.example/api/device/detection/unbind";
        bean.put("deviceNo", deviceDetailVo.getDeviceNo());
        bean.put("id", mStatusTid);
        DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_processing));
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>(){}.getType();
        HttpUtil.getInstance().post(webUrl, bean, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object obj) {
                BaseVo<DeviceDetectionStatusBean> vo = (BaseVo<DeviceDetectionStatusBean>) obj;
                if (200 == vo.getCode()) {
                    if (vo.getResult()!=null){
                        // Clears the popup selection and the residue value, since neither applies
                        // once the package is released.
                        mBingTid = "";
                        mResidueMoney = "0";
                        if (mJumpType.equals("0"))
                            MainActivity.start(ValueAddedServicesBuyActivity.this);
                        else
                            requestDeviceDetectionStatus();
                    }
                }else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ValueAddedServicesBuyActivity.this, vo.getMessage());
                }
            }
            @Override
            public void onError(String s, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }
    /**
     * Binds the package chosen in the popup (mBingTid) to this device; only the cloud endpoint
     * also receives the device type.
     */
    public void requestDeviceMotionDetectionBing(){
        String webUrl;
        RequestDataBase bean = new RequestDataBase(this);
        if (mJumpType.equals("0"))
            webUrl = "https://api.camera-service.example/api/device/storage/bind";
        else
            webUrl = "https://api.camera-service.example/api/device/detection/bind";
        bean.put("deviceNo", deviceDetailVo.getDeviceNo());
        if (mJumpType.equals("0"))
            bean.put("deviceType", deviceDetailVo.getType());
        bean.put("id", mBingTid);
        DialogMaker.showProgressDialog(ValueAddedServicesBuyActivity.this, getString(R.string.str_processing));
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>(){}.getType();
        HttpUtil.getInstance().post(webUrl, bean, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object obj) {
                BaseVo<DeviceDetectionStatusBean> vo = (BaseVo<DeviceDetectionStatusBean>) obj;
                if (200 == vo.getCode()) {
                    if (vo.getResult()!=null){
                        // Hides the popup before re-querying, so the refreshed status is shown
                        // without the list on top of it.
                        lowerPopupGone();
                        if (mJumpType.equals("0"))
                            requestCloudSaveStatus();
                        else
                            requestDeviceDetectionStatus();
                    }
                }else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(ValueAddedServicesBuyActivity.this, vo.getMessage());
                }
            }
            @Override
            public void onError(String s, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ValueAddedServicesBuyActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Starts the screen with no device or type extras. CLEAR_TOP together with SINGLE_TOP reuses
     * an existing instance in the task instead of stacking a new one.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ValueAddedServicesBuyActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }
    /**
     * The context must be an Activity because of the cast below; resultCode is used as the request
     * code.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo,String type,int resultCode) {
        Intent starter = new Intent(context, ValueAddedServicesBuyActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", deviceDetailVo);
        starter.putExtra("JUMP_ACTIVITY_TYPE",type);
        ((Activity)context).startActivityForResult(starter,resultCode);
    }

    @Override
    public void onBackPressed() {
        // While the bind popup is open, Back only closes the popup and keeps the picked selection;
        // a second Back finishes the screen.
        if (wRlLowerPopup.getVisibility() ==View.VISIBLE){
            lowerPopupGone();
        }else {
            finish();
        }
    }

    /**
     * Fades the dimmed background out and slides the popup down by twice its own height over 500
     * ms; visibility is set to GONE right after each animation starts.
     */
    private void lowerPopupGone() {
        AlphaAnimation alp = new AlphaAnimation(1, 0);
        alp.setDuration(500);
        wRlBingBc.startAnimation(alp);
        wRlBingBc.setVisibility(View.GONE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 2);
        translateAnimation.setDuration(500);
        wRlLowerPopup.setAnimation(translateAnimation);
        wRlLowerPopup.setVisibility(View.GONE);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_buy_now:  // 购买服务
                case R.id.tv_save_buy_now:  // 购买服务
                    ValueAddedServicesBuyActivity2.start(ValueAddedServicesBuyActivity.this, deviceDetailVo, mJumpType,mResidueMoney,10,mOldSetMealTime);
                    break;
                case R.id.tv_bind_purchased:   // 绑定套餐
                case R.id.tv_save_bind_purchased:
                    RelativeLayout.LayoutParams layoutParams;
                    // More than three packages: the list keeps its current layout params with the
                    // height fixed at 1000 px. Three or fewer: new wrap-content params aligned to
                    // the parent's bottom. For example, five items give a 1000 px list, and two
                    // items wrap their content.
                    if (bingListdata.size() > 3){
                        layoutParams = (RelativeLayout.LayoutParams) wRlBing.getLayoutParams() ;
                        layoutParams.height = 1000;// 列表较长时固定高度为1000像素
                    }else {
                        layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                    }
                    wRlBing.setLayoutParams(layoutParams);//使设置好的布局参数应用到列表

                    // Mirror of lowerPopupGone: the background fades in and the popup slides up
                    // from twice its own height, both over 500 ms.
                    AlphaAnimation alp = new AlphaAnimation(0, 1);
                    alp.setDuration(500);
                    wRlBingBc.startAnimation(alp);
                    wRlBingBc.setVisibility(View.VISIBLE);
                    TranslateAnimation translateAnimation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 2,
                            Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setDuration(500);
                    wRlLowerPopup.setAnimation(translateAnimation);
                    wRlLowerPopup.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_device_untie:  // 解除绑定
                case R.id.tv_save_device_untie:
                    unBindDialog(ValueAddedServicesBuyActivity.this);
                    break;
                case R.id.tv_bind_sure:
                    // Binding requires a picked package; otherwise only a toast asks the user to
                    // choose one.
                    if (!TextUtils.isEmpty(mBingTid))
                        requestDeviceMotionDetectionBing();
                    else
                        CustomToast.showToast(ValueAddedServicesBuyActivity.this, getString(R.string.str_selector_package));
                    break;
                case R.id.tv_bind_cancel:
                    // Cancel drops the selection and every checked flag before closing the popup,
                    // unlike Back, which keeps them.
                    mBingTid = "";
                    for (int i = 0; i <bingListdata.size() ; i++) {
                        bingListdata.get(i).setChecked(false);
                    }
                    lowerPopupGone();
                    break;
                case R.id.iv_right:  // 帮助和问题
                    // Opens the help screen for the current service type.
                    CloudCameraSavePresentationActivity.start(ValueAddedServicesBuyActivity.this, mJumpType);
                    break;
            }
        }
    };

    /**
     * The dialog cannot be cancelled, so it closes only through its two buttons; confirm sends the
     * unbind request with the current mStatusTid.
     */
    private void unBindDialog(Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.str_tip).setMessage(getString(R.string.unbing_cloud_save_device))
                .setCancelable(false).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestDeviceMotionDetectionUnbing();
                    }
                }).setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).show();
    }

    
    /**
     * 开启灵敏度为0的弹框
     */
    private void initDialog(){
        alertDialog = new AlertDialog.Builder(ValueAddedServicesBuyActivity.this).setTitle(R.string.dialog_title_prompt)
                .setMessage(R.string.str_detection_open_tips).setCancelable(false)
                .setPositiveButton(R.string.dialog_btn_right_switch, (dialog, which) -> {
                    dialog.dismiss();
                    // Request code 10; when the settings screen returns, onResume queries the
                    // status again, which can run this check again.
                    ModifyMotionDetectionActivity.startActivityForResult(ValueAddedServicesBuyActivity.this, deviceDetailVo, 10);
                })
                .setNegativeButton(R.string.dialog_btn_left_switch, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /**
     * Runs the P2P motion detection query off the main thread and always returns null. The answer
     * arrives through the callback and is forwarded to myHandle. When P2PUtil.p2PTool is null,
     * nothing is requested and no message is sent.
     */
    private class GetEventTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            if (P2PUtil.p2PTool != null) {
                int iRet = P2PUtil.p2PTool.GetMotionDerectReq(
                        new GetMotionDetectionDensitivityCallBack() {

                            @Override
                            public void getDensitivityCallBack(int iCha, int iType, int iDensity, int iGridX, int iGridY,
                                                               byte[] data) {
                                    // Sends what=1 with iCha as arg1, so MyHandle applies the
                                    // zero-or-less test to iCha.
                                    Message message = myHandle
                                            .obtainMessage();
                                    message.what = 1;
                                    message.arg1 = iCha;
                                    message.sendToTarget();
                            }
                        });
                // A negative return from the request falls back to asking the server for the
                // device info, which reports its sensitivity through the same message.
                if (iRet <0){
                    loadData();
                }
                Log.e("GerMotionDerectReq", String.valueOf(iRet));
            }
            return null;
        }
    }
    /**
     * Reacts only to what=1. An arg1 of 0 or less opens the prompt unless it is already open, so
     * for example -1 or 0 opens it and 3 does nothing; any exception thrown while showing is
     * ignored.
     */
    private class MyHandle extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what ==1){
                if (msg.arg1<=0){
                    try {
                        if (!alertDialog.isShowing())
                            alertDialog.show();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
    /**
     * Posts the device number under the "deviceId" key. A null reply, a non-200 code, an empty
     * result or a network error all end silently.
     */
    private void loadData() {
        if (deviceDetailVo == null)
            return;
        Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();
        RequestDataBase bean = new RequestDataBase(this);
        bean.put("deviceId", deviceDetailVo.getDeviceNo());
        HttpUtil.getInstance().post("https://api.camera-service.example/api/device/info", bean, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                if (obj == null){
                    return;
                }
                BaseVo<DeviceDetailVo> vo = (BaseVo<DeviceDetailVo>) obj;
                if (200 != vo.getCode() || vo.getResult() == null) {
                } else {
                    // Replaces the device object for later bind, unbind and status requests and
                    // for the settings screen, then sends its sensitivity as arg1. For example, a
                    // sensitivity of 0 opens the prompt.
                    deviceDetailVo = vo.getResult();
                    Message message = myHandle.obtainMessage();
                    message.what = 1;
                    message.arg1 = deviceDetailVo.getSensitivity();
                    message.sendToTarget();
                }
            }

            @Override
            public void onError(String s, Exception e) {
            }
        });
    }
}
