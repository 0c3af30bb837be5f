/*
 * Runs one screen for a sound box's lamp tasks, alarms or notes; subclasses choose the endpoints,
 * the row text and how a new record is entered. onCreate reads the device, builds the views, then
 * initData fetches the records and rebuilds the rows. records and items are kept in step: each
 * record row's id is its index into records. Tapping a row offers a status switch or delete. Those
 * actions and save all go through submit, which on success reloads the list by calling initData
 * again.
 */
package com.soltetor.camera.device.sound.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A sound box's list of lamp tasks, alarms or notes over one endpoint group (list, save, delete
 * and a status switch). Each record is the JSON the server keeps: its id, status (1 on, 0 off)
 * and the fields this screen saved. A row offers switching it on or off and deleting it.
 */
abstract class SoundRecordListActivity extends BaseActivity {

    /**
     * Read from "EXTRA_DATA" in onCreate before any request. Every request, including the alarm
     * ring lookup in a subclass, sends its device number as deviceId.
     */
    protected DeviceVo deviceVo;

    /**
     * The records as last loaded; replaced as a whole on each successful load and never edited in
     * place.
     */
    private List<JsonObject> records = new ArrayList<>();
    /**
     * Cleared and refilled in place rather than reassigned, then redrawn through
     * notifyDataSetChanged.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;

    /** The screen title. */
    abstract int titleRes();

    /** The list, save, delete and status-switch endpoints. */
    abstract String listUrl();

    abstract String saveUrl();

    abstract String deleteUrl();

    abstract String switchUrl();

    /** The row title of a record. */
    abstract String recordTitle(JsonObject record);

    /** Asks for a new record's fields, then calls save. */
    abstract void add();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_record_list);
        // Must be read before initView and initData, because initData sends the device number at
        // once.
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(titleRes());
        // onClickListener and onItemClickListener are field initialisers, so they already exist
        // when initView runs.
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        TextView tvRight = findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.lbl_new);
        tvRight.setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceId", deviceVo.getDeviceNo());
        Type type = new TypeToken<BaseVo<List<JsonObject>>>() {
        }.getType();
        // listUrl is the subclass's endpoint. Records come back as raw JSON, so one screen serves
        // all three record kinds.
        HttpUtil.getInstance().post(listUrl(), requestDataBase, type, new HttpCallback<BaseVo<List<JsonObject>>>() {
            @Override
            public void onSuccess(String tag, BaseVo<List<JsonObject>> result) {
                // Only a 200 code with a list rebuilds the rows; otherwise the old rows stay and
                // the server's message is shown.
                if (200 == result.getCode() && result.getResult() != null) {
                    records = result.getResult();
                    items.clear();
                    // Row layout: one separator first, then each record, with a divider line
                    // before every record but the first. Three records give separator, r0, line,
                    // r1, line, r2, which is six rows.
                    items.add(SelectionTemplate.makeSeperator());
                    for (int i = 0; i < records.size(); i++) {
                        if (i > 0) {
                            items.add(SelectionTemplate.addLine());
                        }
                        // The row id is the record's index i, which onItemClick maps back into
                        // records; the value reads on or close by the record's status.
                        items.add(new SelectionTemplate(i, recordTitle(records.get(i)),
                                getString(isOn(records.get(i)) ? R.string.str_on : R.string.close), true));
                    }
                    selectionAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(SoundRecordListActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                ToastUtil.showToast(SoundRecordListActivity.this, R.string.str_loading_data_failure);
            }
        });
    }

    /**
     * A record without status counts as on; otherwise only 1 is on, so 0 or any other value is
     * off.
     */
    private static boolean isOn(JsonObject record) {
        return !record.has("status") || record.get("status").getAsInt() == 1;
    }

    /** The text of a record field, "" when absent. */
    static String field(JsonObject record, String name) {
        // Also "" when the field is present but JSON null, so a row never shows the word null.
        return record.has(name) && !record.get(name).isJsonNull() ? record.get(name).getAsString() : "";
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    add();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row's id is the record index set when the rows were built.
            final JsonObject record = records.get(items.get(position).getId());
            final boolean on = isOn(record);
            // The first choice is the opposite of the current state; a record with status 0 offers
            // turn on.
            new AlertDialog.Builder(SoundRecordListActivity.this)
                    .setTitle(recordTitle(record))
                    .setItems(new String[]{getString(on ? R.string.str_turn_off : R.string.str_turn_on),
                            getString(R.string.lbl_delete)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RequestDataBase requestDataBase = new RequestDataBase(SoundRecordListActivity.this);
                            // Both actions identify the record by its server id.
                            requestDataBase.put("id", record.get("id").getAsLong());
                            if (which == 0) {
                                // Sends the flipped status: on (1) becomes 0, and off becomes 1.
                                requestDataBase.put("status", on ? 0 : 1);
                                submit(switchUrl(), requestDataBase, R.string.successful_setup);
                            } else {
                                submit(deleteUrl(), requestDataBase, R.string.str_del_success);
                            }
                        }
                    }).show();
        }
    };

    /** Saves a new record with the given fields (status 1). */
    void save(RequestDataBase requestDataBase) {
        // Every new record is tied to this device and starts on, whatever fields the subclass put
        // in.
        requestDataBase.put("deviceId", deviceVo.getDeviceNo());
        requestDataBase.put("status", 1);
        submit(saveUrl(), requestDataBase, R.string.str_add_success);
    }

    /** Asks for a time of day, given to the listener as "HH:mm". */
    void pickTime(final TimeListener listener) {
        // The picker opens at the current time, in 24-hour mode.
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-padded with ASCII digits whatever the device language: 7 and 5 give
                // "07:05".
                listener.onTime(String.format(Locale.ROOT, "%02d:%02d", hourOfDay, minute));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    interface TimeListener {
        void onTime(String time);
    }

    /**
     * Posts one change and reports it with successText. The progress dialog is dismissed on both
     * success and error. A 200 reply reloads the list through initData so the rows show the
     * server's state.
     */
    private void submit(String url, RequestDataBase requestDataBase, final int successText) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback<BaseVo>() {
            @Override
            public void onSuccess(String tag, BaseVo result) {
                DialogMaker.dismissProgressDialog();
                if (200 == result.getCode()) {
                    ToastUtil.showToast(SoundRecordListActivity.this, successText);
                    initData();
                } else {
                    ToastUtil.showToast(SoundRecordListActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundRecordListActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
