/*
 * Edits a weekly schedule with a start time, an end time and the weekdays it repeats on. days is
 * indexed 1 to 7 from Monday, and times are minutes since midnight, defaulting to 00:00 and 23:59.
 * initData marks the days from the comma list passed in, then updateData rebuilds every row from
 * these fields. Switch toggles write straight into days, and time rows open a 24-hour picker whose
 * result triggers another rebuild. save turns the state into a day list and a display string and
 * returns them with the device.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A weekly schedule: start and end time and the weekdays it repeats on. Save returns RESULT_OK
 * with TIME_AND_CYCLE (the text the caller shows), EXTRA_WEEKS (the days as "1,3,5", Monday = 1,
 * handed back in when the screen is opened again) and EXTRA_DATA.
 */
public class CloudCameraTimingAlarmActivity extends BaseActivity {

    /**
     * Ids of the two time rows. They lie outside 1 to 7, the ids of the day switches, so the two
     * kinds of row can be told apart.
     */
    private static final int TAG_START = 101;
    private static final int TAG_END = 102;

    private DeviceDetailVo deviceDetailVo;
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;
    /**
     * Eight slots so a day number indexes directly; slot 0 is never set by the UI.
     */
    private boolean[] days = new boolean[8];
    /**
     * Minutes since midnight; 0 is 00:00.
     */
    private int startMinute = 0;
    /**
     * 24 × 60 − 1 = 1439, which is 23:59.
     */
    private int endMinute = 24 * 60 - 1;

    /** type: what the schedule is for; its one caller passes "3", the timed lens closing. */
    public static void startActivityForResult(Context context, String weeks, DeviceDetailVo deviceDetailVo, String type, int requestCode) {
        // Starts the editor for a result with the current day list and the device; the type
        // argument is not put into the intent.
        Intent intent = new Intent(context, CloudCameraTimingAlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_WEEKS", weeks);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_timing_alarm);
        initView();
        // Runs after initView, because updateData notifies the adapter created there.
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.lbl_timed_lens_closing);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        TextView tvRight = findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items, new SelectionAdapter.SwitchChangeListener() {
            @Override
            public void onSwitchChange(SelectionTemplate template, boolean isChecked) {
                // A switch row's id is its day number, so it writes the matching slot.
                days[template.getId()] = isChecked;
            }
        });
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        RecyclerView recyclerView = findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        String weeks = getIntent().getStringExtra("EXTRA_WEEKS");
        if (!TextUtils.isEmpty(weeks)) {
            // For example, "1, 3,5" marks days[1], days[3] and days[5]; trim allows spaces. A
            // non-number throws NumberFormatException, and a number above 7 overflows the array.
            for (String day : weeks.split(",")) {
                days[Integer.parseInt(day.trim())] = true;
            }
        }
        updateData();
    }

    /**
     * Clears and rebuilds every row from the current fields. It is called on open and after each
     * time pick.
     */
    private void updateData() {
        items.clear();
        // Type 1 is a text row whose value shows the formatted time, with the TAG as its id.
        items.add(new SelectionTemplate(1, TAG_START, getString(R.string.str_timing_start), time(startMinute)));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_END, getString(R.string.str_timing_end), time(endMinute)));
        items.add(SelectionTemplate.makeSeperator());
        for (int day = 1; day <= 7; day++) {
            // Days 1 to 7 each get a switch row whose checked state comes from days.
            items.add(new SelectionTemplate(SelectionTemplate.TYPE_SWITCH, day, dayName(day), null, days[day]));
            items.add(SelectionTemplate.addLine());
        }
        selectionAdapter.notifyDataSetChanged();
    }

    private static String time(int minute) {
        // For example, 1439 gives 1439 / 60 = 23 and 1439 % 60 = 59, so "23:59". Locale.US keeps
        // the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60);
    }

    /** Monday = 1 ... Sunday = 7, in the short form of the phone's language. */
    private static String dayName(int day) {
        // getShortWeekdays is indexed by Calendar constants, Sunday = 1 to Saturday = 7. day % 7 +
        // 1 maps Monday 1 to 2 and Sunday 7 to 1.
        return DateFormatSymbols.getInstance().getShortWeekdays()[day % 7 + 1];
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    save();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row id decides the edit: TAG_START edits the start time, and any other id edits
            // the end time.
            final int tag = items.get(position).getId();
            int minute = tag == TAG_START ? startMinute : endMinute;
            // The picker opens at the current value as hours and minutes, in 24-hour mode.
            new TimePickerDialog(CloudCameraTimingAlarmActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    if (tag == TAG_START) {
                        // For example, 08:30 gives 8 × 60 + 30 = 510.
                        startMinute = hourOfDay * 60 + minute;
                    } else {
                        endMinute = hourOfDay * 60 + minute;
                    }
                    // Rebuilds the rows so the time label shows the new value.
                    updateData();
                }
            }, minute / 60, minute % 60, true).show();
        }
    };

    private void save() {
        StringBuilder weeks = new StringBuilder();
        // The display text starts with the time range, and the chosen day names are appended after
        // it.
        StringBuilder cycle = new StringBuilder(time(startMinute) + "-" + time(endMinute));
        for (int day = 1; day <= 7; day++) {
            if (days[day]) {
                // A comma goes only between entries. For example, Monday and Wednesday give "1,3",
                // and "00:00-23:59 Mon Wed" in an English locale. With no days chosen, weeks is
                // empty and the text is just the times.
                weeks.append(weeks.length() > 0 ? "," : "").append(day);
                cycle.append(" ").append(dayName(day));
            }
        }
        Intent intent = new Intent();
        intent.putExtra("TIME_AND_CYCLE", cycle.toString());
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        // Handed back to this screen as EXTRA_WEEKS the next time it is opened.
        intent.putExtra("EXTRA_WEEKS", weeks.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
