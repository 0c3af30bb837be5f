/*
 * initData copies the incoming start and end strings into two rows. Tapping a row opens pick for
 * that row, which seeds the dialogs from the row's text and writes the picked value back into it.
 * The rows' text is the only state between picks, and only OK copies both rows back into the
 * DeviceDetailVo, so leaving with back returns no result.
 */
package com.soltetor.camera.device.camera.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.syveren.common.activity.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The custom time range of the SD-card recordings list: a start and an end date-time, picked with
 * a date then a time dialog, written into the DeviceDetailVo's startTime/endTime as
 * "yyyy/MM/dd HH:mm:ss"; OK returns RESULT_OK with it in EXTRA_DATA. Started by
 * RemoteVideoFragment with its own intent.
 */
public class RemoteVideoQueryActivity extends BaseActivity {

    /**
     * One formatter both parses the rows and formats picked values, so every written row can be
     * parsed again on the next pick.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private DeviceDetailVo deviceDetailVo;
    private TextView wTvStartTime;
    private TextView wTvEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_video_query);
        initView();
        initData();
    }

    @Override
    public void initView() {
        wTvStartTime = findView(R.id.tv_start_time);
        wTvEndTime = findView(R.id.tv_end_time);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        findView(R.id.tv_submit).setOnClickListener(onClickListener);
        wTvStartTime.setOnClickListener(onClickListener);
        wTvEndTime.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // The strings are shown as received; if they don't match the format, pick starts from the
        // current time instead.
        wTvStartTime.setText(deviceDetailVo.getStartTime());
        wTvEndTime.setText(deviceDetailVo.getEndTime());
    }

    /**
     * Date, then time; the picked minute is written to the row with seconds 00.
     */
    private void pick(final TextView target) {
        // Starts at the current time and is replaced by the row's value when that text parses.
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(target.getText().toString()));
        } catch (ParseException e) {
            // An unreadable value starts the pickers at now.
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date part is changed, so the row's hour and minute survive and seed the
                // time picker. DatePicker and Calendar both count months from zero, so month
                // passes through unchanged.
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(RemoteVideoQueryActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds are forced to zero, so picking 14:05 writes a value ending in
                        // "14:05:00".
                        calendar.set(Calendar.SECOND, 0);
                        // The row is written only after both dialogs complete; cancelling either
                        // one leaves the row as it was.
                        target.setText(format.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_start_time:
                case R.id.tv_end_time:
                    pick((TextView) v);
                    break;
                case R.id.tv_submit:
                    // Both rows are copied as shown, in the formatter's "yyyy/MM/dd HH:mm:ss"
                    // shape.
                    deviceDetailVo.setStartTime(wTvStartTime.getText().toString());
                    deviceDetailVo.setEndTime(wTvEndTime.getText().toString());
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
