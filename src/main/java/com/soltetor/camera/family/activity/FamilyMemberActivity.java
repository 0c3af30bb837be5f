/*
 * Shows one member of a family (portrait and name) and lets the user remove that member after a
 * confirmation dialog. The family and the member arrive as intent extras, which initData reads
 * before initView fills the screen from them. When the member's tid matches the family admin's
 * tid, the remove button is hidden, so the admin can't be removed from here. Confirming builds a
 * request with both tids and posts it, and a progress dialog covers the wait. A reply code of 200
 * closes the screen with a success toast; any other code shows the server's message.
 */
package com.soltetor.camera.family.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.family.model.FamilyMemberVo;
import com.soltetor.camera.family.model.FamilyVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.ImageLoaderUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.imageview.CircleImageView;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;

public class FamilyMemberActivity extends BaseActivity {

    private static final String TAG = FamilyMemberActivity.class.getSimpleName();

    private FamilyVo familyVo;
    private FamilyMemberVo familyMemberVo;

    private CircleImageView ivHeader;
    private TextView tvName, tvSubmit;

    /**
     * Both objects travel as serializable extras under fixed keys that initData reads back. With
     * CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought forward and the
     * activities above it are cleared.
     */
    public static void start(Context context, FamilyVo familyVo, FamilyMemberVo familyMemberVo) {
        Intent intent = new Intent(context, FamilyMemberActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", familyVo);
        intent.putExtra("EXTRA_DATA_SECONDARY", familyMemberVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_family_member);

        // initData must run first: initView dereferences both familyVo and familyMemberVo, so they
        // would be null if the order were swapped.
        initData();
        initView();
    }

    @Override
    public void initView() {

        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_family_member);

        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        ivHeader = (CircleImageView) findView(R.id.iv_icon);
        tvName = (TextView) findView(R.id.tv_name);
        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);

        tvName.setText(familyMemberVo.getUserName());
        // Loads the portrait asynchronously with the shared portrait display options.
        ImageLoader.getInstance().displayImage(familyMemberVo.getImageUrl(), ivHeader,
                ImageLoaderUtil.getPortraitImageOption());

        // the family admin cannot be removed
        if (familyMemberVo.getTid() == familyVo.getAdmin().getTid()) {

            tvSubmit.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

        Intent intent = getIntent();
        familyVo = (FamilyVo) intent.getSerializableExtra("EXTRA_DATA");
        familyMemberVo = (FamilyMemberVo) intent.getSerializableExtra("EXTRA_DATA_SECONDARY");
    }

    /**
     * One listener serves the back button and the remove button, dispatching on the view id;
     * clicks from any other id are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_left:
                    finish();
                    break;

                case R.id.tv_submit:
                    showDelDialog();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Only the positive button sends the removal. Cancel just dismisses the dialog and leaves the
     * screen unchanged.
     */
    private void showDelDialog() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remind)
                .setMessage(getString(R.string.delete_family_member))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void submit() {

        RequestDataBase requestDataBase = new RequestDataBase(this);
        // The family's tid goes in as homeId and the member's tid as userId; both extras must be
        // present or this throws.
        requestDataBase.put("homeId", familyVo.getTid());
        requestDataBase.put("userId", familyMemberVo.getTid());

        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {

        // The dialog stays up until a callback runs, and both callbacks dismiss it before doing
        // anything else.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        // The anonymous TypeToken subclass captures the target type for the HTTP helper's JSON
        // parsing. A raw BaseVo is enough because only code and message are read.
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.camhome.example/api/home/remove/invite",
                requestDataBase, type, new HttpCallback() {

            @Override
            public void onSuccess(String text, Object result) {

                DialogMaker.dismissProgressDialog();

                BaseVo vo = (BaseVo) result;
                // Only 200 counts as success. Any other code leaves the screen open with the
                // server's text, so the user can try again.
                if (200 == vo.getCode()) {

                    // Closing before the toast is fine: the activity is still a valid context
                    // while it finishes.
                    finish();
                    ToastUtil.showToast(FamilyMemberActivity.this, R.string.str_del_success);

                } else {
                    ToastUtil.showToast(FamilyMemberActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String text, Exception exception) {

                // Transport or parse failures show a generic message instead of the exception
                // text.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(FamilyMemberActivity.this, R.string.str_submit_failure);
            }
        });
    }
}
