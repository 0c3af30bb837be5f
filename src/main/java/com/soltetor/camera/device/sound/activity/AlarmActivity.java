/*
 * Manages a sound box's alarm clocks on the shared record-list screen, which loads, switches,
 * deletes and saves records; this class supplies the alarm endpoints and the row text. Adding
 * takes two steps. add asks for a time through pickTime, then pickRing fetches the box's rings,
 * lists them in a dialog and saves the time with the chosen ring's id and name.
 */
package com.soltetor.camera.device.sound.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.device.sound.model.SongVo;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.vo.BaseVo;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The sound box's alarm clocks (api/alarm/...): a time of day and a ring from
 * api/music/alarm/list.
 */
public class AlarmActivity extends SoundRecordListActivity {

    /**
     * The device goes in as "EXTRA_DATA", which the base screen reads in onCreate; every request
     * then sends its device number.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    int titleRes() {
        return R.string.str_alarm_clock;
    }

    @Override
    String listUrl() {
        return Urls.ALARM_URL;
    }

    @Override
    String saveUrl() {
        return Urls.ALARM_ADD_URL;
    }

    @Override
    String deleteUrl() {
        return Urls.ALARM_DEL_URL;
    }

    @Override
    String switchUrl() {
        return Urls.ALARM_SWITCH_URL;
    }

    @Override
    String recordTitle(JsonObject record) {
        // The row text is the time and the ring name with two spaces between, e.g. "07:30
        // Morning"; a missing field shows as empty.
        return field(record, "time") + "  " + field(record, "musicName");
    }

    @Override
    void add() {
        pickTime(new TimeListener() {
            @Override
            public void onTime(String time) {
                pickRing(time);
            }
        });
    }

    /**
     * time is the "HH:mm" string from pickTime, held by the dialog's listener until a ring is
     * picked.
     */
    private void pickRing(final String time) {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceId", deviceVo.getDeviceNo());
        Type type = new TypeToken<BaseVo<List<SongVo>>>() {
        }.getType();
        HttpUtil.getInstance().post(Urls.ALARM_RINGS_URL, requestDataBase, type, new HttpCallback<BaseVo<List<SongVo>>>() {
            @Override
            public void onSuccess(String tag, BaseVo<List<SongVo>> result) {
                // A non-200 code or an absent list ends here with the server's message, and no
                // ring dialog opens.
                if (200 != result.getCode() || result.getResult() == null) {
                    ToastUtil.showToast(AlarmActivity.this, result.getMessage());
                    return;
                }
                // names is filled in the same order as rings, so the dialog index which picks the
                // matching ring. With rings [A id 3, B id 7], tapping the second row saves musicId
                // 7 and musicName B.
                final List<SongVo> rings = result.getResult();
                String[] names = new String[rings.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = rings.get(i).getName();
                }
                new AlertDialog.Builder(AlarmActivity.this)
                        .setTitle(R.string.str_device_ring)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RequestDataBase alarm = new RequestDataBase(AlarmActivity.this);
                                alarm.put("time", time);
                                alarm.put("musicId", rings.get(which).getId());
                                alarm.put("musicName", rings.get(which).getName());
                                // save adds the device number and status 1, posts to the alarm add
                                // endpoint and reloads the list on success.
                                save(alarm);
                            }
                        }).show();
            }

            @Override
            public void onError(String tag, Exception e) {
                ToastUtil.showToast(AlarmActivity.this, R.string.str_loading_data_failure);
            }
        });
    }
}
