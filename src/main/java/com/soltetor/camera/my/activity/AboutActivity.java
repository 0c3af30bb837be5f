/*
 * About screen. It shows a title, the app logo, the version name formatted into a string, and a
 * list with one version-check row followed by a separator. onCreate runs initData before initView,
 * so the shared items list is already filled when the SelectionAdapter is built over it. The click
 * handler finishes on the back view and routes tv_submit to submit. submit posts to the update
 * endpoint behind a progress dialog: it closes the screen with a success toast when the body code
 * is 200, and otherwise shows the server message.
 */
package com.soltetor.camera.my.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";
    /**
     * This is the id given to the version-check row when it is built in initData.
     */
    private final int TAG_VERSION = 1;

    /**
     * The adapter is built over this same list, so initData must fill it before initView creates
     * the adapter.
     */
    private List<SelectionTemplate> items = new ArrayList<>();
    private SelectionAdapter selectionAdapter;

    private RecyclerView recyclerView;

    /**
     * With CLEAR_TOP and SINGLE_TOP, an About screen already in the task is brought forward and
     * the activities above it are cleared. An instance already on top is reused rather than
     * stacked again.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initView hands items to the adapter, so the data has to be built first.
        initData();
        initView();
    }

    @Override public void initView() {
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_about);
        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        ImageView ivIcon = (ImageView) findViewById(R.id.iv_icon);
        ivIcon.setImageResource(R.mipmap.ic_login_logo);
        TextView tvName = (TextView) findViewById(R.id.tv_name);
        // The current version name from AppUtil is placed into the str_version_info format string.
        tvName.setText(String.format(getString(R.string.str_version_info), AppUtil.getVerName()));

        selectionAdapter = new SelectionAdapter(this, items);
        selectionAdapter.setOnItemClickListener(onItemClickListener);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override public void initData() {
        // Clearing first means a repeated call rebuilds the list instead of appending a second
        // copy of each row.
        items.clear();
        items.add(new SelectionTemplate(TAG_VERSION, getString(R.string.str_check_new_version), getString(R.string.str_its_the_latest_version), false));
        items.add(SelectionTemplate.makeSeperator());
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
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

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position indexes items directly, so the adapter's rows must match this
            // list one for one, separator included.
            SelectionTemplate selectionTemplate = items.get(position);
            selectionTemplate.getId();
        }
    };

    private void submit() {
        // The request carries only what RequestDataBase builds from this context; no fields are
        // added.
        RequestDataBase requestDataBase = new RequestDataBase(this);
        submit(requestDataBase);
    }

    private void submit(RequestDataBase requestDataBase) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        // The anonymous TypeToken subclass captures the BaseVo type, which HttpUtil uses to parse
        // the response.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camapp.example/api/home/update", requestDataBase, type, new HttpCallback() {

            @Override public void onSuccess(String url, Object object) {
                // The dialog is dismissed before the branch so it closes on both success and
                // error.
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                // Success is judged by the code field in the response body, and 200 means success.
                // Any other code shows the server's message and keeps the screen open.
                if (200 == baseVo.getCode()) {
                    finish();
                    ToastUtil.showToast(AboutActivity.this, R.string.str_modify_success);
                } else {
                    ToastUtil.showToast(AboutActivity.this, baseVo.getMessage());
                }
            }

            @Override public void onError(String url, Exception ex) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(AboutActivity.this, R.string.str_submit_failure);
            }

        });
    }

    /**
     * This returns the installed package's versionCode, for example 12. If the package lookup
     * throws, the stack trace is printed and 0 is returned.
     */
    public static int getVersion(Context context) {
        try {
            PackageInfo mPackInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = mPackInfo.versionName;
            int versionCode = mPackInfo.versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
