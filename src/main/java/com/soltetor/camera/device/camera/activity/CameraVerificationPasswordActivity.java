/*
 * Collects the old password and the new one twice, checks them locally, then runs a strictly
 * ordered chain. submit asks the server to check the old password, setDevicePassword sends old and
 * new to the camera on a pool thread, the UpdatePwdCallBack brings the camera's code back to the
 * UI thread, and savePassword posts the new password to the server and then updates the cache and
 * the P2P tool's config. oldPwd and newPwd are captured in submit and reused by every later step.
 * One progress dialog spans the whole chain and is dismissed on each failure branch or when the
 * server save answers.
 */
package com.soltetor.camera.device.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.util.P2PUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.belvetec.engine.UpdatePwdCallBack;

import java.lang.reflect.Type;

/**
 * Changes a type-2 camera's "admin" password: the current one is verified by the server
 * (api/user/check/adminPassword), the camera takes the new one over P2PUtil.p2PTool, then the
 * server stores it (api/device/update) and the local cache keeps it, as the live screens do.
 */
public class CameraVerificationPasswordActivity extends BaseActivity {

    /**
     * Read from the intent; this screen reads only its device number and tid, and sets its
     * password after a successful save.
     */
    private DeviceDetailVo deviceDetailVo;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etAgainNewPwd;
    /**
     * Captured in submit; the camera step needs both values, the server save needs only newPwd.
     */
    private String oldPwd;
    private String newPwd;

    /**
     * Plain start with no request code: nothing is returned to the caller, and the screen finishes
     * on success.
     */
    public static void start(Context context, DeviceDetailVo deviceDetailVo) {
        Intent intent = new Intent(context, CameraVerificationPasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_verification_password);
        initView();
        initData();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_modify_pwd);
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        findView(R.id.btn_submit).setOnClickListener(onClickListener);
        etOldPwd = findView(R.id.et_old_pwd);
        etNewPwd = findView(R.id.et_new_pwd);
        etAgainNewPwd = findView(R.id.et_again_new_pwd);
    }

    @Override
    public void initData() {
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.btn_submit:
                    submit();
                    break;
            }
        }
    };

    private void submit() {
        showKeyboard(false);
        oldPwd = etOldPwd.getEditableText().toString();
        newPwd = etNewPwd.getEditableText().toString();
        // The two new entries must match exactly; nothing is trimmed, so a trailing space counts
        // as a difference.
        if (!newPwd.equals(etAgainNewPwd.getEditableText().toString())) {
            ToastUtil.showToast(this, R.string.str_new_pwd_and_again_new_pwd_not_same);
            return;
        }
        // A new password equal to the old one is rejected before any network call. Empty input is
        // not checked here, so an empty matching new pair with a non-empty old password goes on to
        // the server.
        if (newPwd.equals(oldPwd)) {
            ToastUtil.showToast(this, R.string.str_new_pwd_and_old_pwd_same);
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        params.put("password", oldPwd);
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        // The server checks the old password first; only code 200 leads to the camera step, so a
        // rejected old password never reaches the device.
        HttpUtil.getInstance().post(Urls.ADMIN_CHECK_URL, params, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object object) {
                BaseVo baseVo = (BaseVo) object;
                if (200 == baseVo.getCode()) {
                    // The dialog stays open here because the camera step continues the same
                    // operation.
                    setDevicePassword();
                } else {
                    DialogMaker.dismissProgressDialog();
                    ToastUtil.showToast(CameraVerificationPasswordActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraVerificationPasswordActivity.this, R.string.str_submit_failure);
            }
        });
    }

    private void setDevicePassword() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when there is no P2P tool, which leads to the failure toast below.
                int ret = -1;
                if (P2PUtil.p2PTool != null) {
                    // The callback is registered before the request so the camera's answer is
                    // routed to updatePwdCallBack.
                    P2PUtil.p2PTool.setUpdatePwdCallBack(updatePwdCallBack);
                    ret = P2PUtil.p2PTool.SetIPNCPasswdCtrl(oldPwd, newPwd);
                }
                // A negative return ends the chain; savePassword never runs, so the server keeps
                // the previous password.
                if (ret < 0) {
                    DialogMaker.dismissProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(CameraVerificationPasswordActivity.this, R.string.str_modify_pwd_failure);
                        }
                    });
                }
            }
        });
    }

    /**
     * The camera's answer is moved to the UI thread before it touches dialogs or toasts; only code
     * 0 counts as success.
     */
    private UpdatePwdCallBack updatePwdCallBack = new UpdatePwdCallBack() {
        @Override
        public void updatePassWord(final int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        savePassword();
                    } else {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(CameraVerificationPasswordActivity.this, R.string.str_modify_pwd_failure);
                    }
                }
            });
        }
    };

    /**
     * Runs only after the camera accepted the new password. If this post fails, the camera already
     * has newPwd while the server record and the cache keep the previous value.
     */
    private void savePassword() {
        RequestDataBase params = new RequestDataBase(this);
        params.put("password", newPwd);
        params.put("deviceNo", deviceDetailVo.getDeviceNo());
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post(Urls.DEVICE_UPDATE_URL, params, type, new HttpCallback() {
            @Override
            public void onSuccess(String tag, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                if (200 == baseVo.getCode()) {
                    // The cache key joins the device number and tid with an underscore, and the
                    // stored value is the new password.
                    DataUtil.getInstance().addDeviceCache(CameraVerificationPasswordActivity.this,
                            deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid(), newPwd);
                    // Updates only this screen's copy; the object is not passed back to the
                    // caller.
                    deviceDetailVo.setPassword(newPwd);
                    // The live screen's tool reconnects with the new password.
                    P2PUtil.p2PTool.ModifConfig(P2PUtil.p2PTool.getUid(), P2PUtil.p2PTool.getUser(), newPwd);
                    ToastUtil.showToast(CameraVerificationPasswordActivity.this, R.string.str_modify_success);
                    finish();
                } else {
                    // On a non-200 code the dialog is already closed and the screen stays open
                    // showing the server's message.
                    ToastUtil.showToast(CameraVerificationPasswordActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CameraVerificationPasswordActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
