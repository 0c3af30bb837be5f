/*
 * Plays one video in a VideoView with standard media controls. The source comes from one of three
 * entry points: a plain URL, a local VideoInfo's file path, or a CloudHistoryPlayBackBean's video
 * URL. initData prefers the bean when present and only then shows the delete button; otherwise it
 * uses the URL extra. Playback starts once the player is prepared, pauses in onPause and stops in
 * onDestroy. Deleting asks for confirmation, then posts the bean's tid to the batch-delete
 * endpoint. On code 200 the screen finishes with RESULT_OK; any other outcome keeps it open with a
 * toast.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.reflect.TypeToken;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.bean.CloudHistoryPlayBackBean;
import com.belvetec.domain.VideoInfo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.config.Urls;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;

import org.json.JSONArray;

/**
 * Plays a video: a URL, a local recording file, or a cloud recording. A cloud recording can be
 * deleted here; the screen then returns RESULT_OK so the caller reloads its list.
 */
public class CloudCameraCloudVideoPlayActivity extends BaseActivity {

    private VideoView videoView;
    private TextView tvTitle;
    private TextView tvRight;
    /**
     * Null unless started with a bean. del reads its tid, and del is reachable only through
     * tv_right, which initData shows only when a bean is present.
     */
    private CloudHistoryPlayBackBean playBackBean;

    /**
     * Started without a result. The URL extra may be a remote address or a file path, since
     * setVideoPath accepts either.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, CloudCameraCloudVideoPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }

    /**
     * A local recording: its file is played.
     */
    public static void start(Context context, VideoInfo videoInfo, String title) {
        // The file path travels as the URL extra, so it plays like any other URL and no delete
        // button is shown.
        start(context, videoInfo.getPath(), title);
    }

    /**
     * The caller receives RESULT_OK for requestCode once the recording is deleted.
     */
    public static void start(Activity activity, CloudHistoryPlayBackBean bean, String title, int requestCode) {
        activity.startActivityForResult(intent(activity, CloudCameraCloudVideoPlayActivity.class, bean, title), requestCode);
    }

    /**
     * cls lets the same bean and title extras target another activity class.
     */
    protected static Intent intent(Context context, Class<?> cls, CloudHistoryPlayBackBean bean, String title) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", bean);
        intent.putExtra("TITLE", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_cloud_video_play);
        initView();
        initData();
    }

    @Override
    public void initView() {
        findView(R.id.tv_left).setOnClickListener(onClickListener);
        tvTitle = findView(R.id.tv_title);
        tvRight = findView(R.id.tv_right);
        tvRight.setOnClickListener(onClickListener);
        videoView = findView(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // setVideoPath alone does not begin playback; it starts here once the player is ready.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, R.string.str_playback_failed);
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and does not report completion.
                return true;
            }
        });
    }

    @Override
    public void initData() {
        tvTitle.setText(getIntent().getStringExtra("TITLE"));
        playBackBean = (CloudHistoryPlayBackBean) getIntent().getSerializableExtra("EXTRA_DATA");
        String url;
        // A bean takes precedence over any URL extra.
        if (playBackBean != null) {
            url = playBackBean.getVideoUrl();
            tvRight.setVisibility(View.VISIBLE);
        } else {
            url = getIntent().getStringExtra("URL");
        }
        videoView.setVideoPath(url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing restarts playback on return; the user resumes it from the media controls.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so the media player is released while the view is still
        // alive.
        videoView.stopPlayback();
        super.onDestroy();
    }

    private void showDelDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only on confirm; cancel just closes the dialog.
                        del();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void del() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_del_tips));
        RequestDataBase base = new RequestDataBase(this);
        // The endpoint takes a list of ids; here it holds this recording's tid alone.
        JSONArray ids = new JSONArray();
        ids.put(playBackBean.getTid());
        base.put("ids", ids);
        HttpUtil.getInstance().post(Urls.STORAGE_BATCH_DELETE, base, new TypeToken<BaseVo>() {
        }.getType(), new HttpCallback<BaseVo>() {
            @Override
            public void onSuccess(String url, BaseVo vo) {
                DialogMaker.dismissProgressDialog();
                if (200 == vo.getCode()) {
                    ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, R.string.str_del_success);
                    // No data is returned; RESULT_OK alone tells the caller to reload.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, vo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraCloudVideoPlayActivity.this, R.string.str_phone_connection_failed);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    showDelDialog();
                    break;
                default:
                    break;
            }
        }
    };
}
