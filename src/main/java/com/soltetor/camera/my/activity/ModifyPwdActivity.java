/*
 * Screen where a signed-in user changes their login password. Each of the three password fields is
 * capped at 16 characters and shares one text watcher, which re-enables the submit button only
 * while all three hold at least 6 characters. Pressing submit runs local checks first, then builds
 * a request and posts it with a progress dialog shown. A response code of 200 hands off to
 * MainActivity.logout and closes this screen; any other code or a network error only shows a toast
 * and leaves the screen open for another try.
 */
package com.soltetor.camera.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.main.activity.MainActivity;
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

public class ModifyPwdActivity extends BaseActivity {

    private static final String TAG = ModifyPwdActivity.class.getSimpleName();

    private ClearableEditText etOldPwd;
    private ClearableEditText etNewPwd;
    private ClearableEditText etNewPwdAgain;
    private TextView tvSubmit;

    /**
     * Clear-top plus single-top means an instance already on the back stack is brought forward
     * rather than stacked a second time.
     */
    public static void start(Context fromContext) {
        Intent intent = new Intent(fromContext, ModifyPwdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fromContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initData();
        initView();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView tvTitle = findView(R.id.tv_title);
        tvTitle.setText(R.string.str_modify_login_pwd);

        TextView tvLeft = findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        etOldPwd = findView(R.id.et_old_pwd);
        // With the 6-character minimum checked in the watcher, every field must hold 6 to 16
        // characters before submit is allowed.
        etOldPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        etOldPwd.addTextChangedListener(textWatcher);
        etNewPwd = findView(R.id.et_new_pwd);
        etNewPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        etNewPwd.addTextChangedListener(textWatcher);
        etNewPwdAgain = findView(R.id.et_new_pwd_again);
        etNewPwdAgain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        etNewPwdAgain.addTextChangedListener(textWatcher);

        tvSubmit = findView(R.id.tv_submit);
        // Starts disabled because all fields are empty until the watcher first fires.
        tvSubmit.setEnabled(false);
        tvSubmit.setOnClickListener(onClickListener);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // All three fields are re-checked on every edit, so shortening any one of them
            // disables the button again. For example, "abc123", "abcdef" and "abcde" keep it
            // disabled, because the last has only 5 characters.
            boolean enable = etOldPwd.getText().length() >= 6 && etNewPwd.getText().length() >= 6 && etNewPwdAgain.getText().length() >= 6;
            tvSubmit.setEnabled(enable);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_submit:
                    submit();
                    break;
            }
        }
    };


/**
 * The mismatch check runs before the same-as-old check. So old "aaaaaa", new "aaaaaa" and
 * confirmation "bbbbbb" reports the mismatch, not the reuse. Either failure returns before any
 * request is built.
 */
private void submit() {
    showKeyboard(false);

    String password = etOldPwd.getEditableText().toString();
    String newPassword = etNewPwd.getEditableText().toString();
    String newPasswordAgain = etNewPwdAgain.getEditableText().toString();
    if (!newPassword.equals(newPasswordAgain)) {
        ToastUtil.showToast(this, R.string.str_new_pwd_and_again_new_pwd_not_same);
        return;
    }
    if (newPassword.equals(password)) {
        ToastUtil.showToast(this, R.string.str_new_pwd_and_old_pwd_same);
        return;
    }

    RequestDataBase requestData = new RequestDataBase(this);
    requestData.put("password", password);
    requestData.put("newPassword", newPassword);
    submit(requestData);

}

    /**
     * The progress dialog opened here is dismissed in both callbacks, so every finished request
     * closes it.
     */
    private void submit(RequestDataBase requestData) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        String url = "https://api.camera-service.example/api/user/update/password";

        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post(url, requestData, type, new HttpCallback() {

            @Override
            public void onSuccess(String url, Object object) {
                // Dismissed before branching so neither outcome leaves the dialog on screen.
                DialogMaker.dismissProgressDialog();
                // The cast matches the BaseVo type handed to post.
                BaseVo baseVo = (BaseVo) object;
                // Only code 200 counts as success. Any other code shows the server's own message
                // instead of a fixed string.
                if (200 == baseVo.getCode()) {
                    MainActivity.logout(ModifyPwdActivity.this, true);
                    ModifyPwdActivity.this.finish();
                    ToastUtil.showToast(ModifyPwdActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(ModifyPwdActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ModifyPwdActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
