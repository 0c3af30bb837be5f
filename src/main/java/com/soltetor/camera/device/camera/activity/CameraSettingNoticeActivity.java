/*
 * Lets the user pick one of two notice modes for the account and saves the choice to the server.
 * initData preselects the option that matches the account's current mode. Tapping an option writes
 * the mode into the local AccountInfo and highlights it, and Save posts that mode. On a 200
 * response the returned user data is stored, the passed device detail goes back unchanged with
 * RESULT_OK, and the screen closes. Any other code, or a network error, shows a toast and keeps
 * the screen open.
 */
package com.soltetor.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.login.model.UserVo;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.view.BorderRelativeLayout;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.SwitchButton;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class CameraSettingNoticeActivity extends BaseActivity {

    private static final String TAG = CameraSettingNoticeActivity.class.getSimpleName();
    /**
     * The two option views; changeModel selects the one that matches its argument and deselects
     * the other.
     */
    private int [] modelIds = {R.id.rly_model1, R.id.rly_model2};
    private DeviceDetailVo deviceDetailVo;
    private SwitchButton switchButton;
    AccountInfo accountInfo;
    /**
     * The caller's request code is passed through, so context must be an Activity or the cast
     * throws ClassCastException. With CLEAR_TOP plus SINGLE_TOP, an existing instance has the
     * screens above it finished and is reused rather than recreated.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo,int requestCode) {
        Intent intent = new Intent(context, CameraSettingNoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_notice);
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device_notice_mode);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        TextView tvRight = (TextView) findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setTextColor(getResources().getColor(R.color.color_f4a533));
        tvRight.setOnClickListener(onClickListener);

        BorderRelativeLayout model1 = (BorderRelativeLayout) findView(R.id.rly_model1);
        BorderRelativeLayout model2 = (BorderRelativeLayout) findView(R.id.rly_model2);
        model1.setOnClickListener(onClickListener);
        model2.setOnClickListener(onClickListener);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);

        // Mode 0 selects the first option; any other value, not only 1, selects the second.
        if(accountInfo.getNoticeMode()==0){
            changeModel(R.id.rly_model1);
        }else{
            changeModel(R.id.rly_model2);
        }
    }

    /**
     * Leaving by back sets no result, so the caller receives RESULT_CANCELED and keeps its device
     * detail.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
                // The mode is written to accountInfo as soon as it is tapped, but it reaches the
                // server only when Save is pressed.
                case R.id.rly_model1:
                    accountInfo.setNoticeMode(0);
                    changeModel(v.getId());
                    break;
                case R.id.rly_model2:
                    accountInfo.setNoticeMode(1);
                    changeModel(v.getId());
                    break;
            }
        }
    };

    /**
     * An id that matches neither option leaves both of them deselected.
     */
    private void changeModel(int modelId){
        for (int views:modelIds){
            View view = findView(views);
            view.setSelected(modelId==views?true:false);
        }
    }

    private void submit() {
        // Only the notice mode goes into the request; the device detail plays no part in it.
        RequestDataBase requestDataBase = new RequestDataBase(this);

        requestDataBase.put("noticeMode", accountInfo.getNoticeMode());

        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The anonymous subclass keeps the generic type BaseVo<UserVo> at run time so the response
        // can be parsed into it. The cast in onSuccess depends on this.
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/user/setting/notice/mode", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                // The progress dialog is dismissed first on both the success path and the error
                // path.
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo<UserVo>) object;
                int code = baseVo.getCode();
                // Only code 200 counts as success. The user data from the response is saved before
                // the result is set and the screen finishes.
                if (200 == code) {
                    UserVo userVo = baseVo.getResult();
                    DataUtil.getInstance().saveUserData(CameraSettingNoticeActivity.this, userVo);

                    // The device detail goes back exactly as it was received, under the EXTRA_DATA
                    // key the alarm screen reads for request code 10 with RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                    ToastUtil.showToast(CameraSettingNoticeActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(CameraSettingNoticeActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception paramException) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraSettingNoticeActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
