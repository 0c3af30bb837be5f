/*
 * Lists the four sensitivity levels with the device's current one marked, and sends a tapped level
 * through a fixed chain. submit stores the level in the shared DeviceDetailVo and asks the P2P
 * tool on a pool thread. onDeviceSet gets the camera's result on the UI thread and either finishes
 * at once or posts the level to the server. done returns the edited object. The progress dialog
 * opened in submit is closed on each failure branch and on the final answer.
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

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.util.P2PUtil;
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
import com.belvetec.engine.SetMotionDetectionDensitivityCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Motion detection sensitivity: 0 off, 33 low, 66 medium, 99 high. The value goes to the camera
 * over P2P, then (not AP) to the server, and returns as EXTRA_DATA.
 */
public class ModifyMotionDetectionActivity extends BaseActivity {

    /**
     * Parallel to NAMES by index; the values are the raw numbers sent to the camera and server.
     */
    private static final int[] SENSITIVITIES = {0, 33, 66, 99};
    private static final int[] NAMES = {R.string.close, R.string.str_low, R.string.str_middle, R.string.str_high};

    private DeviceDetailVo deviceDetailVo;
    /**
     * Each level row is followed by a divider row, so the four levels give eight rows.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, ModifyMotionDetectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_motion_detection);
        // Here initData runs before initView: items is filled first, so the adapter created in
        // initView already sees every row and needs no notify call.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_motion_detection);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
        for (int i = 0; i < SENSITIVITIES.length; i++) {
            // The match is exact, so a device sensitivity outside the list, such as 50, marks no
            // row as current.
            boolean current = SENSITIVITIES[i] == deviceDetailVo.getSensitivity();
            items.add(new SelectionTemplate(SENSITIVITIES[i], getString(NAMES[i]),
                    current ? getString(R.string.str_language_current) : "", true));
            items.add(SelectionTemplate.addLine());
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id is the sensitivity value set in initData, so it is passed straight to
            // submit.
            submit(items.get(position).getId());
        }
    };

    private void submit(final int sensitivity) {
        // Stored before the camera answers so done can return the object as it is.
        deviceDetailVo.setSensitivity(sensitivity);
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when there is no P2P tool, which leads to the failure branch below.
                int ret = -1;
                if (P2PUtil.p2PTool != null) {
                    // A non-negative return leaves the rest to this callback, which moves to the
                    // UI thread before calling onDeviceSet.
                    ret = P2PUtil.p2PTool.SetMotionDerectReq(sensitivity, new SetMotionDetectionDensitivityCallBack() {
                        @Override
                        public void setDensitivityCallBack(final int result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDeviceSet(result);
                                }
                            });
                        }
                    });
                }
                // A negative return is a failed send: the dialog is closed here and the toast is
                // posted to the UI thread from this pool thread.
                if (ret < 0) {
                    DialogMaker.dismissProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(ModifyMotionDetectionActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
        });
    }

    /** An AP device only needs the camera's answer; otherwise the server records the value too. */
    private void onDeviceSet(int result) {
        // A negative camera result stops the chain before the server is contacted.
        if (result < 0) {
            DialogMaker.dismissProgressDialog();
            ToastUtil.showToast(this, R.string.set_fail);
            return;
        }
        // When isAp is true the server step is skipped and the result is returned at once.
        if (deviceDetailVo.isAp()) {
            DialogMaker.dismissProgressDialog();
            done();
            return;
        }
        // The server gets the device number, p2P set to true, and the sensitivity stored in
        // submit.
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        params.put("p2P", true);
        params.put("sensitivity", deviceDetailVo.getSensitivity());
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post(Urls.CAMERA_SETTING_DETECTION, params, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                // Only code 200 finishes the screen; any other code shows the server's message and
                // leaves the list open for another try.
                if (200 == baseVo.getCode()) {
                    done();
                } else {
                    ToastUtil.showToast(ModifyMotionDetectionActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ModifyMotionDetectionActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * setResult comes before finish so the caller receives RESULT_OK with the edited object.
     */
    private void done() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        setResult(RESULT_OK, intent);
        finish();
        ToastUtil.showToast(this, R.string.str_modify_success);
    }
}
