/*
 * Shows a live camera stream from a device reached over a P2P session, with controls for speaker,
 * push-to-talk, local recording, snapshots, resolution and rotation. onCreate builds a
 * DeviceDetailVo from the launch extra, and initData opens the session held in the shared static
 * P2PUtil.p2PTool. p2pListener then reacts to the session state: it creates a VideoPlayTool and
 * requests the stream, asks for a password, or shows an offline cover. Video frames arrive in
 * playVideoCallBack, are copied to LocalRecording while recording, and are queued in videoBufs for
 * VideoThread, which feeds them to a MediaCodec decoder that draws onto the SurfaceView. Results
 * from worker threads reach the UI through MyHandler message codes or runOnUiThread. The layout
 * switches between a portrait layout and a full-screen landscape layout whose overlay controls
 * hide themselves three seconds after the last tap.
 */
package com.soltetor.camera.device.camera.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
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
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.soltetor.camera.main.activity.MotionDetectionAllImageActivity;
import com.soltetor.camera.device.sound.activity.RecordLocalActivity;
import com.soltetor.camera.device.sound.activity.SnapshotLocalActivity;
import com.soltetor.camera.device.sound.activity.SoundSettingActivity;
import com.soltetor.camera.device.sound.bean.Snapshot;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.util.Config;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.util.P2PUtil;
import com.soltetor.camera.util.PermissionsUtils;
import com.soltetor.camera.util.WifiAdaptiveUtil;
import com.soltetor.camera.view.CustomSurfaceView;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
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
import com.belvetec.engine.VideoPlayStatusCallBack;
import com.belvetec.utils.AVFrameHead;
import com.belvetec.utils.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Playback state lives on the instance. The offline cover views are static fields so the static
 * MyHandler can reach them without its reference. The session object lives in P2PUtil.p2PTool,
 * which is reachable from other code and which onDestroy clears.
 */
public class VideoPlayActivity extends BaseActivity {

    private static final String TAG = "VideoPlayActivity";
    private View wViewLine;
    /**
     * Static so that MyHandler cases 302 and 303 can show or hide it directly; it is looked up
     * again on every initView call, so it always points at the current layout's view.
     */
    private static RelativeLayout wRlDeviceOfflineCoverLayer;
    private static TextView wTvDeviceOfflineContext;
    private TextView wTvDeviceReconnect;
    private TextView tv_device_signal, tv_device_signal1;
    private LinearLayout wLyTvDeviceSignal;
    private TextView wTvNetworkMode;
    private ImageView ivZoom;
    private TextView tvResolution, tv_hp_resolution;
    private LinearLayout llyResolution, lly_hp_resolution;
    private TextView tvResolutionSuper, tv_hp_resolution_super;
    private TextView tvResolutionHigh, tv_hp_resolution_high;
    private TextView tvResolutionStandard, tv_hp_resolution_standard;
    private CustomSurfaceView surfaceView;
    private RelativeLayout rlyTop, rly_bottom, rly_video;
    private RelativeLayout rly_hp_control, rly_hp_left_control, rly_hp_center_control;
    private ProgressBar wVideoProgressBar;
    private ImageView wQuickScreenshot,wImVioceAnimation;
    private ImageView ivStart, iv_hp_start;
    private TextView tvRecordTime;
    private ImageView iv_rotate;
    private ImageView app_video_finish;
    private ImageView tvSound, iv_hp_sound;
    private ImageView tvSnapshot, iv_hp_snapshot;
    private ImageView tvRecord, iv_hp_record;
    private ImageView tvAlarm;
    private ImageView tvVideo;
    private Button btVoice;
    private TextView tv_hp_voice;
    private LinearLayout rly_cz, ly_voice;
    TextView tvTitle;
    private DeviceVo deviceVo;
    private DeviceDetailVo deviceDetailVo;
    private SurfaceHolder surfaceHolder;
    private int screenWidth;
    private int screenHeight;
    private LayoutInflater inflater;
    /**
     * viewMode is set from the display metrics in onCreate and from the new orientation in
     * onConfigurationChanged. initView, the surface tap handler, showResolution and onBackPressed
     * all branch on it.
     */
    private final int MODE_PORTRAIT = 0;
    private final int MODE_LANDSPACE = 1;
    private int viewMode = MODE_PORTRAIT;
    /**
     * pwd starts as this literal and is used as-is for AP devices. initData may replace it with a
     * cached or server password, and reconnect and updatedefaultPwd overwrite it with typed text.
     * p2pListener compares it with the same literal to decide whether an admin must set a new
     * password before playing.
     */
    private String defaultUser = "admin";
    private String pwd = "DEFAULT_DEVICE_PWD";
    private String deviceName;
    /**
     * Set in initData to the serial number, or to the device number when the serial is empty. It
     * names the P2P target and is passed to RecordLocalActivity.
     */
    private String uid;
    /**
     * Cache key under which the last working password is stored: the device number plus "_" plus
     * the tid for account devices, and the device number alone for AP devices.
     */
    private String pwdKey;
    /**
     * True only when the device's admin id equals the logged-in user's id. Only then can a missing
     * cache fall back to the server password, and only then does the default-password dialog
     * appear.
     */
    private boolean isAdmin;
    /**
     * Last rotation mode read from the device by GetVideoRotateMode or sent by the rotate button,
     * which cycles it from 0 to 3.
     */
    private int rotateMode;
    /**
     * Request code 10 is the one toCameraSettingActivity uses. The returned detail replaces the
     * local copy, so alarm, settings and password logic see what the settings screen changed. A
     * RESULT_OK reply is expected to carry an intent with EXTRA_DATA.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == RESULT_OK) {
            //摄像头设置返回，更新设备信息
            deviceDetailVo = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
        }
    }

    /**
     * Set only in onDestroy. It ends VideoThread's loop and is checked by onPause before it stops
     * the stream.
     */
    boolean isExit = false;
    /**
     * Record folder chosen by record() and reused by saveVideoRec to build the thumbnail path. It
     * must not change between starting a recording and saving it.
     */
    String galleryPath;
    VideoInfo videoInfo;
    /**
     * Replaced by a one-item list after each successful snapshot and handed to
     * SnapshotLocalActivity when the preview thumbnail is tapped.
     */
    ArrayList<Snapshot> snapshots;
    /**
     * Self-reposting one-second tick that updates the recording time label. It is started by
     * message 1005 and removed in saveVideoRec.
     */
    private static final int MSG_RECORD_TIMER = 1010;

    /**
     * Gate for initMediaCodec. surfaceCreated sets it and a successful decoder start clears it, so
     * a decoder is built only after a surface exists and is not built again until the surface is
     * created anew.
     */
    private Boolean isInitMediaCodec = false;

    /**
     * Decoder created on the P2P frame callback thread in initMediaCodec and fed by VideoThread.
     * VideoThread drops frames while it is still null.
     */
    private MediaCodec mCodec;
    /**
     * Starts as H.264. initMediaCodec switches it from the first frame header's leading byte; a
     * header with any other leading byte keeps the previous type.
     */
    private String mimeType = "video/avc";
    private final String MIME_TYPE_H264 = "video/avc";
    private final String MIME_TYPE_H265 = "video/hevc";
    /**
     * Size given to the decoder format. setVideoWidthAndHeight replaces it when the stream-control
     * reply arrives, which happens before playback is started.
     */
    private int video_width=352, video_height=198;
    /**
     * Flags for recording in progress, talk open, speaker playing, and the speaker state saved
     * before talk or pause. isRecordVideoFirst records whether a video frame has passed since
     * recording began; playAudio waits for it before recording audio.
     */
    private boolean isRecordShow = false;
    private boolean isTalkShow = false;
    private boolean isSoundShow = false;
    private boolean isOldSoundShow = false;
    private boolean isRecordVideoFirst = false;
    /**
     * Created only when the session reports state 2. Every media action returns early while it is
     * null.
     */
    private VideoPlayTool videoTool = null;
    /**
     * Set after a successful play request and cleared by StopVideo. Record, snapshot, talk and
     * audio toggling do nothing while it is false.
     */
    private boolean playMark = false;
    /**
     * Unbounded hand-off queue between the P2P video callback, which adds raw frames, and
     * VideoThread, which takes them for decoding. It is cleared whenever playback starts, resumes
     * or stops, so stale frames are not decoded after a restart.
     */
    private BlockingQueue<byte[]> videoBufs = new LinkedBlockingQueue<>();
    /**
     * Passed together with the tool's sample rate to LocalRecording.setAudioEnvironment the first
     * time audio arrives.
     */
    private int Audiochannels = 1;//音频声道
    private int Audiobitrate = 16;//音频bit
    /**
     * Main-thread message hub; MyHandler.handleMessage interprets the message codes.
     */
    private MyHandler handlerUtil = new MyHandler(this);

    /**
     * Decoder feed thread. It is started once in onCreate and runs until isExit is set.
     */
    VideoThread videoThrea = new VideoThread();

    /**
     * Time of the last accepted release on the video surface; releases within 100 ms of it are
     * ignored.
     */
    private long fullBtnTimeLast;
    /**
     * snapshot() ignores calls made less than 1000 ms after this time.
     */
    private long snapShotTimeLast;

    /**
     * Both outcomes are ignored. The push-to-talk handler checks the permission again itself on
     * every touch event.
     */
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {

        }

        @Override
        public void forbitPermissons(int requestCode) {
        }
    };

    /**
     * videoTime is the stream time taken from the latest frame header, treated as seconds.
     * startTime is its value when recording began, so the difference between them is the recording
     * length.
     */
    private int startTime;
    private int videoTime;

    /**
     * Reads the device's current rotation on a pool thread and stores it in rotateMode, so the
     * rotate button continues from the device's value. The reply's result code is ignored.
     */
    private void GetVideoRotateMode() {
        //获取画面方向模式
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.p2PTool != null)
                    P2PUtil.p2PTool.GetVideoRotateMode(new GetVideoRotateCallBack() {
                        @Override
                        public void getVideoRotateCallBack(final int result,final int rotate) {
                            rotateMode = rotate;
                        }
                    });
            }
        });
    }
    /**
     * Sends the phone's clock and whole-hour time zone to the device on a pool thread. The seconds
     * value is narrowed to int, and the reply is ignored.
     */
    private void setTimeReq(final long nCurTimeStamp,final int nTimeZone) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.p2PTool != null)
                    P2PUtil.p2PTool.setTimeReq((int)nCurTimeStamp, nTimeZone, new SetTimeReqCallBack() {
                        @Override
                        public void setTimeReqCallBack(int result) {

                        }
                    });
            }
        });
    }
    /**
     * Static handler that holds the activity through HandlerUtil. Messages are dropped once the
     * activity is null or finishing.
     */
    private static class MyHandler extends HandlerUtil<VideoPlayActivity> {

        public MyHandler(VideoPlayActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(VideoPlayActivity ref, Message msg) {

            if (ref != null && !ref.isFinishing()) {

                switch (msg.what) {
                    // 100 reports a non-zero return code from AudioListStart or AudioTalkStart,
                    // with the code in arg1.
                    case 100:
                        ToastUtil.showToast(ref, "AudioTalkStart avSendIOCtrl fail!" + msg.arg1);
                        break;
                    // 200 marks the speaker as on: both icons are unselected and the preference is
                    // stored, so the next initView and play request restore sound.
                    case 200:
                        ref.tvSound.setSelected(false);
                        ref.iv_hp_sound.setSelected(false);
                        DataUtil.getInstance().openVideoSound(ref, "1");
                        break;
                    // 201 marks the speaker as off: both icons are selected and the preference is
                    // removed, so an unselected icon means sound is playing.
                    case 201:
                        ref.tvSound.setSelected(true);
                        ref.iv_hp_sound.setSelected(true);
                        DataUtil.getInstance().removeVideoSound(ref);
                        break;
                    // 301 carries the JSON status built by videoPlayStatusCallBack. Any missing
                    // key or parse error skips the whole update silently.
                    case 301:
                        JSONObject data = (JSONObject) msg.obj;
                        try {
                            int quality = data.getInt("quality");
                            int rssi = data.getInt("rssi");
                            int fps = data.getInt("fps");
                            int model = data.getInt("model");

                            String strRssi = "";

                            String s = "";
                            // Signal text is added only when both values are positive. For
                            // example, quality 80, rssi 60 and fps 15 give both formatted parts
                            // joined by two spaces, while quality 0 leaves only the fps part.
                            if (quality > 0 && rssi > 0) {
                                s = String.format(ref.getString(R.string.str_device_rssi), StrUtil.nullToStr(quality), StrUtil.nullToStr(rssi));
                            }

                            strRssi += s;
                            strRssi += "  " + String.format(ref.getString(R.string.str_device_fps), StrUtil.nullToStr(fps));

                            ref.tv_device_signal.setText(strRssi);
                            ref.tv_device_signal1.setText(strRssi);


                            // Session mode 0, 1 or 2 selects the connection label; any other value
                            // leaves the previous label.
                            switch (model) {
                                case 0:
                                    ref.wTvNetworkMode.setText("P2P");
                                    break;
                                case 1:
                                    ref.wTvNetworkMode.setText("Relay");
                                    break;
                                case 2:
                                    ref.wTvNetworkMode.setText("LAN");
                                    break;
                            }

                        } catch (Exception e) {

                        }
                        break;
                    // 302 is sent for every session state other than 2 and -6. The session is
                    // stopped, and the cover stays up until the reconnect button is pressed.
                    case 302:
                        int msgArg1 = msg.arg1;
                        if(P2PUtil.p2PTool!=null){
                            P2PUtil.p2PTool.Stop();
                        }
                        wRlDeviceOfflineCoverLayer.setVisibility(View.VISIBLE);
                        // Two specific state codes are shown as device offline with a toast. Any
                        // other code is appended to the unknown-error text; for example, -13 shows
                        // that text followed by -13.
                        if (msgArg1 == -90 || msgArg1 == -42) {
                            ToastUtil.showToast(ref,ref.getString(R.string.device_offline_toast));
                            wTvDeviceOfflineContext.setText(ref.getString(R.string.device_offline));
                        } else {
                            wTvDeviceOfflineContext.setText(ref.getString(R.string.unknown_error) + msgArg1);
                        }
                        break;
                    // 303 hides the offline cover. It is sent both on success and when the device
                    // asks for a password.
                    case 303:
                        wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                        break;
                    // 1001 means playVieo returned false; a toast is shown and the screen closes.
                    case 1001:
                        Toast.makeText(ref, R.string.video_play_fail_and_rest, Toast.LENGTH_SHORT).show();
                        ref.finish();
                        break;
                    case 1002:
                        ref.finish();
                        break;
                    case 1003:
                        Toast.makeText(ref,
                                "AudioListStart avSendIOCtrl fail!" + msg.arg1,
                                Toast.LENGTH_LONG).show();
                        break;
                    case 1004:
                        ref.tvRecord.setEnabled(true);
                        break;
                    // 1005 follows a successful startRecording. startTime takes the current stream
                    // time, so the first tick one second later counts from zero.
                    case 1005:
                        ref.tvRecordTime.setVisibility(View.VISIBLE);
                        ref.tvRecordTime.setText(R.string.str_start_time);
                        ref.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                        ref.startTime = ref.videoTime;
                        break;
                    // Each tick shows the elapsed stream time as minutes and seconds and posts
                    // itself again; for example, 125 gives 02:05.
                    case MSG_RECORD_TIMER:
                        int videoTime = ref.videoTime - ref.startTime;
                        int minute = videoTime / 60;
                        int second = videoTime % 60;
                        ref.tvRecordTime.setText(String.format(Locale.getDefault(), "%02d:%02d", minute, second));
                        ref.handlerUtil.sendEmptyMessageDelayed(MSG_RECORD_TIMER, 1000);
                        break;
                }
            }


        }
    }

    /**
     * Launch helper. FLAG_ACTIVITY_SINGLE_TOP reuses an instance that is already on top, and
     * onCreate requires the DeviceVo under EXTRA_DATA.
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    /**
     * The order of steps matters. viewMode is set from the display before init, so initView lays
     * out the right mode. deviceDetailVo is built before initData reads it. The decoder thread
     * starts after the session has been launched. Capture, record, start, resolution and zoom stay
     * disabled until the stream-control reply in requsePlayVideo enables them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Measured only here; initView reuses these values after every rotation.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // A display taller than it is wide counts as portrait; for example, 1080x1920 is portrait
        // and 1920x1080 is landscape.
        if (dm.heightPixels > dm.widthPixels) {
            viewMode = MODE_PORTRAIT;
        } else {
            viewMode = MODE_LANDSPACE;
        }
        init();
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        deviceDetailVo = new DeviceDetailVo();
        deviceDetailVo.setDeviceName(deviceVo.getDeviceName());
        deviceDetailVo.setSn(deviceVo.getSn());
        deviceDetailVo.setType(deviceVo.getType());
        deviceDetailVo.setNumber(deviceVo.getDeviceNo());
        deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
        deviceDetailVo.setPid(deviceVo.getPid());
        deviceDetailVo.setTid(deviceVo.getTid());
        // AP devices connect with the initial pwd. Account devices carry the owner id and the
        // stored passwords from the DeviceVo into the detail.
        if (deviceVo.isAp()) {
            deviceDetailVo.setPassword(pwd);
            deviceDetailVo.setAp(true);
            Log.d("pid------->",""+deviceVo.getPid());
        } else {
            deviceDetailVo.setDeviceNo(deviceVo.getDeviceNo());
            deviceDetailVo.setAdminId(deviceVo.getUserId());
            deviceDetailVo.setPassword(deviceVo.getPassword());
            deviceDetailVo.setDefaultPwd(deviceVo.getDefaultPwd());
        }

        initData();
        videoThrea.start();
        tvSnapshot.setEnabled(false);
        tvRecord.setEnabled(false);
        ivStart.setEnabled(false);
        tvResolution.setEnabled(false);
        ivZoom.setEnabled(false);
    }
    /**
     * True when the next accepted frame must create the decoder again. It is set by StopVideo and
     * by each stream-control reply, and cleared after initMediaCodec runs.
     */
    private boolean isFist=true;
    /**
     * Opens the P2P session and installs the surface tap handler. For account devices, pwd is
     * chosen in this order: the cached working password; then, for admins with no cache, the
     * server password; otherwise the initial value. AP devices keep the initial value.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initData() {

        // The blocking dialog is dismissed by p2pListener when the first state callback arrives.
        DialogMaker.showProgressDialog(VideoPlayActivity.this, getString(R.string.str_video_loading_tips), false);
        deviceName = deviceDetailVo.getDeviceName();
        uid = TextUtils.isEmpty(deviceDetailVo.getSn()) ? deviceDetailVo.getDeviceNo() : deviceDetailVo.getSn();
        if (!deviceDetailVo.isAp()) {
            pwdKey = deviceDetailVo.getDeviceNo() + "_" + deviceDetailVo.getTid();
            Log.e("pwdKey", pwdKey);
            String pwdCache = DataUtil.getInstance().getDeviceCache(this, pwdKey);
            if (StringUtils.isNotBlank(pwdCache)) {
                pwd = pwdCache;
            }
            if (deviceDetailVo.getAdminId().equals(AccountUtil.getInstance().getAccountInfo(this.getApplicationContext()).getUserId())) {
                isAdmin = true;
                if (StringUtils.isBlank(pwdCache)) {
                    pwd = deviceDetailVo.getPassword();
                }
            }
        } else {
            pwdKey = deviceDetailVo.getDeviceNo();
        }
        // The session object is static and shared. connect replaces it, and onDestroy stops it and
        // nulls it.
        P2PUtil.p2PTool = new BelveTecP2PTool(uid, defaultUser, pwd, deviceName);
        P2PUtil.p2PTool.setPlayBack(false);
        P2PUtil.p2PTool.setClientP2pListener(p2pListener);
        P2PUtil.p2PTool.setUpdatePwdCallBack(updatePwdCallBack);
        // 启动P2P服务
        P2PUtil.p2PTool.Start();
        inflater = LayoutInflater.from(this);


        // Type 1 devices have no rotation control, so that button is hidden.
        if (deviceDetailVo.getType() == 1) {//录音
            iv_rotate.setVisibility(View.GONE);
        }
        refreshDeviceInfo();

        // Handles taps on the video. A release within 10 px of the press on both axes counts as a
        // tap; in landscape a tap toggles the overlay controls and restarts the three-second hide
        // timer. Returning false leaves the events to the view's other handling.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            float mActionDownX;
            float mActionDownY;
            float mActionUpX;
            float mActionUpY;
            Boolean isMove = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.d("点击坐标","x---->"+event.getX()+"y---->"+event.getY());
                        mActionDownX=event.getX();
                        mActionDownY=event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release less than 100 ms after the last accepted one is ignored
                        // entirely, including the movement check and the reset of isMove.
                        if (System.currentTimeMillis() - fullBtnTimeLast > 100) {
                            fullBtnTimeLast = System.currentTimeMillis();

                            mActionUpX=event.getX();
                            mActionUpY=event.getY();
                            // For example, a press at (100,100) and a release at (105,108) is a
                            // tap; a release at (115,100) is a move and does nothing.
                            if (mActionUpX > mActionDownX+10
                                    || mActionUpX < mActionDownX-10
                                    ||mActionUpY > mActionDownY+10
                                    || mActionUpY<mActionDownY-10) {
                                isMove = true;
                            }
                            Log.d("松手坐标","x---->"+event.getX()+"y---->"+event.getY());
                            if (!isMove) {
                                if (viewMode == MODE_LANDSPACE) {
                                    if (rly_hp_control.getVisibility() == View.VISIBLE) {
                                        hideVideoControl();
                                    } else {
                                        // The show animations slide the center panel up from one
                                        // own-height below, the top bar in from the right and the
                                        // left panel in from the left, each over 350 ms.
                                        TranslateAnimation animation_hp_center=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0);
                                        animation_hp_center.setDuration(350);
                                        TranslateAnimation animation_hp=new TranslateAnimation(Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
                                        animation_hp.setDuration(350);
                                        TranslateAnimation animation_left=new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
                                        animation_left.setDuration(350);
                                        rly_hp_control.startAnimation(animation_hp);
                                        rly_hp_control.setVisibility(View.VISIBLE);
                                        rly_hp_left_control.startAnimation(animation_left);
                                        rly_hp_left_control.setVisibility(View.VISIBLE);
                                        rly_hp_center_control.startAnimation(animation_hp_center);
                                        rly_hp_center_control.setVisibility(View.VISIBLE);
                                    }
                                    // Runs after both branches, so the next automatic hide always
                                    // comes three seconds after the latest tap.
                                    hideControl.resetHideTimer();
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


    }

    /**
     * Feeds one encoded frame to the decoder and renders whatever output is ready. The input side
     * waits up to 100 microseconds for a free buffer; if none is free, the frame is not queued and
     * false is returned so VideoThread retries it. The output side drains with a zero timeout
     * until nothing is ready. Presentation time is always 0.
     */
    public boolean onFrame(byte[] frame, int offset, int length) {

        // The older array API is used, and the dequeued index selects the buffer from that array.
        ByteBuffer[] inputBuffers = mCodec.getInputBuffers();
        int inputBufferIndex = mCodec.dequeueInputBuffer(100);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(frame, offset, length);
            mCodec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
        }


        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 100);
        do {
            if (outputBufferIndex >= 0) {

                // Buffers that hold data are rendered to the surface; empty ones are only returned
                // to the decoder.
                mCodec.releaseOutputBuffer(outputBufferIndex, bufferInfo.size != 0);
                outputBufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
            } else {
                break;
            }
        } while (true);

        return inputBufferIndex >= 0;
    }


    /**
     * 刷新设备参数
     */
    private void refreshDeviceInfo() {
        // Fills the signal and title texts from the cached device detail. Each is set only when
        // its source value is non-empty, and the null checks cover calls made before the views are
        // bound.
        if (deviceDetailVo != null) {
            if (!StringUtil.isEmpty(deviceDetailVo.getQuality())) {
                if (tv_device_signal != null) {
                    tv_device_signal.setText(String.format(getString(R.string.str_device_rssi), StrUtil.nullToStr(deviceDetailVo.getQuality()), StrUtil.nullToStr(deviceDetailVo.getRssi())));
                }
                if (tv_device_signal1 != null) {
                    tv_device_signal1.setText(String.format(getString(R.string.str_device_rssi), StrUtil.nullToStr(deviceDetailVo.getQuality()), StrUtil.nullToStr(deviceDetailVo.getRssi())));
                }
            }
        }
        if (deviceDetailVo != null) {
            if (!StringUtil.isEmpty(deviceDetailVo.getDeviceName())) {
                if (tvTitle != null) {
                    tvTitle.setText(deviceDetailVo.getDeviceName());
                }
            }
        }
    }

    /**
     * Stores a newly set password on the server; it is reached from updatePwdCallBack after the
     * device accepted the change. On code 200 the password goes into the detail, the live
     * session's credentials and the cache, and playback is requested. Other codes leave the
     * progress bar showing. Network errors only hide the bar.
     */
    private void submit(final String pwd) {
        wVideoProgressBar.setVisibility(View.VISIBLE);
        // The TypeToken tells HttpUtil to parse the reply into a BaseVo.
        Type bean = new TypeToken<BaseVo>() {
        }.getType();

        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("password", pwd);
        requestDataBase.put("deviceNo", deviceVo.getDeviceNo());

        HttpUtil.getInstance().post("https://api.camera-service.example/api/device/update", requestDataBase, bean, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object data) {
                BaseVo baseVo = (BaseVo) data;
                if (200 == baseVo.getCode()) {
                    deviceDetailVo.setPassword(pwd);
                    P2PUtil.p2PTool.ModifConfig(P2PUtil.p2PTool.getUid(), P2PUtil.p2PTool.getUser(), pwd);
                    requsePlayVideo();
                    DataUtil.getInstance().addDeviceCache(VideoPlayActivity.this,pwdKey,pwd);
                }

            }

            @Override
            public void onError(String s, Exception e) {
                wVideoProgressBar.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Binds every view and sizes the video area for viewMode. It runs again after each rotation
     * through init, so every listener and the stored speaker-state message are set up again each
     * time.
     */
    @SuppressLint({"WrongViewCast", "ClickableViewAccessibility"})
    @Override
    public void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.str_ai_camera));

        TextView tvLeft = (TextView) findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);

        ImageView ivRight = (ImageView) findView(R.id.iv_right);
        ivRight.setImageResource(R.mipmap.ic_camera_setting);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(onClickListener);

        tv_device_signal = (TextView) findView(R.id.tv_device_signal);
        tv_device_signal1 = (TextView) findView(R.id.tv_device_signal1);
        wViewLine = findView(R.id.view_line);
        wLyTvDeviceSignal=(LinearLayout) findView(R.id.ly_tv_device_signal);
        wTvNetworkMode=(TextView)findViewById(R.id.tv_network_mode);


        ivStart = (ImageView) findView(R.id.iv_start);
        ivStart.setOnClickListener(onClickListener);
        iv_rotate = (ImageView) findView(R.id.iv_rotate);
        iv_rotate.setOnClickListener(onClickListener);
        iv_hp_start = (ImageView) findView(R.id.iv_hp_start);
        iv_hp_start.setOnClickListener(onClickListener);
        tvRecordTime = (TextView) findView(R.id.tv_record_time);
        app_video_finish = (ImageView) findView(R.id.app_video_finish);
        app_video_finish.setOnClickListener(onClickListener);

        rlyTop = (RelativeLayout) findViewById(R.id.top_rll);
        rly_hp_control = (RelativeLayout) findViewById(R.id.rly_hp_control);
        rly_hp_left_control = (RelativeLayout) findViewById(R.id.rly_hp_left_control);
        tvResolution = (TextView) findViewById(R.id.tv_resolution);
        tvResolution.setOnClickListener(onClickListener);
        rly_bottom = (RelativeLayout) findViewById(R.id.rly_bottom);
        tv_hp_resolution = (TextView) findViewById(R.id.tv_hp_resolution);
        tv_hp_resolution.setOnClickListener(onClickListener);
        rly_hp_center_control = (RelativeLayout) findViewById(R.id.rly_hp_center_control);

        llyResolution = (LinearLayout) findViewById(R.id.lly_resolution);
        lly_hp_resolution = (LinearLayout) findViewById(R.id.lly_hp_resolution);
        tvResolutionSuper = (TextView) findViewById(R.id.tv_resolution_super);
        tvResolutionSuper.setOnClickListener(onClickListener);
        tvResolutionHigh = (TextView) findViewById(R.id.tv_resolution_high);
        tvResolutionHigh.setOnClickListener(onClickListener);
        tvResolutionStandard = (TextView) findViewById(R.id.tv_resolution_standard);
        tvResolutionStandard.setOnClickListener(onClickListener);
        tv_hp_resolution_super = (TextView) findViewById(R.id.tv_hp_resolution_super);
        tv_hp_resolution_super.setOnClickListener(onClickListener);
        tv_hp_resolution_high = (TextView) findViewById(R.id.tv_hp_resolution_high);
        tv_hp_resolution_high.setOnClickListener(onClickListener);
        tv_hp_resolution_standard = (TextView) findViewById(R.id.tv_hp_resolution_standard);
        tv_hp_resolution_standard.setOnClickListener(onClickListener);


        surfaceView = (CustomSurfaceView) findViewById(R.id.surfaceView);
        wVideoProgressBar = (ProgressBar) findViewById(R.id.video_progress_bar);
        wQuickScreenshot = (ImageView) findViewById(R.id.quick_screenshot);
        wQuickScreenshot.setOnClickListener(onClickListener);

        // The talk animation starts running here but stays hidden until push-to-talk is pressed;
        // onStop hides it.
        wImVioceAnimation=(ImageView) findViewById(R.id.im_vioce_animation);
        wImVioceAnimation.setBackgroundResource(R.drawable.vioce_animation);
        AnimationDrawable animationDrawable=(AnimationDrawable)wImVioceAnimation.getBackground();
        animationDrawable.start();

        wRlDeviceOfflineCoverLayer=(RelativeLayout) findViewById(R.id.rl_device_Offline_cover_layer);
        wTvDeviceOfflineContext=(TextView) findViewById(R.id.tv_device_Offline_context);
        wTvDeviceReconnect=(TextView) findViewById(R.id.tv_device_reconnect);
        wTvDeviceReconnect.setOnClickListener(onClickListener);

        surfaceHolder = surfaceView.getHolder();
        // Ties the decoder's lifetime to the surface: creation arms initialization, and
        // destruction stops and releases the decoder.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Only arms initialization; the decoder itself is built from the next first frame.
                isInitMediaCodec = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Log.d("format----->", format + "");
                Log.d("width----->", width + "");
                Log.d("height----->", height + "");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Any exception is ignored, including the case where no decoder was ever created.
                try {
                    mCodec.stop();
                    mCodec.release();
                } catch (Exception e) {
                }
            }
        });
        ivZoom = (ImageView) findViewById(R.id.iv_zoom);
        ivZoom.setOnClickListener(onClickListener);

        tvSound = (ImageView) findViewById(R.id.iv_sound);
        tvSound.setOnClickListener(onClickListener);
        iv_hp_sound = (ImageView) findViewById(R.id.iv_hp_sound);
        iv_hp_sound.setOnClickListener(onClickListener);
        // Replays the stored speaker preference through message 200 or 201 after 100 ms, so the
        // icons match it.
        if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(this))) {
            handlerUtil.sendEmptyMessageDelayed(200, 100);
        } else {
            handlerUtil.sendEmptyMessageDelayed(201, 100);
        }

        tvSnapshot = (ImageView) findViewById(R.id.iv_snapshot);
        tvSnapshot.setOnClickListener(onClickListener);
        iv_hp_snapshot = (ImageView) findViewById(R.id.iv_hp_snapshot);
        iv_hp_snapshot.setOnClickListener(onClickListener);

        tvRecord = (ImageView) findViewById(R.id.iv_record);
        tvRecord.setOnClickListener(onClickListener);
        iv_hp_record = (ImageView) findViewById(R.id.iv_hp_record);
        iv_hp_record.setOnClickListener(onClickListener);

        tvAlarm = (ImageView) findViewById(R.id.iv_alarm);
        tvAlarm.setOnClickListener(onClickListener);

        tvVideo = (ImageView) findViewById(R.id.iv_video);
        tvVideo.setOnClickListener(onClickListener);

        btVoice = (Button) findViewById(R.id.bt_voice);
        btVoice.setOnTouchListener(onTouchListener);
        tv_hp_voice = (TextView) findViewById(R.id.tv_hp_voice);
        tv_hp_voice.setOnTouchListener(onTouchListener);
        rly_cz = (LinearLayout) findViewById(R.id.rly_cz);
        ly_voice = (LinearLayout) findViewById(R.id.ly_voice);
        rly_video = (RelativeLayout) findViewById(R.id.rly_video);

        // Portrait: the bottom controls and title bar show, the landscape overlays hide and their
        // timer stops. The video box is full width and width/1.8 tall; for example, 1080 wide
        // gives 600.
        if (viewMode == MODE_PORTRAIT) {
            surfaceView.getLayoutParams().height = screenWidth;
            wQuickScreenshot.getLayoutParams().height = screenWidth;
            rly_video.getLayoutParams().height = (int) (screenWidth / 1.8);
            // height and width hold the size saved at the end of the previous call, and are 0 on
            // the first call.
            if (height > 0) {
                surfaceView.getLayoutParams().height = height;
                wQuickScreenshot.getLayoutParams().height = height;
                surfaceView.getLayoutParams().width = width;
                wQuickScreenshot.getLayoutParams().width = width;
            }
            rly_bottom.setVisibility(View.VISIBLE);
            rlyTop.setVisibility(View.VISIBLE);
            rly_cz.setVisibility(View.VISIBLE);
            ly_voice.setVisibility(View.VISIBLE);

            ivZoom.setSelected(false);
            rly_hp_left_control.setVisibility(View.GONE);
            rly_hp_control.setVisibility(View.GONE);
            lly_hp_resolution.setVisibility(View.GONE);
            rly_hp_center_control.setVisibility(View.GONE);
            hideControl.endHideTimer();
            surfaceView.setFatherW_H(screenWidth, (int) (screenWidth / 1.8));
        } else {
            surfaceView.getLayoutParams().width = screenHeight;
            wQuickScreenshot.getLayoutParams().width = screenHeight;
            surfaceView.getLayoutParams().height = screenWidth;
            wQuickScreenshot.getLayoutParams().height = screenWidth;
            rly_video.getLayoutParams().height = screenWidth;
            rly_bottom.setVisibility(View.GONE);
            rlyTop.setVisibility(View.GONE);
            rly_cz.setVisibility(View.GONE);
            ly_voice.setVisibility(View.GONE);

            ivZoom.setSelected(true);
            llyResolution.setVisibility(View.GONE);
            hideControl.startHideTimer();
            surfaceView.setFatherW_H(screenHeight, screenWidth);
        }
        // The final portrait size overrides the square size set above and is saved in height and
        // width for the next call.
        if (viewMode == MODE_PORTRAIT) {
            height = (int) (screenWidth / 1.8);
            width = screenWidth;
            surfaceView.getLayoutParams().height = height;
            wQuickScreenshot.getLayoutParams().height = height;
            surfaceView.getLayoutParams().width = width;
            wQuickScreenshot.getLayoutParams().width = width;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewMode = MODE_LANDSPACE;
            wViewLine.setVisibility(View.GONE);
            wLyTvDeviceSignal.setVisibility(View.GONE);
            tv_device_signal1.setVisibility(View.VISIBLE);
        } else {
            viewMode = MODE_PORTRAIT;
            wViewLine.setVisibility(View.VISIBLE);
            wLyTvDeviceSignal.setVisibility(View.VISIBLE);
            tv_device_signal1.setVisibility(View.GONE);
        }
        init();
    }

    private void init() {
        // Full screen is requested only in landscape, and the flag is cleared in portrait so the
        // status bar returns. The views are then bound again and setLanguage is applied.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(params);
        initView();
        setLanguage();
    }

    /**
     * Hides the landscape overlay controls three seconds after the last start or reset;
     * endHideTimer cancels the hide. startHideTimer and resetHideTimer do exactly the same thing.
     */
    public class HideControl {
        private static final int MSG_HIDE = 1;


        public void startHideTimer() {
            mHideHandler.removeCallbacks(hideRunable);
            mHideHandler.postDelayed(hideRunable, 3000);
        }

        public void endHideTimer() {
            mHideHandler.removeCallbacks(hideRunable);
        }

        public void resetHideTimer() {
            mHideHandler.removeCallbacks(hideRunable);
            mHideHandler.postDelayed(hideRunable, 3000);
        }

        /**
         * Hides by sending MSG_HIDE through the handler rather than calling hideVideoControl
         * directly.
         */
        private Runnable hideRunable = new Runnable() {
            @Override
            public void run() {
                mHideHandler.obtainMessage(MSG_HIDE).sendToTarget();
            }
        };

        /**
         * Created as a field while the activity is constructed, so it uses the looper of the main
         * thread that constructs the activity.
         */
        public class HideHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_HIDE:
                        hideVideoControl();
                        break;
                    default:
                        break;
                }
            }
        }

        private HideHandler mHideHandler = new HideHandler();

    }

    HideControl hideControl = new HideControl();

    /**
     * Slides the top bar out to the right, the left panel out to the left and the center panel
     * down, each by its own size over 350 ms. Visibility is set to GONE right after each animation
     * starts, so the slide is drawn and the view ends up hidden.
     */
    private void hideVideoControl() {


        TranslateAnimation animation_bottom=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1);
        animation_bottom.setDuration(350);
        TranslateAnimation animation_top=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
        animation_top.setDuration(350);
        TranslateAnimation animation_left=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,-1, Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0);
        animation_left.setDuration(350);
        rly_hp_control.startAnimation(animation_top);
        rly_hp_control.setVisibility(View.GONE);
        rly_hp_left_control.startAnimation(animation_left);
        rly_hp_left_control.setVisibility(View.GONE);
        rly_hp_center_control.startAnimation(animation_bottom);
        rly_hp_center_control.setVisibility(View.GONE);
    }


    /**
     * Brings the record label and icons into line after StopVideo resets the flags. With sound off
     * the sound icon is selected, which matches what message 201 does.
     */
    private void initViewStatus() {
        if (isRecordShow) {
            tvRecordTime.setVisibility(View.VISIBLE);
        } else {
            tvRecordTime.setVisibility(View.GONE);
            tvRecord.setSelected(false);
        }
        if (!isSoundShow) {
            tvSound.setSelected(true);
        }

    }

    //stop
    public void StopAll() {

        // Stops the stream on a pool thread, then sleeps 500 ms on the calling thread before
        // finishing, which gives the stop that long to begin.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (videoTool != null) {
                    videoTool.StopAll();
                }
            }
        });
        SystemClock.sleep(500);
        finish();
    }

    /**
     * Called from onPause. A recording in progress is stopped, saved and scanned first. A paused
     * decoder thread is resumed so it is not left waiting. Then every flag is reset, and the
     * stream is stopped on a pool thread, which also clears queued frames and sets isFist so the
     * next play builds the decoder again.
     */
    public void StopVideo() {

        if (isRecordShow) {
            stopRecording();
            saveVideoRec(videoFileName);
            if (null != strPath) {
                scanFile(this, strPath);
            }
            ToastUtil.showToast(this, R.string.str_video_recording_success_tips);
        }
        if (ivStart.isSelected()) {
            videoThrea.resumeThread();
        }
        isTalkShow = false;
        isRecordShow = false;
        isSoundShow = false;
        playMark = false;
        initViewStatus();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (videoTool != null) {
                    videoBufs.clear();
                    isFist = Boolean.TRUE;
                    videoTool.StopAll();
                }
            }
        });
    }

    /**
     * Toggles the resolution menu that belongs to the current mode: the inline menu in portrait,
     * the overlay menu in landscape.
     */
    public void showResolution() {

        if (viewMode == MODE_PORTRAIT) {
            if (llyResolution.getVisibility() == View.VISIBLE) {
                llyResolution.setVisibility(View.GONE);
            } else {
                llyResolution.setVisibility(View.VISIBLE);
            }
        } else {

            if (lly_hp_resolution.getVisibility() == View.VISIBLE) {
                lly_hp_resolution.setVisibility(View.GONE);
            } else {
                lly_hp_resolution.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In landscape, back returns to portrait instead of leaving; in portrait it stops everything
     * and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (viewMode == MODE_LANDSPACE) {
            zoom();
        } else {
            StopAll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //当触屏事件发生时
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Drops stale frames. On return from the background, the existing tool requests the stream
     * again and the pause icon is reset. On first start videoTool is still null, so playback waits
     * for p2pListener instead.
     */
    @Override
    protected void onResume() {
        if (videoBufs != null) {
            videoBufs.clear();
        }

        if (videoTool != null) {
            wVideoProgressBar.setVisibility(View.VISIBLE);
            requsePlayVideo();
            ivStart.setSelected(Boolean.FALSE);
        }
        super.onResume();
    }

    /**
     * Stops playback unless onDestroy has already set isExit.
     */
    @Override
    public void onPause() {

        if (!isExit) {
            StopVideo();
        }
        super.onPause();
    }

    /**
     * The listener is detached before Stop so that later state callbacks no longer reach this
     * activity, and nulling the static stops other code from using the closed session. Setting
     * isExit ends VideoThread's loop.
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

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Hides the talk animation so it is not visible when the screen returns.
     */
    @Override
    public void onStop() {
        wImVioceAnimation.setVisibility(View.GONE);
        super.onStop();
    }

    /**
     * Builds the decoder on the first accepted frame after a surface appears. A leading header
     * byte of 'P' selects HEVC and 'N' selects H.264, and each also sets the codec value
     * LocalRecording uses. The size is video_width by video_height from the stream-control reply.
     * If configuration throws, the gate stays set, so a later first frame tries again.
     */
    private void initMediaCodec(byte[] frameHead) {
        if (isInitMediaCodec) {
            if (frameHead.length > 0) {
                if (frameHead[0] == 'P') {
                    //hevc
                    mimeType = MIME_TYPE_H265;
                    mRecvVideoCodec = 80;
                } else if (frameHead[0] == 'N') {
                    //h264
                    mimeType = MIME_TYPE_H264;
                    mRecvVideoCodec = 78;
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
     * Starts the stream; without a tool it shows the connect-failure alert. Otherwise a pool
     * thread asks the device for its current sharpness, and the reply enables the controls, sets
     * the decoder size and labels, resets the queue and decoder flag, and starts playback. A
     * playback failure closes the screen through 1001. Success hides the progress bar, turns on
     * audio listening and applies the stored speaker preference.
     */
    private void requsePlayVideo() {

        if(!isFinishing()){
            wVideoProgressBar.setVisibility(View.VISIBLE);
        }
        if (videoTool == null) {
            showAlertDialog(R.string.str_connect_failure);
            return;
        }

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.p2PTool != null) {
                    P2PUtil.p2PTool.GetIPNCStreamCtrl(new GetVideoSharpnessCallBack() {
                        @Override
                        public void getVideoSharpnessCallBack(final int result, final int sharpness) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvSnapshot.setEnabled(true);
                                    tvRecord.setEnabled(true);
                                    ivStart.setEnabled(true);
                                    tvResolution.setEnabled(true);
                                    ivZoom.setEnabled(true);
                                }
                            });
                            // A negative reply still leaves the controls enabled but starts
                            // nothing.
                            if (result < 0) {
                                return;
                            }
                            setVideoWidthAndHeight(sharpness);
                            videoBufs.clear();
                            isFist = true;
                            boolean play_ret = videoTool.playVieo(P2PUtil.p2PTool.getAvIndex(), P2PUtil.p2PTool.getSid(), "", 0, P2PUtil.p2PTool.getUid());
                            if (play_ret == false) {
                                handlerUtil.sendEmptyMessage(1001);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wVideoProgressBar.setVisibility(View.GONE);
                                    }
                                });
                                playMark = true;
                                // StopVideo leaves isSoundShow false, so calling sound() here
                                // flips it to true and starts listening to device audio.
                                sound();
                                if (!StringUtil.isEmpty(DataUtil.getInstance().getVideoSound(VideoPlayActivity.this))) {
                                    openSpeaker();
                                } else {
                                    closedSpeaker();
                                }

                                //校对设备时间
                                if(deviceDetailVo.isAp()) {
                                    try{
                                        TimeZone tz = TimeZone.getDefault();
                                        long tzOffset = tz.getOffset(System.currentTimeMillis()) / 1000;
                                        int TimeZone = (int) (tzOffset / 3600);
                                        Date dt2 = Calendar.getInstance().getTime();
                                        long s = dt2.getTime() / 1000;
                                        setTimeReq(s, TimeZone);
                                    } catch (NumberFormatException e) {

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
     * Maps sharpness to the decoder size: 1 gives 1280x720, 3 gives 640x480, and anything else,
     * including 5, gives 352x240. The labels are updated on the UI thread.
     */
    public void setVideoWidthAndHeight(final int sharpness){
        if(sharpness == 1) {
            video_width = 1280;
            video_height = 720;
        } else if(sharpness == 3) {
            video_width = 640;
            video_height = 480;
        } else {
            video_width = 352;
            video_height = 240;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResolution(sharpness);
            }
        });
    }


    /**
     * Flips isSoundShow and starts or stops device audio listening. Talk is stopped first when
     * sound is off and talk is open. Both branches do the same thing whether or not recording is
     * running.
     */
    private void sound() {
        if (videoTool == null) {
            return;
        }
        if (playMark == false) {
            return;
        }
        if (!isSoundShow && isTalkShow) {
            stopTalk();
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
     * Speaker button handler: flips the speaker state and updates the tool and icons through
     * openSpeaker or closedSpeaker.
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
     * The icons change through message 200 after 100 ms, so this can be called from the pool
     * thread in requsePlayVideo.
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
     * Toggles talk. Opening it saves the speaker state in isOldSoundShow and mutes the speaker;
     * closing it restores the saved state.
     */
    private void voice() {
        if (videoTool == null) {
            return;
        }
        if (playMark == false) {
            return;
        }
        isTalkShow = !isTalkShow;
        if (isTalkShow) {
            startTalk();
            //对讲后，记录当前是否在播放，结束对讲后恢复原有播放状态
            isOldSoundShow = isSoundShow;
            if (isSoundShow) {
                closedSpeaker();
            }
        } else {
            stopTalk();
            if (isOldSoundShow) {
                openSpeaker();
            } else {
                closedSpeaker();
            }
        }
    }

    /**
     * File name and full path of the current or most recent recording, set when recording starts
     * and read when it stops.
     */
    String videoFileName;
    String strPath;

    /**
     * Toggles local recording. Stopping less than 5 units after the start is refused; for example,
     * starting at 100 and stopping at 103 gives 3 and a toast. Starting creates the folder, names
     * the file after the current millis and starts LocalRecording on a pool thread, and success
     * sends 1005. Stopping saves the row, ends the recording and animates a thumbnail with type 1,
     * so tapping it opens this video.
     */
    private void record() {

        if (videoTool == null) {
            return;
        }
        if (playMark == false) {
            return;
        }
        int recordTime = videoTime - startTime;
        if (isRecordShow && recordTime < 5) {
            ToastUtil.showToast(VideoPlayActivity.this, getString(R.string.srt_device_video_record));
            return;
        }
        isRecordShow = !isRecordShow;
        if (isRecordShow) {
            isRecordVideoFirst = false;
            isRecordShow = true;
            // Recordings go under Config.RECORD_FILE_PATH, then the device uid, then Record.
            galleryPath = Config.RECORD_FILE_PATH
                    + File.separator + P2PUtil.p2PTool.getUid()
                    + File.separator + "Record" + File.separator;
            File file = new File(galleryPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            Log.e(TAG, galleryPath);
            videoFileName = String.valueOf(System.currentTimeMillis()) + ".mp4";
            strPath = galleryPath + videoFileName;
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (startRecording(strPath, true)) {
                        handlerUtil.sendEmptyMessageDelayed(1005, 100);
                    }
                }
            });
        } else {
            isRecordShow = false;
            isRecordShow = false;
            tvRecordTime.setVisibility(View.GONE);
            if (strPath != null) {
                scanFile(this, strPath);
            }
            ToastUtil.showToast(VideoPlayActivity.this, R.string.str_video_recording_success_tips);
            try {
                saveVideoRec(videoFileName);
                stopRecording();
                videoInfo = new VideoInfo();
                videoInfo.setPath(strPath);
                videoInfo.setFileName(videoFileName);
                videoInfo.setDeviceUuid(P2PUtil.p2PTool.getUid());
                Bitmap bitmap = getVideoThumb(strPath, recordTime);
                wQuickScreenshot.setImageBitmap(bitmap);
                QuickScreenshotZoomOutAnimator(wQuickScreenshot, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Both record icons flip on every call that gets past the guards, including a start whose
        // recording later fails on the pool thread.
        tvRecord.setSelected(tvRecord.isSelected() ? false : true);
        iv_hp_record.setSelected(iv_hp_record.isSelected() ? false : true);

    }

    //录制本地视频
    private LocalRecording mLocalRecording = new LocalRecording();
    /**
     * Codec value set by initMediaCodec (80 for HEVC, 78 for H.264) and passed to LocalRecording;
     * it stays 0 until a first-frame header has been seen.
     */
    private int mRecvVideoCodec = 0;
    /**
     * Starts writing a file at path for the codec seen so far.
     */
    public boolean startRecording(String path, boolean istreamSave) {
        return mLocalRecording.startRecording(mRecvVideoCodec,path,istreamSave);
    }
    public boolean stopRecording() {
        return mLocalRecording.stopRecording();
    }

    /**
     * Broadcasts a media scan request for the file so that media apps can index it.
     */
    private static void scanFile(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri contentUri = Uri.fromFile(file);
        scanIntent.setData(contentUri);
        context.sendBroadcast(scanIntent);
    }
    /**
     * Inserts the recording row: path, device uid, current time, file name, length as videoTime
     * minus startTime, and a thumbnail path made from galleryPath and the current millis. Then it
     * clears startTime and removes pending timer ticks. It must run before the next recording
     * changes galleryPath and strPath.
     */
    public void saveVideoRec(String fileName) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String dateTime = simpleDateFormat.format(new Date());
        String now = System.currentTimeMillis() + "";
        String imgName = now + ".jpg";
        String imageFilePath = galleryPath + imgName;
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.path = this.strPath;
        videoInfo.deviceUuid = P2PUtil.p2PTool.getUid();
        videoInfo.dateTime = dateTime;
        videoInfo.fileName = fileName;
        videoInfo.duration = videoTime - startTime;
        videoInfo.imageFilePath = imageFilePath;
        Log.e("录像时长:", String.valueOf(videoTime - startTime));
        VideoRecordingTableImpl videoRecordingTable = new VideoRecordingTableImpl(this);
        videoRecordingTable.insertVideo(videoInfo);
        startTime = 0;
        handlerUtil.removeMessages(MSG_RECORD_TIMER);
    }

    /**
     * Pending three-second timer that hides the preview thumbnail; snapshot cancels it to reset
     * the preview.
     */
    private CountDownTimer countDownTimer;
  /**
   * Created on the first shutter sound and reused for later ones.
   */
  MediaPlayer shootMP=null;
    private void snapshot() {
        // Captures a frame into Config.RECORD_FILE_PATH, uid, Snapshot, named after the current
        // millis. Calls less than 1 s apart are dropped. The icon stays selected for 500 ms, and
        // during that time the click handler ignores snapshot taps. The result is handled on the
        // main thread: success stores a row, plays the shutter, shows the image as a type 0
        // thumbnail and shows a toast.
        if (videoTool == null) {
            return;
        }
        if (playMark == false) {
            return;
        }
        if (System.currentTimeMillis() - snapShotTimeLast < 1000) {
            return;
        }
        // Any earlier thumbnail is hidden and returned to full size before the new capture.
        wQuickScreenshot.setVisibility(View.GONE);
        if (countDownTimer != null) {
            QuickScreenshotZoomAnimator(wQuickScreenshot);
            countDownTimer.cancel();
            countDownTimer = null;
        }
        tvSnapshot.setSelected(tvSnapshot.isSelected() ? false : true);
        snapShotTimeLast = System.currentTimeMillis();

        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                String galleryPath = Config.RECORD_FILE_PATH
                        + File.separator + P2PUtil.p2PTool.getUid()
                        + File.separator + "Snapshot" + File.separator;
                String imgName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                if (null != videoTool) {
                    videoTool.Screenshots(galleryPath, imgName, new ScreenshotsCallBack() {
                        @Override
                        public void screenshotsCallBack(final boolean result, final String filePath, final String imgName) {
                            handlerUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (result) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                                        String dateTime = simpleDateFormat.format(new Date());
                                        SnapshotInfo snapshotInfo = new SnapshotInfo();
                                        snapshotInfo.path = filePath;
                                        snapshotInfo.uid = P2PUtil.p2PTool.getUid();
                                        snapshotInfo.dateTime = dateTime;
                                        snapshotInfo.fileName = imgName;
                                        SnapshotTableImpl snapshotTable = new SnapshotTableImpl(VideoPlayActivity.this);
                                        snapshotTable.insertSnapshot(snapshotInfo);
                                        shootSound();
                                        // The preview is loaded straight from the saved file, with
                                        // disk caching off and a transparent placeholder.
                                        Glide.with(VideoPlayActivity.this).setDefaultRequestOptions(new RequestOptions()
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .error(R.color.transparent)
                                                .placeholder(R.color.transparent))
                                                .load("file://" + filePath)
                                                .into(wQuickScreenshot);
                                        QuickScreenshotZoomOutAnimator(wQuickScreenshot, 0);
                                        // The list holds only the latest snapshot, and that is
                                        // what the thumbnail tap opens.
                                        snapshots = new ArrayList<>();
                                        Snapshot snapshot = new Snapshot();
                                        snapshot.setDateTime(dateTime);

                                        snapshot.setUid(P2PUtil.p2PTool.getUid());
                                        snapshot.setFileName(imgName);
                                        snapshot.setPath("file://" + filePath);
                                        snapshots.add(snapshot);
                                        ToastUtil.showToast(VideoPlayActivity.this, getString(R.string.str_device_videos_picture1));
                                    } else {
                                        ToastUtil.showToast(VideoPlayActivity.this, getString(R.string.str_device_videos_picture_error));
                                    }
                                }
                            });

                        }
                    });
                }
            }
        });
        handlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvSnapshot.setSelected(tvSnapshot.isSelected() ? false : true);
            }
        }, 500);
    }

    /**
     * 截图快门声音
     */
    public void shootSound() {
        // Plays the system camera click only when the notification stream volume is non-zero; any
        // failure is ignored.
        try {
            AudioManager meng = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (volume != 0) {
                if (null == shootMP)
                    shootMP = MediaPlayer.create(getApplication(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                if (shootMP != null) {
                    shootMP.start();
                }
            }
        } catch (Exception e) {

        }
    }

    private void message() {
        // Opens the motion-detection image list for this device.
        MotionDetectionAllImageActivity.start(this, deviceDetailVo, "2");
    }

    private void video() {
        // Opens the local recordings list for this device's uid.
        RecordLocalActivity.start(this, uid,"1", 0);
    }

    /**
     * Requests the opposite fixed orientation, which then stays locked until the next call.
     */
    private void zoom() {
        if (viewMode == MODE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Non-zero return codes from AudioListStart are reported through message 100.
     */
    private void startSound() {

        int ret = videoTool.AudioListStart();
        if (0 != ret) {
            Message message = Message.obtain();
            message.what = 100;
            message.arg1 = ret;
            handlerUtil.sendMessage(message);
        }

    }

    private void closeSound() {
        if (videoTool != null) {
            videoTool.AudioListStop();
        }

    }

    /**
     * Failures arrive later in the callback and are reported through message 100.
     */
    private void startTalk() {
        isTalkShow = true;
        videoTool.AudioTalkStart(new AudioTalkStartActionCallBack() {
            @Override
            public void startRet(int ret) {
                if (ret != 0) {//进行提示对讲打开失败！
                    Message message = Message.obtain();
                    message.what = 100;
                    message.arg1 = ret;
                    handlerUtil.sendMessage(message);
                }
            }
        });

    }

    private void stopTalk() {
        isTalkShow = false;
        videoTool.AudioTalkStop();
    }

    /**
     * 设置视频清晰度
     *
     * @param chn
     * @param sharpness 1，超清；3，高清；5，标清
     */
    private void SetIPNCStreamCtrl(int chn, byte sharpness) {
        // Sends the sharpness on a pool thread. The labels change only when the device replies 0,
        // so a rejected change keeps the old label.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.p2PTool != null)
                    P2PUtil.p2PTool.SetIPNCStreamCtrl(chn, sharpness, new SetVideoSharpnessCallBack() {
                        @Override
                        public void setVideoSharpnessCallBack(int result) {
                            if (result == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResolution(sharpness);
                                    }
                                });
                            }
                        }
                    });
            }
        });

    }

    /**
     * Highlights the matching item in both menus for 1, 3 or 5; any other value changes nothing.
     */
    private void setResolution(int sharpness) {
        switch (sharpness) {
            case 1:
                tvResolution.setText(R.string.str_resolution_super);
                tv_hp_resolution.setText(R.string.str_resolution_super);
                tvResolutionSuper.setSelected(true);
                tv_hp_resolution_super.setSelected(true);
                tvResolutionHigh.setSelected(false);
                tv_hp_resolution_high.setSelected(false);
                tvResolutionStandard.setSelected(false);
                tv_hp_resolution_standard.setSelected(false);
                break;
            case 3:
                tvResolution.setText(R.string.str_resolution_high);
                tv_hp_resolution.setText(R.string.str_resolution_high);
                tvResolutionSuper.setSelected(false);
                tv_hp_resolution_super.setSelected(false);
                tvResolutionHigh.setSelected(true);
                tv_hp_resolution_high.setSelected(true);
                tvResolutionStandard.setSelected(false);
                tv_hp_resolution_standard.setSelected(false);
                break;
            case 5:
                tvResolution.setText(R.string.str_resolution_standard);
                tv_hp_resolution.setText(R.string.str_resolution_standard);
                tvResolutionSuper.setSelected(false);
                tv_hp_resolution_super.setSelected(false);
                tvResolutionHigh.setSelected(false);
                tv_hp_resolution_high.setSelected(false);
                tvResolutionStandard.setSelected(true);
                tv_hp_resolution_standard.setSelected(true);
                break;
        }

    }

    /**
     * Each resolution setter closes both menus, then asks for channel 0 at its sharpness: 1, 3 or
     * 5.
     */
    public void setSuperResolution() {
        llyResolution.setVisibility(View.GONE);
        lly_hp_resolution.setVisibility(View.GONE);
        SetIPNCStreamCtrl(0, (byte) 1);
    }

    public void setHighResolution() {
        llyResolution.setVisibility(View.GONE);
        lly_hp_resolution.setVisibility(View.GONE);
        SetIPNCStreamCtrl(0, (byte) 3);
    }

    public void setStandardResolution() {
        llyResolution.setVisibility(View.GONE);
        lly_hp_resolution.setVisibility(View.GONE);
        SetIPNCStreamCtrl(0, (byte) 5);
    }

    /**
     * Request code 10 is matched in onActivityResult to take back the edited detail.
     */
    private void toCameraSettingActivity() {
        CameraSettingActivity.startActivityForResult(this, deviceDetailVo, 10);
    }

    private void toSoundSettingActivity() {
        SoundSettingActivity.start(this, deviceVo);
    }

    /**
     * Push-to-talk for both voice buttons: press opens talk, and release or cancel closes it. The
     * permission request runs on every event. Without playback or RECORD_AUDIO (a
     * checkSelfPermission result of -1 means denied), the event is not consumed. Otherwise
     * returning true keeps the rest of the gesture coming here.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            PermissionsUtils.getInstance().chekPermissions(VideoPlayActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionsResult, 999);
            if (playMark == false || ContextCompat.checkSelfPermission(VideoPlayActivity.this,
                    Manifest.permission.RECORD_AUDIO) == -1) {
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                voice();
                tv_hp_voice.setText(R.string.str_device_voice_up);
                hideControl.endHideTimer();
                wImVioceAnimation.setVisibility(View.VISIBLE);
                if (isSoundShow) {//正在播放
                    if (videoTool != null) {//对讲的时候，播放停止
                        videoTool.stopPlaySound();
                        handlerUtil.sendEmptyMessageDelayed(201, 100);
                    }
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                voice();
                tv_hp_voice.setText(R.string.str_device_voice_down);
                hideControl.startHideTimer();
                wImVioceAnimation.setVisibility(View.GONE);

                // After release, voice() has already restored the speaker state saved at press,
                // and this block applies the same state to the tool and icons again.
                if (isSoundShow) {//正在播放
                    if (videoTool != null) {
                        videoTool.startPlaySound();
                        handlerUtil.sendEmptyMessageDelayed(200, 100);
                    }
                } else {//不在播放
                    if (videoTool != null) {
                        videoTool.stopPlaySound();
                        handlerUtil.sendEmptyMessageDelayed(201, 100);
                    }
                }
            }
            return true;
        }
    };


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.iv_right:
                    // Type 1 opens sound settings and type 2 opens camera settings; other types do
                    // nothing.
                    switch (deviceVo.getType()) {
                        case 1:
                            toSoundSettingActivity();
                            break;
                        case 2:
                            toCameraSettingActivity();
                            break;
                    }
                    break;

                case R.id.iv_zoom:
                case R.id.app_video_finish:
                    zoom();
                    break;
                case R.id.iv_alarm:
                    // Alarm images need an account device; AP devices get a toast instead.
                    if (deviceDetailVo != null && !deviceDetailVo.isAp()) {
                        message();
                    } else {
                        ToastUtil.showToast(VideoPlayActivity.this, R.string.str_device_ap_tips);
                        return;
                    }
                    break;
                case R.id.iv_video:
                    video();
                    break;
                case R.id.tv_resolution:
                    showResolution();
                    break;
                case R.id.tv_hp_resolution:
                    showResolution();
                    hideControl.resetHideTimer();
                    break;
                case R.id.tv_resolution_super:
                case R.id.tv_hp_resolution_super:
                    setSuperResolution();
                    break;
                case R.id.tv_resolution_high:
                case R.id.tv_hp_resolution_high:
                    setHighResolution();
                    break;
                case R.id.tv_resolution_standard:
                case R.id.tv_hp_resolution_standard:
                    setStandardResolution();
                    break;
                case R.id.iv_record:
                case R.id.iv_hp_record:
                    record();
                    break;
                case R.id.iv_snapshot:
                case R.id.iv_hp_snapshot:
                    // A selected snapshot icon means a snapshot is inside its 500 ms lock or
                    // playback is paused.
                    if (tvSnapshot.isSelected()) {
                        return;
                    }
                    snapshot();
                    break;
                case R.id.iv_sound:
                case R.id.iv_hp_sound:
                    playSound();
                    break;
                case R.id.iv_start:
                case R.id.iv_hp_start:
                    // A selected start icon means paused. Resuming clears queued frames, wakes the
                    // thread and restores the speaker state saved at pause. Pausing stops new
                    // frames being queued, saves the speaker state and mutes.
                    if (ivStart.isSelected()) {
                        videoBufs.clear();
                        videoThrea.resumeThread();
                        ivStart.setSelected(Boolean.FALSE);
                        iv_hp_start.setSelected(Boolean.FALSE);
                        if(isOldSoundShow){
                            openSpeaker();
                        }else{
                            closedSpeaker();
                        }
                        tvSound.setEnabled(true);
                        iv_hp_sound.setEnabled(true);
                    } else {
                        videoThrea.pauseThread();
                        ivStart.setSelected(Boolean.TRUE);
                        iv_hp_start.setSelected(Boolean.TRUE);
                        isOldSoundShow=isSoundShow;
                        tvSound.setEnabled(false);
                        iv_hp_sound.setEnabled(false);
                        closedSpeaker();
                    }
                    // Each toggle flips the snapshot icon's selection and the record button's
                    // enabled state; the snapshot button is disabled while paused.
                    tvSnapshot.setSelected(tvSnapshot.isSelected() ? false : true);
                    tvSnapshot.setEnabled(ivStart.isSelected() ? false : true);
                    tvRecord.setEnabled(tvRecord.isEnabled() ? false : true);
                    break;
                case R.id.iv_rotate:
                    // Cycles 0, 1, 2, 3 and back to 0; for example, 3 becomes 4 and is wrapped to
                    // 0.
                    rotateMode ++ ;
                    rotateMode = rotateMode > 3 ? 0 : rotateMode;
                    setRotate(rotateMode);
                    break;
                case R.id.quick_screenshot:
                    // mSnapshotType comes from the last thumbnail: 1 opens the last recording and
                    // 0 opens the snapshot list.
                    if (mSnapshotType == 1) {
                        CloudCameraCloudVideoPlayActivity.start(VideoPlayActivity.this, videoInfo, getString(R.string.local_Video));
                    } else if (mSnapshotType == 0) {
                        SnapshotLocalActivity.start(VideoPlayActivity.this, snapshots, 0, 2, 16);
                    }
                    wQuickScreenshot.setVisibility(View.GONE);
                    break;
                // Starts the existing session again and hides the cover; p2pListener handles the
                // outcome.
                case R.id.tv_device_reconnect:
                    P2PUtil.p2PTool.Start();
                    wRlDeviceOfflineCoverLayer.setVisibility(View.GONE);
                    wVideoProgressBar.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };
    /**
     * Session state handler. Every call dismisses the loading dialog. For AP devices the current
     * Wi-Fi name must contain one of two fixed strings; otherwise a connect-failure alert is shown
     * and the state is ignored. State 2 means success, -6 asks for the password, and any other
     * value shows the offline cover with the code.
     */
    ClientP2pListener p2pListener = new ClientP2pListener() {
        @Override
        public void P2pState(String uid, int state) {
            DialogMaker.dismissProgressDialog();
            if (deviceDetailVo.isAp()) {
                String ssid = WifiAdaptiveUtil.getWifiName(VideoPlayActivity.this);
                Log.e("ssid", ssid);
                if (!(ssid.contains("AI-M2") || ssid.contains("AI-M3"))) {
                    try {
                        showAlertDialog(R.string.str_connect_failure);

                        return;
                    } catch (Exception e) {

                    }
                }
            }
            Message message = Message.obtain();
            switch (state) {
                //重新输入密码
                case -6:
                    message.what = 303;
                    handlerUtil.sendMessage(message);
                    reconnect();
                    break;
                //成功
                case 2:
                    message.what = 303;
                    handlerUtil.sendMessage(message);
                    // Each success attaches the video and status callbacks to a new tool and
                    // caches the password that worked.
                    videoTool = new VideoPlayTool(playVideoCallBack);
                    videoTool.setVideoPlayStatusCallBack(videoPlayStatusCallBack);
                    deviceDetailVo.setOnline(0);
                    DataUtil.getInstance().addDeviceCache(VideoPlayActivity.this,pwdKey,pwd);
                    //获取画面方向模式
                    GetVideoRotateMode();
                    // An admin of an account device still on the initial password must set a new
                    // one before playing; the flow continues in updatePwdCallBack and then submit.
                    if (!deviceDetailVo.isAp() &&"DEFAULT_DEVICE_PWD".equals(pwd) && isAdmin)
                    {
                        updatedefaultPwd();
                    } else {
                        requsePlayVideo();
                    }

                    break;
                //其他返回的错误，可根据handlerUtil提示
                default:
                    message.what = 302;
                    message.arg1 = state;
                    handlerUtil.sendMessage(message);
                    break;
            }
        }

    };

    /**
     * Packs the status values and the session's connection mode into JSON and hands it to the main
     * thread as message 301.
     */
    VideoPlayStatusCallBack videoPlayStatusCallBack = new VideoPlayStatusCallBack() {
        @Override
        public void getVideoStatus(int fps, int quality, int rssi, int battery) {
            try {
                if (P2PUtil.p2PTool != null) {
                    St_SInfo sSInfo = P2PUtil.p2PTool.checkSessionInfo();
                    //fps ,质量，信号强度，连接模式 0 P2P；1 Relay；2 LAN
                    JSONObject data = new JSONObject();
                    data.put("quality", quality);
                    data.put("rssi", rssi);
                    data.put("fps", fps);
                    data.put("model", sSInfo.Mode);
                    data.put("electricity", battery);

                    Message message = Message.obtain();
                    message.what = 301;
                    message.obj = data;
                    handlerUtil.sendMessage(message);
                }
            } catch (JSONException e) {

            }
        }
    };
    /**
     * Entry point for each frame from the tool. The last 4 header bytes give the stream time,
     * converted by Utils.vtolh and divided by 1000. While isFist is set, frames are dropped until
     * the fifth payload byte equals one of two fixed values, and that frame builds the decoder.
     * Each frame is copied for recording, key frames also go to the recorder's parser, and the
     * original is queued for decoding unless paused.
     */
    PlayVideoCallBack playVideoCallBack = new PlayVideoCallBack() {
        @Override
        public void playVideo(byte[] videoData, byte[] frameHead) {
            byte VDHead = frameHead[2];
            byte[] time = new byte[4];
            System.arraycopy(frameHead, frameHead.length - 4, time, 0, time.length);
            videoTime = Utils.vtolh(time) / 1000;
            if (isFist == Boolean.TRUE) {
                if (videoData[4] != 103 && videoData[4] != 0x40) {
                    return;
                }
                initMediaCodec(frameHead);
                isFist = false;
            }

            // The recorder gets its own copy of the frame data.
            byte[] videoTempBufs = new byte[videoData.length];
            System.arraycopy(videoData, 0, videoTempBufs, 0, videoTempBufs.length);
            AVFrameHead avFrameHead = new AVFrameHead(frameHead);
            if (avFrameHead.isIFrame()) {
                mLocalRecording.setParserBuffer(videoTempBufs);
            }

            if (isRecordShow) {
                try {
                    // Marks that video has passed since recording began, which allows playAudio to
                    // start recording audio.
                    if (!isRecordVideoFirst) {
                        isRecordVideoFirst = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取将画面写入
                if (mLocalRecording.isRecording()) {
                    mLocalRecording.recordVideoFrame(videoTempBufs, videoTempBufs.length, avFrameHead.isIFrame());
                }

            }

            try {
                // Frames that arrive while paused are dropped rather than queued.
                if (!videoThrea.pause) {
                    videoBufs.put(videoData);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


            // Held per callback object, so the audio format is set once for the activity instance.
            boolean isInitAudioEnvironment;

            // Audio here is used only for recording. The first call sets LocalRecording's audio
            // format from the tool's sample rate, 1 channel and 16 bits.
            @Override
            public void playAudio(byte[] audioData) {
                if (isInitAudioEnvironment == false) {
                    Log.e("isInitAudioEnvironment",String.valueOf(isInitAudioEnvironment));
                    mLocalRecording.setAudioEnvironment(videoTool.getSampleRate(), Audiochannels, Audiobitrate);
                    isInitAudioEnvironment = true;
                }

            //没有进行第一帧录制，是空的，不进行录制
            if (isRecordShow && isRecordVideoFirst) {
                // Audio that arrives before the first recorded video frame is skipped; each chunk
                // is written with a fixed 40 as the last argument.
                if (audioData != null) {
                    try {
                        mLocalRecording.recodeAudioFrame(audioData, audioData.length, 40);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Timeout and playback-failure notices are ignored here.
        @Override
        public void timeoutConnection() {

        }

        @Override
        public void playVideoFail() {

        }
    };

    /**
     * Forwards the permission result to PermissionsUtils, which routes it to permissionsResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Password prompt shown after state -6. The dialog cannot be cancelled, and its cancel button
     * closes the screen. The confirm listener is attached after show, so an empty entry keeps the
     * dialog open with a toast instead of dismissing it. A non-empty entry reconnects with the
     * trimmed text.
     */
    private void reconnect() {//查看pwd


        final View connect = inflater.inflate(R.layout.sound_info_input, null);
        final EditText etPwd = (EditText) connect.findViewById(R.id.et_pwd);
        etPwd.setHint(R.string.str_modify_pwd_tips);

        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.str_check_pwd).setView(connect).setPositiveButton(R.string.str_confirm, null).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }).create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(VideoPlayActivity.this, R.string.str_pwd_hint);
                    return;
                }
                connect(pwd.trim());
                dialog.dismiss();

            }
        });
    }

    /**
     * Forces a new password. Both fields must match, must not equal one fixed easy value, and must
     * be 6 to 12 characters after trimming; for example, 5 characters are rejected. Confirm sends
     * the old cached password and the new one to the device on a pool thread, and the result
     * returns through updatePwdCallBack. Cancel or back closes the screen.
     */
    private void updatedefaultPwd() {

        final View connect = inflater.inflate(R.layout.camera_info_input, null);
        final EditText etPwd1 = (EditText) connect.findViewById(R.id.et_pwd_1);
        final EditText etPwd2 = (EditText) connect.findViewById(R.id.et_pwd_2);

        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.str_set_pwd).setView(connect).setPositiveButton(R.string.str_confirm, null).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = etPwd1.getText().toString().trim();
                String strPwd2 = etPwd2.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(VideoPlayActivity.this, R.string.str_pwd_hint);
                    return;
                }
                if (!pwd.equals(strPwd2)) {
                    ToastUtil.showToast(VideoPlayActivity.this, R.string.str_new_pwd_and_again_new_pwd_not_same);
                    return;
                }
                if (pwd.equals("123456")) {
                    ToastUtil.showToast(VideoPlayActivity.this, R.string.str_pwd_easy);
                    return;
                }
                if (pwd.length() < 6 || pwd.length() > 12) {
                    ToastUtil.showToast(VideoPlayActivity.this, R.string.str_pwd_tips);
                    return;
                }
                DialogMaker.showProgressDialog(VideoPlayActivity.this, getString(R.string.str_video_loading_tips), false);

                ThreadPoolUtil.getInstance()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                // The old password comes from the cache, which p2pListener filled
                                // on the success that led here.
                                String oldPwd = DataUtil.getInstance().getDeviceCache(VideoPlayActivity.this, pwdKey);
                                P2PUtil.p2PTool.SetIPNCPasswdCtrl(oldPwd, pwd);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wVideoProgressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                dialog.dismiss();
            }
        });
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // A repeat count of 0 reacts only to the first back key event, not to
                // auto-repeats.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    d.dismiss();
                    finish();
                }
                return false;
            }
        });
    }

    /**
     * Replaces the shared session with one built from the new password. The old session is stopped
     * and detached first, so its callbacks no longer reach p2pListener.
     */
    private void connect(String pwd) {
        P2PUtil.p2PTool.Stop();
        P2PUtil.p2PTool.setClientP2pListener(null);
        P2PUtil.p2PTool = new BelveTecP2PTool(uid, defaultUser, pwd, deviceName);

        P2PUtil.p2PTool.setClientP2pListener(p2pListener);
        P2PUtil.p2PTool.setUpdatePwdCallBack(updatePwdCallBack);
        P2PUtil.p2PTool.Start();
    }

    /**
     * Device reply to SetIPNCPasswdCtrl: 0 leads to submit, which stores the new password on the
     * server; any other code shows a failure toast.
     */
    private UpdatePwdCallBack updatePwdCallBack = new UpdatePwdCallBack() {
        @Override
        public void updatePassWord(final int result) {
            DialogMaker.dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wVideoProgressBar.setVisibility(View.GONE);
                    if(result == 0){
                        submit(pwd);
                    }else{
                        ToastUtil.showToast(VideoPlayActivity.this, R.string.str_modify_pwd_failure);
                    }
                }
            });

        }
    };


    /**
     * Alert that cannot be cancelled and has only a confirm button; it is used for connection
     * failures.
     */
    public void showAlertDialog(int stringId) {
        new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(stringId).setCancelable(false).setPositiveButton(R.string.str_confirm, null).show();
    }

    /**
     * 设置视频旋转模式
     *
     * @param rotateMode
     */
    public void setRotate(final int rotateMode) {

        // Sends the rotation mode on a pool thread; the reply is ignored.
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (P2PUtil.p2PTool != null)
                    P2PUtil.p2PTool.SetVideoRotateMode(rotateMode, new SetVideoRotateCallBack() {
                        @Override
                        public void setVideoRotateCallBack(int result) {

                        }
                    });
            }
        });
    }
    /**
     * Shrinks the preview to 30% and moves it left by 33% of the video width and down by 31% of
     * its height; for example, 1080x600 gives -356.4 and 186. Scaling runs first and both moves
     * follow, 300 ms each. After 3 s the preview is reset and hidden. type is kept for the tap
     * handler.
     */
    private void QuickScreenshotZoomOutAnimator(ImageView imageView, int type) {
        mSnapshotType = type;
        imageView.setVisibility(View.VISIBLE);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageView, "scaleX", 0.3f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(imageView, "scaleY", 0.3f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(imageView, "translationX", -(float) (surfaceView.getWidth() * 0.33));
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(imageView, "translationY", (float) (surfaceView.getHeight() * 0.31));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2).before(animator3).before(animator4);
        animatorSet.setDuration(300);
        animatorSet.start();
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                QuickScreenshotZoomAnimator(imageView);
                imageView.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Returns the preview to full scale and near-zero translation almost at once, so the next
     * zoom-out starts from the normal position.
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
     * Set by QuickScreenshotZoomOutAnimator each time a thumbnail is shown.
     */
    private int mSnapshotType;//0表示查看本地截图；1表示录像；

    /**
     * Reads the frame closest to (pos - 1) * 1000 microseconds; for example, pos 10 gives 9000
     * microseconds.
     */
    public static Bitmap getVideoThumb(String path, int pos) {//mp4视频路径
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        return retriever.getFrameAtTime((pos - 1) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    /**
     * Last portrait video size; 0 until initView has run once.
     */
    int height,width;
    /**
     * Takes frames from videoBufs and decodes them. pauseThread only sets the flag; the loop then
     * blocks on lock until resumeThread clears the flag and notifies. Each frame is retried every
     * 10 ms until the decoder accepts it, and the progress bar is hidden whenever a frame is
     * handled while it shows.
     */
    public class VideoThread extends Thread {
        /**
         * Volatile so that the decoder thread and the frame callback thread see pause changes made
         * on the UI thread.
         */
        private volatile boolean pause = false;
        private final Object lock = new Object();

        void pauseThread() {
            pause = true;
        }

        void resumeThread() {
            pause = false;
            synchronized(lock) {
                lock.notifyAll();
            }
        }

        /**
         * Called in a loop on pause inside run, so a wakeup while still paused just waits again.
         */
        void onPause() {
            synchronized(lock) {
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
            while (isExit == Boolean.FALSE) {
                while (pause) { onPause(); }
                byte[] videoData = null;
                // The size check avoids blocking; an empty queue sleeps 10 ms before checking
                // again.
                if (videoBufs.size() > 0) {
                    try {
                        videoData = videoBufs.poll(10, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (null == videoData) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    // Frames taken before the decoder exists are dropped.
                    if(mCodec == null) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    boolean ret = false;
                    try {
                        ret = onFrame(videoData, 0, videoData.length);
                    } catch (Exception e) {
                        ret = false;
                    }
                    // Retries while mbExit stays false; an exception stops retrying this frame,
                    // and the loop moves on.
                    while (ret == false && mbExit == false) {
                        try {
                            ret = onFrame(videoData, 0, videoData.length);
                        } catch (Exception e) {
                            break;
                        }
                        SystemClock.sleep(10);
                    }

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
                    continue;
                }
            }
        }


    }
    private boolean mbExit = false;
}
