/*
 * Walks the user through adding a sound device in four on-screen steps: an intro, a LAN search for
 * the device, sending WiFi credentials to it, and naming it and binding it to a room. The `step`
 * field (0 to 3) selects which step layout changeStep shows, and onBackPressed walks it back down.
 * The LAN search, the P2P connection, WiFi listing and WiFi configuration report through
 * device-library callbacks, which post integer codes to MyHandler so the activity carries the flow
 * on from there. After credentials are sent, a five-minute countdown polls the server for the
 * device's connection status and moves to room selection once a status other than 1 arrives. A
 * connectivity broadcast receiver also watches for the phone leaving its saved network and reports
 * that through the set-WiFi callback.
 */
package com.soltetor.camera.device.sound.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.family.model.FamilyVo;
import com.soltetor.camera.family.model.RoomVo;
import com.soltetor.camera.login.model.PositionVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.view.CountDownProgress;
import com.soltetor.camera.view.keyboard.SafeKeyboard;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.HandlerUtil;
import com.syveren.common.util.LogUtil;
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
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.domain.DeviceInfo;
import com.belvetec.domain.St_SWifiAp;
import com.belvetec.engine.ClientP2pListener;
import com.belvetec.engine.GetDeviceNoCallback;
import com.belvetec.engine.GetWifiCallBack;
import com.belvetec.engine.LanSearchCallBack;
import com.belvetec.engine.SetWifiCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SoundAddActivity extends BaseActivity {
    private static final String TAG = "SoundAddActivity";

    private TextView tvTitle;
    private RelativeLayout rlyContent;
    /**
     * step1View is shown for step 0, step2View for step 1, step3View for step 2 and step4View for
     * step 3, so each view index is one above the step value.
     */
    private View step1View, step2View, step3View, step4View;
    private EditText etAccount, etPwd, etDeviceName;
    private TextView tvWifis, tvSelectRoom, tvSubmit, tvSubmit2, tvSubmit3, tvSubmit4, tvRefresh;
    private LinearLayout llyWifi;
    private ListView listView;
    private CustomListAdapter adapter;
    private ArrayList<St_SWifiAp> wifis;

    private long roomId;
    private String homeName;
    private List<RoomVo> roomVoList;
    static String defuuid = "UZUBW272DCRVNZBY111A";
    private String uuid, account, pwd;
    private BelveTecP2PTool nClientP2P;
    /**
     * Current wizard position, 0 to 3; every change must be followed by changeStep for the screen
     * to match.
     */
    private int step;
    private String[] titles;

    private ConnectivityInfoReceiver connectivityInfoReceiver;
    public final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * isSearchUuid stops a second LAN search while one is running; isSearchSuccess records whether
     * any device list arrived before the search finished.
     */
    private boolean isSearchUuid = false, isSearchSuccess = false;
    /**
     * True while the configuration countdown runs; onBackPressed then uses default back handling
     * instead of stepping back.
     */
    private boolean isConfigInternet = false;
    private TextView wBtnCancelConnections;
    private RelativeLayout wLlyStep3_1;
    private TextView wTvSecond;
    private CountDownTimer wCountDownTimer;
    /**
     * Set on the first "connected" P2P state so the device number is requested only once; nothing
     * in this activity resets it.
     */
    private boolean isPresent = false;
    private int currState = -1;
    /**
     * enctype starts at 1 (open) and is replaced by the encryption type of the network picked from
     * the list; mode is passed unchanged to SetIPNCWifiInfo.
     */
    private byte mode = 1, enctype = 1;
    /**
     * Raw SSID bytes of the picked network; this, not the text in etAccount, is what setWifi
     * sends, and showConnAlert refuses to continue while it is null.
     */
    private byte[] oldSSID;
    /**
     * isSendWifi arms the connectivity receiver once credentials are sent; isReceiveWifiRes
     * latches after the first WiFi-set result so later results are ignored.
     */
    private boolean isSendWifi = false;
    private Boolean isReceiveWifiRes = false;
    /**
     * SSID the phone was on when credentials were sent, compared by the receiver to detect the
     * phone switching networks.
     */
    private String saveSSid;
    private SoundAddActivity activity;
    private String defaultUser = "admin";
    private String defaultPwd = "DEVICE_DEFAULT_PASSWORD";
    /**
     * Callbacks from the device library and timers hand control back to the activity by sending
     * message codes to this handler.
     */
    private MyHandler handlerUtil = new MyHandler(this);

    ImageView iv_icon1;
    private ImageView ivSoundLight;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance at the top of the task instead of
     * stacking a second wizard.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SoundAddActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 页面控件 单击监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button advances one part of the flow: tv_submit moves from the intro to the
            // search step, tv_submit2 starts the LAN search, tv_submit3 sends WiFi credentials and
            // tv_submit4 binds the device.
            switch (v.getId()) {
                case R.id.tv_left: //返回
                    onBackPressed();
                    break;
                case R.id.rly_content:
                    llyWifi.setVisibility(View.GONE);
                    break;
                case R.id.tv_submit: //Step1 next
                    step = 1;
                    changeStep();
                    break;
                case R.id.tv_submit2: //Step2 next
                    search();
                    break;
                case R.id.tv_select_room: //Step4 选择Room
                    selectRoom();
                    break;
                case R.id.tv_submit3: //Step3 next
                    submit();
                    break;
                case R.id.tv_wifis: //Step3 选择WIFI
                    showWifis();
                    break;
                case R.id.tv_refresh: //刷新wifi
                    refreshWifi();
                    break;
                case R.id.tv_submit4: //绑定设备
                    bindDevice();
                    break;
                case R.id.btn_cancel_connections:
                    // Leaving during configuration needs confirmation; confirming cancels the
                    // countdown so no further status polls or failure reports run, then returns to
                    // MainActivity.
                    new android.support.v7.app.AlertDialog.Builder(SoundAddActivity.this).setTitle(R.string.str_tip)
                            .setMessage(R.string.networing_exit_prompt_context)
                            .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    wCountDownTimer.cancel();
                                    toMainActivity();
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
            }
        }
    };

    /**
     * ListView Item 监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list may have header rows, so the header count is subtracted to map the clicked
            // row to its index in wifis.
            St_SWifiAp wifi = wifis.get(position - listView.getHeaderViewsCount());
            // enctype and oldSSID are kept for SetIPNCWifiInfo and for the password rules in
            // textWatcher; the password is cleared because it belonged to the previously chosen
            // network.
            enctype = wifi.enctype;
            oldSSID = wifi.oldSSID;
            etAccount.setText(wifi.ssid);
            etPwd.setText(null);
            llyWifi.setVisibility(View.GONE);
        }
    };

    /**
     * 文本输入监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Decides whether the send button is enabled: by default the SSID must be at most 32
            // characters, WPA (3) instead needs a password of 8 to 31 characters, and open (1) is
            // always allowed. For example, with WPA a 7-character password disables it, 12 enables
            // it and 32 disables it again; WEP (2) keeps only the SSID length check.
            int acLen = etAccount.getText().length();
            int pwdLen = etPwd.getText().length();
            boolean f = acLen <= 32;
            if (enctype == 3) { //WPA
                f = pwdLen >= 8;
                if (pwdLen > 31) {
                    f = false;
                }
            }
            if (enctype == 1) //OPEN
                f = true;
            tvSubmit3.setEnabled(f);
        }
    };
    private SafeKeyboard safeKeyboard;

    int tickCount;
    /**
     * Same every-third-tick status poll as the configuration countdown, sharing tickCount with it,
     * so calls from both sources count toward the same three.
     */
    CountDownProgress.OnonTickListener ononTickListener = new CountDownProgress.OnonTickListener() {
        @Override
        public void onTickListener() {
            tickCount++;
            if (tickCount >= 3) {
                tickCount = 0;
                loadDataDevice();
            }
        }
    };

    /**
     * 获取P2P结果
     */
    ClientP2pListener listener = new ClientP2pListener() {
        @Override
        public void P2pState(String s, int i) {
            currState = i;
            // State 2 means connected; the isPresent guard makes repeated connected reports
            // trigger only one device-number request.
            if (i == 2) { //连接成功
                if (!isPresent) {
                    isPresent = true;
                    getDeviceId_2();
                }
            } else {
                LogUtil.e(TAG, "当前状态" + i);
                // A password error is reported to the user except while at step 2, where the WiFi
                // form is already showing.
                if (i == -6) { //密码异常
                    if (step != 2) {
                        DialogMaker.dismissProgressDialog();
                        showAlertDialog(R.string.str_device_pwd_error, null);
                    }
                } else if (i < 0) {
                    DialogMaker.dismissProgressDialog();
                    BelveTecP2PTool tool = nClientP2P;
                    nClientP2P = null;
                    if (tool != null) {
                        tool.Stop();
                    }
                }
            }
        }
    };
    /**
     * 获取WIFI结果
     */
    GetWifiCallBack getWifiCallBack = new GetWifiCallBack() {
        @Override
        public void wifiInfo(List<St_SWifiAp> list, boolean b) {
            if (list != null) {
                wifis.clear();
                for (St_SWifiAp wifi : list) {
                    if (!TextUtils.isEmpty(wifi.ssid)) {
                        wifis.add(wifi);
                    }
                }
                handlerUtil.sendEmptyMessage(6);
            }
            DialogMaker.dismissProgressDialog();
        }
    };
    /**
     * 设置WIFI结果
     */
    SetWifiCallBack setWifiCallBack = new SetWifiCallBack() {
        @Override
        public void setWifiRes(int i) {
            LogUtil.e("设置wifi结果：" + i);
            if (isReceiveWifiRes) {
                return;
            }
            isReceiveWifiRes = true;
            if (i == 0) { //成功
                handlerUtil.sendEmptyMessage(5);
            } else { //失败
                handlerUtil.sendEmptyMessage(4);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_add);
        initData();
        initView();
        activity = this;
        final EditText edit = (EditText) findViewById(R.id.et_pwd);
        LinearLayout placeLayout = (LinearLayout) findViewById(R.id.keyboardViewPlace);

        LayoutInflater inflater = LayoutInflater.from(this);
        View container = inflater.inflate(R.layout.layout_keyboard_containor, null);

        safeKeyboard = new SafeKeyboard(getApplicationContext(), placeLayout,
                edit, R.layout.layout_keyboard_containor, container.findViewById(R.id.safeKeyboardLetter).getId());
        safeKeyboard.setDelDrawable(getResources().getDrawable(R.drawable.icon_del));
        safeKeyboard.setLowDrawable(getResources().getDrawable(R.drawable.icon_capital_default));
        safeKeyboard.setUpDrawable(getResources().getDrawable(R.drawable.icon_capital_selected));

        final CheckBox wImPswStatus = (CheckBox) findViewById(R.id.im_psw_status);
        wImPswStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选上
                    edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    wImPswStatus.setButtonDrawable(getResources().getDrawable(R.mipmap.im_psw_open));

                } else {
                    edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    wImPswStatus.setButtonDrawable(getResources().getDrawable(R.mipmap.im_psw_close));
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int repeatCount = event.getRepeatCount();
        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
            // 是否触发按键为back键
            if (safeKeyboard.isShow()) {
                // 如果当前的键盘已经显示出来，就隐藏起来
                safeKeyboard.hideKeyboard();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText(R.string.str_ai_sound);
        iv_icon1 = (ImageView) findView(R.id.iv_icon1);
        iv_icon1.setImageResource(R.mipmap.ic_sound_gray);
        ((TextView) findView(R.id.tv_left)).setOnClickListener(onClickListener);

        rlyContent = (RelativeLayout) findView(R.id.rly_content);
        rlyContent.setOnClickListener(onClickListener);

        step1View = findView(R.id.lly_step1);
        step2View = findView(R.id.lly_step2);
        step3View = findView(R.id.lly_step3);
        step4View = findView(R.id.lly_step4);
        wLlyStep3_1 = (RelativeLayout) findView(R.id.lly_step3_1);
        wTvSecond = (TextView) findViewById(R.id.tv_second);
        wBtnCancelConnections = (TextView) findViewById(R.id.btn_cancel_connections);
        wBtnCancelConnections.setOnClickListener(onClickListener);
        ivSoundLight = (ImageView) step1View.findViewById(R.id.iv_sound_light);

        etAccount = (EditText) step3View.findViewById(R.id.et_account);
        etAccount.addTextChangedListener(textWatcher);
        // 设置文本框不可编辑
        etAccount.setCursorVisible(false);
        etAccount.setFocusable(false);
        etAccount.setFocusableInTouchMode(false);
        etPwd = (EditText) step3View.findViewById(R.id.et_pwd);
        etPwd.addTextChangedListener(textWatcher);
        tvWifis = (TextView) step3View.findViewById(R.id.tv_wifis);
        tvWifis.setOnClickListener(onClickListener);

        etDeviceName = (EditText) step4View.findViewById(R.id.et_device_name);
        etDeviceName.setText(R.string.str_ai_sound);
        tvSelectRoom = (TextView) step4View.findViewById(R.id.tv_select_room);
        tvSelectRoom.setOnClickListener(onClickListener);
        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
        tvSubmit2 = (TextView) findView(R.id.tv_submit2);
        tvSubmit2.setOnClickListener(onClickListener);
        tvSubmit3 = (TextView) findView(R.id.tv_submit3);
        tvSubmit3.setOnClickListener(onClickListener);
        tvSubmit3.setEnabled(false);
        tvSubmit4 = (TextView) findView(R.id.tv_submit4);
        tvSubmit4.setOnClickListener(onClickListener);

        llyWifi = (LinearLayout) findView(R.id.lly_wifi);
        tvRefresh = (TextView) findView(R.id.tv_refresh);
        tvRefresh.setOnClickListener(onClickListener);
        listView = (ListView) findView(R.id.listView);
        listView.setOnItemClickListener(onItemClickListener);

        listView.setAdapter(adapter);

        startSoundLight(ivSoundLight);
        registerConnectivityInfoReceiver();
    }

    @Override
    public void initData() {
        wifis = new ArrayList<>();
        adapter = new CustomListAdapter();

        FamilyVo family = DataUtil.getInstance().getCurrentFamily();
        if (family != null && family.getRooms() != null && family.getRooms().size() != 0) {
            Map wifiMap = DataUtil.getInstance().getWifi(this);
            if (wifiMap != null) {
                try {
                    etAccount.setText((CharSequence) wifiMap.get("ssid"));
                    etPwd.setText((CharSequence) wifiMap.get("password"));
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onResume() {
        Map wifiMap = DataUtil.getInstance().getWifi(this);
        if (wifiMap != null) {
            etAccount.setText((CharSequence) wifiMap.get("ssid"));
            etPwd.setText((CharSequence) wifiMap.get("password"));
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (isConfigInternet || step <= 0) {
            super.onBackPressed();
        } else {
            if (step == 2) {
                llyWifi.setVisibility(View.GONE);
            }
            step--;
            changeStep();
        }
    }

    /**
     * Runs after the device number has arrived (code 3): shows the WiFi form, registers the WiFi
     * list and set-WiFi callbacks on the live P2P session, then requests the device's WiFi list.
     * nClientP2P must be non-null here.
     */
    private void configureSuccess() {
        step = 2;
        changeStep();
        nClientP2P.setGetWifiCallBack(getWifiCallBack);
        nClientP2P.setSetWifiCallBack(setWifiCallBack);
        refreshWifi();
    }

    /**
     * Runs on code 7, when a status poll reports the device online: stops the countdown, shows the
     * naming step (which also ends the P2P session) and fetches rooms.
     */
    private void setWifiSuccess() {
        stopConfigCountDown();
        step = 3;
        changeStep();
        loadRoom();
    }

    private void submit() {
        // Hides the secure keyboard first so the confirmation dialog is not covered.
        if (safeKeyboard.isShow()) {
            //弹出键盘，则先隐藏
            safeKeyboard.hideKeyboard();
        }
        account = etAccount.getEditableText().toString();
        pwd = etPwd.getEditableText().toString();

        // An SSID over 31 characters only produces a toast; execution continues to showConnAlert.
        if (account.length() > 31) {
            ToastUtil.showToast(this, R.string.str_wifi_name_31);
        }
        showConnAlert();
    }

    private void changeStep() {
        // Shows only the layout for the current step and sets its title.
        if (step == 0) {
            tvTitle.setText(R.string.str_ai_camera);
            step1View.setVisibility(View.VISIBLE);
            step2View.setVisibility(View.GONE);
            step3View.setVisibility(View.GONE);
            step4View.setVisibility(View.GONE);
        } else if (step == 1) {
            tvTitle.setText(R.string.str_connect_internet);
            step1View.setVisibility(View.GONE);
            step2View.setVisibility(View.VISIBLE);
            step3View.setVisibility(View.GONE);
            step4View.setVisibility(View.GONE);
        } else if (step == 2) {
            tvTitle.setText(R.string.str_connect_internet);
            step1View.setVisibility(View.GONE);
            step2View.setVisibility(View.GONE);
            step3View.setVisibility(View.VISIBLE);
            step4View.setVisibility(View.GONE);
        } else if (step == 3) {
            tvTitle.setText(R.string.str_modify);
            step1View.setVisibility(View.GONE);
            step2View.setVisibility(View.GONE);
            step3View.setVisibility(View.GONE);
            step4View.setVisibility(View.VISIBLE);
            // Entering step 3 ends the P2P session; the listener is cleared before Stop so later
            // state reports no longer reach P2pState.
            if (nClientP2P != null) {
                nClientP2P.setClientP2pListener(null);
                nClientP2P.Stop();
                nClientP2P = null;
            }
        }
    }

    private void search() {
        // The flag is cleared in mLanSearchFinsh, so another tap during a search is only logged.
        if (!isSearchUuid) {
            isSearchUuid = true;
            isSearchSuccess = false;
            DialogMaker.showProgressDialog(this, getString(R.string.str_searching));
            ThreadPoolUtil.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    searchUuid();
                }
            });
        } else {
            LogUtil.e(TAG, "已经在扫描 ");
        }
    }

    private void searchUuid() {
        //获取第一个
        BelveTecP2PTool.mLanSearch(new LanSearchCallBack() {
            @Override
            public void mLanSearchDeviceList(List<DeviceInfo> list) {
                isSearchSuccess = true;
                DeviceInfo info = list.get(0);
                uuid = info.getUuId();
                if (!StringUtil.isEmpty(info.getDeviceNo())) {
                    // A device number whose first four characters match the literal goes on to
                    // connect (code 1); any other non-empty number is reported as no device found
                    // (code 2), while an empty number also connects.
                    if ("0102".equals(info.getDeviceNo().substring(0, 4))) { //过滤掉非法码
                        handlerUtil.sendEmptyMessage(1);
                    } else {
                        handlerUtil.sendEmptyMessage(2);
                    }
                } else {
                    handlerUtil.sendEmptyMessage(1);
                }
            }
            @Override
            public void mLanSearchFinsh() {
                // If no device list arrived before the search finished, the user is told no device
                // was found.
                isSearchUuid = false;
                if (isSearchSuccess) {
                    LogUtil.e(TAG, "扫描到设备 ");
                } else {
                    LogUtil.e(TAG, "没有扫描到设备 ");
                    handlerUtil.sendEmptyMessage(2);
                }
            }
        });
    }

    private void searchWifi() {
        // Runs the device WiFi scan on the pool; results arrive through getWifiCallBack, which
        // must already be registered by configureSuccess.
        ThreadPoolUtil.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                nClientP2P.GetDeviceWifiList();
            }
        });
    }

    private void refreshWifi() {
        DialogMaker.showProgressDialog(this, getString(R.string.str_searching));
        searchWifi();
    }

    private void showWifis() {
        // Uses the cached list when it has entries; otherwise starts a new scan, whose callback
        // opens the list when done.
        showKeyboard(false);
        if (wifis.size() > 0) {
            showWifiAlert();
        } else {
            refreshWifi();
        }
    }

    private void showWifiAlert() {
        // The popup is shown only at step 2, so a scan finishing after the user has left the WiFi
        // form only refreshes the adapter.
        if (step == 2) {
            llyWifi.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void getDeviceId_2() {
        // Asks the connected device for its number on the pool; the callback stores it in deviceNo
        // and posts code 3 to continue to the WiFi form.
        DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
        ThreadPoolUtil.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                nClientP2P.getDeviceNo(new GetDeviceNoCallback() {
                    @Override
                    public void DeviceNo(String s) {
                        deviceNo = s;
                        handlerUtil.sendEmptyMessage(3);
                    }
                });
            }
        });
    }

    /**
     * 去除重复
     */
    private static void removeDuplicate(List<String> list) {
        LinkedHashSet set = new LinkedHashSet<>(list.size());
        set.addAll(list);
        list.clear();
        list.addAll(set);
    }

    /**
     * Device number from the P2P session; used lowercased in status polling, sent in the bind
     * request and shown in the failure message.
     */
    private String deviceNo;

    /**
     * Caches the title view of a recycled row so getView avoids repeated findViewById.
     */
    static class ViewHolder {
        TextView tvTitle;
    }

    /**
     * Lists the entries in wifis; the activity changes that list and calls notifyDataSetChanged to
     * refresh the rows.
     */
    public class CustomListAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(SoundAddActivity.this);

        @Override
        public int getCount() {
            return wifis.size();
        }

        @Override
        public Object getItem(int position) {
            return wifis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_wifi, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            St_SWifiAp wifi = wifis.get(position);
            String title = StrUtil.nullToStr(wifi.ssid);
            byte type = wifi.enctype;
            if (type == 1) {
                title = title + "  (open)";
            }
            if (type == 2) {
                title = title + "  (WEP)";
            }
            if (type == 3) {
                title = title + "  (WPA)";
            }
            holder.tvTitle.setText(title);
            return convertView;
        }
    }

    private void startConfigCountDown() {
        // Hides the WiFi form and shows the countdown panel; isConfigInternet makes back presses
        // use default handling while it runs.
        isConfigInternet = true;
        step3View.setVisibility(View.GONE);
        wLlyStep3_1.setVisibility(View.VISIBLE);
        // 5 * 60 * 1000 = 300000 ms with a tick every 1000 ms gives about 300 ticks; the countdown
        // text shows whole seconds (299999 ms shows 299), and every third tick polls the status,
        // so about every 3 seconds.
        wCountDownTimer = new CountDownTimer(5 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                wTvSecond.setText(String.format(getString(R.string.connection_timing), "" + millisUntilFinished / 1000));
                tickCount++;
                if (tickCount >= 3) {
                    tickCount = 0;
                    loadDataDevice();
                }
            }

            @Override
            public void onFinish() {
                // Failure is reported only if the device has not already reached step 3 through a
                // successful poll.
                if (step != 3) {
                    handlerUtil.sendEmptyMessage(4);
                    isConfigInternet = false;
                }

            }
        }.start();
    }

    //结束配网
    private void stopConfigCountDown() {
        // Hides the countdown panel and cancels the timer if one was started; safe to call before
        // any countdown, as onDestroy does.
        isConfigInternet = false;
        wLlyStep3_1.setVisibility(View.GONE);
        if (wCountDownTimer != null) {
            wCountDownTimer.cancel();
        }
    }

    private void setWifi() {
        // The countdown starts before sending, so polling runs even while the send is still in
        // progress on the pool.
        startConfigCountDown();
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //获取连接的wifi
                WifiManager wifiManager = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Records the phone's current SSID before sending, so the receiver can tell when
                // the phone moves off it.
                saveSSid = wifiInfo.getSSID();
                isSendWifi = true;
                // Sends the SSID bytes picked from the list with the typed password, the mode and
                // the encryption type; the return value is only logged.
                Log.e("mark", String.valueOf(nClientP2P.SetIPNCWifiInfo(oldSSID, pwd, mode, enctype, (byte) 0)));
            }
        });
    }

    private void showConnAlert() {
        // Without a live P2P session the user gets an error dialog that leads back to
        // MainActivity.
        if (nClientP2P == null) {
            showAlertDialog(R.string.str_configuration_exception, dialogOnClickListener);
            return;
        }
        if (oldSSID == null) {
            ToastUtil.showToast(this, R.string.str_manual_wifi_tips);
            return;
        }
        // Credentials are sent only after the user confirms; cancel does nothing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_tip)
                .setMessage(R.string.str_device_conn_tips)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setWifi();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    public void connect() {
        // Any previous session is stopped first so only one P2P tool is active, then a new one is
        // opened to the found uuid with the default credentials.
        if (nClientP2P != null) {
            nClientP2P.Stop();
            nClientP2P = null;
        }
        nClientP2P = new BelveTecP2PTool(uuid, defaultUser, defaultPwd, "摄像机");
        nClientP2P.setClientP2pListener(listener);
        nClientP2P.Start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nClientP2P != null) {
            nClientP2P.setClientP2pListener(null);
            nClientP2P.Stop();
            nClientP2P = null;
        }
        stopConfigCountDown();
        unregisterConnectivityInfoReceiver();
    }

    /**
     * Sends the user back to MainActivity, closing this wizard.
     */
    DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            toMainActivity();
        }
    };
    DialogInterface.OnClickListener dialogOnClickListener1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            toMainActivity();
        }
    };

    public void showAlertDialog(int msgId, DialogInterface.OnClickListener listener) {
        // The dialog cannot be cancelled, so it closes only through its confirm button, which runs
        // the given listener; a null listener just closes it. Any exception while showing is
        // ignored.
        try {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_tip)
                    .setMessage(msgId)
                    .setCancelable(false)
                    .setPositiveButton(R.string.str_confirm, listener)
                    .show();
        } catch (Exception e) {
            //弹窗失败时忽略
        }
    }

    public void showAlertDialog(String msg, DialogInterface.OnClickListener listener) {
        // The confirm button is wired to dialogOnClickListener, so confirming always leads to
        // MainActivity.
        try {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_tip)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.str_confirm, dialogOnClickListener)
                    .show();
        } catch (Exception e) {
            //弹窗失败时忽略
        }
    }

    /**
     * 选择房间
     */
    public void selectRoom() {
        // With no rooms loaded yet, a tap only starts loading; the rooms can be picked on a later
        // tap once titles is filled.
        if (roomVoList == null || roomVoList.size() == 0) {
            loadRoom();
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.str_select_room_tips)
                    .setItems(titles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen index maps into roomVoList and titles, which loadRoom
                            // builds in the same order.
                            roomId = roomVoList.get(which).getTid();
                            homeName = roomVoList.get(which).getHomeName();
                            tvSelectRoom.setText(titles[which]);
                        }
                    }).show();
        }
    }

    /**
     * 加载所有房间列表
     */
    public void loadRoom() {
        // Fetches the user's rooms; on code 200 with a result, titles is built in list order and
        // the first room is preselected.
        Type type = new TypeToken<BaseVo<List<RoomVo>>>() {
        }.getType();
        HttpUtil.getInstance().get("https://api.vendor.example/api/user/room/list", type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                if (null == object) {
                    return;
                }
                BaseVo<List<RoomVo>> baseVo = (BaseVo<List<RoomVo>>) object;
                if (200 == baseVo.getCode() && baseVo.getResult() != null) {
                    roomVoList = baseVo.getResult();
                    titles = new String[roomVoList.size()];
                    for (int i = 0; i < roomVoList.size(); i++) {
                        titles[i] = roomVoList.get(i).getName();
                    }
                    // Preselecting the first room means bindDevice can succeed without the user
                    // opening the room picker.
                    if (roomVoList != null && roomVoList.size() > 0) {
                        roomId = roomVoList.get(0).getTid();
                        homeName = roomVoList.get(0).getHomeName();
                        tvSelectRoom.setText(titles[0]);
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // Only a toast is shown; roomVoList keeps its previous value.
                ToastUtil.showToast(SoundAddActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Turns a network change after credentials were sent into a WiFi-set result, unless a result
     * has already been received.
     */
    private class ConnectivityInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CONNECTIVITY_CHANGE_ACTION)) {
                if (!isSendWifi)
                    return;
                if (isReceiveWifiRes) {
                    //已收到配网结果
                    return;
                }
                // While still on WiFi with the same SSID as before sending, nothing happens; a
                // different SSID, an empty name or leaving WiFi is reported as result 0. Both
                // SSIDs come from getSSID, so they are compared in the same format.
                if (isWifi(SoundAddActivity.this)) {
                    WifiManager wifiManager = (WifiManager) SoundAddActivity.this.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String wifiName = wifiInfo.getSSID();
                    if (!TextUtils.isEmpty(wifiName)) {
                        if (wifiName.equals(saveSSid))
                            return;
                    }
                    setWifiCallBack.setWifiRes(0);
                } else {
                    setWifiCallBack.setWifiRes(0);
                }
            }
        }

    }

    /**
     * True only when there is an active network and its type is WiFi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 注册连接广播
     */
    private void registerConnectivityInfoReceiver() {
        // A new receiver instance is created on each call; onDestroy unregisters it once. The
        // priority only matters for ordered broadcasts.
        connectivityInfoReceiver = new ConnectivityInfoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
        intentFilter.setPriority(1000);
        registerReceiver(connectivityInfoReceiver, intentFilter);
    }

    /**
     * 注销连接广播
     */
    private void unregisterConnectivityInfoReceiver() {
        unregisterReceiver(connectivityInfoReceiver);
    }

    private static class MyHandler extends HandlerUtil<SoundAddActivity> {
        /**
         * Wraps the activity for HandlerUtil; messages are ignored once the activity is null or
         * finishing.
         */
        public MyHandler(SoundAddActivity cls) {
            super(cls);
        }

        @Override
        public void handleMessage(SoundAddActivity object, Message msg) {
            if (object == null || object.isFinishing()) {
                return;
            }
            // Codes: 1 connect to the found device, 2 no device found, 3 device number received, 4
            // configuration failed, 6 show the WiFi list, 7 device online.
            switch (msg.what) {
                case 1:
                    object.connect();
                    break;
                case 2:
                    DialogMaker.dismissProgressDialog();
                    object.showAlertDialog(R.string.str_no_search_device, null);
                    break;
                case 3:
                    DialogMaker.dismissProgressDialog();
                    object.configureSuccess();
                    break;
                case 4:
                    object.stopConfigCountDown();
                    // If the device number is known, it is added to the failure text; both dialogs
                    // lead back to MainActivity.
                    if (object.deviceNo != null) {
                        Log.d("deviceid------------->", object.deviceNo);
                        object.showAlertDialog(object.getResources().getString(R.string.str_configure_internet_failure) + "\n" + object.getResources().getString(R.string.str_device_id_internet_failure) + object.deviceNo, object.dialogOnClickListener);
                    } else {
                        object.showAlertDialog(R.string.str_configure_internet_failure, object.dialogOnClickListener);
                    }
                    break;
                case 6:
                    object.showWifiAlert();
                    break;
                case 7:
                    object.setWifiSuccess();
                    break;
            }
        }
    }

    private void startSoundLight(View view) {
        // Fades the view from fully visible to invisible over 1000 ms and back, forever, so one
        // full blink lasts 2 seconds.
        if (view == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);  //alpha从1变到0
        animation.setDuration(1000);  //闪烁时间间隔
        animation.setInterpolator(new LinearInterpolator());  //effect to apply when the animation begins
        animation.setRepeatCount(Animation.INFINITE);  //animtion repeat count
        animation.setRepeatMode(Animation.REVERSE);  //定义重复动画时采用的行为.  反向执行
        view.startAnimation(animation);  //star animation
    }

    private void toMainActivity() {
        // Opens MainActivity with argument 0 and closes this wizard.
        MainActivity.start(this, 0);
        finish();
    }

    private void bindDevice() {
        // Checks run in order: empty name, no room (roomId not above 0), then a name longer than
        // 10 characters; each shows a toast and stops.
        String deviceName = etDeviceName.getText().toString();
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtil.showToast(this, R.string.str_please_input_device_name);
            return;
        }
        if (roomId <= 0) {
            ToastUtil.showToast(this, R.string.str_please_select_room);
            return;
        }
        if (deviceName.length() > 10) {
            ToastUtil.showToast(this, R.string.str_input_device_name_max_length);
            return;
        }

        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestDataBase params = new RequestDataBase(this);
        // The device number is sent as both deviceId and deviceNo, and the P2P uuid as uid.
        params.put("deviceId", deviceNo);
        params.put("deviceNo", deviceNo);
        params.put("uid", uuid);
        // Sends the phone's time zone ID, such as "Europe/Paris".
        params.put("timeZone", TimeZone.getDefault().getID());
        params.put("deviceName", deviceName);
        params.put("roomId", roomId);

        // Placeholder city and zero coordinates are sent unless a saved position exists, which
        // replaces all three.
        params.put("city", "未知"); //城市
        params.put("lat", "0"); //纬度
        params.put("lon", "0"); //经度
        params.put("homeName", homeName); //家庭名称
        PositionVo positionVo = DataUtil.getInstance().getPosition(this);
        if (positionVo != null) {
            params.put("city", positionVo.getCity()); //城市
            params.put("lat", positionVo.getLatitude()); //纬度
            params.put("lon", positionVo.getLongitude()); //经度
        }
        params.put("configType", 1); //配網類型

        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));

        HttpUtil.getInstance().post("https://api.vendor.example/api/device/bind", params, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) object;
                // Success returns to MainActivity; any other code shows the server's message and
                // leaves the user on the form.
                if (200 == baseVo.getCode()) { //success
                    toMainActivity();
                    ToastUtil.showToast(SoundAddActivity.this, R.string.str_add_success);
                } else {
                    //fail
                    ToastUtil.showToast(SoundAddActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(SoundAddActivity.this, R.string.str_submit_failure);
            }
        });
    }

    /**
     * Consecutive failed status polls; reset by any successful response.
     */
    int count;

    /**
     * Polls the device's connection status by its lowercased device number; a result other than 1
     * posts code 7, which finishes configuration.
     */
    private void loadDataDevice() {
        Type type = new TypeToken<BaseVo<Integer>>() {
        }.getType();
        HttpUtil.getInstance().get(String.format("https://api.vendor.example/api/device/connection/status/%s", deviceNo.toLowerCase()), type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                BaseVo<Integer> baseVo = (BaseVo<Integer>) object;
                // A response whose result is null is skipped, as the Integer cannot be unboxed.
                if (baseVo.getResult() == null) return;
                int result = baseVo.getResult();
                // Resetting here means only an unbroken run of errors builds up the count.
                count = 0;
                if (result != 1) {
                    handlerUtil.sendEmptyMessage(7);
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // From the tenth consecutive error on, each further error shows a toast, e.g.
                // errors 10, 11 and 12 each show one until a poll succeeds.
                count++;
                if (count >= 10) {
                    ToastUtil.showToast(SoundAddActivity.this, getResources().getString(R.string.str_phone_connection_failed));
                }
            }
        });
    }
}
