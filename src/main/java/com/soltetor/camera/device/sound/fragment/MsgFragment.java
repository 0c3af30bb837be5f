/*
 * Shows a paged list of server messages of one type: 0 for system, 1 for alarm, 2 for reminder.
 * Lists load 20 per page, with pull-to-refresh and load-more. The type is fixed at creation
 * through the fragment arguments. It picks the request filter, the row layout, the row icon, the
 * empty-state artwork and which unread counter is lowered. The shared fields datas and page are
 * changed by loadData, by the refresh and load-more listeners, and by deletes. The adapter and the
 * unread-marking code read datas directly. Messages still unread in the loaded list are marked
 * read on the server when the page becomes visible or when a later page arrives, and the locally
 * stored unread counts are lowered to match.
 */
package com.soltetor.camera.device.sound.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.MsgVo;
import com.soltetor.camera.main.model.MsgUnreadVo;
import com.syveren.common.fragment.base.BaseV4Fragment;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.JsonUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.LoadDataView;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseListVo;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MsgFragment extends BaseV4Fragment {
    private View rootView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private LoadDataView mLoadDataView;
    private ListView listView;
    private CustomListAdapter customListAdapter;
    private List<MsgVo> datas;
    /**
     * The 1-based page number sent as pageNo. Refresh resets it to 1, and load-more raises it
     * before the request.
     */
    private int page = 1;
    private int msgType = 0;
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count any header views, so the header count is subtracted to get
            // the index into datas.
            MsgVo msgVo = datas.get(position - listView.getHeaderViewsCount());
            showDelDialog(msgVo);
            return true;
        }
    };
    private LoadDataView.OnViewLoadCallback onViewLoadCallback = new LoadDataView.OnViewLoadCallback() {
        @Override
        public void onViewLoad(View view) {
            // Styles the empty-state view handed over by LoadDataView. The icon and text depend on
            // msgType, and a type outside 0 to 2 keeps the view's default content.
            view.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setTextColor(getResources().getColor(R.color.color_f18f00));
            if (msgType == 0) {
                ivIcon.setImageResource(R.mipmap.ic_no_data_sys_msg);
                tvTitle.setText(R.string.str_no_sys_msg);
            } else if (msgType == 1) {
                ivIcon.setImageResource(R.mipmap.ic_no_data_alarm);
                tvTitle.setText(R.string.str_no_alarm_msg);
            } else if (msgType == 2) {
                ivIcon.setImageResource(R.mipmap.ic_no_data_remind);
                tvTitle.setText(R.string.str_no_remind_msg);
            }
        }
    };

    public static MsgFragment newInstance(int type) {
        Bundle args = new Bundle();
        // The int is stored boxed as a Serializable Integer under EXTRA_DATA, which initData reads
        // back with getInt.
        args.putSerializable("EXTRA_DATA", type);
        MsgFragment fragment = new MsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData runs on every view creation and starts a fresh first-page request. The layout
        // is inflated only once, so later calls return the same rootView with its listeners
        // already attached.
        initData();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_msg, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible, the messages already loaded that are still unread are
        // marked read on the server.
        if (isVisibleToUser) {
            updateUnreadMsg();
        }
    }

    @Override
    public void initData() {
        // The fragment must be created through newInstance; without arguments, getArguments
        // returns null.
        msgType = (int) getArguments().getInt("EXTRA_DATA");

        // The old list is replaced rather than cleared. The adapter reads the datas field on each
        // call, so it picks up the new list.
        datas = new ArrayList<>();
        page = 1;
        loadData();
    }

    @Override
    public void initView() {
        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_to_loadlayout);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A short page may have turned load-more off, so a refresh turns it back on before
                // reloading from page 1.
                setLoadMoreEnable(true);
                page = 1;
                loadData();
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before the request, so loadData asks for the next
                // page.
                page++;
                loadData();
            }
        });
        swipeToLoadLayout.setRefreshEnabled(true);
        swipeToLoadLayout.setLoadMoreEnabled(true);

        mLoadDataView = (LoadDataView) rootView.findViewById(R.id.fly_status);
        mLoadDataView.init(swipeToLoadLayout, new LoadDataView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retrying shows the list again and puts it into the refreshing state with page
                // reset to 1.
                refreshData();
            }
        });
        customListAdapter = new CustomListAdapter();
        listView = (ListView) rootView.findViewById(R.id.swipe_target);
        listView.setAdapter(customListAdapter);
        listView.setOnItemLongClickListener(onItemLongClickListener);
    }

    private void showDelDialog(final MsgVo msgVo) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_msg)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        del(msgVo);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Deletes one message on the server by its tid while a progress dialog is shown. The message
     * is removed from the local list only when the server answers code 200. Any other code shows
     * the server's message text, and a failed request shows a generic failure toast.
     */
    private void del(final MsgVo msgVo) {
        DialogMaker.showProgressDialog(getActivity(), getString(R.string.str_submitting));
        RequestDataBase requestDataBase =new RequestDataBase(getActivity()) ;
        requestDataBase.put("id", msgVo.getTid());
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.service.example/api/message/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object returnObj) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) returnObj;
                if (200 == baseVo.getCode()) {
                    // The same MsgVo object that was long-pressed is removed from datas, then the
                    // list redraws.
                    datas.remove(msgVo);
                    customListAdapter.notifyDataSetChanged();
                    ToastUtil.showToast(getActivity(), R.string.str_del_success);
                } else {
                    ToastUtil.showToast(getActivity(), baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception ex) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(getActivity(), R.string.str_submit_failure);
            }
        });
    }

    /**
     * Requests page `page` of this user's messages of type msgType, with a page size of 20. On
     * success the new items are appended, and the old list is cleared first only when page is 1.
     * The refresh and load-more spinners are stopped on every outcome. A null result, a code other
     * than 200 or a request error shows the failure view. An empty list after a successful load
     * shows the empty view.
     */
    private void loadData() {
        Type type = new TypeToken<BaseVo<BaseListVo<List<MsgVo>>>>() {
        }.getType();
        RequestDataBase requestDataBase =new RequestDataBase(getActivity()) ;
        requestDataBase.put("userId", AccountUtil.getInstance().getAccountInfo(getActivity()).getUserId());
        requestDataBase.put("type", msgType);
        requestDataBase.put("pageSize", 20);
        requestDataBase.put("pageNo", page);
        HttpUtil.getInstance().post("https://api.service.example/api/message/list", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object returnObj) {
                resetLoadStatus();
                if (returnObj == null) {
                    mLoadDataView.showLoadFailedView(null);
                    return;
                }
                BaseVo<BaseListVo<List<MsgVo>>> baseVo = (BaseVo) returnObj;

                if (200 == baseVo.getCode()) {
                    if (page == 1) {
                        // The list is cleared only after a successful first-page response, so a
                        // failed refresh leaves the old items in place.
                        datas.clear();
                    }
                    if (baseVo.getResult() != null) {
                        BaseListVo<List<MsgVo>> baseListVo = baseVo.getResult();
                        if (baseListVo != null) {
                            if (baseListVo.getResult() != null) {
                                datas.addAll(baseListVo.getResult());
                                // A page with fewer than 20 items is taken as the last one. For
                                // example, with 45 messages, pages 1 and 2 return 20 each and page
                                // 3 returns 5, which turns load-more off.
                                if (baseListVo.getResult().size() < 20) {
                                    setLoadMoreEnable(false);
                                }
                                // Pages after the first are marked read as soon as they arrive.
                                // The first page is marked when the fragment becomes visible.
                                if (page > 1) {
                                    updateUnreadMsg();
                                }
                            }

                        }
                    }
                    // The empty view is shown only when the whole list is empty, not when a later
                    // page adds nothing.
                    if (datas.size() == 0) {
                        mLoadDataView.showNoDataView(onViewLoadCallback);
                    }
                    customListAdapter.notifyDataSetChanged();
                } else {
                    mLoadDataView.showLoadFailedView(null);
                }
            }

            @Override
            public void onError(String url, Exception ex) {
                resetLoadStatus();
                mLoadDataView.showLoadFailedView(ex);
            }
        });
    }

    /**
     * Only the view state and page are reset here; it makes no request of its own.
     */
    private void refreshData() {
        swipeToLoadLayout.setVisibility(View.VISIBLE);
        mLoadDataView.setVisibility(View.GONE);
        swipeToLoadLayout.setRefreshing(true);
        page = 1;
    }

    private void resetLoadStatus() {
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Sets both the loading-more state and whether load-more is allowed to the same value.
     */
    private void setLoadMoreEnable(boolean isEnable) {
        swipeToLoadLayout.setLoadingMore(isEnable);
        swipeToLoadLayout.setLoadMoreEnabled(isEnable);
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvTime;
        TextView tvContent;
    }

    /**
     * Renders the rows straight from the fragment's datas field. The row layout and icon depend on
     * msgType, and the content text colour shows read state.
     */
    public class CustomListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CustomListAdapter() {
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The type is fixed for the fragment's life, so recycled rows always have the
                // matching layout and icon. For that reason the icon is set only when a row is
                // inflated.
                if (msgType == 0) {
                    convertView = inflater.inflate(R.layout.item_msg_sys, null);
                } else {
                    convertView = inflater.inflate(R.layout.item_msg, null);
                }

                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.ivIcon.setImageResource(getMsgIcon());
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MsgVo msgVo = (MsgVo) getItem(position);
            holder.tvTime.setText(DateUtil.getShortTime(getActivity(), msgVo.getCreateDate()));
            holder.tvContent.setText(StrUtil.nullToStr(msgVo.getContent()));
            // A read value above 0 counts as read and shows grey text. A value of 0 or below shows
            // dark text.
            if (msgVo.getRead() > 0) {
                holder.tvContent.setTextColor(getResources().getColor(R.color.color_b5b5b5));
            } else {
                holder.tvContent.setTextColor(getResources().getColor(R.color.color_2f2f2f));
            }
            return convertView;
        }
    }

    /**
     * 获取消息icon
     */
    private int getMsgIcon() {
        // A type outside 0 to 2 matches no case and returns 0.
        int icon = 0;
        switch (msgType) {
            case 0:
                icon = R.mipmap.ic_msg_sys;
                break;
            case 1:
                icon = R.mipmap.ic_msg_motion_detection;
                break;
            case 2:
                icon = R.mipmap.ic_msg_remind;
                break;
        }
        return icon;
    }


    /**
     * Collects the tid of every loaded message whose read value is exactly 0 and sends them in one
     * batch. No request is made when the list is empty or when nothing is unread.
     */
    private void updateUnreadMsg() {
        if (datas == null || datas.size() == 0) {
            return;
        }
        JSONArray unreadIds = new JSONArray();
        for (MsgVo vo : datas) {
            if (vo.getRead() == 0) {
                unreadIds.put(vo.getTid());
            }
        }
        if (unreadIds.length() > 0) {
            batchSetReadMsg(unreadIds);
        }
    }

    /**
     * Marks the given ids read on the server. On code 200 it lowers the locally stored unread
     * counts by the number of ids, both for the counter matching msgType and for the sum. For
     * example, with sum 10 and warning 4, three alarm ids (msgType 1) give warning 1 and sum 7. A
     * null response, a missing stored value or a request error leaves the counts unchanged.
     */
    private void batchSetReadMsg(final JSONArray unreadIds) {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestDataBase =new RequestDataBase(getActivity()) ;
        requestDataBase.put("ids", unreadIds);
        HttpUtil.getInstance().post("https://api.service.example/api/message/batch/read", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object returnObj) {
                BaseVo baseVo = (BaseVo) returnObj;
                if (baseVo == null) {
                    return;
                }

                if (200 == baseVo.getCode()) {
                    String unreadMsg = AccountUtil.getInstance().getUnreadMsg(getActivity());
                    // When no unread counts have been stored, there is nothing to lower.
                    if (TextUtils.isEmpty(unreadMsg)) {
                        return;
                    }
                    MsgUnreadVo vo = JsonUtil.getModelFromJSON(unreadMsg, MsgUnreadVo.class);
                    if (msgType == 1) {
                        vo.setWarning(vo.getWarning() - unreadIds.length());
                    } else if (msgType == 2) {
                        vo.setRemind(vo.getRemind() - unreadIds.length());
                    } else if (msgType == 0) {
                        vo.setSys(vo.getSys() - unreadIds.length());
                    }
                    vo.setSum(vo.getSum() - unreadIds.length());
                    AccountUtil.getInstance().saveUnreadMsg(getActivity(), vo.toString());
                }
            }

            @Override
            public void onError(String url, Exception ex) {

            }
        });
    }
}
