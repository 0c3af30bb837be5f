/*
 * One screen both creates a family and renames an existing one, chosen by whether a FamilyVo extra
 * was passed. In edit mode the field is prefilled and the button reads save. If
 * FamilyHelper.isModifyAuth denies the user, the field is disabled and the button hidden, which
 * leaves the name read-only. In create mode the button starts disabled and a text watcher enables
 * it once the field is non-empty. Submitting rejects an unchanged name, then posts the name (plus
 * the family id when editing) to the update or create endpoint. A successful creation also stores
 * the new family's tid as the current family.
 */
package com.soltetor.camera.family.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.family.helper.FamilyHelper;
import com.soltetor.camera.family.model.FamilyVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class FamilyNewActivity extends BaseActivity {

    private static final String TAG = FamilyNewActivity.class.getSimpleName();

    private FamilyVo familyVo;

    private ClearableEditText etValue;
    private TextView tvSubmit;

    public static void start(Context context, FamilyVo familyVo) {
        Intent intent = new Intent(context, FamilyNewActivity.class);
        intent.putExtra("EXTRA_DATA", familyVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_new);

        initData();
        initView();
    }

    @Override
    public void initView() {

        TextView tvTitle = (TextView) findView(R.id.tv_title);
        // A null familyVo means create mode; the same null check decides the label, the request
        // fields, the endpoint and the toast.
        tvTitle.setText((familyVo != null) ? R.string.str_family_name : R.string.str_family_new);

        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        etValue = (ClearableEditText) findView(R.id.et_value);
        // Input, pasted text included, is capped at 20 characters; anything longer is cut off.
        etValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // The watcher is attached before the prefill, so the setText in edit mode also runs it and
        // enables the button for a non-empty name.
        etValue.addTextChangedListener(textWatcher);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);

        if (familyVo != null) {

            etValue.setText(familyVo.getName());
            tvSubmit.setText(R.string.str_save);

            // Without modify rights the name stays visible but can't be edited or saved.
            if (!FamilyHelper.isModifyAuth(this, familyVo)) {

                etValue.setEnabled(false);
                tvSubmit.setVisibility(View.GONE);
            }

        } else {
            // In create mode the field starts empty, so the button starts disabled;
            // afterTextChanged turns it on with the first character.
            tvSubmit.setEnabled(false);
        }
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

            // Any character counts, spaces included, so a name of only spaces enables the button.
            boolean enable = etValue.getText().length() > 0;
            tvSubmit.setEnabled(enable);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // There is no default branch; clicks from other views do nothing.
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

    private void submit() {

        // The local variable holds the entered family name, taken as typed with no trimming.
        String thumbnail = etValue.getEditableText().toString();

        // The comparison is exact and case-sensitive. For example, "Home " differs from "Home" and
        // is sent, while an identical name stops here with a toast and no request.
        if (familyVo != null && familyVo.getName().equals(thumbnail)) {

            ToastUtil.showToast(this, R.string.str_room_name_modify_same);
            return;
        }

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("name", thumbnail);

        if (familyVo != null) {
            // The id is added only when editing, which matches the update endpoint chosen below.
            requestDataBase.put("id", familyVo.getTid());
        }

        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        // The payload type is FamilyVo, so on creation getResult can be cast to FamilyVo to read
        // the new tid.
        Type type = new TypeToken<BaseVo<FamilyVo>>() {
        }.getType();

        String url = familyVo != null ? "https://api.camhome.example/api/home/update" :
                "https://api.camhome.example/api/home/create";
        HttpUtil.getInstance().post(url, requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String text, Object result) {

                DialogMaker.dismissProgressDialog();

                BaseVo vo = (BaseVo) result;
                if (200 == vo.getCode()) {

                    finish();

                    // a newly created family becomes the current one
                    if (familyVo == null && vo.getResult() != null) {
                        // Stored as a long under the "currentFamily" key, only when creating and
                        // only if the reply carries a result.
                        PreferencesUtil.putLong(FamilyNewActivity.this, "currentFamily", ((FamilyVo) vo.getResult()).getTid());
                    }

                    // The toast text follows the mode: modify success when editing, create success
                    // otherwise.
                    ToastUtil.showToast(FamilyNewActivity.this, (familyVo != null) ? R.string.str_modify_success :
                            R.string.str_create_success);

                } else {
                    ToastUtil.showToast(FamilyNewActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String text, Exception exception) {

                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(FamilyNewActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
