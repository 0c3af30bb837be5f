/*
 * Shows a live camera stream over a peer-to-peer session and surrounds it with controls for sound,
 * push-to-talk, local recording, snapshots, stream definition, rotation and orientation, plus
 * cloud-video and motion-detection lists loaded over HTTP. onCreate copies the intent's DeviceVo
 * into deviceDetailVo, and initData then builds and starts the shared P2PUtil.p2PTool. When
 * p2pListener reports a connection, it creates a VideoPlayTool and calls requestPlayVideo. Frames
 * then arrive in playVideoCallBack, which queues them in videoBufs. VideoThread drains that queue
 * into onFrame, which feeds a MediaCodec that renders to the SurfaceView. The decoder is built
 * only after surfaceCreated has armed isInitMediaCodec and a frame with a marker byte has arrived,
 * and the flags playMark, isSoundShow, isTalkShow and isRecordShow gate every control.
 */
package com.soltetor.camera.device.camera.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraAllVideoActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraHistoryPlaybackActivity;
import com.soltetor.camera.device.cloudcamera.adapter.CloudCameraVideoHorizpntalRlAdapter;
import com.soltetor.camera.device.cloudcamera.bean.CloudHistoryPlayBackBean;
import com.soltetor.camera.device.cloudcamera.bean.CloudSaveStatusBean;
import com.soltetor.camera.device.sound.activity.RecordLocalActivity;
import com.soltetor.camera.device.sound.activity.SnapshotLocalActivity;
import com.soltetor.camera.device.sound.bean.Snapshot;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.main.activity.MotionDetectionAllImageActivity;
import com.soltetor.camera.main.activity.ValueAddedServicesBuyActivity;
import com.soltetor.camera.main.adapter.MotionDetectionRlAdapter;
import com.soltetor.camera.main.been.DeviceDetectionStatusBean;
import com.soltetor.camera.main.been.MotionDetectionVideoBean;
import com.soltetor.camera.util.Config;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.util.P2PUtil;
import com.soltetor.camera.util.PermissionsUtils;
import com.soltetor.camera.view.CustomSurfaceView;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseListVo;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.tutk.IOTC.LocalRecording;
import com.tutk.IOTC.St_SInfo;
import com.belvetec.camera.VideoPlayTool;
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.dao.SnapshotTableImpl;
import com.belvetec.dao.VideoRecordingTableImpl;
import com.belvetec.domain.SnapshotInfo;
import com.belvetec.domain.VideoInfo;
import com.belvetec.engine.AudioTalkStartActionCallBack;
import com.belvetec.engine.ClientP2pListener;
import com.belvetec.engine.GetVideoRotateCallBack;
import com.belvetec.engine.GetVideoSharpnessCallBack;
import com.belvetec.engine.PlayVideoCallBack;
import com.belvetec.engine.ScreenshotsCallBack;
import com.belvetec.engine.SetTimeReqCallBack;
import com.belvetec.engine.SetVideoRotateCallBack;
import com.belvetec.engine.SetVideoSharpnessCallBack;
import com.belvetec.engine.UpdatePwdCallBack;
import com.belvetec.utils.AVFrameHead;
import com.belvetec.utils.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新摄像机视频
 */
public class NewCameraVideoActivity extends BaseActivity {

    private static ExecutorService FULL_TASK_EXECUTOR;
    /**
     * Message code that HideHandler treats as the signal to slide the landscape controls out of
     * view.
     */
    private static final int MSG_HIDE = 1;
    /**
     * Message that MyHandler re-posts to itself every 1000 ms while recording to refresh the
     * elapsed-time label. saveVideoRec removes it, which ends the loop.
     */
    private static final int MSG_RECORD_TIMER = 1010;
    /**
     * viewMode holds one of these two values. Other code also compares it with the literals 0 and
     * 1.
     */
    private final int MODE_PORTRAIT = 0;        // 竖屏
    private final int MODE_LANDSPACE = 1;       // 横屏
    private static CustomSurfaceView surfaceView;
    /**
     * viewMode changes only in onConfigurationChanged. screenWidth and screenHeight are read once
     * in initView and are reused for both orientations.
     */
    private int viewMode = MODE_PORTRAIT, screenWidth, screenHeight;
    /**
     * Set only in onDestroy. It ends the VideoThread loop and stops onPause from calling StopVideo
     * again.
     */
    private boolean isExit = false;
    /**
     * Armed by surfaceCreated and cleared once a decoder has started, so initMediaCodec builds a
     * codec only when a surface exists and only once per surface.
     */
    private Boolean isInitMediaCodec = false;
    /**
     * Packed firmware number computed in initData. It stays 0 when the version is missing or has
     * fewer than four parts.
     */
    private long mVersion;
    /**
     * rssi and quality are copied from frame headers; fps is the frame count of the previous
     * one-second window.
     */
    int rssi;
    int fps;
    int quality;

    /**
     * Created on the first marker frame and stopped and released in surfaceDestroyed. While it is
     * null, the decode thread drops each frame it polls.
     */
    private MediaCodec mCodec;
    /**
     * Size given to MediaFormat when the decoder is created. setVideoDefintion overwrites it with
     * the size for the device's current definition before playback starts.
     */
    private int video_width = 352;
    private int video_height = 198;
    /**
     * Live feature flags: recording on, talk on, sound on, and whether a video frame has been seen
     * since recording began (audio is recorded only after that).
     */
    private boolean isRecordShow = false, isTalkShow = false, isSoundShow = false, isRecordVideoFirst = false;
    /**
     * Debounce stamps: snapshots closer than 1000 ms apart and surface touch releases closer than
     * 100 ms apart are ignored.
     */
    private long snapShotTimeLast, fullBtnTimeLast;
    private int mUpY;
    /**
     * videoTime captured when recording really starts (message 1005). Recording length is
     * videoTime - startTime, in the same units as videoTime; saveVideoRec resets it to 0.
     */
    private int startTime;
    /**
     * Timestamp from the last four bytes of each frame header divided by 1000. The record timer
     * formats it as seconds.
     */
    private int videoTime;
    /**
     * Decides what tapping the floating thumbnail opens: 0 opens the last snapshot list, 1 opens
     * the last local recording.
     */
    private int mSnapshotType;
    /**
     * Set only when the cloud-status response shows an unexpired plan. The history, all-videos and
     * cloud-list calls read its record time.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;
    String videoFileName;
    /**
     * Creation day as yyyyMMdd. It is sent as the start time of the cloud video list query.
     */
    private String date;
    private DeviceDetailVo deviceDetailVo;
    private DeviceVo deviceVo;
    private String uid;
    private String CustomName;
    private SurfaceHolder surfaceHolder;
    private LayoutInflater inflater;
    private VideoPlayTool videoTool = null;
    /**
     * Password used for the session. It can be replaced by the cached value, the server value (for
     * admins) or dialog input, and p2pListener compares it with the default string to decide
     * whether a change is forced.
     */
    private String pwd = "DEVICE_DEFAULT_PASSWORD";
    private boolean playMark = false;           //为 true 时 代表视频播放成功，为 false 时候 代表 未播放成功，不可以进行 录像，声音，对讲，快照
    private String defaultUser = "admin";
    /**
     * Unbounded hand-off between the frame callback thread and VideoThread. It is cleared before
     * each play request and on resume from pause, so stale frames are not decoded.
     */
    private BlockingQueue<byte[]> videoBufs = new LinkedBlockingQueue<>();
    /**
     * While true, incoming frames are discarded until one carries a marker byte, and that frame
     * re-creates the decoder. surfaceCreated, StopVideo and requestPlayVideo set it back to true.
     */
    private boolean isFist = true;
    /**
     * Carries UI messages: 100 and 1003 error toasts, 200/201 sound icon on/off, 301 link stats,
     * 1001 play failure, 1005 recording started, and MSG_RECORD_TIMER.
     */
    private MyHandler handlerUtil = new MyHandler(this);

    /**
     * One of "super", "high" or "standard". setideoDefinitionStatus uses it to choose which picker
     * entry is highlighted.
     */
    private String mVideoDefinitionStatus = "high";
    /**
     * True while the landscape controls are shown. A tap then hides them immediately instead of
     * starting the 3 s timer.
     */
    private boolean mAgainTag;
    private HideFullScreenWeghit.HideHandler mHideHandler;
    private HideFullScreenWeghit hideFullScreenWeghit;
    private LinearLayout wLyAllIntelligentDetection, wLyRightFullScreenFunctionBtn;
    private ProgressBar wVideoProgressBar;
    private ImageView wImVioceAnimation, wImPlay, wImbFullScreenSnapshot, wImSound, iv_rotate,
            wImbFullScreenSound, wImbFullScreenPlay, wImScreenDisplay, wQuickScreenshot, wTvRecord, wTvSnapshot;
    private CheckedTextView wCtvVideoDefintionSelect, wCtvFullScreenVideoDefintionSelect;
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvLinkQuality, wTvSignalStrength, wTvFps, wTvNetworkMode;
    private LinearLayout wLyFullScreenVoice, wLyFullScreenDefinitionSelect;
    private RecyclerView wRlIntelligentDetection;
    private RecyclerView wHorizontalRecyclerviewVideo;
    private TextView wRlIntelligentDetectionNull;
    private TextView wTvHorizontalRecyclerviewVideoNull;
    private RelativeLayout wTopRll, wRlModeLandspace, wRlVideoDefinition, wLyVideoLinkParam;
    private Button wBtVoice, wBtnFullScreenVoice;
    private RelativeLayout wRlCloudSave, wRlDeviceOfflineCoverLayer, wRlIntelligentDetectionSave, wRlCloudSaveBuyEntrance;
    private View wViewCloudBottomLine, wViewAllVideo;
    private TextView wTvTitle, wTvDeviceOfflineContext, wTvDeviceReconnect, wTvSuperDefinition, wTvHighDefinition, wTvFullScreenHighDefinition,
            wTvStandardDefinition, wTvFullScreenStandardDefinition, wTvRecordTime, wTvFullScreenSuperDefinition;
    private View wViewStatusBar;
    private Long createDate;
    private List<CloudHistoryPlayBackBean> mCloudVideoDataList = new ArrayList<>();
    private List<MotionDetectionVideoBean> mMotionDetectionVideoList = new ArrayList<>();
    private CloudCameraVideoHorizpntalRlAdapter rlAdapter;
    private MotionDetectionRlAdapter motionDetectionRlAdapter;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * One channel and 16 bits, passed to LocalRecording together with the stream's sample rate on
     * the first audio frame.
     */
    private int Audiochannels = 1;
    private int Audiobitrate = 16;
    /**
     * Set after the first audio frame configures the recorder. Nothing in this class resets it.
     */
    private boolean isInitAudioEnvironment;
    /**
     * True when the logged-in account's user id equals the device admin id. Only admins are forced
     * to replace the default password.
     */
    private boolean isAdmin = false;
    /**
     * Set when the cover screenshot callback returns. Until then, every decoded frame requests
     * another cover capture.
     */
    private boolean isCover;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown, so live viewing does not time
        // out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_camera_video);
        //线程池
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        //获取当前年月日
        date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        //获取序列化对象
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        //初始化视图
        initView();
        //加载数据
        deviceDetailVo = new DeviceDetailVo();
        // Builds a fresh detail object from the list entry, because later code reads the password,
        // admin id and AP flag from deviceDetailVo rather than from deviceVo.
        deviceDetailVo.setDeviceName(deviceVo.getDeviceName());
        deviceDetailVo.setSn(deviceVo.getSn());
        deviceDetailVo.setType(deviceVo.getType());
        deviceDetailVo.setNumber(deviceVo.getDeviceNo());
        deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
        deviceDetailVo.setPid(deviceVo.getPid());
        deviceDetailVo.setTid(deviceVo.getTid());
        deviceDetailVo.setVersion(deviceVo.getVersion());
        // Access-point devices always start with the default password field. Cloud-bound devices
        // take the admin id, password and default password from the server entry.
        if (deviceVo.isAp()) {
            deviceDetailVo.setPassword(pwd);
            deviceDetailVo.setAp(true);

            Log.d("pid------->", deviceVo.getPid() + "");
        } else {
            deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
            deviceDetailVo.setAdminId(deviceVo.getUserId());
            deviceDetailVo.setPassword(deviceVo.getPassword());
            deviceDetailVo.setDefaultPwd(deviceVo.getDefaultPwd());
        }

        wTvTitle.setText(deviceDetailVo.getDeviceName());
        // initData must follow the deviceDetailVo setup, because it reads isAp, the admin id and
        // the password from it.
        initData();
        DialogMaker.showProgressDialog(NewCameraVideoActivity.this, getString(R.string.str_video_loading_tips), false);
        // The decode loop starts before any decoder exists. It idles in 10 ms sleeps until frames
        // are queued.
        videoThrea.start();
    }

    /**
     * Looks up every widget, wires the shared click and touch listeners, sizes the video area, and
     * disables the controls until playback is confirmed.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        createDate = AccountUtil.getCreateDate(this);
        // 获取手机分辨率
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the system bars. The values are taken in whatever orientation the
        // activity starts in.
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        //顶部标题栏设置
        TextView wTvLeft = (TextView) findViewById(R.id.tv_left);
        wTvLeft.setOnClickListener(onClickListener);
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView ivRight = (ImageView) findView(R.id.iv_right);
        ivRight.setImageResource(R.mipmap.ic_camera_setting);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(onClickListener);
        wTopRll = (RelativeLayout) findViewById(R.id.top_rll);
        //音量动画
        wImVioceAnimation = (ImageView) findViewById(R.id.im_vioce_animation);
        // The voice animation keeps running from here on; only its visibility is toggled during
        // push-to-talk.
        wImVioceAnimation.setBackgroundResource(R.drawable.vioce_animation);
        AnimationDrawable anim = (AnimationDrawable)wImVioceAnimation.getBackground();
        anim.start();
        // 旋转
        iv_rotate = (ImageView) findView(R.id.iv_rotate);
        iv_rotate.setOnClickListener(onClickListener);
        // 云存或智能侦测
        wRlCloudSave = (RelativeLayout) findViewById(R.id.rl_cloud_save);
        wViewCloudBottomLine = (View) findViewById(R.id.view_cloud_bottom_line);
        wViewAllVideo = (View) findViewById(R.id.view_all_video);
        //视频连接参数
        wTvLinkQuality = (TextView) findViewById(R.id.tv_link_quality);
        wTvSignalStrength = (TextView) findViewById(R.id.tv_signal_strength);
        wTvFps = (TextView) findViewById(R.id.tv_fps);
        wTvNetworkMode = (TextView) findViewById(R.id.tv_network_mode);
        wLyVideoLinkParam = (RelativeLayout) findViewById(R.id.ly_video_link_param);
        //云视频列表
        wHorizontalRecyclerviewVideo = (RecyclerView) findViewById(R.id.horizontal_recyclerview_video);
        //智能侦测列表
        wRlIntelligentDetection = (RecyclerView) findViewById(R.id.rl_intelligent_detection);
        //云视频空布局
        wTvHorizontalRecyclerviewVideoNull = (TextView) findViewById(R.id.tv_horizontal_recyclerview_video_null);
        //智能侦测空布局
        wRlIntelligentDetectionNull = (TextView) findViewById(R.id.tv_horizontal_recyclerview_intelligent_detection_null);
        //状态栏布局
        wViewStatusBar = (View) findViewById(R.id.view_status_bar);
        //查找控件按id
        ImageView wIvCloudCameraSave = (ImageView) findViewById(R.id.iv_cloud_camera_save);
        ImageView wIvHumanDetection = (ImageView) findViewById(R.id.iv_human_detection);
        TextView wTvQuickReviewDay = (TextView) findViewById(R.id.tv_quick_review_day);
        LinearLayout wLyAllVideo = (LinearLayout) findViewById(R.id.ly_all_video);
        wImPlay = (ImageView) findView(R.id.im_play);
        wImbFullScreenPlay = (ImageButton) findView(R.id.imb_full_screen_play);
        //声音
        wImSound = (ImageView) findViewById(R.id.im_sound);
        wImbFullScreenSound = (ImageButton) findViewById(R.id.imb_full_screen_sound);
        wImScreenDisplay = (ImageView) findViewById(R.id.im_screen_display);
        ImageButton wImbFullScreenDisplay = (ImageButton) findViewById(R.id.imb_full_screen_display);
        //分辨率选择
        wCtvVideoDefintionSelect = (CheckedTextView) findViewById(R.id.ctv_video_duration_select);
        wRlVideoDefinition = (RelativeLayout) findViewById(R.id.rl_video_definition);
        wLyFullScreenDefinitionSelect = (LinearLayout) findViewById(R.id.ly_full_screen_definition_select);
        wTvSuperDefinition = (TextView) findViewById(R.id.tv_super_definition);
        wTvFullScreenSuperDefinition = (TextView) findViewById(R.id.tv_full_screen_super_definition);
        wTvHighDefinition = (TextView) findViewById(R.id.tv_high_definition);
        wTvFullScreenHighDefinition = (TextView) findViewById(R.id.tv_full_screen_high_definition);
        wTvStandardDefinition = (TextView) findViewById(R.id.tv_standard_definition);
        wTvFullScreenStandardDefinition = (TextView) findViewById(R.id.tv_full_screen_standard_definition);
        //快照
        wTvSnapshot = (ImageView) findViewById(R.id.iv_snapshot);
        wImbFullScreenSnapshot = (ImageButton) findViewById(R.id.imb_full_screen_snapshot);
        //录制
        wTvRecord = (ImageView) findViewById(R.id.iv_record);
        wImbFullScreenRecord = (ImageButton) findViewById(R.id.imb_full_screen_record);
        //语音对讲
        wBtVoice = (Button) findViewById(R.id.bt_voice);
        wBtnFullScreenVoice = (Button) findViewById(R.id.btn_full_screen_voice);

        ImageView wImVideoData = (ImageView) findViewById(R.id.im_video_data);
        ImageView wImAlarmMessage = (ImageView) findViewById(R.id.im_alarm_message);
        wRlModeLandspace = (RelativeLayout) findViewById(R.id.rl_mode_landspace);
        wRlModeLandspace.setVisibility(View.GONE);                  //设置 横屏下 按钮 gone
        //全屏显示
        wLyFullScreenVoice = (LinearLayout) findViewById(R.id.ly_full_screen_voice);
        wCtvFullScreenVideoDefintionSelect = (CheckedTextView) findViewById(R.id.ctv_full_screen_video_defintion_select);
        wLyRightFullScreenFunctionBtn = (LinearLayout) findViewById(R.id.ly_right_full_screen_function_btn);

        //给控件添加点击事件，使用同一个监听器进行监听
        wIvCloudCameraSave.setOnClickListener(onClickListener);
        wIvHumanDetection.setOnClickListener(onClickListener);
        wTvQuickReviewDay.setOnClickListener(onClickListener);
        wLyAllVideo.setOnClickListener(onClickListener);
        wImPlay.setOnClickListener(onClickListener);
        wImbFullScreenPlay.setOnClickListener(onClickListener);
        wImScreenDisplay.setOnClickListener(onClickListener);
        wImbFullScreenDisplay.setOnClickListener(onClickListener);
        wImSound.setOnClickListener(onClickListener);
        wImbFullScreenSound.setOnClickListener(onClickListener);
        wCtvVideoDefintionSelect.setOnClickListener(onClickListener);
        wTvSuperDefinition.setOnClickListener(onClickListener);
        wTvFullScreenSuperDefinition.setOnClickListener(onClickListener);
        wTvHighDefinition.setOnClickListener(onClickListener);
        wTvFullScreenHighDefinition.setOnClickListener(onClickListener);
        wTvStandardDefinition.setOnClickListener(onClickListener);
        wTvFullScreenStandardDefinition.setOnClickListener(onClickListener);
        wImVideoData.setOnClickListener(onClickListener);
        wImAlarmMessage.setOnClickListener(onClickListener);
        wTvSnapshot.setOnClickListener(onClickListener);
        wImbFullScreenSnapshot.setOnClickListener(onClickListener);
        wTvRecord.setOnClickListener(onClickListener);
        wImbFullScreenRecord.setOnClickListener(onClickListener);
        wBtVoice.setOnTouchListener(onTouchListener);
        wBtnFullScreenVoice.setOnTouchListener(onTouchListener);
        wCtvFullScreenVideoDefintionSelect.setOnClickListener(onClickListener);

        // The constructor also assigns mHideHandler, so it must run on a thread with a Looper, as
        // it does here on the UI thread.
        hideFullScreenWeghit = new HideFullScreenWeghit();                                            //全屏控件 自动隐藏
        wTvRecordTime = (TextView) findView(R.id.tv_record_time);
        surfaceView = (CustomSurfaceView) findViewById(R.id.cloud_camera_surfaceView);   //播放源
        wQuickScreenshot = (ImageView) findViewById(R.id.quick_screenshot);
        wQuickScreenshot.setOnClickListener(onClickListener);
        //设备离线
        wRlDeviceOfflineCoverLayer = (RelativeLayout) findViewById(R.id.rl_device_Offline_cover_layer);
        wTvDeviceOfflineContext = (TextView) findViewById(R.id.tv_device_Offline_context);
        wTvDeviceReconnect = (TextView) findViewById(R.id.tv_device_reconnect);
        wTvDeviceReconnect.setOnClickListener(onClickListener);
        // 智能侦测
        wRlIntelligentDetectionSave = (RelativeLayout) findViewById(R.id.rl_intelligent_detection_save);
        //智能侦测
        wLyAllIntelligentDetection = (LinearLayout) findViewById(R.id.ly_all_intelligent_detection);
        wLyAllIntelligentDetection.setOnClickListener(onClickListener);
        //视频进度条
        wVideoProgressBar = (ProgressBar) findViewById(R.id.video_progress_bar);
        // 显示视频
        surfaceHolder = surfaceView.getHolder();
        // Surface lifecycle drives the decoder: a new surface arms re-creation on the next marker
        // frame, and a destroyed surface stops and releases the current codec.
        surfaceHolder.addCallback(
                new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        // Both flags are needed: isInitMediaCodec lets initMediaCodec act, and
                        // isFist makes playVideo wait for the next marker frame to call it.
                        isInitMediaCodec = true;
                        isFist = true;
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder,
                                               int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // Exceptions are swallowed because mCodec can still be null or already
                        // released when the surface goes away.
                        try {
                            mCodec.stop();
                            mCodec.release();
                        } catch (Exception ignored) {
                        }
                    }
                });
        // 打开本地记录的设置静音标识
        if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(this))) {
            handlerUtil.sendEmptyMessageDelayed(200, 100);
        } else {
            handlerUtil.sendEmptyMessageDelayed(201, 100);
        }

        // The portrait video area is screenWidth / 1.8 tall; for example, a width of 1080 gives
        // 600. The surface, offline cover and thumbnail share these params.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
        surfaceView.setFatherW_H(screenWidth, (int) (screenWidth / 1.8));
        surfaceView.setLayoutParams(layoutParams);
        wRlDeviceOfflineCoverLayer.setLayoutParams(layoutParams);
        wQuickScreenshot.setLayoutParams(layoutParams);

        //视频播放前 禁用功能按钮
        wTvSnapshot.setEnabled(false);
        wImbFullScreenSnapshot.setEnabled(false);
        wTvRecord.setEnabled(false);
        wImbFullScreenRecord.setEnabled(false);
        wImPlay.setEnabled(false);
        wImSound.setEnabled(false);
        wCtvVideoDefintionSelect.setEnabled(false);
        wImScreenDisplay.setEnabled(false);

        //智能侦测 初始化
        motionDetectionRlAdapter = new MotionDetectionRlAdapter(this, mMotionDetectionVideoList);
        wRlIntelligentDetection.setAdapter(motionDetectionRlAdapter);
        // Builds a viewer list from every detection item and opens it at the tapped item. The
        // index is found by matching tid, so with duplicate tids the last match wins.
        motionDetectionRlAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Snapshot> list = new ArrayList<>();
                int selectcPosition = 0;                                                                            //选择的图片索引
                for (int i = 0; i < mMotionDetectionVideoList.size(); i++) {
                    MotionDetectionVideoBean bean = mMotionDetectionVideoList.get(i);
                    if (bean.getTid() == (mMotionDetectionVideoList.get(position)).getTid()) {
                        selectcPosition = i;
                    }
                    Snapshot snapshot = new Snapshot();
                    // createDate is in milliseconds; the viewer receives seconds, for example
                    // 1700000000000 becomes "1700000000".
                    snapshot.setDateTime(String.valueOf(bean.getCreateDate() / 1000));
                    snapshot.setUid(null);
                    snapshot.setFileName(null);
                    snapshot.setPath(bean.getAttach());
                    snapshot.setTid(bean.getTid());
                    snapshot.setRemark(bean.getRemark());
                    list.add(snapshot);
                }
                SnapshotLocalActivity.start(NewCameraVideoActivity.this, list, selectcPosition, 1, 16);
            }
        });

        //云存购买入口初始化
        wRlCloudSaveBuyEntrance = (RelativeLayout) findViewById(R.id.rl_cloud_save_buy_entrance);

    }

    //加载数据
    @SuppressLint("ClickableViewAccessibility")
    public void initData() {
        // Both lists scroll horizontally. Each needs its own LinearLayoutManager, because a layout
        // manager can be attached to only one RecyclerView.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wHorizontalRecyclerviewVideo.setLayoutManager(linearLayoutManager);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wRlIntelligentDetection.setLayoutManager(linearLayoutManager);

        // In landscape, a tap on the video toggles the overlay controls, while a drag does not.
        // Returning false lets other handlers still see the events.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            float mActionUpX;
            float mActionUpY;
            float mActionDownX;
            float mActionDownY;
            Boolean isMove = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only down and up are handled; the down position is stored so the up can tell a
                // tap from a drag.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("点击坐标", "x---->" + event.getX() + "y---->" + event.getY());

                        mActionDownX = event.getX();
                        mActionDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:

                        // Releases within 100 ms of the last handled release are ignored entirely.
                        if (System.currentTimeMillis() - fullBtnTimeLast > 100) {
                            fullBtnTimeLast = System.currentTimeMillis();
                            mActionUpX = event.getX();
                            mActionUpY = event.getY();

                            // Movement beyond 10 px on either axis counts as a drag. For example,
                            // down at (100,100) and up at (105,112) differs by 12 on y, so no
                            // toggle happens.
                            if (mActionUpX > mActionDownX + 10 ||
                                    mActionUpX < mActionDownX - 10 ||
                                    mActionUpY > mActionDownY + 10 ||
                                    mActionUpY < mActionDownY - 10) {

                                isMove = true;
                            }

                            Log.d("松手坐标", "x---->" + event.getX() + "y---->" + event.getY());
                            // Taps in portrait do nothing; only landscape (viewMode 1) shows the
                            // slide-in controls.
                            if (!isMove) {
                                if (viewMode == 1) {
                                    wRlModeLandspace.setVisibility(View.VISIBLE);
                                    TranslateAnimation translateAnimation0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f);
                                    translateAnimation0.setDuration(350);
                                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                                    translateAnimation.setDuration(350);

                                    wCtvFullScreenVideoDefintionSelect.setVisibility(View.VISIBLE);
                                    wLyFullScreenVoice.setVisibility(View.VISIBLE);
                                    wLyRightFullScreenFunctionBtn.setVisibility(View.VISIBLE);

                                    wCtvFullScreenVideoDefintionSelect.setAnimation(translateAnimation0);
                                    wLyFullScreenVoice.setAnimation(translateAnimation0);
                                    wLyRightFullScreenFunctionBtn.setAnimation(translateAnimation);

                                    // If the controls are already up, this tap hides them now and
                                    // cancels the timer; otherwise it starts the 3 s auto-hide and
                                    // records that they are shown.
                                    if (mAgainTag) {
                                        mHideHandler.obtainMessage(MSG_HIDE).sendToTarget();
                                        hideFullScreenWeghit.endHideTimer();
                                    } else {
                                        hideFullScreenWeghit.startHideTimer();
                                        mAgainTag = true;
                                    }
                                }
                            }
                            // Reset after every handled release, so the next gesture starts as a
                            // tap.
                            isMove = false;
                        }
                        break;
                }
                return false;
            }
        });

        if (!isFinishing()) {
            DialogMaker.showProgressDialog(NewCameraVideoActivity.this, getString(R.string.str_video_loading_tips));
        }
        CustomName = deviceVo.getDeviceName();

        uid = deviceVo.getSn();

        // For cloud-bound devices the cache key is deviceNo_tid, and a cached password wins. Only
        // an admin with no cached value falls back to the server password. AP devices key on
        // deviceNo alone and keep the default.
        if (!deviceDetailVo.isAp()) {
            pwdKey = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();
            Log.e("pwdKey", pwdKey);
            String cachePwd = DataUtil.getInstance().getDeviceCache(this, pwdKey);
            if (StringUtils.isNotBlank(cachePwd)) {
                pwd = cachePwd;
            }

            //判断是否为设备的创建者
            String accountUserId = AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId();
            // Admin status feeds the forced default-password change in p2pListener.
            if (deviceDetailVo.getAdminId().equals(accountUserId)) {
                isAdmin = true;
                if (StringUtils.isBlank(cachePwd)) {
                    pwd = deviceDetailVo.getPassword();
                }
            }

        } else {
            pwdKey = deviceDetailVo.getDeviceNo();
        }

        // The tool lives in a static field shared with other code. The listener is attached before
        // Start so that the first status change is reported.
        P2PUtil.p2PTool = new BelveTecP2PTool(uid, defaultUser, pwd, CustomName);
        P2PUtil.p2PTool.setPlayBack(false);
        P2PUtil.p2PTool.setClientP2pListener(p2pListener); // 根据监听状态 自动重连 监听状态改变 事件
        P2PUtil.p2PTool.Start();   //初始化 视频播放事件
        P2PUtil.p2PTool.setUpdatePwdCallBack(updatePwdCallBack);


        inflater = LayoutInflater.from(this);
        // Type 1 devices get no rotate button.
        if (deviceDetailVo.getType() == 1) {
            iv_rotate.setVisibility(View.GONE);
        }
        // Packs a dotted version into one comparable number. Each part is weighted by its digit
        // count so that one- and two-digit parts line up.
        if (deviceDetailVo.getVersion() != null && deviceDetailVo.getVersion().split("[.]").length >= 4) {
            String[] versionlist = deviceDetailVo.getVersion().split("[.]");
            long versionNum1 = 0, versionNum2 = 0, versionNum3 = 0, versionNum4 = 0;
            // A single-digit fourth part is scaled by 10; a two-digit one is added as it is.
            if (versionlist[3].length() < 2) {
                versionNum4 = Long.parseLong(versionlist[3]) * 10;
            } else {
                versionNum4 = Long.parseLong(versionlist[3]);
            }
            // Third part: one digit times 1000, two digits times 100.
            if (versionlist[2].length() < 2) {
                versionNum3 = Long.parseLong(versionlist[2]) * 1000;
            } else {
                versionNum3 = Long.parseLong(versionlist[2]) * 100;
            }
            // Second part: one digit times 100000, two digits times 10000.
            if (versionlist[1].length() < 2) {
                versionNum2 = Long.parseLong(versionlist[1]) * 100000;
            } else {
                versionNum2 = Long.parseLong(versionlist[1]) * 10000;
            }
            // First part: one digit times 10000000, two digits times 1000000.
            if (versionlist[0].length() < 2) {
                versionNum1 = Long.parseLong(versionlist[0]) * 10000000;
            } else {
                versionNum1 = Long.parseLong(versionlist[0]) * 1000000;
            }
            mVersion = versionNum1 + versionNum2 + versionNum3 + versionNum4;
        }
        // The buy entrance shows only for firmware at or above 10101060 and for any pid other than
        // this one. An unparsed version leaves mVersion at 0 and hides it.
        if (mVersion < 10101060 || deviceDetailVo.getPid().equals("00002108")) {
            wRlCloudSaveBuyEntrance.setVisibility(View.GONE);
        } else {
            wRlCloudSaveBuyEntrance.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Highlights the current definition in both the portrait and the full-screen picker and
     * whitens the other entries. An unrecognised status leaves the colours unchanged.
     */
    private void setideoDefinitionStatus() {
        switch (mVideoDefinitionStatus) {
            case "super":
                wTvSuperDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvFullScreenSuperDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvHighDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenHighDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvStandardDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenStandardDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                break;
            case "high":
                wTvSuperDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenSuperDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvHighDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvFullScreenHighDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvStandardDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenStandardDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                break;
            case "standard":
                wTvSuperDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenSuperDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvHighDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvFullScreenHighDefinition.setTextColor(getResources().getColor(R.color.bg_white));
                wTvStandardDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                wTvFullScreenStandardDefinition.setTextColor(getResources().getColor(R.color.color_theme));
                break;
        }
    }

    /**
     * Push-to-talk for both talk buttons. Pressing toggles talk on and mutes the speaker;
     * releasing or cancelling toggles talk off and restores the speaker. voice() toggles, so each
     * down must be paired with an up.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The permission request runs on every touch event, whether or not playback is active.
            PermissionsUtils.getInstance().chekPermissions(NewCameraVideoActivity.this, new String[] {Manifest.permission.RECORD_AUDIO}, permissionsResult, 999);
            // Nothing happens, and the event is not consumed, until playback has succeeded and
            // RECORD_AUDIO is not denied (-1 is PERMISSION_DENIED).
            if (playMark) {
                if (ContextCompat.checkSelfPermission(NewCameraVideoActivity.this,
                        Manifest.permission.RECORD_AUDIO) != -1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        voice();
                        wBtVoice.setBackground(getResources().getDrawable(R.mipmap.btn_voice_focus));
                        wBtnFullScreenVoice.setBackground(getResources().getDrawable(R.mipmap.im_full_screen_voice_click));
                        hideFullScreenWeghit.endHideTimer();
                        wImVioceAnimation.setVisibility(View.VISIBLE);
                        // Sound output is stopped but isSoundShow stays true, which is how the
                        // release branch knows to turn it back on.
                        if (isSoundShow && videoTool != null) {
                            videoTool.stopPlaySound();
                            handlerUtil.sendEmptyMessageDelayed(201, 100);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        voice();
                        wBtVoice.setBackground(getResources().getDrawable(R.mipmap.btn_voice));
                        wBtnFullScreenVoice.setBackground(getResources().getDrawable(R.mipmap.im_full_screen_voice));
                        hideFullScreenWeghit.startHideTimer();
                        wImVioceAnimation.setVisibility(View.GONE);
                        // Restores whatever speaker state isSoundShow held before the press, and
                        // re-posts the matching icon message.
                        if (isSoundShow) {
                            if (videoTool != null) {
                                videoTool.startPlaySound();
                                handlerUtil.sendEmptyMessageDelayed(200, 100);
                            }
                        } else {
                            if (videoTool != null) {
                                videoTool.stopPlaySound();
                                handlerUtil.sendEmptyMessageDelayed(201, 100);
                            }
                        }
                    }
                    // Consuming the down event is required to receive the matching up.
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Single dispatcher for every clickable control, keyed by view id. Portrait and full-screen
     * twins share cases.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_alarm_message:
                    // 报警消息
                    if (deviceDetailVo != null && !deviceDetailVo.isAp()) {
                        MotionDetectionAllImageActivity.start(NewCameraVideoActivity.this, deviceDetailVo, "2");
                    } else {
                        ToastUtil.showToast(NewCameraVideoActivity.this, R.string.str_device_ap_tips);

                        return;
                    }
                    break;
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.iv_right:
                    //跳转 摄像机设置
                    CameraSettingActivity.startActivityForResult(NewCameraVideoActivity.this, deviceDetailVo, 10);
                    break;
                // Cycles through 0..3; for example, 3 becomes 4 and wraps to 0 before the mode is
                // sent to the device.
                case R.id.iv_rotate:
                    //旋转
                    rotateMode++;
                    if (rotateMode > 3) {
                        rotateMode = 0;
                    }
                    //根据方向设置 旋转
                    setRotate(rotateMode);
                    break;
                case R.id.iv_cloud_camera_save:
                    //开通云存
                    ValueAddedServicesBuyActivity.start(NewCameraVideoActivity.this, deviceDetailVo, "0", 10);
                    break;
                case R.id.iv_human_detection:
                    //人形侦测
                    ValueAddedServicesBuyActivity.start(NewCameraVideoActivity.this, deviceDetailVo, "1", 10);
                    break;
                // Reads the record time from the last cloud-status response stored in
                // mCloudSaveStatusData.
                case R.id.tv_quick_review_day:
                    //跳转历史回放
                    CloudCameraHistoryPlaybackActivity.start(NewCameraVideoActivity.this, deviceDetailVo, deviceVo, mCloudSaveStatusData.getRecordTime(), 10);
                    break;
                case R.id.ly_all_video:
                    CloudCameraAllVideoActivity.start(NewCameraVideoActivity.this, deviceDetailVo, mCloudSaveStatusData, "1");
                    break;
                case R.id.im_video_data:
                    // 本地录像
                    RecordLocalActivity.start(NewCameraVideoActivity.this, uid, "3", 0);
                    break;
                case R.id.im_sound:// 声音
                case R.id.imb_full_screen_sound:
                    playSound();
                    break;
                case R.id.iv_record:// 录像
                case R.id.imb_full_screen_record:
                    record();
                    break;
                case R.id.iv_snapshot:// 拍照
                case R.id.imb_full_screen_snapshot:
                    // Ignored while the snapshot icon is selected, which covers the 500 ms after a
                    // capture and the paused state.
                    if (wTvSnapshot.isSelected() || wImbFullScreenSnapshot.isSelected()) {
                        break;
                    }
                    snapshot();
                    break;
                case R.id.ctv_video_duration_select:
                    // 清晰度选择
                    if (wCtvVideoDefintionSelect.isChecked()) {
                        wCtvVideoDefintionSelect.setChecked(false);
                        wRlVideoDefinition.setVisibility(View.GONE);
                    } else {
                        wCtvVideoDefintionSelect.setChecked(true);
                        wRlVideoDefinition.setVisibility(View.VISIBLE);
                    }
                    //根据 分辨率状态 设置各控件的颜色
                    setideoDefinitionStatus();
                    break;
                case R.id.ctv_full_screen_video_defintion_select:
                    // 全屏 清晰度选择
                    if (wCtvFullScreenVideoDefintionSelect.isChecked()) {
                        wCtvFullScreenVideoDefintionSelect.setChecked(false);
                        wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    } else {
                        wCtvFullScreenVideoDefintionSelect.setChecked(true);
                        wLyFullScreenDefinitionSelect.setVisibility(View.VISIBLE);
                    }
                    setideoDefinitionStatus();
                    break;
                case R.id.tv_super_definition:
                case R.id.tv_full_screen_super_definition:
                    //超清
                    mVideoDefinitionStatus = "super";
                    wCtvVideoDefintionSelect.setText(wTvSuperDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvSuperDefinition.getText());
                    wCtvVideoDefintionSelect.setChecked(true);
                    wCtvFullScreenVideoDefintionSelect.setChecked(true);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    // The definition code sent here (1 super, 3 high, 5 standard) is the same one
                    // setVideoDefintion maps back. The UI is updated without waiting for the
                    // device result.
                    SetIPNCStreamCtrl(0, (byte) 1);

                    break;
                case R.id.tv_high_definition:
                case R.id.tv_full_screen_high_definition:
                    //高清
                    mVideoDefinitionStatus = "high";
                    wCtvVideoDefintionSelect.setText(wTvHighDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvHighDefinition.getText());
                    wCtvVideoDefintionSelect.setChecked(true);
                    wCtvFullScreenVideoDefintionSelect.setChecked(true);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 3);

                    break;
                case R.id.tv_standard_definition:
                case R.id.tv_full_screen_standard_definition:
                    //流畅
                    mVideoDefinitionStatus = "standard";
                    wCtvVideoDefintionSelect.setText(wTvStandardDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvStandardDefinition.getText());
                    wCtvVideoDefintionSelect.setChecked(true);
                    wCtvFullScreenVideoDefintionSelect.setChecked(true);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 5);
                    break;
                case R.id.im_screen_display:
                    //横竖切换
                case R.id.imb_full_screen_display:
                    screenDisplay();
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                // The thumbnail opens either the last recording or the last snapshot list,
                // according to mSnapshotType, and then hides.
                case R.id.quick_screenshot:
                    //快照
                    if (mSnapshotType == 1) {
                        //本地录像
                        CloudCameraCloudVideoPlayActivity.start(NewCameraVideoActivity.this, videoInfo, getString(R.string.local_Video));
                    } else if (mSnapshotType == 0) {
                        //快照
                        SnapshotLocalActivity.start(NewCameraVideoActivity.this, snapshots, 0, 2, 16);
                    }
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                // Restarts the existing tool with its current credentials; p2pListener will report
                // the result.
                case R.id.tv_device_reconnect:
                    //重新连接
                    P2PUtil.p2PTool.Start();
                    wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                    wVideoProgressBar.setVisibility(View.VISIBLE);
                    break;
                // Play and pause share one toggle. Pausing blocks the decode thread and stops
                // frame queuing.
                case R.id.im_play:
                case R.id.imb_full_screen_play:
                    //播放暂停
                    if (wImPlay.isSelected() || wImbFullScreenPlay.isSelected()) {
                        // Frames queued before the pause are dropped, so decoding resumes from
                        // live data.
                        videoBufs.clear();
                        videoThrea.resumeThread();
                        wImPlay.setSelected(false);
                        wImbFullScreenPlay.setSelected(false);
                    } else {
                        // pauseThread only sets a flag; the decode thread blocks at the top of its
                        // next loop pass.
                        videoThrea.pauseThread();
                        wImPlay.setSelected(true);
                        wImbFullScreenPlay.setSelected(true);
                    }
                    // These flip the snapshot and record states relative to their current values,
                    // so they stay consistent only while pause and resume alternate.
                    wTvSnapshot.setSelected(wTvSnapshot.isSelected() ? false : true);
                    wTvSnapshot.setEnabled(wImPlay.isSelected() ? false : true);
                    wImbFullScreenSnapshot.setSelected(wImbFullScreenSnapshot.isSelected() ? false : true);
                    wTvRecord.setEnabled(wTvRecord.isEnabled() ? false : true);
                    wImbFullScreenRecord.setEnabled(wImbFullScreenRecord.isEnabled() ? false : true);

                    break;
                case R.id.ly_all_intelligent_detection:
                    //查看侦测报警消息
                    MotionDetectionAllImageActivity.start(NewCameraVideoActivity.this, deviceDetailVo, "3");
                    break;
            }
        }
    };

    /**
     * Reacts to rotation by resizing the video area and toggling full-screen chrome. It also sets
     * viewMode, which the touch handler and the back key read.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // Landscape adds FLAG_FULLSCREEN and portrait clears it in the same attributes object.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {             //横屏 为 1，竖屏为 0
            viewMode = 1;
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            viewMode = 0;
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        // Portrait lays the content under a transparent status bar with dark icons (Lollipop and
        // later) or a translucent one (KitKat).
        if (viewMode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            //修改 视频区域的尺寸
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
            surfaceView.setFatherW_H(screenWidth, (int) (screenWidth / 1.8));
            surfaceView.setLayoutParams(layoutParams);
            wRlDeviceOfflineCoverLayer.setLayoutParams(layoutParams);
            wQuickScreenshot.setLayoutParams(layoutParams);

            wLyVideoLinkParam.setVisibility(View.VISIBLE);
            wTopRll.setVisibility(View.VISIBLE);
            wRlModeLandspace.setVisibility(View.GONE);              //横屏切换
        } else {
            // Landscape hides the navigation and status bars; sticky immersive mode brings them
            // back only briefly on swipe.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // The landscape video is screenWidth tall, the short side captured at start. For
            // example, 1080x2340 gives a 2340x1080 parent, while portrait uses 1080x600. The
            // offline cover keeps its portrait size.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth);
            surfaceView.setFatherW_H(screenHeight, screenWidth);
            surfaceView.setLayoutParams(layoutParams);
            wQuickScreenshot.setLayoutParams(layoutParams);

            wLyVideoLinkParam.setVisibility(View.GONE);
            wViewStatusBar.setVisibility(View.GONE);
            wTopRll.setVisibility(View.GONE);
            wRlVideoDefinition.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point. The flags reuse an instance already on top instead of stacking a second player.
     */
    public static void start(Context context, DeviceVo vo) {
        Intent intent = new Intent(context, NewCameraVideoActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes an existing instance receive the intent instead of a new
        // one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", vo);
        context.startActivity(intent);
    }

    /**
     * Request 10 (settings, purchase, history) returns an updated device object. Request 17 (cloud
     * video playback) refreshes the cloud list. A successful 10010 result takes neither branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 10010 || resultCode != RESULT_OK) {
            if (requestCode == 10 && resultCode == RESULT_OK) {
                deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
            } else if (requestCode == 17 && resultCode == RESULT_OK) {
                requestAllCloudVideoListData();
            }
        }
    }

    /**
     * Incremented on every video frame; the one-second timer copies it into fps and resets it.
     */
    int frameNum;

    /**
     * Started once in onCreate and ended by isExit in onDestroy.
     */
    VideoThread videoThrea = new VideoThread();

    /**
     * Decode loop with a cooperative pause. Pausing only sets a flag, and the loop blocks on a
     * lock the next time it checks.
     */
    public class VideoThread extends Thread {
        private final Object lock = new Object();
        /**
         * Volatile because the UI thread writes it while the decode thread and the frame callback
         * read it.
         */
        private volatile boolean pause = false;

        /**
         * 调用这个方法实现暂停线程
         */
        void pauseThread() {
            pause = true;
        }

        /**
         * 调用这个方法实现恢复线程的运行
         */
        void resumeThread() {
            // The flag is cleared before notifyAll, so a woken thread leaves the while (pause)
            // loop instead of waiting again.
            pause = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * 注意：此方法只能在run方法中调用，否则会阻塞调用线程
         */
        void onPause() {
            // Waits until resumeThread notifies. The caller loops on pause, so a spurious wake-up
            // just waits again.
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Polls videoBufs in 10 ms steps and pushes each frame into the decoder, retrying until an
         * input buffer accepts it. It exits when isExit becomes true.
         */
        @Override
        public void run() {
            super.run();
            // The exit flag is only checked between frames, so the loop can finish a retry before
            // stopping.
            while (isExit == false) {
                // Pause is honoured before polling, so no frame is taken while paused.
                while (pause) {
                    onPause();
                }
                byte[] data = null;
                // Sleeps instead of blocking when the queue is empty. The short sleep keeps the
                // exit and pause checks responsive.
                if (videoBufs.size() > 0) {
                    try {
                        // Poll still uses a timeout, because another consumer is not ruled out
                        // between the size check and the poll.
                        data = videoBufs.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (data == null) {
                        SystemClock.sleep(10);
                        continue;
                    } else {
                        // Without a decoder the frame has already been removed from the queue, so
                        // it is lost rather than kept for later.
                        if (mCodec == null) {
                            SystemClock.sleep(10);
                            continue;
                        } else {
                            // The first attempt's exceptions are ignored; the retry loop then
                            // keeps calling onFrame every 10 ms until an input buffer is free.
                            boolean onFlag = false;
                            try {
                                onFlag = onFrame(data, 0, data.length);
                            } catch (Exception e) {
                            }
                            // An exception during a retry abandons this frame, so a broken codec
                            // cannot trap the thread here.
                            while (onFlag == false) {
                                try {
                                    onFlag = onFrame(data, 0, data.length);
                                } catch (Exception e) {
                                    break;
                                }
                                SystemClock.sleep(10);
                            }
                            // The bar is hidden on the UI thread once decoding is under way; the
                            // visibility check only avoids posting on every frame.
                            if (wVideoProgressBar.getVisibility() == View.VISIBLE) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wVideoProgressBar.setVisibility(View.GONE);
                                    }
                                });

                            }
                        }
                    }
                } else {
                    SystemClock.sleep(10);
                }
            }
        }
    }

    /**
     * Maps session status to UI. 2 starts playback (or the forced password change), -6 asks for a
     * password, any other negative stops the tool and shows the offline cover, and any other value
     * just hides the progress indicators.
     */
    ClientP2pListener p2pListener = new ClientP2pListener() {
        @Override
        public void P2pState(final String uid, final int status) {
            // Status 2 means the session is up. A new VideoPlayTool is created for each successful
            // connection.
            if (status == 2) {
                //当前 设备已经连接
                DialogMaker.dismissProgressDialog();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                    }
                });

                // videoTool is the gate checked by sound, talk, record, snapshot and onResume; it
                // is non-null only after a connection.
                videoTool = new VideoPlayTool(playVideoCallBack);
                deviceDetailVo.setOnline(0);
                // The password that just worked is cached under pwdKey, so the next launch and the
                // password-change dialog read it.
                DataUtil.getInstance().addDeviceCache(NewCameraVideoActivity.this, pwdKey, pwd);
                GetVideoRotateMode();
                // An admin still on the default password must set a new one before any video
                // plays. The dialog leads to updatePwdCallBack, then submit, then
                // requestPlayVideo.
                if (!deviceDetailVo.isAp() && "DEVICE_DEFAULT_PASSWORD".equals(pwd) && isAdmin) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wVideoProgressBar.setVisibility(View.GONE);
                        }
                    });
                    updatedefaultPwd();
                } else {
                    requestPlayVideo();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wVideoProgressBar.setVisibility(View.GONE);
                    }
                });
                DialogMaker.dismissProgressDialog();

                // -6 keeps the cover hidden and shows the password dialog; its confirm button
                // rebuilds the session with connect.
                if (status == -6) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                        }
                    });
                    // reconnect builds a dialog, so this path relies on the listener running where
                    // UI can be created.
                    reconnect();
                } else if (status < 0) {

                    // Other failures stop the tool. Only the reconnect button restarts it.
                    if (P2PUtil.p2PTool != null) {
                        P2PUtil.p2PTool.Stop();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wRlDeviceOfflineCoverLayer.setVisibility(View.VISIBLE);
                            if (status == -90) {
                                ToastUtil.showToast(NewCameraVideoActivity.this, getString(R.string.device_offline_toast));
                                wTvDeviceOfflineContext.setText(getString(R.string.device_offline));
                            } else {
                                wTvDeviceOfflineContext.setText(getString(R.string.unknown_error));
                            }
                        }
                    });
                }

            }
        }
    };

    String strPath;

    /**
     * Receives raw video and audio from VideoPlayTool, updates link stats and the recorder, and
     * feeds the decode queue.
     */
    PlayVideoCallBack playVideoCallBack = new PlayVideoCallBack() {

        @Override
        public void timeoutConnection() {
        }

        // Runs on the tool's delivery thread for every video frame, including frames that arrive
        // while paused.
        @Override
        public void playVideo(byte[] buf, byte[] head) {
            // When header byte 2 is 1, bytes 5 and 6 carry link quality and signal strength for
            // the stats timer.
            byte quality = head[2];
            frameNum++;
            if (quality == 1) {
                NewCameraVideoActivity.this.quality = head[5];
                NewCameraVideoActivity.this.rssi = head[6];
            }
            // The last four header bytes hold the frame time. Utils.vtolh turns them into an int,
            // which is then divided by 1000.
            byte[] time = new byte[4];
            System.arraycopy(head, head.length - 4, time, 0, time.length);
            videoTime = (Utils.vtolh(time)) / 1000;
            // After a reset, frames are dropped until the fifth payload byte matches one of these
            // two marker values. That frame builds the decoder, and decoding starts from it.
            if (isFist == true) {
                if (buf[4] == 103 || buf[4] == 64) {
                    initMediaCodec(head);
                    isFist = false;
                } else {
                    return;
                }
            }
            // Cover capture repeats on each frame until its callback sets isCover, which then
            // stops it for this activity instance.
            if (!isCover) {
                Preview();
            }
            // The recorder gets its own copy, while the queue receives the original buffer.
            byte[] data = new byte[buf.length];
            System.arraycopy(buf, 0, data, 0, data.length);

            AVFrameHead mAVFrameHead = new AVFrameHead(head);
            // Only I-frames update the recorder's parser buffer.
            if (mAVFrameHead.isIFrame()) {
                mLocalRecording.setParserBuffer(data);
            }
            if (isRecordShow) {
                try {
                    // Marks that a video frame has been seen since recording began, so playAudio
                    // may start writing audio.
                    if (!isRecordVideoFirst) {
                        isRecordVideoFirst = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mLocalRecording.isRecording()) {
                    mLocalRecording.recordVideoFrame(data, data.length, mAVFrameHead.isIFrame());
                }
            }
            try {
                // LinkedBlockingQueue is unbounded, so put never blocks here. When decoding falls
                // behind, the queue simply grows. Frames are not queued while the decode thread is
                // paused.
                if (!videoThrea.pause) {
                    // Only when not paused, so a paused player does not keep filling the queue.
                    videoBufs.put(buf);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // Configures the recorder's audio format once, from the first audio frame, then writes
        // audio frames only while recording and after the first video frame.
        @Override
        public void playAudio(byte[] buf) {
            // Uses the tool's sample rate with one channel and 16 bits.
            if (!isInitAudioEnvironment) {
                Log.e("isInitAudioEnvironment", String.valueOf(isInitAudioEnvironment));
                mLocalRecording.setAudioEnvironment(videoTool.getSampleRate(),
                        Audiochannels, Audiobitrate);
                isInitAudioEnvironment = true;
            }
            // Audio is skipped until a video frame has been written, so a recording never starts
            // with audio alone.
            if (isRecordShow) {
                if (isRecordVideoFirst && null != buf) {
                    try {
                        mLocalRecording.recodeAudioFrame(buf, buf.length, 40);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void playVideoFail() {

        }


    };

    /**
     * Feeds one frame to the decoder and renders every output buffer that is ready. It returns
     * false when no input buffer was free, so the caller retries the same frame.
     */
    public boolean onFrame(byte[] buf, int offset, int length) {
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        // MediaCodec timeouts are in microseconds, so this waits at most 100 µs for a free input
        // buffer.
        int inputBufferIndex = mCodec.dequeueInputBuffer(100);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(buf, offset, length);
            mCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        }
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // The first output dequeue waits up to 100 µs; the loop then drains without waiting,
        // releasing each buffer to the surface.
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
        while (outputBufferIndex >= 0) {
            mCodec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
        // Success depends only on the input side; a frame can be accepted even when nothing was
        // rendered yet.
        return inputBufferIndex >= 0;
    }

    /**
     * Result of the device-side password change. 0 pushes the new password to the server via
     * submit; anything else shows a failure toast.
     */
    private UpdatePwdCallBack updatePwdCallBack = new UpdatePwdCallBack() {
        @Override
        public void updatePassWord(final int result) {
            DialogMaker.dismissProgressDialog();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wVideoProgressBar.setVisibility(View.GONE);
                    // UI work runs on the UI thread, since this callback comes from the tool.
                    if (result == 0) {
                        submit(pwd);
                    } else {
                        ToastUtil.showToast(NewCameraVideoActivity.this, R.string.str_modify_pwd_failure);
                    }
                }
            });
        }
    };

    /**
     * Stores the new device password on the server. On code 200 it updates the local copy and the
     * session config, starts playback and caches the password. Other codes do nothing.
     */
    private void submit(final String pwd) {
        Type getJsonType = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase requestParams = new RequestDataBase(this);
        requestParams.put("password", pwd);
        requestParams.put("deviceNo", deviceVo.getDeviceNo());

        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/update", requestParams, getJsonType, new HttpCallback<BaseVo>() {
            @Override
            public void onSuccess(String uri, BaseVo response) {

                // Only code 200 counts as success; other responses leave the video stopped without
                // a message.
                if (200 == response.getCode()) {
                    deviceDetailVo.setPassword(pwd);
                    // The session config must hold the new password before requestPlayVideo asks
                    // the device for its stream.
                    P2PUtil.p2PTool.ModifConfig(P2PUtil.p2PTool.getUid(), P2PUtil.p2PTool.getUser(), pwd);
                    requestPlayVideo();
                    DataUtil.getInstance().addDeviceCache(NewCameraVideoActivity.this, pwdKey, pwd);
                }
            }

            @Override
            public void onError(String uri, Exception e) {
                // A network error only hides the progress bar; the device already has the new
                // password.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wVideoProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Stops all playback in the background and then finishes. The calling thread sleeps 500 ms so
     * that the stop gets a head start before the activity goes away.
     */
    public void StopAll() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            public void run() {
                if (videoTool != null) {
                    videoTool.StopAll();
                }
            }
        });
        // This sleep blocks whatever thread calls StopAll, the UI thread on back press.
        SystemClock.sleep(500);
        finish();
    }

    /**
     * Tears playback down when the activity leaves the foreground. It saves any running recording
     * first, wakes a paused decode thread, resets every feature flag and stops the tool in the
     * background.
     */
    public void StopVideo() {
        if (isRecordShow) {
            stopRecording();
            saveVideoRec(videoFileName);
            ToastUtil.showToast(NewCameraVideoActivity.this, R.string.str_video_recording_success_tips);
        }

        // A paused decode thread is resumed, so it keeps running and can see isExit later.
        if (wImPlay.isSelected()) {
            //如果是暂停状态 恢复解码线程
            videoThrea.resumeThread();
            wImPlay.setSelected(false);
            wImbFullScreenPlay.setSelected(false);
            wTvSnapshot.setEnabled(wImPlay.isSelected() ? false : true);
        }

        // Flags are reset before initVideoStatus so that the icons show the stopped state.
        isTalkShow = false;
        isRecordShow = false;
        isSoundShow = false;
        playMark = false;
        initVideoStatus();                                //初始化 一些 界面属性

        // Stopping happens off the UI thread. Clearing the queue and setting isFist ensures the
        // next play rebuilds the decoder from a fresh marker frame.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            public void run() {
                if (videoTool != null) {
                    videoBufs.clear();
                    isFist = true;
                    videoTool.StopAll();
                }
            }
        });
    }

    /**
     * Syncs icons with the flags. When not recording it hides the timer and deselects record; when
     * sound is off it marks the speaker icons selected, which shows them as muted.
     */
    private void initVideoStatus() {
        if (isRecordShow) {
            wTvRecordTime.setVisibility(View.VISIBLE);
        } else {
            wTvRecordTime.setVisibility(View.GONE);
            wTvRecord.setSelected(false);
            wImbFullScreenRecord.setSelected(false);
        }
        if (!isSoundShow) {
            wImSound.setSelected(true);
            wImbFullScreenSound.setSelected(true);

        }
    }

    /**
     * In landscape, back returns to portrait; otherwise it stops everything and closes.
     */
    @Override
    public void onBackPressed() {
        if (viewMode == 1) {
            screenDisplay();
        } else {
            StopAll();
        }
    }

    /**
     * Refreshes the cloud and detection sections on every resume. It restarts playback only if an
     * earlier connection created videoTool, because onPause stopped it.
     */
    @Override
    protected void onResume() {
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            requestCloudSaveStatus();
        }
        // On the first resume videoTool is still null, so playback starts from p2pListener
        // instead.
        if (videoTool != null) {
            requestPlayVideo();
        }
        // 智能侦测
        requestDeviceDetectionStatus();
        // super.onResume runs after the requests are issued.
        super.onResume();
    }

    /**
     * Any background pass stops video, unless onDestroy has already marked the exit.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isExit) {
            StopVideo();
        }
    }

    /**
     * Marks the exit for the decode loop and detaches the listener before stopping, so no status
     * callback reaches a dying activity. It then clears the shared tool.
     */
    @Override
    protected void onDestroy() {
        isExit = true;
        if (P2PUtil.p2PTool != null) {
            P2PUtil.p2PTool.setClientP2pListener(null);
            P2PUtil.p2PTool.Stop();
            P2PUtil.p2PTool = null;
        }
        super.onDestroy();
    }

    /**
     * Link stats refresh every second only while visible; onStop removes the runnable.
     */
    @Override
    public void onStart() {
        super.onStart();
        TimerHandler.postDelayed(deviceStatusTimerRun, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        wImVioceAnimation.setVisibility(View.GONE);
        TimerHandler.removeCallbacks(deviceStatusTimerRun);
    }

    /**
     * Created on the UI thread, so deviceStatusTimerRun runs there.
     */
    Handler TimerHandler = new Handler();
    /**
     * Once a second it collects quality, rssi, fps and the session mode and sends them as message
     * 301, then rolls the frame counter and re-posts itself.
     */
    Runnable deviceStatusTimerRun = new Runnable() {
        @Override
        public void run() {
            try {
                if (P2PUtil.p2PTool != null) {

                    St_SInfo info = P2PUtil.p2PTool.checkSessionInfo();
                    JSONObject object = new JSONObject();
                    object.put("quality", quality)
                            .put("rssi", NewCameraVideoActivity.this.rssi)
                            .put("fps", fps)
                            .put("model", info.Mode);
                    Message message = Message.obtain();
                    message.what = 301;
                    message.obj = object;
                    handlerUtil.sendMessage(message);
                }

            } catch (JSONException ignored) {
            }
            // fps is updated after the message is built, so the label shows the count from the
            // window before last; for example, 25 frames counted now appear on the next tick.
            fps = frameNum;
            frameNum = 0;
            TimerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * 初始化MediaCodec
     */
    private void initMediaCodec(byte[] head) {
        // Does nothing unless a surface has armed it. The first header byte chooses the codec: 80
        // selects HEVC and 78 selects AVC; any other value keeps the previous choice, AVC by
        // default.
        if (isInitMediaCodec == true) {
            // 初始化解码器
            if (head.length > 0) {
                if (head[0] == 80) {
                    // 265
                    mimeType = MIME_TYPE_H265;
                    // mRecvVideoCodec is later passed to LocalRecording so that recordings use the
                    // same codec.
                    mRecvVideoCodec = 80;
                } else if (head[0] == 78) {
                    // 264
                    mimeType = MIME_TYPE_H264;
                    mRecvVideoCodec = 78;
                }
            }
            // If creation fails, the flag stays armed and the error is only printed.
            try {
                mCodec = MediaCodec.createDecoderByType(mimeType);
                // The size comes from video_width and video_height at this moment, which
                // setVideoDefintion has set from the device's definition.
                final MediaFormat format = MediaFormat.createVideoFormat(mimeType, video_width, video_height);
                mCodec.configure(format, surfaceHolder.getSurface(), null, 0);
                mCodec.start();
                isInitMediaCodec = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default MIME type, used when the first header byte matches neither codec.
     */
    private String mimeType = "video/avc"; //编码格式
    private final String MIME_TYPE_H264 = "video/avc";
    private final String MIME_TYPE_H265 = "video/hevc";

    /**
     * Asks the device for its current definition and, when that succeeds, starts the stream. A
     * connect-failure dialog appears if no VideoPlayTool exists yet.
     */
    private void requestPlayVideo() {
        wVideoProgressBar.setVisibility(View.VISIBLE);
        // videoTool is null until p2pListener sees status 2.
        if (videoTool == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wVideoProgressBar.setVisibility(View.GONE);
                }
            });
            showAlertDialog(R.string.str_connect_failure);
        } else {
            // The device query blocks, so it runs on the pool; the callback then continues on that
            // thread.
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                public void run() {
                    if (P2PUtil.p2PTool != null) {
                        // Controls are re-enabled whatever the query result is.
                        P2PUtil.p2PTool.GetIPNCStreamCtrl(new GetVideoSharpnessCallBack() {
                            public void getVideoSharpnessCallBack(int iRet, int sharpness) {
                                //赋值为可用状态 为  true , 不可用状态 为 false
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wTvSnapshot.setEnabled(true);
                                        wImbFullScreenSnapshot.setEnabled(true);
                                        wTvRecord.setEnabled(true);
                                        wImbFullScreenRecord.setEnabled(true);
                                        wImPlay.setEnabled(true);
                                        wImSound.setEnabled(true);
                                        wCtvVideoDefintionSelect.setEnabled(true);
                                        wImScreenDisplay.setEnabled(true);
                                    }
                                });
                                // A negative result leaves the stream unstarted and playMark
                                // false.
                                if (iRet >= 0) {
                                    setVideoDefintion(sharpness);

                                    // Stale frames are dropped and the decoder is set to rebuild,
                                    // because the stream size may differ from the last session.
                                    videoBufs.clear();
                                    isFist = true;
                                    // A false return sends message 1001, which toasts and finishes
                                    // the activity.
                                    boolean status = videoTool.playVieo(P2PUtil.p2PTool.getAvIndex(), P2PUtil.p2PTool.getSid(), "", 0, P2PUtil.p2PTool.getUid());
                                    if (status == false) {
                                        handlerUtil.sendEmptyMessage(1001);
                                    } else {
                                        // playMark enables sound, talk, record and snapshot.
                                        playMark = true;
                                        // sound() starts the audio stream (isSoundShow goes from
                                        // false to true). openSpeaker or closedSpeaker then
                                        // applies the stored speaker preference.
                                        sound();
                                        if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(NewCameraVideoActivity.this))) {
                                            openSpeaker();
                                        } else {
                                            closedSpeaker();
                                        }
                                        // AP devices get the phone's time. The zone offset is in
                                        // whole hours by integer division, so UTC+5:30 (19800000
                                        // ms) is sent as 5.
                                        if (deviceDetailVo.isAp()) {
                                            try {
                                                int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 3600;
                                                long time = Calendar.getInstance().getTime().getTime() / 1000;
                                                setTimeReq(time, offset);
                                            } catch (NumberFormatException e) {
                                            }
                                        }
                                    }
                                }
                            }

                        });
                    }
                }
            });
        }
    }

    /**
     * Maps the device definition code to a decoder size and status: 1 is 1280x720 "super", 3 is
     * 640x480 "high", 5 is 352x240 "standard". Other codes keep the previous values.
     */
    public void setVideoDefintion(int sharpness) {
        if (sharpness == 1) {
            video_width = 1280;
            video_height = 720;
            mVideoDefinitionStatus = "super";
        } else if (sharpness == 3) {
            video_width = 640;
            video_height = 480;
            mVideoDefinitionStatus = "high";
        } else if (sharpness == 5) {
            video_width = 352;
            video_height = 240;
            mVideoDefinitionStatus = "standard";
        }
        // Labels must change on the UI thread, because this method is called from the device
        // callback thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (mVideoDefinitionStatus) {
                    case "super":
                        wCtvVideoDefintionSelect.setText(R.string.str_resolution_super);
                        wCtvFullScreenVideoDefintionSelect.setText(R.string.str_resolution_super);
                        break;
                    case "high":
                        wCtvVideoDefintionSelect.setText(R.string.str_resolution_high);
                        wCtvFullScreenVideoDefintionSelect.setText(R.string.str_resolution_high);
                        break;
                    case "standard":
                        wCtvVideoDefintionSelect.setText(R.string.str_resolution_standard);
                        wCtvFullScreenVideoDefintionSelect.setText(R.string.str_resolution_standard);
                        break;
                }
            }
        });
    }

    /**
     * Toggles the audio stream on or off once playback is active. Whatever isRecordShow is, the
     * outcome is the same flip of isSoundShow followed by startSound or closeSound.
     */
    private void sound() {
        if (null == videoTool) {
            return;
        }
        if (!playMark) {
            return;
        }
        // Turning sound on while talking ends the talk first.
        if (!isSoundShow && isTalkShow) {
            stopTalk();
        }

        if (isRecordShow) {
            if (!isSoundShow) {
                isSoundShow = !isSoundShow;
                if (isSoundShow) {
                    startSound();
                } else {
                    closeSound();
                }
            } else {
                isSoundShow = !isSoundShow;
                if (isSoundShow) {
                    startSound();
                } else {
                    closeSound();
                }
            }
        } else {
            isSoundShow = !isSoundShow;
            if (isSoundShow) {
                startSound();
            } else {
                closeSound();
            }
        }
    }

    /**
     * Speaker button handler. It only flips speaker output and the stored preference; the audio
     * stream started by sound() keeps running.
     */
    private void playSound() {
        isSoundShow = !isSoundShow;
        if (isSoundShow) {
            openSpeaker();
        } else {
            closedSpeaker();
        }
    }

    /**
     * Starts speaker output, marks sound on and, after 100 ms, updates the icons and stores the
     * preference via message 200.
     */
    private void openSpeaker() {
        if (null == videoTool) {
            return;
        }
        videoTool.startPlaySound();
        isSoundShow = true;
        handlerUtil.sendEmptyMessageDelayed(200, 100);
    }

    /**
     * Stops speaker output, marks sound off and, after 100 ms, updates the icons and clears the
     * stored preference via message 201.
     */
    private void closedSpeaker() {
        if (null == videoTool) {
            return;
        }
        videoTool.stopPlaySound();
        isSoundShow = false;
        handlerUtil.sendEmptyMessageDelayed(201, 100);
    }

    /**
     * Flips talk state; it is called on both press and release of the talk button.
     */
    private void voice() {
        if (null == videoTool) {
            return;
        }
        if (!playMark) {
            return;
        }
        isTalkShow = !isTalkShow;
        if (isTalkShow) {
            startTalk();
        } else {
            stopTalk();
        }
    }

    /**
     * Device rotation in 0..3. It is read from the device after each connection and cycled by the
     * rotate button.
     */
    private int rotateMode = 0;
    private ImageButton wImbFullScreenRecord;

    /**
     * Starts or stops a local MP4 recording. Start creates the folder and file name and opens the
     * recorder in the background. Stop saves the database row, closes the file and shows a
     * thumbnail.
     */
    private void record() {
        if (null == videoTool) {
            return;
        }
        if (!playMark) {
            return;
        }
        // Outside a recording, startTime is 0, so this is just videoTime; the length check below
        // applies only while recording.
        int mVideoTime = videoTime - startTime;
        // Recordings shorter than 5 cannot be stopped; for example, videoTime 125 with startTime
        // 122 gives 3, so a toast appears and recording continues.
        if (isRecordShow && mVideoTime < 5) {
            ToastUtil.showToast(NewCameraVideoActivity.this, getString(R.string.srt_device_video_record));
            return;
        }
        // The flag flips before the recorder has opened, so frames start flowing into
        // mLocalRecording immediately.
        isRecordShow = !isRecordShow;
        if (isRecordShow) {
            isRecordVideoFirst = false;
            isRecordShow = true;
            // Files go to Config.RECORD_FILE_PATH/<uid>/Record/, named by the current millisecond.
            galleryPath = Config.RECORD_FILE_PATH + File.separator
                    + P2PUtil.p2PTool.getUid() + File.separator
                    + "Record" + File.separator;
            File file = new File(galleryPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            videoFileName = System.currentTimeMillis() + ".mp4";
            strPath = galleryPath + videoFileName;
            // Only a successful start sends 1005, which shows the timer and sets startTime; a
            // failed start leaves the timer hidden.
            ThreadPoolUtil.getInstance().execute( new Runnable() {
                @Override
                public void run() {
                    if (NewCameraVideoActivity.this.startRecording(strPath, true)) {
                        handlerUtil.sendEmptyMessageDelayed(1005, 100);
                    }
                }
            });
        } else {
            isRecordShow = false;
            isRecordShow = false;
            wTvRecordTime.setVisibility(View.GONE);
            // Announces the new file to the media scanner.
            if (strPath != null) {
                NewCameraVideoActivity.scanFile(NewCameraVideoActivity.this, strPath);
            }
            ToastUtil.showToast(NewCameraVideoActivity.this, R.string.str_video_recording_success_tips);
            // The database row is written before the recorder is closed. Any exception skips the
            // rest, including the thumbnail.
            try {
                saveVideoRec(videoFileName);
                stopRecording();
                videoInfo = new VideoInfo();
                videoInfo.setPath(strPath);
                videoInfo.setFileName(videoFileName);
                videoInfo.setDeviceUuid(P2PUtil.p2PTool.getUid());
                // The thumbnail is taken one unit before the recorded length; see getVideoThumb
                // for the time unit.
                wQuickScreenshot.setImageBitmap(getVideoThumb(strPath, mVideoTime));
                QuickScreenshotZoomOutAnimator(wQuickScreenshot, 1);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Record icons flip only when the early returns above did not fire.
        wTvRecord.setSelected(wTvRecord.isSelected() ? false : true);
        wImbFullScreenRecord.setSelected(wImbFullScreenRecord.isSelected() ? false : true);
    }

    String galleryPath;

    /**
     * Inserts a VideoInfo row for the current strPath with duration videoTime - startTime and an
     * image path under galleryPath, then resets startTime and stops the record timer.
     */
    public void saveVideoRec(String fileName) {
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        // "hh" is the 12-hour clock with no AM/PM field, so 14:05:09 is stored as 02:05:09.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd hh:mm:ss");
        String dateTime = formatter.format(curDate);
        String imageFileName = System.currentTimeMillis() + "";
        imageFileName += ".jpg";
        String imageFilePath = galleryPath + imageFileName;
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.path = strPath;
        videoInfo.deviceUuid = P2PUtil.p2PTool.getUid();
        videoInfo.dateTime = dateTime;
        videoInfo.fileName = fileName;
        // Same duration rule as record(); it must run before startTime is reset below.
        videoInfo.duration = videoTime - startTime;
        videoInfo.imageFilePath = imageFilePath;
        Log.e("录像时长:", String.valueOf(videoTime - startTime));
        VideoRecordingTableImpl videoRecordingTableImpl = new VideoRecordingTableImpl(this);
        videoRecordingTableImpl.insertVideo(videoInfo);
        startTime = 0;
        wTvRecordTime.setVisibility(View.GONE);

        // Removing pending timer messages ends the self-re-posting loop.
        handlerUtil.removeMessages(MSG_RECORD_TIMER);

    }

    /**
     * One recorder shared by the video callback, the audio callback and start/stop. Its parser
     * buffer is fed with every I-frame, even when not recording.
     */
    private LocalRecording mLocalRecording = new LocalRecording();
    private int mRecvVideoCodec = 0;

    /**
     * Uses the codec chosen by initMediaCodec; it stays 0 if no marker frame has built a decoder
     * yet.
     */
    public boolean startRecording(String savePath, boolean isVideoOnly) {
        return mLocalRecording.startRecording(mRecvVideoCodec, savePath, isVideoOnly);

    }

    public boolean stopRecording() {
        return mLocalRecording.stopRecording();
    }


    /**
     * Broadcasts a media-scan request for the file's URI, so other apps can find the recording.
     */
    private static void scanFile(Context ctx, String filePath) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }


    //最近一次本地录像的信息
    VideoInfo videoInfo;

    /**
     * Captures the current frame to a JPEG, stores a database row, plays the shutter sound and
     * shows a shrinking thumbnail. It is guarded by playback state and a one-second debounce.
     */
    private void snapshot() {
        if (null == videoTool) {
            return;
        }
        if (!playMark) {
            return;
        }
        // Taps within 1000 ms of the last capture are ignored.
        if (System.currentTimeMillis() - snapShotTimeLast < 1000) {
            return;
        }
        // Any previous thumbnail is reset to full size and its auto-hide timer is dropped before
        // the new one appears.
        wQuickScreenshot.setVisibility(View.GONE);
        if (countDownTimer != null) {
            QuickScreenshotZoomAnimator(wQuickScreenshot);
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The selected state blocks repeat clicks in the dispatcher until the 500 ms toggle below.
        wTvSnapshot.setSelected(wTvSnapshot.isSelected() ? false : true);
        snapShotTimeLast = System.currentTimeMillis();
        // File naming runs on the pool. Files go to
        // Config.RECORD_FILE_PATH/<uid>/Snapshot/<millis>.jpg.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            public void run() {
                String path = Config.RECORD_FILE_PATH + File.separator
                        + P2PUtil.p2PTool.getUid() + File.separator
                        + "Snapshot" + File.separator;
                String fileName = System.currentTimeMillis() + ".jpg";
                // The callback's path is what gets stored and loaded, not the folder built above.
                videoTool.Screenshots(path, fileName, new ScreenshotsCallBack() {
                    @Override
                    public void screenshotsCallBack(final boolean isSuccess, final String path, final String fileName) {
                        handlerUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                // Failure only shows a toast; no row or thumbnail is created.
                                if (isSuccess) {
                                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                                    SimpleDateFormat formatter = new SimpleDateFormat(
                                            "yyyy-MM-dd hh:mm:ss");
                                    String dateTime = formatter.format(curDate);
                                    SnapshotInfo snapshotInfo = new SnapshotInfo();
                                    snapshotInfo.path = path;
                                    snapshotInfo.uid = P2PUtil.p2PTool.getUid();
                                    snapshotInfo.dateTime = dateTime;
                                    snapshotInfo.fileName = fileName;

                                    // A new table helper is created for each capture.
                                    SnapshotTableImpl shapshotTableImpl = new SnapshotTableImpl(NewCameraVideoActivity.this);
                                    shapshotTableImpl.insertSnapshot(snapshotInfo);

                                    NewCameraVideoActivity.this.shootSound();
                                    // Disk caching is off, so the thumbnail reads the new file
                                    // directly.
                                    Glide.with(NewCameraVideoActivity.this).setDefaultRequestOptions(new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .error(R.color.transparent)
                                            .placeholder(R.color.transparent)
                                    ).load("file://" + path).into(wQuickScreenshot);

                                    QuickScreenshotZoomOutAnimator(wQuickScreenshot, 0);
                                    ToastUtil.showToast(NewCameraVideoActivity.this, getString(R.string.str_device_videos_picture1));

                                    //快照
                                    snapshots = new ArrayList<>();
                                    // Replaces the viewer list with just this capture; the
                                    // thumbnail tap opens it.
                                    Snapshot snapshot1 = new Snapshot();
                                    snapshot1.setDateTime(dateTime);
                                    snapshot1.setUid(P2PUtil.p2PTool.getUid());
                                    snapshot1.setFileName(fileName);
                                    snapshot1.setPath("file://" + path);
                                    snapshots.add(snapshot1);
                                } else {
                                    ToastUtil.showToast(NewCameraVideoActivity.this, getString(R.string.str_device_videos_picture_error));
                                }
                            }
                        });
                    }
                });

            }
        });
        // Restores the snapshot icon after 500 ms by flipping it again.
        handlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                wTvSnapshot.setSelected(wTvSnapshot.isSelected() ? false : true);
            }
        }, 500);
    }

    /**
     * Created on first use and reused for later shutter sounds.
     */
    MediaPlayer shootMP = null;

    /**
     * Plays the system camera-click sound only when notification volume is above zero. Any failure
     * is silently skipped.
     */
    public void shootSound() {
        try {
            AudioManager meng = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            // A zero notification volume means silent capture.
            if (volume != 0) {
                if (shootMP == null) shootMP = MediaPlayer.create(getApplication(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                if (shootMP != null) shootMP.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Requests the other orientation. viewMode itself changes later in onConfigurationChanged.
     */
    private void screenDisplay() {
        // 横竖屏切换
        if (viewMode == MODE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Forwards results to PermissionsUtils, which calls permissionsResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(NewCameraVideoActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * Starts the audio stream. A non-zero return becomes message 100, a toast with the error code.
     */
    private void startSound() {
        int StartRet = videoTool.AudioListStart();
        if (StartRet != 0) {
            Message msg = Message.obtain();
            msg.what = 100;
            msg.arg1 = StartRet;
            handlerUtil.sendMessage(msg);
        }
    }

    private void closeSound() {
        if (videoTool != null) {
            videoTool.AudioListStop();
        }
    }

    /**
     * Starts two-way audio. A non-zero start result is reported through message 100.
     */
    private void startTalk() {
        isTalkShow = true;
        videoTool.AudioTalkStart(new AudioTalkStartActionCallBack() {
            @SuppressLint("HandlerLeak")
            @Override
            public void startRet(int StartRet) {
                if (StartRet != 0) {
                    Message msg = Message.obtain();
                    msg.what = 100;
                    msg.arg1 = StartRet;
                    handlerUtil.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Clears the talk flag before stopping, so later checks see talk off.
     */
    private void stopTalk() {
        isTalkShow = false;
        videoTool.AudioTalkStop();
    }

    /**
     * Sends a stream definition to the device from the pool. The result is ignored, and the UI has
     * already changed.
     */
    private void SetIPNCStreamCtrl(final int channel, final byte value) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            public void run() {
                if (P2PUtil.p2PTool != null) {
                    P2PUtil.p2PTool.SetIPNCStreamCtrl(channel, value, new SetVideoSharpnessCallBack() {
                        public void setVideoSharpnessCallBack(int iRet) {
                        }
                    });
                }
            }
        });
    }


    /**
     * Static handler that resolves the activity through HandlerUtil and drops messages once it is
     * finishing.
     */
    private static class MyHandler extends HandlerUtil<NewCameraVideoActivity> {

        public MyHandler(NewCameraVideoActivity activity) {
            super(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(final NewCameraVideoActivity activity, Message msg) {
            // Guards every message against a missing or finishing activity.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // See the handlerUtil field for the meaning of each code.
            switch (msg.what) {
                case MSG_RECORD_TIMER:
                    //录像时长
                    int mVideoTime = activity.videoTime - activity.startTime;
                    // Shows elapsed time as mm:ss; for example, 75 becomes "01:15".
                    activity.wTvRecordTime.setText(String.format(Locale.getDefault(), "%02d:%02d", mVideoTime / 60, mVideoTime % 60));//设置定时时间
                    // Re-posts itself every second until saveVideoRec removes it.
                    activity.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                    break;
                case 100:

                    ToastUtil.showToast(activity, "AudioTalkStart avSendIOCtrl fail!" + msg.arg1);
                    break;

                // Link stats from the one-second timer. Zero values hide their labels, and nothing
                // here makes them visible again.
                case 301:
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        int quality = obj.getInt("quality");
                        int rssi = obj.getInt("rssi");
                        int fps = obj.getInt("fps");
                        int mode = obj.getInt("model");
                        if (quality == 0) {// 为 0 时不进行显示
                            wTvLinkQuality.setVisibility(View.GONE);
                        }
                        if (rssi == 0) {// 为 0 时不进行显示
                            wTvSignalStrength.setVisibility(View.GONE);
                        }
                        if (fps == 0) {// 为 0 时不进行显示
                            wTvFps.setVisibility(View.GONE);
                        }
                        wTvLinkQuality.setText(activity.getString(R.string.link_quality) + quality);// 链路质量显示
                        wTvLinkQuality.setClickable(false);// 链路质量显示
                        wTvSignalStrength.setText(activity.getString(R.string.signal_strength) + rssi);// 信号强度显示
                        wTvSignalStrength.setClickable(false);// 信号强度显示
                        wTvFps.setText("FPS：" + fps);// 帧率显示
                        wTvFps.setClickable(false);// 帧率显示
                        // Session mode 0, 1 or 2 maps to P2P, Relay or LAN; any other value leaves
                        // the text unchanged.
                        switch (mode) {
                            case 0:
                                wTvNetworkMode.setText("P2P");// 网络模式显示
                                break;
                            case 1:
                                wTvNetworkMode.setText("Relay");// 网络模式显示
                                break;
                            case 2:
                                wTvNetworkMode.setText("LAN");// 网络模式显示
                                break;
                        }
                    } catch (Exception e) {
                        Log.d("CloudCameraVideo", e.toString());
                    }
                    break;
                // Sound on: unselected icons and a stored "1" preference, which openSpeaker later
                // reads at play time.
                case 200:
                    activity.wImSound.setSelected(false);
                    activity.wImbFullScreenSound.setSelected(false);
                    DataUtil.getInstance().openVideoSound(activity, "1");
                    break;
                // Sound off: selected icons and a cleared preference.
                case 201:
                    activity.wImSound.setSelected(true);
                    activity.wImbFullScreenSound.setSelected(true);

                    DataUtil.getInstance().removeVideoSound(activity);
                    break;
                // Playback could not start, so the activity closes.
                case 1001:
                    Toast.makeText(activity, R.string.play_failure_reminder, Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case 1002:
                    activity.finish();
                    break;
                case 1003:
                    Toast.makeText(activity, "AudioListStart avSendIOCtrl fail!" + msg.arg1, Toast.LENGTH_LONG).show();
                    break;
                case 1004:
                    activity.wTvRecord.setEnabled(true);
                    activity.wImbFullScreenRecord.setEnabled(true);
                    break;
                // Recording really started: show the label, start the ticking timer and stamp
                // startTime from the latest frame time.
                case 1005:
                    activity.wTvRecordTime.setVisibility(View.VISIBLE);
                    activity.wTvRecordTime.setText(R.string.str_start_time);
                    activity.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                    //记录 录制的开始 时间
                    activity.startTime = activity.videoTime;
                    break;
            }
        }
    }

    /**
     * Password prompt shown when the session reports -6. Cancelling closes the activity, and
     * confirming rebuilds the session with the entered password.
     */
    private void reconnect() {
        View view = inflater.inflate(R.layout.sound_info_input, null);
        final EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
        etPwd.setHint(R.string.str_modify_pwd_tips);
        // The positive button gets a null listener here and its own listener after show, so the
        // dialog stays open on empty input.
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.str_check_pwd).setView(view).setPositiveButton(R.string.str_confirm, null).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }).create();
        dialog.show();
        // Button lookup works only after show() has built the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(NewCameraVideoActivity.this, R.string.str_pwd_hint);
                    return;
                }
                // The trimmed text is what connects; the pwd field keeps the untrimmed entry.
                connect(pwd.trim());
                dialog.dismiss();
            }
        });
    }

    /**
     * Cache key for the device password: deviceNo_tid for cloud devices, deviceNo for AP devices,
     * set in initData.
     */
    private String pwdKey;

    /**
     * Forces an admin off the default password. It validates two entries and sends the change to
     * the device; updatePwdCallBack then stores the result on the server.
     */
    private void updatedefaultPwd() {
        View view = inflater.inflate(R.layout.camera_info_input, null);
        final EditText etPwd1 = (EditText) view.findViewById(R.id.et_pwd_1);
        final EditText etPwd2 = (EditText) view.findViewById(R.id.et_pwd_2);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.str_set_pwd).setView(view).setPositiveButton(R.string.str_confirm, null).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create();
        dialog.show();
        // Custom listener so that failed checks keep the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pwd = etPwd1.getText().toString().trim();
                String pwd2 = etPwd2.getText().toString().trim();

                // Checks run in order: empty, mismatch, the banned simple value, then length 6 to
                // 12; for example, "abc12" fails on length.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(NewCameraVideoActivity.this, R.string.str_pwd_hint);
                    return;
                }

                if (!pwd.equals(pwd2)) {
                    ToastUtil.showToast(NewCameraVideoActivity.this, R.string.str_new_pwd_and_again_new_pwd_not_same);
                    return;
                }

                if (pwd.equals("123456")) {
                    ToastUtil.showToast(NewCameraVideoActivity.this, R.string.str_pwd_easy);
                    return;
                }

                if (pwd.length() < 6 || pwd.length() > 12) {
                    ToastUtil.showToast(NewCameraVideoActivity.this, R.string.str_pwd_tips);
                    return;
                }

                // The device call runs on the pool and its outcome comes back through
                // updatePwdCallBack.
                ThreadPoolUtil.getInstance().execute(new Runnable() {
                    public void run() {
                        // The old password is the cached value stored when this session connected.
                        String pwdCache = DataUtil.getInstance().getDeviceCache(NewCameraVideoActivity.this, pwdKey);
                        P2PUtil.p2PTool.SetIPNCPasswdCtrl(pwdCache, pwd);

                    }
                });
                dialog.dismiss();
            }
        });
        // Outside taps are ignored, and the back key both dismisses and finishes, so the player
        // cannot be used without a new password.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Replaces the shared session with one using the given password. The old tool is stopped and
     * detached first, and the new one gets both callbacks before Start.
     */
    private void connect(final String pwd) {
        DialogMaker.showProgressDialog(NewCameraVideoActivity.this, getString(R.string.str_video_loading_tips), false);
        // Stop runs before the listener is cleared.
        P2PUtil.p2PTool.Stop();
        P2PUtil.p2PTool.setClientP2pListener(null);
        P2PUtil.p2PTool = new BelveTecP2PTool(uid, defaultUser, pwd, CustomName);
        P2PUtil.p2PTool.setClientP2pListener(p2pListener);
        P2PUtil.p2PTool.setUpdatePwdCallBack(updatePwdCallBack);
        P2PUtil.p2PTool.Start();

    }

    /**
     * Non-cancelable single-button notice.
     */
    public void showAlertDialog(int resId) {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(resId).setCancelable(false).setPositiveButton(R.string.str_confirm, null).show();
    }

    /**
     * Sends epoch seconds, cast to int, and the hour offset to the device from the pool; the
     * result is ignored.
     */
    private void setTimeReq(final long time, final int zone) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.p2PTool != null) {
                    P2PUtil.p2PTool.setTimeReq((int) time, zone, new SetTimeReqCallBack() {
                        public void setTimeReqCallBack(int iRet) {
                        }
                    });
                }
            }
        });
    }

    // 查询所有云视频数据
    public void requestAllCloudVideoListData() {
        // Clears the list before requesting; it requires mCloudSaveStatusData, which
        // requestCloudSaveStatus sets before calling here.
        mCloudVideoDataList.clear();
        final RequestDataBase requestParams = new RequestDataBase(this);
        requestParams.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestParams.put("startTime", date);
        requestParams.put("recordTime", mCloudSaveStatusData.getRecordTime());
        // The server is asked for 8 items, and the adapter also shows at most 8.
        requestParams.put("limit", 8);
        Type getJsonType = new TypeToken<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/camera/all/playback/list", requestParams, getJsonType, new HttpCallback<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String uri, BaseVo<ArrayList<CloudHistoryPlayBackBean>> response) {
                if (200 == response.getCode()) {
                    if (response.getResult() != null) {
                        mCloudVideoDataList.addAll(response.getResult());
                        List<CloudHistoryPlayBackBean> videoDataList = new ArrayList<>();
                        // The adapter gets the first 8 while clicks index the full list, so
                        // positions line up.
                        if (mCloudVideoDataList.size() > 8) {
                            videoDataList.addAll(mCloudVideoDataList.subList(0, 8));
                        }else {
                            videoDataList.addAll(mCloudVideoDataList);
                        }
                        // The empty label follows the size of the full response.
                        if (mCloudVideoDataList.size() == 0) {
                            wTvHorizontalRecyclerviewVideoNull.setVisibility(View.VISIBLE);
                        } else {
                            wTvHorizontalRecyclerviewVideoNull.setVisibility(View.GONE);
                        }
                        // A new adapter is built for each response.
                        rlAdapter = new CloudCameraVideoHorizpntalRlAdapter(NewCameraVideoActivity.this, videoDataList);
                        wHorizontalRecyclerviewVideo.setAdapter(rlAdapter);
                        rlAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Playback returns with request 17, which makes onActivityResult
                                // refresh this list.
                                KapinjiH264G711VideoPlayActivity.start(NewCameraVideoActivity.this, mCloudVideoDataList.get(position), getString(R.string.cloud_video_play),17);
                            }
                        });
                    }
                }
            }

            // Errors dismiss any progress dialog and show a generic connection toast.
            @Override
            public void onError(String uri, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    //智能侦测
    public void requestMotionDetectionListData() {
        // Loads today's detection messages (event and type "3", 10 per page) into the shared list
        // and toggles the empty label.
        final RequestDataBase requestParams = new RequestDataBase(this);
        // Today's date, derived from the current time in seconds and formatted yyyy-MM-dd.
        requestParams.put("startTime", DateUtil.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "yyyy-MM-dd"));
        requestParams.put("event", "3");
        requestParams.put("type", "3");
        requestParams.put("pageSize", "10");
        // Falls back to the list entry's deviceNo when the detail object lacks one.
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            requestParams.put("deviceNo", deviceDetailVo.getDeviceNo());
        } else {
            requestParams.put("deviceNo", deviceVo.getDeviceNo());
        }
        Type getJsonType = new TypeToken<BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/message/list", requestParams, getJsonType, new HttpCallback<BaseVo<BaseListVo<List<MotionDetectionVideoBean>>>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String uri, BaseVo<BaseListVo<List<MotionDetectionVideoBean>>> response) {
                if (200 == response.getCode()) {
                    if (response.getResult() != null) {
                        // The list is replaced in place so the adapter created in initView sees
                        // the new items.
                        mMotionDetectionVideoList.clear();
                        mMotionDetectionVideoList.addAll(response.getResult().getResult());
                        motionDetectionRlAdapter.notifyDataSetChanged();
                        if (mMotionDetectionVideoList.size() > 0) {
                            wRlIntelligentDetectionNull.setVisibility(View.GONE);
                        }else {
                            wRlIntelligentDetectionNull.setVisibility(View.VISIBLE);
                        }
                    }else {
                        ToastUtil.showToast(NewCameraVideoActivity.this, response.getMessage());
                    }
                }
            }

            @Override
            public void onError(String uri, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    // 查看设备侦测状态
    public void requestDeviceDetectionStatus() {
        // Shows the detection section and loads its list only when the status response has a
        // result; otherwise it hides the section and shows the empty label.
        final RequestDataBase requestParams = new RequestDataBase(this);
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            requestParams.put("deviceNo", deviceDetailVo.getDeviceNo());
        } else {
            requestParams.put("deviceNo", deviceVo.getDeviceNo());
        }
        Type getJsonType = new TypeToken<BaseVo<DeviceDetectionStatusBean>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/detection/status", requestParams, getJsonType, new HttpCallback<BaseVo<DeviceDetectionStatusBean>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String uri, BaseVo<DeviceDetectionStatusBean> response) {
                // A non-200 code shows the server message.
                if (200 == response.getCode()) {
                    if (response.getResult() != null) {
                        requestMotionDetectionListData();
                        wViewAllVideo.setVisibility(View.VISIBLE);
                        wRlIntelligentDetectionSave.setVisibility(View.VISIBLE);
                    }else {
                        wViewAllVideo.setVisibility(View.GONE);
                        wRlIntelligentDetectionSave.setVisibility(View.GONE);
                        wRlIntelligentDetectionNull.setVisibility(View.VISIBLE);
                    }
                }else {
                    ToastUtil.showToast(NewCameraVideoActivity.this, response.getMessage());
                }
            }

            @Override
            public void onError(String uri, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    // 查询设备云存状态
    public void requestCloudSaveStatus() {
        // Treats cloud storage as active only when its end time, in epoch milliseconds, is later
        // than now. In that case it stores the status, loads the cloud list and shows the section;
        // otherwise it hides it.
        final RequestDataBase requestParams = new RequestDataBase(this);
        requestParams.put("deviceNo", deviceDetailVo.getDeviceNo());
        Type getJsonType = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera-cloud.example/api/device/storage/status", requestParams, getJsonType, new HttpCallback<BaseVo<CloudSaveStatusBean>>() {
            @Override
            public void onSuccess(String uri, BaseVo<CloudSaveStatusBean> response) {
                if (200 == response.getCode()) {
                    // An expired plan and a missing result are handled the same way.
                    if (response.getResult() != null && response.getResult().getEndTime() > Calendar.getInstance().getTime().getTime()) {
                        mCloudSaveStatusData = response.getResult();
                        requestAllCloudVideoListData();
                        deviceDetailVo.setIsCloudSaveStatus(true);
                        wRlCloudSave.setVisibility(View.VISIBLE);
                        wViewCloudBottomLine.setVisibility(View.VISIBLE);
                    } else {
                        deviceDetailVo.setIsCloudSaveStatus(false);
                        wRlCloudSave.setVisibility(View.GONE);
                        wViewCloudBottomLine.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String uri, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(NewCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    //录音 权限回调
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        // Both callbacks are empty; the talk button re-checks the permission itself on each touch.
        @Override
        public void passPermissons(int requestCode) {
        }

        @Override
        public void forbitPermissons(int requestCode) {
        }
    };

    //截取 设备封面图
    private void Preview() {
        // Captures a cover frame to
        // Config.RECORD_FILE_PATH/<uid>/Detection/Detection_<deviceNo>.bin, overwriting the same
        // name each time.
        final String path = Config.RECORD_FILE_PATH + File.separator
                + P2PUtil.p2PTool.getUid() + File.separator
                + "Detection" + File.separator;
        String fileName = "Detection_" + deviceDetailVo.getDeviceNo() + ".bin";
        // The callback sets isCover even when the capture failed, so cover capture is tried only
        // until the first callback.
        videoTool.Screenshots(path, fileName, new ScreenshotsCallBack() {
            @Override
            public void screenshotsCallBack(boolean isSuccess, final String path, final String fileName) {
                handlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        isCover = true;
                    }
                });
            }
        });

    }

    /**
     * The most recent thumbnail auto-hide timer; snapshot() cancels it before showing a new one.
     */
    private CountDownTimer countDownTimer;

    //快照 图标出现 动画
    private void QuickScreenshotZoomOutAnimator(final ImageView imageView, int snapshotType) {
        // Shows the thumbnail full size, shrinks it to 30% and slides it toward the lower left,
        // then resets and hides it after 3 s.
        mSnapshotType = snapshotType;
        imageView.setVisibility(View.VISIBLE);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0.3f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0.3f);
        // Offsets follow the surface size; for example, a 1080x600 surface moves it by -356.4 px
        // horizontally and +186 px vertically.
        ObjectAnimator animatorTranslationX = ObjectAnimator.ofFloat(imageView, "translationX", -(float) (surfaceView.getWidth() * 0.33));
        ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(imageView, "translationY", (float) (surfaceView.getHeight() * 0.31));
        AnimatorSet animatorSet = new AnimatorSet();          //组合动画
        // The scale animations run together, and both translations start after them, so the image
        // shrinks and then moves.
        animatorSet.play(animatorScaleX).with(animatorScaleY).before(animatorTranslationX).before(animatorTranslationY);
        animatorSet.setDuration(300);
        animatorSet.start();
        // A 3000 ms timer with 1000 ms ticks. Only onFinish acts, restoring the view and hiding
        // it.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                QuickScreenshotZoomAnimator(imageView);
                imageView.setVisibility(View.GONE);

            }
        }.start();
    }

    /**
     * Resets the thumbnail in 10 ms to full scale and translation 1.0, so the next animation
     * starts from full size.
     */
    private void QuickScreenshotZoomAnimator(ImageView imageView) {
        ObjectAnimator animatorScaleX1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f);
        ObjectAnimator animatorScaleY1 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f);
        // Translation is set to 1.0 px, not zero.
        ObjectAnimator animatorTranslationX1 = ObjectAnimator.ofFloat(imageView, "translationX", 1.0f);
        ObjectAnimator animatorTranslationY1 = ObjectAnimator.ofFloat(imageView, "translationY", 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(10);
        animatorSet.play(animatorScaleX1).with(animatorScaleY1).before(animatorTranslationX1).before(animatorTranslationY1);
        animatorSet.start();
    }

    //快照数组保存 图片信息
    ArrayList<Snapshot> snapshots;

    /**
     * Auto-hides the landscape controls. Each start restarts a 3 s countdown that ends by sending
     * MSG_HIDE to mHideHandler.
     */
    public class HideFullScreenWeghit {

        /**
         * Assigns the activity's mHideHandler; the Handler binds to the Looper of the thread
         * running this constructor.
         */
        public HideFullScreenWeghit() {
            mHideHandler = new HideHandler();
        }

        /**
         * Routed through a message, so hiding by timer and by tap share one code path.
         */
        private Runnable hideRunable = new Runnable() {
            @Override
            public void run() {
                mHideHandler.obtainMessage(MSG_HIDE).sendToTarget(); //3s后发送消息
            }
        };

        //开始隐藏倒计时
        public void startHideTimer() {
            // Removing before posting keeps at most one pending hide, so each call restarts the
            // full 3 s.
            mHideHandler.removeCallbacks(hideRunable);
            mHideHandler.postDelayed(hideRunable, 3000);
        }

        //停止隐藏倒计时
        public void endHideTimer() {
            mHideHandler.removeCallbacks(hideRunable);
        }

        /**
         * Slides the full-screen controls out, hides the landscape bar and closes an open
         * definition picker. It clears mAgainTag so the next tap shows them again.
         */
        public class HideHandler extends Handler {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Other message codes are ignored.
                if (msg.what == MSG_HIDE) {
                    mAgainTag = false;
                    TranslateAnimation translateAnimation0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f);
                    translateAnimation0.setDuration(350);
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    translateAnimation.setDuration(350);
                    TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
                    translateAnimation1.setDuration(350);

                    wCtvFullScreenVideoDefintionSelect.setVisibility(View.GONE);
                    wLyFullScreenVoice.setVisibility(View.GONE);
                    wLyRightFullScreenFunctionBtn.setVisibility(View.GONE);
                    wCtvFullScreenVideoDefintionSelect.setAnimation(translateAnimation0);
                    wLyFullScreenVoice.setAnimation(translateAnimation0);
                    wLyRightFullScreenFunctionBtn.setAnimation(translateAnimation);

                    wRlModeLandspace.setVisibility(View.GONE);              //设置 横屏下 按钮消失
                    wRlModeLandspace.setAnimation(translateAnimation1);

                    // The picker is animated out only if it was open.
                    if (wLyFullScreenDefinitionSelect.getVisibility() == View.VISIBLE) {
                        wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                        wLyFullScreenDefinitionSelect.setAnimation(translateAnimation0);
                    }
                }
            }
        }
    }

    /**
     * Only logs the broadcast.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("快捷方式返回----->", "onReceive: ");
        }
    }

    //获取视频缩略图
    public static Bitmap getVideoThumb(String path, int mVideoTime) {
        // MediaMetadataRetriever times are in microseconds, so mVideoTime 10 asks for the frame
        // closest to 9000 µs.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        // Returns null when no frame can be extracted; the caller passes that straight to
        // setImageBitmap.
        Bitmap bitmap = media.getFrameAtTime((mVideoTime - 1) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        return bitmap;
    }

    //旋转
    public void setRotate(final int mode) {
        // Sends the rotation mode from the pool; the result is ignored and rotateMode has already
        // changed.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            public void run() {
                if (P2PUtil.p2PTool != null) {
                    // No-op if the shared tool was cleared in the meantime.
                    P2PUtil.p2PTool.SetVideoRotateMode(mode, new SetVideoRotateCallBack() {
                        public void setVideoRotateCallBack(int iRet) {

                        }
                    });
                }
            }
        });

    }

    //获取 旋转方向
    private void GetVideoRotateMode() {
        // Reads the device's current rotation after connecting, so the rotate button cycles from
        // the device's real value.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.p2PTool != null) {
                    P2PUtil.p2PTool.GetVideoRotateMode(new GetVideoRotateCallBack() {
                        @Override
                        public void getVideoRotateCallBack(int iRet, final int mode) {
                            // Written from the tool's callback thread; the rotate button reads it
                            // on the UI thread.
                            rotateMode = mode;
                        }
                    });
                }
            }
        });

    }

}
