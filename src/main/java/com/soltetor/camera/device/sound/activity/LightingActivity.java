/*
 * Manages a sound box's lamp tasks on the shared record-list screen. It supplies the lamp
 * endpoints, shows each task by its time, and adds a task from a single time pick.
 */
package com.soltetor.camera.device.sound.activity;

import android.content.Context;
import android.content.Intent;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.google.gson.JsonObject;

/**
 * The sound box's lamp tasks (api/lamp/...): each lights the lamp at a time of day.
 */
public class LightingActivity extends SoundRecordListActivity {

    /**
     * Passes the device as "EXTRA_DATA", which the base screen reads back in onCreate.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, LightingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    int titleRes() {
        return R.string.lbl_light;
    }

    @Override
    String listUrl() {
        return Urls.LIGHTING_TASK_URL;
    }

    @Override
    String saveUrl() {
        return Urls.LIGHTING_TASK_ADD_URL;
    }

    @Override
    String deleteUrl() {
        return Urls.LIGHTING_TASK_DEL_URL;
    }

    @Override
    String switchUrl() {
        return Urls.LIGHTING_SWITCH_URL;
    }

    @Override
    String recordTitle(JsonObject record) {
        // Rows show only the "HH:mm" time; a record without one shows an empty title.
        return field(record, "time");
    }

    @Override
    void add() {
        pickTime(new TimeListener() {
            @Override
            public void onTime(String time) {
                // A lamp task carries only its time; save adds the device number and status 1
                // before posting.
                RequestDataBase requestDataBase = new RequestDataBase(LightingActivity.this);
                requestDataBase.put("time", time);
                save(requestDataBase);
            }
        });
    }
}
