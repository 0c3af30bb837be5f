/*
 * Shows and changes the Wi-Fi network a connected cloud camera uses. It borrows the P2P session
 * held in the static CloudCameraVideoActivity.p2PTool; without one it shows a toast and does
 * nothing more. After registering the get and set callbacks, a pool thread requests the camera's
 * current network and then its Wi-Fi list. The replies fill the current-network label and the
 * parallel wifis and names lists behind the ListView. A tapped row becomes selected, and submit
 * sends that network and the password from a pool thread. A zero result from setWifiRes updates
 * the device's network type and name and returns it as RESULT_OK. Each callback switches to the UI
 * thread with runOnUiThread before it touches views.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.constant.WifiMode;
import com.belvetec.domain.St_SWifiAp;
import com.belvetec.engine.GetDeviceWifiInformationReqCallBack;
import com.belvetec.engine.GetWifiCallBack;
import com.belvetec.engine.SetWifiCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud camera's network: its current one and the Wi-Fi networks it sees, asked over
 * CloudCameraVideoActivity.p2PTool; a picked network and password are sent to the camera, and
 * the new network name returns as EXTRA_DATA.
 */
public class CloudCameraWifiSettingActivity extends BaseActivity {

    private DeviceDetailVo deviceDetailVo;
    /**
     * Shared with the video screen, not owned here; null when no session exists.
     */
    private BelveTecP2PTool p2PTool;
    private TextView tvCurrentWifi;
    private TextView tvSsid;
    private EditText etPwd;
    /**
     * Kept in step with names, so entry i of names is the SSID of wifis.get(i). Both are rebuilt
     * together on each list reply.
     */
    private List<St_SWifiAp> wifis = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Null until a row is tapped; submit refuses to send without it.
     */
    private St_SWifiAp selected;

    /**
     * Starts the screen for a result with the device whose network is edited.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CloudCameraWifiSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_wifi_setting);
        initView();
        // Runs after initView, because the callbacks write into views and the adapter set up
        // there.
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.lbl_network);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        findView(R.id.tv_refresh).setOnClickListener(onClickListener);
        findView(R.id.btn_submit).setOnClickListener(onClickListener);
        tvCurrentWifi = findView(R.id.tv_current_wifi);
        tvSsid = findView(R.id.tv_ssid);
        etPwd = findView(R.id.et_pwd);
        // Shows each name in the tv_title view of the item_wifi row layout.
        adapter = new ArrayAdapter<>(this, R.layout.item_wifi, R.id.tv_title, names);
        ListView lvWifi = findView(R.id.lv_wifi);
        lvWifi.setAdapter(adapter);
        lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = wifis.get(position);
                tvSsid.setText(selected.ssid);
            }
        });
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        // Read once. The refresh and submit paths check it for null again because this method
        // returns early when it is missing.
        p2PTool = CloudCameraVideoActivity.p2PTool;
        if (p2PTool == null) {
            ToastUtil.showToast(this, R.string.str_connect_failure);
            return;
        }
        // Registered before any request is sent, so no reply arrives without a handler.
        p2PTool.setGetWifiCallBack(getWifiCallBack);
        p2PTool.setSetWifiCallBack(setWifiCallBack);
        DialogMaker.showProgressDialog(this, getString(R.string.str_searching));
        // The P2P calls run on the pool thread; their replies come back through the callbacks.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Asks for the current network first, then the list of visible networks.
                p2PTool.getDeviceWifiInformationReq(wifiInformationCallBack);
                p2PTool.GetDeviceWifiList();
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_refresh:
                    if (p2PTool != null) {
                        DialogMaker.showProgressDialog(CloudCameraWifiSettingActivity.this, getString(R.string.str_searching));
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Refresh asks only for the list; the current-network label is
                                // left as it was.
                                p2PTool.GetDeviceWifiList();
                            }
                        });
                    }
                    break;
                case R.id.btn_submit:
                    submit();
                    break;
            }
        }
    };

    private void submit() {
        // Hides the keyboard before any toast or progress dialog appears.
        showKeyboard(false);
        // A missing session shows the same "choose a Wi-Fi" message as a missing selection.
        if (selected == null || p2PTool == null) {
            ToastUtil.showToast(this, R.string.str_choose_wifi_tips);
            return;
        }
        final String pwd = etPwd.getEditableText().toString();
        // The camera keeps at most 31 bytes (a 32-byte field).
        if (pwd.length() > 31) {
            ToastUtil.showToast(this, R.string.str_wifi_password_31);
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // mode 1 as the add flow sends it; the SSID as the camera listed it.
                if (p2PTool.SetIPNCWifiInfo(selected.oldSSID, pwd, (byte) 1, selected.enctype, (byte) 0) < 0) {
                    DialogMaker.dismissProgressDialog();
                    // Toasts must be shown on the UI thread, not the pool thread this runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(CloudCameraWifiSettingActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
        });
    }

    private GetDeviceWifiInformationReqCallBack wifiInformationCallBack = new GetDeviceWifiInformationReqCallBack() {
        @Override
        public void getDeviceWifiInformationReqCallBack(int result, final int mode, int auth, final String ssid, String pwd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mode == WifiMode.AVIOTC_NETWORKING_WIFI) {
                        tvCurrentWifi.setText(ssid);
                    } else if (mode == WifiMode.AVIOTC_NETWORKING_WIRED) {
                        tvCurrentWifi.setText(R.string.networking_connection);
                    } else if (mode == WifiMode.AVIOTC_NETWORKING_4G) {
                        tvCurrentWifi.setText(R.string.mobile_connection);
                    }
                }
            });
        }
    };

    private GetWifiCallBack getWifiCallBack = new GetWifiCallBack() {
        @Override
        public void wifiInfo(final List<St_SWifiAp> listWifi, boolean isEnd) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every reply replaces the whole list, whatever isEnd says.
                    DialogMaker.dismissProgressDialog();
                    wifis.clear();
                    names.clear();
                    for (St_SWifiAp ap : listWifi) {
                        // Empty SSIDs are skipped in both lists together, so positions stay
                        // aligned and no blank rows appear.
                        if (!TextUtils.isEmpty(ap.ssid)) {
                            wifis.add(ap);
                            names.add(ap.ssid);
                        }
                    }
                    // names is the adapter's own list, so notifying it redraws the rows.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    private SetWifiCallBack setWifiCallBack = new SetWifiCallBack() {
        @Override
        public void setWifiRes(final int result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogMaker.dismissProgressDialog();
                    // Any non-zero result counts as failure; the screen stays open so the user can
                    // retry.
                    if (result != 0) {
                        ToastUtil.showToast(CloudCameraWifiSettingActivity.this, R.string.set_fail);
                        return;
                    }
                    // Updates the device passed in, which is then handed back to the caller.
                    deviceDetailVo.setNetworkType(WifiMode.AVIOTC_NETWORKING_WIFI);
                    // The caller gets ssid, the name shown in the list, while the request sent
                    // oldSSID.
                    deviceDetailVo.setNetworkName(selected.ssid);
                    ToastUtil.showToast(CloudCameraWifiSettingActivity.this, R.string.successful_setup);
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    // The caller reads the new network name from this EXTRA_DATA.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    };
}
