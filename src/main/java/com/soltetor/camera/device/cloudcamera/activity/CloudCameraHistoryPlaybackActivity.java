/*
 * Lets the user browse a camera's cloud recordings one day at a time. initData builds one tab per
 * stored day, each tagged with its date as yyyyMMdd. Choosing a tab stores that tag in date, and
 * requestVideoList then posts the device number, date and recordTime to the playback URL. A
 * code-200 reply refills videoList in place, and that list is the one the three-column grid
 * adapter shows. A tap opens the player with request code 17, and an OK result from it reloads the
 * day. Both the title-bar back and system back return RESULT_OK with the device.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.adapter.CloudCameraVideoHorizpntalRlAdapter;
import com.soltetor.camera.device.cloudcamera.bean.CloudHistoryPlayBackBean;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Quick playback: one tab per day the cloud keeps recordings (recordTime days, today first) and
 * the recordings of the chosen day; a tap plays one in the cloud player. Back
 * returns RESULT_OK with the device in EXTRA_DATA.
 */
public class CloudCameraHistoryPlaybackActivity extends BaseActivity {

    /**
     * Read from the intent; its device number goes into every request and the whole object goes
     * back to the caller.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * Number of day tabs to build. Zero gives no tabs and no initial request.
     */
    private int recordTime;
    /**
     * Label shown only when the loaded day has no recordings.
     */
    private TextView wTvVideoNull;
    private CloudCameraVideoHorizpntalRlAdapter adapter;
    /**
     * The same list instance the adapter holds. It is cleared and refilled, never replaced, so
     * notifyDataSetChanged sees the new rows.
     */
    private final List<CloudHistoryPlayBackBean> videoList = new ArrayList<>();
    /** The chosen day, yyyyMMdd. */
    private String date;

    /**
     * deviceVo is the caller's device tile; deviceDetailVo already names the device, so it is not
     * passed on.
     */
    public static void start(Activity activity, DeviceDetailVo deviceDetailVo, DeviceVo deviceVo, int recordTime, int requestCode) {
        Intent intent = new Intent(activity, CloudCameraHistoryPlaybackActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.putExtra("RECORD_TIME", recordTime);
        // The caller's requestCode comes back with the result that onBackPressed sets.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_history_playback);
        // The adapter must exist before initData, because initData can start a request whose
        // callback notifies it.
        initView();
        initData();
    }

    @Override
    public void initView() {
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the title-bar back returns the same result as the
                // system back.
                onBackPressed();
            }
        });
        wTvVideoNull = findView(R.id.tv_video_null);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        // Three recordings per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CloudCameraVideoHorizpntalRlAdapter(this, videoList);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 17 is the one onActivityResult checks to reload after a deletion.
                CloudCameraCloudVideoPlayActivity.start(CloudCameraHistoryPlaybackActivity.this, videoList.get(position), getString(R.string.cloud_video_play), 17);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        recordTime = getIntent().getIntExtra("RECORD_TIME", 0);
        TabLayout tabLayout = findView(R.id.tab_days);
        // Locale.ROOT keeps the tag digits ASCII in any phone language, since the tag is sent to
        // the server as is.
        SimpleDateFormat tagFormat = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        SimpleDateFormat textFormat = new SimpleDateFormat("MM-dd", Locale.ROOT);
        // Starts at now and moves back one day per tab. For example, recordTime 3 gives today,
        // yesterday and the day before, with today labelled by the "today" string.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < recordTime; i++) {
            tabLayout.addTab(tabLayout.newTab().setTag(tagFormat.format(calendar.getTime()))
                    .setText(i == 0 ? getString(R.string.str_today) : textFormat.format(calendar.getTime())));
            // Calendar.add rolls over month and year ends, so the day before the 1st is the last
            // day of the previous month.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Added after the tabs, so the automatic selection of the first tab fires no request; the
        // block below loads that day instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                date = (String) tab.getTag();
                requestVideoList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the tab already chosen does not reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (recordTime > 0) {
            // getTabAt(0) is non-null here because at least one tab was added.
            date = (String) tabLayout.getTabAt(0).getTag();
            requestVideoList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17: a recording was deleted in the player.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            requestVideoList();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK with the device, whether or not anything changed.
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void requestVideoList() {
        // Dismissed in both onSuccess and onError.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        RequestDataBase base = new RequestDataBase(this);
        base.put("deviceNo", deviceDetailVo.getDeviceNo());
        base.put("startTime", date);
        // The day count is sent alongside the chosen day.
        base.put("recordTime", recordTime);
        HttpUtil.getInstance().post(Urls.CLOUD_HISTORY_PLAY_BACK, base, new TypeToken<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
        }.getType(), new HttpCallback<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(String url, BaseVo<ArrayList<CloudHistoryPlayBackBean>> vo) {
                DialogMaker.dismissProgressDialog();
                // Only code 200 replaces the list. Any other code shows the server's message and
                // keeps the old rows.
                if (200 == vo.getCode()) {
                    videoList.clear();
                    // A null result is treated as an empty day, which shows the empty label.
                    if (vo.getResult() != null) {
                        videoList.addAll(vo.getResult());
                    }
                    adapter.notifyDataSetChanged();
                    wTvVideoNull.setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    ToastUtil.showToast(CloudCameraHistoryPlaybackActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                // A failed request leaves the current list unchanged.
                ToastUtil.showToast(CloudCameraHistoryPlaybackActivity.this, R.string.str_phone_connection_failed);
            }
        });
    }
}
