/*
 * Lists the rooms of the family passed in the intent and lets the user rename or delete them.
 * onResume reloads the list by posting the family's tid as homeId, then rebuilds the shared items
 * list in place. A row tap opens a two-choice menu; either choice ends in submit, which posts the
 * change and reloads the list on success. The title-bar button opens the add-room screen for the
 * same family.
 */
package com.soltetor.camera.family.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.family.model.FamilyVo;
import com.soltetor.camera.family.model.RoomVo;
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
 * The rooms of one family (api/room/list), reloaded on every return. A row offers rename
 * (api/room/update) and delete (api/room/delete); the title-bar button adds a room.
 */
public class RoomManageActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate and used by every load, so start must be given a non-null
     * family or initData will fail.
     */
    private FamilyVo familyVo;

    /**
     * Replaced on each successful load; row ids index into it.
     */
    private List<RoomVo> roomVos = new ArrayList<>();
    /**
     * Shared with the adapter, so it is only cleared and refilled, never reassigned.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;

    public static void start(Context context, FamilyVo familyVo) {
        Intent intent = new Intent(context, RoomManageActivity.class);
        // The family travels as a Serializable extra, so this screen works on its own deserialized
        // copy.
        intent.putExtra("EXTRA_DATA", familyVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_manage);
        // Must be read before onResume, because initData dereferences familyVo.
        familyVo = (FamilyVo) getIntent().getSerializableExtra("EXTRA_DATA");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows a room added on RoomAddActivity once the user comes
        // back.
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_room_manage);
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
        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The server selects rooms by the family's tid, sent as homeId.
        requestDataBase.put("homeId", familyVo.getTid());
        Type type = new TypeToken<BaseVo<List<RoomVo>>>() {
        }.getType();
        HttpUtil.getInstance().post(Urls.ROOM_LIST_URL, requestDataBase, type, new HttpCallback<BaseVo<List<RoomVo>>>() {
            @Override
            public void onSuccess(String tag, BaseVo<List<RoomVo>> result) {
                // Only code 200 with a non-null result replaces the rows; otherwise the old rows
                // stay and the server's message is toasted.
                if (200 == result.getCode() && result.getResult() != null) {
                    roomVos = result.getResult();
                    items.clear();
                    // Same layout as the family list: a separator, then rooms with a line before
                    // every room but the first, so row positions differ from room indexes.
                    items.add(SelectionTemplate.makeSeperator());
                    for (int i = 0; i < roomVos.size(); i++) {
                        if (i > 0) {
                            items.add(SelectionTemplate.addLine());
                        }
                        // The id i is the room's index in roomVos, used to find the room on a tap.
                        items.add(new SelectionTemplate(i, roomVos.get(i).getName(), null, true));
                    }
                    selectionAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(RoomManageActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                ToastUtil.showToast(RoomManageActivity.this, R.string.str_loading_data_failure);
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
                    RoomAddActivity.start(RoomManageActivity.this, familyVo);
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position counts separators and lines, so the row's id gives the room. For
            // example, position 3 with two rooms is the second room, id 1.
            final RoomVo roomVo = roomVos.get(items.get(position).getId());
            new AlertDialog.Builder(RoomManageActivity.this)
                    .setTitle(roomVo.getName())
                    .setItems(new String[]{getString(R.string.str_modify), getString(R.string.lbl_delete)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showRenameDialog(roomVo);
                            } else {
                                showDelDialog(roomVo);
                            }
                        }
                    }).show();
        }
    };

    private void showRenameDialog(final RoomVo roomVo) {
        // The input is built in code and used as the dialog's whole view. It is prefilled with the
        // current name so the user edits rather than retypes it.
        final EditText etName = new EditText(this);
        etName.setSingleLine();
        // Names are capped at 20 characters as they are typed.
        etName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        etName.setText(roomVo.getName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_room_name)
                .setView(etName)
                .setPositiveButton(R.string.str_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = etName.getText().toString();
                        // The dialog's positive button closes the dialog even when a check fails
                        // here, so after either toast the user has to reopen the rename dialog.
                        if (TextUtils.isEmpty(name)) {
                            ToastUtil.showToast(RoomManageActivity.this, R.string.str_input_room_name_tips);
                        } else if (name.equals(roomVo.getName())) {
                            ToastUtil.showToast(RoomManageActivity.this, R.string.str_room_name_modify_same);
                        } else {
                            RequestDataBase requestDataBase = new RequestDataBase(RoomManageActivity.this);
                            // Rooms are addressed by tid, the same id the list returned.
                            requestDataBase.put("id", roomVo.getTid());
                            requestDataBase.put("name", name);
                            // The list reloads only after the server confirms the rename; the
                            // local roomVo is not changed.
                            submit(Urls.ROOM_MODIFY_URL, requestDataBase, R.string.str_modify_success);
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void showDelDialog(final RoomVo roomVo) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_del_room)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestDataBase requestDataBase = new RequestDataBase(RoomManageActivity.this);
                        requestDataBase.put("id", roomVo.getTid());
                        // Deletion also goes through submit, so the deleted row disappears only
                        // when the reload after a 200 reply comes back.
                        submit(Urls.ROOM_DEL_URL, requestDataBase, R.string.str_del_success);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Shared by rename and delete. It shows a progress dialog, posts the request and dismisses the
     * dialog in both callbacks. On code 200 it toasts successText and reloads the list through
     * initData; any other code toasts the server's message and leaves the list as it is.
     */
    private void submit(String url, RequestDataBase requestDataBase, final int successText) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The raw BaseVo type is enough, because only the code and message of the reply are read.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback<BaseVo>() {
            @Override
            public void onSuccess(String tag, BaseVo result) {
                DialogMaker.dismissProgressDialog();
                if (200 == result.getCode()) {
                    ToastUtil.showToast(RoomManageActivity.this, successText);
                    initData();
                } else {
                    ToastUtil.showToast(RoomManageActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                // A failed request only toasts; the list is not reloaded.
                ToastUtil.showToast(RoomManageActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
