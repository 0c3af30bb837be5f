/*
 * Shows a sound box's settings as three rows (name, restart and delete), each tagged with an id
 * that the click listener dispatches on. Renaming opens the name editor, and the result comes back
 * through onActivityResult, which replaces the device details and redraws the rows. Restart and
 * delete first ask for confirmation. submit then posts the device number under the key each
 * endpoint expects, and only a successful delete goes on to the home screen.
 */
package com.soltetor.camera.device.sound.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.CameraModifyNameActivity;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of a sound box: its name (CameraModifyNameActivity, api/device/update), restart
 * (api/device/restart) and delete (api/device/delete, then the home screen). Opened from the
 * sound box's camera view with a DeviceVo; SoundSettingActivity2 opens it with the details.
 */
public class SoundSettingActivity extends BaseActivity {

    /**
     * Row ids set in updateData and matched in the click listener; a row whose id matches none of
     * them falls to default and does nothing.
     */
    private static final int TAG_NAME = 1;
    private static final int TAG_RESTART = 2;
    private static final int TAG_DELETE = 3;

    /**
     * Holds only the device number and name when the screen is opened through start; the name
     * editor's result replaces the whole object.
     */
    private DeviceDetailVo deviceDetailVo;
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;

    /**
     * Builds a DeviceDetailVo holding just the number and name taken from the DeviceVo.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        DeviceDetailVo deviceDetailVo = new DeviceDetailVo();
        deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
        deviceDetailVo.setDeviceName(deviceVo.getDeviceName());
        Intent intent = new Intent(context, SoundSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_setting);
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_setting);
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
        // Read from the intent here, after initView and before updateData, which needs the name.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        updateData();
    }

    /**
     * Rebuilds every row from deviceDetailVo, so calling it again after a rename shows the new
     * name.
     */
    private void updateData() {
        items.clear();
        items.add(new SelectionTemplate(1, TAG_NAME, getString(R.string.str_device_name), deviceDetailVo.getDeviceName()));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_RESTART, getString(R.string.lbl_restart_device)));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, TAG_DELETE, getString(R.string.lbl_delete_device)));
        items.add(SelectionTemplate.addLine());
        selectionAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dispatches on the row's tag id rather than on its position.
            switch (items.get(position).getId()) {
                case TAG_NAME:
                    // Request code 10 is the code onActivityResult checks for the renamed device.
                    CameraModifyNameActivity.startActivityForResult(SoundSettingActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_RESTART:
                    confirm(R.string.str_confirm_restart_device, Urls.DEVICE_RESTART_URL, "deviceNo", false);
                    break;
                case TAG_DELETE:
                    // Delete is the only action with toHome set.
                    confirm(R.string.str_confirm_del_device, Urls.DEVICE_DEL_URL, "deviceId", true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Nothing is posted unless the user confirms; cancel just closes the dialog.
     */
    private void confirm(int message, final String url, final String key, final boolean toHome) {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(message)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit(url, key, toHome);
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /** The device goes as deviceNo to restart and as deviceId to delete, as the camera screens send it. */
    private void submit(String url, String key, final boolean toHome) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase params = new RequestDataBase(this);
        // key is "deviceNo" or "deviceId", chosen by the caller; the value is the device number
        // either way.
        params.put(key, deviceDetailVo.getDeviceNo());
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post(url, params, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object object) {
                DialogMaker.dismissProgressDialog();
                // The raw callback hands back an Object; the TypeToken above asks for a BaseVo,
                // hence this cast.
                BaseVo baseVo = (BaseVo) object;
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(SoundSettingActivity.this, R.string.str_operation_success);
                    // After a successful delete the device is gone, so the app goes to the home
                    // screen.
                    if (toHome) {
                        MainActivity.start(SoundSettingActivity.this);
                    }
                } else {
                    ToastUtil.showToast(SoundSettingActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundSettingActivity.this, R.string.str_submit_failure);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed rename under code 10 updates the screen; a cancelled edit keeps the old
        // details.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // The editor returns the updated details under the same "EXTRA_DATA" key.
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
            updateData();
        }
    }
}
