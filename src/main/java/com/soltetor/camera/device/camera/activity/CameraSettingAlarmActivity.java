/*
 * Shows a device's alarm settings as a list of rows and sends each row to its own editing screen.
 * The device detail arrives as an intent extra. initData decodes its version string into mVersion,
 * and for AP devices it also starts two P2P queries whose callbacks write sensitivity and reminder
 * sound back into that same object. updateData rebuilds the rows from the device detail, mVersion
 * and the account's notice mode on every resume and after every returned result. Editing screens
 * hand back an updated device detail, which replaces the held one before the rows are rebuilt.
 */
package com.soltetor.camera.device.camera.activity;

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
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraAmlarmSettingParameterActivity;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.util.P2PUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.belvetec.engine.GetMotionDetectionDensitivityCallBack;
import com.belvetec.engine.GetReminderSoundCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraSettingAlarmActivity extends BaseActivity {

    private static final String TAG = CameraSettingAlarmActivity.class.getSimpleName();
    /**
     * A static cached pool shared by every instance. Tasks go through executeOnExecutor on it so
     * the two P2P queries can run at the same time instead of queueing on AsyncTask's default
     * serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private RecyclerView recyclerView;
    private DeviceDetailVo deviceDetailVo;
    AccountInfo accountInfo;
    private LayoutInflater inflater;
    private static final int TAG_DEVICE_DETECTION = 1;
    private static final int TAG_DEVICE_PUSH_FREQUENCY = 4;
    private static final int TAG_DEVICE_RING = 2;
    private static final int TAG_DEVICE_NOTICE_MODE = 3;
    private SelectionAdapter selectionAdapter;
    /**
     * Row list given to the adapter in initView; updateData clears and refills this same object
     * and never swaps it for a new one.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    /**
     * Packed firmware version computed in initData. It stays 0 when the version has fewer than
     * four parts, and 0 hides the alarm-interval row.
     */
    private long mVersion;

    /**
     * Puts the device detail in as a Serializable under EXTRA_DATA, the key initData reads back.
     * SINGLE_TOP reuses an instance already at the top of the stack instead of stacking a second
     * one.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, CameraSettingAlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm);
        // initData runs before initView so the device detail and account are loaded before
        // anything else touches them.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device_alert_setting);

        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);
        inflater = LayoutInflater.from(this);
        // Only AP devices are queried over P2P here; for other devices the rows show the values
        // already in the passed device detail.
        if (deviceDetailVo.isAp()){
            new GetEventTask().executeOnExecutor(FULL_TASK_EXECUTOR, new Void[0]);
            new GetReminderSoundTask().executeOnExecutor(FULL_TASK_EXECUTOR, new Void[0]);
        }
        String version = deviceDetailVo.getVersion();
        // Version must have at least four dot-separated numeric parts, else mVersion stays 0; a
        // non-numeric part throws NumberFormatException.
        String[] split = version.split("\\.");
        if (split.length < 4) {
            return;
        }
        long f = 0;
        // A single-digit fourth part is scaled by 10; a two-digit one is added as it is.
        if (split[3].length() < 2) {
            f = Long.parseLong(split[3]) * 10;
        } else {
            f = Long.parseLong(split[3]);
        }
        long e = 0;
        // This follows the fourth part's rule one slot higher: a single digit d counts as d0 in
        // the hundreds slot, so "5" yields 5000 and "12" yields 1200.
        if (split[2].length() < 2) {
            e = Long.parseLong(split[2]) * 1000;
        } else {
            e = Long.parseLong(split[2]) * 100;
        }
        long s = 0;
        if (split[1].length() < 2) {
            s = Long.parseLong(split[1]) * 100000;
        } else {
            s = Long.parseLong(split[1]) * 10000;
        }
        long g = 0;
        if (split[0].length() < 2) {
            g = Long.parseLong(split[0]) * 10000000;
        } else {
            g = Long.parseLong(split[0]) * 1000000;
        }
        mVersion = g + s + e + f;
        Log.d("mVersion------------->", mVersion + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume makes the rows match the device detail as it stands when the
        // screen returns to view.
        updateData();
    }

    /**
     * 更新页面数据
     */
    private void updateData() {
        // Cleared first so repeated calls replace the rows rather than appending duplicates.
        items.clear();
        // Sensitivity is matched against 0, 33, 66 and 99, shown as off, low, middle and high. Any
        // other value adds no detection row, but the divider after it is still added.
        switch (deviceDetailVo.getSensitivity()) {
            case 0:
                items.add(new SelectionTemplate(1, TAG_DEVICE_DETECTION, getString(R.string.str_motion_detection), getString(R.string.close)));
                break;
            case 33:
                items.add(new SelectionTemplate(1, TAG_DEVICE_DETECTION, getString(R.string.str_motion_detection), getString(R.string.str_low)));
                break;
            case 66:
                items.add(new SelectionTemplate(1, TAG_DEVICE_DETECTION, getString(R.string.str_motion_detection), getString(R.string.str_middle)));
                break;
            case 99:
                items.add(new SelectionTemplate(1, TAG_DEVICE_DETECTION, getString(R.string.str_motion_detection), getString(R.string.str_high)));
                break;
        }
        items.add(SelectionTemplate.addLine());
        // Only firmware packed at 10101030 or higher gets the alarm-interval row, which shows the
        // push frequency followed by the minute unit. An mVersion of 0 never qualifies.
        if (mVersion >= 10101030) {
            items.add(new SelectionTemplate(1, TAG_DEVICE_PUSH_FREQUENCY, getString(R.string.alarm_interval), (deviceDetailVo.getPushFrequency()) + getString(R.string.minute)));
            items.add(SelectionTemplate.addLine());
        }
        // Reminder sound 0 is shown as mute and 1 as beep; any other value leaves the ring row
        // out.
        switch (deviceDetailVo.getReminderSound()) {
            case 0:
                items.add(new SelectionTemplate(1, TAG_DEVICE_RING, getString(R.string.str_device_ring), getString(R.string.str_device_mute)));
                break;
            case 1:
                items.add(new SelectionTemplate(1, TAG_DEVICE_RING, getString(R.string.str_device_ring), getString(R.string.str_device_beep)));
                break;
        }
        items.add(SelectionTemplate.addLine());
        // The notice-mode row is read from the account rather than the device, and it is added
        // only for non-AP devices.
        if (!deviceDetailVo.isAp()) {
            switch (accountInfo.getNoticeMode()) {
                case 0:
                    items.add(new SelectionTemplate(1, TAG_DEVICE_NOTICE_MODE, getString(R.string.str_device_notice_mode), getString(R.string.str_device_default)));
                    break;
                case 1:
                    items.add(new SelectionTemplate(1, TAG_DEVICE_NOTICE_MODE, getString(R.string.str_device_notice_mode), getString(R.string.str_device_shock)));
                    break;
            }
            items.add(SelectionTemplate.addLine());
        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;

            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are told apart by their id, matched against the TAG constants; an id that
            // matches none does nothing. Request code 10 is shared by the detection, ring and
            // notice screens, and 14 is used for the alarm-interval screen, in line with the
            // checks in onActivityResult.
            switch ((int) items.get(position).getId()) {
                case TAG_DEVICE_DETECTION:
                    ModifyMotionDetectionActivity.startActivityForResult(CameraSettingAlarmActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_DEVICE_RING:
                    CameraSettingRingActivity.startActivityForResult(CameraSettingAlarmActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_DEVICE_NOTICE_MODE:
                    CameraSettingNoticeActivity.start(CameraSettingAlarmActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_DEVICE_PUSH_FREQUENCY:
                    CloudCameraAmlarmSettingParameterActivity.startActivityForResult(CameraSettingAlarmActivity.this, "motion_detection_push_frequency", deviceDetailVo, 14);
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 screens return the edited device detail with RESULT_OK; for any other result the
        // held detail is kept.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
        // The alarm-interval screen signals a change with result code 5 rather than RESULT_OK, and
        // its data is checked for null before it is read.
        if(data!=null&&requestCode == 14 &&resultCode== 5){
            deviceDetailVo = (DeviceDetailVo)data.getSerializableExtra("EXTRA_DATA");
        }
        // Rows are rebuilt and the adapter notified after every returned result, including a
        // cancelled one, which simply redraws the unchanged values.
        updateData();
        selectionAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the P2P callback messages: what 1 carries the sensitivity and what 2 the reminder
     * sound, each in arg1. The callbacks have already stored both values in the device detail
     * before sending.
     */
    private class MyHandle extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    }
    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the main thread's Looper.
     */
    MyHandle myHandle = new MyHandle();

    private class GetEventTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // With no P2P tool the query is skipped and the device detail keeps its passed values.
            // The task's own return value is always null and unused; the answer comes only through
            // the callback.
            if (P2PUtil.p2PTool != null) {
                P2PUtil.p2PTool.GetMotionDerectReq(new GetMotionDetectionDensitivityCallBack() {
                    @Override
                    public void getDensitivityCallBack(int i, int i1, int i2, int i3, int i4, byte[] bytes) {
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        message.arg1 = i;
                        // Only the callback's first argument is used. It is stored as the
                        // sensitivity in the shared device detail that updateData later reads.
                        deviceDetailVo.setSensitivity(i);
                        message.sendToTarget();
                    }
                });
                Log.e("ttt", "GerMotionDerectReq");
            }
            return null;
        }
    }

    private class GetReminderSoundTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            if (P2PUtil.p2PTool != null) {
                P2PUtil.p2PTool.getReminderSoundReq(new GetReminderSoundCallBack() {
                    @Override
                    public void getReminderSoundCallBack(int i) {
                        Message message = myHandle.obtainMessage();
                        message.what = 2;
                        message.arg1 = i;
                        // The reported sound is stored in the device detail, so both the ring row
                        // and the ring screen opened from it see it.
                        deviceDetailVo.setReminderSound(i);
                        message.sendToTarget();
                    }
                });
            }
            return null;
        }
    }


}
