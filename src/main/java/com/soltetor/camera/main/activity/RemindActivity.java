/*
 * Shows one switch for the account's notice setting and saves each change to the server. The
 * switch is set from the stored account info before its listener is attached. Each later toggle
 * posts notice 1 or 0 through submit, which stores the returned user on success.
 */
package com.soltetor.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.login.model.UserVo;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 提醒设置界面
 */
public class RemindActivity extends BaseActivity {


    /**
     * Checked when the stored account's notice value is 1.
     */
    private Switch swRemoveAlarmAllWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        initView();
    }

    @Override
    public void initView() {
        TextView mTvTitle = (TextView) findView(R.id.tv_title);
        mTvTitle.setText(R.string.remind_set);
        TextView leftbtn = (TextView) findView(R.id.tv_left);
        leftbtn.setOnClickListener(onClickListener);

        swRemoveAlarmAllWeight = (Switch) findViewById(R.id.sw_remove_alarm_all_weight);
        // Any value other than 1 counts as off.
        if (AccountUtil.getInstance().getAccountInfo(this).getNotice() == 1) {
            swRemoveAlarmAllWeight.setChecked(true);
        } else {
            swRemoveAlarmAllWeight.setChecked(false);
        }
        // initData attaches the listener only after the initial setChecked above, so loading the
        // saved state posts no request.
        initData();
    }

    @Override
    public void initData() {
        swRemoveAlarmAllWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to notice 1 and unchecked to 0; each toggle sends its own request.
                if (isChecked) {
                    RequestDataBase submitModel = new RequestDataBase(RemindActivity.this);
                    submitModel.put("notice", 1);
                    submit(submitModel);
                } else {
                    RequestDataBase submitModel = new RequestDataBase(RemindActivity.this);
                    submitModel.put("notice", 0);
                    submit(submitModel);
                }
            }
        });
    }

    private void submit(RequestDataBase submitModel) {
        // The dialog is closed first in both callbacks, whatever the outcome.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/update", submitModel, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object data) {
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo<UserVo>) data;
                // On code 200 the returned user replaces the stored user data, so the next opening
                // reads the new notice value.
                if (200 == baseVo.getCode()) {
                    UserVo userVo = baseVo.getResult();
                    DataUtil.getInstance().saveUserData(RemindActivity.this, userVo);
                    ToastUtil.showToast(RemindActivity.this, R.string.str_modify_success);
                } else {
                    // In both failure paths the switch stays where the user put it.
                    ToastUtil.showToast(RemindActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(RemindActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_left:
                    finish();
                    break;
            }
        }
    };
    public static void start(Context context) {
        // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is reused rather than a
        // second one stacked.
        Intent intent = new Intent(context, RemindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
