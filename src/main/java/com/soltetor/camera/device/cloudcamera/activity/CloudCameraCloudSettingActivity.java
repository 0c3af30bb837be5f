/*
 * Shows one switch for cloud recording and applies a change in two steps. The change goes first to
 * the camera, through the p2PTool kept on CloudCameraVideoActivity, on a pool thread. Once the
 * camera accepts, it goes to the server by POST. deviceDetailVo holds the storage type and changes
 * only after the server answers with code 200. Any failure redraws the list from deviceDetailVo,
 * so the switch returns to its last saved state. Back, from the toolbar or the system key, returns
 * RESULT_OK with the object whether or not it changed.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.belvetec.constant.CloudVideoSwitch;
import com.belvetec.engine.SetCloudVideoSwitchStatusCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Cloud storage settings of a cloud camera: the cloud recording switch (storageType), set on the
 * camera over CloudCameraVideoActivity.p2PTool and then on the server
 * (api/device/camera/setting/storage). Back returns RESULT_OK with EXTRA_DATA.
 */
public class CloudCameraCloudSettingActivity extends BaseActivity {

    /**
     * The saved state behind the switch; it is updated only after the server confirms, so failed
     * can redraw from it.
     */
    private DeviceDetailVo deviceDetailVo;
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;

    /**
     * context is cast to Activity so that it receives the result for requestCode.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CloudCameraCloudSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_cloud_setting);
        // initView must come first, since updateData calls notifyDataSetChanged on the adapter
        // that initView creates.
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.im_cloud_title);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so that the toolbar button also sets the result.
                onBackPressed();
            }
        });
        selectionAdapter = new SelectionAdapter(this, items, new SelectionAdapter.SwitchChangeListener() {
            @Override
            public void onSwitchChange(SelectionTemplate template, boolean isChecked) {
                // Every toggle starts a full camera-then-server update. The switch already shows
                // the new state while the request runs.
                setStorageType(isChecked ? CloudVideoSwitch.CLOUD_VIDEO_OPEN : CloudVideoSwitch.CLOUD_VIDEO_CLOSE);
            }
        });
        RecyclerView recyclerView = findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        updateData();
    }

    /** Rebuilt from deviceDetailVo, so a refused change shows the switch as it was. */
    private void updateData() {
        items.clear();
        // A switch row with id 1, shown on only when the storage type equals CLOUD_VIDEO_OPEN; any
        // other value shows it off.
        items.add(new SelectionTemplate(SelectionTemplate.TYPE_SWITCH, 1, getString(R.string.lbl_cloud_recording), null,
                deviceDetailVo.getStorageType() == CloudVideoSwitch.CLOUD_VIDEO_OPEN));
        items.add(SelectionTemplate.addLine());
        selectionAdapter.notifyDataSetChanged();
    }

    private void setStorageType(final int storageType) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Starts negative, so a missing p2PTool leads to the error branch.
                int ret = -1;
                if (CloudCameraVideoActivity.p2PTool != null) {
                    // The camera is set first; the server is only called from this callback, once
                    // the camera reports res >= 0.
                    ret = CloudCameraVideoActivity.p2PTool.setCloudVideoSwitchStatus(storageType, new SetCloudVideoSwitchStatusCallback() {
                        @Override
                        public void setCloudVideoSwitchStatusCallback(final int res) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Handled on the UI thread because both submit and failed
                                    // touch the dialog and the list.
                                    if (res >= 0) {
                                        submit(storageType);
                                    } else {
                                        failed(getString(R.string.cloud_switch_status_fail));
                                    }
                                }
                            });
                        }
                    });
                }
                // No session or a refused send: the dialog closes, the switch is redrawn from the
                // saved state and a server error is shown.
                if (ret < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failed(getString(R.string.str_server_error));
                        }
                    });
                }
            }
        });
    }

    private void submit(final int storageType) {
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        params.put("storageType", storageType);
        params.put("p2P", true);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // The raw callback receives an Object, cast to BaseVo as the type token declares.
        HttpUtil.getInstance().post(Urls.CLOUD_SETTING_STORAGE, params, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object object) {
                BaseVo baseVo = (BaseVo) object;
                // On code 200 only the stored value changes. The switch already shows it, so no
                // redraw is needed.
                if (200 == baseVo.getCode()) {
                    DialogMaker.dismissProgressDialog();
                    deviceDetailVo.setStorageType(storageType);
                    ToastUtil.showToast(CloudCameraCloudSettingActivity.this, R.string.successful_setup);
                } else {
                    // Any other code shows the server's message and puts the switch back.
                    failed(baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                failed(getString(R.string.str_submit_failure));
            }
        });
    }

    /**
     * The dialog is closed first, then the list is rebuilt from the unchanged deviceDetailVo so
     * the switch shows the last confirmed state, then the message is shown.
     */
    private void failed(String message) {
        DialogMaker.dismissProgressDialog();
        updateData();
        ToastUtil.showToast(this, message);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        // RESULT_OK is set on every exit, even with no change, together with the current object.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
