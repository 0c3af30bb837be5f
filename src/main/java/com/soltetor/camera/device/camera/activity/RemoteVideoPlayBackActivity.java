/*
 * Plays back one remote camera recording and lets the user seek, pause, delete it or download it
 * to local storage. Commands go to the device through the shared P2P tool on background
 * AsyncTasks. The device's callbacks become numbered messages for MyHandle, which runs the UI
 * reactions and opens separate P2P sessions for playback and for download. Frames from the
 * playback session are queued in videoBufs, and VideoThread feeds them to a MediaCodec decoder
 * that draws on the SurfaceView, while MyHandler updates the position display once a second.
 * Downloaded chunks are checked for order and length, appended to an .mp4 file, and handed to the
 * media scanner when the last chunk arrives.
 */
package com.soltetor.camera.device.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraVideoActivity;
import com.soltetor.camera.util.Config;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.util.P2PUtil;
import com.soltetor.camera.view.DownLoadProgressbar;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.belvetec.camera.VideoPlayTool;
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.domain.VideoInfo;
import com.belvetec.engine.ClientP2pListener;
import com.belvetec.engine.DelRemoteRecordingCallBack;
import com.belvetec.engine.PlayVideoCallBack;
import com.belvetec.engine.RemotePlayBackReqCallBack;
import com.belvetec.engine.ScreenshotsCallBack;
import com.belvetec.engine.VideoDownloadReqCallBack;
import com.belvetec.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RemoteVideoPlayBackActivity extends BaseActivity {

    private final static String TAG = RemoteVideoPlayBackActivity.class.getSimpleName();
    /**
     * Message code for MyHandler's once-a-second position tick. requsePlayVideo checks hasMessages
     * before sending it, so only one tick chain runs at a time.
     */
    private final static int MSG_TIMER = 0X00A;
    private static final int FULL_SCREEN_WEIGHT = 1;
    /**
     * Static cached pool shared by all instances. Every device request task (play commands,
     * download, delete) is started with executeOnExecutor on it, so requests run concurrently
     * rather than on AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private RelativeLayout wTopRll;
    private RelativeLayout wLyVideo;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TextView videoEndTime;
    private TextView videoCurrentTime;
    private MediaCodec mCodec;
    /**
     * Hands frames from the playback callback thread to VideoThread. The queue is unbounded, so
     * put in playVideo does not wait for space; StopVideo clears it.
     */
    private LinkedBlockingQueue<byte[]> videoBufs = new LinkedBlockingQueue<byte[]>();
    private final String MIME_TYPE = "video/avc";
    /**
     * Size passed to MediaFormat.createVideoFormat in initMediaCodec; nothing in this class
     * updates it from the stream.
     */
    private int video_width = 352;
    private int video_height = 240;
    private ImageView videoPlay;
    private SeekBar sbPlayProgress;
    private ImageView ivDownload;
    private ImageView ivDel;
    private ImageView app_video_fullscreen;
    private int screenWidth, screenHeight;
    /**
     * Decoder feeding thread, started once at the end of onCreate and looping until isExit is
     * true.
     */
    private VideoThread videoThrea = new VideoThread();
    /**
     * True until the first usable frame arrives; that frame triggers decoder setup and the cover
     * screenshot. StopVideo sets it back so the next stream starts over.
     */
    private boolean isFist = true;
    private final int TIME_INTERNAL = 30;
    /**
     * isExit ends VideoThread's outer loop and is set on back press and in onDestroy; mbExit only
     * ends the inner retry loop for a frame the decoder keeps refusing, and is set in onDestroy.
     */
    private boolean mbExit = false;
    private boolean isExit = false;
    /**
     * Channel ids for the two extra P2P sessions. initData replaces playBackId with the value from
     * DataUtil before any request is sent.
     */
    private int playBackId = 22;
    private int downloadID = 23;
    /**
     * p2PTool is the existing device session used for commands; playBackP2p and donwloadP2p are
     * extra sessions that MyHandle builds from its uid, user, password and sid.
     */
    private BelveTecP2PTool p2PTool;
    private BelveTecP2PTool playBackP2p;
    private BelveTecP2PTool donwloadP2p;
    private VideoInfo videoInfo;
    /**
     * Set when the user confirms deletion; the stop answer (callback command 1) then sends the
     * delete request.
     */
    private boolean delete;
    private boolean plsyRes;
    private String filePath;
    private LayoutInflater inflater;
    /**
     * Download bookkeeping, reset in MyHandle message 5: lastIndex is the next expected chunk
     * sequence, allSize is the total size each chunk reports, count is the current chunk's payload
     * length and sumData is the bytes received so far.
     */
    private int lastIndex;
    private float allSize;
    private double count;
    private DownLoadProgressbar mProgress;
    private File file;
    private FileOutputStream outStream;
    private AlertDialog DownloadDialog;
    private float sumData;
    /**
     * viewMode holds one of these two; onCreate picks it from the display size and
     * onConfigurationChanged keeps it current.
     */
    private final int MODE_PORTRAIT = 0;
    private final int MODE_LANDSPACE = 1;
    private LinearLayout video_bottom_control;
    private TextView mSize;
    private TextView mSpeed;
    private LinearLayout ll_bottom_bar;
    private HideHandler mHideHandler;
    /**
     * True while the bottom bar is shown. A tap on the video uses it to choose between hiding and
     * showing the bar.
     */
    private boolean mAgainTag;
    private int viewMode = 0;
    private MediaScannerConnection mMediaScannerConnection;
    /**
     * handlerUtil carries the position tick and the cover screenshot result to the main thread;
     * handler only runs the delayed dismissal of the deleting dialog.
     */
    private MyHandler handlerUtil = new MyHandler(this);
    Handler handler = new Handler();


    /**
     * The cast requires context to be an Activity. After a successful delete the caller gets
     * RESULT_OK with the same VideoInfo back under EXTRA_DATA.
     */
    public static void startActivityForResult(Context context, VideoInfo info, int requestCode) {
        Intent intent = new Intent(context, RemoteVideoPlayBackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXTRA_DATA", info);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Display size is read first because init, through initView, sizes the video view from
     * screenWidth, screenHeight and viewMode. The media scanner connects before any download can
     * finish and call scanFile. VideoThread starts last and idles until both frames and a decoder
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_video_play_back);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // Portrait only when the display is taller than wide, so a square display counts as
        // landscape.
        if (height > width) {
            viewMode = MODE_PORTRAIT;
        } else {
            viewMode = MODE_LANDSPACE;
        }
        mMediaScannerConnection = new MediaScannerConnection(this, null);
        mMediaScannerConnection.connect();
        init();
        initData();
        videoThrea.start();
    }

    /**
     * Rebinds every view and listener. init runs this again on each rotation, and it sets
     * isInitMediaCodec again so that a decoder can be created for the next first frame.
     */
    @Override
    public void initView() {

        wTopRll = (RelativeLayout) findViewById(R.id.top_rll);
        surfaceView = (SurfaceView) findViewById(R.id.video_view);
        wLyVideo = (RelativeLayout) findViewById(R.id.ly_video);
        surfaceView.setOnClickListener(onClickListener);
        surfaceHolder = surfaceView.getHolder();

        TextView tvTitle = findView(R.id.tv_left);
        tvTitle.setOnClickListener(onClickListener);
        video_bottom_control = (LinearLayout) findViewById(R.id.video_bottom_control);
        ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        ivDownload = (ImageView) findViewById(R.id.iv_download);
        ivDownload.setOnClickListener(onClickListener);
        ivDel = (ImageView) findViewById(R.id.iv_del);
        ivDel.setOnClickListener(onClickListener);
        videoEndTime = (TextView) findViewById(R.id.app_video_endTime);
        videoCurrentTime = (TextView) findViewById(R.id.app_video_currentTime);
        sbPlayProgress = (SeekBar) findViewById(R.id.app_video_seekBar);
        sbPlayProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek sends command 6 with the bar position, in seconds because setMax uses the
                // duration. The progress dialog closes when the device answers command 6 or the
                // request returns a negative code.
                DialogMaker.showProgressDialog(RemoteVideoPlayBackActivity.this, getString(R.string.str_submitting));
                Log.i(TAG, "onProgressChanged=" + seekBar.getProgress());
                startPlayVideoReq(6, playBackId, videoInfo.getDateTime(), videoInfo.getByte_6(), videoInfo.getByte_7(), seekBar.getProgress());
            }
        });

        videoPlay = (ImageView) findViewById(R.id.app_video_play);
        videoPlay.setOnClickListener(onClickListener);
        app_video_fullscreen = (ImageView) findViewById(R.id.app_video_fullscreen);
        app_video_fullscreen.setOnClickListener(onClickListener);

        // In portrait the view spans the width with height width / 1.8, so a 1080-pixel-wide
        // screen gets a 600-pixel-tall video. The landscape branch uses the sizes measured in
        // onCreate with width and height swapped.
        if (viewMode == MODE_PORTRAIT) {
            video_bottom_control.setVisibility(View.VISIBLE);
            surfaceView.getLayoutParams().height = screenWidth;
            wLyVideo.getLayoutParams().height = screenWidth;
            surfaceView.getLayoutParams().height = (int) (screenWidth / 1.8);
            wLyVideo.getLayoutParams().height = (int) (screenWidth / 1.8);
            surfaceView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
            wLyVideo.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            video_bottom_control.setVisibility(View.GONE);
            surfaceView.getLayoutParams().width = screenHeight;
            wLyVideo.getLayoutParams().width = screenHeight;
            surfaceView.getLayoutParams().height = screenWidth;
            wLyVideo.getLayoutParams().height = screenWidth;
        }

        isInitMediaCodec = true;
    }


    /**
     * Starts the 8-second bar hide timer and the loading dialog. It then picks the device session,
     * reads the recording, makes the download folder, and sends command 16 to open playback before
     * filling in the duration fields.
     */
    @Override
    public void initData() {
        mHideHandler = new HideHandler();
        mAgainTag = true;
        startHideTimer();
        // The loading dialog closes on the first positive play state (message 6), on a failed or
        // busy answer (messages 2 and 3), or after 30 seconds at most.
        backDialog = DialogUIUtils.showLoading(this, this.getResources().getString(R.string.str_video_loading_tips), false, true, false, true);
        backDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUIUtils.dismiss(backDialog);
            }
        }, 30 * 1000);

        // Falls back to the cloud camera screen's session when P2PUtil holds none. With both null,
        // every request task skips its call because each one checks p2PTool.
        p2PTool = P2PUtil.p2PTool;
        if (p2PTool == null) {
            p2PTool = CloudCameraVideoActivity.p2PTool;
        }
        inflater = LayoutInflater.from(this);
        videoInfo = (VideoInfo) getIntent().getSerializableExtra("EXTRA_DATA");
        Log.d("视频播放需要的数据", "点击" + videoInfo);

        if (p2PTool != null) {
            filePath = Config.RECORD_FILE_PATH + File.separator + p2PTool.getUid() + File.separator + "DownLoad" + File.separator;
            isFolderExists(filePath);
        }
        playBackId = DataUtil.getInstance().getPlayBackId();
        // Command 16 asks the device to open playback; a result of 0 or more in its callback leads
        // to MyHandle message 1, which starts the playback session.
        startPlayVideoReq(16, playBackId, videoInfo.getDateTime(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);
        // Duration is in seconds: 125 is passed to the format as 2 and 5, and 45 as 0 and 45.
        if ((videoInfo.getDuration() / 60) != 0) {
            videoEndTime.setText(String.format(getString(R.string.str_time_format), videoInfo.getDuration() / 60, videoInfo.getDuration() % 60));
        } else {
            videoEndTime.setText(String.format(getString(R.string.str_time_format), 0, videoInfo.getDuration()));
        }
        // Maximum in seconds, the same unit as videoTime taken from the frame header.
        sbPlayProgress.setMax(videoInfo.getDuration());

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.app_video_fullscreen:
                    zoom();
                    break;
                case R.id.app_video_play:
                    // Command 0 is answered as callback command 0, and MyHandle message 6 then
                    // sets the icon and isPause from the sign of its result.
                    startPlayVideoReq(0, playBackId, videoInfo.getDateTime(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);
                    break;
                case R.id.iv_download:
                    // Download starts only while isPause is true, which messages 3 and 6 set;
                    // otherwise a tip toast is shown.
                    if (isPause) {
                        videDownload();
                    } else {
                        ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_download_pause_tips));
                    }
                    break;
                case R.id.iv_del:
                    // playCode becomes -1 only in MyHandle message 3, after the device reported
                    // the channel busy; deletion is refused in that state.
                    if (playCode == -1) {
                        ToastUtil.showToast(RemoteVideoPlayBackActivity.this, R.string.str_channel_busy_del_tips);
                        return;
                    }
                    new AlertDialog.Builder(RemoteVideoPlayBackActivity.this)
                            .setTitle(R.string.str_tip)
                            .setMessage(R.string.str_confirm_del_select_record)
                            .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stop command 1 goes out first; its callback sees delete set
                                    // and sends the deletion. The deleting dialog closes on
                                    // success (message 4) or after 3 seconds through runnable.
                                    delete = true;
                                    startPlayVideoReq(1, playBackId, videoInfo.getDateTime(), videoInfo.getByte_6(), videoInfo.getByte_7(), -1);
                                    buildBean = DialogUIUtils.showLoading(RemoteVideoPlayBackActivity.this, getResources().getString(R.string.str_del_tips), false, true, false, true);
                                    buildBean.show();
                                    handler.postDelayed(runnable, 3000);

                                }
                            })
                            .setNegativeButton(R.string.str_cancel, null)
                            .show();
                    break;
                case R.id.video_view:
                    // Tapping the video toggles the bottom bar. While shown, the pending auto-hide
                    // is cancelled and the bar hides now; while hidden, it slides up from twice
                    // its own height below and the 8-second timer restarts.
                    if (mAgainTag) {
                        endHideTimer();
                        mHideHandler.obtainMessage(1).sendToTarget();

                    } else {
                        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        animation.setDuration(350);
                        ll_bottom_bar.setVisibility(View.VISIBLE);
                        ll_bottom_bar.setAnimation(animation);
                        startHideTimer();
                        mAgainTag = true;
                    }
                    break;

                case R.id.tv_left:
                    onBackPressed();
                    break;

                default:
                    break;

            }

        }
    };
    /**
     * backDialog is the loading dialog for the first load and for shutdown on back press;
     * buildBean is the deleting dialog.
     */
    BuildBean backDialog;
    private BuildBean buildBean;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DialogUIUtils.dismiss(buildBean);
        }
    };

    /**
     * The activity handles rotation itself, so views are re-bound and re-sized here instead of
     * being recreated. The top bar is hidden on entering landscape and shown again in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewMode = MODE_LANDSPACE;
            wTopRll.setVisibility(View.GONE);
        } else {
            viewMode = MODE_PORTRAIT;
            wTopRll.setVisibility(View.VISIBLE);
        }
        init();
    }


    /**
     * Landscape adds FLAG_FULLSCREEN to the window and portrait clears it. The views are then
     * rebuilt for the new size.
     */
    private void init() {

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
        initView();
        setLanguage();
    }

    private boolean isCover;

    /**
     * 视频全屏
     */
    private void zoom() {
        // Requests the opposite orientation. viewMode itself changes only when
        // onConfigurationChanged arrives, and back press in landscape comes through here to return
        // to portrait.
        if (viewMode == MODE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Runs from MyHandler each second; a videoTime of 125 shows as 2 and 5 and moves the bar to
     * 125.
     */
    private void showPlayTime() {
        sbPlayProgress.setProgress(videoTime);
        videoCurrentTime.setText(String.format(getString(R.string.str_time_format), videoTime / 60, videoTime % 60));
    }

    /**
     * Builds the progress dialog from the max, current and speed fields, then sends the download
     * request with flag 0. The device's flag 0 reply becomes MyHandle message 5, which creates the
     * file and opens the download session.
     */
    private void videDownload() {
        //创建progressbar对象
        View view = inflater.inflate(R.layout.video_donwload_progressbar, null);
        mProgress = (DownLoadProgressbar) view.findViewById(R.id.dp_game_progress);
        mProgress.setMaxValue(max);
        mProgress.setCurrentValue(current);
        mSize = (TextView) view.findViewById(R.id.tv_size);
        mSpeed = (TextView) view.findViewById(R.id.tv_speed);
        mSize.setText(current + "MB/" + max + "MB");
        mSpeed.setText(speed + "KB/s");
        mSpeed.setVisibility(View.GONE);
        // The dialog cannot be dismissed with back. Cancel asks for confirmation: confirming sends
        // the request with flag 1, and declining shows the progress dialog again.
        DownloadDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.str_video_donwload)
                .setView(view)
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadDialog.dismiss();
                        new AlertDialog.Builder(RemoteVideoPlayBackActivity.this)
                                .setTitle(R.string.str_tip)
                                .setMessage(R.string.str_video_download_cancel_tips)
                                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new VideoDownloadReqTask(videoInfo.getByte_6(), videoInfo.getByte_7(), downloadID, videoInfo.getDateTime(), 1).executeOnExecutor(FULL_TASK_EXECUTOR);
                                    }
                                })
                                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DownloadDialog.show();
                                    }
                                })
                                .show();
                    }
                })

                .create();
        DownloadDialog.show();
        DownloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {//自定义DIaLog按钮监听事件
            @Override
            public void onClick(View v) {
                DownloadDialog.dismiss();
            }
        });
        //创建线程，启动下载
        new VideoDownloadReqTask(videoInfo.getByte_6(), videoInfo.getByte_7(), downloadID, videoInfo.getDateTime(), 0).executeOnExecutor(FULL_TASK_EXECUTOR);

    }

    /**
     * Sends one download request on the shared pool and returns null. Flag 0 is sent to start, 1
     * when the user confirms cancel and 2 after the last chunk is written; replies come back
     * through videoDownloadReqCallBack.
     */
    private class VideoDownloadReqTask extends AsyncTask<Void, Integer, Integer> {
        int type;
        int duration;
        int channelId;
        String time;
        int flag;

        public VideoDownloadReqTask(int type, int duration, int channelId, String time, int flag) {
            this.type = type;
            this.duration = duration;
            this.channelId = channelId;
            this.time = time;
            this.flag = flag;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (p2PTool != null) {
                p2PTool.videoDownloadReq(time, type, duration, channelId, flag, videoDownloadReqCallBack);
            }
            return null;
        }
    }

    /**
     * Runs on the main thread, where the activity creates it. Codes: 1 open playback session, 2
     * playback failed, 3 channel busy, 4 deleted, 5 download accepted, 6 play state, 7 download
     * done, 8 progress, 9 download failed.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.e(TAG, "开始播放 playBackId " + playBackId);
                    // A new session reusing the main session's credentials and sid, marked as
                    // playback on playBackId. Its listener p2pListener requests the video once
                    // state 2 is reported.
                    playBackP2p = new BelveTecP2PTool(p2PTool.getUid(), p2PTool.getUser(), p2PTool.getPassword(), "回看");
                    playBackP2p.setChannelId(playBackId);
                    playBackP2p.setPlayBack(true);
                    playBackP2p.setSid(p2PTool.getSid());
                    playBackP2p.setClientP2pListener(p2pListener);
                    playBackP2p.Start();
                    break;
                case 2:
                    DialogUIUtils.dismiss(backDialog);

                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_playback_failed));
                    break;
                case 3:
                    DialogUIUtils.dismiss(backDialog);
                    // Besides the toast, a busy channel sets isPause and playCode -1, which blocks
                    // delete and makes back press finish at once.
                    isPause = true;
                    playCode = -1;
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, R.string.str_channel_busy_occupy_tips);
                    break;
                case 4:
                    DialogUIUtils.dismiss(buildBean);
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, R.string.str_del_success);
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_DATA", videoInfo);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case 5:
                    // A negative reply is a refusal. Otherwise the counters reset so that sequence
                    // checking starts at 0, and the file is named id_seconds.mp4 from the
                    // recording id and the current epoch second.
                    if (msg.arg1 < 0) {
                        ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_download_failed));
                    } else {
                        lastIndex = 0;
                        sumData = 0;
                        allSize = 0;
                        count = 0;
                        String fileName = "";
                        fileName = videoInfo.getId() + "_" + System.currentTimeMillis() / 1000 + ".mp4";
                        //创建文件
                        String fn = filePath + fileName;
                        file = new File(fn);
                        // outStream is opened only when the file is new. The name includes the
                        // current second, so a clash needs a second download of the same recording
                        // within that second.
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                                outStream = new FileOutputStream(file);
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_download_failed));
                                break;
                            }
                        }
                        //开启p2p连接
                        donwloadP2p = new BelveTecP2PTool(p2PTool.getUid(), p2PTool.getUser(), p2PTool.getPassword(), "回看");
                        donwloadP2p.setChannelId(downloadID);
                        donwloadP2p.setPlayBack(true);
                        donwloadP2p.setSid(p2PTool.getSid());
                        donwloadP2p.setClientP2pListener(new ClientP2pListener() {
                            @Override
                            public void P2pState(String s, int i) {
                                if (2 == i) {
                                    donwloadP2p.startDownloadVideo();
                                }
                            }
                        });
                        donwloadP2p.setVideoDownloadReqCallBack(videoDownloadReqCallBack);
                        donwloadP2p.Start();
                    }
                    break;
                case 6:
                    // arg1 above 0 means playing: close the loading dialog, clear isPause and show
                    // the pause icon. Zero or below means paused.
                    if (msg.arg1 > 0) {
                        DialogUIUtils.dismiss(backDialog);
                        isPause = false;
                        videoPlay.setImageResource(R.mipmap.ic_video_pause);
                    } else {
                        isPause = true;
                        videoPlay.setImageResource(R.mipmap.selector_camera_play);
                    }
                    break;
                case 7:
                    // On success the device gets flag 2, the download session stops, the dialog
                    // closes, a toast names the uid folder and the file is sent to the media
                    // scanner so it shows in the gallery.
                    new VideoDownloadReqTask(videoInfo.getByte_6(), videoInfo.getByte_7(), downloadID, videoInfo.getDateTime(), 2).executeOnExecutor(FULL_TASK_EXECUTOR);
                    if (donwloadP2p != null) {
                        donwloadP2p.stopDownloadVideo();
                        donwloadP2p.stopPlayback();
                    }
                    DownloadDialog.dismiss();
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_video_download_tips) + p2PTool.getUid() + getString(R.string.str_video_download_tips1), Toast.LENGTH_LONG);
                    //扫描文件到本地相册
                    scanFile(file.getPath(), true);
                    break;
                case 8:
                    // Bytes to megabytes: a sumData of 3145728 shows as 3.00 MB.
                    current = (sumData / 1024) / 1024;
                    mSize.setText(String.format("%.2f", current) + "MB/" + String.format("%.2f", (allSize / 1024) / 1024) + "MB");
                    mSpeed.setText(speed + "KB/s");
                    mProgress.setMaxValue(allSize);
                    mProgress.setCurrentValue(sumData);
                    break;
                case 9:
                    //下载失败，删除已下载的文件
                    if (donwloadP2p != null) {
                        donwloadP2p.stopDownloadVideo();
                        donwloadP2p.stopPlayback();
                    }
                    try {
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        if (outStream != null) {
                            outStream.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    ToastUtil.showToast(RemoteVideoPlayBackActivity.this, getString(R.string.str_download_failed));
                    break;
            }
        }
    }

    private float max = 100;
    private float current = 0;
    private int speed = 100;
    MyHandle myHandle = new MyHandle();
    int playCode = 0;
    boolean brackMark = false;
    /**
     * Called from the P2P library's threads, so every UI effect goes through myHandle. For the
     * request reply, flag 0 maps to message 5 with the result and flag 1 to the failure handling
     * in message 9; other flags are ignored.
     */
    VideoDownloadReqCallBack videoDownloadReqCallBack = new VideoDownloadReqCallBack() {
        @Override
        public void videoDownloadReqCallBack(int res, int flag) {
            Log.e("res", String.valueOf(res) + " flag " + flag);
            switch (flag) {
                case 0:
                    Message message = myHandle.obtainMessage();
                    message.what = 5;
                    message.arg1 = res;
                    message.sendToTarget();
                    break;
                case 1:
                    Message message1 = myHandle.obtainMessage();
                    message1.what = 9;
                    message1.arg1 = res;
                    message1.sendToTarget();
                    break;
            }

        }

        @Override
        public void downloadDataCallBack(byte[] res) {

            try {
                // Anything shorter than the 16-byte header is treated as a failed download.
                if (res == null || res.length < 16) {
                    videoDownloadReqCallBack.downloadErrorCallBack(-1);
                    return;
                }
                byte index[] = new byte[4];
                System.arraycopy(res, 0, index, 0, index.length);
                allSize = Utils.vtolh(index);

                byte sequnce[] = new byte[4];
                System.arraycopy(res, 4, sequnce, 0, sequnce.length);
                int sequnceInt = Utils.vtolh(sequnce);
                // The sequence must equal lastIndex, starting at 0 and rising by one per chunk;
                // any gap or repeat aborts the download through message 9.
                if (sequnceInt != lastIndex) {
                    videoDownloadReqCallBack.downloadErrorCallBack(-1);
                    return;
                }
                lastIndex = sequnceInt;
                lastIndex++;

                byte conten[] = new byte[4];
                System.arraycopy(res, 8, conten, 0, conten.length);
                count = Utils.vtolh(conten);
                // The payload must fit after the header: for a 1040-byte chunk, count may be 0 to
                // 1024, and 1025 fails.
                if (count < 0 || count > res.length - 16) {
                    videoDownloadReqCallBack.downloadErrorCallBack(-1);
                    return;
                }

                sumData = (float) (sumData + count);

                // Progress message 8 is sent for every chunk, before its data is written.
                Message message = myHandle.obtainMessage();
                message.what = 8;
                message.sendToTarget();

                int is_last;
                int is_last_int = Utils.byteToint(res[14]);
                is_last = is_last_int;
                byte data[] = new byte[(int) count];
                System.arraycopy(res, 16, data, 0, data.length);
                outStream.write(data);
                // Only a chunk whose last flag is 1 closes the stream and reports success, which
                // leads to message 7.
                if (is_last_int == 1) {
                    outStream.close();
                    videoDownloadReqCallBack.downloadSuccessCallBack(is_last);
                }
            } catch (IOException e) {
                videoDownloadReqCallBack.downloadErrorCallBack(-1);
                e.printStackTrace();
            }
        }

        @Override
        public void downloadErrorCallBack(int res) {
            Message downloadFail = myHandle.obtainMessage();
            downloadFail.what = 9;
            downloadFail.sendToTarget();
        }

        @Override
        public void downloadSuccessCallBack(int res) {
            Message downloadSuccess = myHandle.obtainMessage();
            downloadSuccess.what = 7;
            downloadSuccess.sendToTarget();

        }
    };
    private int videoTime;
    /**
     * Frames arrive on the library's thread. playVideo reads the last 4 bytes of res as a time in
     * milliseconds, so a decoded 65000 sets videoTime to 65.
     */
    PlayVideoCallBack playVideoCallBack = new PlayVideoCallBack() {
        @Override
        public void playVideoFail() {

        }

        @Override
        public void timeoutConnection() {

        }

        @Override
        public void playVideo(byte[] video, byte[] res) {
            byte data[] = new byte[4];
            System.arraycopy(res, res.length - 4, data, 0, data.length);
            videoTime = Utils.vtolh(data) / 1000;

            // Frames before the first accepted one are dropped. That frame creates the decoder
            // from the res header and takes the cover screenshot unless one already succeeded.
            if (isFist == true) {
                // 首帧须为参数集（SPS/VPS），否则丢弃
                if (video[4] != 103 && video[4] != 64) {
                    return;
                }
                isFist = false;
                initMediaCodec(res);
                if (!isCover) {
                    Preview();
                }
            }

            // An interrupt leaves this frame out of the queue without any other effect.
            try {
                videoBufs.put(video);

            } catch (InterruptedException e) {

            }

        }

        @Override
        public void playAudio(byte[] audio) {

        }
    };

    /**
     * Starts the tool's audio on a new thread so the caller is not held.
     */
    private void startSound() {
        new Thread(() -> {
            if (p2PTool != null) {
                videoTool.AudioListStart();
            }
        }).start();

    }


    private boolean isPause;

    private Boolean isInitMediaCodec = false;

    /**
     * Nulls mCodec after releasing it, so VideoThread waits instead of feeding a released codec.
     * Exceptions, for example from stopping a codec in a bad state, are ignored.
     */
    public void closeDecoder() {
        try {
            if (null != mCodec) {
                mCodec.stop();
                mCodec.release();
                mCodec = null;
            }

        } catch (Exception e) {

        }
    }


    /**
     * Runs off the main thread. It closes the decoder, drops queued frames and sets isFist again
     * so the next frame restarts decoder setup, then stops the tool.
     */
    public void StopVideo() {
        new Thread(() -> {
            if (videoTool != null) {
                closeDecoder();
                videoBufs.clear();
                isFist = Boolean.TRUE;
                videoTool.StopAll();
            }
        }).start();
    }


    private VideoPlayTool videoTool = null;
    /**
     * Listens on the playback session; state 2 creates the playback tool with playVideoCallBack
     * and requests the stream.
     */
    ClientP2pListener p2pListener = new ClientP2pListener() {
        @Override
        public void P2pState(String uid, int state) {

            if (2 == state) {
                videoTool = new VideoPlayTool(playVideoCallBack);

                requsePlayVideo();
            }
        }
    };

    /**
     * true registers the path as video/mp4, false as image/jpeg. Nothing happens without a scanner
     * connection.
     */
    private void scanFile(String filePaht, boolean voice) {
        if (mMediaScannerConnection != null) {
            if (voice) {
                mMediaScannerConnection.scanFile(filePaht, "video/mp4");
            } else {
                mMediaScannerConnection.scanFile(filePaht, "image/jpeg");
            }
        }

    }

    /**
     * Runs the play request on a new thread. On success it posts message 6 with arg1 1, starts
     * audio, and starts the position tick unless one is already pending.
     */
    private void requsePlayVideo() {
        if (videoTool == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (p2PTool != null) {
                    plsyRes = videoTool.playVieo(playBackP2p.getAvIndex(), playBackP2p.getSid(), "", 0, playBackP2p.getUid());
                    if (plsyRes) {
                        Message message = myHandle.obtainMessage();
                        message.what = 6;
                        message.arg1 = 1;
                        message.sendToTarget();
                        startSound();
                        if (!handlerUtil.hasMessages(MSG_TIMER)) {
                            handlerUtil.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Saves a screenshot under the uid's Cover folder, named by the recording id. The result is
     * posted to the main thread, and success sets isCover so later first frames skip this.
     */
    private void Preview() {
        String coverPath = Config.RECORD_FILE_PATH + File.separator + p2PTool.getUid() + File.separator + "Cover" + File.separator;
        String coverName = videoInfo.getId() + ".cover";
        videoTool.Screenshots(coverPath, coverName, new ScreenshotsCallBack() {
            @Override
            public void screenshotsCallBack(boolean result, String path, String name) {
                handlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            isCover = true;
                        }
                    }
                });
            }
        });
    }

    private String mimeType = MIME_TYPE;
    private final String MIME_TYPE_H264 = "video/avc";
    private final String MIME_TYPE_H265 = "video/hevc";

    /**
     * Acts only while isInitMediaCodec is true. The first byte of res picks HEVC or AVC; any other
     * value keeps the previous mimeType, which starts as AVC. The flag is cleared only after start
     * succeeds, so a failed setup leaves it set.
     */
    private void initMediaCodec(byte[] res) {
        if (isInitMediaCodec) {

            if (res.length > 0) {
                if (res[0] == 80) {
                    mimeType = MIME_TYPE_H265;
                } else if (res[0] == 78) {
                    mimeType = MIME_TYPE_H264;
                }
            }
            try {
                mCodec = MediaCodec.createDecoderByType(mimeType);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, video_width, video_height);
                mCodec.configure(mediaFormat, surfaceHolder.getSurface(), null, 0);
                mCodec.start();
                isInitMediaCodec = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * dequeueInputBuffer waits up to 100 microseconds. The frame is queued with presentation time
     * 0, then every ready output buffer is released with rendering to the surface. The return
     * value tells the caller whether the input was taken.
     */
    public boolean onFrame(byte[] buf, int offset, int length) {
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        int inputBufferIndex = mCodec.dequeueInputBuffer(100);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(buf, offset, length);
            mCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
        while (outputBufferIndex >= 0) {
            mCodec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
        return inputBufferIndex >= 0;
    }


    /**
     * Loops until isExit. It takes a frame when the queue is not empty and sleeps 10 ms whenever
     * there is no frame or no decoder. A frame the decoder refuses is retried every 10 ms until it
     * is taken, mbExit is set, or onFrame throws, for example after closeDecoder has nulled
     * mCodec.
     */
    public class VideoThread extends Thread {
        private boolean pause;

        @Override
        public void run() {
            super.run();
            while (isExit == Boolean.FALSE) {
                while (pause) {
                    onPause();
                }
                byte[] video = null;
                if (videoBufs.size() > 0) {
                    try {
                        video = videoBufs.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {

                    }
                    if (null == video) {
                        SystemClock.sleep(10);
                        continue;
                    }

                    if (null == mCodec) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    boolean ret = false;
                    try {
                        ret = onFrame(video, 0, video.length);
                    } catch (Exception e) {

                    }
                    while (!ret && !mbExit) {
                        try {
                            ret = onFrame(video, 0, video.length);
                        } catch (Exception e) {
                            break;
                        }
                        SystemClock.sleep(10);
                    }

                } else {
                    SystemClock.sleep(10);
                }
            }
        }
    }

    /**
     * Stops the video whenever the screen leaves the foreground, unless back press has already
     * started shutdown, which runs its own StopVideo.
     */
    @Override
    public void onPause() {
        if (!isExit) {
            StopVideo();
        }
        super.onPause();
    }


    /**
     * Setting both flags ends VideoThread's loops; the loading dialog and the scanner connection
     * are also closed.
     */
    @Override
    protected void onDestroy() {
        isExit = true;
        mbExit = true;
        DialogUIUtils.dismiss(backDialog);
        if (mMediaScannerConnection != null) {
            mMediaScannerConnection.disconnect();
        }
        super.onDestroy();

    }

    /**
     * 隐藏计时器。
     */
    public class HideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 slides the bar down by twice its own height, hides it, and marks it hidden
            // so the next tap shows it.
            if (msg.what == 1) {
                mAgainTag = false;
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f);
                animation.setDuration(350);
                ll_bottom_bar.setVisibility(View.GONE);
                ll_bottom_bar.setAnimation(animation);
            }
        }
    }

    /**
     * Ignores messages once the activity is gone or finishing. The tick reschedules itself every
     * second until videoTime reaches the duration, then shows the play icon; the display is
     * updated on that last tick too.
     */
    private static class MyHandler extends HandlerUtil<RemoteVideoPlayBackActivity> {
        public MyHandler(RemoteVideoPlayBackActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(RemoteVideoPlayBackActivity act, Message msg) {
            if (act == null || act.isFinishing()) return;
            if (msg.what == MSG_TIMER) {
                if (act.videoTime >= act.videoInfo.getDuration()) {
                    act.videoPlay.setImageResource(R.mipmap.selector_camera_play);
                } else {
                    act.handlerUtil.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                }
                act.showPlayTime();

            }
        }
    }


    /**
     * 开始隐藏计时器。
     */
    public void startHideTimer() {
        // Removing first keeps a single pending hide, so each call restarts the full 8-second
        // countdown.
        mHideHandler.removeCallbacks(hideRunable);
        mHideHandler.postDelayed(hideRunable, 8 * 1000);
    }

    /**
     * 停止隐藏计时器。
     */
    public void endHideTimer() {
        mHideHandler.removeCallbacks(hideRunable);
    }

    /**
     * Posts through HideHandler message 1 so the hide runs the same code as a tap.
     */
    private Runnable hideRunable = new Runnable() {
        @Override
        public void run() {
            mHideHandler.obtainMessage(1).sendToTarget();
        }
    };

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait.
        if (viewMode == MODE_LANDSPACE) {
            zoom();
        } else {
            isExit = true;
            // A second back press after shutdown has started finishes at once.
            if (brackMark) {
                finish();
            }
            // Unless the channel is busy, the stop command and the teardown of both sessions run
            // on a pool thread. brackMark then makes the stop answer (callback command 1) finish
            // the activity.
            if (playCode != -1) {
                backDialog = DialogUIUtils.showLoading(this, "", false, true, false, true);
                backDialog.show();
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        startPlayVideoReq(1, playBackId, videoInfo.getDateTime(), videoInfo.getType(), videoInfo.getDuration(), -1);
                        if (playBackP2p != null) {
                            StopVideo();
                            playBackP2p.setClientP2pListener(null);
                            playBackP2p.stopPlayback();
                        }
                        if (donwloadP2p != null) {
                            donwloadP2p.stopDownloadVideo();
                            donwloadP2p.stopPlayback();
                        }
                        handler.removeCallbacks(runnable);
                    }
                });
                brackMark = true;
            } else {
                finish();
            }

        }
    }


    /**
     * Sends one playback command on the shared pool and returns null. The device's answers come
     * back on the callback below, keyed by command number, and a negative immediate return shows a
     * failure toast on the main thread.
     */
    private class StartPlayVideoTask extends AsyncTask<Void, Integer, Boolean> {

        String time;
        int channelId;
        int type;
        int duration;
        int command;
        int seekTime;

        public StartPlayVideoTask(String time, int channelId, int type, int duration, int command, int seekTime) {
            this.time = time;
            this.channelId = channelId;
            this.type = type;
            this.duration = duration;
            this.command = command;
            this.seekTime = seekTime;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                // This local playCode hides the field of the same name.
                int playCode = p2PTool.remotePlayBackStartReq(command, channelId, time, type, duration, seekTime, new RemotePlayBackReqCallBack() {
                    @Override
                    public void remotePlayBackReqCallBack(int commond, int res) {
                        switch (commond) {
                            case 0: {
                                Log.e("收到暂停", String.valueOf(commond));
                                Message message = myHandle.obtainMessage();
                                message.what = 6;
                                message.arg1 = res;
                                message.sendToTarget();
                                break;
                            }
                            case 1:
                                // On stop the position is set to the full duration so the tick
                                // chain ends, the decoder is closed, and a pending delete or exit
                                // is carried out.
                                videoTime=videoInfo.getDuration();
                                closeDecoder();
                                Log.e("收到stop", String.valueOf(commond));
                                plsyRes = false;
                                if (delete) {
                                    deleteRemoteRecordingReq(videoInfo.getId());
                                }
                                if (brackMark) {
                                    finish();
                                }
                                break;
                            case 6:
                                DialogMaker.dismissProgressDialog();
                                break;
                            case 7:
                                Log.e("收到end", String.valueOf(commond));
                                // On end of stream, a stop command 1 is sent on the same channel.
                                startPlayVideoReq(1, channelId, videoInfo.getDateTime(), videoInfo.getType(), videoInfo.getDuration(), -1);
                                break;
                            case 16:
                                // Answer to command 16: 0 or more opens the playback session, -1
                                // means failure, -2 means busy; any other negative result is
                                // ignored.
                                if (res >= 0) {

                                    Message message = myHandle.obtainMessage();
                                    message.what = 1;
                                    message.sendToTarget();

                                } else if (res == -1) {

                                    Message message = myHandle.obtainMessage();
                                    message.what = 2;
                                    message.sendToTarget();

                                } else if (res == -2) {

                                    Message message = myHandle.obtainMessage();
                                    message.what = 3;
                                    message.sendToTarget();

                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                if (playCode < 0) {
                    Log.d("设备返回错误码----->", playCode + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(RemoteVideoPlayBackActivity.this, R.string.str_loading_data_failure);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Each call makes a new task, so several commands can be in flight at once on the shared pool.
     */
    private void startPlayVideoReq(int command, int channelId, String time, int type, int duration, int seekTime) {
        new StartPlayVideoTask(time, channelId, type, duration, command, seekTime).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void deleteRemoteRecordingReq(int id) {
        new DeleteRemoteRecordingTask(id).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private class DeleteRemoteRecordingTask extends AsyncTask<Void, Integer, Boolean> {

        int id;

        public DeleteRemoteRecordingTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (p2PTool != null) {
                // The id is sent as 4 little-endian bytes from toLH. Only results of 0 or more are
                // acted on, through message 4.
                p2PTool.delRemoteRecordingReq(0, 0, 0, toLH(id), new DelRemoteRecordingCallBack() {
                    @Override
                    public void delRemoteRecordingCallBack(int res) {
                        if (res >= 0) {
                            Message message = myHandle.obtainMessage();
                            message.what = 4;
                            message.sendToTarget();

                        }
                    }
                });
            }
            return null;
        }
    }

    /**
     * External storage root when mounted, otherwise the download cache directory.
     */
    private static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        } else {
            sdDir = Environment.getDownloadCacheDirectory();
        }

        return sdDir.toString();

    }

    /**
     * Creates the folder and any missing parents. It returns false if it could not be created.
     */
    private static boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);

        if (!file.exists()) {
            if (file.mkdirs()) {
                return true;
            } else
                return false;
        }

        return true;
    }

    /**
     * Low byte first: 0x01020304 gives 0x04, 0x03, 0x02, 0x01. A negative value is split as its
     * two's complement bits.
     */
    public static byte[] toLH(int value) {
        return new byte[]{
                (byte) ((value) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF)};
    }
}
