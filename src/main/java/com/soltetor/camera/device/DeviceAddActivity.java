/*
 * Shows a list of device kinds the user can add and opens the matching setup screen when one is
 * tapped. onCreate fills the shared items list in initData, and then initView wraps that list in a
 * SelectionAdapter on the RecyclerView. Item clicks dispatch on the id stored in each row
 * template. Each time the screen starts, it switches Wi-Fi on if the active network is not Wi-Fi.
 * A location-permission result only produces a warning toast when the permission is denied.
 */
package com.soltetor.camera.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraConnectionTypeActivity;
import com.soltetor.camera.device.sound.activity.SoundAddActivity;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：添加设备
 */
public class DeviceAddActivity extends BaseActivity {
    private static final String TAG = "DeviceAddActivity";

    // 类型
    private final int TAG_HEAD = 1;
    /**
     * Ids stored in each SelectionTemplate, which the item click listener switches on, so a row's
     * id decides which screen it opens. Only TAG_SOUND and TAG_CLOU_CAMERA have cases there; rows
     * with other ids fall through to default and do nothing when tapped.
     */
    private final int TAG_SOUND = 2;
    private final int TAG_HUMIDIFIER = 3;
    private final int TAG_CAMERA = 4;
    //云摄像头
    private final int TAG_CLOU_CAMERA = 5;
    private final int TAG_CLOU_QR = 6;

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private SelectionAdapter selectionAdapter;
    /**
     * Backing list for the adapter. initData clears it before adding rows, so repeated calls
     * rebuild the list rather than append to it.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing instance in the task has the activities above it
     * removed and is reused instead of a new copy being stacked.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceAddActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private static LocationManager lm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);
        // initData must run first so items is already filled when initView builds the adapter
        // around it.
        initData();
        initView();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks the tapped row up by position in items and routes on its id. The sound entry
            // opens SoundAddActivity, and the cloud camera entry opens the connection-type chooser
            // with an empty string argument.
            switch (items.get(position).getId()) {
                case TAG_SOUND:
                    SoundAddActivity.start(DeviceAddActivity.this);
                    break;
                case TAG_CLOU_CAMERA:
                    CloudCameraConnectionTypeActivity.start(DeviceAddActivity.this, "");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_add_device);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = findView(R.id.device_recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        items.clear();
        // Rows in display order are separator, sound, line, camera, line, cloud camera, line, QR
        // entry, separator, with the line and separator templates placed between the device
        // entries.
        items.add(SelectionTemplate.makeSeperator());
        items.add(new SelectionTemplate(TAG_SOUND, getString(R.string.str_ai_sound), R.mipmap.ic_sound));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(TAG_CAMERA, getString(R.string.str_ai_camera), R.mipmap.ic_bg_camera));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(TAG_CLOU_CAMERA, getString(R.string.str_cloud_camera), R.mipmap.ic_cloud_camera));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(TAG_CLOU_QR, "二维码添加设备", R.mipmap.ic_cloud_camera));

        items.add(SelectionTemplate.makeSeperator());
    }

    /**
     * Request code that onRequestPermissionsResult compares against to recognise the location
     * permission answer.
     */
    private static final int LOCATION_CODE = 1;

    @Override
    protected void onStart() {
        // Runs before super.onStart every time the screen becomes visible. If the active network
        // is not Wi-Fi, Wi-Fi is switched on.
        if (!isWifi(this)) {
            toggleWiFi(true);
        }
        super.onStart();
    }

    /**
     * 判断当前网络是否为WiFi
     *
     * @param context
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as not
        // Wi-Fi. An active mobile connection also yields false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 打开或者关闭wifi
     */
    private void toggleWiFi(boolean status) {
        // Gets the Wi-Fi service from the application context. A status of true enables the radio
        // and false disables it.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(status);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_CODE:
                // An empty result array, as when the request is interrupted, is treated like a
                // denial, so both cases show the positioning prompt toast.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.positioning_prohibition_prompt), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
