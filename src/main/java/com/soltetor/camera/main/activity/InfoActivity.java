/*
 * Personal-info screen that builds a list of selection rows from the stored account and shows them
 * through SelectionAdapter. Row clicks are dispatched by template id to other screens or to the
 * avatar flow. The avatar flow goes picker dialog, then camera or album, then the system crop into
 * a file, then a base64 upload. When the server answers with code 200, the returned user is saved
 * and the avatar is reloaded. Rows are rebuilt on every resume, so edits made on other screens
 * appear on return. Permission requests use codes 3 and 4 and rerun the camera or album step once
 * granted.
 */
package com.soltetor.camera.main.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.login.activity.LogoutActivity;
import com.soltetor.camera.login.activity.NewRegisterOrBindingActivity;
import com.soltetor.camera.login.model.UserVo;
import com.soltetor.camera.my.activity.ModifyPwdActivity;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.FileConfig;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.ImageLoaderUtil;
import com.syveren.common.util.PictureUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.view.imageview.CircleImageView;
import com.syveren.common.view.selection.adapter.SelectionAdapter;
import com.syveren.common.view.selection.model.SelectionTemplate;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class InfoActivity extends BaseActivity {

    private final static String TAG = "InfoActivity";

    /**
     * The TAG constants are the row ids stored in each SelectionTemplate and matched in
     * onItemClickListener and onSwitchChangeListener.
     */
    private final int TAG_HEAD = 1;

    private final int TAG_NICKNAME = 2;

    private final int TAG_PHONE = 3;

    private final int TAG_MODIFY_PWD = 4;

    private final int TAG_LOGOUT = 6;

    private final int TAG_MY_QR = 7;

    //推送
    private final int TAG_MODIFY_NOTICE = 5;

    private RecyclerView recyclerView;

    private SelectionAdapter selectionAdapter;

    /**
     * The adapter is built on this same list; updateData clears and refills it in place, so
     * notifyDataSetChanged is enough to show the new rows.
     */
    private List<SelectionTemplate> items = new ArrayList<>();

    private LayoutInflater inflater;

    private AccountInfo accountInfo;

    private CircleImageView headImageView;

    /**
     * MediaStore entry that the camera writes into; onActivityResult passes it to crop for request
     * code 1.
     */
    private Uri photoUri;

    /**
     * File written by the crop activity; submit reads its path to build the upload.
     */
    private Uri targetUri;


    //修改类型：1 头像，2 用户名
    private int modifyType;

    public static void start(Context context) {
        Intent starter = new Intent(context, InfoActivity.class);
        // These flags bring an existing instance to the top instead of stacking a new copy over
        // it.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        AppManager.addActivity(this);
        // initData must come first, since it sets inflater and fills items, and the adapter made
        // in initView takes that list.
        initData();
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_personal_info);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);

        selectionAdapter = new SelectionAdapter(this, items, onSwitchChangeListener);
        selectionAdapter.setOnItemClickListener(onItemClickListener);

        recyclerView = (RecyclerView) findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectionAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rows are rebuilt here, so on first launch updateData runs twice: once from initData
        // and once here.
        updateData();
        selectionAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(this);
        updateData();
    }

    private void updateData() {
        accountInfo = AccountUtil.getInstance().getAccountInfo(this);

        items.clear();

        // The head row is inflated again on each rebuild, and initHead points headImageView at the
        // new view, so submit refreshes the row that is actually shown.
        View view = inflater.inflate(R.layout.info_item_head, null);
        initHead(view);
        items.add(new SelectionTemplate(TAG_HEAD, view));
        items.add(SelectionTemplate.addLine());

        items.add(new SelectionTemplate(TAG_NICKNAME, getString(R.string.str_nick_name), StrUtil.nullToStr(accountInfo.getNickName()), true));

        // The phone row appears only for login type 2; it is clickable only while no phone is
        // bound, and an empty phone shows the unbound text.
        if (2 == accountInfo.getLoginType()) {
            items.add(SelectionTemplate.addLine());
            if (StringUtil.isEmpty(accountInfo.getPhone())){
                items.add(new SelectionTemplate(TAG_PHONE, getString(R.string.phone_number), TextUtils.isEmpty(accountInfo.getPhone()) ? getResources().getString(R.string.str_unbind) : accountInfo.getPhone(), true));
            }else {
                items.add(new SelectionTemplate(TAG_PHONE, getString(R.string.phone_number), TextUtils.isEmpty(accountInfo.getPhone()) ? getResources().getString(R.string.str_unbind) : accountInfo.getPhone(), false));
            }


        }
        items.add(SelectionTemplate.addLine());
        items.add(new SelectionTemplate(10, TAG_MY_QR, getString(R.string.str_my_qr), "", true));
        items.add(SelectionTemplate.makeSeperator());
        items.add(new SelectionTemplate(TAG_MODIFY_PWD, getString(R.string.str_modify_login_pwd), "", true));

        Log.d("时区", TimeZone.getDefault().getID());



        // The logout row is added only when the default time zone ID equals this exact string.
        if (TimeZone.getDefault().getID().equals("Asia/Shanghai")){
            items.add(SelectionTemplate.addLine());
            items.add(new SelectionTemplate(TAG_LOGOUT, getString(R.string.logout), "", true));
        }

    }

    private void initHead(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.str_head);
        headImageView = (CircleImageView) view.findViewById(R.id.iv_icon);
        ImageLoader.getInstance().displayImage(accountInfo.getPortrait(), headImageView, ImageLoaderUtil.getPortraitImageOption());
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_left) {
                finish();
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dispatch uses the row's template id rather than its position, so adding or removing
            // rows does not change which action runs.
            switch (items.get(position).getId()) {

                case TAG_HEAD:
                    showPicSelector();
                    break;

                case TAG_NICKNAME:
                    ModifyInfoActivity.start(InfoActivity.this);
                    break;

                case TAG_PHONE:
                    // Only an unbound phone opens the binding screen; clicking a bound number does
                    // nothing.
                    if (StringUtil.isEmpty(accountInfo.getPhone())){
                        NewRegisterOrBindingActivity.start(InfoActivity.this,"2");
                    }
                    break;

                case TAG_MODIFY_PWD:
                    ModifyPwdActivity.start(InfoActivity.this);
                    break;

                case TAG_MY_QR:
                    MyQrActivity.start(InfoActivity.this);
                    break;

                case TAG_LOGOUT:
                    LogoutActivity.start(InfoActivity.this);
                    break;
            }
        }
    };

    private SelectionAdapter.SwitchChangeListener onSwitchChangeListener = new SelectionAdapter.SwitchChangeListener() {
        @Override
        public void onSwitchChange(SelectionTemplate template, boolean isChecked) {
            if (template.getId() == TAG_MODIFY_NOTICE) {
                RequestDataBase dataBase = new RequestDataBase(InfoActivity.this);
                // Checked sends 0 and unchecked sends 1.
                dataBase.put("notice", isChecked ? 0 : 1);
                submit(dataBase);
            }
        }
    };

    private void showPicSelector() {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip).setItems(getResources().getStringArray(R.array.photo_sources), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 of the photo_sources array opens the camera; any other index opens the
                // album.
                if (which == 0) {
                    takephoto();
                } else {
                    album();
                }
            }
        }).show();
    }

    private void takephoto() {
        // Any exception from creating the MediaStore entry or launching the camera is treated as a
        // permission problem.
        try {
            //跳转到照相界面

            Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
            ContentValues values = new ContentValues();
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(i, 1);
        } catch (Exception e) {
            initCameraPermission();
        }
    }

    private void album() {
        // From API 23 storage access is checked at runtime; below that, the album opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (AppUtil.selfPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppUtil.openAlbum(this, 2);
            } else {
                requestAlbumPermission();
            }
        } else {
            AppUtil.openAlbum(this, 2);
        }
    }

    public void crop(Uri uri) {
        // The crop output goes to the path from FileConfig; targetUri is kept so submit can read
        // that file afterwards.
        File file = new File(FileConfig.getImagePath());
        targetUri = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Requests a square 600 x 600 JPEG; return-data false means the image comes back through
        // the output file, not the result intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        try {
            startActivityForResult(intent, 10);
        } catch (ActivityNotFoundException e) {
            // A device with no crop activity only shows the failure toast, and the avatar stays
            // unchanged.
            ToastUtil.showToast(this, R.string.str_submit_failure);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 for camera and 2 for album both lead into crop, and 10 is a finished
        // crop, which starts the upload.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    crop(photoUri);
                }
                break;

            case 2:
                if (resultCode == RESULT_OK) {
                    // For the album, the chosen image's URI arrives in the result intent.
                    crop(data.getData());
                }
                break;

            case 10:
                if (resultCode == RESULT_OK) {
                    modifyType = 1;
                    submit();
                }
                break;
        }
    }

    private void showCameraAlertDialog(String str) {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(Html.fromHtml(str)).setPositiveButton(R.string.str_to_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtil.toPermissionManager(InfoActivity.this);
            }
        }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private void initCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // If both permissions are already granted but the camera still failed, the user is
            // sent toward settings instead of being asked again.
            if (AppUtil.selfPermissionGranted(this, Manifest.permission.CAMERA) && AppUtil.selfPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showCameraAlertDialog(getString(R.string.str_not_camera_permission));
            } else {
                requestPermission();
            }
        } else {
            showCameraAlertDialog(getString(R.string.str_not_camera_permission));
        }
    }

    private void requestPermission() {
        String[] perms = {"android.permission.CAMERA", Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, perms, 3);
    }

    private void requestAlbumPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, perms, 4);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            // Requires exactly two results, both granted, before retrying the camera; anything
            // else shows the settings dialog.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                takephoto();
            } else {
                showCameraAlertDialog(getString(R.string.str_not_camera_permission));
            }
        } else if (requestCode == 4) {
            // Retries the album only when its single storage permission was granted.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                album();
            } else {
                showCameraAlertDialog(getString(R.string.str_not_album_permission));
            }
        }
    }

    private void submit() {
        RequestDataBase dataBase = new RequestDataBase(this);
        if (modifyType == 1) {
            // Reads the cropped file at targetUri and sends it as a base64 string.
            dataBase.put("imageUrl", PictureUtil.imageToBase64(targetUri.getPath()));
        }else if(modifyType == 2){
            dataBase.put("userName","");
        }

        submit(dataBase);
    }

    private void submit(RequestDataBase dataBase) {
        // The progress dialog is dismissed in both onSuccess and onError.
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        // The anonymous TypeToken subclass keeps the generic type, so the response is parsed as
        // BaseVo<UserVo>.
        Type type = new TypeToken<BaseVo<UserVo>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-service.example/api/user/update", dataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> result = (BaseVo<UserVo>) obj;
                // Any code other than 200 shows the server's message and leaves the stored user
                // unchanged.
                if (200 == result.getCode()) {
                    UserVo user = result.getResult();
                    // The user is saved first and then read back through AccountUtil, so
                    // accountInfo and the avatar show the stored data.
                    DataUtil.getInstance().saveUserData(InfoActivity.this, user);
                    accountInfo = AccountUtil.getInstance().getAccountInfo(InfoActivity.this);
                    ImageLoader.getInstance().displayImage(accountInfo.getPortrait(), headImageView, ImageLoaderUtil.getPortraitImageOption());
                    ToastUtil.showToast(InfoActivity.this, R.string.str_modify_success);

                } else {
                    ToastUtil.showToast(InfoActivity.this, result.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(InfoActivity.this, R.string.str_submit_failure);
            }
        });

    }

}
