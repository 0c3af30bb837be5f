/*
 * initData reads the device and cloud status from the intent, sets the tracked month to the
 * calendar's current one, requests the per-day counts, and selects today, which loads that day's
 * list. Two requests work independently: requestVideoCount fills dayCounts and the calendar marks,
 * and requestVideoList replaces videoList for the field day. showDayCount reads both day and
 * dayCounts, so it runs again after either one changes. selectorYear and selectorMonth only drive
 * the title, moving with the arrow buttons alongside the calendar's own scroll. A RESULT_OK from
 * the player under request code 17 reloads both the counts and the list.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.adapter.CloudCameraVideoHorizpntalRlAdapter;
import com.soltetor.camera.device.cloudcamera.bean.CloudHaveVideoDateBean;
import com.soltetor.camera.device.cloudcamera.bean.CloudHistoryPlayBackBean;
import com.soltetor.camera.device.cloudcamera.bean.CloudSaveStatusBean;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * All cloud recordings of a device, by day: a calendar marks the days that have recordings (with
 * their count) and the picked day's recordings are listed. A tap plays one in the cloud player.
 */
public class CloudCameraAllVideoActivity extends BaseActivity {

    /**
     * Read from the intent; only its device number is sent with the requests.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * Read from the intent; its recordTime goes with every list request.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;

    private CalendarView wCalendar;
    private TextView wTvCalenderTitle;
    private TextView wTvDay;
    private TextView wTvVideoNull;
    /**
     * Grid adapter over videoList. The list object itself is shared, so it is cleared and refilled
     * in place and then notified, never replaced.
     */
    private CloudCameraVideoHorizpntalRlAdapter adapter;
    private final List<CloudHistoryPlayBackBean> videoList = new ArrayList<>();
    /** Recordings per day, keyed "yyyy-MM-dd". */
    private final Map<String, Integer> dayCounts = new HashMap<>();
    /**
     * With selectorMonth, the month shown in the title; the month runs 1 to 12 and the arrow
     * handlers roll it over into the year.
     */
    private int selectorYear;
    private int selectorMonth;
    /** The picked day, "yyyy-MM-dd". */
    private String day;

    /** type: "0" from the cloud camera, "1" from the card camera; both play in the same player. */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, CloudSaveStatusBean cloudSaveStatusBean, String type) {
        // Both EXTRA_DATA and CLOUD_STATUS_DATA are needed, since initData reads them and every
        // later request uses them.
        Intent intent = new Intent(context, CloudCameraAllVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.putExtra("CLOUD_STATUS_DATA", cloudSaveStatusBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_all_video);
        initView();
        initData();
    }

    @Override
    public void initView() {
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        findView(R.id.tv_calender_previous).setOnClickListener(onClickListener);
        findView(R.id.tv_calender_next).setOnClickListener(onClickListener);
        wTvCalenderTitle = findView(R.id.tv_calender_title);
        wTvDay = findView(R.id.tv_day);
        wTvVideoNull = findView(R.id.tv_video_null);
        wCalendar = findView(R.id.calendar);
        wCalendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // The year, month and day come 1-based from the calendar, matching the
                // "yyyy-MM-dd" key form, and every selection reloads the list.
                selectDay(calendar.getYear(), calendar.getMonth(), calendar.getDay());
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CloudCameraVideoHorizpntalRlAdapter(this, videoList);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Request code 17 marks the player, so onActivityResult can reload after a
                // deletion there.
                CloudCameraCloudVideoPlayActivity.start(CloudCameraAllVideoActivity.this, videoList.get(position), getString(R.string.cloud_video_play), 17);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        mCloudSaveStatusData = (CloudSaveStatusBean) getIntent().getSerializableExtra("CLOUD_STATUS_DATA");
        // The title starts at the calendar's current month.
        selectorYear = wCalendar.getCurYear();
        selectorMonth = wCalendar.getCurMonth();
        showMonth();
        // The count and list requests go out together. Whichever answers first, showDayCount runs
        // again when the counts arrive, so the header ends up with the picked day's total.
        requestVideoCount();
        selectDay(wCalendar.getCurYear(), wCalendar.getCurMonth(), wCalendar.getCurDay());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17: a recording was deleted in the player.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            // Both are reloaded because a deletion changes a day's count as well as the picked
            // day's list.
            requestVideoCount();
            requestVideoList();
        }
    }

    private void showMonth() {
        // The month is zero-padded: month 3 shows as the year followed by "-03".
        wTvCalenderTitle.setText(String.format(Locale.ROOT, "%d-%02d", selectorYear, selectorMonth));
    }

    private void selectDay(int year, int month, int dayOfMonth) {
        // Built in the same "yyyy-MM-dd" shape as the server's day strings, so it can look up
        // dayCounts directly.
        day = String.format(Locale.ROOT, "%d-%02d-%02d", year, month, dayOfMonth);
        showDayCount();
        requestVideoList();
    }

    private void showDayCount() {
        Integer count = dayCounts.get(day);
        // A day missing from the map shows a count of 0.
        wTvDay.setText(getString(R.string.all_video_day_count, day, count == null ? 0 : count));
    }

    public void requestVideoCount() {
        RequestDataBase base = new RequestDataBase(this);
        base.put("deviceNo", deviceDetailVo.getDeviceNo());
        HttpUtil.getInstance().post(Urls.CLOUD_VIDEO_COUNT, base, new TypeToken<BaseVo<ArrayList<CloudHaveVideoDateBean>>>() {
        }.getType(), new HttpCallback<BaseVo<ArrayList<CloudHaveVideoDateBean>>>() {
            @Override
            public void onSuccess(String url, BaseVo<ArrayList<CloudHaveVideoDateBean>> vo) {
                // Only a 200 with a non-null result replaces the counts; otherwise the previous
                // counts and marks stay.
                if (200 == vo.getCode() && vo.getResult() != null) {
                    // Cleared first so that days no longer in the answer lose their count.
                    dayCounts.clear();
                    Map<String, Calendar> map = new HashMap<>();
                    for (CloudHaveVideoDateBean bean : vo.getResult()) {
                        dayCounts.put(bean.getDay(), bean.getCount());
                        Calendar calendar = new Calendar();
                        // The day string is cut at fixed positions, so it must be "yyyy-MM-dd":
                        // characters 0-3 are the year, 5-6 the month, and 8-9 the day.
                        calendar.setYear(Integer.parseInt(bean.getDay().substring(0, 4)));
                        calendar.setMonth(Integer.parseInt(bean.getDay().substring(5, 7)));
                        calendar.setDay(Integer.parseInt(bean.getDay().substring(8, 10)));
                        // A fully opaque marker color, with the day's count as the marker text.
                        calendar.setSchemeColor(0xFF40db25);
                        calendar.setScheme(String.valueOf(bean.getCount()));
                        map.put(calendar.toString(), calendar);
                    }
                    wCalendar.setSchemeDate(map);
                    // Refreshes the header, since the picked day's count may have changed.
                    showDayCount();
                }
            }

            @Override
            public void onError(String url, Exception e) {
                ToastUtil.showToast(CloudCameraAllVideoActivity.this, R.string.str_phone_connection_failed);
            }
        });
    }

    public void requestVideoList() {
        // The dialog is dismissed in both callbacks below.
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        RequestDataBase base = new RequestDataBase(this);
        base.put("deviceNo", deviceDetailVo.getDeviceNo());
        // yyyyMMdd, as the live screens' strips send it.
        base.put("startTime", day.replace("-", ""));
        base.put("recordTime", mCloudSaveStatusData.getRecordTime());
        HttpUtil.getInstance().post(Urls.CLOUD_ALL_PLAYBACK_LIST, base, new TypeToken<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
        }.getType(), new HttpCallback<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(String url, BaseVo<ArrayList<CloudHistoryPlayBackBean>> vo) {
                DialogMaker.dismissProgressDialog();
                // On a non-200 code the previous list stays on screen while the header already
                // names the new day.
                if (200 == vo.getCode()) {
                    videoList.clear();
                    if (vo.getResult() != null) {
                        videoList.addAll(vo.getResult());
                    }
                    adapter.notifyDataSetChanged();
                    // The empty-list text also shows when the server sends a null result, because
                    // the list was cleared first.
                    wTvVideoNull.setVisibility(videoList.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    ToastUtil.showToast(CloudCameraAllVideoActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraAllVideoActivity.this, R.string.str_phone_connection_failed);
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
                case R.id.tv_calender_previous:
                    // Before the title changes the month steps back, and from month 1 it rolls to
                    // month 12 of the previous year.
                    wCalendar.scrollToPre(true);
                    selectorMonth--;
                    if (selectorMonth == 0) {
                        selectorYear--;
                        selectorMonth = 12;
                    }
                    showMonth();
                    break;
                case R.id.tv_calender_next:
                    // Before the title changes the month steps forward, and from month 12 it rolls
                    // to month 1 of the next year.
                    wCalendar.scrollToNext(true);
                    selectorMonth++;
                    if (selectorMonth == 13) {
                        selectorYear++;
                        selectorMonth = 1;
                    }
                    showMonth();
                    break;
                default:
                    break;
            }
        }
    };
}
