/*
 * Runs the live-view screen for one camera. It gets device details from the launch extras or from
 * a server request, opens a peer-to-peer session, and once connected asks for the lens state
 * before starting the stream. Each video frame arrives on a callback, where the first usable frame
 * is checked, a copy goes to a local recorder while recording, and the frame is queued in
 * videoBufs. VideoThread takes frames from that queue and feeds a MediaCodec decoder that draws
 * onto the SurfaceView. The portrait and landscape buttons share one click listener that drives
 * snapshots, recording, listening, talk-back, stream quality, lens on/off and pan/tilt through
 * small AsyncTasks, while MyHandler turns message codes from worker threads into UI changes. A
 * one-second timer reports link statistics, and HTTP requests load cloud storage status and the
 * newest cloud clips.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.adapter.CloudCameraVideoHorizpntalRlAdapter;
import com.soltetor.camera.device.cloudcamera.bean.CloudHistoryPlayBackBean;
import com.soltetor.camera.device.cloudcamera.bean.CloudSaveStatusBean;
import com.soltetor.camera.main.activity.MotionDetectionAllImageActivity;
import com.soltetor.camera.main.activity.ValueAddedServicesBuyActivity;
import com.soltetor.camera.device.sound.activity.RecordLocalActivity;
import com.soltetor.camera.device.sound.activity.SnapshotLocalActivity;
import com.soltetor.camera.device.sound.bean.Snapshot;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.receiver.ShortcutInfoService;
import com.soltetor.camera.util.Config;
import com.soltetor.camera.util.CustomToast;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.util.PermissionsUtils;
import com.soltetor.camera.view.CustomSurfaceView;
import com.soltetor.camera.view.RockerView;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.tutk.IOTC.LocalRecording;
import com.tutk.IOTC.St_SInfo;
import com.belvetec.camera.VideoPlayTool;
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.dao.SnapshotTableImpl;
import com.belvetec.dao.VideoRecordingTableImpl;
import com.belvetec.domain.CameraInfo;
import com.belvetec.domain.SnapshotInfo;
import com.belvetec.domain.VideoInfo;
import com.belvetec.engine.AudioTalkStartActionCallBack;
import com.belvetec.engine.ClientP2pListener;
import com.belvetec.engine.GetDeviceInfoReqCallBack;
import com.belvetec.engine.GetVideoSharpnessCallBack;
import com.belvetec.engine.PTZCommandCallBack;
import com.belvetec.engine.PlayVideoCallBack;
import com.belvetec.engine.ScreenshotsCallBack;
import com.belvetec.engine.SetFormatSdCardCallBack;
import com.belvetec.engine.SetTimeReqCallBack;
import com.belvetec.engine.SetVideoSharpnessCallBack;
import com.belvetec.engine.UpdatePwdCallBack;
import com.belvetec.utils.AVFrameHead;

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
 * 视频详情
 */
public class CloudCameraVideoActivity extends BaseActivity {

    /**
     * View modes stored in viewMode; onConfigurationChanged sets them from the new orientation,
     * and the back key, surface taps and screenDisplay branch on them.
     */
    private final int MODE_PORTRAIT = 0;
    private final int MODE_LANDSPACE = 1;

    private TextView wTvTitle;
    private TextView wTvHorizontalRecyclerviewVideoNull;
    private ScrollView wVideoScrollView;
    private View wViewStatusBar;
    private View wViewLine;
    private View wViewAllVideo;
    private View wViewLens;
    private ImageView wImProgress;
    private ImageView wImRefresh;
    private ImageView wImCloudControlUp;
    private ImageView wImCloudControlDown;
    private ImageView wImCloudControlLeft;
    private ImageView wImCloudControlRight;
    private ImageView wImCloudControlUpBc;
    private ImageView wImCloudControlDownBc;
    private ImageView wImCloudControlLeftBc;
    private ImageView wImCloudControlRightBc;
    private ImageView wImCloudControl;
    private ImageView wImLens;
    private ImageView wImPlay;
    private ImageView wImSound;
    private ImageView wImScreenDisplay;
    private ImageView wImVioceAnimation;
    private ImageView wQuickScreenshot;
    private TextView wTvRecordTime;
    /**
     * Static so the static MyHandler can update the link statistics labels in message 301 without
     * going through its activity reference; initView reassigns all four on each creation.
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvLinkQuality;
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvSignalStrength;
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvFps;
    @SuppressLint("StaticFieldLeak")
    private static TextView wTvNetworkMode;
    private TextView wTvFullScreenSuperDefinition;
    private TextView wTvFullScreenHighDefinition;
    private TextView wTvFullScreenStandardDefinition;
    private TextView wTvSuperDefinition;
    private TextView wTvHighDefinition;
    private TextView wTvStandardDefinition;
    private TextView wTvLensOpen;
    private TextView wLensClose;
    private TextView wCreateShortcutTest;
    private CheckedTextView wCtvVideoDefintionSelect;
    private CheckedTextView wCtvFullScreenVideoDefintionSelect;
    private RelativeLayout wTopRll;
    private RelativeLayout wRlModeLandspace;
    private RelativeLayout wLyVideoLinkParam;
    private RelativeLayout wRlCloudSave;
    private RelativeLayout wLyCloudControl;
    private RelativeLayout wRlLensCloseBoard;
    private RelativeLayout wRlVideoDefinition;
    private RelativeLayout wRlJoystickView;
    private LinearLayout wLyFullScreenDefinitionSelect;
    private LinearLayout wLyFullScreenVoice;
    private LinearLayout wLyRightFullScreenFunctionBtn;
    private ImageButton wImbFullScreenSound;
    private ImageButton wImbFullScreenPlay;
    private ImageButton wImbFullScreenSnapshot;
    private ImageButton wImbFullScreenRecord;
    private Button wBtVoice;
    private Button wBtnFullScreenVoice;
    private RecyclerView wHorizontalRecyclerviewVideo;
    private RockerView rockerView;
    private ImageView wTvSnapshot;
    private ImageView wTvRecord;
    /**
     * Static as well and reassigned in initView; QuickScreenshotZoomOutAnimator reads its current
     * width and height to place the preview thumbnail.
     */
    private static CustomSurfaceView surfaceView;

    /**
     * Time of the last accepted finger-up on the video surface; a release within 100 ms of it is
     * ignored.
     */
    private long fullBtnTimeLast;
    /**
     * True while the landscape overlay has been shown by a first tap and its hide timer is
     * running; a second tap then hides it at once, and HideHandler clears the flag when it hides
     * the overlay.
     */
    private boolean mAgainTag;

    /**
     * Joystick gate: the first direction reported in a gesture sends one pan/tilt command and
     * clears this, so later direction changes send nothing until onFinish sends the stop code and
     * sets it again.
     */
    private boolean isSend = true;

    /**
     * 是否可以发送镜头开关命令
     */
    private boolean isLensCmd = false;

    /**
     * 判断镜头状态
     */
    private boolean isLensopen = false;

    /**
     * Last vertical scroll offset of the page, written by the scroll listener; on finger-up, 0
     * shows the title bar and any other value shows the status bar spacer instead.
     */
    private int mUpY;

    /**
     * Start time of the last snapshot; snapshot() returns early when called less than 1000 ms
     * after it.
     */
    private long snapShotTimeLast;

    /**
     * 快捷截图类型  0为截图 1为录像
     */
    private int mSnapshotType;

    private RelativeLayout wRlDeviceOfflineCoverLayer;
    private TextView wTvDeviceOfflineContext;
    private TextView wTvDeviceReconnect;
    private ProgressBar wVideoProgressBar;


    /**
     * Cached thread pool made in onCreate and used by every AsyncTask helper below, so those tasks
     * can run in parallel instead of on AsyncTask's default serial executor.
     */
    private static ExecutorService FULL_TASK_EXECUTOR;

    /**
     * Camera session. It is public and static and is also copied into P2PUtil.p2PTool, so other
     * screens reach the same session. initData and connect replace it, and onDestroy stops it and
     * clears both references.
     */
    public static BelveTecP2PTool p2PTool;

    /**
     * Cache key for the device password: the device number and tid joined by an underscore for
     * server-registered devices, or the device number alone in AP mode.
     */
    private String pwdKey;
    /**
     * Set once the background preview screenshot from Preview() has reported back; until then
     * every video frame requests another one.
     */
    private boolean isCover;

    /**
     * Shared portrait layout for the surface and the overlays stacked on it: content width and a
     * height of screenWidth / 1.8.
     */
    RelativeLayout.LayoutParams layoutParams;
    private static final int MSG_HIDE = 1;

    /**
     * Today's date as yyyyMMdd, set in onCreate and sent as startTime when the cloud clips are
     * listed.
     */
    private String date;
    DeviceVo deviceVo;
    private DeviceDetailVo deviceDetailVo;
    private String CustomName;
    /**
     * Device serial, used as the session uid and passed to the local recordings page.
     */
    private String uid;
    private String defaultUser = "admin";
    /**
     * Starting password. initData replaces it with a cached value or, for the admin, the server
     * value. The P2P listener compares it with the same literal to decide whether the admin must
     * choose a new password first.
     */
    private String pwd = "<DEFAULT_DEVICE_PASSWORD>";
    /**
     * Listening/speaker flag, toggled by sound() and playSound and set directly by openSpeaker and
     * closedSpeaker; talk-back leaves it set, so releasing the voice button can restore the
     * speaker.
     */
    private boolean isSoundShow = false;
    private CloudCameraVideoHorizpntalRlAdapter rlAdapter;
    /**
     * Selected quality label, one of super, high or standard; setVideoDefintion and the option
     * clicks set it, and setideoDefinitionStatus colors the options from it.
     */
    private String mVideoDefinitionStatus = "high";
    /**
     * Seconds recorded so far. MSG_RECORD_TIMER adds one each second, saveVideoRec resets it to 0,
     * and record() refuses to stop before it reaches 5.
     */
    private int recordTime;
    private static final int MSG_RECORD_TIMER = 1010;

    /**
     * Set once the session reaches state 2; onResume re-queries the lens state only when this is
     * set and videoTool exists.
     */
    private boolean mP2pflag;
    /**
     * Creation date cached by AccountUtil; loadData stores the server's value when the two differ.
     */
    private Long createDate;

    private int screenWidth;
    private int screenHeight;
    /**
     * Set in initData when the account is the device admin; the forced password change runs only
     * for the admin.
     */
    private boolean isAdmin = false;
    /**
     * Lens value last sent. The selected lens button sends 1, which takes the closed branch of
     * PTZCommandSetReq; otherwise 0 is sent, which takes the open branch.
     */
    private int mEnable = 0;
    /**
     * True after playback has started; snapshot, record, sound and voice return early while it is
     * false.
     */
    private boolean playMark;
    /**
     * Recording in progress. It also gates writing video and audio frames to mLocalRecording in
     * the playback callback.
     */
    private boolean isRecordShow;
    /**
     * Talk-back in progress; voice() flips it on each press and on each release of a voice button.
     */
    private boolean isTalkShow;
    /**
     * Set first in onDestroy. VideoThread loops only while it is false, and onPause skips
     * StopVideo once it is set.
     */
    private boolean isExit = false;
    /**
     * Set by surfaceCreated; initMediaCodec builds a decoder only while this is true and clears it
     * after a successful start.
     */
    private Boolean isInitMediaCodec = false;
    private LayoutInflater inflater;
    /**
     * Decoder MIME type, chosen in initMediaCodec from the first header byte; it keeps its last
     * value when that byte matches neither codec.
     */
    private String mimeType = "video/avc";
    private final String MIME_TYPE_H264 = "video/avc";
    private final String MIME_TYPE_H265 = "video/hevc";
    private SurfaceHolder surfaceHolder;
    /**
     * Size hint passed to MediaFormat when the decoder is built; setVideoDefintion changes it to
     * 1280x720, 640x480 or 352x240 once the stream quality is known.
     */
    private int video_width = 352;
    private int video_height = 198;
    private MediaCodec mCodec;
    private String videoFileName;
    /**
     * Marks that recording has started receiving video; audio frames are recorded only after it is
     * set.
     */
    private boolean isRecordVideoFirst = false;
    /**
     * Folder of the current recording, RECORD_FILE_PATH/uid/Record/, built in record().
     */
    private String galleryPath;

    /**
     * Decode thread started in onCreate. It runs for the life of the activity and is paused and
     * resumed, never restarted.
     */
    VideoThread videoThrea;
    /**
     * Stream player created when the session reaches state 2; it is null before that, and most
     * playback actions return early while it is null.
     */
    private VideoPlayTool videoTool = null;
    /**
     * True while the next frame must start a new decoder. It is set on surface creation, when
     * playback stops and when the stream restarts, and cleared right after initMediaCodec is
     * called.
     */
    private Boolean isFist = true;
    /**
     * Hand-off from the playback callback thread to VideoThread; it is cleared whenever the stream
     * restarts or resumes, so old frames are not decoded.
     */
    private BlockingQueue<byte[]> videoBufs = new LinkedBlockingQueue<>();

    /**
     * Full path of the current or last recording, shared by record(), saveVideoRec and the preview
     * thumbnail.
     */
    private String strPath;
    /**
     * Last finished recording, opened when the quick preview is tapped while its type is 1.
     */
    VideoInfo videoInfo;

    /**
     * Holds only the latest snapshot, passed to the snapshot viewer when the quick preview is
     * tapped while its type is 0.
     */
    private ArrayList<Snapshot> snapshots;
    /**
     * Cloud storage subscription from the status request. It is set only when its end time is
     * still in the future, and the clip list and history pages read it.
     */
    private CloudSaveStatusBean mCloudSaveStatusData;
    /**
     * Receives message codes from callbacks and workers; MyHandler lists what each code does.
     */
    protected MyHandler handlerUtil = new MyHandler(this);

    /**
     * All clips from the last list response. The adapter shows at most the first 8, and a clicked
     * position indexes into this list.
     */
    private List<CloudHistoryPlayBackBean> mCloudVideoDataList = new ArrayList<>();

    /**
     * Starts in portrait; only onConfigurationChanged changes it.
     */
    private int viewMode = MODE_PORTRAIT;
    /**
     * Timer that hides the quick preview 3 s after it appears; snapshot() cancels it so a new
     * preview starts from full size.
     */
    private CountDownTimer countDownTimer;
    private HideFullScreenWeghit hideFullScreenWeghit;
    private HideFullScreenWeghit.HideHandler mHideHandler;
    /**
     * Loading dialog shown while the storage card is formatted and closed by the format callback.
     */
    private BuildBean buildBean;
    /**
     * Audio settings passed, with a sample rate of 16000, to mLocalRecording.setAudioEnvironment
     * when playback starts.
     */
    private int Audiochannels = 1;
    private int Audiobitrate = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持手机常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_cloud_camera_video);
        // A new pool is made on each creation; all AsyncTask helpers run on it.
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

        date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        // A normal launch passes a DeviceVo. A home-screen shortcut passes only the strings that
        // createShortCut stored, so a DeviceVo is rebuilt from them below.
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        //从桌面快捷方式启动时的参数
        String mDeviceName = getIntent().getStringExtra("deviceName");
        String mDeviceNo = getIntent().getStringExtra("deviceNo");
        String mPassword = getIntent().getStringExtra("password");
        String mSn = getIntent().getStringExtra("sn");
        String mTid = getIntent().getStringExtra("tid");
        String mUserId = getIntent().getStringExtra("userId");
        String mVersion = getIntent().getStringExtra("version");

        if (null == deviceVo) {
            deviceVo = new DeviceVo();
            if (null != mDeviceName) {
                Log.d("mDeviceName", mDeviceName);
                deviceVo.setDeviceName(mDeviceName);
            }
            if (null != mDeviceNo) {
                Log.d("mDeviceNo", mDeviceNo);
                deviceVo.setDeviceNo(mDeviceNo);
            }
            if (null != mPassword) {
                deviceVo.setPassword(mPassword);
            }
            if (null != mSn) {
                Log.d("mSn", mSn);
                deviceVo.setSn(mSn);
            }
            if (null != mTid) {
                Log.d("mTid", mTid);
                // tid and userId arrive as strings and are parsed here; a non-numeric value throws
                // NumberFormatException.
                deviceVo.setTid(Long.parseLong(mTid));
            }
            if (null != mUserId) {
                Log.d("mUserId", mUserId);
                deviceVo.setUserId(Long.parseLong(mUserId));
            }
            if (null != mVersion) {
                Log.d("mVersion", mVersion);
                deviceVo.setVersion(mVersion);
            }
            // A shortcut launch is treated as a server-registered device, never as AP mode.
            deviceVo.setAp(false);
        }

        initView();
        // AP devices skip the server: details are built locally with the starting password and the
        // session opens at once. Otherwise loadData fetches the details and calls initData when
        // they arrive.
        if (deviceVo.isAp()) {
            deviceDetailVo = new DeviceDetailVo();
            deviceDetailVo.setDeviceName(deviceVo.getDeviceName());
            deviceDetailVo.setSn(deviceVo.getSn());
            deviceDetailVo.setType(deviceVo.getType());
            deviceDetailVo.setAp(true);
            deviceDetailVo.setPassword(pwd);
            deviceDetailVo.setNumber(deviceVo.getDeviceNo());
            initData();
        } else {
            DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips), false);
            loadData();
        }
        // Started on both paths; it idles until frames are queued and a decoder exists.
        videoThrea = new VideoThread();
        videoThrea.start();
    }

    /**
     * 初始化布局 SurfaceView和按钮点击事件
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        // Finds every view, wires the shared listeners, sizes the video area and sets up the
        // joystick. It does no network work, so it runs before the device details exist.
        wCreateShortcutTest = findViewById(R.id.create_shortcut);
        wCreateShortcutTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createShortCut();
            }
        });
        //获取相机uuid创建日期
        createDate = AccountUtil.getCreateDate(this);

        WindowManager wm = this.getWindowManager();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        // Real metrics include the system bars. screenWidth and screenHeight are captured once
        // here, in the launch orientation, and both layouts in onConfigurationChanged reuse them.
        wm.getDefaultDisplay().getRealMetrics(mDisplayMetrics);
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;

        TextView leftBtn = findViewById(R.id.tv_left);
        leftBtn.setOnClickListener(onClickListener);

        wTvTitle = (TextView) findViewById(R.id.tv_title);

        ImageView right = (ImageView) findView(R.id.iv_right);
        right.setImageResource(R.mipmap.ic_camera_setting);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(onClickListener);

        wTopRll = findViewById(R.id.top_rll);
        wImVioceAnimation = findViewById(R.id.im_vioce_animation);
        // The talk animation runs all the time; only its visibility changes while a voice button
        // is held.
        wImVioceAnimation.setBackgroundResource(R.drawable.vioce_animation);
        AnimationDrawable animationDrawable = (AnimationDrawable) wImVioceAnimation.getBackground();
        animationDrawable.start();
        wRlCloudSave = findViewById(R.id.rl_cloud_save);
        wViewAllVideo = findViewById(R.id.view_all_video);
        wTvLinkQuality = findViewById(R.id.tv_link_quality);
        wTvSignalStrength = findViewById(R.id.tv_signal_strength);
        wTvFps = findViewById(R.id.tv_fps);
        wTvNetworkMode = findViewById(R.id.tv_network_mode);
        wLyVideoLinkParam = findViewById(R.id.ly_video_link_param);
        wHorizontalRecyclerviewVideo = findViewById(R.id.horizontal_recyclerview_video);
        wTvHorizontalRecyclerviewVideoNull = findViewById(R.id.tv_horizontal_recyclerview_video_null);
        wVideoScrollView = findViewById(R.id.video_scrollview);
        wViewStatusBar = findViewById(R.id.view_status_bar);
        ImageView ivCloudCameraSave = findViewById(R.id.iv_cloud_camera_save);
        TextView tvQuickReviewDay = (TextView) findViewById(R.id.tv_quick_review_day);
        LinearLayout lyAllVideo = findViewById(R.id.ly_all_video);
        wImPlay = (ImageView) findView(R.id.im_play);
        wImbFullScreenPlay = (ImageButton) findView(R.id.imb_full_screen_play);
        wImSound = findViewById(R.id.im_sound);
        wImLens = findViewById(R.id.im_lens);
        wViewLens = findViewById(R.id.view_lens);
        wImbFullScreenSound = findViewById(R.id.imb_full_screen_sound);
        wImScreenDisplay = findViewById(R.id.im_screen_display);
        ImageButton wImbFullScreenDisplay = findViewById(R.id.imb_full_screen_display);
        wCtvVideoDefintionSelect = findViewById(R.id.ctv_video_duration_select);
        wRlVideoDefinition = findViewById(R.id.rl_video_definition);
        wLyFullScreenDefinitionSelect = findViewById(R.id.ly_full_screen_definition_select);
        wTvSuperDefinition = findViewById(R.id.tv_super_definition);
        wTvFullScreenSuperDefinition = findViewById(R.id.tv_full_screen_super_definition);
        wTvHighDefinition = findViewById(R.id.tv_high_definition);
        wTvFullScreenHighDefinition = findViewById(R.id.tv_full_screen_high_definition);
        wTvStandardDefinition = findViewById(R.id.tv_standard_definition);
        wTvFullScreenStandardDefinition = findViewById(R.id.tv_full_screen_standard_definition);
        wTvSnapshot = findViewById(R.id.iv_snapshot);
        wImbFullScreenSnapshot = findViewById(R.id.imb_full_screen_snapshot);
        wTvRecord = findViewById(R.id.iv_record);
        wImbFullScreenRecord = findViewById(R.id.imb_full_screen_record);
        wBtVoice = findViewById(R.id.bt_voice);
        wBtnFullScreenVoice = findViewById(R.id.btn_full_screen_voice);
        ImageView imVideoData = findViewById(R.id.im_video_data);
        ImageView imAlarmMessage = findViewById(R.id.im_alarm_message);
        wRlModeLandspace = findViewById(R.id.rl_mode_landspace);
        wRlModeLandspace.setVisibility(View.GONE);
        wLyFullScreenVoice = findViewById(R.id.ly_full_screen_voice);
        wCtvFullScreenVideoDefintionSelect = findViewById(R.id.ctv_full_screen_video_defintion_select);
        wLyRightFullScreenFunctionBtn = findViewById(R.id.ly_right_full_screen_function_btn);

        ivCloudCameraSave.setOnClickListener(onClickListener);
        tvQuickReviewDay.setOnClickListener(onClickListener);
        lyAllVideo.setOnClickListener(onClickListener);
        wImPlay.setOnClickListener(onClickListener);
        wImbFullScreenPlay.setOnClickListener(onClickListener);
        wImScreenDisplay.setOnClickListener(onClickListener);
        wImbFullScreenDisplay.setOnClickListener(onClickListener);
        wImSound.setOnClickListener(onClickListener);
        wImLens.setOnClickListener(onClickListener);
        wImbFullScreenSound.setOnClickListener(onClickListener);
        wCtvVideoDefintionSelect.setOnClickListener(onClickListener);
        wTvSuperDefinition.setOnClickListener(onClickListener);
        wTvFullScreenSuperDefinition.setOnClickListener(onClickListener);
        wTvHighDefinition.setOnClickListener(onClickListener);
        wTvFullScreenHighDefinition.setOnClickListener(onClickListener);
        wTvStandardDefinition.setOnClickListener(onClickListener);
        wTvFullScreenStandardDefinition.setOnClickListener(onClickListener);
        imVideoData.setOnClickListener(onClickListener);
        imAlarmMessage.setOnClickListener(onClickListener);

        wTvSnapshot.setOnClickListener(onClickListener);
        wImbFullScreenSnapshot.setOnClickListener(onClickListener);
        wTvRecord.setOnClickListener(onClickListener);
        wImbFullScreenRecord.setOnClickListener(onClickListener);
        wBtVoice.setOnTouchListener(onTouchListener);
        wBtnFullScreenVoice.setOnTouchListener(onTouchListener);
        wCtvFullScreenVideoDefintionSelect.setOnClickListener(onClickListener);
        hideFullScreenWeghit = new HideFullScreenWeghit();
        wTvRecordTime = (TextView) findView(R.id.tv_record_time);
        surfaceView = (CustomSurfaceView) findViewById(R.id.cloud_camera_surfaceView);

        wQuickScreenshot = (ImageView) findViewById(R.id.quick_screenshot);
        wQuickScreenshot.setOnClickListener(onClickListener);
        wRlLensCloseBoard = findViewById(R.id.rl_lens_close_board);
        wTvLensOpen = findViewById(R.id.tv_lens_open);
        wLensClose = findViewById(R.id.lens_close);
        wTvLensOpen.setOnClickListener(onClickListener);
        wRlDeviceOfflineCoverLayer = findViewById(R.id.rl_device_Offline_cover_layer);
        wTvDeviceOfflineContext = findViewById(R.id.tv_device_Offline_context);
        wTvDeviceReconnect = findViewById(R.id.tv_device_reconnect);
        wTvDeviceReconnect.setOnClickListener(onClickListener);
        wVideoProgressBar = findViewById(R.id.video_progress_bar);


        //视频画面SurfaceView实例化
        surfaceHolder = surfaceView.getHolder();

        // Each new surface needs a decoder bound to it, so creation re-arms initMediaCodec and
        // makes the playback callback wait for the next frame that can start a decoder.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isInitMediaCodec = true;
                isFist = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Exceptions are ignored, for example when no decoder was ever made and mCodec is
                // null.
                try {
                    mCodec.stop();
                    mCodec.release();
                } catch (Exception ignored) {
                }
            }
        });

        // Sets the sound icons from the saved speaker preference: a stored value posts 200 (icons
        // unselected), no value posts 201 (icons selected).
        if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(this))) {
            handlerUtil.sendEmptyMessageDelayed(200, 100);
        } else {
            handlerUtil.sendEmptyMessageDelayed(201, 100);
        }

        //高度为宽度的 1/1.8
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
        // With a screen width of 1080 px the video area is 600 px tall, since 1080 / 1.8 = 600.
        // The cover, lens board and preview views share the same params, so they lie exactly over
        // the video.
        surfaceView.setFatherW_H(screenWidth, (int) (screenWidth / 1.8));
        surfaceView.setLayoutParams(layoutParams);
        wRlLensCloseBoard.setLayoutParams(layoutParams);
        wRlDeviceOfflineCoverLayer.setLayoutParams(layoutParams);
        wQuickScreenshot.setLayoutParams(layoutParams);
        // Playback controls stay disabled until the stream-quality reply in requestPlayVideo
        // enables them.
        wTvSnapshot.setEnabled(false);
        wImbFullScreenSnapshot.setEnabled(false);
        wTvRecord.setEnabled(false);
        wImbFullScreenRecord.setEnabled(false);
        wImPlay.setEnabled(false);
        wImSound.setEnabled(false);
        wCtvVideoDefintionSelect.setEnabled(false);
        wImScreenDisplay.setEnabled(false);

        //云台控制
        wLyCloudControl = findViewById(R.id.ly_cloud_control);
        wLyCloudControl.setOnClickListener(onClickListener);
        wImCloudControl = findViewById(R.id.im_cloud_control);
        wViewLine = findViewById(R.id.view_line);
        wImRefresh = findViewById(R.id.im_refresh);
        wImRefresh.setOnClickListener(onClickListener);

        wRlJoystickView = findViewById(R.id.rl_joystick_view);
        rockerView = findViewById(R.id.joystick_view);
        wImCloudControlUp = findViewById(R.id.im_cloud_control_up);
        wImCloudControlDown = findViewById(R.id.im_cloud_control_down);
        wImCloudControlLeft = findViewById(R.id.im_cloud_control_left);
        wImCloudControlRight = findViewById(R.id.im_cloud_control_right);
        wImCloudControlUpBc = findViewById(R.id.im_cloud_control_up_bc);
        wImCloudControlDownBc = findViewById(R.id.im_cloud_control_down_bc);
        wImCloudControlLeftBc = findViewById(R.id.im_cloud_control_left_bc);
        wImCloudControlRightBc = findViewById(R.id.im_cloud_control_right_bc);

        // Returns false so the joystick's own touch handling still runs.
        rockerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Each direction case sends one pan/tilt code per gesture (left 3, right 6, up 1, down 2)
        // and lights the matching arrow; onFinish sends 0 and resets all four arrows.
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnShakeListener() {
            @Override
            public void direction(RockerView.Direction direction) {
                Log.d("摇动方向 : ", "" + direction);
                switch (direction) {
                    case DIRECTION_LEFT:
                        if (isSend) {
                            isSend = false;
                            ptzCommandReq(3);
                            Log.d("摇动方向 : ", "左");
                            wImCloudControlLeftBc.setVisibility(View.VISIBLE);
                            wImCloudControlLeft.setBackground(getResources().getDrawable(R.drawable.cloud_control_left_selector));
                        }
                        break;
                    case DIRECTION_RIGHT:
                        if (isSend) {
                            isSend = false;
                            ptzCommandReq(6);
                            Log.d("摇动方向 : ", "右");
                            wImCloudControlRightBc.setVisibility(View.VISIBLE);
                            wImCloudControlRight.setBackground(getResources().getDrawable(R.drawable.cloud_control_right_selector));
                        }
                        break;
                    case DIRECTION_UP:
                        if (isSend) {
                            isSend = false;
                            ptzCommandReq(1);
                            Log.d("摇动方向 : ", "上");
                            wImCloudControlUpBc.setVisibility(View.VISIBLE);
                            wImCloudControlUp.setBackground(getResources().getDrawable(R.drawable.cloud_control_up_selector));
                        }
                        break;
                    case DIRECTION_DOWN:
                        if (isSend) {
                            isSend = false;
                            ptzCommandReq(2);
                            Log.d("摇动方向 : ", "下");
                            wImCloudControlDownBc.setVisibility(View.VISIBLE);
                            wImCloudControlDown.setBackground(getResources().getDrawable(R.drawable.cloud_control_down_selector));
                        }
                        break;
                }
            }

            @Override
            public void onFinish() {
                Log.d("摇动方向 : ", "手指离开");
                // Code 0 is sent on every release, whether or not a direction was sent, and the
                // isSend gate reopens.
                ptzCommandReq(0);
                isSend = true;
                wImCloudControlUpBc.setVisibility(View.GONE);
                wImCloudControlDownBc.setVisibility(View.GONE);
                wImCloudControlLeftBc.setVisibility(View.GONE);
                wImCloudControlRightBc.setVisibility(View.GONE);
                wImCloudControlUp.setBackground(getResources().getDrawable(R.drawable.cloud_control_up));
                wImCloudControlDown.setBackground(getResources().getDrawable(R.drawable.cloud_control_down));
                wImCloudControlLeft.setBackground(getResources().getDrawable(R.drawable.cloud_control_left));
                wImCloudControlRight.setBackground(getResources().getDrawable(R.drawable.cloud_control_right));
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 初始化数据 p2p链接
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {
        // The account's user id is compared with the device's admin id; only the admin sees the
        // lens toggle, and everyone else loses the on-screen lens-open button.
        if (AccountUtil.getInstance().getAccountInfo(this).getUserId().equals(deviceDetailVo.getAdminId())) {
            wImLens.setVisibility(View.VISIBLE);
            wViewLens.setVisibility(View.VISIBLE);
        } else {
            wTvLensOpen.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置为横向布局
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        //设置布局管理器
        wHorizontalRecyclerviewVideo.setLayoutManager(layoutManager);

        // Tracks whether the page is scrolled to the top. A scroll listener (API 23+) records the
        // offset, and on finger-up the title bar shows only at offset 0; otherwise the status bar
        // spacer replaces it. Returning false lets the ScrollView scroll as usual.
        wVideoScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The scroll listener is registered again on every press, replacing the
                        // previous one.
                        if (Build.VERSION.SDK_INT >= 23) {
                            wVideoScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                                @Override
                                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                    mUpY = scrollY;
                                }
                            });
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mUpY == 0) {
                            wTopRll.setVisibility(View.VISIBLE);
                            wViewStatusBar.setVisibility(View.GONE);
                        } else {
                            wTopRll.setVisibility(View.GONE);
                            wViewStatusBar.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Tap detection on the video. A touch is a tap when finger-up lies within 10 px of
        // finger-down on both axes: down at (100,100) and up at (108,95) is a tap, up at (115,100)
        // is not. Taps act only in landscape, where they slide in the control overlay.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            Boolean isMove = false;
            float mActionDownX;
            float mActionDownY;
            float mActionUpX;
            float mActionUpY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.d("点击坐标", "x---->" + motionEvent.getX() + "y---->" + motionEvent.getY());
                        mActionDownX = motionEvent.getX();
                        mActionDownY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 100 ms of the last accepted one is ignored, and isMove
                        // is reset only inside this branch.
                        if (System.currentTimeMillis() - fullBtnTimeLast > 100) {
                            fullBtnTimeLast = System.currentTimeMillis();

                            mActionUpX = motionEvent.getX();
                            mActionUpY = motionEvent.getY();
                            if (mActionUpX > mActionDownX + 10 || mActionUpX < mActionDownX - 10 || mActionUpY > mActionDownY + 10 || mActionUpY < mActionDownY - 10) {
                                isMove = true;
                            }
                            Log.d("松手坐标", "x---->" + motionEvent.getX() + "y---->" + motionEvent.getY());
                            if (!isMove) {
                                if (viewMode == MODE_LANDSPACE) {
                                    wRlModeLandspace.setVisibility(View.VISIBLE);
                                    // The left controls slide up from two of their own heights
                                    // below, and the right column slides in from two of its widths
                                    // to the right, each over 350 ms.
                                    TranslateAnimation animationLeftDefinition = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 2.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                    animationLeftDefinition.setDuration(350);

                                    TranslateAnimation animationRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, 0.0f);
                                    animationRight.setDuration(350);

                                    wCtvFullScreenVideoDefintionSelect.setVisibility(View.VISIBLE);
                                    wLyFullScreenVoice.setVisibility(View.VISIBLE);
                                    wLyRightFullScreenFunctionBtn.setVisibility(View.VISIBLE);
                                    wCtvFullScreenVideoDefintionSelect.setAnimation(animationLeftDefinition);
                                    wLyFullScreenVoice.setAnimation(animationLeftDefinition);
                                    wLyRightFullScreenFunctionBtn.setAnimation(animationRight);
                                    // A second tap while the overlay is shown hides it now
                                    // (message 1 is MSG_HIDE) and cancels the timer; a first tap
                                    // starts the 3 s hide timer.
                                    if (mAgainTag) {
                                        mHideHandler.obtainMessage(1).sendToTarget();
                                        hideFullScreenWeghit.endHideTimer();
                                    } else {
                                        hideFullScreenWeghit.startHideTimer();
                                        mAgainTag = true;
                                    }
                                }
                            }
                            isMove = false;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        if (!isFinishing()) {
            DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips));
        }
        CustomName = deviceVo.getDeviceName();
        uid = deviceVo.getSn();


        // Password choice for server devices: a cached password under pwdKey wins; otherwise the
        // admin gets the server's stored password and everyone else keeps the starting value.
        if (!deviceDetailVo.isAp()) {
            pwdKey = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();

            Log.e("pwdKey", pwdKey);
            String pwdCache = DataUtil.getInstance().getDeviceCache(this, pwdKey);
            if (StringUtils.isNotBlank(pwdCache)) {
                pwd = pwdCache;
            }

            if (deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
                isAdmin = true;
                if (StringUtils.isBlank(pwdCache)) {
                    pwd = deviceDetailVo.getPassword();
                }
            }
        } else {
            pwdKey = deviceDetailVo.getDeviceNo();
        }

        // The listener is attached before Start, so the first state change is delivered; P2pState
        // drives everything after this, starting playback once state 2 arrives.
        com.soltetor.camera.util.P2PUtil.p2PTool = p2PTool = new BelveTecP2PTool(uid, defaultUser, pwd, CustomName);
        p2PTool.setPlayBack(false);
        p2PTool.setClientP2pListener(p2pListener);
        p2PTool.Start();
        p2PTool.setUpdatePwdCallBack(updatePwdCallBack);

        inflater = LayoutInflater.from(this);
    }

    /**
     * Colors the selected quality option with the theme color and the others white, in both the
     * portrait and landscape menus, based on mVideoDefinitionStatus; an unknown value changes
     * nothing.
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
     * Switches between the portrait page and full-screen landscape: it records viewMode, toggles
     * FLAG_FULLSCREEN and the system UI flags, and resizes the video and the overlays stacked on
     * it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewMode = MODE_LANDSPACE;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            viewMode = MODE_PORTRAIT;
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (viewMode == MODE_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置页面全屏显示
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Portrait restores the width / 1.8 height used in initView and shows the statistics
            // row and title bar again.
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (screenWidth / 1.8));
            surfaceView.setFatherW_H(screenWidth, (int) (screenWidth / 1.8));
            surfaceView.setLayoutParams(relativeLayoutParams);
            wRlLensCloseBoard.setLayoutParams(relativeLayoutParams);
            wRlDeviceOfflineCoverLayer.setLayoutParams(relativeLayoutParams);
            wQuickScreenshot.setLayoutParams(relativeLayoutParams);
            wLyVideoLinkParam.setVisibility(View.VISIBLE);
            wTopRll.setVisibility(View.VISIBLE);
            wRlModeLandspace.setVisibility(View.GONE);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // In landscape the height is screenWidth, the short side captured at launch, and the
            // parent size given to the surface is swapped; a 1080 x 2340 screen gives 2340 x 1080.
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenWidth);
            surfaceView.setFatherW_H(screenHeight, screenWidth);
            surfaceView.setLayoutParams(relativeLayoutParams);
            wRlLensCloseBoard.setLayoutParams(relativeLayoutParams);
            wQuickScreenshot.setLayoutParams(relativeLayoutParams);
            wLyVideoLinkParam.setVisibility(View.GONE);
            wViewStatusBar.setVisibility(View.GONE);
            wTopRll.setVisibility(View.GONE);
            wRlVideoDefinition.setVisibility(View.GONE);
        }
    }

    /**
     * Launch helper. CLEAR_TOP with SINGLE_TOP brings an existing instance of this screen forward
     * instead of stacking another one.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, CloudCameraVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 10 comes back from the settings, purchase and history pages with updated device
        // details; code 17 comes back from cloud clip playback and reloads the clip list.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
            }
        } else if (requestCode == 17) {
            if (resultCode == RESULT_OK) {
                requestAllCloudVideoListData();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the one-second link statistics loop; onStop removes it, so it does not run while
        // the screen is hidden.
        TimerHandler.postDelayed(deviceStatusTimerRun, 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        wImVioceAnimation.setVisibility(View.GONE);
        TimerHandler.removeCallbacks(deviceStatusTimerRun);
    }

    /**
     * Fetches device details for deviceVo's number. Only a code-200 reply with a result goes on:
     * it stores a changed creation date, sets the title, checks cloud storage and opens the
     * session through initData. An error closes the progress dialog and shows a toast.
     */
    private void loadData() {

        Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();


        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("deviceId", deviceVo.getDeviceNo());

        HttpUtil.getInstance().post("https://api.camera.example/api/device/info", requestDataBase, type, new HttpCallback() {
            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }

            @Override
            public void onSuccess(String tag, Object object) {
                if (object == null) return;
                BaseVo<DeviceDetailVo> baseVo = (BaseVo<DeviceDetailVo>) object;
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() == null) {
                        return;
                    }
                    deviceDetailVo = baseVo.getResult();
                    Log.d("createDate1----->", "" + String.valueOf(createDate));
                    Log.d("createDate2----->", "" + deviceDetailVo.getCreateDate());
                    if (!createDate.equals(deviceDetailVo.getCreateDate())) {
                        AccountUtil.saveCreateDate(CloudCameraVideoActivity.this, deviceDetailVo.getCreateDate());
                    }
                    wTvTitle.setText(deviceDetailVo.getDeviceName());
                    requestCloudSaveStatus();
                    initData();
                }
            }
        });
    }

    /**
     * Feeds one encoded frame to the decoder and renders whatever output is ready. It waits at
     * most 100 microseconds for an input buffer; if none is free it still drains the output and
     * returns false, and VideoThread retries the same frame every 10 ms. The presentation time is
     * 0, and each output buffer is released with render true, so frames are shown in arrival order
     * as soon as they are decoded.
     */
    public boolean onFrame(byte[] buf, int offset, int length) {
        // Get input buffer index   获取输入缓冲区索引
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        int inputBufferIndex = mCodec.dequeueInputBuffer(100);

        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            //put data to byteBuffer
            //向byteBuffer中输入数据
            inputBuffer.put(buf, offset, length);
            //enqueue
            //入队
            mCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        //从解码器中获取解码数据
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
        // Drains all ready output. After the first buffer the timeout is 0, so the loop ends as
        // soon as nothing more is waiting.
        while (outputBufferIndex >= 0) {
            mCodec.releaseOutputBuffer(outputBufferIndex, true);
            outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
        }
        return inputBufferIndex >= 0;

    }


    /**
     * Second half of the forced password change: once the camera has accepted the new password,
     * this stores it on the server. On code 200 the session config, device details and password
     * cache take the new password, and the lens-state query starts playback. An error only hides
     * the progress bar.
     */
    private void submit(final String pwd) {

        Type type = new TypeToken<BaseVo>() {
        }.getType();

        RequestDataBase baseRequest = new RequestDataBase(this);
        baseRequest.put("password", pwd);
        baseRequest.put("deviceNo", deviceVo.getDeviceNo());
        HttpUtil.getInstance().post("https://api.camera.example/api/device/update", baseRequest, type, new HttpCallback() {
            @Override
            public void onError(String tag, Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wVideoProgressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(String tag, Object object) {
                BaseVo res = (BaseVo) object;
                if (200 == res.getCode()) {
                    deviceDetailVo.setPassword(pwd);
                    p2PTool.ModifConfig(p2PTool.getUid(), p2PTool.getUser(), pwd);
                    PTZCommandGetReq();
                    DataUtil.getInstance().addDeviceCache(CloudCameraVideoActivity.this, pwdKey, pwd);

                }

            }
        });
    }

    /**
     * Exit path from the back key in portrait: it stops the player on a worker, then the UI thread
     * sleeps 500 ms before finishing, so the stop has that long to run before the activity goes
     * away.
     */
    public void StopAll() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (null != videoTool) {
                    videoTool.StopAll();
                }
            }
        });
        SystemClock.sleep(500);
        finish();
    }

    /**
     * Stops playback, on pause and when the lens is closed. An active recording is stopped and
     * saved, a paused decode thread is resumed, all playback flags are cleared, and the player
     * stop runs on a worker that also empties the frame queue and re-arms the first-frame check.
     */
    public void StopVideo() {
        if (isRecordShow) {
            // stopRecording runs before saveVideoRec here; saveVideoRec also cancels the record
            // timer and resets recordTime.
            stopRecording();
            saveVideoRec(videoFileName);
            ToastUtil.showToast(this, R.string.str_video_recording_success_tips);
        }

        if (wImPlay.isSelected()) {
            videoThrea.resumeThread();
            wImPlay.setSelected(false);
            wImbFullScreenPlay.setSelected(false);
            wTvSnapshot.setEnabled(wImPlay.isSelected() ? false : true);
        }

        isTalkShow = false;
        isRecordShow = false;
        isSoundShow = false;
        playMark = false;
        initVideoStatus();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (videoTool != null) {
                    // The queue is cleared and isFist set on the worker, just before the player
                    // stops, so the next stream waits for a frame that can start a decoder.
                    videoBufs.clear();
                    isFist = true;
                    videoTool.StopAll();
                }
            }
        });
    }

    /**
     * Syncs the record and sound icons with the flags. After StopVideo clears them, this hides the
     * timer, unselects both record buttons and shows the sound icons as muted (selected).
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


    @Override
    public void onBackPressed() {
        // In landscape the back key only rotates back to portrait; in portrait it stops everything
        // and finishes.
        if (viewMode == MODE_LANDSPACE) {
            screenDisplay();
        } else {
            StopAll();
        }
    }


    @Override
    protected void onResume() {
        // Coming back from another page re-queries the lens state, which restarts playback when
        // the lens is open, and refreshes cloud storage status once details are known.
        if (videoTool != null && mP2pflag) {
            PTZCommandGetReq();
        }
        if (deviceDetailVo != null && deviceDetailVo.getDeviceNo() != null) {
            requestCloudSaveStatus();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground; onResume starts it again
        // through the lens query.
        if (!isExit) {
            StopVideo();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the session stops so VideoThread's loop ends. The shared P2PUtil reference is
        // cleared only when it still points at this screen's session.
        isExit = true;
        if (p2PTool != null) {
            p2PTool.setClientP2pListener(null);
            p2PTool.Stop();
            if (com.soltetor.camera.util.P2PUtil.p2PTool == p2PTool) com.soltetor.camera.util.P2PUtil.p2PTool = null;
            p2PTool = null;
        }
        super.onDestroy();
    }

    /**
     * 根据帧头判断编码格式并初始化解码器
     */
    private void initMediaCodec(byte[] buffer) {
        // Called with the frame header (raw), not the payload. Its first byte picks H.265 for 80
        // and H.264 for 78, and the same value goes to mRecvVideoCodec for the recorder. The
        // decoder is bound to the current surface with the current video_width/video_height hint.
        // If any step throws, the stack trace is printed and isInitMediaCodec stays true.
        if (isInitMediaCodec) {
            //根据视频数据获取视频编码格式
            if (buffer.length > 0) {
                if (buffer[0] == 80) {  //h265
                    mimeType = MIME_TYPE_H265;
                    mRecvVideoCodec = 80;

                } else if (buffer[0] == 78) { //h264
                    mimeType = MIME_TYPE_H264;
                    mRecvVideoCodec = 78;
                }
            }
            try {
                //初始化解码器
                mCodec = MediaCodec.createDecoderByType(mimeType);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, video_width, video_height);
                //配置
                mCodec.configure(mediaFormat, surfaceHolder.getSurface(), null, 0);
                //启动
                mCodec.start();
                isInitMediaCodec = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frames received since the last statistics tick; deviceStatusTimerRun copies it into
     * frameRate and resets it each second.
     */
    int frameNum;

    /**
     * Starts the stream. It shows the spinner, then asks the camera for its stream quality on a
     * worker. The reply enables every playback control; when arg1 is not negative it sets the
     * quality from arg2, clears queued frames, re-arms the first-frame check and starts the
     * player. A failed start posts 1001, which shows a toast and finishes the screen.
     */
    private void requestPlayVideo() {
        wVideoProgressBar.setVisibility(View.VISIBLE);
        // videoTool exists only after the session has reached state 2; before that the call ends
        // with the failure dialog.
        if (videoTool == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wVideoProgressBar.setVisibility(View.GONE);
                }
            });
            showAlertDialog(R.string.str_connect_failure);
            return;
        }
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            public void run() {
                // p2PTool is checked on the worker because onDestroy can set it to null in the
                // meantime.
                if (p2PTool != null) {
                    p2PTool.GetIPNCStreamCtrl(new GetVideoSharpnessCallBack() {
                        @Override
                        public void getVideoSharpnessCallBack(int arg1, int arg2) {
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
                            if (arg1 >= 0) {
                                setVideoDefintion(arg2);
                                videoBufs.clear();
                                isFist = true;
                                if (videoTool.playVieo(p2PTool.getAvIndex(), p2PTool.getSid(), "", 0, p2PTool.getUid()) == false) {
                                    handlerUtil.sendEmptyMessage(1001);
                                } else {
                                    // Recorder audio is set to 16000 with Audiochannels and
                                    // Audiobitrate. sound() then toggles listening, and the saved
                                    // preference sets the speaker and isSoundShow.
                                    mLocalRecording.setAudioEnvironment(16000, Audiochannels, Audiobitrate);
                                    playMark = true;
                                    sound();
                                    if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(CloudCameraVideoActivity.this))) {
                                        openSpeaker();
                                    } else {
                                        closedSpeaker();
                                    }
                                    if (deviceDetailVo.isAp()) {
                                        try {
                                            // The offset is in whole hours by integer division:
                                            // UTC+8 gives 28800000 ms / 1000 / 3600 = 8, and
                                            // UTC+5:30 gives 5. Only AP devices get their clock
                                            // set this way.
                                            int RawOffsetInt = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 3600;
                                            Date date = Calendar.getInstance().getTime();
                                            long timeSecond = date.getTime() / 1000;
                                            setTimeReq(timeSecond, RawOffsetInt);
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

    /**
     * Maps the camera's quality code to a decoder size hint and a label: 1 is 1280x720 super, 3 is
     * 640x480 high, 5 is 352x240 standard, and any other code leaves both unchanged. The hint only
     * affects decoders built later, and the label update is posted to the UI thread because this
     * runs from the quality reply.
     */
    public void setVideoDefintion(int definition) {
        if (definition == 1) {
            video_width = 1280;
            video_height = 720;
            mVideoDefinitionStatus = "super";
        } else if (definition == 3) {
            video_width = 640;
            video_height = 480;
            mVideoDefinitionStatus = "high";
        } else if (definition == 5) {
            video_width = 352;
            video_height = 240;
            mVideoDefinitionStatus = "standard";
        }
        CloudCameraVideoActivity.this.runOnUiThread(new Runnable() {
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
     * 切换声音监听
     */
    private void sound() {
        // Toggles listening to the camera's audio stream, and returns early with no player or
        // before playback has started. Turning listening on first stops talk-back if it is active;
        // a non-zero start result reaches MyHandler as message 100.
        if (videoTool == null) {
            return;
        }
        if (playMark == false) {
            return;
        }
        if (isSoundShow == false) {
            if (isTalkShow) {
                stopTalk();
            }
        }

        if (isRecordShow) {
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
    }

    /**
     * Speaker button handler. It flips isSoundShow and opens or closes the speaker, which also
     * updates the icons and saved preference through messages 200 and 201.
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
     * Sets isSoundShow directly instead of toggling, so calling it twice leaves the speaker on;
     * the icon update is posted 100 ms later as message 200.
     */
    private void openSpeaker() {
        if (videoTool == null) {
            return;
        }
        videoTool.startPlaySound();
        isSoundShow = true;
        handlerUtil.sendEmptyMessageDelayed(200, 100);
    }

    private void closedSpeaker() {
        if (videoTool == null) {
            return;
        }
        videoTool.stopPlaySound();
        isSoundShow = false;
        handlerUtil.sendEmptyMessageDelayed(201, 100);
    }

    /**
     * 语音对讲
     */
    private void voice() {
        // Toggles talk-back. The touch listener calls it on both press and release, so holding a
        // voice button talks and letting go stops. It returns early with no player or before
        // playback starts.
        if (videoTool == null) {
            return;
        }
        if (playMark == false) {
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
     * Starts or stops a local MP4 recording, and refuses to stop until recordTime reaches 5
     * seconds. Starting builds RECORD_FILE_PATH/uid/Record/<millis>.mp4, creates the folder if
     * needed and starts the recorder on a worker; success posts 1005, which shows the timer and
     * starts the one-second ticks. Stopping scans the file into the media store, saves the
     * database row, stops the recorder and shows a thumbnail as quick preview type 1.
     */
    private void record() {
        if (videoTool == null) {
            return;
        }
        if (playMark == false) {
            return;
        }
        if (isRecordShow) {
            if (recordTime < 5) {
                ToastUtil.showToast(this, getString(R.string.srt_device_video_record));
                return;
            }
        }
        isRecordShow = !isRecordShow;
        if (isRecordShow) {
            isRecordVideoFirst = false;
            isRecordShow = true;
            galleryPath = Config.RECORD_FILE_PATH + File.separator + p2PTool.getUid() + File.separator + "Record" + File.separator;
            File file = new File(galleryPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            videoFileName = System.currentTimeMillis() + ".mp4";
            strPath = galleryPath + videoFileName;
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    boolean ret = startRecording(strPath, true);
                    if (ret == true) {
                        handlerUtil.sendEmptyMessageDelayed(1005, 100);
                    }
                }
            });

        } else {
            if (strPath != null) {
                scanFile(this, strPath);
            }
            ToastUtil.showToast(this, R.string.str_video_recording_success_tips);
            try {
                saveVideoRec(videoFileName);
                stopRecording();
                videoInfo = new VideoInfo();
                videoInfo.setPath(strPath);
                videoInfo.setFileName(videoFileName);
                videoInfo.setDeviceUuid(p2PTool.getUid());
                wQuickScreenshot.setImageBitmap(getVideoThumb(strPath, recordTime));
                QuickScreenshotZoomOutAnimator(wQuickScreenshot, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both record buttons flip together, so the portrait and landscape icons stay in step.
        wTvRecord.setSelected(wTvRecord.isSelected() ? false : true);
        wImbFullScreenRecord.setSelected(wImbFullScreenRecord.isSelected() ? false : true);
    }

    /**
     * 保存录像并记录数据库
     *
     * @param videoFileName 录像文件名
     */
    public void saveVideoRec(String videoFileName) {
        // Writes a database row for the recording with its path, device id, timestamp, file name,
        // duration in seconds and a JPG path in galleryPath named after the current time; no image
        // file is written here. The hh pattern is the 12-hour clock, so 09:00 and 21:00 both
        // format as 09. It then hides the timer, cancels pending ticks and resets recordTime to 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String dateTime = simpleDateFormat.format(new Date());
        String fileName = System.currentTimeMillis() + "";
        String jpgName = fileName + ".jpg";
        String imageFilePath = galleryPath + jpgName;
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.path = strPath;
        videoInfo.deviceUuid = p2PTool.getUid();
        videoInfo.dateTime = dateTime;
        videoInfo.fileName = videoFileName;
        videoInfo.duration = recordTime;
        videoInfo.imageFilePath = imageFilePath;
        Log.e("录像时长:", String.valueOf(recordTime));
        VideoRecordingTableImpl videoRecordingTable = new VideoRecordingTableImpl(this);
        videoRecordingTable.insertVideo(videoInfo);
        wTvRecordTime.setVisibility(View.GONE);
        //清除屏上时长时间
        handlerUtil.removeMessages(MSG_RECORD_TIMER);
        recordTime = 0;
    }


    /**
     * mRecvVideoCodec tells the recorder which codec the stream uses; it stays 0 until
     * initMediaCodec has seen a first frame.
     */
    public boolean startRecording(String path, boolean isMP4) {
        return mLocalRecording.startRecording(mRecvVideoCodec, path, isMP4);
    }

    public boolean stopRecording() {
        return mLocalRecording.stopRecording();
    }


    /**
     * Asks the media scanner to index the file so gallery apps can see the recording.
     */
    private static void scanFile(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        scanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanIntent);
    }

    /**
     * Saves a JPEG screenshot of the stream to RECORD_FILE_PATH/uid/Snapshot/<millis>.jpg. It
     * returns early with no player, before playback, or within 1000 ms of the last snapshot, and
     * hides any preview still on screen, resetting its zoom first if its timer is running. On
     * success the handler saves a database row, plays the shutter sound, loads the file into the
     * preview with disk caching off and shrinks it as type 0.
     */
    private void snapshot() {
        if (videoTool == null) {
            return;
        }
        if (playMark == false) {
            return;
        }
        if (System.currentTimeMillis() - snapShotTimeLast < 1000) {
            return;
        }
        wQuickScreenshot.setVisibility(View.GONE);
        if (countDownTimer != null) {
            QuickScreenshotZoomAnimator(wQuickScreenshot);
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // A selected button keeps the click handler from starting another snapshot; the post at
        // the end flips it back after 500 ms.
        wTvSnapshot.setSelected(wTvSnapshot.isSelected() ? false : true);
        snapShotTimeLast = System.currentTimeMillis();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            public void run() {
                String strPath = Config.RECORD_FILE_PATH + File.separator + p2PTool.getUid() + File.separator + "Snapshot" + File.separator;
                String fileName = System.currentTimeMillis() + ".jpg";
                videoTool.Screenshots(strPath, fileName, new ScreenshotsCallBack() {
                    @Override
                    public void screenshotsCallBack(final boolean res, final String filePath, final String fileName) {
                        handlerUtil.post(new Runnable() {
                            public void run() {
                                if (res) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                                    String dateTime = simpleDateFormat.format(new Date());
                                    SnapshotInfo snapshotInfo = new SnapshotInfo();
                                    snapshotInfo.path = filePath;
                                    snapshotInfo.uid = p2PTool.getUid();
                                    snapshotInfo.dateTime = dateTime;
                                    snapshotInfo.fileName = fileName;
                                    SnapshotTableImpl snapshotTable = new SnapshotTableImpl(CloudCameraVideoActivity.this);
                                    snapshotTable.insertSnapshot(snapshotInfo);
                                    shootSound();

                                    Glide.with(CloudCameraVideoActivity.this).setDefaultRequestOptions(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .error(R.color.transparent)
                                        .placeholder(R.color.transparent)).load("file://" + filePath).into(wQuickScreenshot);
                                    QuickScreenshotZoomOutAnimator(wQuickScreenshot, 0);

                                    ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.str_device_videos_picture1));
                                    // A new one-item list each time, so the preview opens only the
                                    // latest shot.
                                    snapshots = new ArrayList<>();
                                    Snapshot snapshot = new Snapshot();
                                    snapshot.setDateTime(dateTime);
                                    snapshot.setUid(p2PTool.getUid());
                                    snapshot.setFileName(fileName);
                                    snapshot.setPath("file://" + filePath);
                                    snapshots.add(snapshot);
                                } else {
                                    ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.str_device_videos_picture_error));
                                }
                            }
                        });

                    }
                });
            }
        });

        handlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                wTvSnapshot.setSelected(wTvSnapshot.isSelected() ? false : true);
            }
        }, 500);
    }

    MediaPlayer shootMP = null;

    /**
     * Plays the system camera click only when the notification stream volume is not zero. The
     * player is created once and reused, and any failure is ignored.
     */
    public void shootSound() {
        try {
            AudioManager meng = (AudioManager) getApplication().getSystemService(AUDIO_SERVICE);
            int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (volume != 0) {
                if (shootMP == null)
                    shootMP = MediaPlayer.create(getApplication(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                if (shootMP != null)
                    shootMP.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests the other orientation; the layout change itself happens in onConfigurationChanged
     * once the system reports the new orientation.
     */
    private void screenDisplay() {
        if (viewMode == MODE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * A non-zero result from starting the audio stream posts message 100 with the code in arg1 for
     * a toast.
     */
    private void startSound() {
        int ret = videoTool.AudioListStart();
        if (ret != 0) {
            Message msg = Message.obtain();
            msg.what = 100;
            msg.arg1 = ret;
            handlerUtil.sendMessage(msg);
        }
    }

    private void closeSound() {
        if (videoTool != null)
            videoTool.AudioListStop();
    }

    /**
     * The talk result arrives through the callback, where a non-zero code posts message 100 as
     * startSound does.
     */
    private void startTalk() {
        isTalkShow = true;
        videoTool.AudioTalkStart(new AudioTalkStartActionCallBack() {
            @Override
            public void startRet(int ret) {
                if (ret != 0) {
                    Message msg = Message.obtain();
                    msg.what = 100;
                    msg.arg1 = ret;
                    handlerUtil.sendMessage(msg);
                }
            }
        });
    }

    private void stopTalk() {
        isTalkShow = false;
        videoTool.AudioTalkStop();
    }

    /**
     * Sends the chosen quality code (1, 3 or 5 from the option clicks) with 0 as the first
     * argument on a worker, and ignores the reply. video_width and video_height change only when
     * requestPlayVideo next reads the quality.
     */
    private void SetIPNCStreamCtrl(final int arg1, final byte arg2) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            public void run() {
                if (p2PTool != null) {
                    p2PTool.SetIPNCStreamCtrl(arg1, arg2, new SetVideoSharpnessCallBack() {
                        @Override
                        public void setVideoSharpnessCallBack(int arg0) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Shown when the session reports state -6: it asks for the password and reconnects with it.
     * The confirm listener is replaced after show(), so an empty entry only shows a toast and the
     * dialog stays open; cancel finishes the screen. pwd keeps the raw text while connect gets the
     * trimmed one.
     */
    private void reconnect() {
        View v = inflater.inflate(R.layout.sound_info_input, null);
        final EditText etPwd = (EditText) v.findViewById(R.id.et_pwd);
        etPwd.setHint(R.string.str_modify_pwd_tips);
        final AlertDialog mBuilder = new AlertDialog.Builder(this).setCancelable(false)
            .setTitle(R.string.str_check_pwd)
            .setView(v)
            .setPositiveButton(R.string.str_confirm, null)
            .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            }).create();
        mBuilder.show();
        mBuilder.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_pwd_hint);
                } else {
                    connect(pwd.trim());
                    mBuilder.dismiss();
                }
            }
        });
    }

    /**
     * Makes the admin of a device still on the starting password choose a new one. The input must
     * be non-empty, match the repeat field, differ from one rejected simple value and be 6 to 12
     * characters after trimming, so a 5-character entry fails. A valid entry goes to the camera on
     * a worker with the cached old password, and the camera's answer returns through
     * updatePwdCallBack. Cancel, or a non-repeated back key, finishes the screen.
     */
    private void updatedefaultPwd() {
        View v = inflater.inflate(R.layout.camera_info_input, null);
        final EditText etPwd1 = (EditText) v.findViewById(R.id.et_pwd_1);
        final EditText etPwd2 = (EditText) v.findViewById(R.id.et_pwd_2);
        final AlertDialog mBuilder = new AlertDialog.Builder(this).setTitle(R.string.str_set_pwd)
            .setView(v)
            .setPositiveButton(R.string.str_confirm, null)
            .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create();

        mBuilder.show();
        mBuilder.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd1.getText().toString().trim();
                String rePwd = etPwd2.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_pwd_hint);
                } else if (!pwd.equals(rePwd)) {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_new_pwd_and_again_new_pwd_not_same);
                } else if (pwd.equals("123456")) {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_pwd_easy);
                } else if (pwd.length() < 6 || pwd.length() > 12) {
                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_pwd_tips);
                } else {
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        public void run() {
                            String pwdOld = DataUtil.getInstance().getDeviceCache(CloudCameraVideoActivity.this, pwdKey);
                            p2PTool.SetIPNCPasswdCtrl(pwdOld, pwd);
                        }
                    });
                    mBuilder.dismiss();
                }
            }
        });
        mBuilder.setCanceledOnTouchOutside(false);
        mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                //按下的如果是BACK,同时没有重复
                if (keyCode == KeyEvent.KEYCODE_BACK && arg2.getRepeatCount() == 0) {
                    arg0.dismiss();
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Replaces the session with one using the new password. The old session is stopped and its
     * listener removed first, so its late state changes are not handled, and the new listener is
     * attached before Start.
     */
    private void connect(String pwd) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_video_loading_tips), false);
        p2PTool.Stop();
        p2PTool.setClientP2pListener(null);
        com.soltetor.camera.util.P2PUtil.p2PTool = p2PTool = new BelveTecP2PTool(uid, defaultUser, pwd, CustomName);
        p2PTool.setClientP2pListener(p2pListener);
        p2PTool.setUpdatePwdCallBack(updatePwdCallBack);
        p2PTool.Start();
    }


    /**
     * Non-cancelable message with one confirm button that only closes the dialog.
     */
    public void showAlertDialog(int resId) {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip)
            .setMessage(resId)
            .setCancelable(false)
            .setPositiveButton(R.string.str_confirm, null).show();

    }

    //设置校时
    private void setTimeReq(final long timeSecond, final int RawOffsetInt) {
        // Seconds since 1970 are cast to int for the call, and the reply is ignored.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            public void run() {
                if (p2PTool != null) {
                    p2PTool.setTimeReq((int) timeSecond, RawOffsetInt, new SetTimeReqCallBack() {
                        @Override
                        public void setTimeReqCallBack(int arg0) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Reloads the clip list. It clears the cached list, asks for up to 8 of today's clips using
     * the subscription's recordTime, and shows the first 8 results in a new adapter, with an
     * empty-state label when none arrive. mCloudSaveStatusData must already be set;
     * requestCloudSaveStatus sets it before calling this.
     */
    public void requestAllCloudVideoListData() {
        mCloudVideoDataList.clear();
        RequestDataBase requestParameter = new RequestDataBase(this);
        requestParameter.put("deviceNo", deviceDetailVo.getDeviceNo());
        requestParameter.put("startTime", date);
        requestParameter.put("recordTime", mCloudSaveStatusData.getRecordTime());
        requestParameter.put("limit", 8);
        Type type = new TypeToken<BaseVo<ArrayList<CloudHistoryPlayBackBean>>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera.example/api/device/camera/all/playback/list", requestParameter, type, new HttpCallback() {
            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String tag, Object object) {
                BaseVo<ArrayList<CloudHistoryPlayBackBean>> res = (BaseVo<ArrayList<CloudHistoryPlayBackBean>>) object;
                if (200 == res.getCode() && null != res.getResult()) {
                    mCloudVideoDataList.addAll(res.getResult());
                    ArrayList<CloudHistoryPlayBackBean> dat = new ArrayList<>();
                    if (mCloudVideoDataList.size() > 8) {
                        List<CloudHistoryPlayBackBean> list;
                        list = mCloudVideoDataList.subList(0, 8);
                        dat.addAll(list);
                    } else {
                        dat.addAll(mCloudVideoDataList);
                    }
                    if (mCloudVideoDataList.size() == 0) {
                        wTvHorizontalRecyclerviewVideoNull.setVisibility(View.VISIBLE);
                    } else {
                        wTvHorizontalRecyclerviewVideoNull.setVisibility(View.GONE);
                    }
                    rlAdapter = new CloudCameraVideoHorizpntalRlAdapter(CloudCameraVideoActivity.this, dat);
                    wHorizontalRecyclerviewVideo.setAdapter(rlAdapter);
                    rlAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // A position maps straight into mCloudVideoDataList because the
                            // adapter holds that list's first entries in the same order; playback
                            // returns with code 17.
                            CloudCameraCloudVideoPlayActivity.start(CloudCameraVideoActivity.this, mCloudVideoDataList.get(position), getString(R.string.cloud_video_play), 17);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows the cloud section only when the subscription's end time in ms is later than now, so an
     * end time one second in the past hides it. The flag is also stored on deviceDetailVo for
     * other pages.
     */
    public void requestCloudSaveStatus() {
        RequestDataBase requestParameter = new RequestDataBase(this);
        requestParameter.put("deviceNo", deviceDetailVo.getDeviceNo());
        Type type = new TypeToken<BaseVo<CloudSaveStatusBean>>() {
        }.getType();
        HttpUtil.getInstance().post("https://api.camera.example/api/device/storage/status", requestParameter, type, new HttpCallback() {
            @Override
            public void onError(String tag, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(CloudCameraVideoActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }

            @Override
            public void onSuccess(String tag, Object object) {
                BaseVo<CloudSaveStatusBean> res = (BaseVo<CloudSaveStatusBean>) object;
                if (200 == res.getCode()) {
                    if (null != res.getResult() && res.getResult().getEndTime() > Calendar.getInstance().getTime().getTime()) {
                        mCloudSaveStatusData = res.getResult();
                        requestAllCloudVideoListData();
                        deviceDetailVo.setIsCloudSaveStatus(true);
                        wRlCloudSave.setVisibility(View.VISIBLE);
                        wViewAllVideo.setVisibility(View.VISIBLE);
                    } else {
                        deviceDetailVo.setIsCloudSaveStatus(false);
                        wRlCloudSave.setVisibility(View.GONE);
                        wViewAllVideo.setVisibility(View.GONE);
                    }
                }
            }
        });

    }


    /**
     * Push-to-talk for both voice buttons, re-running the permission check on every touch event.
     * Events are handled only after playback starts and while RECORD_AUDIO is not denied (-1 is
     * PERMISSION_DENIED). Press starts talk-back, pauses the landscape hide timer and mutes the
     * speaker; release or cancel stops talk-back, restarts the hide timer and restores the speaker
     * from isSoundShow.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            PermissionsUtils.getInstance().
                    chekPermissions(CloudCameraVideoActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionsResult, 999);
            if (playMark && ContextCompat.checkSelfPermission(CloudCameraVideoActivity.this, Manifest.permission.RECORD_AUDIO) != -1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    voice();
                    wBtVoice.setBackground(getResources().getDrawable(R.mipmap.btn_voice_focus));
                    wBtnFullScreenVoice.setBackground(getResources().getDrawable(R.mipmap.im_full_screen_voice_click));
                    hideFullScreenWeghit.endHideTimer();
                    wImVioceAnimation.setVisibility(View.VISIBLE);
                    // Muting calls the player directly and leaves isSoundShow set, which lets the
                    // release branch turn the speaker back on.
                    if (isSoundShow && null != videoTool) {
                        videoTool.stopPlaySound();
                        handlerUtil.sendEmptyMessageDelayed(201, 100);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    voice();
                    wBtVoice.setBackground(getResources().getDrawable(R.mipmap.btn_voice));
                    wBtnFullScreenVoice.setBackground(getResources().getDrawable(R.mipmap.im_full_screen_voice));
                    hideFullScreenWeghit.startHideTimer();
                    wImVioceAnimation.setVisibility(View.GONE);
                    if (isSoundShow) {
                        if (null != videoTool) {
                            videoTool.startPlaySound();
                            handlerUtil.sendEmptyMessageDelayed(200, 100);
                        }
                    } else {
                        if (null != videoTool) {
                            videoTool.stopPlaySound();
                            handlerUtil.sendEmptyMessageDelayed(201, 100);
                        }
                    }
                }
                // Consuming the event keeps the later move and release events coming to this
                // listener.
                return true;
            }
            return false;
        }
    };

    /**
     * One click handler for both layouts; paired ids share a case, so the portrait and landscape
     * buttons act the same.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ctv_full_screen_video_defintion_select:
                    // Opens or closes the quality menu and recolors its options.
                    if (wCtvFullScreenVideoDefintionSelect.isChecked()) {
                        wCtvFullScreenVideoDefintionSelect.setChecked(false);
                        wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    } else {
                        wCtvFullScreenVideoDefintionSelect.setChecked(true);
                        wLyFullScreenDefinitionSelect.setVisibility(View.VISIBLE);
                    }
                    setideoDefinitionStatus();
                    break;
                case R.id.ctv_video_duration_select:
                    if (wCtvVideoDefintionSelect.isChecked()) {
                        wCtvVideoDefintionSelect.setChecked(false);
                        wRlVideoDefinition.setVisibility(View.GONE);
                    } else {
                        wCtvVideoDefintionSelect.setChecked(true);
                        wRlVideoDefinition.setVisibility(View.VISIBLE);
                    }
                    setideoDefinitionStatus();
                    break;
                case R.id.im_alarm_message:
                    if (deviceDetailVo != null && !deviceDetailVo.isAp()) {
                        MotionDetectionAllImageActivity.start(CloudCameraVideoActivity.this, deviceDetailVo, "2");
                    } else {
                        ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_device_ap_tips);
                    }
                    break;
                case R.id.im_lens:
                    // A selected lens button sends 1, which PTZCommandSetReq treats as closing;
                    // otherwise 0, which it treats as opening. Both need isLensCmd, which stays
                    // false until the lens state is first known and for 10 s after each change.
                    if (wImLens.isSelected()) {
                        if (isLensCmd) {
                            mEnable = 1;
                            DialogMaker.showProgressDialog(CloudCameraVideoActivity.this, getString(R.string.request_sendding));
                            ptzCommandSetReq(mEnable);
                        } else {
                            ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.wait_open_lens));
                        }
                    } else {
                        if (isLensCmd) {
                            mEnable = 0;
                            DialogMaker.showProgressDialog(CloudCameraVideoActivity.this, getString(R.string.request_sendding));
                            ptzCommandSetReq(mEnable);
                        } else {
                            ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.wait_close_lens));
                        }
                    }
                    break;
                case R.id.im_play:
                case R.id.imb_full_screen_play:
                    // Pause stops frames being queued; resume clears the queue first so stale
                    // frames are not shown. Either way the decoder only resumes at whatever frame
                    // arrives next.
                    if (!wImPlay.isSelected() && !wImbFullScreenPlay.isSelected()) {
                        videoThrea.pauseThread();
                        wImPlay.setSelected(true);
                        wImbFullScreenPlay.setSelected(true);
                    } else {
                        videoBufs.clear();
                        videoThrea.resumeThread();
                        wImPlay.setSelected(false);
                        wImbFullScreenPlay.setSelected(false);
                    }
                    // These flip from their current state instead of being set from the play
                    // state.
                    wTvSnapshot.setSelected(wTvSnapshot.isSelected() ? false : true);
                    wTvSnapshot.setEnabled(wImPlay.isSelected() ? false : true);
                    wImbFullScreenSnapshot.setSelected(wImbFullScreenSnapshot.isSelected() ? false : true);
                    wTvRecord.setEnabled(wTvRecord.isEnabled() ? false : true);
                    wImbFullScreenRecord.setEnabled(wImbFullScreenRecord.isEnabled() ? false : true);
                    break;
                case R.id.im_refresh:
                    DialogMaker.showProgressDialog(CloudCameraVideoActivity.this, getString(R.string.device_In_reset), false);
                    // Shows a non-cancelable dialog for a fixed 15 s while pan/tilt code 35 is
                    // sent; the dialog does not close early.
                    new CountDownTimer(15000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            DialogMaker.dismissProgressDialog();
                        }
                    }.start();
                    ptzCommandReq(35);
                    break;
                case R.id.im_screen_display:
                case R.id.imb_full_screen_display:
                    screenDisplay();
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                case R.id.im_sound:
                case R.id.imb_full_screen_sound:
                    playSound();
                    break;
                case R.id.im_video_data:
                    RecordLocalActivity.start(CloudCameraVideoActivity.this, uid, "3", 0);
                    break;
                case R.id.imb_full_screen_record:
                case R.id.iv_record:
                    record();
                    break;
                case R.id.imb_full_screen_snapshot:
                case R.id.iv_snapshot:
                    // Skips while either snapshot button is still selected from the previous shot.
                    if (!wTvSnapshot.isSelected() && !wImbFullScreenSnapshot.isSelected()) {
                        snapshot();
                    }
                    break;
                case R.id.iv_cloud_camera_save:
                    ValueAddedServicesBuyActivity.start(CloudCameraVideoActivity.this, deviceDetailVo, "0", 10);
                    break;
                case R.id.iv_right:
                    CloudCameraSettingActivity.start(CloudCameraVideoActivity.this, deviceDetailVo, isLensopen, 10);
                    break;
                case R.id.ly_all_video:
                    CloudCameraAllVideoActivity.start(CloudCameraVideoActivity.this, deviceDetailVo, mCloudSaveStatusData, "0");
                    break;
                case R.id.ly_cloud_control:
                    if (wRlJoystickView.getVisibility() == View.VISIBLE) {
                        wRlJoystickView.setVisibility(View.GONE);
                        wImCloudControl.setBackground(getResources().getDrawable(R.mipmap.im_visibility));
                        wViewLine.setVisibility(View.VISIBLE);
                    } else {
                        wRlJoystickView.setVisibility(View.VISIBLE);
                        wImCloudControl.setBackground(getResources().getDrawable(R.mipmap.im_gone));
                        wViewLine.setVisibility(View.GONE);
                    }
                    break;
                case R.id.quick_screenshot:
                    // Opens whatever the preview last showed: a recording for type 1, the snapshot
                    // list for type 0.
                    if (mSnapshotType == 1) {
                        CloudCameraCloudVideoPlayActivity.start(CloudCameraVideoActivity.this, videoInfo, getString(R.string.local_Video));
                    } else if (mSnapshotType == 0) {
                        SnapshotLocalActivity.start(CloudCameraVideoActivity.this, snapshots, 0, 2, 16);
                    }
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                case R.id.tv_device_reconnect:
                    // Restarts the same session; the listener then handles whatever state follows.
                    p2PTool.Start();
                    wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                    wVideoProgressBar.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_full_screen_high_definition:
                case R.id.tv_high_definition:
                    // The quality option cases set the label at once and send codes 3, 5 and 1 in
                    // that order; the decoder size hint is not changed here.
                    mVideoDefinitionStatus = "high";
                    wCtvVideoDefintionSelect.setText(wTvHighDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvHighDefinition.getText());
                    wCtvVideoDefintionSelect.setChecked(true);
                    wCtvFullScreenVideoDefintionSelect.setChecked(true);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 3);
                    break;
                case R.id.tv_full_screen_standard_definition:
                case R.id.tv_standard_definition:
                    mVideoDefinitionStatus = "standard";
                    wCtvVideoDefintionSelect.setText(wTvStandardDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvStandardDefinition.getText());
                    wCtvVideoDefintionSelect.setChecked(true);
                    wCtvFullScreenVideoDefintionSelect.setChecked(true);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 5);
                    break;
                case R.id.tv_full_screen_super_definition:
                case R.id.tv_super_definition:
                    mVideoDefinitionStatus = "super";
                    wCtvVideoDefintionSelect.setText(wTvSuperDefinition.getText());
                    wCtvFullScreenVideoDefintionSelect.setText(wTvSuperDefinition.getText());
                    wCtvVideoDefintionSelect.setChecked(true);
                    wCtvFullScreenVideoDefintionSelect.setChecked(true);
                    wRlVideoDefinition.setVisibility(View.GONE);
                    wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                    SetIPNCStreamCtrl(0, (byte) 1);
                    break;
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_lens_open:
                    // The on-screen open button always sends 0, the open request, and is subject
                    // to the same isLensCmd gate.
                    if (isLensCmd) {
                        mEnable = 0;
                        DialogMaker.showProgressDialog(CloudCameraVideoActivity.this, getString(R.string.request_sendding));
                        ptzCommandSetReq(mEnable);
                    } else {
                        ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.wait_close_lens));
                    }
                    break;
                case R.id.tv_quick_review_day:
                    CloudCameraHistoryPlaybackActivity.start(CloudCameraVideoActivity.this, deviceDetailVo, deviceVo, mCloudSaveStatusData.getRecordTime(), 10);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Camera result of the forced password change: 0 goes on to store the new password on the
     * server in submit, and anything else shows a failure toast.
     */
    private UpdatePwdCallBack updatePwdCallBack = new UpdatePwdCallBack() {
        @Override
        public void updatePassWord(final int ret) {
            DialogMaker.dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wVideoProgressBar.setVisibility(View.GONE);
                    if (ret == 0) {
                        submit(pwd);
                    } else {
                        ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_modify_pwd_failure);
                    }
                }
            });
        }
    };

    /**
     * Session state handler. State 2 is connected: it creates the player, marks the device online,
     * caches the working password, and either forces a password change (admin, server device,
     * starting password) or queries the lens state 500 ms later. Every other state hides the
     * spinner and the dialog; -6 asks for the password again, and other negative states stop the
     * session and show the offline cover, with its own text for -90.
     */
    ClientP2pListener p2pListener = new ClientP2pListener() {
        @Override
        public void P2pState(String deviceUid, final int state) {
            if (state == 2) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                    }
                });
                mP2pflag = true;
                videoTool = new VideoPlayTool(playVideoCallBack);
                deviceDetailVo.setOnline(0);
                // Cached under pwdKey so the next launch tries this password first.
                DataUtil.getInstance().addDeviceCache(CloudCameraVideoActivity.this, pwdKey, pwd);
                //管理员使用默认密码时要求先修改密码
                if (!deviceDetailVo.isAp() && "<DEFAULT_DEVICE_PASSWORD>".equals(pwd) && isAdmin) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wVideoProgressBar.setVisibility(View.GONE);
                        }
                    });
                    updatedefaultPwd();
                } else {
                    // new Handler() binds to the calling thread's looper, so the delayed query
                    // runs on whichever thread delivered this state.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PTZCommandGetReq();
                        }
                    }, 500);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wVideoProgressBar.setVisibility(View.GONE);
                    }
                });
                DialogMaker.dismissProgressDialog();
                if (state == -6) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                        }
                    });
                    reconnect();
                } else if (state < 0) {
                    if (p2PTool != null) {
                        p2PTool.Stop();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wRlDeviceOfflineCoverLayer.setVisibility(View.VISIBLE);
                            if (state == -90) {
                                ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.device_offline_toast));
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

    /**
     * Receives each video frame: buf is the encoded data and raw the frame header. A header with
     * byte 2 equal to 1 updates quality and rssi from bytes 5 and 6 for the statistics display,
     * and every frame raises frameNum.
     */
    private PlayVideoCallBack playVideoCallBack = new PlayVideoCallBack() {
        @Override
        public void playVideo(final byte[] buf, final byte[] raw) {
            int frameType = raw[2];

            frameNum++;
            if (frameType == 1) {
                quality = raw[5];
                rssi = raw[6];
            }
            //首帧不是 SPS/VPS 时丢弃，直到可以初始化解码器
            if (isFist == true) {
                if (buf[4] != 103 && buf[4] != 64) {
                    return;
                }
                // initMediaCodec gets raw, so the codec is chosen from the header and not from the
                // payload.
                initMediaCodec(raw);
                isFist = false;
            }

            // Requests a preview screenshot on each frame until the first one reports back and
            // sets isCover on the UI thread.
            if (!isCover) {
                Preview();
            }

            // The recorder gets its own copy of the frame, while the decode queue gets buf itself.
            byte[] tmpBuf = new byte[buf.length];

            System.arraycopy(buf, 0, tmpBuf, 0, tmpBuf.length);

            AVFrameHead frameHead = new AVFrameHead(raw);

            // Each key frame goes to setParserBuffer, whether or not a recording is running.
            if (frameHead.isIFrame()) {
                mLocalRecording.setParserBuffer(tmpBuf);
            }

            if (isRecordShow) {
                try {
                    if (!isRecordVideoFirst) {
                        isRecordVideoFirst = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mLocalRecording.isRecording()) {
                    mLocalRecording.recordVideoFrame(tmpBuf, tmpBuf.length, frameHead.isIFrame());
                }
            }
            try {
                // The queue has no size limit and put never blocks. Frames are not queued while
                // the decode thread is paused.
                if (!videoThrea.pause) {
                    videoBufs.put(buf);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void playAudio(final byte[] buf) {
            // Audio is written only while recording, after a video frame has arrived, and when the
            // buffer is not null; 40 is passed through to the recorder as given.
            if (isRecordShow && isRecordVideoFirst && buf != null) {
                try {
                    mLocalRecording.recodeAudioFrame(buf, buf.length, 40);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void playVideoFail() {
        }

        @Override
        public void timeoutConnection() {
        }
    };

    /**
     * Recorder fed from the playback callback; one instance lives with the activity and serves
     * every recording.
     */
    private LocalRecording mLocalRecording = new LocalRecording();
    /**
     * Codec byte seen by initMediaCodec (80 or 78) and passed to the recorder; 0 before the first
     * frame.
     */
    private int mRecvVideoCodec = 0;

    /**
     * Decode loop. While isExit is false it waits on lock when paused, and otherwise takes the
     * next queued frame and pushes it into the decoder, retrying until the decoder accepts it.
     * pause is volatile because the UI thread writes it while this thread and the playback
     * callback read it.
     */
    public class VideoThread extends Thread {
        private volatile boolean pause = false;
        private final Object lock = new Object();

        void pauseThread() {
            pause = true;
        }

        /**
         * The flag is cleared before the notify under the lock, so the woken loop sees pause false
         * and leaves its wait.
         */
        void resumeThread() {
            pause = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * Blocks until resumeThread notifies; the while loop in run re-checks pause after each
         * wake-up.
         */
        void onPause() {
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            super.run();
            while (isExit == false) {
                while (pause) {
                    onPause();
                }
                byte[] videoBuf = null;
                // Checks the size first and sleeps 10 ms when the queue is empty, so the thread
                // never waits inside poll for long.
                if (videoBufs.size() > 0) {
                    try {
                        videoBuf = videoBufs.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (videoBuf == null) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    // A frame taken before a decoder exists is dropped, because the loop continues
                    // without queuing it again.
                    if (mCodec != null) {
                        boolean result = false;
                        try {
                            result = onFrame(videoBuf, 0, videoBuf.length);
                        } catch (Exception e) {
                        }
                        // Retries the same frame every 10 ms while the decoder has no free input
                        // buffer; an exception ends the retry and the frame is lost.
                        while (result == false) {
                            try {
                                result = onFrame(videoBuf, 0, videoBuf.length);
                            } catch (Exception e) {
                                break;
                            }
                            SystemClock.sleep(10);
                        }
                    } else {
                        SystemClock.sleep(10);
                        continue;
                    }
                    // The spinner is hidden once a frame has been handed to the decoder.
                    if (wVideoProgressBar.getVisibility() == View.VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wVideoProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    SystemClock.sleep(10);
                }
            }
        }
    }

    /**
     * Maps message codes from other threads to UI work: 100 and 1003 toast a failed audio start
     * with its code, 1001 toasts and finishes, 1002 finishes, 1004 re-enables recording, 1005 and
     * MSG_RECORD_TIMER run the record clock, 200 and 201 set the sound icons and saved preference,
     * and 301 shows link statistics. Messages are dropped once the activity is null or finishing.
     */
    private static class MyHandler extends HandlerUtil<CloudCameraVideoActivity> {
        public MyHandler(CloudCameraVideoActivity activity) {
            super(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(final CloudCameraVideoActivity activity, Message msg) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    ToastUtil.showToast(activity, "AudioTalkStart avSendIOCtrl fail!" + msg.arg1);
                    break;
                case 1003:
                    Toast.makeText(activity, "AudioListStart avSendIOCtrl fail!" + msg.arg1, Toast.LENGTH_LONG).show();
                    break;
                case 1001:
                    Toast.makeText(activity, R.string.play_failure_reminder, Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
                case 1002:
                    activity.finish();
                    break;
                case 1004:
                    activity.wTvRecord.setEnabled(true);
                    activity.wImbFullScreenRecord.setEnabled(true);
                    break;
                case 1005:
                    activity.wTvRecordTime.setVisibility(View.VISIBLE);
                    activity.wTvRecordTime.setText(R.string.str_start_time);
                    activity.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                    break;
                case MSG_RECORD_TIMER:
                    activity.recordTime += 1;
                    // Formats seconds as mm:ss, so 75 gives 01:15 and 3600 gives 60:00. Each tick
                    // schedules the next one until saveVideoRec removes them.
                    activity.wTvRecordTime.setText(String.format(Locale.getDefault(), "%02d:%02d", activity.recordTime / 60, activity.recordTime % 60));
                    activity.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);

                    break;
                case 200:
                    // Selected means muted: 200 unselects both sound icons and stores 1 as the
                    // preference, 201 selects them and removes it, and initView reads this
                    // preference at start.
                    activity.wImSound.setSelected(false);
                    activity.wImbFullScreenSound.setSelected(false);
                    DataUtil.getInstance().openVideoSound(activity, "1");
                    break;
                case 201:
                    activity.wImSound.setSelected(true);
                    activity.wImbFullScreenSound.setSelected(true);
                    DataUtil.getInstance().removeVideoSound(activity);
                    break;
                case 301:
                    JSONObject res = (JSONObject) msg.obj;
                    try {
                        int quality = res.getInt("quality");
                        int rssi = res.getInt("rssi");
                        int fps = res.getInt("fps");
                        int model = res.getInt("model");
                        // Each statistic label is hidden while its value is 0, and the network
                        // mode label keeps its old text for a mode other than 0, 1 or 2.
                        if (quality == 0) {
                            wTvLinkQuality.setVisibility(View.GONE);
                        } else {
                            wTvLinkQuality.setVisibility(View.VISIBLE);
                        }
                        if (rssi == 0) {
                            wTvSignalStrength.setVisibility(View.GONE);
                        } else {
                            wTvSignalStrength.setVisibility(View.VISIBLE);
                        }
                        if (fps == 0) {
                            wTvFps.setVisibility(View.GONE);
                        } else {
                            wTvFps.setVisibility(View.VISIBLE);
                        }
                        wTvLinkQuality.setText(activity.getString(R.string.link_quality) + quality);
                        wTvLinkQuality.setClickable(false);

                        wTvSignalStrength.setText(activity.getString(R.string.signal_strength) + rssi);
                        wTvSignalStrength.setClickable(false);

                        wTvFps.setText("FPS：" + fps);
                        wTvFps.setClickable(false);
                        switch (model) {
                            case 0:
                                wTvNetworkMode.setText("P2P");
                                break;
                            case 1:
                                wTvNetworkMode.setText("Relay");
                                break;
                            case 2:
                                wTvNetworkMode.setText("LAN");
                                break;
                        }
                    } catch (Exception e) {
                        Log.d("CloudCameraVideo", e.toString());
                    }
                    break;
            }
        }
    }

    /**
     * No action on grant or denial; the voice listener checks the permission itself on every
     * touch.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
        }

        @Override
        public void forbitPermissons(int requestCode) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Sends one pan/tilt code with 10 as the second argument; a negative return is only logged,
     * and the callback only logs success.
     */
    @SuppressLint("StaticFieldLeak")
    private class PTZCommandReq extends AsyncTask<Void, Integer, Boolean> {
        int mControl;

        public PTZCommandReq(int Control) {
            mControl = Control;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                final int ret = p2PTool.PTZCommandReq(mControl, 10, 0, 0, 0, 0, new PTZCommandCallBack() {
                    @Override
                    public void PTZCommandCallBack(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {
                        Log.d("设备摇头成功----->", "成功");

                    }
                });
                if (ret < 0) {
                    Log.d("设备返回错误码----->", "" + ret);
                }
            }
            return null;
        }
    }

    /**
     * Queries the lens state with code 102. In the reply, arg3 of 0 is handled as open: the board
     * is hidden and playback starts. Any other value is handled as closed: controls are disabled,
     * the board is shown and the admin gets a toast. Either way isLensCmd becomes true and the
     * progress dialog closes; a negative return finishes the screen with a toast.
     */
    @SuppressLint("StaticFieldLeak")
    private class PTZCommandGetReq extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                int ret = p2PTool.PTZCommandReq(102, new PTZCommandCallBack() {
                    @Override
                    public void PTZCommandCallBack(int arg0, int arg1, int arg2, final int arg3, int arg4, int arg5, int arg6) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (arg3 == 0) {
                                    isLensopen = true;
                                    Log.d("镜头打开----->", "" + arg3);
                                    wRlLensCloseBoard.setVisibility(View.GONE);
                                    wImLens.setSelected(true);
                                    wImPlay.setSelected(false);
                                    wImbFullScreenPlay.setSelected(false);
                                    requestPlayVideo();
                                } else {
                                    isLensopen = false;
                                    Log.d("镜头关闭----->", "" + arg3);
                                    wVideoProgressBar.setVisibility(View.GONE);
                                    wRlLensCloseBoard.setVisibility(View.VISIBLE);
                                    wImLens.setSelected(false);
                                    wImPlay.setSelected(true);
                                    wImbFullScreenPlay.setSelected(true);
                                    wTvRecord.setEnabled(false);
                                    wTvSnapshot.setEnabled(false);
                                    wBtVoice.setEnabled(false);
                                    wImScreenDisplay.setEnabled(false);
                                    wCtvVideoDefintionSelect.setEnabled(false);
                                    wImSound.setEnabled(false);
                                    wImPlay.setEnabled(false);
                                    wImLens.setSelected(false);
                                    wLyCloudControl.setEnabled(false);
                                    if (AccountUtil.getInstance().getAccountInfo(CloudCameraVideoActivity.this).getUserId().equals(deviceDetailVo.getAdminId())) {
                                        CustomToast.showToast(CloudCameraVideoActivity.this, getString(R.string.lens_closed));
                                    }
                                }
                                isLensCmd = true;
                                DialogMaker.dismissProgressDialog();
                            }
                        });
                    }
                });
                if (ret < 0) {
                    Log.d("设备返回错误码----->", "" + ret);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            ToastUtil.showToast(CloudCameraVideoActivity.this, getString(R.string.get_fail));
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Sets the lens with code 102 and the given value. 0 opens: controls are re-enabled and
     * playback restarts with a cleared queue and a resumed decode thread. Any other value closes:
     * playback stops, controls are disabled, the joystick is hidden and the decode thread paused.
     * In both cases lens commands stay blocked for 10 s, after which isLensCmd is set again and
     * the open button returns.
     */
    @SuppressLint("StaticFieldLeak")
    private class PTZCommandSetReq extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Shadows the activity's mEnable; this task only reads its own copy.
         */
        int mEnable;

        public PTZCommandSetReq(int Enable) {
            mEnable = Enable;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                final int ret = p2PTool.PTZCommandReq(102, 0, mEnable, 0, 0, 0, new PTZCommandCallBack() {
                    @Override
                    public void PTZCommandCallBack(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {

                        DialogMaker.dismissProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wTvLensOpen.setVisibility(View.GONE);
                            }
                        });
                        if (mEnable == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLensopen = true;
                                    isLensCmd = false;
                                    wTvRecord.setEnabled(true);
                                    wTvSnapshot.setEnabled(true);
                                    wBtVoice.setEnabled(true);
                                    wImScreenDisplay.setEnabled(true);
                                    wCtvVideoDefintionSelect.setEnabled(true);
                                    wImSound.setEnabled(true);
                                    wImPlay.setEnabled(true);
                                    wImLens.setSelected(true);
                                    wLyCloudControl.setEnabled(true);
                                    wRlLensCloseBoard.setVisibility(View.GONE);
                                    if (videoTool != null && mP2pflag) {
                                        requestPlayVideo();
                                    }
                                    videoBufs.clear();
                                    videoThrea.resumeThread();
                                    wImPlay.setSelected(false);
                                    wImbFullScreenPlay.setSelected(false);
                                }
                            });

                            Log.d("CloudCameraVidoe", "打开成功");
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLensopen = false;
                                    isLensCmd = false;
                                    StopVideo();
                                    wTvRecord.setEnabled(false);
                                    wTvSnapshot.setEnabled(false);
                                    wBtVoice.setEnabled(false);
                                    wImScreenDisplay.setEnabled(false);
                                    wCtvVideoDefintionSelect.setEnabled(false);
                                    wImSound.setEnabled(false);
                                    wImPlay.setEnabled(false);
                                    wImLens.setSelected(false);
                                    wLyCloudControl.setEnabled(false);
                                    wImCloudControl.setBackground(getResources().getDrawable(R.mipmap.im_visibility));
                                    wRlJoystickView.setVisibility(View.GONE);
                                    wRlLensCloseBoard.setVisibility(View.VISIBLE);
                                    wLensClose.setText(getString(R.string.lens_closeing));
                                    videoThrea.pauseThread();
                                    wImPlay.setSelected(true);
                                    wImbFullScreenPlay.setSelected(true);
                                }
                            });

                        }
                        handlerUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isLensCmd = true;
                                wTvLensOpen.setVisibility(View.VISIBLE);
                                wLensClose.setText(getString(R.string.lens_close));
                                Log.d("CloudCameraVidoe", "关闭成功");
                            }
                        }, 10000);
                    }
                });

                if (ret < 0) {
                    Log.d("设备返回错误码----->", "" + ret);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_server_error);
                        }
                    });

                }
            }

            return null;
        }
    }

    /**
     * Formats the camera's storage card; the result toast is posted to the UI thread and the
     * loading dialog from formatSdDialog is then closed.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetFormatSdCardTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                p2PTool.SetFormatSdCard(new SetFormatSdCardCallBack() {
                    @Override
                    public void setFormatSdCardCallBack(final int res) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (res >= 0) {
                                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_format_sd_success);
                                } else {
                                    ToastUtil.showToast(CloudCameraVideoActivity.this, R.string.str_format_sd_failure);
                                }
                            }
                        });
                        DialogUIUtils.dismiss(buildBean);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Reads camera info; a card with a total above 0 and a format value other than 1 leads to
     * cardException. A negative return closes the dialog with a toast.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetDeviceInformation extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            if (p2PTool != null) {
                int ret = p2PTool.getDeviceInfoReq(new GetDeviceInfoReqCallBack() {
                    @Override
                    public void getDeviceInfoReqCallBack(final CameraInfo cameraInfo) {
                        runOnUiThread(new Runnable() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void run() {
                                if (cameraInfo.getTotal() > 0 && 1 != cameraInfo.getFormat()) {
                                    cardException();
                                }
                            }
                        });
                    }
                });
                if (ret < 0) {
                    Log.d("设备返回错误码----->", "" + ret);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogMaker.dismissProgressDialog();
                            ToastUtil.showToast(CloudCameraVideoActivity.this, CloudCameraVideoActivity.this.getResources().getString(R.string.camera_info_hint));
                        }
                    });

                }
            }

            return null;
        }
    }

    /**
     * Offers a format only to the admin of a server-registered device, and only while the screen
     * is not finishing; the two dialogs ask twice before the format request is sent.
     */
    private void cardException() {
        if (!deviceDetailVo.isAp() && deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(getApplicationContext()).getUserId())) {
            if (!isFinishing()) {
                new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                    .setMessage(getString(R.string.format_sd_card))
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            formatSdDialog();
                        }
                    }).setNegativeButton(R.string.str_cancel, null).show();
            }
        }
    }

    public void formatSdDialog() {
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(R.string.str_tip)
                .setMessage(R.string.str_confirm_format_sd)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buildBean = DialogUIUtils.showLoading(CloudCameraVideoActivity.this, getString(R.string.str_format_sd_tips), false, true, false, true);
                        buildBean.show();
                        setFormatSdCardReq();
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
        }
    }

    /**
     * Each helper creates a new task, since an AsyncTask instance can run only once, and runs it
     * on FULL_TASK_EXECUTOR.
     */
    private void getDeviceInformation() {
        new GetDeviceInformation().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void setFormatSdCardReq() {
        new SetFormatSdCardTask().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void PTZCommandGetReq() {
        new PTZCommandGetReq().executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void ptzCommandSetReq(int enable) {
        new PTZCommandSetReq(enable).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    private void ptzCommandReq(final int cmd) {
        new PTZCommandReq(cmd).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    /**
     * On API 26+ where pinning is supported, asks the launcher to pin a shortcut that reopens this
     * screen with the device fields as string extras, which onCreate reads back; tid and userId go
     * as strings and are parsed with Long.parseLong there. Every device uses the same fixed
     * shortcut id. After pinning, the system sends the callback broadcast with the DeviceVo to
     * ShortcutInfoService.
     */
    private void createShortCut() {
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager shortcutManager = (ShortcutManager) getSystemService(SHORTCUT_SERVICE);
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {

                //快捷方式的intent
                Intent intent = new Intent(this, CloudCameraVideoActivity.class);
                intent.setAction(Intent.ACTION_VIEW);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("deviceName", deviceVo.getDeviceName());
                intent.putExtra("deviceNo", deviceVo.getDeviceNo());
                intent.putExtra("sn", deviceVo.getSn());
                intent.putExtra("tid", String.valueOf(deviceVo.getTid()));
                intent.putExtra("userId", String.valueOf(deviceVo.getUserId()));
                intent.putExtra("version", deviceVo.getVersion());

                //快捷方式唯一
                String shortcutId = "shortcutid";
                ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(this, shortcutId).setIcon(
                    Icon.createWithResource(this, R.mipmap.ic_launcher))
                    .setShortLabel(wTvTitle.getText())
                    .setIntent(intent)
                    .build();
                Intent pinnedShortcutCallbackIntent = new Intent(this, ShortcutInfoService.class);
                pinnedShortcutCallbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pinnedShortcutCallbackIntent.putExtra("EXTRA_DATA", deviceVo);

                // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an earlier
                // matching pending intent instead of creating a second one.
                PendingIntent successCallback = PendingIntent.getBroadcast(this, 0,
                    pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
            }
        }
    }

    //接收广播的回调

    public class MyReceiver extends BroadcastReceiver {
        /**
         * Only logs the broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("快捷方式返回----->", "onReceive: ");
        }
    }

    /**
     * 快捷截图缩小动画，并记录类型
     *
     * @param imageView 预览图
     * @param i         0为截图 1为录像
     */
    private void QuickScreenshotZoomOutAnimator(ImageView imageView, int i) {
        // Records the preview type for the tap handler, then shrinks the preview to 30% and moves
        // it left by a third of the surface width and down by 31% of its height; on a 1080 x 600
        // surface that is about -356 px in x and 186 px in y. A 3 s timer then restores the zoom
        // and hides the preview.
        mSnapshotType = i;
        imageView.setVisibility(View.VISIBLE);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageView, "scaleX", 0.3f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(imageView, "scaleY", 0.3f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(imageView, "translationX", -(float) (surfaceView.getWidth() * 0.33));
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(imageView, "translationY", (float) (surfaceView.getHeight() * 0.31));

        AnimatorSet animatorSet = new AnimatorSet();
        // The two scale animators run together, and both translations start only after them.
        animatorSet.play(animator1).with(animator2).before(animator3).before(animator4);
        animatorSet.setDuration(300);
        animatorSet.start();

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
     * Snaps the preview back to full scale in 10 ms, with both translations set to 1 px.
     */
    private void QuickScreenshotZoomAnimator(ImageView imageView) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(imageView, "scaleY", 1f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(imageView, "translationX", 1f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(imageView, "translationY", 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(10);
        animatorSet.play(animator1).with(animator2).before(animator3).before(animator4);
        animatorSet.start();
    }

    /**
     * Saves a frame through the player's screenshot call to
     * RECORD_FILE_PATH/uid/Detection/Detection_<deviceNo>.bin; the callback sets isCover on the UI
     * thread whatever the result.
     */
    private void Preview() {
        String strPath = Config.RECORD_FILE_PATH + File.separator + p2PTool.getUid() + File.separator + "Detection" + File.separator;
        String fileName = "Detection_" + deviceDetailVo.getDeviceNo() + ".bin";
        videoTool.Screenshots(strPath, fileName, new ScreenshotsCallBack() {
            @Override
            public void screenshotsCallBack(boolean res, String filePath, String fileName) {
                handlerUtil.post(new Runnable() {
                    public void run() {
                        isCover = true;
                    }
                });
            }
        });
    }

    /**
     * 获取视频缩略图
     */
    public static Bitmap getVideoThumb(String url, int recordTime) {
        // getFrameAtTime takes microseconds, and the value passed is (recordTime - 1) * 1000, so
        // 10 gives 9000 µs; OPTION_CLOSEST picks the frame nearest that time.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        //根据文件路径获取缩略图
        media.setDataSource(url);
        Bitmap frameAtTime = media.getFrameAtTime((recordTime - 1) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        return frameAtTime;
    }

    /**
     * Hide timer for the landscape overlay: startHideTimer replaces any pending hide with one due
     * 3 s later, endHideTimer cancels it, and HideHandler does the hiding.
     */
    public class HideFullScreenWeghit {
        private Runnable hideRunable = new Runnable() {
            @Override
            public void run() {   //由于只是针对UI操作，所以不用开线程，只用发送消息即可
                mHideHandler.obtainMessage(MSG_HIDE).sendToTarget();
            }
        };

        /**
         * Assigns the activity's mHideHandler, so that handler exists only after initView has
         * created this object.
         */
        public HideFullScreenWeghit() {
            mHideHandler = new HideHandler();
        }

        /**
         * 开始计时
         */
        public void startHideTimer() {
            mHideHandler.removeCallbacks(hideRunable);
            mHideHandler.postDelayed(hideRunable, 3000);
        }

        /**
         * 结束计时
         */
        public void endHideTimer() {
            mHideHandler.removeCallbacks(hideRunable);
        }

        public class HideHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                // Slides the overlay out over 350 ms: the left controls move two heights down, the
                // right column two widths right, and the quality menu closes if it is open. It
                // clears mAgainTag, so the next tap shows the overlay again.
                super.handleMessage(msg);
                if (msg.what == MSG_HIDE) {
                    mAgainTag = false;

                    TranslateAnimation animationRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 2.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animationRight.setDuration(350);

                    TranslateAnimation animationLeftDefinition = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f),
                        animationLeftVoice = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animationLeftDefinition.setDuration(350);
                    animationLeftVoice.setDuration(350);

                    wCtvFullScreenVideoDefintionSelect.setVisibility(View.GONE);
                    wLyFullScreenVoice.setVisibility(View.GONE);
                    wLyRightFullScreenFunctionBtn.setVisibility(View.GONE);
                    wCtvFullScreenVideoDefintionSelect.setAnimation(animationLeftDefinition);
                    wLyFullScreenVoice.setAnimation(animationLeftDefinition);
                    wLyRightFullScreenFunctionBtn.setAnimation(animationRight);

                    wRlModeLandspace.setVisibility(View.GONE);
                    wRlModeLandspace.setAnimation(animationLeftVoice);
                    if (wLyFullScreenDefinitionSelect.getVisibility() == View.VISIBLE) {
                        wLyFullScreenDefinitionSelect.setVisibility(View.GONE);
                        wLyFullScreenDefinitionSelect.setAnimation(animationLeftDefinition);
                    }

                }
            }
        }
    }

    /**
     * Created with the activity on the main thread, so the statistics runnable runs there.
     */
    Handler TimerHandler = new Handler();

    /**
     * frameRate is the frame count from the previous second; rssi and quality come from frame
     * headers of type 1.
     */
    private int frameRate = 0, rssi = 0, quality = 0;

    /**
     * Every second it sends message 301 with quality, rssi, fps and session mode, then stores the
     * frames counted since the last tick as frameRate. The JSON is built before frameRate is
     * updated, so the fps shown is the count from one tick earlier. It reschedules itself even
     * without a session until onStop removes it.
     */
    Runnable deviceStatusTimerRun = new Runnable() {
        @Override
        public void run() {
            try {
                if (null != p2PTool) {
                    St_SInfo st_sInfo = p2PTool.checkSessionInfo();
                    JSONObject para = new JSONObject();
                    para.put("quality", quality).put("rssi", rssi).put("fps", frameRate).put("model", st_sInfo.Mode);
                    Message data = Message.obtain();
                    data.what = 301;
                    data.obj = para;
                    handlerUtil.sendMessage(data);
                }
            } catch (JSONException e) {
            }
            frameRate = frameNum;
            frameNum = 0;

            TimerHandler.postDelayed(deviceStatusTimerRun, 1000);
        }
    };

}
