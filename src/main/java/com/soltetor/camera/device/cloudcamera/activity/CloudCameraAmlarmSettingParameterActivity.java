/*
 * Lets the user pick the motion alarm push interval from four minute values and writes the choice
 * to the camera. onCreate builds the list, reads the DeviceDetailVo from the intent and draws the
 * rows from its push frequency. It then asks the camera for its current value on a pool thread and
 * redraws on the UI thread when the value arrives. A tap sends the row's minute count to the
 * camera. On a non-negative callback the activity stores the value, sets result 5 with the updated
 * object and finishes. deviceDetailVo and items are shared by all these steps.
 */
package com.soltetor.camera.device.cloudcamera.activity;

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
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.belvetec.engine.GetMotionDetectionPushFrequencyCallback;
import com.belvetec.engine.SetMotionDetectionPushFrequencyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * An alarm parameter picked from minute values. The caller names the parameter; the one it names,
 * "motion_detection_push_frequency" (minutes between two pushed motion alarms), is the one served.
 * The value is read and set over P2PUtil.p2PTool and returned with result code 5 and EXTRA_DATA.
 */
public class CloudCameraAmlarmSettingParameterActivity extends BaseActivity {

    /**
     * Minute values offered, in display order; each becomes a row whose id is the value itself, so
     * a tap hands the minute count straight to submit.
     */
    private static final int[] MINUTES = {1, 3, 5, 10};

    private DeviceDetailVo deviceDetailVo;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced;
     * each minute adds a value row and a divider, so four values give eight rows.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;

    /**
     * Only deviceDetailVo is placed in the intent, under EXTRA_DATA; context is cast to Activity
     * so that it can receive the result.
     */
    public static void startActivityForResult(Context context, String parameter, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CloudCameraAmlarmSettingParameterActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already on the back stack is brought forward
        // and the screens above it close, instead of a second copy opening.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_amlarm_setting_parameter);
        // initView must run first: updateData, called from initData, calls notifyDataSetChanged on
        // selectionAdapter, which initView creates.
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.alarm_interval);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter is given the items list itself, so updateData's changes reach it after
        // notifyDataSetChanged.
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        RecyclerView recyclerView = findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        // Must not be null: updateData reads its push frequency at once.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        updateData();
        // The camera's own value replaces the one the caller passed.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With no P2P session the camera is not asked, and the rows keep the value the
                // caller passed.
                if (P2PUtil.p2PTool != null) {
                    P2PUtil.p2PTool.getMotionDetectionPushFrequency(new GetMotionDetectionPushFrequencyCallback() {
                        @Override
                        public void getMotionDetectionPushFrequencyCallback(final int time) {
                            // The value is applied on the UI thread, because updateData rebuilds
                            // the adapter's rows.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    deviceDetailVo.setPushFrequency(time);
                                    updateData();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    private void updateData() {
        items.clear();
        for (int minute : MINUTES) {
            // The value row matching the stored frequency gets the current marker, and the rest
            // get an empty string. With a frequency of 5, only the "5" row is marked; with a value
            // outside MINUTES, such as 7, no row is marked.
            items.add(new SelectionTemplate(minute, minute + getString(R.string.minute),
                    minute == deviceDetailVo.getPushFrequency() ? getString(R.string.str_language_current) : "", true));
            // A divider follows each value, so the value rows sit at positions 0, 2, 4 and 6.
            items.add(SelectionTemplate.addLine());
        }
        selectionAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row's id is its minute count; for example, tapping position 4 submits 5.
            submit(items.get(position).getId());
        }
    };

    private void submit(final int minutes) {
        // The dialog is closed in the camera callback or in the error branch below.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Starts negative, so a missing P2P session falls into the error branch just as a
                // refused send does.
                int ret = -1;
                if (P2PUtil.p2PTool != null) {
                    // The return value only reports whether the request went out; the camera's
                    // answer comes later in the callback.
                    ret = P2PUtil.p2PTool.setMotionDetectionPushFrequency(minutes, new SetMotionDetectionPushFrequencyCallback() {
                        @Override
                        public void setMotionDetectionPushFrequencyCallback(final int freqId) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogMaker.dismissProgressDialog();
                                    // A negative freqId means the camera refused the value. The
                                    // screen stays open and deviceDetailVo keeps its old value.
                                    if (freqId < 0) {
                                        ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.set_fail);
                                        return;
                                    }
                                    // The chosen minutes are stored, not freqId.
                                    deviceDetailVo.setPushFrequency(minutes);
                                    Intent intent = new Intent();
                                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                                    // The caller receives result code 5, with the updated object
                                    // under EXTRA_DATA.
                                    setResult(5, intent);
                                    finish();
                                    ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.str_modify_success);
                                }
                            });
                        }
                    });
                }
                // Covers both no session and a send that returned an error; the user gets a server
                // error toast.
                if (ret < 0) {
                    DialogMaker.dismissProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(CloudCameraAmlarmSettingParameterActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
        });
    }
}
