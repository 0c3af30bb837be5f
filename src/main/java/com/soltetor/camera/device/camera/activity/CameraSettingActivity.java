/*
 * Lists four settings rows and opens the screen each one names, passing the current device. Three
 * rows start their screen with request code 10, and a RESULT_OK for that code replaces the device.
 * onResume reloads it: from the server through DEVICE_INFO_URL, or in AP mode only its version,
 * asked from the camera through P2PUtil.p2PTool. Back always returns the device held at that
 * moment.
 */
package com.soltetor.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvetec.domain.CameraInfo;
import com.belvetec.engine.GetDeviceInfoReqCallBack;
import com.google.gson.reflect.TypeToken;
import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.main.activity.MyServiceStatusActivity;
import com.soltetor.camera.util.P2PUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a type-2 camera (its screens use P2PUtil.p2PTool): device information, alarm
 * settings, video settings and service status. A child's (10, OK) result replaces the device,
 * and back hands it to the caller. Each resume reloads the details the children read (version,
 * sensitivity, ring, record mode...) from api/device/info, or the version from the camera in AP mode.
 */
public class CameraSettingActivity extends BaseActivity {

    /**
     * Row ids matched in onItemClick; they only need to differ from one another.
     */
    private static final int TAG_DEVICE_INFO = 1;
    private static final int TAG_ALARM = 2;
    private static final int TAG_VIDEO = 3;
    private static final int TAG_SERVICE_STATUS = 4;

    private DeviceDetailVo deviceDetailVo;
    private List<SelectionTemplate> items = new ArrayList<>();

    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CameraSettingActivity.class);
        // With both flags an instance already on top of the task is reused, and it keeps its
        // device, since only initData reads EXTRA_DATA.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        // initData fills items before initView gives the list to the adapter.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_setting);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SelectionAdapter selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        RecyclerView recyclerView = findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Rows land at positions 0, 2, 4 and 6 with separator lines between; onItemClick maps a
        // position back through this same list.
        items.add(new SelectionTemplate(1, TAG_DEVICE_INFO, getString(R.string.str_device_info)));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_ALARM, getString(R.string.str_device_alert_setting)));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_VIDEO, getString(R.string.lbl_video_settings)));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_SERVICE_STATUS, getString(R.string.str_service_status)));
        items.add(SelectionTemplate.addLine());
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The switch goes by row id, not position, so the separators need no case of their
            // own.
            switch (items.get(position).getId()) {
                case TAG_DEVICE_INFO:
                    CameraInfoActivity.startActivityForResult(CameraSettingActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_ALARM:
                    // No request code here, so onActivityResult never gets a device from the alarm
                    // screen.
                    CameraSettingAlarmActivity.start(CameraSettingActivity.this, deviceDetailVo);
                    break;
                case TAG_VIDEO:
                    CameraSettingVideoActivity.startActivityForResult(CameraSettingActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_SERVICE_STATUS:
                    MyServiceStatusActivity.start(CameraSettingActivity.this, deviceDetailVo, 10);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after onActivityResult when a child returns, so a device from the child is
        // applied first and then replaced if the server reply succeeds.
        loadData();
    }

    private void loadData() {
        // In AP mode the server is not called; only the version is refreshed from the camera.
        if (deviceDetailVo.isAp()) {
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // With no tool nothing is requested and the device stays as it is.
                    if (P2PUtil.p2PTool != null) {
                        P2PUtil.p2PTool.getDeviceInfoReq(new GetDeviceInfoReqCallBack() {
                            @Override
                            public void getDeviceInfoReqCallBack(CameraInfo cameraInfo) {
                                // Runs on the thread that delivers the reply, not the main thread,
                                // and changes only the version of the object held now.
                                deviceDetailVo.setVersion(cameraInfo.getVersion());
                            }
                        });
                    }
                }
            });
            return;
        }
        RequestDataBase requestData = new RequestDataBase(this);
        // The device number is sent as deviceId.
        requestData.put("deviceId", deviceDetailVo.getDeviceNo());
        // The TypeToken keeps the generic type, so the reply is parsed as BaseVo<DeviceDetailVo>.
        Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();
        HttpUtil.getInstance().post(Urls.DEVICE_INFO_URL, requestData, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                BaseVo baseVo = (BaseVo) result;
                // Any other code, a null body or a null result leaves the current device in place.
                if (baseVo != null && 200 == baseVo.getCode() && baseVo.getResult() != null) {
                    // The reply holds no password, online state or cloud-save status: those stay.
                    DeviceDetailVo info = (DeviceDetailVo) baseVo.getResult();
                    info.setPassword(deviceDetailVo.getPassword());
                    info.setOnline(deviceDetailVo.getOnline());
                    info.setIsCloudSaveStatus(deviceDetailVo.getIsCloudSaveStatus());
                    // The new object is what later child screens and the back result get.
                    deviceDetailVo = info;
                }
            }

            // Errors are dropped; the device loaded before stays.
            @Override
            public void onError(String url, Exception e) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // RESULT_OK from these children is expected to carry EXTRA_DATA; a result with null
            // data would throw here.
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK goes back even when nothing changed, so the caller always receives a device.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
