/*
 * Creates a room inside the family passed as an extra. The name is typed into a field capped at 20
 * characters, and saving is triggered from the right-hand title item rather than a bottom button.
 * submit rejects an empty name, then posts the family id, the name and a fixed image name. A reply
 * code of 200 closes the screen with a success toast; other codes show the server's message. The
 * shared click listener also maps a tv_submit id to the device-adding screen.
 */
package com.soltetor.camera.family.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.DeviceAddActivity;
import com.soltetor.camera.family.model.FamilyVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RoomAddActivity extends BaseActivity {

    private static final String TAG = RoomAddActivity.class.getSimpleName();
    private static final int REQUEST_CODE_PICTURE = 100;

    private FamilyVo familyVo;

    private TextView tvSubmit;
    private ClearableEditText etRoomName;

    /**
     * The family is required: submit reads its tid unconditionally.
     */
    public static void start(Context context, FamilyVo familyVo) {
        Intent intent = new Intent(context, RoomAddActivity.class);
        intent.putExtra("EXTRA_DATA", familyVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room_add);

        initData();
        // initData runs first so that familyVo is set before any click can reach submit.
        initView();
    }

    @Override
    public void initView() {

        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_room_add);

        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        // The title bar's right item becomes the save action, made visible and coloured here.
        TextView tvRight = (TextView) findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setTextColor(getResources().getColor(R.color.color_f18f00));
        tvRight.setOnClickListener(onClickListener);

        etRoomName = (ClearableEditText) findView(R.id.et_room_name);
        // Longer input, pasted text included, is truncated to 20 characters.
        etRoomName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        etRoomName.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {

        Intent intent = getIntent();
        familyVo = (FamilyVo) intent.getSerializableExtra("EXTRA_DATA");
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Runs after every edit, including clears made through the field's clear control.
            updateSubmitStatus();
        }
    };

    private void updateSubmitStatus() {
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_left:
                    finish();
                    break;

                // The right title item saves the room.
                case R.id.tv_right:

                    submit();
                    break;

                // This id leads to the device-adding screen instead of saving.
                case R.id.tv_submit:
                    toDeviceAddActivity();
                    break;

                default:
                    break;
            }
        }
    };

    private void toDeviceAddActivity() {

        DeviceAddActivity.start(this);
    }

    private void submit() {

        String thumbnail = etRoomName.getEditableText().toString();

        // isEmpty is true for null or zero length, so an empty field stops with a hint toast. A
        // name of only spaces still passes.
        if (TextUtils.isEmpty(thumbnail)) {

            ToastUtil.showToast(this, R.string.str_input_room_name_tips);
            return;
        }

        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The room is attached to the family through its tid, sent as homeId.
        requestDataBase.put("homeId", familyVo.getTid());
        requestDataBase.put("name", thumbnail);
        // Every room created here gets the same image name; no picture choice reaches this
        // request.
        requestDataBase.put("imageName", "img_room2");

        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {

        // The progress dialog is dismissed in both callbacks, so it never outlives the request.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        Type type = new TypeToken<BaseVo>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.camhome.example/api/room/create",
                requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String text, Object result) {

                DialogMaker.dismissProgressDialog();

                BaseVo vo = (BaseVo) result;
                // Only 200 closes the screen; other codes keep the typed name so it can be
                // corrected.
                if (200 == vo.getCode()) {

                    finish();
                    ToastUtil.showToast(RoomAddActivity.this, R.string.str_add_success);

                } else {
                    ToastUtil.showToast(RoomAddActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String text, Exception exception) {

                // Failures in the request itself show a generic submit-failure toast rather than
                // the exception text.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(RoomAddActivity.this, R.string.str_submit_failure);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
    }

}
