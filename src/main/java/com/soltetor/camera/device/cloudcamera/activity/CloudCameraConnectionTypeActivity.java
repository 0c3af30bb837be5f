/*
 * Lists the ways a cloud camera can be added and sends the user to the flow for the chosen one.
 * initData fills the shared items list before initView hands that list to the adapter, so the rows
 * exist when the list is first drawn. A tap reads the row's id, not its position, to pick the
 * flow. Type 1 opens the generic add screen. Every other type goes to CloudCameraSetoutActivity
 * with the device type and the config type as a string.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.CameraAddActivity;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks how the cloud camera joins the network: the row id is the config type ("1" hotspot,
 * "2" SmartConfig, "3" the phone scans the device QR, "4" the device scans a Wi-Fi QR).
 */
public class CloudCameraConnectionTypeActivity extends BaseActivity {

    /**
     * The device type from the caller, passed on unchanged to the setup screen.
     */
    private String mDeviceType;

    /**
     * All rows in display order, separators and divider lines included. The adapter and the click
     * listener share this list, so a click position indexes it directly.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    public static void start(Context context, String deviceType) {
        Intent intent = new Intent(context, CloudCameraConnectionTypeActivity.class);
        intent.putExtra("DEVICE_TYPE", deviceType);
        // CLEAR_TOP with SINGLE_TOP brings back an instance already on the back stack instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_connection_type);
        // Must run before initView, which builds the adapter over this list.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.add_smart_camera);
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        SelectionAdapter adapter = new SelectionAdapter(this, items);
        adapter.setOnItemClickListener(onItemClickListener);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        mDeviceType = getIntent().getStringExtra("DEVICE_TYPE");
        // Rows appear as SmartConfig, device QR, Wi-Fi QR, then hotspot. Each row's id, not its
        // place, decides the flow, so rows can be reordered freely.
        items.add(SelectionTemplate.makeSeperator());
        items.add(new SelectionTemplate(2, getString(R.string.str_config_type_smart), 0));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(3, getString(R.string.lbl_scan_the_qr_code_on_the_camera), 0));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(4, getString(R.string.str_config_type_qr), 0));
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(1, getString(R.string.str_config_type_ap), 0));
        items.add(SelectionTemplate.makeSeperator());
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position counts separator and line rows too, because they sit in the same list
            // the adapter shows.
            int configType = items.get(position).getId();
            if (configType == 1) {
                // The hotspot flow uses the generic add screen with an empty first argument and
                // type "1"; the device type is not passed.
                CameraAddActivity.start(CloudCameraConnectionTypeActivity.this, "", "1");
            } else {
                // The numeric id becomes the config type string, for example SmartConfig's 2
                // becomes "2".
                CloudCameraSetoutActivity.start(CloudCameraConnectionTypeActivity.this, mDeviceType, String.valueOf(configType));
            }
        }
    };
}
