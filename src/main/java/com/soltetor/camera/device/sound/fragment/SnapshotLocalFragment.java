/*
 * Lists one device's locally stored snapshots, looked up by the uuid passed to newInstance, as a
 * three-column grid in which each day's records follow a full-width date header. The fragment and
 * SnapshotsAdapter share datas, a mixed list of String headers and SnapshotInfo records, and the
 * adapter's selected set holds positions into that list. onResume starts loadData on the thread
 * pool. There loadSnapshots queries the table, builds new rows and posts them to handlerUtil,
 * which swaps them into datas and remaps the selection. In edit mode, set by modify, the bottom
 * bar selects all or none, or deletes the selected records with their image files and then calls
 * modify() on the host activity.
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
import com.soltetor.camera.device.sound.activity.RecordLocalActivity;
import com.soltetor.camera.device.sound.activity.SnapshotLocalActivity;
import com.soltetor.camera.device.sound.adapter.SnapshotsAdapter;
import com.soltetor.camera.device.sound.bean.Snapshot;
import com.soltetor.camera.util.CustomToast;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.ThreadPoolUtil;
import com.belvetec.dao.SnapshotTableImpl;
import com.belvetec.domain.SnapshotInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 本地抓拍
 */
public class SnapshotLocalFragment extends Fragment {
    private static final String TAG = "SnapshotLocalFragment";

    private View rootView;
    private RecyclerView recyclerView;
    private SnapshotsAdapter adapter;
    /**
     * Created in initData from the activity context; every query and delete in this class goes
     * through it.
     */
    private SnapshotTableImpl snapshotTableImpl = null;
    private LayoutInflater inflater;
    private String uuid;
    /**
     * Rows backing the grid: String date labels and SnapshotInfo records in display order. The
     * adapter receives this same list object in initView, so loads change it in place; a new list
     * is made only when initData runs again.
     */
    private List<Object> datas;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout llyModify;
    private TextView tvAll;
    private ImageView tvDel;
    /**
     * Full query result in query order, without headers; item clicks look records up here rather
     * than in datas to build the viewer list.
     */
    private ArrayList<SnapshotInfo> infos = null;

    /**
     * isModify mirrors the mode last passed to modify; isSelectAll flips on each tap of tv_all and
     * is not derived from the actual selection.
     */
    private boolean isModify, isSelectAll;

    /**
     * The uuid travels in the arguments Bundle under EXTRA_DATA so it is restored with the
     * fragment; initData reads it back.
     */
    public static SnapshotLocalFragment newInstance(String data) {
        Bundle args = new Bundle();
        args.putString("EXTRA_DATA", data);
        SnapshotLocalFragment fragment = new SnapshotLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An inflated view is kept across calls, but initData and initView still run each time. So
        // datas, the table object and the adapter are replaced with fresh ones, and the list stays
        // empty until the next reload.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_snapshot_local, container, false);
        }
        // initData must come first, because initView hands datas to the adapter and the span
        // lookup reads it.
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
        // Without arguments uuid stays null and is passed to the query as is.
        if (bundle != null)
            uuid = bundle.getString("EXTRA_DATA");

        inflater = LayoutInflater.from(getActivity());
        snapshotTableImpl = new SnapshotTableImpl(getActivity());
        datas = new ArrayList<>();
    }

    public void initView() {

        // Three columns: with rows ["05-01", A, B, "05-02", C], each header fills a line, A and B
        // share the next line, and C sits alone after the second header.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // i is a position in datas, so this lookup and the adapter must agree on the list;
                // a String row spans all three columns, a record one.
                if (datas.get(i) instanceof String) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new SnapshotsAdapter(getActivity(), datas, isModify);
        adapter.setOnItemClickListener(onItemClickListener);
        adapter.setOnLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Expects the pressed position to hold a record, since it is cast to SnapshotInfo.
                delSnapshot((SnapshotInfo) datas.get(position));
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
     * Needs initView to have run, since llyModify and the adapter are created there. It shows or
     * hides the bottom bar and redraws every row in the new mode, leaving the selected set as it
     * is.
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
                    // The label then names the next action: after selecting all it offers
                    // str_not_all, and the reverse.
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
     * Adds only positions of record rows, so this never adds a date header's position; for
     * ["05-01", A, B, "05-02", C] the set becomes {1, 2, 4}.
     */
    private void all() {

        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) instanceof SnapshotInfo) {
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
     * Asks for confirmation first. On confirm the work runs on the thread pool and the grid is
     * refreshed through handlerUtil; cancel just closes the dialog.
     */
    private void del() {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // An empty selection yields an empty list; the worker then deletes nothing
                        // but still reloads and notifies the activity.
                        final List<SnapshotInfo> selected = new ArrayList<>();
                        for (Integer index : adapter.getSelectedSet()) {
                            selected.add((SnapshotInfo) datas.get(index));
                        }
                        ThreadPoolUtil.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {

                                // The selected set holds positions in datas, not record ids, so
                                // the records were resolved on the UI thread before this loop.
                                for (SnapshotInfo info : selected) {
                                    // The row is removed by id before the image file. The result
                                    // of File.delete is ignored, so a missing file doesn't stop
                                    // the loop.
                                    snapshotTableImpl.deleteSnapshotFromID(info.id);
                                    new File(info.path).delete();
                                }
                                // Cleared before the reload, so the rebuild it posts finds no
                                // positions to carry over and the grid comes back with nothing
                                // selected.
                                adapter.getSelectedSet().clear();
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

    /**
     * 跳转抓拍查看
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int position2 = 0;
            SnapshotInfo info = (SnapshotInfo) datas.get(position);
            ArrayList<Snapshot> list = new ArrayList<>();
            for (int i = 0; i < infos.size(); i++) {
                SnapshotInfo info1 = infos.get(i);
                if (info.id == info1.id) {
                    position2 = i;
                }
                Snapshot snapshot = new Snapshot();
                snapshot.setDateTime(info1.dateTime);
                snapshot.setUid(info1.uid);
                snapshot.setFileName(info1.fileName);
                snapshot.setPath("file://" + info1.path);
                snapshot.setId(info1.id);
                list.add(snapshot);
            }
            SnapshotLocalActivity.start(getActivity(), list, position2, 2, 16);
        }
    };

    /**
     * 加载数据
     */
    private void loadData() {
        // Query and row building run on the pool. Both this post and the rebuild that
        // loadSnapshots posts go to handlerUtil, in that order, so the notify runs after the swap.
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
        // Runs on a worker thread, from loadData and del; the cast needs the table to return an
        // ArrayList.
        infos = (ArrayList<SnapshotInfo>) snapshotTableImpl.selectSnapshotFormUUid(uuid);//根据设备uuid查询数据库的记录

        final List<Object> rows = new ArrayList<>();
        String lastDate = null;
        for (SnapshotInfo info : infos) {

            // Headers carry month and day only. A new label is added only when it differs from the
            // previous record's, so a day gets a single header only if its records come back next
            // to each other, and adjacent records from the same date in different years share one.
            String monthOfDate = DateUtil.getDateStr(info.dateTime, "MM-dd");
            if (!monthOfDate.equals(lastDate)) {
                rows.add(monthOfDate);
                lastDate = monthOfDate;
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
                    // Each selected position is read from the old datas before it is cleared. For
                    // example, position 2 holding id 7 becomes position 3 if a new header now
                    // precedes it, and ids no longer returned are dropped.
                    selectedIds.add(((SnapshotInfo) datas.get(index)).id);
                }
                adapter.getSelectedSet().clear();
                datas.clear();
                datas.addAll(rows);
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i) instanceof SnapshotInfo && selectedIds.contains(((SnapshotInfo) datas.get(i)).id)) {
                        adapter.getSelectedSet().add(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 进入本地抓拍页面, 更新数据
     */
    @Override
    public void onResume() {
        // Reloads every time the fragment resumes, so records added or removed elsewhere show up
        // on return.
        loadData();
        super.onResume();
    }

    /**
     * 长按删除抓拍本地抓拍
     */
    private void delSnapshot(final SnapshotInfo snapshotInfo) {


        // requireNonNull throws at once if the fragment has no activity.
        new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle(R.string.str_remind)
                .setMessage(getString(R.string.delete_picture))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the UI thread and matches the row by uid and file name rather
                        // than by id.
                        snapshotTableImpl.deleteSnapshotFromFileName(snapshotInfo.uid, snapshotInfo.fileName);
                        CustomToast.showToast(getActivity(), getString(R.string.str_del_success));

                            // loadData returns at once, so the following refresh redraws the old
                            // rows; the reloaded list arrives through handlerUtil afterwards.
                            loadData();
                            adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Created together with the fragment, so it is ready before any lifecycle callback or worker
     * calls post.
     */
    private MyHandler handlerUtil = new MyHandler(this);

    /**
     * Static, so it holds no implicit reference to the fragment; the fragment is passed in
     * instead. handleMessage stops for a missing or detached fragment and otherwise does nothing,
     * since this class only uses post.
     */
    private static class MyHandler extends HandlerUtil<SnapshotLocalFragment> {

        public MyHandler(SnapshotLocalFragment data) {
            super(data);
        }

        @Override
        public void handleMessage(SnapshotLocalFragment data, Message msg) {
            if (data == null || data.isDetached()){
                return;
            }
        }
    }
}
