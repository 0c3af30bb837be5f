/*
 * Invites a user into a family in one of two ways: typing an account name, or scanning a QR code.
 * On the typed path, the submit button is enabled only while the field holds text, and submit
 * posts the family id, the login name and a type of 1. A code of 200 closes the screen with an
 * invite toast. On the scan path, onCamera checks the camera permission on Android M and later and
 * requests it when missing. A grant, whether already held or returned later through
 * onRequestPermissionsResult, opens CaptureActivity with the family and closes this screen. A
 * denial shows a dialog that leads to the app's settings page.
 */
package com.soltetor.camera.family.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.family.model.FamilyVo;
import com.soltetor.camera.util.CustomToast;
import com.soltetor.camera.zxing.android.CaptureActivity;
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

public class InviteMemberActivity extends BaseActivity{

    private static final String TAG = InviteMemberActivity.class.getSimpleName();

    private FamilyVo familyVo;

    private ClearableEditText etValue;
    private TextView tvSubmit;

    /**
     * The family extra is the only input; it is needed both for the invite request and for the
     * scanner.
     */
    public static void start(Context context, FamilyVo familyVo) {
        Intent intent = new Intent(context, InviteMemberActivity.class);
        intent.putExtra("EXTRA_DATA", familyVo);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_member);

        // familyVo is read before the views are wired, although only click handlers use it later.
        initData();
        initView();
    }

    @Override
    public void initView() {

        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_invite_member);

        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        // The scan icon never submits; it only starts the camera permission and scanner flow.
        ImageView imageView = (ImageView)findViewById(R.id.im_my_qr_scan);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCamera();
            }
        });

        etValue = (ClearableEditText) findView(R.id.et_value);
        etValue.addTextChangedListener(textWatcher);

        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
        // Starts disabled because the field is empty; the watcher re-evaluates it after each edit.
        tvSubmit.setEnabled(false);
    }

    @Override
    public void initData() {

        Intent intent = getIntent();
        familyVo = (FamilyVo) intent.getSerializableExtra("EXTRA_DATA");
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {

            // Enabled for any non-empty text, whitespace included.
            boolean enable = etValue.getText().length() > 0;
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

                default:
                    break;
            }
        }
    };

    private void submit() {

        // The account is sent exactly as typed, with no trimming or format check.
        String userAccount = etValue.getEditableText().toString();

        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The family's tid is sent as id. The type value 1 is fixed for every invite made from
        // this screen.
        requestDataBase.put("id", familyVo.getTid());
        requestDataBase.put("loginName", userAccount);
        requestDataBase.put("type", 1);

        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        Type type = new TypeToken<BaseVo>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.camhome.example/api/home/invite",
                requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String text, Object result) {

                DialogMaker.dismissProgressDialog();

                BaseVo vo = (BaseVo) result;
                // Only code 200 closes the screen. Other codes show the server's message and keep
                // the typed account for another attempt.
                if (200 == vo.getCode()) {

                    finish();
                    ToastUtil.showToast(InviteMemberActivity.this, R.string.str_invite_success);

                } else {
                    ToastUtil.showToast(InviteMemberActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String text, Exception exception) {

                // Failures in the request itself get a generic toast; the progress dialog is
                // dismissed on both paths.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(InviteMemberActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Below API level M, camera permission is granted at install time. This method then opens
     * the scanner directly.
     */
    public void onCamera(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The value starts at 0 but is only read after the check succeeds. If the check
            // throws, its message is toasted and the method returns without requesting or
            // scanning.
            int permission = 0;
            try {
                permission = ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA);
            } catch (RuntimeException e) {
                CustomToast.showToast(getApplicationContext(), e.getMessage());
                return;
            }

            // A missing permission triggers the system prompt. The outcome arrives later in
            // onRequestPermissionsResult, so this call must return instead of opening the scanner.
            if (permission != PackageManager.PERMISSION_GRANTED) {

                // Request code 1 must match the case handled in onRequestPermissionsResult; a
                // different code would fall through to the superclass.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                return;
            }
        }

        // The two null arguments leave the scanner's other inputs unset, and only the family is
        // passed. Finishing afterwards removes this screen, so leaving the scanner does not come
        // back here.
        CaptureActivity.start(this,null,null,familyVo);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here; any other code goes to the superclass unchanged.
        switch (requestCode) {
            case 1: {

                // If the request is interrupted, the array can be empty; nothing is done then.
                if (grantResults.length == 0) {
                    break;
                }

                // Only one permission was requested, so only the first result is checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    CaptureActivity.start(this,null,null,familyVo);
                    finish();

                } else {

                    showMissingPermissionDialog();
                }

                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The dialog has only a settings button and no cancel button; it stays cancelable through the
     * default back and outside-touch behaviour.
     */
    private void showMissingPermissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.camera_permission_context));

        /* 跳转权限控制界面 */
        builder.setPositiveButton(getString(R.string.str_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package:" URI with this app's package name opens the details screen
                        // for this app, where camera access can be granted by hand.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                });

        builder.show();
    }
}
