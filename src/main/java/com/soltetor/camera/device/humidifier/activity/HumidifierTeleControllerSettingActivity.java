/*
 * Runs the settings screen for a remote control. It reads a DeviceDetailVo from the launching
 * intent and builds a settings list of three rows, each followed by a separator. It shows that
 * list in a RecyclerView through SelectionAdapter, and the submit action asks in a dialog whether
 * to delete the remote. onActivityResult rebuilds the list when certain result codes return OK.
 * submit posts a request with a progress dialog and reports the server's answer in a toast.
 */
package com.soltetor.camera.device.humidifier.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.syveren.common.activity.base.BaseActivity;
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
 * 加湿器遥控器设置
 */
public class HumidifierTeleControllerSettingActivity extends BaseActivity {
    private static final String TAG = "HumidifierTeleControllerSettingActivity";

    /**
     * Request codes for onActivityResult; they are a separate namespace from the row tags below
     * even though the values overlap.
     */
    private final int REQUEST_CODE_RECORD_MODE = 0x1;
    private final int REQUEST_CODE_MOTION_DETECTION = 0x2;

    /**
     * Row identifiers handed to SelectionTemplate so that clicked rows can be told apart.
     */
    private final int TAG_DEVICE_CONTROLLER_NAME = 0x1;
    private final int TAG_DEVICE_INFRARED = 0x2;
    private final int TAG_DEVICE_CONTROLLER_AFRESH = 0x3;

    private DeviceDetailVo deviceDetailVo;
    private RecyclerView recyclerView;
    private TextView tvSubmit;
    /**
     * The adapter is built over this same list object, so updateData must mutate it in place and
     * then be followed by notifyDataSetChanged.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    private LayoutInflater inflater;
    private SelectionAdapter selectionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humidifier_tele_controller_setting);
        // initData must run first so the device is read and items is filled before initView hands
        // items to the adapter.
        initData();
        initView();
    }

    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, HumidifierTeleControllerSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The receiver reads this back with getSerializableExtra, so the passed object goes
        // through Serializable.
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_setting);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        // Yields null when the launching intent has no "EXTRA_DATA" extra.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        inflater = LayoutInflater.from(this);
        updateData();
    }

    private void updateData() {
        // Clearing first lets this be called again after a result without duplicating rows.
        items.clear();

        SelectionTemplate selectionTemplate = new SelectionTemplate(1, TAG_DEVICE_CONTROLLER_NAME, getString(R.string.str_device_name), "格力空调");
        items.add(selectionTemplate);
        // Each row is followed by a separator entry, so items holds six entries and the rows sit
        // at positions 0, 2 and 4.
        SelectionTemplate lineTemplate = SelectionTemplate.addLine();
        items.add(lineTemplate);

        selectionTemplate = new SelectionTemplate(1, TAG_DEVICE_INFRARED, getString(R.string.str_controller_Infrared_Learn));
        items.add(selectionTemplate);
        lineTemplate = SelectionTemplate.addLine();
        items.add(lineTemplate);

        selectionTemplate = new SelectionTemplate(1, TAG_DEVICE_CONTROLLER_AFRESH, getString(R.string.str_controller_infrared_match));
        items.add(selectionTemplate);
        lineTemplate = SelectionTemplate.addLine();
        items.add(lineTemplate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_RECORD_MODE:
            case REQUEST_CODE_MOTION_DETECTION:
                if (resultCode == RESULT_OK) {
                    // data must be non-null and carry "EXTRA_DATA" when the result is OK,
                    // otherwise this line throws.
                    deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                    updateData();
                    // Needed because items was rebuilt in place and the adapter does not see the
                    // change on its own.
                    selectionAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    // Opens the delete confirmation rather than submitting directly.
                    showConfirmDialog(999);
                    break;
            }
        }
    };

    private void showConfirmDialog(int requestCode) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip);
        dialogBuilder.setMessage("确定删除该遥控器么?")
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions count the separator entries too, so position indexes items directly,
            // including separators.
            SelectionTemplate selectionTemplate = items.get(position);
            switch (selectionTemplate.getId()) {
                default:
                    break;
            }
        }
    };

    private void submit(RequestDataBase requestDataBase) {
        // The progress dialog is dismissed on both the success path and the error path below.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The anonymous subclass captures BaseVo as a runtime Type that the HTTP layer uses to
        // parse the response body.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.vendor.example/api/device/update",
                requestDataBase, type, new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object ret) {
                        DialogMaker.dismissProgressDialog();
                        BaseVo retObj = (BaseVo) ret;
                        // Only a response code of 200 counts as success; for any other code the
                        // server's message is shown and the screen stays open.
                        if (200 == retObj.getCode()) {
                            finish();
                            ToastUtil.showToast(HumidifierTeleControllerSettingActivity.this, R.string.str_modify_success);
                        } else {
                            ToastUtil.showToast(HumidifierTeleControllerSettingActivity.this, retObj.getMessage());
                        }
                    }

                    @Override
                    public void onError(String url, Exception e) {
                        DialogMaker.dismissProgressDialog();
                        // Transport or parse failures show a generic failure message and leave the
                        // screen open for another try.
                        ToastUtil.showToast(HumidifierTeleControllerSettingActivity.this, R.string.str_submit_failure);
                    }
                });
    }
}
