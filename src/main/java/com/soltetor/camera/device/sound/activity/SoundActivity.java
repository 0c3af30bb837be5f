/*
 * Drives a networked sound device from one screen: play, pause, seek, volume, play mode, previous
 * and next, plus shortcuts to the device's other screens. User commands go out as HTTP posts
 * through control(), which takes its endpoint path and parameter names from an action code. The
 * device's actual state comes back as web-socket messages, which reach parseData through the
 * EventManager listener; parseData updates the shared deviceStatus and lock fields and then
 * refreshes the views. The song list is fetched over HTTP into songVos, which the list adapter
 * reads directly. Start-up runs in a chain: the socket connects, openSD is sent, a successful
 * switch reply triggers getDeviceData, and the init reply that follows fills deviceStatus.
 */
package com.soltetor.camera.device.sound.activity;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.application.MyApplication;
import com.soltetor.camera.device.camera.activity.VideoPlayActivity;
import com.soltetor.camera.device.sound.bean.DeviceStatus;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.device.sound.model.SongVo;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.JsonUtil;
import com.syveren.common.util.LogUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseListVo;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundActivity extends BaseActivity {
    private static final String TAG = "SoundActivity";

    /**
     * What code for the one-second play-time tick posted to handlerUtil; the tick stops itself
     * once the time reaches the song length.
     */
    private static final int MSG_TIMER = 10;

    /**
     * Action codes passed to control(); getControlUrl and getControlParams switch on them to
     * choose the endpoint path and which parameter carries the content.
     */
    private final int PLAY_OR_PAUSE = 1;
    private final int PLAY_MODEL = 2;
    private final int OPEN_OR_CLOSE_SD = 3;
    private final int PLAY_ONE = 4;
    private final int CHANGE = 5;

    private TextView tvTitle;
    private ImageView ivIcon;
    private TextView tvName;
    private TextView tvStatus;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private SeekBar sbPlayProgress;
    private ImageView ivPlayModel;
    private ImageView ivPlayer;
    private ImageView ivList;
    private ImageView ivPrev;
    private ImageView ivNext;
    private SeekBar sbVolume;
    private LinearLayout llySongSheet;
    private TextView tvClose;
    private ListView listView;

    private ImageView imcamera;
    private ImageView imlighting;
    private ImageView immemorandum;
    private ImageView imalarm;

    private LayoutInflater inflater;
    private int screenWidth;
    private int menuHeight;

    private ObjectAnimator playAnim;

    /**
     * songVos is cleared and refilled in place rather than reassigned, so the adapter, which reads
     * this same list, always sees the current contents.
     */
    private CustomListAdapter customListAdapter;
    private List<SongVo> songVos;
    /**
     * pageNo is not changed anywhere in this class, so each list request sends its default 0
     * together with a page size of Integer.MAX_VALUE.
     */
    private int pageNo;
    private DeviceVo deviceVo;
    /**
     * Null until the first init message or play-one reply arrives; most user commands return early
     * while it is null.
     */
    private DeviceStatus deviceStatus;
    /**
     * True while the device reports itself locked (status 8 in an init message, or act 8 in a
     * control message); every command path checks it and shows a toast instead of sending.
     */
    private boolean lock;
    /**
     * toVolume, toSongId and toProgress keep the target of the most recent volume, play-one and
     * seek requests.
     */
    private int toVolume;
    private long toSongId;
    private int toProgress;
    /**
     * Set once a switch reply reports code >= 0; on a later socket connect it decides between
     * opening the SD card again and only requesting device data.
     */
    private boolean isSDOpen;
    private RelativeLayout rvVolume;

    /**
     * 当前播放的索引
     */
    private int currentIndex;
    /**
     * Filled by loadData; the settings screen and the camera shortcut read it, and its camera
     * status is also updated from type 8 socket messages.
     */
    private DeviceDetailVo deviceDetailVo;
    /**
     * Records whether playback was running, so an unlock (act 9) resumes playback only if it was
     * playing before the lock.
     */
    private boolean musicPlay;

    /**
     * On the first connect the SD card is opened, and its reply then triggers getDeviceData; once
     * the card is known to be open, a reconnect goes straight to getDeviceData. Message payloads
     * are expected to be strings.
     */
    private EventManager.OnNotifyListener onNotifyListener = new EventManager.OnNotifyListener() {
        @Override
        public void onNotify(Object object, String key) {
            switch (key) {
                case "webSocketConnected": {
                    if (!isSDOpen) {
                        openSD();
                    } else {
                        getDeviceData();
                    }
                    break;
                }
                case "webSocketMessage": {
                    parseData((String) object);
                    break;
                }
            }
        }
    };
    /**
     * handlerUtil drives the play-time tick and can be cleared by what code; the plain handler
     * only schedules hiding the volume panel.
     */
    private MyHandler handlerUtil = new MyHandler(this);
    Handler handler = new Handler();

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    onBackPressed();
                    break;
                case R.id.iv_right:
                    onSoundSetting();
                    break;
                case R.id.iv_play_order:
                    playOrder();
                    break;
                case R.id.iv_player:
                    play();
                    break;
                case R.id.iv_list:
                    list();
                    break;
                case R.id.iv_prev:
                    prev();
                    break;
                case R.id.iv_next:
                    next();
                    break;
                case R.id.tv_close:
                    close();
                    break;
            }
        }
    };

    private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_camera:
                    camera();
                    break;
                case R.id.im_lighting:
                    lighting();
                    break;
                case R.id.im_alarm:
                    alarm();
                    break;
                case R.id.im_memorandum:
                    memorandum();
                    break;
            }
        }
    };

    /**
     * Tapping a row hides the sheet and asks for that song; the title, progress and highlight
     * change only when the device's play-one reply (cmd 2) arrives.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            close();
            currentIndex = position;
            playOne();
        }
    };

    private SeekBar.OnSeekBarChangeListener onProgressChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This only shows the lock message. onStopTrackingTouch checks the lock before it
            // sends the seek.
            if (lock) {
                ToastUtil.showToast(SoundActivity.this, getString(R.string.str_device_sound_lock));
                return;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Nothing is sent before the first device status arrives, because the song length is
            // needed to convert the bar position into seconds.
            if (deviceStatus == null || lock) {
                return;
            }
            // Converts the bar position into seconds of the song, multiplying before dividing so
            // that integer division keeps precision. For example, a 200 s song with the bar at 500
            // of 1000 gives 200*500/1000 = 100 s.
            toProgress = (deviceStatus.getDuring() * seekBar.getProgress()) / seekBar.getMax();
            progress(toProgress);
        }
    };

    private SeekBar.OnSeekBarChangeListener onVolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Volume is sent only when the finger lifts, so dragging produces a single request; the
        // bar position is used directly as the level.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (deviceStatus == null) {
                return;
            }
            if (lock) {
                ToastUtil.showToast(SoundActivity.this, getString(R.string.str_device_sound_lock));
                return;
            }
            int vol = sbVolume.getProgress();
            LogUtil.d("音量", String.valueOf(vol));
            volume(true, vol);
        }
    };

    /**
     * 获得栈顶activity的方法
     */
    public static String getTopActivity(Context context) {
        String topActivityClassName = "";
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        if (activityManager != null) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null) {
                ComponentName topActivity = runningTaskInfos.get(0).topActivity;
                topActivityClassName = topActivity.getClassName();
            }
        }
        return topActivityClassName;
    }

    /**
     * 启动该activity
     */
    public static void start(Context context, DeviceVo deviceVo) {
        Intent intent = new Intent(context, SoundActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceVo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because initView dereferences deviceVo and songVos,
        // and both are set up in initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        initData();
        initView();
    }

    /**
     * Despite the name, this shows the volume panel and hides it 2 s later. The panel is shown
     * only if it is currently invisible, so key presses made while it is visible add no further
     * hide callbacks, and it disappears 2 s after the first press.
     */
    private void hideVolume() {
        if (rvVolume.getVisibility() == View.INVISIBLE) {
            rvVolume.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rvVolume.setVisibility(View.INVISIBLE);
                }
            }, 2000);
        }
    }

    @Override
    public void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_ai_sound);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);
        ImageView ivRight = (ImageView) findView(R.id.iv_right);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.ic_camera_setting);
        ivRight.setOnClickListener(onClickListener);

        sbVolume = (SeekBar) findView(R.id.sb_volume);

        ivIcon = (ImageView) findView(R.id.iv_icon1);
        tvName = (TextView) findView(R.id.tv_name);
        tvStatus = (TextView) findView(R.id.tv_status);
        tvStartTime = (TextView) findView(R.id.tv_start_time);
        tvEndTime = (TextView) findView(R.id.tv_end_time);
        sbPlayProgress = (SeekBar) findView(R.id.seekBar);
        ivPlayModel = (ImageView) findView(R.id.iv_play_order);
        ivPlayer = (ImageView) findView(R.id.iv_player);
        ivList = (ImageView) findView(R.id.iv_list);
        ivPrev = (ImageView) findView(R.id.iv_prev);
        ivNext = (ImageView) findView(R.id.iv_next);
        sbVolume.setOnSeekBarChangeListener(onVolumeChangeListener);
        sbPlayProgress.setOnSeekBarChangeListener(onProgressChangeListener);

        ivIcon.setOnClickListener(onClickListener);
        ivPlayModel.setOnClickListener(onClickListener);
        ivPlayer.setOnClickListener(onClickListener);
        ivList.setOnClickListener(onClickListener);
        ivPrev.setOnClickListener(onClickListener);
        ivNext.setOnClickListener(onClickListener);
        llySongSheet = (LinearLayout) findView(R.id.lly_music);
        tvClose = (TextView) findView(R.id.tv_close);
        tvClose.setOnClickListener(onClickListener);
        customListAdapter = new CustomListAdapter();
        listView = (ListView) findView(R.id.listView);
        listView.setAdapter(customListAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        imcamera = (ImageView) findView(R.id.im_camera);
        imcamera.setOnClickListener(onMenuClickListener);
        imlighting = (ImageView) findView(R.id.im_lighting);
        imlighting.setOnClickListener(onMenuClickListener);
        imalarm = (ImageView) findView(R.id.im_alarm);
        imalarm.setOnClickListener(onMenuClickListener);
        immemorandum = (ImageView) findView(R.id.im_memorandum);
        immemorandum.setOnClickListener(onMenuClickListener);

        rvVolume = (RelativeLayout) findView(R.id.rv_volume);

        MyApplication.getContext().startWebSocket(deviceVo.getDeviceNo());

        loadSongsData();
    }


    @Override
    public void initData() {
        EventManager.getInstance().registerListener(onNotifyListener);
        inflater = LayoutInflater.from(this);
        screenWidth = AppUtil.getScreenWidth(this);
        deviceVo = (DeviceVo) getIntent().getSerializableExtra("EXTRA_DATA");
        songVos = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (deviceStatus != null) {
            if (deviceStatus.getStatus() == 1) {
                startPlayAnim();
            }
        }
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlayAnim();
    }

    @Override
    public void onBackPressed() {
        // The socket is stopped only on the back path, not in onDestroy.
        super.onBackPressed();
        MyApplication.getContext().stopWebSocket();
    }

    /**
     * Only a reply with code 200 and a non-null result replaces deviceDetailVo; any other reply
     * keeps the previous value. Both paths dismiss a progress dialog that may have been opened
     * elsewhere.
     */
    private void loadData() {
        Type type = new TypeToken<BaseVo<DeviceDetailVo>>() {
        }.getType();
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceId", deviceVo.getDeviceNo());
        HttpUtil.getInstance().post("https://api.music-box.example/api/device/info", params, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();

                if (obj == null) {
                    return;
                }
                BaseVo<DeviceDetailVo> baseVo = (BaseVo<DeviceDetailVo>) obj;
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() == null) {
                        return;
                    }
                    deviceDetailVo = baseVo.getResult();
                }
            }

            @Override
            public void onError(String url, Exception ex) {
                DialogMaker.dismissProgressDialog();
            }
        });
    }

    /**
     * deviceDetailVo is still null here if the detail request has not returned yet.
     */
    private void onSoundSetting() {
        SoundSettingActivity2.start(this, deviceDetailVo);
    }

    /**
     * 启动播放动画
     */
    private void startPlayAnim() {
        // The animator is created once, on first use: it rotates the icon through 360 degrees
        // every 10 s, repeating with no end. A paused animator resumes from its current angle;
        // otherwise it starts again from 0.
        if (playAnim == null) {
            playAnim = ObjectAnimator.ofFloat(ivIcon, "rotation", 0.0f, 360.0f);
            playAnim.setInterpolator(new LinearInterpolator());
            playAnim.setRepeatCount(ObjectAnimator.INFINITE);
            playAnim.setDuration(10000);
        }
        if (playAnim.isPaused()) {
            playAnim.resume();
        } else {
            playAnim.start();
        }
    }

    /**
     * 暂停播放动画
     */
    private void stopPlayAnim() {
        if (playAnim != null) {
            playAnim.pause();
        }
    }

    /**
     * Resets the player UI to stopped after the SD card is removed. Status 2 marks the stopped
     * state, so the next play tap goes through playOne instead of toggling pause.
     */
    private void stopAll() {
        stopPlayAnim();
        sbPlayProgress.setProgress(0);
        tvStartTime.setText(String.format(getString(R.string.str_time_format), 0, 0));
        handlerUtil.removeMessages(MSG_TIMER);
        ivPlayer.setImageResource(R.mipmap.ic_player);

        if (deviceStatus != null) {
            deviceStatus.setStatus(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unRegisterListener(onNotifyListener);
    }


    /**
     * 获得菜单布局
     */
    private GridLayout.LayoutParams getMenuLayoutParams() {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = screenWidth / 2;
        params.height = menuHeight / 2;
        params.setGravity(Gravity.FILL);
        return params;
    }

    /**
     * 初始化数据
     */
    private void init() {
        sbVolume.setProgress(deviceStatus.getVolume());
        modelOperation();
        setCurrentSong();
    }

    /**
     * 打开SD卡
     */
    private void openSD() {
        // Sends "0" as the start parameter to the switch endpoint; the result arrives as a socket
        // message with cmd 0 and is handled in parseData.
        control(OPEN_OR_CLOSE_SD, "0", null);
    }

    /**
     * 播放模式
     */
    private void playOrder() {
        if (deviceStatus == null) {
            return;
        }
        if (lock) {
            ToastUtil.showToast(this, getString(R.string.str_device_sound_lock));
            return;
        }
        // 单曲 -> 顺序 -> 随机 -> 单曲
        int status = deviceStatus.getMode();
        if (status == 0) {
            status = 1;
        } else if (status == 1) {
            status = 2;
        } else if (status == 2) {
            status = 0;
        }
        control(PLAY_MODEL, status + "", null);
    }

    /**
     * 暂停开始 (1.播放/暂停)
     */
    private void play() {
        if (deviceStatus == null) {
            return;
        }
        if (lock) {
            ToastUtil.showToast(this, getString(R.string.str_device_sound_lock));
            return;
        }
        if (songVos != null && songVos.size() != 0) {
            if (deviceStatus.getStatus() == 2) {
                playOne();
            } else {
                control(PLAY_OR_PAUSE, String.valueOf(deviceStatus.getStatus() == 1 ? 0 : 1), null);
            }
        } else {
            ToastUtil.showToast(this, R.string.str_no_song_play);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (deviceStatus == null) {
                    return true;
                }
                if (lock) {
                    ToastUtil.showToast(this, getString(R.string.str_device_sound_lock));
                    return true;
                }
                toVolume = deviceStatus.getVolume() + 1;
                if (toVolume > 10) {
                    toVolume = 10;
                }
                // At the limit no request is sent. For example, at volume 10 an up press computes
                // 10, skips the request and shows the maximum toast.
                if (deviceStatus.getVolume() < 10) {
                    volume(true, toVolume);
                }
                if (toVolume == 10) {
                    ToastUtil.showToast(this, R.string.str_volume_max);
                }
                deviceStatus.setVolume(toVolume);
                hideVolume();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (deviceStatus == null) {
                    return true;
                }
                if (lock) {
                    ToastUtil.showToast(this, getString(R.string.str_device_sound_lock));
                    return true;
                }
                toVolume = deviceStatus.getVolume() - 1;
                if (toVolume < 0) {
                    toVolume = 0;
                }
                if (deviceStatus.getVolume() > 0) {
                    volume(true, toVolume);
                }
                if (toVolume == 0) {
                    ToastUtil.showToast(this, R.string.str_volume_min);
                }
                deviceStatus.setVolume(toVolume);
                hideVolume();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 播放列表
     */
    private void list() {
        llySongSheet.setVisibility(View.VISIBLE);
    }

    /**
     * 播放进度
     */
    private void progress(int bar) {
        control(PLAY_OR_PAUSE, String.valueOf(OperationCmd.control), "" + bar);
    }

    /**
     * 调节音量
     */
    private void volume(boolean increase, int volume) {
        control(PLAY_OR_PAUSE, increase ? "7" : "5", volume + "");
    }

    /**
     * 关闭播放列表
     */
    private void close() {
        llySongSheet.setVisibility(View.GONE);
    }

    /**
     * 播放一首歌曲
     */
    private void playOne() {
        if (deviceStatus == null) {
            return;
        }
        if (lock) {
            ToastUtil.showToast(this, getString(R.string.str_device_sound_lock));
            return;
        }
        if (songVos != null && songVos.size() != 0) {
            toSongId = songVos.get(currentIndex).getId();
            control(PLAY_ONE, String.valueOf(toSongId), null);
        } else {
            ToastUtil.showToast(this, R.string.str_no_song_play);
        }
    }

    /**
     * 上一首
     */
    private void prev() {
        if (deviceStatus == null) {
            return;
        }
        if (lock) {
            ToastUtil.showToast(this, getString(R.string.str_device_sound_lock));
            return;
        }
        if (songVos != null && songVos.size() != 0) {
            control(CHANGE, "5", null);
        } else {
            ToastUtil.showToast(this, R.string.str_no_song_play);
        }
    }

    /**
     * 下一首
     */
    private void next() {
        if (deviceStatus == null) {
            return;
        }
        if (lock) {
            ToastUtil.showToast(this, getString(R.string.str_device_sound_lock));
            return;
        }
        if (songVos != null && songVos.size() != 0) {
            control(CHANGE, "6", null);
        } else {
            ToastUtil.showToast(this, R.string.str_no_song_play);
        }
    }

    /**
     * 摄像头
     */
    private void camera() {
        if (deviceVo.getOnline() == 0) {
            if (deviceDetailVo != null && deviceDetailVo.getCameraStatus() == 0) {
                VideoPlayActivity.start(SoundActivity.this, deviceVo);
            } else {
                ToastUtil.showToast(SoundActivity.this, R.string.str_camera_close);
            }
        } else {
            ToastUtil.showToast(SoundActivity.this, R.string.str_device_offline);
        }
    }

    /**
     * 情景灯
     */
    private void lighting() {
        if (deviceVo.getOnline() == 0) {
            LightingActivity.start(SoundActivity.this, deviceVo);
        } else {
            ToastUtil.showToast(SoundActivity.this, R.string.str_device_offline);
        }
    }

    /**
     * 闹钟
     */
    private void alarm() {
        if (deviceVo.getOnline() == 0) {
            AlarmActivity.start(SoundActivity.this, deviceVo);
        } else {
            ToastUtil.showToast(SoundActivity.this, R.string.str_device_offline);
        }
    }

    /**
     * 便签
     */
    private void memorandum() {
        if (deviceVo.getOnline() == 0) {
            NoteActivity.start(SoundActivity.this, deviceVo);
        } else {
            ToastUtil.showToast(SoundActivity.this, R.string.str_device_offline);
        }
    }

    /**
     * 设置当前歌曲
     */
    private void setCurrentSong() {
        if (songVos.size() == 0) {
            return;
        }
        currentIndex = getIndex(deviceStatus.getId());
        SongVo so = songVos.get(currentIndex);
        deviceStatus.setDuring(so.getTime());

        customListAdapter.notifyDataSetChanged();

        tvName.setText(so.getName());
        if (!TextUtils.isEmpty(so.getAuthor())) {

        }
        tvStartTime.setText(String.format(getString(R.string.str_time_format),
                deviceStatus.getTime() / 60, deviceStatus.getTime() % 60));
        tvEndTime.setText(String.format(getString(R.string.str_time_format),
                deviceStatus.getDuring() / 60, deviceStatus.getDuring() % 60));
        sbPlayProgress.setProgress(deviceStatus.getTime() * 1000 / so.getTime());

        if (deviceStatus.getStatus() == 1) {
            musicPlay = true;
            // The hasMessages check keeps repeated play updates from starting a second tick chain,
            // which would advance the time twice per second.
            if (!handlerUtil.hasMessages(MSG_TIMER)) {
                handlerUtil.sendEmptyMessageDelayed(MSG_TIMER, 1000);
            }
            ivPlayer.setImageResource(R.mipmap.ic_pause);
            startPlayAnim();
        } else {
            handlerUtil.removeMessages(MSG_TIMER);
            ivPlayer.setImageResource(R.mipmap.ic_player);
            stopPlayAnim();
        }
    }

    /**
     * 设置音量
     */
    private void setVolume() {
        sbVolume.setProgress(deviceStatus.getVolume());
    }

    /**
     * 设置进度
     */
    private void setProgress() {
        sbPlayProgress.setProgress(deviceStatus.getTime() * 1000 / deviceStatus.getDuring());
    }

    /**
     * 获取歌曲索引
     */
    private int getIndex(long id) {
        int index = 0;
        for (int i = 0; i < songVos.size(); i++) {
            if (songVos.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 操作模式
     */
    private void modelOperation() {
        if (deviceStatus.getMode() == 0) {
            ivPlayModel.setImageResource(R.mipmap.ic_play_ones);
        } else if (deviceStatus.getMode() == 1) {
            ivPlayModel.setImageResource(R.mipmap.ic_play_order);
        } else if (deviceStatus.getMode() == 2) {
            ivPlayModel.setImageResource(R.mipmap.ic_play_random);
        }
    }

    /**
     * 显示歌曲播放时间
     */
    private void showPlayTime() {
        sbPlayProgress.setProgress(deviceStatus.getTime() * 1000 / deviceStatus.getDuring());
        tvStartTime.setText(String.format(getString(R.string.str_time_format),
                deviceStatus.getTime() / 60, deviceStatus.getTime() % 60));
    }

    /**
     * 获得设备数据
     */
    private void getDeviceData() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_loading));
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceId", deviceVo.getDeviceNo());
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.music-box.example/api/music/init", params, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                if (obj == null) {
                    return;
                }
                BaseVo baseVo = (BaseVo) obj;
                if (200 != baseVo.getCode()) {
                    ToastUtil.showToast(SoundActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception ex) {
                ToastUtil.showToast(SoundActivity.this, R.string.str_loading_data_failure);
            }
        });
    }

    /**
     * 操作状态
     */
    private interface OperationCmd {
        int switchSD = 0;
        int one = 2;
        int control = 3;
        int init = 8;
        int model = 11;
        int updatemusic = 7;
    }

    /**
     * 加载歌曲数据
     */
    private void loadSongsData() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_loading));
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceId", deviceVo.getDeviceNo());
        params.put("pageNo", pageNo);
        params.put("pageSize", Integer.MAX_VALUE);
        Type type = new TypeToken<BaseVo<BaseListVo<List<SongVo>>>>() {
        }.getType();

        HttpUtil.getInstance().post("https://api.music-box.example/api/music/list", params, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                if (obj == null) {
                    return;
                }
                BaseVo<BaseListVo<List<SongVo>>> baseVo = (BaseVo<BaseListVo<List<SongVo>>>) obj;
                if (200 == baseVo.getCode()) {
                    if (baseVo.getResult() == null) {
                        return;
                    }
                    boolean firstList = songVos.isEmpty();
                    songVos.clear();
                    songVos.addAll(baseVo.getResult().getResult());
                    customListAdapter.notifyDataSetChanged();
                    // A status that came before the first list is applied now.
                    if (firstList && deviceStatus != null) {
                        setCurrentSong();
                    }
                } else {
                    ToastUtil.showToast(SoundActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception ex) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundActivity.this, R.string.str_loading_data_failure);
            }
        });
    }

    /**
     * Posts one command. The HTTP reply is used only to show errors; the resulting device state
     * arrives through the socket and parseData. Success and failure both dismiss any open progress
     * dialog.
     */
    private void control(int action, String content, String bar) {
        Type type = new TypeToken<BaseVo>() {
        }.getType();

        HttpUtil.getInstance().post(getControlUrl(action), getControlParams(action, content, bar), type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                if (obj == null) {
                    return;
                }
                BaseVo baseVo = (BaseVo) obj;
                if (200 != baseVo.getCode()) {
                    ToastUtil.showToast(SoundActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception ex) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Every request carries deviceId. Play/pause always sends bar, defaulting to "0" when it is
     * null or empty. An unknown action sends only deviceId.
     */
    private RequestDataBase getControlParams(int action, String content, String bar) {
        RequestDataBase params = new RequestDataBase(this);
        params.put("deviceId", deviceVo.getDeviceNo());

        switch (action) {
            case OPEN_OR_CLOSE_SD: //切换sd卡
                params.put("start", content);
                break;
            case PLAY_MODEL: //播放模式
                params.put("id", content);
                break;
            case PLAY_OR_PAUSE: //播放暂停
                params.put("id", content);
                if (TextUtils.isEmpty(bar)) {
                    bar = "0";
                }
                params.put("bar", bar);
                break;
            case PLAY_ONE: //播放一首
                params.put("musicId", content);
                break;
            case CHANGE: //切换上一首下一首
                params.put("id", content);
                break;
            default:
                break;
        }
        return params;
    }

    /**
     * An unknown action leaves the path empty, so the request goes to the bare music base path.
     */
    private String getControlUrl(int action) {
        String url = "";
        switch (action) {
            case OPEN_OR_CLOSE_SD: //切换sd卡
                url = "switch";
                break;
            case PLAY_MODEL: //播放模式
                url = "play/model";
                break;
            case PLAY_OR_PAUSE: //播放暂停
                url = "controller/play";
                break;
            case PLAY_ONE: //播放一首
                url = "play/one";
                break;
            case CHANGE: //切换上一首下一首
                url = "change";
                break;
            default:
                break;
        }
        return String.format("https://api.music-box.example/api/music/%s", url);
    }


    /**
     * Dispatches socket messages. Type 3 messages are routed by cmd: 0 switch result, 8 full
     * status, 2 song started, 3 playback control, 11 mode, 7 list changed. Other messages are
     * checked for cmd 99 (offline) and cmd 97 (SD card), and type 8 with cmd 3 carries the camera
     * status. Only JSONException is caught and logged.
     */
    private void parseData(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.optInt("type") == 3) {
                if (object.optInt("cmd") == OperationCmd.switchSD) {
                    if (object.getJSONObject("result").optInt("code") >= 0) {
                        isSDOpen = true;
                        getDeviceData();
                    } else {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(SoundActivity.this, object.getJSONObject("result").getString("msg"));
                    }
                } else if (object.optInt("cmd") == OperationCmd.init) {
                    deviceStatus = JsonUtil.getModelFromJSON(object.optJSONObject("result").toString(), DeviceStatus.class);
                    // Status 8 in a full status message means the device is locked.
                    this.lock = deviceStatus.getStatus() == 8;
                    init();
                    DialogMaker.dismissProgressDialog();
                } else if (object.optInt("cmd") == OperationCmd.one) {
                    JSONObject result = object.optJSONObject("result");
                    if (result.getInt("code") >= 0) {
                        DeviceStatus status = JsonUtil.getModelFromJSON(object.optJSONObject("result").toString(), DeviceStatus.class);
                        // A play-one reply can arrive before any full status, so a fresh status
                        // object is created. Time restarts at 0, and the reply's time field
                        // becomes the song length.
                        if (deviceStatus == null) {
                            deviceStatus = new DeviceStatus();
                        }
                        deviceStatus.setId(status.getId());
                        deviceStatus.setTime(0);
                        deviceStatus.setDuring(status.getTime());
                        deviceStatus.setStatus(1);
                        setCurrentSong();
                    } else {
                        ToastUtil.showToast(SoundActivity.this, getString(R.string.str_playback_failed) + result.getString("msg"));
                    }
                } else if (object.optInt("cmd") == OperationCmd.control) {
                    if (object.optJSONObject("result").getInt("code") >= 0) {
                        DeviceStatus status = JsonUtil.getModelFromJSON(object.optJSONObject("result").toString(), DeviceStatus.class);
                        // act 0 pauses, 1 plays, 3 seeks to bar seconds, 6 and 7 set the volume to
                        // bar, 8 locks and shows paused, and 9 unlocks, resuming only if musicPlay
                        // was set before the lock.
                        switch (status.getAct()) {
                            case 0: //暂停
                                deviceStatus.setStatus(0);
                                musicPlay = false;
                                setCurrentSong();
                                break;
                            case 1: //播放
                                deviceStatus.setStatus(1);
                                setCurrentSong();
                                musicPlay = true;
                                break;
                            case 3: //调节进度
                                deviceStatus.setTime(status.getBar());
                                setProgress();
                                break;
                            case 6:
                            case 7: //调节音量
                                deviceStatus.setVolume(status.getBar());
                                setVolume();
                                break;
                            case 8: //上锁
                                lock = true;
                                if (deviceStatus != null) {
                                    deviceStatus.setStatus(0);
                                    setCurrentSong();
                                }
                                break;
                            case 9: //解锁
                                lock = false;
                                if (musicPlay) {
                                    deviceStatus.setStatus(1);
                                    setCurrentSong();
                                    musicPlay = true;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (object.optInt("cmd") == OperationCmd.model) {
                    DeviceStatus status = JsonUtil.getModelFromJSON(object.optJSONObject("result").toString(), DeviceStatus.class);
                    deviceStatus.setMode(status.getMode());
                    modelOperation();
                } else if (object.optInt("cmd") == OperationCmd.updatemusic) {
                    // Waits 1 s, then reloads both the song list and the device status.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadSongsData();
                            getDeviceData();
                        }
                    }, 1000);
                }
            } else if (object.optInt("cmd") == 99) {
                ToastUtil.showToast(SoundActivity.this, R.string.str_device_offline);
            } else if (object.optInt("cmd") == 97) {
                // Code 0 means the card was removed: the player is reset, the list reloaded and a
                // toast shown. Any other code opens the card again and requests the status.
                if (object.getJSONObject("result").optInt("code") == 0) {
                    stopAll();
                    loadSongsData();
                    ToastUtil.showToast(SoundActivity.this, R.string.str_device_sd_out);
                } else {
                    openSD();
                    getDeviceData();
                }
            } else if (object.optInt("type") == 8 && object.optInt("cmd") == 3) {
                int cameraStatus = object.getJSONObject("result").optInt("code");
                if (deviceDetailVo != null) {
                    deviceDetailVo.setCameraStatus(cameraStatus);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * Each tick adds one second to the play time and schedules the next tick. Once the time
     * reaches the length, it is clamped to the length, status is set to 0 and no further tick is
     * scheduled. For example, with during 180 and time 179, one tick sets 180 and the following
     * tick stops. Every tick refreshes the bar and the label.
     */
    private static class MyHandler extends HandlerUtil<SoundActivity> {

        public MyHandler(SoundActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(SoundActivity activity, Message msg) {
            // Skips ticks once the activity is gone or finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_TIMER) {
                if (activity.deviceStatus.getTime() >= activity.deviceStatus.getDuring()) {
                    activity.deviceStatus.setTime(activity.deviceStatus.getDuring());
                    activity.deviceStatus.setStatus(0);
                } else {
                    activity.deviceStatus.setTime(activity.deviceStatus.getTime() + 1);
                    activity.handlerUtil.sendEmptyMessageDelayed(MSG_TIMER, 1000);
                }
                activity.showPlayTime();
            }
        }
    }

    /**
     * 歌曲列表数据适配器
     */
    public class CustomListAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(SoundActivity.this);

        @Override
        public int getCount() {
            return songVos.size();
        }

        @Override
        public Object getItem(int position) {
            return songVos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag, which avoids repeated view
            // lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_song, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvDuring = (TextView) convertView.findViewById(R.id.tv_during);
                holder.tvSongSheet = (TextView) convertView.findViewById(R.id.tv_song_sheet);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SongVo songVo = songVos.get(position);

            holder.tvTitle.setText(StrUtil.nullToStr(songVo.getName()));
            holder.tvDuring.setText(String.format(Locale.getDefault(),
                    getString(R.string.str_time_format), songVo.getTime() / 60,
                    songVo.getTime() % 60));

            // Both branches set the colours, because a recycled row may still carry the highlight
            // from the row it showed before.
            if (position == currentIndex){
                holder.tvTitle.setTextColor(getResources().getColor(R.color.color_fe7a7f) );
                holder.tvDuring.setTextColor(getResources().getColor(R.color.color_fe7a7f) );
            }else {
                holder.tvTitle.setTextColor(getResources().getColor(R.color.color_ffffff) );
                holder.tvDuring.setTextColor(getResources().getColor(R.color.color_aeaeae) );
            }

            return convertView;
        }
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvDuring;
        TextView tvSongSheet;
    }
}
