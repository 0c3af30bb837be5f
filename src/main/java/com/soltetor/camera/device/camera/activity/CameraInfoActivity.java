/*
 * Shows the details of one camera passed in as a DeviceDetailVo and offers rename, password
 * change, QR display and delete. onCreate calls initView, which finds the views, binds the adapter
 * and then calls initData. initData reads the extra into the static deviceDetailVo, decides
 * whether the delete button shows, and builds the rows through updateData. In AP mode a background
 * task asks the P2P tool for device info and posts message 1 to myHandle, which rebuilds the rows
 * on the main thread. A rename comes back through onActivityResult with request code 10, and a
 * confirmed delete posts to the server and then starts MainActivity.
 */
package com.soltetor.camera.device.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraDeviceQrActivity;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.P2PUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.belvetec.domain.CameraInfo;
import com.belvetec.engine.GetDeviceInfoReqCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类描述 摄像头设备信息
 */
public class CameraInfoActivity extends BaseActivity {
    private static final String TAG = "CameraInfoActivity";

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private SelectionAdapter selectionAdapter;
    private TextView tvVersion;
    private TextView tvPid;
    private TextView tvSubmit;
    private int operation;
    private List<SelectionTemplate> items = new ArrayList<>();
    // 类型
    private final int TAG_MODIFY_NAME = 1;
    private final int TAG_DEVICE_NO = 2;
    private final int TAG_MODIFY_PWD = 3;
    private final int TAG_UID = 4;

    /**
     * Id of the QR row, handled by the click listener like the tag ids above. updateData builds
     * this row for one pid value only.
     */
    private final int QR_NUMBER = 5;

    /**
     * Static, so every instance of this screen shares it. initData, the device-info callback and
     * onActivityResult write it, and the click handlers, the delete dialog and the delete request
     * read it.
     */
    private static DeviceDetailVo deviceDetailVo;

    /**
     * 获取设备信息线程池
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The context must be an Activity because of the cast; the caller receives this screen's
     * result under requestCode.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CameraInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private MyHandler handlerUtil = new MyHandler(this);

    /**
     * handleMessage is given the activity and acts only while it is non-null and not finishing. No
     * what value has a case of its own, so every message reaches default.
     */
    private static class MyHandler extends HandlerUtil<CameraInfoActivity> {
        public MyHandler(CameraInfoActivity mContext) {
            super(mContext);
        }

        @Override
        public void handleMessage(CameraInfoActivity activity, Message msg) {
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_info);
        // initView ends by calling initData, so the views exist before initData changes the delete
        // button's visibility.
        initView();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    // Delete asks for confirmation first; the request is sent only from the
                    // dialog's positive button.
                    deviceDelDialog();
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Routes on the id of the tapped row. The rename, password and QR entries are refused
            // with a toast while the device is in AP mode.
            switch (items.get(position).getId()) {
                case TAG_UID:
                    break;
                case TAG_DEVICE_NO:
                    break;
                case TAG_MODIFY_NAME:
                    if (deviceDetailVo.isAp()) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.str_device_ap_tips));
                        return;
                    }
                    // onActivityResult checks request code 10 to take back the renamed device.
                    CameraModifyNameActivity.startActivityForResult(CameraInfoActivity.this, deviceDetailVo, 10);
                    break;
                case TAG_MODIFY_PWD:
                    if (deviceDetailVo.isAp()) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.str_device_ap_tips));
                        return;
                    }
                    // Only the device's admin may change the password, checked by comparing the
                    // admin id with the logged-in user's id. An offline device is then refused
                    // before the verification screen opens.
                    if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.srt_not_admin));
                        return;
                    }
                    // 1 表示设备离线
                    if (deviceDetailVo.getOnline() == 1) {
                        ToastUtil.showToast(CameraInfoActivity.this, R.string.str_device_offline);
                        return;
                    }
                    CameraVerificationPasswordActivity.start(CameraInfoActivity.this, deviceDetailVo);
                    break;
                case QR_NUMBER:
                    if (deviceDetailVo.isAp()) {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.str_device_ap_tips));
                        return;
                    }
                    CloudCameraDeviceQrActivity.start(CameraInfoActivity.this, deviceDetailVo);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device_info);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        tvSubmit = findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
        tvVersion = findView(R.id.tv_version);
        tvPid = findView(R.id.tv_pid);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
        initData();
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        // Takes the device from the EXTRA_DATA extra. A missing extra leaves it null and leads to
        // the else branch, which hides delete and shows a hint.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        if (deviceDetailVo != null) {
            if (deviceDetailVo.isAp()) {
                //调取设备信息
                new GetDeviceInfoTask().executeOnExecutor(FULL_TASK_EXECUTOR);
                tvSubmit.setVisibility(View.GONE);
            } else {       //非ap  如果不是设备创建者否隐藏删除按钮
                // Non-AP devices show delete only to their admin; the button is hidden when the
                // admin id differs from the logged-in user's id.
                if (!deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                    tvSubmit.setVisibility(View.GONE);
                }
            }
            // Rows are built at once from the passed data. In AP mode they are rebuilt again when
            // the device-info callback delivers the version.
            updateData();
        } else {
            tvSubmit.setVisibility(View.GONE);
            ToastUtil.showToast(this, R.string.camera_info_hint);
        }
    }

    private void updateData() {
        // Clears first so every call replaces the rows. Callers after the first build follow it
        // with notifyDataSetChanged so the list redraws.
        items.clear();
        items.add(new SelectionTemplate(TAG_MODIFY_NAME, 1, getString(R.string.str_device_name), deviceDetailVo.getDeviceName()));
        items.add(SelectionTemplate.addLine());
        // The QR row is added only when the pid equals this exact string. Calling equals on the
        // literal makes a null pid give false instead of throwing.
        if ("00002108".equals(deviceDetailVo.getPid())) {
            items.add(new SelectionTemplate(10, QR_NUMBER, getString(R.string.device_qr)));
            items.add(SelectionTemplate.addLine());
        }
        items.add(new SelectionTemplate(TAG_MODIFY_NAME, TAG_DEVICE_NO, getString(R.string.str_device_id), String.valueOf(deviceDetailVo.getNumber()), false));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(TAG_MODIFY_NAME, TAG_UID, "UID", String.valueOf(deviceDetailVo.getSn()), false));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(TAG_MODIFY_NAME, TAG_MODIFY_PWD, getString(R.string.str_modify_pwd)));
        items.add(SelectionTemplate.addLine());
        tvVersion.setText(deviceDetailVo.getVersion());
        // The pid label is set only for a non-null pid; otherwise the view keeps whatever text it
        // already had.
        if (deviceDetailVo.getPid() != null) {
            tvPid.setText("pid:" + deviceDetailVo.getPid());
        }
    }

    private void deviceDelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_tip).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitDel();
            }
        }).setNegativeButton(R.string.str_cancel, null);

        // 根据云存储状态显示不同的删除提示
        if (!deviceDetailVo.getIsCloudSaveStatus()) {
            builder.setMessage(R.string.str_confirm_del_device);
        } else {
            builder.setMessage(R.string.remove_device_context);
        }
        builder.show();
    }

    private void submitDel() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        String url = "https://api.camera.example/api/device/delete";

        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The server identifies the device by its deviceNo value, sent under the key deviceId.
        requestDataBase.put("deviceId", deviceDetailVo.getDeviceNo());

        HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object o) {
                // Both callbacks dismiss the progress dialog, so whichever one runs closes it.
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) o;
                // Only code 200 counts as success, and then MainActivity is started so the home
                // screen reflects the removal. Any other code shows the server's message.
                if (200 == vo.getCode()) {
                    ToastUtil.showToast(CameraInfoActivity.this, R.string.str_operation_success);
                    //删除摄像头，通知家庭界面显示变化
                    MainActivity.start(CameraInfoActivity.this);
                } else {
                    ToastUtil.showToast(CameraInfoActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception exception) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraInfoActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private MyHandle myHandle = new MyHandle();

    /**
     * Non-static Handler created while the activity is constructed, so it is bound to the main
     * thread's looper. Message 1 rebuilds the rows and notifies the adapter, so the UI changes
     * happen on the main thread.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateData();
                    selectionAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * AP模式下获取设备信息
     */
    private class GetDeviceInfoTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            // If the P2P tool is not set up, no request is made and the rows keep the version that
            // was passed in.
            if (P2PUtil.p2PTool != null) {
                P2PUtil.p2PTool.getDeviceInfoReq(new GetDeviceInfoReqCallBack() {
                    @Override
                    public void getDeviceInfoReqCallBack(CameraInfo cameraInfo) {
                        // The callback only stores the new version and posts message 1; myHandle
                        // then updates the list on the main thread.
                        Message message = myHandle.obtainMessage();
                        message.what = 1;
                        deviceDetailVo.setVersion(cameraInfo.getVersion());
                        message.sendToTarget();
                    }
                });
            }
            // The return value is not used; results arrive through the callback instead.
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful rename, with request code 10 and RESULT_OK, is handled. The returned
        // device replaces the current one and the rows are rebuilt.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
            updateData();
            selectionAdapter.notifyDataSetChanged();
        }
    }
}
