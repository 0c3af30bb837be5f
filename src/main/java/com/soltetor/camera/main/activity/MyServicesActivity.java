/*
 * Lists the user's purchased services and lets the user bind an unbound service to one of their
 * devices or unbind a bound one. Loading starts in initView through requestUserAllServciesList,
 * which fills mServiceList and then fetches cached device candidates for cloud storage (service
 * type 0) and motion detection (other types). Tapping an unbound service copies the matching cache
 * into mDeviceList and slides up a bottom popup, where picking a row and confirming posts a bind.
 * Tapping a bound service asks for confirmation and posts an unbind. Each successful bind or
 * unbind reloads the service list, and that reload refreshes the device caches in turn.
 */
package com.soltetor.camera.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.main.adapter.DeviceUnbingAdapter;
import com.soltetor.camera.main.adapter.MyServicesAdapter;
import com.soltetor.camera.main.been.DeviceDetectionStatusBean;
import com.soltetor.camera.main.been.UserUnbingDeviceBean;
import com.soltetor.camera.util.CustomToast;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyServicesActivity extends BaseActivity {

    /**
     * Device picker inside the bottom popup; its layout params are rewritten each time the popup
     * opens, to fit the row count.
     */
    private RecyclerView wRlDeviceUnbing;
    /**
     * The same instance is handed to MyServicesAdapter, so it is only cleared and refilled in
     * place, never reassigned, and each refill is followed by notifyDataSetChanged.
     */
    private ArrayList<DeviceDetectionStatusBean> mServiceList = new ArrayList<>();
    /**
     * Rows shown in the picker; shared with DeviceUnbingAdapter and refilled from one of the two
     * caches below each time an unbound service is tapped.
     */
    private ArrayList<UserUnbingDeviceBean> mDeviceList = new ArrayList<>();
    /**
     * Cache filled by requestUnBingDeviceList and used for any service whose type is not 0.
     */
    private ArrayList<UserUnbingDeviceBean> mDeviceMotionList = new ArrayList<>();
    /**
     * Cache filled by requestUnBingCLoudSaveDeviceList and used for service type 0.
     */
    private ArrayList<UserUnbingDeviceBean> mDeviceCloudSaveList = new ArrayList<>();
    /**
     * Device number of the picked row; null or empty makes the confirm button show a hint instead
     * of binding.
     */
    private String mDeviceNo;
    /**
     * Type of the last tapped service. It is -1 until a service is tapped, which makes a load
     * fetch both device caches; once it is 0 or 1, later reloads fetch only that type's cache.
     * Example: tap an unbound type-1 service and bind, and the reload calls only
     * requestUnBingDeviceList.
     */
    private int mServiceType = -1;
    /**
     * Type of the picked device, sent with the bind request only for service type 0.
     */
    private int deviceType;
    private MyServicesAdapter adapter;
    private DeviceUnbingAdapter UnBingAdapter;
    private RelativeLayout wRlBingBc;
    private RelativeLayout wRlLowerPopup;
    private TextView wTvBindSure;
    private TextView wTvBindCancel;
    /**
     * Id of the tapped unbound service as a string, sent as "id" in the bind request.
     */
    private String mBingTid;
    /**
     * Empty-state view, shown when the service load returns no rows or a non-200 code.
     */
    private RelativeLayout wRlMyServiceNull;

//*******************************************************代码块*********************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);
        // initView wires the views and then calls initData, which starts the first network load.
        initView();
    }

//*******************************************************初始化*********************************************************

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(getString(R.string.str_buyed_servcies));
        ((TextView) findView(R.id.tv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView mDataListView = (RecyclerView) findViewById(R.id.rl_my_services);
        adapter = new MyServicesAdapter(MyServicesActivity.this, mServiceList);
        mDataListView.setLayoutManager(new LinearLayoutManager(MyServicesActivity.this));
        mDataListView.setAdapter(adapter);

        wRlDeviceUnbing = (RecyclerView) findViewById(R.id.rl_device_Unbing);
        UnBingAdapter = new DeviceUnbingAdapter(MyServicesActivity.this, mDeviceList);
        wRlDeviceUnbing.setLayoutManager(new LinearLayoutManager(this));
        wRlDeviceUnbing.setAdapter(UnBingAdapter);

        wRlBingBc = (RelativeLayout) findViewById(R.id.rl_bing_bc);
        wRlLowerPopup = (RelativeLayout) findViewById(R.id.rl_lower_popup);
        wTvBindSure = (TextView) findViewById(R.id.tv_bind_sure);
        wTvBindCancel = (TextView) findViewById(R.id.tv_bind_cancel);
        wTvBindSure.setOnClickListener(onClickListener);
        wTvBindCancel.setOnClickListener(onClickListener);
        wRlMyServiceNull = (RelativeLayout) findViewById(R.id.rl_my_service_null);
        // initData sets listeners on adapter and UnBingAdapter, so both must be created above
        // before this call.
        initData();
    }

    @Override
    public void initData() {
        // The first load runs with mServiceType still -1, so both device caches are fetched.
        requestUserAllServciesList();
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A service with bind equal to 1 already has a device, so the tap offers
                // unbinding; any other value opens the device picker.
                if (mServiceList.get(position).getBind() == 1) {
                    // Recorded so the reload after a successful unbind refreshes only this type's
                    // device cache.
                    mServiceType = mServiceList.get(position).getServiceType();
                    unBindDialog(MyServicesActivity.this, position);
                } else {
                    mDeviceList.clear();
                    // Type 0 draws from the cloud storage cache and every other type from the
                    // motion detection cache; each cache holds only what its last successful load
                    // returned.
                    if (mServiceList.get(position).getServiceType() == 0) {
                        mDeviceList.addAll(mDeviceCloudSaveList);
                    } else {
                        mDeviceList.addAll(mDeviceMotionList);
                    }
                    UnBingAdapter.notifyDataSetChanged();
                    // With no candidate device a toast is shown and the popup stays hidden.
                    if (mDeviceList.size() == 0) {
                        CustomToast.showToast(MyServicesActivity.this, getString(R.string.str_no_device_binding));
                    } else {
                        RelativeLayout.LayoutParams layoutParams;
                        // More than three rows sets a fixed height of 1000 pixels on the existing
                        // params, so the list scrolls; three or fewer get new wrap-content params
                        // pinned to the parent's bottom.
                        if (mDeviceList.size() > 3) {
                            layoutParams = (RelativeLayout.LayoutParams) wRlDeviceUnbing.getLayoutParams();
                            layoutParams.height = 1000;
                        } else {
                            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        }
                        wRlDeviceUnbing.setLayoutParams(layoutParams);
                        // Saved to fields because the bind request reads them when confirm is
                        // pressed, not from this position.
                        mBingTid = String.valueOf(mServiceList.get(position).getTid());
                        mServiceType = mServiceList.get(position).getServiceType();
                        // The background fades in over 500 ms while the popup slides up from two
                        // of its own heights below its place.
                        AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
                        animation.setDuration(500);
                        wRlBingBc.startAnimation(animation);
                        wRlBingBc.setVisibility(View.VISIBLE);

                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                TranslateAnimation.RELATIVE_TO_SELF, 2.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
                        );
                        translateAnimation.setDuration(500);
                        wRlLowerPopup.setAnimation(translateAnimation);
                        wRlLowerPopup.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //设备列表Item点击事件监听
        UnBingAdapter.setOnItemSelectorClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag first keeps exactly one row marked.
                for (int i = 0; i < mDeviceList.size(); i++) {
                    mDeviceList.get(i).setSelector(false);
                }
                // The selection stays in mDeviceNo and deviceType until another row is picked.
                // Cancel clears the row flags and mDeviceNo, so confirm needs a fresh pick.
                mDeviceNo = mDeviceList.get(position).getDeviceNo();
                deviceType = mDeviceList.get(position).getType();
                mDeviceList.get(position).setSelector(true);
                UnBingAdapter.notifyDataSetChanged();
            }
        });
    }

//*******************************************************互联网请求*********************************************************

    public void requestUserAllServciesList() {
        // The progress dialog shown here is closed in this callback for empty or failed results;
        // for a non-empty result it is left to the device list callbacks.
        RequestDataBase requestDataBase = new RequestDataBase(MyServicesActivity.this);
        DialogMaker.showProgressDialog(MyServicesActivity.this, getString(R.string.str_processing));
        // The anonymous TypeToken subclass keeps the generic type, so Gson parses the reply as a
        // list of DeviceDetectionStatusBean inside BaseVo.
        Type type = new TypeToken<BaseVo<List<DeviceDetectionStatusBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/cloud/service", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object data) {
                BaseVo<List<DeviceDetectionStatusBean>> baseVo = (BaseVo<List<DeviceDetectionStatusBean>>) data;
                if (200 == baseVo.getCode()) {
                    // A null or empty result shows the empty view and leaves mServiceList as it
                    // was.
                    if (baseVo.getResult() == null || baseVo.getResult().size() <= 0) {
                        //数据为空
                        wRlMyServiceNull.setVisibility(View.VISIBLE);
                        DialogMaker.dismissProgressDialog();
                    } else {
                        mServiceList.clear();
                        mServiceList.addAll(baseVo.getResult());
                        // Rows are shown before the device caches arrive; the caches are read only
                        // when a row is tapped.
                        adapter.notifyDataSetChanged();
                        // Choice by mServiceType: 0 fetches the storage cache, 1 the motion cache,
                        // and -1 or any other value fetches both.
                        if (mServiceType == 0) {
                            requestUnBingCLoudSaveDeviceList();
                        } else if (mServiceType == 1) {
                            requestUnBingDeviceList();
                        } else {
                            requestUnBingCLoudSaveDeviceList();
                            requestUnBingDeviceList();
                        }
                    }
                } else {
                    wRlMyServiceNull.setVisibility(View.VISIBLE);
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MyServicesActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                // A network failure only closes the dialog and shows a toast; the list and empty
                // view are left unchanged.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServicesActivity.this, MyServicesActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    //未绑定设备列表--动检
    public void requestUnBingDeviceList() {
        // Posts only the base request fields; no service id or device number is added.
        RequestDataBase requestDataBase = new RequestDataBase(MyServicesActivity.this);
        Type type = new TypeToken<BaseVo<List<UserUnbingDeviceBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/detection/device", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object data) {
                // Closes the dialog opened by requestUserAllServciesList before the reply code is
                // checked.
                DialogMaker.dismissProgressDialog();
                BaseVo<List<UserUnbingDeviceBean>> baseVo = (BaseVo<List<UserUnbingDeviceBean>>) data;
                if (200 == baseVo.getCode()) {
                    // The cache is cleared only on code 200, so a failed reply keeps the previous
                    // rows.
                    mDeviceMotionList.clear();
                    if (baseVo.getResult() != null) {
                        mDeviceMotionList.addAll(baseVo.getResult());
                    }
                } else {
                    ToastUtil.showToast(MyServicesActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServicesActivity.this, MyServicesActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    //未绑定设备列表---云存储
    public void requestUnBingCLoudSaveDeviceList() {
        RequestDataBase requestDataBase = new RequestDataBase(MyServicesActivity.this);
        Type type = new TypeToken<BaseVo<List<UserUnbingDeviceBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/storage/device", requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object data) {
                // Same flow as requestUnBingDeviceList, but fills mDeviceCloudSaveList, which is
                // used for service type 0.
                DialogMaker.dismissProgressDialog();
                BaseVo<List<UserUnbingDeviceBean>> baseVo = (BaseVo<List<UserUnbingDeviceBean>>) data;
                if (200 == baseVo.getCode()) {
                    mDeviceCloudSaveList.clear();
                    if (baseVo.getResult() != null) {
                        mDeviceCloudSaveList.addAll(baseVo.getResult());
                    }
                } else {
                    ToastUtil.showToast(MyServicesActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServicesActivity.this, MyServicesActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    //设备解绑,动检 设备、云存储 设备
    public void requestDeviceUnbing(int stype, String deviceNo, String tid) {
        // stype 0 selects the storage unbind endpoint and any other value the detection one,
        // matching the cache split in the service click handler.
        String httpUrl = "https://api.camera-cloud.example/api/device/detection/unbind";
        if (stype == 0) {
            httpUrl = "https://api.camera-cloud.example/api/device/storage/unbind";
        }
        RequestDataBase requestDataBase = new RequestDataBase(MyServicesActivity.this);
        // deviceNo and the service id come from the tapped service row in unBindDialog, not from
        // the picker fields.
        requestDataBase.put("deviceNo", deviceNo);
        requestDataBase.put("id", tid);
        DialogMaker.showProgressDialog(MyServicesActivity.this, getString(R.string.str_processing));
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        HttpUtil.getInstance().post(httpUrl, requestDataBase, type, new HttpCallback() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object data) {
                BaseVo<DeviceDetectionStatusBean> baseVo = (BaseVo<DeviceDetectionStatusBean>) data;
                if (200 == baseVo.getCode()) {
                    // Code 200 reloads the services whether or not a result is present, and that
                    // reload's own callbacks close the dialog.
                    //解绑成功
                    requestUserAllServciesList();
                } else {
                    // Only the failure paths close the dialog here.
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MyServicesActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServicesActivity.this, MyServicesActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    //设备绑定服务
    public void requestDeviceBing() {
        // Endpoint and fields follow mServiceType, set by the last tapped unbound service: type 0
        // goes to the storage bind endpoint and also sends deviceType.
        String httpUrl = "https://api.camera-cloud.example/api/device/detection/bind";
        if (mServiceType == 0) {
            httpUrl = "https://api.camera-cloud.example/api/device/storage/bind";
        }
        RequestDataBase requestDataBase = new RequestDataBase(MyServicesActivity.this);
        requestDataBase.put("deviceNo", mDeviceNo);
        if (mServiceType == 0) {
            requestDataBase.put("deviceType", deviceType);
        }
        requestDataBase.put("id", mBingTid);
        DialogMaker.showProgressDialog(MyServicesActivity.this, getString(R.string.str_processing));
        Type type = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        HttpUtil.getInstance().post(httpUrl, requestDataBase, type, new HttpCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object data) {
                BaseVo<DeviceDetectionStatusBean> baseVo = (BaseVo<DeviceDetectionStatusBean>) data;
                if (200 == baseVo.getCode()) {
                    // As with unbind, code 200 closes the popup and reloads whether or not a
                    // result is present.
                    //绑定成功
                    lowerPopupGone();
                    requestUserAllServciesList();
                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(MyServicesActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MyServicesActivity.this, MyServicesActivity.this.getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

//***************************************************监听事件*******************************************************************

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // One listener serves both popup buttons, dispatched by view id.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_bind_cancel:
                    // Cancel drops the selection so a reopened picker starts with no row marked.
                    for (int i = 0; i < mDeviceList.size(); i++) {
                        mDeviceList.get(i).setSelector(false);
                    }
                    mDeviceNo = null;
                    lowerPopupGone();
                    break;
                case R.id.tv_bind_sure:
                    // Confirm without a picked row shows a hint and keeps the popup open.
                    if (TextUtils.isEmpty(mDeviceNo)) {
                        CustomToast.showToast(MyServicesActivity.this, R.string.selector_bing_device);
                    } else {
                        requestDeviceBing();
                    }
                    break;
            }
        }
    };

//***************************************************************其他的方法********************************************

    private void lowerPopupGone() {
        // Reverses the opening animation: the background fades out and the popup slides down two
        // of its own heights, both over 500 ms, while visibility is set to GONE at once.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        wRlBingBc.startAnimation(animation);
        wRlBingBc.setVisibility(View.GONE);

        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 2.0f
        );
        translateAnimation.setDuration(500);
        wRlLowerPopup.setAnimation(translateAnimation);
        wRlLowerPopup.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup instead of leaving; unlike cancel, it leaves mDeviceNo and the
        // row flags as they are.
        if (wRlLowerPopup.getVisibility() == View.VISIBLE) {
            lowerPopupGone();
        } else {
            finish();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyServicesActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task comes forward with the
        // activities above it removed, and if it is on top it gets the intent without being
        // recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    //***************************************************Dialog********************************************************

    private void unBindDialog(Context context, int position) {
        // Not cancelable, so only the two buttons close it; position is read again on confirm,
        // against mServiceList as it is at that moment.
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_tip)
                .setMessage(getString(R.string.str_unBind_dialog_context))
                .setCancelable(false)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A row without a device number is only logged, and no request is sent.
                        if (!TextUtils.isEmpty(mServiceList.get(position).getDeviceNo())) {
                            requestDeviceUnbing(mServiceList.get(position).getServiceType(), mServiceList.get(position).getDeviceNo(), String.valueOf(mServiceList.get(position).getTid()));
                        } else {
                            Log.d("数据有误------------>", "检查是否含有设备号");
                        }
                    }
                }).setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }
}
