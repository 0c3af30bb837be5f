/*
 * Lets the user rename a camera. The current name is prefilled, input is limited to 15 characters,
 * and the new name is saved through a POST to the device update endpoint. submit() validates the
 * input and keeps the name in newName. The request callback copies the name into deviceDetailVo
 * only on a 200 response, then returns the device as EXTRA_DATA with RESULT_OK, which
 * CameraInfoActivity reads in onActivityResult.
 */
package com.soltetor.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.family.model.FamilyVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 类描述 修改设备名称
 */
public class CameraModifyNameActivity extends BaseActivity {
    private TextView tvRight;
    private ClearableEditText etValue;
    private DeviceDetailVo deviceDetailVo;
    private String newName;

    /**
     * Opens the screen without expecting a result. Use startActivityForResult when the caller
     * needs the renamed device back; that method requires an Activity context.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, CameraModifyNameActivity.class);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CameraModifyNameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_modify_name);
        // initView must run first because initData writes into etValue.
        initView();
        initData();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device_name);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        tvRight = findView(R.id.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.str_save);
        tvRight.setTextColor(getResources().getColor(R.color.color_f4a533));
        tvRight.setOnClickListener(onClickListener);
        etValue = findView(R.id.et_value);
        // Caps input at 15 characters; the filter cuts off anything typed or pasted beyond that.
        etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        etValue.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        if (deviceDetailVo != null) {
            etValue.setText(deviceDetailVo.getDeviceName());
            // Moves the cursor to the end of the prefilled name; for a name of "Camera" it sits at
            // index 6.
            etValue.setSelection(etValue.getText().length());
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            etValue.getText().length();
        }
    };

    private void submit() {
        String name = etValue.getEditableText().toString();
        // The checks run in order, so an unchanged name is rejected before an empty one is. For
        // example, with a stored name of "Door", entering "Door" shows the same-name toast and
        // sends nothing.
        if (deviceDetailVo.getDeviceName().equals(name)) {
            ToastUtil.showToast(CameraModifyNameActivity.this, R.string.str_device_name_modify_same);
            return;
        }
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(CameraModifyNameActivity.this, R.string.str_please_input_device_name);
            return;
        }
        // The new name is stored in the local object only after the request succeeds.
        newName = name;
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceName", name);
        // The server takes the new name under deviceName and identifies the device by deviceNo.
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The response is parsed as BaseVo<FamilyVo>, but only its code and message are read here.
        Type type = new TypeToken<BaseVo<FamilyVo>>() {
        }.getType();
        String url = "https://api.camera.example/api/device/update";
        HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object o) {
                DialogMaker.dismissProgressDialog();
                BaseVo vo = (BaseVo) o;
                // On 200 the local object is updated and handed back to the caller, and the screen
                // closes. Any other code keeps the screen open with the server's message so the
                // user can try again.
                if (200 == vo.getCode()) {
                    ToastUtil.showToast(CameraModifyNameActivity.this, R.string.str_modify_success);
                    deviceDetailVo.setDeviceName(newName);
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast(CameraModifyNameActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // On failure the local name stays unchanged and the screen stays open.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraModifyNameActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
