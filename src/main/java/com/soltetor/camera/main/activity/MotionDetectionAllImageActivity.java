/*
 * Shows a paged list of detection image messages for the signed-in user, either for one device
 * passed in the launch intent or across all devices, with a device filter, a day filter and a
 * multi-select delete mode. onCreate records today's date, initView binds views and listeners, and
 * initData starts the calendar-marker, mark-read and device-list requests before loading page 1.
 * Every list reload goes through requestMotionDetectionListData, which reads the shared page,
 * lastId, startTime, event and device fields, so callers set page and filters first. Edit mode,
 * toggled by the right title button, locks refresh, paging and both filters until it is cancelled
 * or a batch delete succeeds.
 */
package com.soltetor.camera.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.bean.CloudHaveVideoDateBean;
import com.soltetor.camera.device.cloudcamera.bean.CloudHistoryPlayBackBean;
import com.soltetor.camera.device.cloudcamera.bean.CloudSaveStatusBean;
import com.soltetor.camera.device.sound.activity.SnapshotLocalActivity;
import com.soltetor.camera.device.sound.bean.Snapshot;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.main.adapter.DetectionAllImageAdapter;
import com.soltetor.camera.main.adapter.RlSearchDeviceAdapter;
import com.soltetor.camera.main.been.MotionDetectionVideoBean;
import com.soltetor.camera.main.model.MsgUnreadVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseListVo;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MotionDetectionAllImageActivity extends BaseActivity {
    /**
     * The selected state of this button is the edit-mode flag: selected means edit mode is on, and
     * its text switches between the modify and cancel strings to match.
     */
    private TextView wTvRight;
    /**
     * Selected means every loaded item was checked by the select-all button; its text flips
     * between the all and not-all strings.
     */
    private TextView wSelectorAll;
    private ImageView wImDelete;

    private RelativeLayout wLyDelete;
    private LinearLayout wLyCalenderTitle;
    private TextView wTvCalenderTitle;
    /**
     * Overlay panel holding the device list; it is shown and hidden by the device filter header
     * and hidden by any touch on itself.
     */
    private LinearLayout wLyListSearch;

    private TextView wTvTiemFilter;
    private RecyclerView wListSearchDevice;
    private RelativeLayout wRlNoMsg;
    private TextView wTvVideoNull;

    private RlSearchDeviceAdapter rlSearchDeviceAdapter;
    private TextView wTvDeviceFilter;

    private CalendarView wCalendar;
    private ImageView wImCalenderPrevious, wImCalenderNext;
    private LinearLayout wLyDeviceFilter, wLyCalendar;
    private ImageView wImFilterTiemTitle, wImFilterDeviceTitle;

    /**
     * Year and month shown in the calendar header. The arrow handlers keep them in step with the
     * calendar, wrapping month 12 to 1 and 1 to 12.
     */
    private int selectorYear;
    private int selectorMonth;
    /**
     * Backing list of the image adapter. It is changed in place through clear, addAll and
     * removeAll, each followed by notifyDataSetChanged.
     */
    List<MotionDetectionVideoBean> motionDetectionVideolists = new ArrayList<>();
    private DetectionAllImageAdapter adapter;
    /**
     * Items picked for a batch delete. It is rebuilt on each delete tap and removed from the list
     * only after the server confirms the batch delete.
     */
    private List<MotionDetectionVideoBean> removeMsg = new ArrayList<>();
    /**
     * Device filter entries. loadDataDevice puts a local "all" placeholder first and appends
     * server devices after it, so a size above 1 means at least one real device.
     */
    List<DeviceVo> deviceDataLists = new ArrayList<>();
    /**
     * When non-null, the list is fixed to this device: its number overrides mdeviceNo in requests
     * and the device filter stays disabled.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * Today as yyyyMMdd. A picked calendar day in the same format is compared with it to decide
     * whether the time filter reads "today".
     */
    private String currentDate;
    private String date;
    /**
     * Tracks the calendar header position relative to the start month, starting at 1. Previous is
     * hidden at 0 and next at 2, so the arrows reach one month before and one month after the
     * start month.
     */
    private int clickTag = 1;
    /**
     * One listener serves every clickable header and button; it dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    finish();

                    break;
                case R.id.tv_right:
                    // Leaving edit mode: items lose their edit marks, and refresh, paging and the
                    // filters are turned back on.
                    if (wTvRight.isSelected()) {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(false);
                        }
                        wTvRight.setSelected(false);
                        refreshLayout.setEnableRefresh(true);
                        // Load-more is restored from the last server response rather than forced
                        // on, so a short last page keeps it off.
                        refreshLayout.setEnableLoadMore(enableLoadMore);
                        // The device filter is re-enabled only when no device is fixed and the
                        // list has the placeholder plus at least one device.
                        if (deviceDetailVo == null && deviceDataLists.size() > 1) {
                            wLyDeviceFilter.setEnabled(true);
                            wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_373737));
                        } else {
                            wLyDeviceFilter.setEnabled(false);
                        }
                        wLyCalenderTitle.setEnabled(true);
                        wTvTiemFilter.setTextColor(getResources().getColor(R.color.color_373737));
                        wTvRight.setText(getString(R.string.str_modify));
                        wLyDelete.setVisibility(View.GONE);
                    } else {
                        // Entering edit mode: every item shows its checkbox unchecked,
                        // pull-refresh and load-more are disabled, and both filter panels are
                        // closed with their headers disabled.
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(true);
                            motionDetectionVideolists.get(i).setChecked(false);
                        }
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadMore(false);
                        wLyDeviceFilter.setEnabled(false);
                        wLyCalenderTitle.setEnabled(false);
                        wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
                        wTvTiemFilter.setTextColor(getResources().getColor(R.color.color_666666));
                        wLyDelete.setVisibility(View.VISIBLE);
                        wTvRight.setText(getString(R.string.str_cancel));
                        wTvRight.setSelected(true);
                        wLyListSearch.setVisibility(View.GONE);
                        wImFilterDeviceTitle.setSelected(false);
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.tv_selector_all:
                    // Select-all toggle: it checks or unchecks every loaded item, not only the
                    // visible rows.
                    if (wSelectorAll.isSelected()) {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setChecked(false);
                        }
                        wSelectorAll.setText(getString(R.string.str_all));
                        wSelectorAll.setSelected(false);
                    } else {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setChecked(true);
                        }
                        wSelectorAll.setText(getString(R.string.str_not_all));
                        wSelectorAll.setSelected(true);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // A tap on the calendar container outside the calendar itself closes the panel.
                case R.id.ly_calendar:
                    wLyCalenderTitle.setSelected(false);
                    wLyCalendar.setVisibility(View.GONE);
                    break;
                case R.id.ly_calendar_title:
                    if (wLyCalenderTitle.isSelected()) {
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                    } else {
                        // mNewState 0 is RecyclerView.SCROLL_STATE_IDLE. The calendar opens only
                        // while the list is not scrolling; otherwise a toast asks the user to
                        // wait.
                        if (mNewState == 0) {
                            wLyCalenderTitle.setSelected(true);
                            wImFilterTiemTitle.setSelected(true);
                            wLyCalendar.setVisibility(View.VISIBLE);
                            // Limits selectable days from the fixed lower bound in the call up to
                            // the calendar's current day, so future days cannot be picked.
                            wCalendar.setSelectCalendarRange(2010, 1, 1, wCalendar.getCurYear(), wCalendar.getCurMonth(), wCalendar.getCurDay());
                            wLyListSearch.setVisibility(View.GONE);
                            wImFilterDeviceTitle.setSelected(false);
                        } else {
                            ToastUtil.showToast(MotionDetectionAllImageActivity.this, getString(R.string.sliding_prompt));
                        }

                    }
                    break;
                case R.id.ly_device_filter:
                    // The two filter panels are exclusive: opening the device list closes the
                    // calendar and clears its header state.
                    if (wLyListSearch.getVisibility() == View.VISIBLE) {
                        wLyListSearch.setVisibility(View.GONE);
                        wImFilterDeviceTitle.setSelected(false);
                    } else {
                        wLyListSearch.setVisibility(View.VISIBLE);
                        wImFilterDeviceTitle.setSelected(true);
                        wLyCalenderTitle.setSelected(false);
                        wImFilterTiemTitle.setSelected(false);
                        wLyCalendar.setVisibility(View.GONE);
                    }

                    break;
                case R.id.im_delete:
                    // Gathers the server ids of all checked items into the JSON array sent to
                    // dels. removeMsg is reset first so picks from an earlier tap are not reused.
                    JSONArray ids = new JSONArray();
                    removeMsg = new ArrayList<>();
                    for (MotionDetectionVideoBean data : motionDetectionVideolists) {
                        if (data.isChecked()) {
                            ids.put(data.getTid());
                            removeMsg.add(data);
                        }
                    }
                    // With nothing checked, a toast is shown and no dialog opens.
                    if (ids.length() > 0) {
                        showDelDialog(ids);
                    } else {
                        ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_no_data);
                    }

                    break;

                // Example: header at month 1 of year Y. Pressing previous gives month 0, which
                // wraps to month 12 of Y-1, and clickTag drops from 1 to 0, which hides the
                // previous arrow.
                case R.id.im_calender_previous:
                    wCalendar.scrollToPre(true);
                    selectorMonth = selectorMonth - 1;
                    if (selectorMonth == 0) {
                        selectorYear = selectorYear - 1;
                        selectorMonth = 12;
                    }
                    wTvCalenderTitle.setText(selectorYear + getString(R.string.calendar_year) + selectorMonth + getString(R.string.calendar_month));
                    clickTag--;
                    if (clickTag == 0) {
                        wImCalenderPrevious.setVisibility(View.GONE);
                    }
                    wImCalenderNext.setVisibility(View.VISIBLE);
                    break;
                // Example: header at month 12 of year Y. Pressing next gives 13, which wraps to
                // month 1 of Y+1. The previous arrow is shown again because a step back is now
                // possible.
                case R.id.im_calender_next:
                    wCalendar.scrollToNext(true);
                    selectorMonth = selectorMonth + 1;
                    if (selectorMonth == 13) {
                        selectorYear = selectorYear + 1;
                        selectorMonth = 1;
                    }
                    wTvCalenderTitle.setText(selectorYear + getString(R.string.calendar_year) + selectorMonth + getString(R.string.calendar_month));
                    clickTag++;
                    if (clickTag == 2) {
                        wImCalenderNext.setVisibility(View.GONE);
                    }
                    wImCalenderPrevious.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Day filter sent as startTime in yyyy-MM-dd form. It is left out of the request when null or
     * empty.
     */
    private String startTime;
    /**
     * One-based page number. Every full reload sets it to 1 before calling the request, and
     * load-more increments it.
     */
    private int page = 1;
    /**
     * Device number picked in the device filter. It is null until an entry is picked.
     */
    private String mdeviceNo;

    /**
     * Last scroll state reported by the image list, read before the calendar may open.
     */
    private int mNewState;
    private RefreshLayout refreshLayout;
    /**
     * True only when the last response returned a full page of 10 items. It is remembered so that
     * leaving edit mode can restore load-more correctly.
     */
    private boolean enableLoadMore;
    /**
     * Event type from the launch intent. It selects the title, and the list request sends it only
     * when it equals "3".
     */
    private String event;
    private List<CloudHistoryPlayBackBean> mCloudVideoDataList = new ArrayList<>();
    private String oldDeviceNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_detection_all_image);
        // Formats the current time as yyyyMMdd in the default time zone, the same layout that
        // onCalendarSelect builds for the picked day.
        currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        date = currentDate;
        initView();
    }
    private CloudSaveStatusBean mCloudSaveStatusData;
    /**
     * Binds the title bar, the two filter headers, the calendar, the delete bar and both lists,
     * and wires pull-refresh, load-more, scroll tracking and the overlay touch handler before
     * handing off to initData.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        ((TextView)findViewById(R.id.tv_left)).setOnClickListener(onClickListener);
        wTvRight=findViewById(R.id.tv_right);
        wTvRight.setVisibility(View.VISIBLE);
        wTvRight.setText(getString(R.string.str_modify));
        wTvRight.setOnClickListener(onClickListener);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        // The EVENT extra must be present, as start() supplies it. "2" and "3" each pick a title
        // string, and any other value keeps the layout's title.
        event = getIntent().getStringExtra("EVENT");
        if(event.equals("2")){

            tvTitle.setText(getString(R.string.str_motion_detection));
        }else if(event.equals("3")){
            tvTitle.setText(getString(R.string.hunman_detection_contetext1));
        }

        // Device passed by start(). It is null when the screen is opened for all devices.
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        mCloudSaveStatusData = (CloudSaveStatusBean) getIntent().getSerializableExtra("CLOUD_STATUS_DATA");
        wLyDeviceFilter = (LinearLayout)findViewById(R.id.ly_device_filter);
        wLyDeviceFilter.setOnClickListener(onClickListener);
        wTvDeviceFilter = (TextView)findViewById(R.id.tv_device_filter);
        wLyListSearch =  (LinearLayout)findViewById(R.id.ly_list_search);
        wTvTiemFilter = (TextView)findViewById(R.id.tv_tiem_filter);
        wTvVideoNull = (TextView)findViewById(R.id.tv_video_null);
        wLyCalendar = (LinearLayout)findViewById(R.id.ly_calendar);
        wLyCalendar.setOnClickListener(onClickListener);
        wLyCalenderTitle =  (LinearLayout)findViewById(R.id.ly_calendar_title);
        wLyCalenderTitle.setOnClickListener(onClickListener);
        wCalendar = (CalendarView)findViewById(R.id.calendar);
        wImCalenderPrevious = (ImageView)findViewById(R.id.im_calender_previous);
        wImCalenderPrevious.setOnClickListener(onClickListener);
        wTvCalenderTitle = (TextView)findViewById(R.id.tv_calender_title);
        wImCalenderNext = (ImageView)findViewById(R.id.im_calender_next);
        wImFilterTiemTitle = (ImageView)findViewById(R.id.im_filter_tiem_title);
        wImFilterDeviceTitle = (ImageView)findViewById(R.id.im_filter_device_title);
        wLyDelete =  (RelativeLayout)findViewById(R.id.ly_delete);
        wSelectorAll =  (TextView)findViewById(R.id.tv_selector_all);
        wImDelete = (ImageView)findViewById(R.id.im_delete);
        wImDelete.setOnClickListener(onClickListener);
        wSelectorAll.setOnClickListener(onClickListener);
        wImCalenderNext.setOnClickListener(onClickListener);

        RecyclerView recyclerView=findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new DetectionAllImageAdapter(this,motionDetectionVideolists);
        recyclerView.setAdapter(adapter);

        wRlNoMsg = (RelativeLayout)findViewById(R.id.rl_no_msg);
        wListSearchDevice = (RecyclerView)findViewById(R.id.list_search_device);
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.color_e2e2e2, R.color.white);
        // Pull-refresh reloads from page 1 and passes the layout, so the callback ends the header
        // animation instead of dismissing a progress dialog.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                requestMotionDetectionListData(refreshlayout);
            }
        });
        // Load-more asks for the next page. On a network error the callback steps page back so the
        // same page is asked for again.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                page++;
                requestMotionDetectionListData(refreshlayout);
            }
        });

        // Stores each scroll state change so the calendar header can refuse to open mid-scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mNewState = newState;
            }

        });
        // Any touch on the overlay closes it and returns true, so the touch does not reach views
        // underneath.
        wLyListSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                wLyListSearch.setVisibility(View.GONE);
                wImFilterDeviceTitle.setSelected(false);
                return true;
            }
        });
        initData();
    }
    /**
     * Starts the calendar-marker request, the mark-read chain and, without a fixed device, the
     * device-list request. It then attaches the item, filter and calendar listeners, sets the
     * header month and time filter to today, and loads page 1.
     */
    @Override
    public void initData() {
        requestHaveImageDate();
        messagAllRead();

        if (deviceDetailVo == null) {//如果不是某个摄像头进来请求摄像头数据
            loadDataDevice();
        }
        rlSearchDeviceAdapter = new RlSearchDeviceAdapter(this, deviceDataLists);
        wListSearchDevice.setLayoutManager(new GridLayoutManager(this, 1));
        wListSearchDevice.setAdapter(rlSearchDeviceAdapter);
        // Checkbox tap in edit mode: flips the checked state of that one item and redraws the
        // list.
        adapter.setOnItemSelectorClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (motionDetectionVideolists.get(position).isChecked()) {
                    motionDetectionVideolists.get(position).setChecked(false);
                } else {
                    motionDetectionVideolists.get(position).setChecked(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Hands every loaded item to the viewer, not only the tapped one.
                    // clickedPosition is the index whose tid matches the tapped item's tid and
                    // stays 0 if none matches.
                    ArrayList<Snapshot> clickedList = new ArrayList<>();
                    int clickedPosition = 0;
                    for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                         MotionDetectionVideoBean snapshot = motionDetectionVideolists.get(i);

                         if (snapshot.getTid() == motionDetectionVideolists.get(position).getTid()) {
                              clickedPosition = i;
                         }
                         Snapshot s=new Snapshot();
                         // createDate is divided by 1000 with integer division, so a value of
                         // 1234567 becomes the string "1234".
                         s.setDateTime(snapshot.getCreateDate()/1000+"");
                         s.setUid(null);
                         s.setFileName(null);
                         s.setPath(snapshot.getAttach());
                         s.setTid(snapshot.getTid());
                         s.setRemark(snapshot.getRemark());
                         clickedList.add(s);

                    }
                    // Request code 16 is the value onActivityResult checks to reload the list when
                    // the viewer returns RESULT_OK.
                    SnapshotLocalActivity.start(MotionDetectionAllImageActivity.this,clickedList, clickedPosition,1, 16);
            }
        });
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press asks for confirmation, then deletes that single message by tid
                // through messageDel, which reloads the whole list on success.
                new android.support.v7.app.AlertDialog.Builder(MotionDetectionAllImageActivity.this)
                        .setTitle(R.string.str_tip)
                        .setMessage(getString(R.string.str_del_all_image))
                        .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                messageDel(motionDetectionVideolists.get(position).getTid(),position);
                            }
                        }).setNegativeButton(R.string.str_cancel, null)
                        .show();
                return false;
            }
        });
        rlSearchDeviceAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembers the previous pick so that picking the same device again can skip the
                // reload.
                oldDeviceNo=mdeviceNo;
                wLyListSearch.setVisibility(View.GONE);
                for (int i = 0; i < deviceDataLists.size(); i++) {
                    deviceDataLists.get(i).setSelect(false);

                }
                // Keeps single selection: every entry is cleared before the tapped one is marked.
                deviceDataLists.get(position).setSelect(true);
                rlSearchDeviceAdapter.notifyDataSetChanged();
                wImFilterDeviceTitle.setSelected(false);
                mdeviceNo = deviceDataLists.get(position).getDeviceNo();

                // A repeated non-null device number returns early with no request. A null number
                // never matches, so picking the "all" entry again still reloads.
                if (mdeviceNo != null && mdeviceNo.equals(oldDeviceNo)) {
                    return;
                }
                // The placeholder entry gets no device number from loadDataDevice, so picking it
                // shows the all-device label and the request leaves deviceNo out.
                if (TextUtils.isEmpty(mdeviceNo)){
                    wTvDeviceFilter.setText(getString(R.string.str_all_device));
                }else {
                    wTvDeviceFilter.setText(deviceDataLists.get(position).getDeviceName());
                }
                page = 1;
                requestMotionDetectionListData(null);
            }
        });
        // Fixed row height for the day cells. Month swiping is turned off, so months change only
        // through the arrow buttons.
        wCalendar.setCalendarItemHeight(90);
        wCalendar.setMonthViewScrollable(false);
        wCalendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Zero-pads month and day to two digits: month 3 and day 7 become "03" and "07",
                // giving date Y0307 and startTime "Y-03-07".
                String month = calendar.getMonth() < 10 ? "0" + calendar.getMonth() : "" + calendar.getMonth();
                String day = calendar.getDay() < 10 ? "0" + calendar.getDay() : "" + calendar.getDay();
                date = calendar.getYear() + month + day;
                wLyCalendar.setVisibility(View.GONE);
                wLyCalenderTitle.setSelected(false);
                // Shows a progress dialog, sets the day filter, and reloads from page 1. The
                // request call shows its own dialog as well, because it is passed null.
                mCloudVideoDataList.clear();

                DialogMaker.showProgressDialog(MotionDetectionAllImageActivity.this, getString(R.string.str_video_loading_tips));
                if (currentDate.equals(date)) {
                    wTvTiemFilter.setText(R.string.str_today);
                } else {
                    wTvTiemFilter.setText(calendar.getYear() + "-" + month + "-" + day);
                }
                startTime=calendar.getYear() + "-" + month + "-" + day;
                page = 1;
                requestMotionDetectionListData(null);
            }
        });

        // The header starts at the calendar's current month, and selectorYear and selectorMonth
        // start there too, matching clickTag's starting value of 1.
        wTvCalenderTitle.setText(wCalendar.getCurYear() + getString(R.string.calendar_year)
                + wCalendar.getCurMonth() + getString(R.string.calendar_month));
        selectorYear = wCalendar.getCurYear();
        selectorMonth = wCalendar.getCurMonth();
        // For a fixed device, the filter shows that device's name greyed out, is disabled, and
        // loses its arrow icon.
        if (deviceDetailVo != null) {
            wTvDeviceFilter.setText(deviceDetailVo.getDeviceName());
            wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
            wLyDeviceFilter.setEnabled(false);
            wImFilterDeviceTitle.setVisibility(View.GONE);
        }
        // The first load filters on the current day, built from the raw integers with no padding,
        // so month 3 and day 7 give "Y-3-7".
        startTime=wCalendar.getCurYear() + "-" + wCalendar.getCurMonth() + "-" + wCalendar.getCurDay();
        page = 1;
        requestMotionDetectionListData(null);
    }

    /**
     * Launches this screen for one device, or for all devices when deviceDetailVo is null. The
     * event string becomes the EVENT extra that initView requires.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo, String event) {
        Intent intent = new Intent(context, MotionDetectionAllImageActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing instance of this screen
        // in the task and reuses that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.putExtra("EVENT", event);
        context.startActivity(intent);
    }

    /**
     * Posts one list request built from page, lastId, startTime, event and the device filter, then
     * on success either replaces (page 1) or extends the list. A non-null refreshlayout means the
     * call came from a pull gesture, and its animation is finished in the callback.
     */
    public void requestMotionDetectionListData(final RefreshLayout refreshlayout) {
        // Calls that do not come from a gesture show a blocking progress dialog instead; each
        // callback branch dismisses it.
        if(refreshlayout == null) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        }
        RequestDataBase base = new RequestDataBase(this);

        // Page 1 starts the cursor over: lastId goes back to 0 and is later set to the tid of the
        // last item received.
        if (page == 1) {
            lastId = 0;
        }

        if (!TextUtils.isEmpty(startTime)){
            base.put("startTime", startTime);
        }
        base.put("userId", AccountUtil.getInstance().getAccountInfo(this).getUserId());
        base.put("pageSize", 10);
        base.put("pageNo", page);
        base.put("lastId", lastId);
        // The event field is sent only for event "3", so the server applies its own default for
        // the other type.
        if("3".equals(event)){
            base.put("event",event);
        }
        base.put("type","3");
        base.put("pageSize",10);
        // A device fixed by the intent takes precedence over any number picked in the filter.
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            base.put("deviceNo",deviceDetailVo.getDeviceNo());
        } else if(!TextUtils.isEmpty(mdeviceNo)) {
            base.put("deviceNo", mdeviceNo);
        }

        Type type = new TypeToken<BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.vendor.example/api/message/list", base, type, new HttpCallback() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) result;
                if (200 == vo.getCode()) {

                    // Page 1 clears the old items only after a successful response, so a failed
                    // refresh keeps what was shown.
                    if (page == 1) {
                        motionDetectionVideolists.clear();
                        if(refreshlayout != null) {
                            refreshlayout.finishRefresh();
                        }
                    } else {
                        if(refreshlayout != null) {
                            refreshlayout.finishLoadMore();
                        }
                    }

                    // With code 200 but no result body, the list is not changed apart from the
                    // page-1 clear, and the server message is shown as a toast.
                    if (vo.getResult() != null) {
                        motionDetectionVideolists.addAll(((BaseListVo<List<MotionDetectionVideoBean>>) vo.getResult()).getResult());
                        if(((BaseListVo<List<MotionDetectionVideoBean>>) vo.getResult()).getResult().size() > 0){
                            // The last item's tid becomes the cursor for the next page. An empty
                            // page leaves lastId as it was and hides the edit button.
                            lastId = motionDetectionVideolists.get(motionDetectionVideolists.size()-1).getTid();
                            wTvRight.setVisibility(View.VISIBLE);
                        }else{
                            wTvRight.setVisibility(View.GONE);
                        }
                        // Fewer than the page size of 10 means no more data: 7 items turn
                        // load-more off, and exactly 10 leave it on.
                        if(((BaseListVo<List<MotionDetectionVideoBean>>) vo.getResult()).getResult().size() < 10){
                            enableLoadMore = false;
                        }else{
                            enableLoadMore = true;
                        }

                        if (motionDetectionVideolists.size() > 0) {
                            wRlNoMsg.setVisibility(View.GONE);
                        } else {
                            wRlNoMsg.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setEnableLoadMore(enableLoadMore);
                    } else {
                        ToastUtil.showToast(MotionDetectionAllImageActivity.this, vo.getMessage());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-200 code still ends any running refresh or load-more animation before
                    // the toast is shown.
                    if(refreshlayout != null) {
                        if (page == 1) {
                            refreshlayout.finishRefresh();
                        } else {
                            refreshlayout.finishLoadMore();
                        }
                    }
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                if(refreshlayout != null) {
                    if (page == 1) {
                        refreshlayout.finishRefresh();
                    } else {
                        refreshlayout.finishLoadMore();
                        // A failed load-more steps page back, so the next gesture asks for the
                        // same page again.
                        page--;
                    }
                }
                ToastUtil.showToast(MotionDetectionAllImageActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Fetches the days that have detection data, limited to the fixed device when there is one,
     * and marks each of them on the calendar.
     */
    public void requestHaveImageDate() {
        RequestDataBase base = new RequestDataBase(this);
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            base.put("deviceNo", deviceDetailVo.getDeviceNo());
        }
        Type type = new TypeToken<BaseVo<ArrayList<CloudHaveVideoDateBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.vendor.example/api/device/detection/count", base, type, new HttpCallback() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String url, Object result) {
                // Ends any running refresh animation after a delay of 1000 ms, reported as a
                // success.
                refreshLayout.finishRefresh(1000, true);
                BaseVo vo = (BaseVo) result;
                if (200 == vo.getCode()) {
                    Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
                    for (int i = 0; i < ((ArrayList<CloudHaveVideoDateBean>) vo.getResult()).size(); i++) {
                        // Reads each day string by fixed positions, so it needs the yyyy-MM-dd
                        // layout: "Y-03-07" gives year Y, month 3, day 7. A shorter or non-numeric
                        // string throws inside this callback.
                        int idxy = Integer.parseInt(((ArrayList<CloudHaveVideoDateBean>) vo.getResult()).get(i).getDay().substring(0, 4));
                        int idxm = Integer.parseInt(((ArrayList<CloudHaveVideoDateBean>) vo.getResult()).get(i).getDay().substring(5, 7));
                        int idxd = Integer.parseInt(((ArrayList<CloudHaveVideoDateBean>) vo.getResult()).get(i).getDay().substring(8, 10));
                        // The map key is the string form of a Calendar built with the same values,
                        // which is the key setSchemeDate uses to match days. The color is the mark
                        // color, and the scheme text is left empty.
                        map.put(getSchemeCalendar(idxy, idxm, idxd, 0xFF40db25, "").toString(),
                                getSchemeCalendar(idxy, idxm, idxd, 0xFF40db25, ""));
                    }
                    wCalendar.setSchemeDate(map);
                }
            }

            @Override
            public void onError(String url, Exception e) {
                ToastUtil.showToast(MotionDetectionAllImageActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Sends the ids gathered by the delete button in one batch request, then on success drops
     * those items locally and leaves edit mode.
     */
    private void dels(JSONArray ids) {
        DialogMaker.showProgressDialog(MotionDetectionAllImageActivity.this, getString(R.string.str_submitting));
        RequestDataBase base = new RequestDataBase(this);
        base.put("ids", ids);

        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.vendor.example/api/message/batch/delete", base, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) result;
                if (200 == vo.getCode()) {
                    // removeAll compares with MotionDetectionVideoBean's equals, removing the
                    // entries collected in removeMsg.
                    if (removeMsg != null)
                        motionDetectionVideolists.removeAll(removeMsg);
                    // If items remain, only their edit marks are cleared. If the list is now
                    // empty, page 1 is fetched again in case more items exist on the server.
                    if (motionDetectionVideolists.size() > 0) {
                        for (int i = 0; i < motionDetectionVideolists.size(); i++) {
                            motionDetectionVideolists.get(i).setEdit(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        page = 1;
                        requestMotionDetectionListData(null);
                    }
                    // Resets the title button, the select-all button, the delete bar, refresh,
                    // paging and the filters to the same non-edit state that cancelling edit mode
                    // gives.
                    wTvRight.setText(getString(R.string.str_modify));
                    wTvRight.setSelected(false);
                    wSelectorAll.setText(getString(R.string.str_all));
                    wSelectorAll.setSelected(false);
                    wLyDelete.setVisibility(View.GONE);
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableLoadMore(enableLoadMore);
                    if (deviceDetailVo == null && deviceDataLists.size() > 1) {
                        wLyDeviceFilter.setEnabled(true);
                        wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_373737));
                    } else {
                        wLyDeviceFilter.setEnabled(false);
                    }
                    wLyCalenderTitle.setEnabled(true);
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Rebuilds the device filter entries: a local "all" entry, selected by default, comes first,
     * and the user's devices are appended when the server answers.
     */
    private void loadDataDevice() {
        deviceDataLists.clear();
        DeviceVo deviceVo = new DeviceVo();
        deviceVo.setDeviceName(getString(R.string.str_all));
        deviceVo.setSelect(true);
        deviceDataLists.add(deviceVo);
        Type type = new TypeToken<BaseVo<List<DeviceVo>>>() {
        }.getType();
        HttpUtil.getInstance().get(String.format("https://api.vendor.example/api/device/user/%s", AccountUtil.getInstance().getAccountInfo(this).getUserId()), type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                BaseVo<List<DeviceVo>> vo = (BaseVo) result;
                List<DeviceVo> deviceVoList = vo.getResult();
                deviceDataLists.addAll(deviceVoList);
                rlSearchDeviceAdapter.notifyDataSetChanged();
                // Fewer than 2 entries means only the placeholder is present, so the filter is
                // greyed out, disabled and loses its arrow.
                if(deviceDataLists.size() < 2){
                    wTvDeviceFilter.setTextColor(getResources().getColor(R.color.color_666666));
                    wLyDeviceFilter.setEnabled(false);
                    wImFilterDeviceTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String url, Exception e) {
                ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_submit_failure);
            }
        });
    }
    /**
     * 设置全部消息已读
     */
    private void messagAllRead() {
        // Marks messages of type 3 as read, limited to the fixed device when there is one. On
        // success it chains loadNewMessageData to refresh the stored unread count.
        RequestDataBase base = new RequestDataBase(this);
        base.put("type", 3);
        if (deviceDetailVo != null)
            base.put("deviceNo", deviceDetailVo.getDeviceNo());
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.vendor.example/api/message/type/read", base, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) result;
                if (200 == vo.getCode()) {
                    Log.d("消息已读--------》", "成功");
                    loadNewMessageData();
                } else {
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Confirmation step before the batch delete. Cancel closes the dialog with no request, and
     * removeMsg keeps its picks until the next delete tap.
     */
    private void showDelDialog(final JSONArray ids) {
        new android.support.v7.app.AlertDialog.Builder(MotionDetectionAllImageActivity.this)
                .setTitle(R.string.str_tip)
                .setMessage(getString(R.string.str_del_all_image))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dels(ids);
                    }
                }).setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Builds a calendar day carrying a mark color and text, in the form setSchemeDate expects.
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        return calendar;
    }
    /**
     * Asks the server for the user's unread message count with read set to 0, and saves the
     * result's string form through AccountUtil.
     */
    private void loadNewMessageData() {
        Type type = new TypeToken<BaseVo<MsgUnreadVo>>() {
        }.getType();
        RequestDataBase base = new RequestDataBase(this);
        base.put("userId", AccountUtil.getInstance().getAccountInfo(this).getUserId());
        base.put("read", 0);
        HttpUtil.getInstance().post("https://api.vendor.example/api/message/getMsgCount", base, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                // A null result or a non-200 code leaves the stored value unchanged, and errors
                // are ignored.
                if(result == null) {
                    return;
                }

                BaseVo<MsgUnreadVo> vo = (BaseVo) result;
                if (200 == vo.getCode()) {
                    //成功
                    if (vo.getResult() != null) {
                        MsgUnreadVo msgUnreadVo = vo.getResult();
                        if(msgUnreadVo != null){
                            try {
                                // Any exception thrown while saving is swallowed, so a failed save
                                // does not affect this screen.
                                AccountUtil.getInstance().saveUnreadMsg(MotionDetectionAllImageActivity.this, msgUnreadVo.toString());
                            }catch (Exception e) {}
                        }
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {

            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result from the snapshot viewer started with code 16 triggers a reload. Page is
        // reset to 1, so the list is reloaded from the start.
        if(requestCode == 16 && resultCode == RESULT_OK) {//刷新页面
            page = 1;
            requestMotionDetectionListData(null);
        }
    }
    /**
     * Paging cursor sent as lastId: the tid of the last item loaded, or 0 when page 1 is
     * requested.
     */
    long lastId = 0;
    /**
     * Deletes one message by id, then reloads from page 1 instead of removing the row locally.
     */
    private void messageDel(long id, int positon) {
        DialogMaker.showProgressDialog(MotionDetectionAllImageActivity.this, getString(R.string.str_submitting));
        RequestDataBase base = new RequestDataBase(this);
        base.put("id", id);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.vendor.example/api/message/delete", base, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object result) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) result;
                if (200 == vo.getCode()) {
                    page = 1;
                    requestMotionDetectionListData(null);
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(MotionDetectionAllImageActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(MotionDetectionAllImageActivity.this, R.string.str_submit_failure);
            }
        });
    }

}
