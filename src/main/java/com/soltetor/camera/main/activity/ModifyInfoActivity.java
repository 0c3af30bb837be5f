/*
 * Lets the user change the nickname. initData loads the stored account before initView fills the
 * field from it, so the order of calls in onCreate matters. Empty or unchanged text is not sent.
 * Otherwise the new name is posted, and on a 200 reply the returned user is saved locally before
 * the screen closes.
 */
package com.soltetor.camera.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.login.model.UserVo;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ModifyInfoActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyInfoActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought forward and
        // the activities above it are closed, so no second copy is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private static final String TAG = "ModifyInfoActivity";
    private TextView tvSubmit;
    private ClearableEditText etValue;
    private AccountInfo accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);
        initData();
        initView();

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_nick_name);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        etValue = findView(R.id.et_value);
        // Caps the text at 20 characters; the filter also applies to text set in code, such as the
        // initial value below.
        etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//设置长度
        etValue.addTextChangedListener(textWatcher);
        tvSubmit = findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
        // Runs after the watcher is attached, so the submit button's enabled state and the cursor
        // position are also set for the initial value.
        etValue.setText(StrUtil.nullToStr(accountInfo.getNickName()));
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_left:
                    finish();
                    break;

                case R.id.tv_submit:
                    submit();
                    break;
            }
        }
    };

    @Override
    public void initData() {
        // Must run before initView, which reads accountInfo.
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);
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
            // Enables submit only for non-empty text; text made only of spaces still counts as
            // non-empty.
            tvSubmit.setEnabled(etValue.getText().length() > 0);
            // Moves the cursor to the end after every change, including edits made in the middle
            // of the text.
            etValue.setSelection(s.toString().length());//将光标放到文本最后

        }
    };

    private void submit() {
        String newNickname = etValue.getEditableText().toString();
        String localNickname = StrUtil.nullToStr(accountInfo.getNickName());
        // The comparison is exact, so a change in case or spacing counts as a new name. An
        // identical name shows a toast and sends no request.
        if (localNickname.equals(newNickname)) {
            ToastUtil.showToast(this, R.string.str_nickname_modify_is_same);
            return;
        }
        RequestDataBase dataBase = new RequestDataBase(this);
        // The nickname is sent under the key "userName".
        dataBase.put("userName", newNickname);
        submit(dataBase);
    }

    private void submit(RequestDataBase dataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.vendor.example/api/user/update", dataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                // The dialog is dismissed first on both the success and error paths, so it closes
                // whatever the outcome.
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo<UserVo>) result;
                // Only code 200 saves the returned user and closes the screen. Any other code
                // shows the server's message and keeps the screen open for another try.
                if (200 == baseVo.getCode()) {
                    UserVo vo = baseVo.getResult();
                    DataUtil.getInstance().saveUserData(ModifyInfoActivity.this, vo);
                    finish();
                    ToastUtil.showToast(ModifyInfoActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(ModifyInfoActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(ModifyInfoActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
