/*
 * Shows the user's families as a tappable list. initView binds one adapter to the shared items
 * list once. onResume then runs initData on every return, which fetches the list with a GET, swaps
 * in the new familyVos and refills items in place before notifying the adapter. A row tap maps the
 * row's stored id back to an index in familyVos and opens that family. The title-bar button opens
 * the create screen with no family.
 */
package com.soltetor.camera.family.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.family.model.FamilyVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's families (api/home/list), reloaded on every return; a row opens the family, the
 * title-bar button creates one.
 */
public class FamilyManageActivity extends BaseActivity {

    /**
     * Replaced whole on each successful load; the ids stored in the rows index into this list, so
     * it must always match the current items.
     */
    private List<FamilyVo> familyVos = new ArrayList<>();
    /**
     * The adapter holds this exact list, so it is only cleared and refilled, never reassigned; a
     * new list object would leave the adapter showing the old rows.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, FamilyManageActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already on the back stack and drops the
        // screens above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_manage);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate covers the first show, since onResume follows
        // onCreate, and also picks up a family added or changed on a screen the user returns from.
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_family_manage);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        TextView tvRight = findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.lbl_new);
        tvRight.setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        Type type = new TypeToken<BaseVo<List<FamilyVo>>>() {
        }.getType();
        HttpUtil.getInstance().get(Urls.FAMILY_LIST_URL, type, new HttpCallback<BaseVo<List<FamilyVo>>>() {
            @Override
            public void onSuccess(String tag, BaseVo<List<FamilyVo>> result) {
                // Only code 200 with a non-null result changes the list; any other reply keeps the
                // previous rows and toasts the server's message.
                if (200 == result.getCode() && result.getResult() != null) {
                    familyVos = result.getResult();
                    items.clear();
                    // Rows are laid out as a separator, then each family with a divider line
                    // before every family but the first. Three families give separator, A, line,
                    // B, line, C: six rows.
                    items.add(SelectionTemplate.makeSeperator());
                    for (int i = 0; i < familyVos.size(); i++) {
                        if (i > 0) {
                            items.add(SelectionTemplate.addLine());
                        }
                        // The id is the family's index in familyVos, because adapter positions
                        // also count separators and lines.
                        items.add(new SelectionTemplate(i, familyVos.get(i).getName(), null, true));
                    }
                    selectionAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(FamilyManageActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                ToastUtil.showToast(FamilyManageActivity.this, R.string.str_loading_data_failure);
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
                case R.id.tv_right:
                    FamilyNewActivity.start(FamilyManageActivity.this, null);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position goes through the row's id, not straight into familyVos. In the
            // six-row example, position 3 is B, whose id is 1, so familyVos.get(1) opens.
            FamilyActivity.start(FamilyManageActivity.this, familyVos.get(items.get(position).getId()));
        }
    };
}
