/*
 * Shows a list of snapshots full-screen in a swipeable pager, starting at a given position, with a
 * caption, a delete button and a share button. The launcher passes the snapshots, the start
 * position and a jump type. Type 1 deletes through a server request and hides the share button;
 * type 2 deletes from the local snapshot table. Pages are inflated on demand, and each loads its
 * image with Glide once its tagged view is found in the pager. mPosition tracks the page on screen
 * and is what the caption, delete and share act on, and the temporary share PNG is removed each
 * time the screen resumes.
 */
package com.soltetor.camera.device.sound.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.bean.Snapshot;
import com.soltetor.camera.main.been.MotionDetectionImageContextBean;
import com.soltetor.camera.util.Config;
import com.soltetor.camera.util.CustomToast;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.belvetec.dao.SnapshotTableImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SnapshotLocalActivity  extends BaseActivity {
    private ViewPager picViewPager;
    private ImageView wImDel;
    private ImageView wImBack;
    private ImageView wImShare;
    private TextView  wTvTime;
    private  TextView wTvContext;
    /**
     * Start page taken from the intent, default 0.
     */
    private int picIndex;
    /**
     * Page now on screen: set from picIndex, then updated by the page-change listener. Delete,
     * share and the caption read it.
     */
    private int mPosition;
    /**
     * ImageView of the page whose image was most recently requested in onViewPagerSelected; the
     * bitmap share captures this view.
     */
    private ImageView imageView;
    /**
     * 1 deletes through a server request and hides share; 2 deletes from the local snapshot table;
     * with any other value, confirming a delete does nothing.
     */
    private int mJumpActivityType;

    private List<Snapshot> infos;
    private SnapshotTableImpl snapshotTableImpl = null;
    /**
     * Needs an Activity context because the result request goes through a cast to Activity; any
     * other Context throws ClassCastException. The list travels as a Serializable extra, so each
     * Snapshot must be serializable. A successful server deletion returns RESULT_OK for
     * requestCode.
     */
    public static void start(Context context, ArrayList<Snapshot> infos, int position,int jumpActivityType, int requestCode) {
        Intent intent = new Intent(context, SnapshotLocalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DATA", infos);
        intent.putExtra("EXTRA_DATA_SECONDARY", position);
        intent.putExtra("JUMP_ACTIVITY_TYPE",jumpActivityType);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snapshot_local);
        initData();
        initView();
    }

    @Override
    public void initView() {

        wImDel= (ImageView)findViewById(R.id.im_del);
        wImBack=(ImageView)findViewById(R.id.im_back);
        wImShare=(ImageView)findViewById(R.id.im_share);
        wTvTime=(TextView)findViewById(R.id.tv_time);
        wTvContext=(TextView)findViewById(R.id.tv_context);
        picViewPager = (ViewPager) findViewById(R.id.picViewPager);
        // Keeps two pages on each side of the current one inflated.
        picViewPager.setOffscreenPageLimit(2);
        picViewPager.setAdapter(picAdapter);
        // The page listener is added only further down, so this first selection does not reach it;
        // the setTvText call at the end covers the start page.
        picViewPager.setCurrentItem(picIndex);
        wImDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog();
            }
        });
        wImBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        if(mJumpActivityType==1) {
            wImShare.setVisibility(View.GONE);
        }else{
            wImShare.setVisibility(View.VISIBLE);
        }
        wImShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mJumpActivityType==1) {
                    Bitmap bitmap = getViewBitmap(imageView);
                    shareBitmap(bitmap, "SnapshotTemporaryShare.png");
                }else {
                    String path;
                    // Drops the first seven characters of the stored path to get the file path
                    // passed to sharePicture; a path shorter than seven characters throws
                    // StringIndexOutOfBoundsException.
                    path = infos.get(mPosition).getPath().substring(7, infos.get(mPosition).getPath().length());
                    sharePicture(path);
                }
            }
        });
        picViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("position2-------》",""+position);

                  mPosition=position;
                 setTvText(mPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setTvText(mPosition);
    }

    @Override
    public void initData() {


            // A missing extra leaves infos null, which getCount turns into zero pages.
            infos = (ArrayList<Snapshot>) getIntent().getSerializableExtra("EXTRA_DATA");
            picIndex = getIntent().getIntExtra("EXTRA_DATA_SECONDARY", 0);
            mJumpActivityType=getIntent().getIntExtra("JUMP_ACTIVITY_TYPE",0);
            snapshotTableImpl = new SnapshotTableImpl(this);
            mPosition = picIndex;
    }


    /**
     * Pages are plain views rather than fragments. Each is inflated fresh, tagged with its
     * position and returned as its own key object, so isViewFromObject compares identity and
     * destroyItem removes that same view.
     */
    private PagerAdapter picAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return infos == null ? 0 : infos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup mView = (ViewGroup) LayoutInflater.from(SnapshotLocalActivity.this).inflate(R.layout.item_snapshot_big, null);
            mView.setBackgroundColor(Color.BLACK);
            container.addView(mView);
            // The position tag lets onViewPagerSelected find this page; findViewWithTag matches
            // with equals, so the boxed Integer works.
            mView.setTag(position);
            onViewPagerSelected(position);
            return mView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild on notifyDataSetChanged.
            return POSITION_NONE;
        }
    };


    /**
     * Looks up the page view by its position tag. If the pager does not hold it yet, this retries
     * on the next animation frame until it appears. It then loads the snapshot's path with Glide,
     * showing im_loading until the image arrives.
     */
    private void onViewPagerSelected(final int position) {
        View view = picViewPager.findViewWithTag(position);
        if (view == null) {
            ViewCompat.postOnAnimation(picViewPager, new Runnable() {
                @Override
                public void run() {
                    onViewPagerSelected(position);
                }
            });
            return;
        }
        String url = infos.get(position).getPath();
         imageView = (ImageView) view.findViewById(R.id.iv_multi);
        Glide.with(this).setDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.im_loading))
                .load(url).into(imageView);
    }

    /**
     * 弹窗
     */
    private void showDelDialog() {
        // Confirm deletes according to the jump type; cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remind)
                .setMessage(R.string.delete_picture)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 1 closes only after the server confirms. Type 2 deletes the table
                        // row matched by uid and file name and closes at once without setting a
                        // result.
                        if(mJumpActivityType==1) {
                            messageDel();
                        }else if(mJumpActivityType==2){
                            Log.d("图片路径",infos.get(mPosition).getPath());
                            snapshotTableImpl.deleteSnapshotFromFileName(infos.get(mPosition).getUid(), infos.get(mPosition).getFileName());
                            CustomToast.showToast(SnapshotLocalActivity.this,getString(R.string.str_del_success));
                            finish();
                        }
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * 通知服务器删除
     */
    private void messageDel() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        final RequestDataBase requestDataBase = new RequestDataBase(this);
        // The server identifies the entry by its tid.
        requestDataBase.put("id", infos.get(mPosition).getTid());
        // The response is parsed into BaseVo through this type token.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/message/delete", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object o) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) o;
                // Code 200 counts as deleted: RESULT_OK goes back to the caller and the screen
                // closes. Any other code shows the server's message and keeps the screen open.
                if (200 == baseVo.getCode()) {
                    Intent intent = new Intent();
                    SnapshotLocalActivity.this.setResult(RESULT_OK, intent);
                    SnapshotLocalActivity.this.finish();
                    ToastUtil.showToast(SnapshotLocalActivity.this, R.string.str_del_success);
                } else {
                    ToastUtil.showToast(SnapshotLocalActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // The progress dialog is dismissed on both outcomes, so it does not stay up after
                // the request ends.
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SnapshotLocalActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * The null check reads mPosition while the parse reads position; both callers pass mPosition,
     * so they read the same snapshot. A parsed remark shows the date line and the detection text;
     * otherwise both views are hidden.
     */
    private void setTvText(int position){
        MotionDetectionImageContextBean motionDetectionImageContextBean = null;
        if(infos.get(mPosition).getRemark()!=null) {
            Gson gson = new Gson();
            // The remark is a JSON object that supplies a person count and a gender for the
            // caption. An empty or broken remark gives no caption, as no remark does.
            try {
                motionDetectionImageContextBean=gson.fromJson(infos.get(position).getRemark(), MotionDetectionImageContextBean.class);
            } catch (JsonParseException e) {
                motionDetectionImageContextBean = null;
            }
        }
        if(motionDetectionImageContextBean!=null) {
            wTvTime.setVisibility(View.VISIBLE);
            wTvContext.setVisibility(View.VISIBLE);
            // dateTime is shown as year/month/day hour:minute.
            wTvTime.setText(DateUtil.timeStamp2Date(infos.get(position).getDateTime(), "yyyy/MM/dd HH:mm"));
            wTvContext.setText("智能侦测-"+motionDetectionImageContextBean.getCount()+"人 "+motionDetectionImageContextBean.getGender());
        }else{
            wTvTime.setVisibility(View.GONE);
            wTvContext.setVisibility(View.GONE);
        }
    }

    /**
     * 保存bitmap.
     * @param bitmap
     */
    public void shareBitmap(Bitmap bitmap, String picName) {
        // mkdir creates only the last folder, so the parent of RECORD_FILE_PATH must already
        // exist.
        File appDir = new File(Config.RECORD_FILE_PATH + File.separator);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File file = new File(appDir, picName);
        // A file left from an earlier share is removed so the new bitmap replaces it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the compressor ignores the quality value of 30.
            bitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);
            fos.flush();
            fos.close();
            // The shared path is rebuilt from the same folder and name, so it points at the file
            // just written.
            sharePicture(Config.RECORD_FILE_PATH + File.separator + picName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sharePicture(String sharePath) {
        File file = new File(sharePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // getUriForFile maps the file through the provider registered under this authority and
        // throws IllegalArgumentException for a file outside its configured paths. It runs before
        // the version check, so this holds on every version.
        Uri fileUri = FileProvider.getUriForFile(this, "com.soltetor.camera.fileprovider", file);
        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_SEND);

        // From Android 6.0 the receiver gets a content URI with temporary read and write grants;
        // older versions get a raw file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        startActivity(Intent.createChooser(intent,getString(R.string.share)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, including the return from the share chooser, deletes the temporary share
        // PNG; the name must match the one the share button passes to shareBitmap.
        File appDir = new File(Config.RECORD_FILE_PATH + File.separator);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        File file = new File(appDir, "SnapshotTemporaryShare.png");
        if (file.exists()) {
            Log.d("MyShareQr----》", "删除成功");
            file.delete();
        }
    }

    /**
     * 获取View截取bitmap
     * @param view
     * @return
     */
    private Bitmap getViewBitmap(View view) {
        /**Cancel the focus */
        view.clearFocus();
        /**Cancel the press effect */
        view.setPressed(false);
        /**Remember whether the view currently skips its drawing cache */
        boolean willNotCacheDrawing = view.willNotCacheDrawing();
        /**Allow the drawing cache */
        view.setWillNotCacheDrawing(false);
        /**Get the background color of the drawing cache */
        int color = view.getDrawingCacheBackgroundColor();
        /**Clear the cache background color; an old cache built with a color is discarded so it gets rebuilt */
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) { view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        // A null cache means no bitmap could be built, for example when the view has zero width or
        // height, and the caller then gets null.
        if (bitmap == null) {
            return null;
        }
        /**Copy cache to bitmap */
        bitmap = Bitmap.createBitmap(bitmap);
        // The cache is released once the copy above has been taken.
        view.destroyDrawingCache();
        /**Restore the previous cache state */
        view.setWillNotCacheDrawing(willNotCacheDrawing);
        /**Recover color */
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }
}
