/*
 * Lists the recordings stored on a camera device reached through a P2P tool, shows them in a
 * pull-to-refresh RecyclerView 100 at a time, filters them by recent time windows and deletes them
 * one at a time or in batches. The first time the fragment becomes visible, loadVideoList runs;
 * after a one-second delay it starts GetVideoListTask on a background executor. The task's
 * callback fills allVideoInfoList and videoInfoList and sends a message to MyHandle, which copies
 * pages into datas through loadData. allVideoInfoList keeps the full fetched set so a time filter
 * can rebuild videoInfoList from it, while datas holds only the pages shown so far and backs the
 * adapter. Deletes run through DeleteRemoteRecordingTask, whose callback returns to MyHandle to
 * send the next batch or update the lists.
 */
package com.soltetor.camera.device.sound.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.dou361.dialogui.bean.TieBean;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.RemoteVideoPlayBackActivity;
import com.soltetor.camera.device.camera.activity.RemoteVideoQueryActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraVideoActivity;
import com.soltetor.camera.device.sound.activity.RecordLocalActivity;
import com.soltetor.camera.device.sound.adapter.RemoteVideoAdapter;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.util.P2PUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.domain.VideoInfo;
import com.belvetec.engine.DelRemoteRecordingCallBack;
import com.belvetec.engine.GetVideoListReqCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 远程录像
 */
public class RemoteVideoFragment extends Fragment {
    /**
     * Query range from RemoteVideoQueryActivity; while it is null, loadVideoList asks the device
     * for roughly the last 30 days.
     */
    private DeviceDetailVo deviceDetailVo;//设备详情
    private BelveTecP2PTool p2PTool;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private List<VideoInfo> datas;
    private RemoteVideoAdapter adapter;
    /**
     * Row index of the last long press; after a single delete succeeds, MyHandle removes the row
     * at this index.
     */
    private int mLongPressPosition;
    private boolean isModify;
    private LinearLayout llyModify;//底部编辑布局
    private LinearLayout filter;//筛选布局
    private TextView tvAll;//全选
    private ImageView tvDel;//删除
    /**
     * Seconds added to epoch times so they can be compared with the device's record ids; it is the
     * zone offset cut to whole hours in initData.
     */
    private int timeOffset;//时间校正
    private RefreshLayout refreshLayout;
    private ClassicsHeader mClassicsHeader;
    private LinearLayoutManager linearLayoutManager;
    private static final String TAG = "RemoteVideoFragment";
    private View rootView;
    /**
     * Static, so every instance sees the device type from the most recent newInstance call.
     */
    private static String mDeviceType;
    /**
     * Only used to post runnables; its handleMessage does nothing with messages.
     */
    private MyHandler handlerUtil = new MyHandler(this);
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Opens a bottom sheet of five entries: four fixed time windows and a custom range.
            if (i == R.id.filter) {
                final List<TieBean> buildBeans = new ArrayList<>();
                buildBeans.add(new TieBean(getString(R.string.str_one_3hour)));
                buildBeans.add(new TieBean(getString(R.string.str_half_of_the_day)));
                buildBeans.add(new TieBean(getString(R.string.str_one_day)));
                buildBeans.add(new TieBean(getString(R.string.str_one_week)));
                buildBeans.add(new TieBean(getString(R.string.str_customize)));
                DialogUIUtils.showSheet(getActivity(), buildBeans, getString(R.string.str_cancel), Gravity.BOTTOM, true, true, new DialogUIItemListener() {
                    @Override
                    public void onItemClick(CharSequence text, int position) {
                        // Position 0 (three hours in the label) keeps h = 3, so that entry filters
                        // the last three hours.
                        int h = 3;
                        Calendar calendar = Calendar.getInstance();
                        int time;
                        int qtime;
                        switch (position) {
                            case 1:
                                h = 12;
                                break;
                            case 2:
                                h = 24;
                                break;
                            case 3:
                                h = 24 * 7;
                                break;
                            case 4:
                                // With no range yet, it seeds one with start and end both set to
                                // now, so the query screen opens on the current time.
                                if (deviceDetailVo == null) {
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    deviceDetailVo = new DeviceDetailVo();
                                    deviceDetailVo.setStartTime(format.format(new Date()));
                                    deviceDetailVo.setEndTime(deviceDetailVo.getStartTime());
                                }
                                Intent intent = new Intent(getContext(), RemoteVideoQueryActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("EXTRA_DATA", deviceDetailVo);
                                startActivityForResult(intent, 10);
                                DialogMaker.dismissProgressDialog();
                                return;
                        }
                        // time is now in local-zone epoch seconds and qtime is h hours earlier.
                        // HOUR_OF_DAY may go below zero; a lenient Calendar carries that into the
                        // previous day, so at 05:00 with h = 24 the field becomes -19 and qtime
                        // lands on 05:00 the day before.
                        time = (int) (calendar.getTime().getTime() / 1000) + timeOffset;
                        calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - h);
                        qtime = (int) (calendar.getTime().getTime() / 1000) + timeOffset;
                        Log.e("time", time + " qtime==" + qtime);
                        datas.clear();
                        videoInfoList.clear();
                        // Record ids are compared as epoch seconds: a recording is kept when its
                        // id lies in [qtime, time], both ends inclusive, and the source is always
                        // the full fetched list.
                        for (int i = 0; i < allVideoInfoList.size(); i++) {
                            VideoInfo videoInfo = allVideoInfoList.get(i);
                            Log.e("date", videoInfo.getDateTime() + " id " + videoInfo.getId() + " qtime " + qtime + " max " + (videoInfo.getId() >= qtime) + " time " + time + " min " + (videoInfo.getId() <= time));
                            if (videoInfo.getId() >= qtime && videoInfo.getId() <= time) {
                                videoInfoList.add(videoInfo);
                            }
                        }
                        // Resets paging so loadData appends the first 100 filtered items to the
                        // list it just cleared.
                        page = 1;
                        index = 1;
                        loadData();
                    }

                    @Override
                    public void onBottomBtnClick() {

                    }
                }).show();
            } else if (i == R.id.tv_all) {
                all();
            } else if (i == R.id.tv_del) {
                del();
            }
        }
    };
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //选则视频文件查看详情，仅做跳转至查看详情界面用
            try {
                // An out-of-range position throws, and the catch turns the click into a no-op.
                VideoInfo videoInfo = datas.get(position);
                Intent intent = new Intent(getContext(), RemoteVideoPlayBackActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXTRA_DATA", videoInfo);
                intent.putExtra("DEVICE_TYPE", mDeviceType);
                // Request code 11; on RESULT_OK, onActivityResult fetches the list again,
                // otherwise it only redraws.
                startActivityForResult(intent, 11);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Every id sent in a batch delete is added here, and delVideos prunes both lists against it.
     * pendingIds is the queue of ids not yet sent.
     */
    private List<Integer> ids = new ArrayList<>();
    private List<Integer> pendingIds = new ArrayList<>();
    /**
     * page counts the pages shown so far; size is a float so that the division in loadData is not
     * integer division; index is the 1-based position of the next item loadData appends.
     */
    int page = 1;
    float size = 100;
    int index = 1;
    /**
     * Full fetched set; videoInfoList below holds the current filtered view of it. As Vectors,
     * each single call on them is synchronized.
     */
    private Vector<VideoInfo> allVideoInfoList = new Vector<>();
    private Vector<VideoInfo> videoInfoList = new Vector<>();
    private BuildBean buildBean;
    /**
     * Epoch-second bounds computed by loadVideoList and passed to GetVideoListTask.
     */
    int endTime = 0;
    int startTime = 0;
    MyHandle MyHandle = new MyHandle();

    /**
     * Number of 100-item pages in videoInfoList, set by loadData; load-more stops when page
     * reaches it.
     */
    double pageCount;

    /**
     * Guards setUserVisibleHint so that only the first visible hint triggers a fetch.
     */
    private boolean isLoadData = false;
    /**
     * Static cached pool shared by all instances, so fetch and delete tasks run in parallel
     * instead of on AsyncTask's serial default executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();


    /**
     * Stores the given string in the arguments under EXTRA_DATA and writes the device type into
     * the static field, not into the arguments.
     */
    public static RemoteVideoFragment newInstance(String deviceDetailVo, String deviceType) {
        RemoteVideoFragment fragment = new RemoteVideoFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_DATA", deviceDetailVo);
        mDeviceType = deviceType;
        Log.d("device----------->", deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused when onCreateView runs again, and initData and initView
        // run only when it is first inflated, keeping the datas list and adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_remote_video, container, false);
            initData();
            initView();
        }
        return rootView;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Needs an attached activity. It takes the P2P tool from P2PUtil, falling back to the one held
     * by CloudCameraVideoActivity; if both are null, the fetch and delete tasks do nothing.
     */
    public void initData() {
        inflater = LayoutInflater.from(getActivity());
        datas = new ArrayList<>();
        p2PTool = P2PUtil.p2PTool;
        if (p2PTool == null) {
            p2PTool = CloudCameraVideoActivity.p2PTool;
        }
        long aLong = new Date().getTime();
        // Integer division drops partial hours toward zero: +5:30 gives 19800 s, then 5, then
        // 18000; -3:30 gives -12600, then -3, then -10800.
        int zoneOffset = TimeZone.getDefault().getOffset(aLong) / 1000;
        int i = zoneOffset / 3600;
        timeOffset = i * 3600;
    }

    public void initView() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The recycler gets its own new manager; the linearLayoutManager field only supplies the
        // orientation for the divider below.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RemoteVideoAdapter(getActivity(), datas, isModify);
        adapter.setOnItemClickListener(onItemClickListener);
        adapter.setOnLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved before the dialog, because the delete result handler later
                // removes the row by this index.
                mLongPressPosition = position;
                longPressDel(position);
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider_horizontal);
        dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.color_e2e2e2, R.color.white);//设置主题颜色
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh asks the device again; when that fetch's message arrives,
                // MyHandle also resets index.
                page = 1;
                loadVideoList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With 250 items pageCount is 3, so pages 2 and 3 load and a fourth pull only ends
                // the load-more animation.
                if (page < pageCount) {
                    page++;
                    loadData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });

        llyModify = (LinearLayout) rootView.findViewById(R.id.lly_modify);
        filter = (LinearLayout) rootView.findViewById(R.id.filter);
        filter.setOnClickListener(onClickListener);
        tvAll = (TextView) llyModify.findViewById(R.id.tv_all);
        tvDel = (ImageView) llyModify.findViewById(R.id.tv_del);
        tvAll.setOnClickListener(onClickListener);
        tvDel.setOnClickListener(onClickListener);
    }

    /**
     * 编辑
     */
    public void modify(boolean modify) {
        // Edit mode hides the filter bar, shows the select-all and delete bar, and lets the
        // adapter show selection state.
        isModify = modify;
        filter.setVisibility(isModify ? View.GONE : View.VISIBLE);
        llyModify.setVisibility(isModify ? View.VISIBLE : View.GONE);
        adapter.setModify(isModify);
        adapter.notifyDataSetChanged();
    }

    /**
     * 全选
     */
    private void all() {
        // Marks every loaded row in datas as selected; rows on pages not yet loaded are not
        // included.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof VideoInfo) {
                adapter.getSelectedSet().add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void del() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The selected set holds positions in datas, so each one is mapped to its
                        // record id before queueing.
                        pendingIds.clear();
                        for (Integer integer : adapter.getSelectedSet()) {
                            ids.add(datas.get(integer).getId());
                            pendingIds.add(datas.get(integer).getId());
                        }
                        // Sends only the first batch; MyHandle sends each following batch after
                        // the previous one succeeds.
                        deleteNextBatch();
                        buildBean = DialogUIUtils.showLoading(getContext(), getString(R.string.str_del_tips), false, true, false, true);
                        buildBean.show();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();

    }
    /**
     * Sends the next 100 of the selected ids, 4 bytes each; the device takes no more in one
     * request.
     */
    private void deleteNextBatch() {
        // At most 100 ids per request: 250 selected ids go out as 100, 100 and 50.
        int count = Math.min(pendingIds.size(), 100);
        byte[] recordList = new byte[4 * count];
        for (int idx = 0; idx < count; idx++) {
            // remove(0) takes ids in selection order, and each one fills a 4-byte little-endian
            // slot.
            System.arraycopy(toLH(pendingIds.remove(0)), 0, recordList, idx * 4, 4);
        }
        deleteRemoteRecordingReq(recordList);
    }
    private void deleteRemoteRecordingReq(byte[] recordListIdFive) {
        new DeleteRemoteRecordingTask(recordListIdFive).executeOnExecutor(FULL_TASK_EXECUTOR);
    }
    private void deleteRemoteRecordingReq(int recordIdFive) {
        new DeleteRemoteRecordingTask(recordIdFive).executeOnExecutor(FULL_TASK_EXECUTOR);
    }
    /**
     * Runs one delete request in the background: either a prepared byte list of ids or a single
     * id.
     */
    private class DeleteRemoteRecordingTask extends AsyncTask<Void, Integer, Boolean> {
        byte[] recordList;
        /**
         * -1 marks a batch request; MyHandle reads it back through arg2 to choose the batch path.
         */
        int id=-1;

        public DeleteRemoteRecordingTask(int id) {
            this.id=id;
        }

        public DeleteRemoteRecordingTask(byte[] recordList) {
            this.recordList = recordList;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                if (id!=-1) {
                    // A single id is sent as a list of one 4-byte entry.
                    recordList= toLH(id);
                }
                Log.e("recordList", String.valueOf(recordList.length));
                // The result is sent to MyHandle as what = 2, with arg1 holding the device result
                // and arg2 the single id or -1.
                p2PTool.delRemoteRecordingReq(0,0,0, recordList, new DelRemoteRecordingCallBack() {
                    @Override
                    public void delRemoteRecordingCallBack(final int result) {
                        Message msg = MyHandle.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = result;
                        msg.arg2 = id;
                        msg.sendToTarget();
                    }
                });
            }
            return null;
        }
    }
    /**
     * Little-endian 4-byte encoding: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}, and 258 becomes
     * {2, 1, 0, 0}.
     */
    public static byte[] toLH(int n) {
        byte[] b = new byte[4];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }


    private void loadData() {
        // Float division rounds partial pages up: 250 items give 2.5, so pageCount is 3.
        pageCount = Math.ceil(videoInfoList.size() / size);
        if (pageCount > 0) {
            try {
                // Appends items index through page*100, capped at the list size: with page 1 and
                // index 1 it adds list positions 0 to 99; with page 2 and index 101 it adds 100 to
                // 199.
                for (int index = this.index; index <= page * size && index <= videoInfoList.size(); index++) {
                    VideoInfo videoInfo = videoInfoList.get(index - 1);
                    // Types 1, 2 and 9 get a localized label as their file name; any other type
                    // keeps the name the device sent.
                    switch (videoInfo.getType()) {
                        case 1:
                            videoInfo.setFileName(getString(R.string.str_record_mode_full_time));
                            break;
                        case 2:
                            videoInfo.setFileName(getString(R.string.str_record_mode_alarm));
                            break;
                        case 9:
                            videoInfo.setFileName(getString(R.string.str_timed_video));
                            break;
                    }
                    datas.add(videoInfo);
                }
                // Moves index one page ahead, even when the last page held fewer than 100 items.
                this.index = (int) (this.index + size);
            } catch (Exception e) {
            }
        } else {
            // An empty filtered list clears the rows shown.
            datas.clear();
        }
        // The adapter refresh and the dismissal of the progress dialog are posted through
        // handlerUtil, so they run on that handler's thread after loadData returns.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        DialogMaker.dismissProgressDialog();
                    }
                });
            }
        });
        // Ends whichever refresh or load-more animation started this call.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Shows a loading dialog that MyHandle or the failure path dismisses, then works out the time
     * range for the device query.
     */
    private void loadVideoList() {
        buildBean = DialogUIUtils.showLoading(getContext(), getString(R.string.str_video_loading_tips), false, true, false, true);
        buildBean.show();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        if (deviceDetailVo == null) {
            Calendar calendar = Calendar.getInstance();
            // With no chosen range, the end is now in local-zone seconds and the start is 30
            // calendar days earlier.
            endTime = (int) (calendar.getTime().getTime() / 1000) + timeOffset;
            calendar.add(Calendar.DAY_OF_MONTH, -30);
            startTime = (int) (calendar.getTime().getTime() / 1000);
        } else {
            try {
                // Both strings use the yyyy/MM/dd HH:mm:ss pattern; on a ParseException the bounds
                // keep their previous values.
                startTime = (int) (format.parse(deviceDetailVo.getStartTime()).getTime() / 1000) + timeOffset;
                endTime = (int) (format.parse(deviceDetailVo.getEndTime()).getTime() / 1000) + timeOffset;
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        // new Handler() binds to the calling thread's looper; the task starts one second later,
        // still using the startTime and endTime fields.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The constructor takes the end first, then the start.
                new GetVideoListTask(endTime, startTime).executeOnExecutor(FULL_TASK_EXECUTOR);
            }
        }, 1000);

    }

    /**
     * 查询设备录像列表
     */
    private class GetVideoListTask extends AsyncTask<Void, Integer, Integer> {
        private int endTime;
        private int startTime;

        public GetVideoListTask(int endTime, int startTime) {
            this.endTime = endTime;
            this.startTime = startTime;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (p2PTool != null) {
                // The device gets start then end; a negative return means the request failed, and
                // in that case the callback is not relied on for feedback.
                int result = p2PTool.getVideoListReq(startTime, endTime, new GetVideoListReqCallBack() {
                    @Override
                    public void getVideoListReqCallBack(final int result, Vector<VideoInfo> videoInfoVector) {
                        // Only a positive result sorts, newest first by descending id: ids 100,
                        // 300 and 200 become 300, 200 and 100.
                        if (result > 0) {
                            if (videoInfoVector != null) {
                                Collections.sort(videoInfoVector, new Comparator<VideoInfo>() {
                                    @Override
                                    public int compare(VideoInfo o1, VideoInfo o2) {
                                        if (o1.getId() < o2.getId()) {
                                            return 1;
                                        } else if (o1.getId() == o2.getId()) {
                                            return 0;
                                        } else {
                                            return -1;
                                        }
                                    }
                                });
                            }
                        }
                        // Replaces the shown, filtered and full lists with the new set, then lets
                        // MyHandle page it in from the start.
                        try {
                            datas.clear();
                            videoInfoList.clear();
                            allVideoInfoList.clear();
                            videoInfoList.addAll(videoInfoVector);
                            allVideoInfoList.addAll(videoInfoVector);
                            Message msg = MyHandle.obtainMessage();
                            msg.what = 1;
                            msg.sendToTarget();
                        } catch (Exception e) {
                        }
                    }
                });
                // The failure toast and dialog dismissal run on the UI thread, and are skipped
                // once the fragment has no activity.
                if (result < 0) {
                    if(getActivity()!=null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getActivity(), getString(R.string.lodding_fail));
                            if (buildBean != null) {
                                DialogUIUtils.dismiss(buildBean);
                            }
                        }
                    });
                }
            }
            return null;
        }
    }
    /**
     * Created with the fragment, so it runs on the looper of the thread that builds the fragment.
     * what 1 means a fetched list and what 2 a delete result.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    page = 1;
                    index = 1;
                    loadData();
                    DialogUIUtils.dismiss(buildBean);
                    break;
                case 2:
                    // A result of zero or more counts as success.
                    if (msg.arg1 >= 0) {
                        if(msg.arg2==-1){
                            // Larger selections go in batches; the list is rebuilt after the last.
                            if (!pendingIds.isEmpty()) {
                                deleteNextBatch();
                                // This break skips the dismiss below, so the loading dialog stays
                                // up until the last batch finishes.
                                break;
                            }
                            // All batches are done, so the lists can be pruned and shown again.
                            delVideos();
                        }else {
                            ToastUtil.showToast(getActivity(), R.string.str_del_success);
                            // Removes by the last long-pressed position, not by id, so it only
                            // lines up if datas is unchanged while the request is pending. The
                            // full list drops it too, so a later time filter does not bring it back.
                            allVideoInfoList.remove(datas.remove(mLongPressPosition));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // On a failed result the busy toast shows, and ids still queued in
                        // pendingIds are not sent.
                        ToastUtil.showToast(getActivity(), R.string.str_channel_busy_del_tips);
                    }
                    DialogUIUtils.dismiss(buildBean);
                    break;
            }
        }
    }


    /**
     * Drops every deleted id from videoInfoList and allVideoInfoList and rebuilds the first page.
     */
    private synchronized void delVideos() {
        // The cast needs the host to be RecordLocalActivity and throws ClassCastException for any
        // other activity.
        adapter.getSelectedSet().clear();
        ((RecordLocalActivity) getActivity()).modify();
        // Each filtered entry is checked against every deleted id and removed at the first match;
        // with ids {5, 9}, entries 5 and 9 go and 7 stays.
        Iterator<VideoInfo> iterator = videoInfoList.iterator();
        while (iterator.hasNext()) {
            VideoInfo videoInfo = iterator.next();
            for (int i = 0; i < ids.size(); i++) {
                int id = ids.get(i);
                if (videoInfo.getId() == id) {
                    iterator.remove();
                    break;
                }
            }
        }
        Iterator<VideoInfo> allIterator = allVideoInfoList.iterator();
        while (allIterator.hasNext()) {
            if (ids.contains(allIterator.next().getId())) {
                allIterator.remove();
            }
        }
        // Paging starts over on the pruned filtered list, so only its first 100 items show again.
        page = 1;
        index = 1;
        datas.clear();
        loadData();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen range replaces deviceDetailVo and is used by every later refresh
                    // until it is changed again.
                    deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                    loadVideoList();
                }
                break;
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    loadVideoList();
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.e("TAG", "setUserVisibleHint(" + isVisibleToUser + ")");
        // Only the first visible hint fetches; later hints rely on refresh or a filter.
        if (isVisibleToUser) {
            if (!isLoadData) {
                loadVideoList();
                isLoadData = true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void longPressDel(final int position) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Deletes the record at the long-pressed position as it stands when the
                        // user confirms.
                        deleteRemoteRecordingReq(datas.get(position).getId());
                        buildBean = DialogUIUtils.showLoading(getContext(), getString(R.string.str_del_tips), false, true, false, true);
                        buildBean.show();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();

    }

    /**
     * Wraps the fragment in HandlerUtil; handleMessage returns early when the fragment is gone or
     * detached.
     */
    private static class MyHandler extends HandlerUtil<RemoteVideoFragment> {

        public MyHandler(RemoteVideoFragment remoteVideoFragment) {
            super(remoteVideoFragment);
        }

        @Override
        public void handleMessage(RemoteVideoFragment remoteVideoFragment, Message message) {
            // No message handling follows; this handler is used only through post.
            if (remoteVideoFragment == null || remoteVideoFragment.isDetached()) {
                return;
            }

        }
    }

}
