/*
 * Shows a device's recording settings as two tappable rows, recording mode and recording length,
 * and keeps them in step with the device. On open it reads the details object from the intent and
 * chains device requests on a shared pool: length first, then mode for AP devices only, then
 * version and storage. Each callback writes into the same details object and posts to the handler,
 * which rebuilds the rows on the handler's thread. Tapping a row opens the mode or length editor,
 * and a RESULT_OK from either replaces the details. Back always returns them with RESULT_OK.
 */
package com.soltetor.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.util.P2PUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.belvetec.domain.CameraInfo;
import com.belvetec.engine.GetDeviceInfoReqCallBack;
import com.belvetec.engine.GetVideoLengthCallBack;
import com.belvetec.engine.GetVideoModeReqCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * [CameraSettingVideo]
 */
public class CameraSettingVideoActivity extends BaseActivity {
    private static final String TAG = CameraSettingVideoActivity.class.getSimpleName();
    //闭环线程池
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Row ids that onItemClick matches against the ids given to the rows in updateData; any other
     * row id is ignored.
     */
    private final int TAG_DEVICE_VIDEO_MODE = 1;
    private final int TAG_DEVICE_VIDEO_LENGTH = 2;
    /**
     * Shared state: read from the intent, filled in by the device callbacks, replaced by editor
     * results, and returned to the caller on back.
     */
    private DeviceDetailVo deviceDetailVo;
    private LayoutInflater inflater;
    /**
     * Backing list handed to the adapter in initView; updateData rebuilds it in place, so every
     * rebuild must be followed by notifyDataSetChanged.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private SelectionAdapter selectionAdapter;
    /**
     * Row texts start as null and keep their last value when updateData finds no details or an
     * unlisted mode.
     */
    private String model;
    private String length;
    /**
     * Created together with the activity and bound to its thread, so messages posted by the device
     * callbacks are handled there.
     */
    MyHandle myHandle = new MyHandle();

    /**
     * The context must be an Activity, since it is cast to start this screen for a result; the
     * details travel as the EXTRA_DATA extra.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CameraSettingVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_video);
        // initData runs first so items already holds the rows when initView hands the list to the
        // adapter.
        initData();
        initView();
    }

    @Override
    public void initView() {
        TextView tv_title = (TextView) findView(R.id.tv_title);
        tv_title.setText(R.string.str_setting);
        TextView tv_left = (TextView) findView(R.id.tv_left);
        tv_left.setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        //当前配置信息
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        inflater = LayoutInflater.from(this);
        // The loading dialog is shown only when a device connection exists; the last callback in
        // the request chain dismisses it.
        if (P2PUtil.p2PTool != null)
            DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        // Starts the chain: the length callback starts the mode task for AP devices, and the mode
        // callback starts the device info task.
        new GetVideoLengthTask().executeOnExecutor(FULL_TASK_EXECUTOR);
        // Builds the rows at once from the intent's values, before any callback arrives.
        updateData();
    }

    //获取UTC时间
    public static String timeStamp2Date(String seconds, String format) {
        // Empty, null or the text "null" give an empty string. Otherwise three zeros are appended
        // to turn seconds into milliseconds, formatted at zero offset: "3600" with "HH:mm:ss"
        // gives "01:00:00". Non-numeric input makes Long.valueOf throw NumberFormatException.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        // A null or empty format falls back to full date and time.
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC+0"));
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }

    //更新数据
    private void updateData() {
        if (deviceDetailVo != null) {
            // Modes 0, 1 and 2 map to fixed labels. Mode 9 shows the schedule as the first five
            // characters of each time, so "08:30:00" and "17:00:00" give "08:30  17:00". Any other
            // mode keeps the previous label.
            switch (deviceDetailVo.getAvMode()) {
                case 0:
                    model = getString(R.string.str_record_mode_close);
                    break;
                case 1:
                    model = getString(R.string.str_record_mode_full_time);
                    break;
                case 2:
                    model = getString(R.string.str_record_mode_alarm);
                    break;
                case 9:
                    model = deviceDetailVo.getStartTime().substring(0, 5) + "  " + deviceDetailVo.getEndTime().substring(0, 5);
                    break;
            }
            // Length is stored in seconds and shown in whole minutes: 600 gives 10. Integer
            // division turns anything under 60, including 0, into 0, which is then shown as 5.
            int minute = deviceDetailVo.getVideoLength() / 60;
            if (minute <= 0) minute = 5;
            length = String.format(getString(R.string.str_x_devices_video_length), minute);
        }
        // Rows are rebuilt even without details, from the current label values; each setting row
        // is followed by a separator line.
        items.clear();
        items.add(new SelectionTemplate(1, 1, getString(R.string.str_record_mode), model));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, 2, getString(R.string.str_record_length), length));
        items.add(SelectionTemplate.addLine());
    }

    /**
     * 获取设备信息
     */
    private class GetDeviceInfoTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // With no connection the task does nothing and the callback never runs.
            if (P2PUtil.p2PTool != null)
                P2PUtil.p2PTool.getDeviceInfoReq(new GetDeviceInfoReqCallBack() {
                    @Override
                    public void getDeviceInfoReqCallBack(CameraInfo data) {
                        // Last step of the AP chain, so it closes the loading dialog.
                        DialogMaker.dismissProgressDialog();
                        deviceDetailVo.setVersion(data.getVersion());
                        // Total and free space are multiplied by 1024 before being stored; no row
                        // on this screen shows them.
                        deviceDetailVo.setWholeSpace(data.getTotal() * 1024);
                        deviceDetailVo.setFreeSpace(data.getFree() * 1024);
                    }
                });
            return null;
        }
    }

    /**
     * 录像长度
     */
    private class GetVideoLengthTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            if (P2PUtil.p2PTool != null)
                P2PUtil.p2PTool.getVideoLengthReq(new GetVideoLengthCallBack() {
                    @Override
                    public void getVideoLengthCallBack(int i) {
                        // The callback posts to the handler instead of touching the adapter;
                        // message 1 carries the length in seconds.
                        Message msg = myHandle.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = i;
                        Log.e("录像长度:", String.valueOf(i));
                        // The details are updated before the message is sent, so the handler's
                        // updateData sees the new length.
                        deviceDetailVo.setVideoLength(i);
                        msg.sendToTarget();
                        // Only AP devices go on to read the mode; for other devices the chain ends
                        // here and the dialog closes.
                        if (deviceDetailVo.isAp())
                            new GetVideoModeTask().executeOnExecutor(FULL_TASK_EXECUTOR);
                        else DialogMaker.dismissProgressDialog();
                    }
                });
            return null;
        }
    }

    /**
     * 获取录像模式
     */
    private class GetVideoModeTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            if (P2PUtil.p2PTool != null)
                P2PUtil.p2PTool.GetVideoModeReq(new GetVideoModeReqCallBack() {
                    @Override
                    public void getVideoModeReq(int ivmode1, int ibetime1, int iendtime) {
                        Message msg = myHandle.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = ivmode1;
                        deviceDetailVo.setAvMode(ivmode1);
                        // The window defaults to the whole day. Only mode 9 replaces it with the
                        // device's start and end seconds, converted to HH:mm:ss.
                        deviceDetailVo.setStartTime("00:00:00");
                        deviceDetailVo.setEndTime("23:59:59");
                        if (ivmode1 == 9) {
                            deviceDetailVo.setStartTime(timeStamp2Date(String.valueOf(ibetime1), "HH:mm:ss"));
                            deviceDetailVo.setEndTime(timeStamp2Date(String.valueOf(iendtime), "HH:mm:ss"));

                        }
                        msg.sendToTarget();
                        // Device info is fetched after the mode, and its callback closes the
                        // loading dialog.
                        new GetDeviceInfoTask().executeOnExecutor(FULL_TASK_EXECUTOR);
                    }
                });
            return null;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            switch (items.get(position).getId()) {
                case TAG_DEVICE_VIDEO_MODE:
                    // Request codes 10 and 11 are the ones onActivityResult handles.
                    CameraSettingVideoModeActivity.startActivityForResult(CameraSettingVideoActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_DEVICE_VIDEO_LENGTH:
                    CameraSettingVideoLengthActivity.startActivityForResult(CameraSettingVideoActivity.this, deviceDetailVo, 11);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either editor returns the whole updated details object; any result other than RESULT_OK
        // keeps the current details.
        switch (requestCode) {
            case 10://录像模式
            case 11://录像长度
                if (resultCode == RESULT_OK) {
                    deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                    updateData();
                    selectionAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both messages trigger the same refresh. arg1 is not read, because the callbacks have
            // already written their values into the details.
            switch (msg.what) {
                case 1://录像长度
                case 2://获取录像模式
                    updateData();
                    selectionAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

}
