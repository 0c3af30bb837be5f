/*
 * Runs a two-step password change for a cloud camera: the user first re-enters the current
 * password, which is checked against the locally cached one, then types the new password twice. On
 * submit the new password is sent to the camera through the shared P2P tool on a worker thread,
 * and the tool's callback reports the result. A zero code then posts the password to the server,
 * and a server code of 200 updates the local cache and returns the changed device to the caller.
 * The field oldPwd, set in the first step, must be filled before the second step compares or sends
 * it.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.engine.UpdatePwdCallBack;

import java.lang.reflect.Type;

/**
 * Screen state is only the visibility of the layouts: with the old-password row visible it is step
 * one, otherwise step two shows the two new-password rows and the submit button.
 */
public class CloudCameraChangePasswordActivity extends BaseActivity {
    private LinearLayout wLyOldPwd;
    private LinearLayout wLyNewPwd;
    private LinearLayout wLyAgainNewPwd;
    private Button wBtnChangePassWordNext;
    private Button wBtnChangePasswordSubmit;
    private EditText wEtOldPwd;
    private EditText wEtNewPwd;
    private EditText wEtAgainNewPwd;
    private ImageView wImgOldPwdDelete;
    private ImageView wImgNewPwdDelete;
    private ImageView wImgAgainNewPwdDelete;
    /**
     * Device passed in under "EXTRA_DATA"; its number and tid build the cache key, and it is
     * returned with the new password set.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * Each flag tracks whether its field is showing the delete icon, so the watchers can tell
     * emptying a field from typing into it.
     */
    private boolean isStart1;
    private boolean isStart2;
    private boolean isStart3;

    /**
     * Borrowed from the static field on CloudCameraVideoActivity, so that screen must have created
     * it before this one opens.
     */
    private BelveTecP2PTool clientP2P;
    /**
     * Old password as accepted in step one; submit() rejects a new password equal to it and passes
     * it to the camera.
     */
    private String oldPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_change_password);
        initData();
        initView();
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_left).setOnClickListener(onClickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.str_modify_pwd);
        wBtnChangePassWordNext = findViewById(R.id.btn_change_password_next);
        wLyOldPwd = findViewById(R.id.ly_old_pwd);
        wLyNewPwd = findViewById(R.id.ly_new_pwd);
        wLyAgainNewPwd = findViewById(R.id.ly_again_new_pwd);
        wBtnChangePasswordSubmit = findViewById(R.id.btn_change_password_submit);
        wBtnChangePassWordNext.setOnClickListener(onClickListener);
        wBtnChangePasswordSubmit.setOnClickListener(onClickListener);
        wEtOldPwd = findViewById(R.id.et_old_pwd);
        wEtNewPwd = findViewById(R.id.et_new_pwd);
        wEtAgainNewPwd = findViewById(R.id.et_again_new_pwd);
        wImgOldPwdDelete = findViewById(R.id.img_old_pwd_delete);
        wImgNewPwdDelete = findViewById(R.id.img_new_pwd_delete);
        wImgAgainNewPwdDelete = findViewById(R.id.img_again_new_pwd_delete);
        wImgOldPwdDelete.setOnClickListener(onClickListener);
        wImgNewPwdDelete.setOnClickListener(onClickListener);
        wImgAgainNewPwdDelete.setOnClickListener(onClickListener);
        // Tracing the old-password field: typing the first letter (start 0, flag false) shows the
        // icon and enables Next; typing a second letter (start 1) keeps them on; deleting the last
        // letter (start 0, flag true) hides the icon and disables Next.
        wEtOldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (start == 0 && isStart1) {
                    wImgOldPwdDelete.setVisibility(View.GONE);
                    wBtnChangePassWordNext.setEnabled(false);
                    isStart1 = false;
                } else {
                    wImgOldPwdDelete.setVisibility(View.VISIBLE);
                    wBtnChangePassWordNext.setEnabled(true);
                    isStart1 = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        wEtNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same toggle as the old-password field, but only the delete icon changes here;
                // Submit is driven by the confirm field alone.
                if (start == 0 && isStart2) {
                    wImgNewPwdDelete.setVisibility(View.GONE);
                    isStart2 = false;
                } else {
                    wImgNewPwdDelete.setVisibility(View.VISIBLE);
                    isStart2 = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        wEtAgainNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables Submit while the confirm field holds text, with the same start-0 and
                // flag logic as the other fields.
                if (start == 0 && isStart3) {
                    wImgAgainNewPwdDelete.setVisibility(View.GONE);
                    wBtnChangePasswordSubmit.setEnabled(false);
                    isStart3 = false;
                } else {
                    wImgAgainNewPwdDelete.setVisibility(View.VISIBLE);
                    wBtnChangePasswordSubmit.setEnabled(true);
                    isStart3 = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initData();
    }

    @Override
    public void initData() {
        // Registers this screen's callback on the shared tool, so the camera's reply to
        // SetIPNCPasswdCtrl reaches updatePwdCallBack below.
        clientP2P = CloudCameraVideoActivity.p2PTool;
        clientP2P.setUpdatePwdCallBack(updatePwdCallBack);
        deviceDetailVo = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
    }

    /**
     * Callers must pass an Activity as context, since it is cast to start the screen for a result
     * under requestCode.
     */
    public static void startActivityForResult(Context context, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CloudCameraChangePasswordActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance on the stack instead of stacking a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * In step two, back returns to step one instead of closing; only from step one does it finish
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (wLyOldPwd.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            wLyOldPwd.setVisibility(View.VISIBLE);
            wLyNewPwd.setVisibility(View.GONE);
            wLyAgainNewPwd.setVisibility(View.GONE);
            wBtnChangePassWordNext.setVisibility(View.VISIBLE);
            wBtnChangePasswordSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the title-bar back text, the three delete icons and both buttons; each delete icon
     * clears its field and hides itself.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    if (wLyOldPwd.getVisibility() == View.VISIBLE) {
                        finish();
                    } else {
                        wLyOldPwd.setVisibility(View.VISIBLE);
                        wLyNewPwd.setVisibility(View.GONE);
                        wLyAgainNewPwd.setVisibility(View.GONE);
                        wBtnChangePassWordNext.setVisibility(View.VISIBLE);
                        wBtnChangePasswordSubmit.setVisibility(View.GONE);
                    }
                    break;
                case R.id.img_old_pwd_delete:
                    wEtOldPwd.setText("");
                    wImgOldPwdDelete.setVisibility(View.GONE);
                    break;
                case R.id.img_new_pwd_delete:
                    wEtNewPwd.setText("");
                    wImgNewPwdDelete.setVisibility(View.GONE);
                    break;
                case R.id.img_again_new_pwd_delete:
                    wEtAgainNewPwd.setText("");
                    wImgAgainNewPwdDelete.setVisibility(View.GONE);
                    break;
                case R.id.btn_change_password_next:
                    passwordJudge();
                    break;
                case R.id.btn_change_password_submit:
                    submit();
                    break;
            }
        }
    };

    /**
     * Moves to step two only when the typed password equals the one cached for this device;
     * otherwise it shows an error toast and stays on step one.
     */
    private void passwordJudge() {
        oldPwd = wEtOldPwd.getEditableText().toString();
        // Cache key is device number and tid joined by an underscore, e.g. "A1" and "3" give
        // "A1_3"; changePassword writes under the same key.
        String pwdKey = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();
        Log.e("pwdKey", pwdKey);
        String oldPwd2 = DataUtil.getInstance().getDeviceCache(this, pwdKey);
        if (!oldPwd2.equals(oldPwd)) {
            ToastUtil.showToast(this, R.string.str_device_pwd_error);
            return;
        }
        // Swaps step-one views for step-two views; onBackPressed and the back text undo exactly
        // these five changes.
        wLyOldPwd.setVisibility(View.GONE);
        wLyNewPwd.setVisibility(View.VISIBLE);
        wLyAgainNewPwd.setVisibility(View.VISIBLE);
        wBtnChangePassWordNext.setVisibility(View.GONE);
        wBtnChangePasswordSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only after the camera has accepted the new password, and stores it on the server for
     * this device number.
     */
    private void changePassword(final String newPwd) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // TypeToken tells HttpUtil to parse the reply into a BaseVo, which onSuccess then casts.
        Type type = new TypeToken<BaseVo>() {

        }.getType();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("password", newPwd);
        requestDataBase.put("deviceNo", deviceDetailVo.getDeviceNo());
        // 提交新密码到服务器
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/update", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object t) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) t;
                // Only code 200 counts as success; any other code shows the server's message and
                // keeps the screen open, leaving the cache unchanged.
                if (200 == baseVo.getCode()) {
                    String pwdKey = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();
                    // Cache is updated before finishing so the next passwordJudge for this device
                    // compares against the new password.
                    DataUtil.getInstance().addDeviceCache(CloudCameraChangePasswordActivity.this, pwdKey, newPwd);
                    ToastUtil.showToast(CloudCameraChangePasswordActivity.this, R.string.str_modify_success);
                    //修改密码成功
                    deviceDetailVo.setPassword(newPwd);
                    // Result carries the whole device object under the same "EXTRA_DATA" key the
                    // launcher used, with its password field now set.
                    Intent data = new Intent();
                    data.putExtra("EXTRA_DATA", deviceDetailVo);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    ToastUtil.showToast(CloudCameraChangePasswordActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraChangePasswordActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Checks run in order: the two new entries must match, then the new password must differ from
     * the old one, before anything reaches the camera.
     */
    private void submit() {
        showKeyboard(false);
        final String newPwd = wEtNewPwd.getEditableText().toString();
        String againNewPwd = wEtAgainNewPwd.getEditableText().toString();
        // Empty entries pass this check when both are empty, but Submit is disabled while the
        // confirm field is empty.
        if (!newPwd.equals(againNewPwd)) {
            ToastUtil.showToast(this, R.string.str_new_pwd_and_again_new_pwd_not_same);
            return;
        }
        if (newPwd.equals(oldPwd)) {
            ToastUtil.showToast(this, R.string.str_new_pwd_and_old_pwd_same);
            return;
        }
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The P2P call runs on the thread pool, off the UI thread; its outcome arrives later
        // through updatePwdCallBack, not from this call.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                clientP2P.SetIPNCPasswdCtrl(oldPwd, newPwd);
                DialogMaker.dismissProgressDialog();
            }
        });

    }

    /**
     * May be called from a non-UI thread, so the handling is posted with runOnUiThread before
     * touching dialogs, toasts or views.
     */
    private UpdatePwdCallBack updatePwdCallBack = new UpdatePwdCallBack() {
        @Override
        public void updatePassWord(final int code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogMaker.dismissProgressDialog();
                    // Code 0 means the camera accepted the change; the new password is read again
                    // from the field at this moment rather than taken from submit(). Any other
                    // code ends the flow with a failure toast.
                    if (code == 0) {
                        // P2P密码修改成功后，同步保存到服务器
                        changePassword(wEtNewPwd.getEditableText().toString());
                    } else {
                        ToastUtil.showToast(CloudCameraChangePasswordActivity.this, R.string.str_modify_pwd_failure);
                    }
                }
            });
        }
    };
}
