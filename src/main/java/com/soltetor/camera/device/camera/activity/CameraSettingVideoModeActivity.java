/*
 * Shows the four recording modes as a list with the device's current one marked, and sends a
 * tapped choice through a fixed chain. submit writes the new mode and times into the shared
 * DeviceDetailVo and asks the P2P tool on a pool thread. onDeviceSet gets the camera's answer back
 * on the UI thread and either finishes at once or posts the values to the server. done hands the
 * edited object back to the caller. The progress dialog opened in submit stays up until a failure
 * branch or the final success path dismisses it.
 */
package com.soltetor.camera.device.camera.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.belvetec.engine.SetVideoModeReqCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Recording mode: 0 off, 1 full time, 2 on alarm, 9 scheduled (start and end picked here). The
 * mode goes to the camera over P2P, then (not AP) to the server, and returns as EXTRA_DATA.
 */
public class CameraSettingVideoModeActivity extends BaseActivity {

    /**
     * Parallel to NAMES: index i of MODES is the code sent to the camera and server, and index i
     * of NAMES is its label, so both arrays must keep the same length and order.
     */
    private static final int[] MODES = {0, 1, 2, 9};
    private static final int[] NAMES = {R.string.str_record_mode_close, R.string.str_record_mode_full_time,
            R.string.str_record_mode_alarm, R.string.str_timed_video};

    /**
     * Read from the launching intent in initData, edited in place by submit, and returned to the
     * caller by done.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * Each mode row is followed by a divider row from SelectionTemplate.addLine, so the four modes
     * give eight rows.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    /**
     * Kept as a field because initData fills items after initView has built the adapter, and must
     * notify it.
     */
    private SelectionAdapter selectionAdapter;
    /**
     * Start of the schedule in minutes of the day, held here between the two time pickers because
     * the second picker's callback needs it.
     */
    private int startMinute;

    /**
     * The context must be an Activity because of the cast. The caller gets RESULT_OK with the
     * edited DeviceDetailVo under EXTRA_DATA in its onActivityResult.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CameraSettingVideoModeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_video_mode);
        // initView must run before initData, since initData calls notifyDataSetChanged on the
        // adapter that initView creates.
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_record_mode);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        RecyclerView recyclerView = findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        items.clear();
        for (int i = 0; i < MODES.length; i++) {
            String value = "";
            // Only the row matching the device's current mode gets a value text; every other row
            // shows an empty string.
            if (MODES[i] == deviceDetailVo.getAvMode()) {
                // For mode 9 the row shows the schedule instead of the "current" label, using the
                // first five characters of each time, so "08:30:00" and "18:00:00" show as "08:30
                // 18:00".
                value = MODES[i] == 9 ? deviceDetailVo.getStartTime().substring(0, 5) + "  " + deviceDetailVo.getEndTime().substring(0, 5)
                        : getString(R.string.str_language_current);
            }
            items.add(new SelectionTemplate(MODES[i], getString(NAMES[i]), value, true));
            items.add(SelectionTemplate.addLine());
        }
        selectionAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id carries the mode code set in initData, so the tap maps to a mode without
            // indexing MODES.
            int mode = items.get(position).getId();
            if (mode != 9) {
                // Modes other than scheduled cover the whole day: 0 to 1439 minutes (23:59), which
                // submit writes as "00:00:00" and "23:59:59".
                submit(mode, 0, 24 * 60 - 1);
                return;
            }
            // Scheduled: the start time, then the end time.
            new TimePickerDialog(CameraSettingVideoModeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Minutes of the day, e.g. 7:45 gives 7 * 60 + 45 = 465.
                    startMinute = hourOfDay * 60 + minute;
                    // The end picker opens only after a start is set, and starts at 23:59 in
                    // 24-hour mode; cancelling it sends nothing.
                    new TimePickerDialog(CameraSettingVideoModeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            submit(9, startMinute, hourOfDay * 60 + minute);
                        }
                    }, 23, 59, true).show();
                }
            }, 0, 0, true).show();
        }
    };

    /** start and end in minutes of the day; the camera takes seconds of the day, the server "HH:mm:ss". */
    private void submit(final int mode, final int start, final int end) {
        // The shared object is updated before the camera answers, so done can return it without
        // copying values again.
        deviceDetailVo.setAvMode(mode);
        // The start always ends in ":00"; start 465 gives "07:45:00".
        deviceDetailVo.setStartTime(String.format(Locale.US, "%02d:%02d:00", start / 60, start % 60));
        // The end's seconds are 59 for whole-day modes and 0 for schedules: end 1439 with mode 1
        // gives "23:59:59", while a schedule ending at 1080 gives "18:00:00".
        deviceDetailVo.setEndTime(String.format(Locale.US, "%02d:%02d:%02d", end / 60, end % 60, mode == 9 ? 0 : 59));
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when there is no P2P tool, so the failure branch below also covers a
                // missing connection.
                int ret = -1;
                if (P2PUtil.p2PTool != null) {
                    // The camera takes seconds of the day, so minutes are multiplied by 60: 1439
                    // becomes 86340. A non-negative return leaves the rest of the chain to the
                    // callback, which moves to the UI thread before calling onDeviceSet.
                    ret = P2PUtil.p2PTool.SetVideoModeReq(mode, start * 60, end * 60, new SetVideoModeReqCallBack() {
                        @Override
                        public void setVideoModeReq(final int result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDeviceSet(result);
                                }
                            });
                        }
                    });
                }
                // A negative return is a failed send: the dialog is closed here, and the toast is
                // posted to the UI thread because this runs on a pool thread.
                if (ret < 0) {
                    DialogMaker.dismissProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(CameraSettingVideoModeActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
        });
    }

    /** An AP device only needs the camera's answer; otherwise the server records the mode too. */
    private void onDeviceSet(int result) {
        // A negative camera result stops the chain before the server is contacted.
        if (result < 0) {
            DialogMaker.dismissProgressDialog();
            ToastUtil.showToast(this, R.string.set_fail);
            return;
        }
        // When isAp is true the server step is skipped and the result goes back at once.
        if (deviceDetailVo.isAp()) {
            DialogMaker.dismissProgressDialog();
            done();
            return;
        }
        // The server gets the same values that submit wrote into deviceDetailVo, with the times as
        // "HH:mm:ss" strings and p2P set to true.
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        params.put("p2P", true);
        params.put("avMode", deviceDetailVo.getAvMode());
        params.put("startTime", deviceDetailVo.getStartTime());
        params.put("endTime", deviceDetailVo.getEndTime());
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post(Urls.DEVICE_SETTING_VIDEO_MODEL_URL, params, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                // Only code 200 counts as success; any other code shows the server's message and
                // leaves the screen open so another mode can be picked.
                if (200 == baseVo.getCode()) {
                    done();
                } else {
                    ToastUtil.showToast(CameraSettingVideoModeActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingVideoModeActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * setResult comes before finish so the caller receives RESULT_OK with the edited object; the
     * success toast is still shown through this activity after finish.
     */
    private void done() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        setResult(RESULT_OK, intent);
        finish();
        ToastUtil.showToast(this, R.string.str_modify_success);
    }
}
