/*
 * Shows one device's locally recorded videos, looked up by the uuid handed to newInstance, in a
 * three-column grid with a full-width date label before each day's recordings. The fragment and
 * VideoAdapter share datas, a mixed list of String labels and VideoInfo rows, and the adapter's
 * selected set stores positions into it. Each resume starts loadData, which queries on the thread
 * pool. There loadSnapshots builds the rows and posts them to handlerUtil to replace datas and
 * remap the selection. In edit mode the bottom bar toggles select-all or deletes the chosen
 * recordings and their files, while a tap opens one video in the player activity.
 */
package com.soltetor.camera.device.sound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.soltetor.camera.device.sound.activity.RecordLocalActivity;
import com.soltetor.camera.device.sound.adapter.VideoAdapter;
import com.soltetor.camera.util.CustomToast;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.ThreadPoolUtil;
import com.belvetec.dao.VideoRecordingTableImpl;
import com.belvetec.domain.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 视频录像
 */
public class VideoRecordFragment extends Fragment {
    private static final String TAG = "VideoRecordFragment";

    private View rootView;
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * Built in initData from the activity; all video queries and deletes here go through it.
     */
    private VideoRecordingTableImpl videoRecordingTableImpl = null;
    private LayoutInflater inflater;
    private String uuid;
    /**
     * The adapter gets this very list in initView, so loads refill it in place; a new list is made
     * only when initData runs again.
     */
    private List<Object> datas;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout llyModify;
    private TextView tvAll;
    private ImageView tvDel;
    /**
     * Raw query result in query order, replaced on every load.
     */
    private ArrayList<VideoInfo> infos = null;

    /**
     * isModify mirrors the mode last passed to modify; isSelectAll flips on its own with each tap
     * of tv_all, regardless of what the adapter has selected.
     */
    private boolean isModify, isSelectAll;

    /**
     * Puts the device uuid under EXTRA_DATA in the arguments so it is restored with the fragment;
     * initData reads it.
     */
    public static VideoRecordFragment newInstance(String data) {
        Bundle args = new Bundle();
        args.putString("EXTRA_DATA", data);
        VideoRecordFragment fragment = new VideoRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view inflated earlier is reused, yet initData and initView run every time. So a new
        // empty datas and adapter are installed, to be filled on the next resume.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_record, container, false);
        }
        // Order matters: initView passes datas to the adapter, and the span lookup reads it.
        initData();
        initView();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initData() {

        Bundle bundle = getArguments();
        // Without arguments uuid stays null and goes to the query unchanged.
        if (bundle != null)
            uuid = bundle.getString("EXTRA_DATA");

        inflater = LayoutInflater.from(getActivity());
        datas = new ArrayList<>();
        videoRecordingTableImpl = new VideoRecordingTableImpl(getActivity());
    }

    public void initView() {

        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Positions past the end of datas get the full width of 3 instead of being looked
                // up. Otherwise labels span the row and each video takes one cell, so ["05-01", A,
                // B, C, D] puts A to C on one line and D on the next.
                if (datas.size() > i) {
                    if (datas.get(i) instanceof String) {
                        return 3;
                    } else {
                        return 1;
                    }
                } else {
                    return 3;
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new VideoAdapter(getActivity(), datas, isModify);
        adapter.setOnItemClickListener(onItemClickListener);
        adapter.setOnLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press performs no action here.
                return false;
            }
        });
        recyclerView.setAdapter(adapter);

        llyModify = (LinearLayout) rootView.findViewById(R.id.lly_modify);
        tvAll = (TextView) llyModify.findViewById(R.id.tv_all);
        tvDel = (ImageView) llyModify.findViewById(R.id.tv_del);
        tvAll.setOnClickListener(onClickListener);
        tvDel.setOnClickListener(onClickListener);
    }

    /**
     * Requires initView first. It toggles the bottom bar and redraws every cell in the new mode,
     * keeping the current selection.
     */
    public void modify(boolean isModify) {
        this.isModify = isModify;
        llyModify.setVisibility(this.isModify ? View.VISIBLE : View.GONE);
        adapter.setModify(this.isModify);
        adapter.notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_all:
                    // Afterwards the label names the opposite action.
                    isSelectAll = !isSelectAll;
                    if (isSelectAll) {
                        all();
                        tvAll.setText(R.string.str_not_all);
                    } else {
                        notAll();
                        tvAll.setText(R.string.str_all);
                    }
                    break;
                case R.id.tv_del:
                    del();
                    break;
            }
        }
    };

    /**
     * Only positions holding a VideoInfo are added, never date labels; with ["05-01", A, "05-02",
     * B] the set becomes {1, 3}.
     */
    private void all() {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof VideoInfo) {
                adapter.getSelectedSet().add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void notAll() {
        adapter.getSelectedSet().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * On confirm, deletion and reload happen on the pool; cancel closes the dialog with no change.
     */
    private void del() {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // With nothing selected the list is empty, and the worker still reloads
                        // and notifies the activity.
                        final List<VideoInfo> selected = new ArrayList<>();
                        for (Integer index : adapter.getSelectedSet()) {
                            selected.add((VideoInfo) datas.get(index));
                        }
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {

                                // The selected set holds positions in datas, so the records were
                                // resolved on the UI thread before this loop.
                                for (VideoInfo info : selected) {
                                    // The database row goes first, by id. File.delete's result is
                                    // not checked, so a file that is already gone still lets the
                                    // loop continue.
                                    videoRecordingTableImpl.deleteVideoFromID(info.id);
                                    new File(info.path).delete();
                                }
                                // Clearing here means the rebuild posted by the reload carries no
                                // selection over.
                                adapter.getSelectedSet().clear();
                                // Despite its name, this loads video records.
                                loadSnapshots();
                                //更新界面
                                handlerUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RecordLocalActivity activity = (RecordLocalActivity) getActivity();
                                        if (activity != null) {
                                            activity.modify();
                                        }
                                    }
                                });
                            }
                        });

                    }
                })
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    @Override
    public void onResume() {
        // Each resume reloads, so recordings made while away appear.
        loadData();
        super.onResume();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row must be a video, since it is cast to VideoInfo; the record itself and
            // a local title string are passed to the player.
            VideoInfo info = (VideoInfo) datas.get(position);
            CloudCameraCloudVideoPlayActivity.start(getActivity(), info, getString(R.string.local_Video));
        }
    };

    /**
     * 加载数据
     */
    private void loadData() {

        // Both posts go to handlerUtil in order, so this notify runs after the rebuild that
        // loadSnapshots queued.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadSnapshots();
                handlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void loadSnapshots() {
        // Called on a worker thread; the result must be an ArrayList for the cast to hold.
        infos = (ArrayList<VideoInfo>) videoRecordingTableImpl.selectVideoFormUUid(uuid);//根据设备uuid查询数据库的视频

        final List<Object> rows = new ArrayList<>();
        String lastDate = null;
        for (VideoInfo info : infos) {

            // Labels carry month and day only and are added when the day changes from the previous
            // video's. So a day's videos share one label only when they are returned together, and
            // adjacent recordings from the same date in different years share one.
            String tempDate = DateUtil.getDateStr(info.dateTime, "MM-dd");
            if (!tempDate.equals(lastDate)) {
                rows.add(tempDate);
                lastDate = tempDate;
            }
            rows.add(info);
        }
        // The rows are built here, off the UI thread, and handed to the adapter's list on the UI
        // thread, so a layout pass never sees the list change under it.
        handlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // The selection is kept by record, since the rebuilt rows may sit at other
                // positions.
                List<Integer> selectedIds = new ArrayList<>();
                for (Integer index : adapter.getSelectedSet()) {
                    // Ids are read from the old rows before they are cleared. For example,
                    // selected position 1 with id 12 moves to 2 if a new label now precedes it,
                    // and ids no longer present are dropped.
                    selectedIds.add(((VideoInfo) datas.get(index)).id);
                }
                adapter.getSelectedSet().clear();
                datas.clear();
                datas.addAll(rows);
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i) instanceof VideoInfo && selectedIds.contains(((VideoInfo) datas.get(i)).id)) {
                        adapter.getSelectedSet().add(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 提醒删除本地视频
     */
    private void delVideo(final VideoInfo videoInfo, final int position) {

        // requireNonNull fails fast when no activity is attached.
        new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the UI thread and matches the row by device uuid and
                                // file name. Success is judged only by the file deletion below,
                                // not by this call.
                                videoRecordingTableImpl.deleteVideoFromFileName(videoInfo.getDeviceUuid(), videoInfo.getFileName());
                                final boolean isSuccess = new File(videoInfo.getPath()).delete();

                                // Results go back through runOnUiThread rather than handlerUtil.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSuccess) {
                                            CustomToast.showToast(getActivity(), getString(R.string.str_del_success));
                                            // loadData returns immediately, so the notify right
                                            // after it redraws the current rows; the new list
                                            // arrives later through handlerUtil.
                                            loadData();
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            CustomToast.showToast(getActivity(), getString(R.string.str_del_failure));
                                        }
                                    }
                                });
                            }
                        });

                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Initialized with the fragment instance, so post works from any callback or worker.
     */
    private MyHandler handlerUtil = new MyHandler(this);

    /**
     * Static, so it keeps no hidden link to the fragment, which it gets through the constructor.
     * handleMessage exits for a null or detached fragment and does nothing further, as this class
     * only calls post.
     */
    private static class MyHandler extends HandlerUtil<VideoRecordFragment> {

        public MyHandler(VideoRecordFragment data) {
            super(data);
        }

        @Override
        public void handleMessage(VideoRecordFragment data, Message msg) {
            if (data == null || data.isDetached()){
                return;
            }
        }
    }
}
