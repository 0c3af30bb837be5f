/*
 * Shows one family as a list of SelectionTemplate rows and acts on taps. onCreate reads the
 * FamilyVo passed as "EXTRA_DATA" and builds the views. onResume calls initData, which posts the
 * family's tid to Urls.FAMILY_URL, replaces familyVo with the reply and rebuilds the rows in
 * showFamily. A row's id decides what a tap does: TAG_NAME and TAG_INVITE are fixed negative
 * values, and a member row's id is its index in familyVo.getMembers(). The submit button is
 * visible only when FamilyHelper.isModifyAuth allows it; it asks for confirmation, then posts to
 * Urls.FAMILY_DEL_URL and closes the screen on code 200.
 */
package com.soltetor.camera.family.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.family.helper.FamilyHelper;
import com.soltetor.camera.family.model.FamilyMemberVo;
import com.soltetor.camera.family.model.FamilyVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One family, reloaded from api/home/id on every return: its name (opens the rename screen), its
 * members (each opens FamilyMemberActivity) and, for the admin, invite and delete.
 */
public class FamilyActivity extends BaseActivity {

    /**
     * Negative so they never collide with member row ids, which are the list indices 0, 1, 2 and
     * so on.
     */
    private static final int TAG_NAME = -2;
    private static final int TAG_INVITE = -3;

    /**
     * Starts as the passed extra and is replaced after each successful reload, so later taps use
     * the latest server copy.
     */
    private FamilyVo familyVo;

    /**
     * The same list instance is handed to selectionAdapter, so showFamily clears and refills it
     * and then calls notifyDataSetChanged instead of creating a new adapter.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;
    private TextView tvSubmit;

    public static void start(Context context, FamilyVo familyVo) {
        Intent intent = new Intent(context, FamilyActivity.class);
        intent.putExtra("EXTRA_DATA", familyVo);
        // With CLEAR_TOP and SINGLE_TOP, if a family screen is already in the back stack, the
        // activities above it are cleared and that instance is reused instead of a second one
        // being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        // initData reads familyVo.getTid() at once, so the screen must be started with this extra
        // present.
        familyVo = (FamilyVo) getIntent().getSerializableExtra("EXTRA_DATA");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume instead of onCreate refreshes the rows after the user returns from
        // the rename, invite or member screens.
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.lbl_family);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        tvSubmit = findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    public void initData() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("id", familyVo.getTid());
        Type type = new TypeToken<BaseVo<FamilyVo>>() {
        }.getType();
        HttpUtil.getInstance().post(Urls.FAMILY_URL, requestDataBase, type, new HttpCallback<BaseVo<FamilyVo>>() {
            @Override
            public void onSuccess(String tag, BaseVo<FamilyVo> result) {
                // Both a 200 code and a non-null result are required; any other reply shows the
                // server message and ends the screen.
                if (200 == result.getCode() && result.getResult() != null) {
                    familyVo = result.getResult();
                    showFamily();
                } else {
                    // The family is gone (deleted, or the user was removed from it).
                    ToastUtil.showToast(FamilyActivity.this, result.getMessage());
                    finish();
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                // On a request failure the screen stays open with the rows it last showed, which
                // are none on the first load.
                ToastUtil.showToast(FamilyActivity.this, R.string.str_loading_data_failure);
            }
        });
    }

    private void showFamily() {
        // This single check decides both whether the invite row is added and whether the submit
        // button is visible.
        boolean admin = FamilyHelper.isModifyAuth(this, familyVo);
        items.clear();
        items.add(SelectionTemplate.makeSeperator());
        items.add(new SelectionTemplate(TAG_NAME, getString(R.string.str_family_name), familyVo.getName(), true));
        items.add(SelectionTemplate.makeSeperator());
        List<FamilyMemberVo> members = familyVo.getMembers();
        // The null test in the loop condition treats a family with no member list as one with no
        // members.
        for (int i = 0; members != null && i < members.size(); i++) {
            // Lines go only between members: one member gets no line, and n members get n-1 lines.
            if (i > 0) {
                items.add(SelectionTemplate.addLine());
            }
            // The id is the member's index; for example, the third member gets id 2, and
            // onItemClick then opens getMembers().get(2).
            items.add(new SelectionTemplate(i, members.get(i).getUserName(), null, true));
        }
        if (admin) {
            items.add(SelectionTemplate.addLine());
            items.add(new SelectionTemplate(TAG_INVITE, getString(R.string.str_invite_member), null, true));
        }
        selectionAdapter.notifyDataSetChanged();
        tvSubmit.setVisibility(admin ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    showDelDialog();
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes items, the same list the adapter shows, so the id read here is the
            // one assigned in showFamily.
            int tag = items.get(position).getId();
            if (tag == TAG_NAME) {
                FamilyNewActivity.start(FamilyActivity.this, familyVo);
            } else if (tag == TAG_INVITE) {
                InviteMemberActivity.start(FamilyActivity.this, familyVo);
            } else {
                // Member ids are indices into the list loaded by the last reload; this lookup uses
                // the familyVo from that same reload.
                FamilyMemberActivity.start(FamilyActivity.this, familyVo, familyVo.getMembers().get(tag));
            }
        }
    };

    private void showDelDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_del_family)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void delete() {
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("id", familyVo.getTid());
        // The progress dialog is dismissed in both onSuccess and onError, so it cannot stay on
        // screen after the request finishes.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post(Urls.FAMILY_DEL_URL, requestDataBase, type, new HttpCallback<BaseVo>() {
            @Override
            public void onSuccess(String tag, BaseVo result) {
                DialogMaker.dismissProgressDialog();
                if (200 == result.getCode()) {
                    finish();
                    ToastUtil.showToast(FamilyActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(FamilyActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                // On a failed request the family screen stays open, so the user can try deleting
                // again.
                ToastUtil.showToast(FamilyActivity.this, R.string.str_del_failure);
            }
        });
    }
}
