/*
 * Drives the home screen: it shows the user's families as a title with a drop-down, the current
 * family's rooms as tabs, and each room's devices in a two-column grid, and opens the matching
 * device screen when a device is tapped. In normal mode, onResume fetches the family list from the
 * server, updateData picks the current family and updateUI rebuilds the tabs. The tab listeners
 * then fill the shared devices list that the grid adapter reads. When the phone's Wi-Fi name
 * carries one of two camera markers, AP mode takes over. A fixed one-room family is parsed, a LAN
 * search on a pool thread puts the found camera into it, and server-backed screens are blocked. A
 * 2-second timer, running from onStart to onStop, posts to MyHandle, which switches modes when the
 * Wi-Fi name changes. The fragment also requests permissions, offers to turn on GPS at most once a
 * day, takes one location fix, and applies device online status pushed through EventManager.
 */
package com.soltetor.camera.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.soltetor.camera.R;
import com.soltetor.camera.device.camera.activity.NewCameraVideoActivity;
import com.soltetor.camera.device.camera.activity.VideoPlayActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraVideoActivity;
import com.soltetor.camera.device.sound.activity.MsgMainActivity;
import com.soltetor.camera.device.sound.activity.SoundActivity;
import com.soltetor.camera.device.sound.adapter.DeviceAdapter;
import com.soltetor.camera.device.sound.adapter.DropDownMenu;
import com.soltetor.camera.device.sound.adapter.Madapter;
import com.soltetor.camera.device.sound.adapter.SearchAdapter;
import com.soltetor.camera.device.sound.bean.Dic;
import com.soltetor.camera.device.sound.model.DeviceVo;
import com.soltetor.camera.family.activity.FamilyNewActivity;
import com.soltetor.camera.family.activity.RoomAddActivity;
import com.soltetor.camera.family.activity.RoomManageActivity;
import com.soltetor.camera.family.helper.FamilyHelper;
import com.soltetor.camera.family.model.FamilyVo;
import com.soltetor.camera.family.model.RoomVo;
import com.soltetor.camera.login.model.PositionVo;
import com.soltetor.camera.main.adapter.RlDeviceAdapter;
import com.soltetor.camera.main.model.MsgUnreadVo;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.util.PermissionsUtils;
import com.soltetor.camera.util.ScreenUtils;
import com.soltetor.camera.util.WifiAdaptiveUtil;
import com.syveren.common.fragment.base.BaseFragment;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.JsonUtil;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.LogUtil;
import com.syveren.common.util.PreferencesUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ThreadPoolUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.domain.DeviceInfo;
import com.belvetec.engine.LanSearchCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description //首页 Fragment
 */

public class HomeFragment extends BaseFragment {

    private static final String TAG = "HomeFragment";
    /**
     * Static so that the static openGPS dialog callbacks can reach it; holds the activity from the
     * most recent onAttach and is used for every context-dependent call in this class.
     */
    private static Activity mActivity;
    private TextView tvTitle;
    private ImageView wImHomeBlack;
    private TextView wTvTitleFull;
    private RecyclerView glyDevice;
    private TextView tvNoDevice;
    private LayoutInflater inflater;
    /**
     * Family names built by updateData; a null array or one with a single entry makes a title tap
     * do nothing, so the picker only opens when there is a real choice.
     */
    private String[] familys;
    /**
     * Family list shown in the drop-down; the drop-down reports positions as indexes into this
     * list. loadData clears and refills it in place, while updateIindexUi replaces it with a
     * one-family list.
     */
    private List<FamilyVo> datas;
    private DeviceAdapter deviceAdapter;
    /**
     * The same list instance is handed to RlDeviceAdapter in initView, so updateDeviceLayout must
     * refill it in place rather than reassign it, or the grid would keep showing the old list.
     */
    private List<DeviceVo> devices;
    private RlDeviceAdapter adapter;
    /**
     * Current family; initCurrentFamily resets it to a stub holding only the saved tid, and
     * updateData swaps in the full family whose tid matches.
     */
    private FamilyVo familyVo;
    /**
     * rootView is inflated once and reused by later onCreateView calls; view is the anchor the
     * family drop-down opens against.
     */
    private View view, rootView;
    /**
     * Layouts handed to the drop-down menu each time the family picker is shown.
     */
    private View listView, listItem;
    private AccountInfo accountInfo;
    private DropDownMenu dropDownMenu;
    private SearchAdapter familySearchAdapter;
    private LinearLayout llyFamily;
    private LinearLayout llyNoData;

    private int screenWidth;
    private TabLayout tblRoom;
    private TabLayout tblRoom1;
    /**
     * When true, the next selectRoom call skips recording the tab position and clears the flag, so
     * one selection can happen without overwriting the remembered room.
     */
    private boolean isRefreshData;
    /**
     * Maps a family tid to the last room tab chosen in it; updateUI reads it to restore that tab
     * after the tabs are rebuilt.
     */
    private HashMap<Long, Integer> roomSelectedMap = new HashMap<>();
    private ImageView wImRoomMnager;
    private ImageView wImRoomMnagerFull;
    private ImageView wImHomeWhite;
    private ImageView ivMsg;
    private ImageView ivMsgRed;
    private TextView tvSubmit;
    private RelativeLayout wNewDeviceTutorialVideoplay;
    /**
     * Both flags are reset to false by updateUI before it adds tabs. Adding the first tab to an
     * empty TabLayout selects it, which fires the listener while the other bar has no tab yet. The
     * false flag stops that first event from mirroring or restyling, and every later event
     * mirrors.
     */
    private Boolean tblRoom1First = false;
    private Boolean tblRoomFirst = false;
    private EventManager.OnNotifyListener onNotifyListener;
    /**
     * 24 hours in milliseconds (86,400,000); the GPS prompt is considered only when more time than
     * this has passed since the stored timestamp.
     */
    private int oneDay = 1000 * 60 * 60 * 24;


    /**
     * Registers one listener with EventManager that forwards the "deviceStatus" payload as a
     * string to updateDeviceStatus and ignores every other key; onDestroy unregisters the instance
     * held here.
     */
    private void initOnNotifyListener() {

        onNotifyListener = new EventManager.OnNotifyListener() {

            @Override
            public void onNotify(Object value, String key) {
                switch (key) {
                    case "deviceStatus":
                        updateDeviceStatus(String.valueOf(value));
                        break;
                    default:
                }
            }
        };
        EventManager.getInstance().registerListener(onNotifyListener);
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only on the first call; later calls return the same hierarchy, so the views
        // found in initView stay valid.
        if (rootView == null) {
            rootView = inflater.inflate(com.soltetor.camera.R.layout.fragment_home, container, false);
        }
        // The permission check runs each time the view is created; the outcome arrives in
        // permissionsResult using PERMISSION_CODE.
        PermissionsUtils.getInstance().chekPermissions(mActivity, PERMISSIONS, permissionsResult, PERMISSION_CODE);

        return rootView;
    }

    /**
     * Written by the LAN search's device-list callback and read by its finish callback to decide
     * between showing the camera and falling back to the server.
     */
    private boolean isSearchSuccess = false;
    // 动态过去权限的回调
    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons(int requestCode) {
            if (HomeFragment.this.isAdded()) {
                long currentTime = System.currentTimeMillis();
                long gpsOldTime = DataUtil.getInstance().getOldDayTime(mActivity);
                if (currentTime - gpsOldTime > oneDay) {
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        // 获取位置管理服务
                        LocationManager myLocationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                        if (myLocationManager != null) {
                            // 获取GPS信息

                            boolean isGPS = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                            if (!isGPS) {
                                DataUtil.getInstance().saveOldDayTime(mActivity, 0L);
                                openGPS(mActivity);

                            }
                        }
                    }
                }
            }
        }

        // A denial does nothing; the screen keeps loading without the GPS prompt.
        @Override
        public void forbitPermissons(int requestCode) {
        }
    };

    /**
     * 动态授权
     */
    private final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final int PERMISSION_CODE = 10010;

    /**
     * Non-cancelable dialog offering three choices. Confirm opens the system location settings,
     * cancel only shows a toast, and the neutral button stores the current time, so passPermissons
     * skips the prompt for the next 24 hours.
     */
    private static void openGPS(final Context context) {

        new AlertDialog.Builder(context).setTitle(R.string.str_tip).setMessage(R.string.str_open_gps).setCancelable(false).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        }).setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.showToast(mActivity, context.getString(R.string.gps_context));
            }
        }).setNeutralButton(context.getString(R.string.one_day_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataUtil.getInstance().saveOldDayTime(mActivity, System.currentTimeMillis());
            }
        }).show();


    }


    /**
     * The cast assumes the host is an Activity; the stored reference is then used throughout the
     * fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    /**
     * Below API 23 this overload also records the activity; on newer versions only the Context
     * overload assigns it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            mActivity = activity;
        }
    }

    /**
     * initData must run before initView: initView builds the grid adapter from the devices list
     * and uses the inflater, both of which initData creates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        initView();
    }


    /**
     * Refreshes lastSSid from the current Wi-Fi name and sets isAp when that name contains either
     * camera marker; a null name leaves both isAp and the AP decision in onResume unchanged.
     */
    public void pingNet() {
        if (HomeFragment.this.isAdded()) {

            lastSSid = WifiAdaptiveUtil.getWifiName(mActivity.getApplicationContext());
            if (lastSSid != null) {
                if (lastSSid.contains("AI-M2") || lastSSid.contains("AI-M3")) {
                    isAp = true;
                } else {
                    isAp = false;
                }
            }


        }


    }


    /**
     * Builds the shared state that initView and the network callbacks rely on, plus the family
     * drop-down. The drop-down's search callback turns the chosen item's index string back into a
     * position in datas, saves that family's tid, and redraws.
     */
    @Override
    public void initData() {

        initOnNotifyListener();
        if (isAdded()) {
            screenWidth = AppUtil.getScreenWidth(mActivity);
            inflater = LayoutInflater.from(mActivity);
            datas = new ArrayList<>();
            accountInfo = AccountUtil.getInstance().getAccountInfo(mActivity);
            dropDownMenu = DropDownMenu.getInstance(mActivity, new DropDownMenu.OnListCkickListence() {
                @Override
                public void changeSelectPanel(Madapter adapter, View view) {

                }

                @Override
                public void search(String index, String code, int position) {
                    try {
                        // An index above the list size falls back to "0". Example: index "1" with
                        // three families selects datas.get(1). A parse or lookup exception is
                        // swallowed, leaving the current family unchanged.
                        index = Integer.parseInt(index) > datas.size() ? "0" : index;
                        HomeFragment.this.familyVo = datas.get(Integer.parseInt(index));
                        // Saved under "currentFamily" so initCurrentFamily can restore the choice
                        // on the next onResume.
                        PreferencesUtil.putLong(mActivity, "currentFamily", HomeFragment.this.familyVo.getTid());
                        updateUI();
                    } catch (Exception e) {
                        //
                    }
                }
            });
            dropDownMenu.setShowShadow(true);
            dropDownMenu.setShowName("name");
            dropDownMenu.setSelectName("code");

            // Receives its items from updateData, one Dic per family whose code is the family's
            // index in datas.
            familySearchAdapter = new SearchAdapter(mActivity);
            listItem = inflater.inflate(R.layout.item_listview, null, false);
            listView = inflater.inflate(R.layout.pup_selectlist, null, false);
            devices = new ArrayList<>();
        }

    }


    /**
     * Binds the views and wires the listeners. The grid uses two columns, and a device tap
     * dispatches on type: 1 opens the sound screen, 2 the camera screen and 3 the cloud camera
     * screen; other types do nothing.
     */
    @Override
    public void initView() {
        tvTitle = (TextView) findView(R.id.tv_title);
        view = (View) findView(R.id.view);
        wImHomeBlack = (ImageView) findView(R.id.im_home_black);
        wImHomeWhite = (ImageView) findView(R.id.im_home_white);
        tvTitle.setOnClickListener(onClickListener);
        wImHomeBlack.setOnClickListener(onClickListener);
        wImHomeWhite.setOnClickListener(onClickListener);
        wImRoomMnager = (ImageView) findView(R.id.im_room_mnager);
        wImRoomMnager.setOnClickListener(onClickListener);
        wImRoomMnagerFull = (ImageView) findView(R.id.im_room_mnager_full);
        wImRoomMnagerFull.setOnClickListener(onClickListener);
        //添加消息监听
        findView(R.id.im_msg_white).setOnClickListener(onClickListener);
        findView(R.id.im_msg_black).setOnClickListener(onClickListener);
        ivMsg = (ImageView) findView(R.id.iv_msg);
        ivMsgRed = (ImageView) findView(R.id.iv_msg_red);
        //设备控制
        llyFamily = (LinearLayout) findView(R.id.lly_family);
        glyDevice = (RecyclerView) findView(R.id.gly_device);
        glyDevice.setLayoutManager(new GridLayoutManager(mActivity, 2));
        if (isAdded()) {
            adapter = new RlDeviceAdapter(mActivity, devices);
        }

        glyDevice.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes this.devices, the same list the grid adapter displays, so
                // both stay aligned as long as updateDeviceLayout refills it in place.
                DeviceVo device = devices.get(position);


                switch (device.getType()) {
                    case 1:
                        toSoundActivity(device);
                        break;
                    case 2:
                        toKaPianJiActivity(device);
                        break;
                    case 3:
                        toCloudCameraVideoActivity(device);
                        break;
                    default:
                }
            }
        });

        if (isAdded()) {
            deviceAdapter = new DeviceAdapter(mActivity, inflater, devices);
        }

        tvNoDevice = (TextView) findView(R.id.tv_no_device);
        wNewDeviceTutorialVideoplay = (RelativeLayout) findView(R.id.new_device_tutorial_videoplay);
        wNewDeviceTutorialVideoplay.setOnClickListener(onClickListener);
        llyNoData = (LinearLayout) findView(R.id.lly_no_data);
        tblRoom = (TabLayout) findView(R.id.tbl_room);
        tblRoom1 = (TabLayout) findView(R.id.tbl_room1);
        wRlTblRoom = (RelativeLayout) findView(R.id.rl_tbl_room);
        wRlTblRoom1 = (RelativeLayout) findView(R.id.rl_tbl_room1);
        wTopRllFull = (RelativeLayout) findView(R.id.top_rll_full);
        wTvTitleFull = (TextView) findView(R.id.tv_title_full);
        wTvTitleFull.setOnClickListener(onClickListener);
        wTopRll = (RelativeLayout) findView(R.id.top_rll);
        tvSubmit = (TextView) findView(R.id.tv_submit);
        tvSubmit.setOnClickListener(onClickListener);
        // If AP mode is already active, the unread badge is hidden by passing null, since unread
        // counts come from the server.
        if (isAp) {
            updateUnreadMsg(null);
        }

        // Selecting a tab in the expanded bar shows that room's devices, mirrors the selection to
        // the collapsed bar, and styles the custom tab view. The mirrored call makes tblRoom1
        // select the same index back on this bar, which is already selected, so it ends as a
        // reselect and does not loop.
        tblRoom.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {


                    @Override

                    public void onTabSelected(TabLayout.Tab tab) {
                        selectRoom(tab.getPosition());
                        if (tblRoom1First) {
                            tblRoom1.getTabAt(tab.getPosition()).select();
                            tab.getCustomView().findViewById(R.id.im_rectangle).setVisibility(View.VISIBLE);
                            ((TextView) tab.getCustomView().findViewById(R.id.tab_context)).setTextColor(getResources().getColor(R.color.color_theme));
                        }
                        tblRoom1First = true;

                    }

                    @Override

                    public void onTabUnselected(TabLayout.Tab tab) {
                        // Reverses the highlight on the tab losing selection; skipped for the
                        // automatic first selection, whose custom view does not exist yet.
                        if (tblRoom1First) {
                            tab.getCustomView().findViewById(R.id.im_rectangle).setVisibility(View.GONE);
                            ((TextView) tab.getCustomView().findViewById(R.id.tab_context)).setTextColor(getResources().getColor(R.color.color_9b9b9b));
                        }
                        tblRoom1First = true;
                    }

                    @Override

                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                });
        // Collapsed-bar counterpart: selecting here also shows the room and mirrors the index to
        // the expanded bar. Its tabs have no custom view, so nothing is restyled.
        tblRoom1.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {


                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        selectRoom(tab.getPosition());
                        if (tblRoomFirst) {
                            tblRoom.getTabAt(tab.getPosition()).select();
                        }
                        tblRoomFirst = true;

                    }

                    @Override

                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override

                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                });

        // Expanded shows the large top bar with tblRoom, and collapsed swaps in the compact bar
        // with tblRoom1. That is why two tab bars exist and are kept in sync; the intermediate
        // state leaves visibility unchanged.
        wHomeFragemntAppbar = (AppBarLayout) findView(R.id.home_fragemnt_appbar);
        wHomeFragemntAppbar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED) {
                    //展开状态
                    Log.d("STATE_____", "展开状态");
                    wRlTblRoom.setVisibility(View.VISIBLE);
                    wTopRll.setVisibility(View.VISIBLE);
                    wRlTblRoom1.setVisibility(View.GONE);
                    wTopRllFull.setVisibility(View.GONE);

                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    wRlTblRoom1.setVisibility(View.VISIBLE);
                    wTopRllFull.setVisibility(View.VISIBLE);
                    wRlTblRoom.setVisibility(View.GONE);
                    wTopRll.setVisibility(View.GONE);
                } else {
                    Log.d("STATE_____", "中间状态");
                    //中间状态
                }
            }
        });


    }

    /**
     * First resets familyVo to the saved tid and re-detects AP mode. In AP mode, a progress dialog
     * stays up until updateUI or message 3 dismisses it, while the fixed family is built and
     * searched. Otherwise, families load from the server and the unread badge shows the cached
     * count before the network count replaces it. The location request runs last and does nothing
     * in AP mode.
     */
    @Override
    public void onResume() {
        super.onResume();
        initCurrentFamily();
        pingNet();
        if (isAp && this.isAdded()) {
            DialogMaker.showProgressDialog(mActivity, getString(R.string.str_video_loading_tips));

            updateIindexUi();
        } else {
            loadData(false);
            if (isAdded()) {
                updateUnreadMsg();
                loadNewMessageData();
            }
        }
        locationInfonations();

    }


    /**
     * Parses the fixed JSON into a family with one room, renames it "Home" and makes it the only
     * entry in datas. A LAN search then runs on a pool thread so the room's device can be replaced
     * by the camera actually found.
     */
    private void updateIindexUi() {
        String s = "{\"deviceNo\":null,\"remark\":null,\"createDate\":1536552321000,\"createId\":174218903784787970,\"updateDate\":null,\"updateId\":null,\"deleted\":null,\"userId\":174218903784787970,\"name\":\"AP Camera\",\"admin\":{\"loginName\":\"10000000000\",\"userName\":\"demo_user\",\"imageUrl\":\"http://image.media-host.example/5adda826-0f18-450c-ada8-a81b24100a6c.jpeg\",\"tid\":174218903784787970},\"rooms\":[{\"deviceNo\":null,\"remark\":null,\"createDate\":1536552322000,\"createId\":174218903784787970,\"updateDate\":null,\"updateId\":null,\"deleted\":null,\"homeId\":223775855577403400,\"name\":\"Default room\",\"imageUrl\":null,\"imageName\":\"img_room2\",\"默认房间\":0,\"devices\":[{\"deviceNo\":\"01028c242dbfa000\",\"remark\":null,\"createDate\":1536914043000,\"createId\":174218903784787970,\"updateDate\":null,\"updateId\":null,\"deleted\":null,\"userId\":174218903784787970,\"online\":0,\"deviceId\":\"01028c242dbfa000\",\"deviceName\":\"测试\",\"city\":null,\"lat\":null,\"lon\":null,\"sn\":\"SF3MUTLN619UVNLA111A\",\"type\":2,\"lampStatus\":null,\"timeZone\":\"Asia/Shanghai\",\"version\":\"1.0.0.2\",\"password\":\"DEVICE_PASSWORD_PLACEHOLDER\",\"sensitivity\":0,\"avMode\":0,\"volume\":6,\"infrared\":0,\"tid\":225293023368450050}],\"tid\":223775855623540740}],\"tid\":223775855577403400}";


        familyVo = JsonUtil.getModelFromJSON(s, FamilyVo.class);
        familyVo.setName("Home");
        datas = new ArrayList<>();
        datas.add(familyVo);
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                searchUuid();
            }
        });

    }

    /**
     * Static identifiers of the most recently found LAN device; uuid keeps its initial literal
     * until a search reports a device.
     */
    static String uuid = "UZUBW272DCRVNZBY111A";
    static String deviceNo;
    static String devicePid;


    /**
     * Synchronized on this fragment. The device-list callback takes the first reported device,
     * stores its identifiers, and counts the search a success only when its IP contains one of the
     * two subnet prefixes checked below. The finish callback either puts that camera into the
     * family or, through message 3, falls back to server data.
     */
    private synchronized void searchUuid() {

        BelveTecP2PTool.mLanSearch(new LanSearchCallBack() {
            @Override
            public void mLanSearchDeviceList(List<DeviceInfo> deviceList) {

                DeviceInfo deviceInfo = deviceList.get(0);

                uuid = deviceInfo.getUuId();
                deviceNo = deviceInfo.getDeviceNo();
                devicePid = deviceInfo.getPid();


                if (deviceInfo.getIp().contains("192.168.255.") || deviceInfo.getIp().contains("192.168.253.")) {
                    isSearchSuccess = true;
                } else {
                    isSearchSuccess = false;
                    // A device outside those subnets ends AP mode right away, so the finish
                    // callback takes the failure path.
                    isAp = false;
                }


            }

            @Override
            public void mLanSearchFinsh() {

                if (isSearchSuccess) {
                    familyVo = datas.get(0);

                    // Built as a type 2 AP device, so a tap routes it through toKaPianJiActivity
                    // straight to VideoPlayActivity.
                    DeviceVo memo = new DeviceVo();
                    memo.setSn(uuid);
                    memo.setDeviceNo(deviceNo);
                    memo.setPid(devicePid);

                    Log.d("pid-------H>", devicePid);

                    memo.setDeviceName("AP Camera");
                    memo.setType(2);
                    memo.setAp(true);
                    List<DeviceVo> devices = new ArrayList<>();
                    devices.add(memo);

                    // The found camera replaces the device list of the fixed family's first room;
                    // datas is then rebuilt with this family as its only entry.
                    familyVo.getRooms().get(0).setDevices(devices);
                    LogUtil.e(TAG, "扫描到设备 ");
                    datas.remove(0);
                    datas.add(familyVo);
                    // Marks the current Wi-Fi name as handled so the 2-second timer stops
                    // re-running the search on the same network.
                    lastSSid = fastSsid;

                    isAp = true;
                    if (HomeFragment.this.isAdded()) {
                        // Callbacks may arrive off the UI thread, so the tab and grid rebuild is
                        // posted to the activity's UI thread, and only while the fragment is
                        // attached.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUI();
                            }
                        });
                    }
                } else {
                    // Message 3 is handled on the UI thread by MyHandle: it dismisses the progress
                    // dialog, shows a toast and reloads families from the server.
                    Message message = myHandle.obtainMessage();
                    message.what = 3;
                    message.sendToTarget();
                    LogUtil.e(TAG, "没有扫描到设备 ");

                    // After a failed search, AP mode is recomputed from the last handled Wi-Fi
                    // name rather than the current one.
                    if (lastSSid != null) {
                        if (lastSSid.contains("AI-M2") || lastSSid.contains("AI-M3")) {
                            isAp = true;
                        } else {
                            isAp = false;
                        }
                    }

                }
            }
        });
    }

    /**
     * Only the tid is set; updateData later replaces this stub with the full family whose tid
     * matches.
     */
    private void initCurrentFamily() {
        if (isAdded()) {
            familyVo = new FamilyVo();
            familyVo.setTid(PreferencesUtil.getLong(mActivity, "currentFamily"));
        }
    }

    /**
     * With no families, it shows the empty layout, resets both titles to the app name and clears
     * DataUtil's current family. Otherwise it builds the picker items and finds the family whose
     * tid equals the saved one. Example: a saved tid matching datas.get(2) sets selectindex to 2
     * and makes that family current. If nothing matches, familyVo is still the stub, and a
     * non-positive userId makes the first family current.
     */
    private void updateData() {
        if (datas.size() == 0) {
            llyFamily.setVisibility(View.GONE);
            llyNoData.setVisibility(View.VISIBLE);
            tvTitle.setText(R.string.app_name);
            wTvTitleFull.setText(R.string.app_name);
            DataUtil.getInstance().setCurrentFamily(null);
            return;
        }
        llyFamily.setVisibility(View.VISIBLE);
        llyNoData.setVisibility(View.GONE);
        familys = new String[datas.size()];
        List<Dic> dics = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            FamilyVo vo = datas.get(i);
            familys[i] = vo.getName();
            dics.add(new Dic(String.valueOf(i), vo.getName()));
            if (familyVo.getTid() == vo.getTid()) {
                selectindex = i;
                familyVo = vo;
            }
        }
        familySearchAdapter.setItems(dics);
        familySearchAdapter.setSelectedPosition(selectindex);
        if (familyVo.getUserId() <= 0 && datas.size() > 0) {
            familyVo = datas.get(0);
        }
        // The UI is rebuilt and the family published to DataUtil only when the chosen family has a
        // positive userId.
        if (familyVo.getUserId() > 0) {
            updateUI();
            DataUtil.getInstance().setCurrentFamily(familyVo);
        }
    }

    /**
     * Dismisses any progress dialog and rebuilds both tab bars from familyVo's rooms. The saved
     * room index is read before the empty check. A family without rooms leaves both bars empty and
     * the grid untouched. Exceptions while building are swallowed, which can leave the tabs partly
     * built.
     */
    private void updateUI() {
        DialogMaker.dismissProgressDialog();
        updateTitleBar();
        // Cleared before the tabs are added so the automatic first-tab selections neither mirror
        // to the other bar nor touch a custom view that does not exist yet.
        tblRoom1First = false;
        tblRoomFirst = false;
        tblRoom.removeAllTabs();
        tblRoom1.removeAllTabs();
        int savedRoom = StrUtil.nullToInt(roomSelectedMap.get(familyVo.getTid()));
        if (familyVo.getRooms() == null || familyVo.getRooms().size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < familyVo.getRooms().size(); i++) {
                tblRoom.addTab(tblRoom.newTab().
                        setText(familyVo.getRooms().get(i).getName()));
                tblRoom1.addTab(tblRoom1.newTab().
                        setText(familyVo.getRooms().get(i).getName()));
                // Only the expanded bar gets the custom layout, and it is attached after addTab
                // has already fired the first selection event. That is why tab 0 is highlighted by
                // hand right after the loop.
                tblRoom.getTabAt(i).setCustomView(R.layout.item_tablout);
                ((TextView) tblRoom.getTabAt(i).getCustomView().findViewById(R.id.tab_context)).setText(familyVo.getRooms().get(i).getName());
            }
            tblRoom.getTabAt(0).getCustomView().findViewById(R.id.im_rectangle).setVisibility(View.VISIBLE);
            ((TextView) tblRoom.getTabAt(0).getCustomView().findViewById(R.id.tab_context)).setTextColor(getResources().getColor(R.color.color_theme));
            // Restores the room last chosen for this family by selecting its tab, so the
            // listener shows its devices and moves the highlight; nullToInt turns a missing entry
            // into 0, the first room, which is already selected.
            if (savedRoom > 0 && savedRoom < familyVo.getRooms().size()) {
                tblRoom.getTabAt(savedRoom).select();
            }
        } catch (Exception e) {
            //
        }

    }

    /**
     * Keeps both titles, expanded and collapsed, showing the current family's name.
     */
    private void updateTitleBar() {
        tvTitle.setText(familyVo.getName());
        wTvTitleFull.setText(familyVo.getName());

    }

    /**
     * Opens the family drop-down full-screen-sized, anchored on view, with tvTitle as the title it
     * updates.
     */
    private void selectFamily() {
        if (isAdded()) {
            dropDownMenu.showSelectList(mActivity, ScreenUtils.getScreenWidth(mActivity), ScreenUtils.getScreenHeight(mActivity),
                    familySearchAdapter, listView, listItem, view, tvTitle, "family", false);
        }
    }

    /**
     * Position of the current family in datas, passed to the picker as its selected row; -1 until
     * updateData first finds a match.
     */
    private int selectindex = -1;


    /**
     * Both tab bars call this, so one tap usually runs it twice with the same position. The
     * position is remembered per family unless isRefreshData is set, and a null room list or an
     * out-of-range index is ignored.
     */
    private void selectRoom(int position) {
        if (!isRefreshData) {
            roomSelectedMap.put(familyVo.getTid(), position);
        } else {
            isRefreshData = false;
        }
        List<RoomVo> rooms = familyVo.getRooms();
        if (rooms == null || position >= rooms.size()) {
            return;
        }
        updateDeviceLayout(rooms.get(position));
    }

    /**
     * A null or empty device list shows the no-device text, hides the grid and leaves the shared
     * list as it was. Otherwise the room's devices are copied into the shared list and the grid is
     * refreshed.
     */
    private void updateDeviceLayout(RoomVo roomVo) {
        List<DeviceVo> devices = roomVo.getDevices();
        if (devices == null || devices.size() == 0) {
            if (roomVo.getDefaultRoom() == 0 && FamilyHelper.isModifyAuth(mActivity, familyVo)) {
                tvNoDevice.setVisibility(View.VISIBLE);
            } else {
                tvNoDevice.setVisibility(View.VISIBLE);
            }
            glyDevice.setVisibility(View.GONE);
            return;
        }
        // Cleared and refilled in place because RlDeviceAdapter and the item click handler both
        // hold this same list.
        this.devices.clear();
        this.devices.addAll(devices);
        tvNoDevice.setVisibility(View.GONE);
        glyDevice.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles every button on the screen. The family picker opens only when more than one family
     * exists. Messages and room management are refused with a toast in AP mode, where the family
     * comes from the LAN search rather than the server.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_submit:
                    toFamilyNewActivity();
                    break;
                case R.id.new_device_tutorial_videoplay:
                    //视频教程
                    String str = "http://test.media-host.example/index.mp4";
                    CloudCameraCloudVideoPlayActivity.start(mActivity, str, "设备添加教程");

                    break;
                case R.id.im_home_black:
                case R.id.im_home_white:
                case R.id.tv_title:
                case R.id.tv_title_full:
                    if (familys == null) {
                        return;
                    }
                    if (familys.length == 1) {
                        //只有一个家庭时不弹出选择
                        return;
                    }
                    selectFamily();
                    break;

                case R.id.im_msg_white:
                case R.id.im_msg_black:
                    if (isAp && HomeFragment.this.isAdded()) {
                        ToastUtil.showToast(mActivity, getString(R.string.str_device_ap_tips));
                        return;
                    }
                    toMsgActivity();
                    break;
                case R.id.im_room_mnager:
                case R.id.im_room_mnager_full:
                    if (isAp && HomeFragment.this.isAdded()) {
                        ToastUtil.showToast(mActivity, getString(R.string.str_device_ap_tips));
                        return;
                    }
                    if (familyVo != null) {
                        //跳转到房间管理
                        RoomManageActivity.start(mActivity, familyVo);
                    }
                    break;

            }
        }
    };

    /**
     * Bound in initView and shown or hidden by the app bar listener: one container for each tab
     * bar and one for each top bar.
     */
    private RelativeLayout wRlTblRoom;
    private RelativeLayout wRlTblRoom1;
    private RelativeLayout wTopRllFull;
    private RelativeLayout wTopRll;
    private AppBarLayout wHomeFragemntAppbar;

    private void toFamilyNewActivity() {
        if (HomeFragment.this.isAdded()) {
            FamilyNewActivity.start(mActivity, null);
        }
    }

    private void toRoomAddActivity() {
        if (HomeFragment.this.isAdded()) {
            RoomAddActivity.start(mActivity, familyVo);
        }
    }

    private void toSoundActivity(DeviceVo vo) {
        if (HomeFragment.this.isAdded()) {
            SoundActivity.start(mActivity, vo);
        }
    }

    /**
     * Forces type 2. An AP device always opens VideoPlayActivity. Otherwise NewCameraVideoActivity
     * is used only when the default time zone is Asia/Shanghai and the user locale's language is
     * "zh". Example: zone Europe/Berlin with language "zh" still opens VideoPlayActivity.
     */
    private void toKaPianJiActivity(DeviceVo vo) {
        vo.setType(2);
        if (vo.isAp()) {
            VideoPlayActivity.start(mActivity, vo);
        } else {
            if (TimeZone.getDefault().getID().equals("Asia/Shanghai") && LocaleUtils.getUserLocale(getActivity()).getLanguage().equals("zh")) {
                NewCameraVideoActivity.start(mActivity, vo);
            } else {
                VideoPlayActivity.start(mActivity, vo);
            }

        }
    }


    /**
     * Forces type 3 before opening the cloud camera screen.
     */
    private void toCloudCameraVideoActivity(DeviceVo vo) {
        vo.setType(3);
        CloudCameraVideoActivity.start(mActivity, vo);
    }

    private void toMsgActivity() {
        if (HomeFragment.this.isAdded()) {
            MsgMainActivity.start(mActivity);
        }
    }

    /**
     * Parses the pushed JSON for device_no and msg_type, and ignores any message whose numeric
     * type is above 1. Otherwise the type becomes the device's online value. Example: device_no
     * "X" with msg_type "1" sets online to 1 on device X, and msg_type "2" is dropped. Families,
     * rooms and devices are scanned in order, and the first device with that number ends the scan.
     * The UI is rebuilt only if the device belongs to the current family; malformed JSON is only
     * logged.
     */
    private void updateDeviceStatus(String message) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            String deviceNo = jsonObject.optString("device_no");
            String type = jsonObject.optString("msg_type");
            if (StrUtil.nullToInt(type) > 1) {
                return;
            }
            for (FamilyVo vo : datas) {
                List<RoomVo> rooms = vo.getRooms();
                if (rooms == null || rooms.size() == 0) {
                    continue;
                }
                for (RoomVo roomVo : rooms) {
                    List<DeviceVo> devices = roomVo.getDevices();
                    if (devices == null || devices.size() == 0) {
                        continue;
                    }
                    for (DeviceVo device : devices) {
                        //如果找到了存在的
                        if (deviceNo.equals(device.getDeviceNo())) {
                            device.setOnline(StrUtil.nullToInt(type));
                            //判断是否是当前家庭或者房间
                            if (familyVo.getTid() == vo.getTid()) {
                                familyVo = vo;
                                updateUI();
                            }
                            return;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * Reads the cached unread summary as JSON and shows the badge from it; an empty cache leaves
     * the badge as it is.
     */
    private void updateUnreadMsg() {
        if (HomeFragment.this.isAdded()) {
            String unreadMsg = AccountUtil.getInstance().getUnreadMsg(mActivity);
            if (!TextUtils.isEmpty(unreadMsg)) {
                updateUnreadMsg(JsonUtil.getModelFromJSON(unreadMsg, MsgUnreadVo.class));
            }
        }

    }

    /**
     * Both badge images appear only when the sum is positive; a null model or a zero sum hides
     * them.
     */
    private void updateUnreadMsg(MsgUnreadVo msgUnreadVo) {
        if (msgUnreadVo != null && msgUnreadVo.getSum() > 0) {
            ivMsg.setVisibility(View.VISIBLE);
            ivMsgRed.setVisibility(View.VISIBLE);
        } else {
            ivMsg.setVisibility(View.GONE);
            ivMsgRed.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the family list. A null response, a non-200 code, a null result or a network error
     * all leave datas and the screen unchanged. On success datas is refilled in place and
     * updateData picks the current family. With isSelect, used when leaving or failing AP mode,
     * the first family is forced and AP state is cleared.
     */
    private void loadData(final boolean isSelect) {

        Type type = new TypeToken<BaseVo<List<FamilyVo>>>() {
        }.getType();

        HttpUtil.getInstance().get("https://api.iot-cloud.example/api/owner/homes", type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                if (obj == null) {
                    return;
                }
                BaseVo<List<FamilyVo>> vo = (BaseVo<List<FamilyVo>>) obj;
                if (200 != vo.getCode() || vo.getResult() == null) {
                    return;
                }
                datas.clear();
                datas.addAll(vo.getResult());
                if (isSelect && datas.size() > 0) {
                    familyVo = datas.get(0);
                    // Marks the current Wi-Fi name as handled so the timer does not reload on
                    // every tick while the network stays the same.
                    lastSSid = fastSsid;
                    isAp = false;
                    apCount = 0;
                }
                updateData();
            }

            @Override
            public void onError(String url, Exception ex) {

            }
        });
    }

    int apCount = 0;

    /**
     * Posts the user id with read set to 0 and, on a 200 response, caches the result and updates
     * the badge. The cache holds MsgUnreadVo.toString(), which updateUnreadMsg() later parses back
     * with JsonUtil, so that string must stay valid JSON for the model.
     */
    private void loadNewMessageData() {
        Type type = new TypeToken<BaseVo<MsgUnreadVo>>() {
        }.getType();
        if (HomeFragment.this.isAdded()) {
            RequestDataBase requestDataBase = new RequestDataBase(mActivity);
            requestDataBase.put("userId", accountInfo.getUserId());
            requestDataBase.put("read", 0);
            HttpUtil.getInstance().post("https://api.iot-cloud.example/api/message/getMsgCount", requestDataBase, type, new HttpCallback() {
                @Override
                public void onSuccess(String url, Object obj) {
                    if (obj == null) {
                        return;
                    }
                    BaseVo<MsgUnreadVo> vo = (BaseVo<MsgUnreadVo>) obj;
                    if (200 != vo.getCode() || vo.getResult() == null) {
                        return;
                    }
                    MsgUnreadVo msgUnreadVo = vo.getResult();
                    if (msgUnreadVo != null) {
                        try {
                            AccountUtil.getInstance().saveUnreadMsg(mActivity, msgUnreadVo.toString());
                        } catch (Exception e) {

                        }

                    }
                    updateUnreadMsg(msgUnreadVo);
                }

                @Override
                public void onError(String url, Exception ex) {

                }
            });
        }

    }

    /**
     * Unregisters the listener that initOnNotifyListener registered, so EventManager stops calling
     * into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        EventManager.getInstance().unRegisterListener(onNotifyListener);

    }

    /**
     * A Handler built with no Looper argument binds to the thread that creates the fragment.
     * Messages sent from the LAN search threads are therefore handled there, on the UI thread.
     */
    Handler myHandle = new MyHandle();
    /**
     * fastSsid is the Wi-Fi name read on the latest tick, and lastSSid the one last handled; a
     * tick acts only when they differ, ignoring case.
     */
    String fastSsid;
    String lastSSid;

    /**
     * Polling starts 2 seconds after the fragment starts, and onStop removes it, so the Wi-Fi name
     * is watched only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (HomeFragment.this.isAdded()) {
            TimerHandler.postDelayed(myTimerRun, 2000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TimerHandler.removeCallbacks(myTimerRun);

    }

    /**
     * Static, so AP mode outlives this fragment instance; the click handlers, onResume and
     * locationInfonations all branch on it.
     */
    public static boolean isAp = false;

    // 每 2 秒检查一次当前 WiFi
    Handler TimerHandler = new Handler();



    /**
     * Each run sends message 1 to MyHandle and reposts itself 2000 ms later, until onStop removes
     * it.
     */
    Runnable myTimerRun = new Runnable() {
        public void run() {
            Message message = myHandle.obtainMessage();
            message.what = 1;
            message.sendToTarget();

            TimerHandler.postDelayed(this, 2000);

        }
    };

    /**
     * Message 1 compares the current Wi-Fi name with lastSSid. A new name with a camera marker
     * starts the AP flow. Any other new name ends AP mode and reloads from the server, forcing the
     * first family, after a 1-second delay. lastSSid is not updated here: it catches up on a
     * successful search or a non-empty forced reload, so until then each tick repeats the action.
     */
    private class MyHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    if (HomeFragment.this.isAdded()) {
                        fastSsid = WifiAdaptiveUtil.getWifiName(mActivity.getApplicationContext());

                        if (!fastSsid.equalsIgnoreCase(lastSSid)) {

                            if (fastSsid.contains("AI-M2") || fastSsid.contains("AI-M3")) {
                                updateIindexUi();

                            } else {
                                isAp = false;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        loadData(true);
                                    }

                                }, 1000);

                            }
                        }
                    }


                    break;


                // Sent when the LAN search found no usable camera: the progress dialog closes, a
                // toast explains, and families reload from the server with the first one selected.
                case 3:
                    if (HomeFragment.this.isAdded()) {
                        DialogMaker.dismissProgressDialog();
                        ToastUtil.showToast(mActivity, getString(R.string.str_no_search_device));
                        loadData(true);
                    }
                    break;


            }
        }
    }


    /**
     * Turns continuous app bar offsets into three states and reports a state only when it changes.
     * Example: with a total scroll range of 300, offset 0 is EXPANDED, -300 or beyond is
     * COLLAPSED, and -150 is IDLE. Because tracking starts at IDLE, the first offset of 0 reports
     * EXPANDED.
     */
    public abstract static class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
        public enum State {
            EXPANDED,//展开状态
            COLLAPSED,// 折叠状态
            IDLE //中间状态
        }

        /**
         * The last reported state, used to suppress repeat callbacks while the offset keeps
         * changing within the same state.
         */
        private State mCurrentState = State.IDLE;//设置当前状态为中间值

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset == 0) {
                if (mCurrentState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);//修改状态标记为展开
                }
                mCurrentState = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED); // 修改状态标记为折叠
                }
                mCurrentState = State.COLLAPSED;
            } else {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);//修改状态标记为中间
                }
                mCurrentState = State.IDLE;
            }
        }

        /**
         * 抽象方法，三种状态改变时自己补充逻辑
         *
         * @param appBarLayout
         * @param state
         */
        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
    }

    /**
     * A new client and option set are created on each onResume outside AP mode; the field holds
     * the most recent one.
     */
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    private String city;

    /**
     * Outside AP mode, requests a single low-power fix with the newest result, caching off and
     * mock locations allowed. Each fix stores the city, then saves city, latitude and longitude
     * through DataUtil if the fragment is still attached.
     */
    public void locationInfonations() {

        //初始化定位对象

        if (!isAp) {
            mlocationClient = new AMapLocationClient(mActivity);
            //  定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为低功耗模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            //单次定位
            mLocationOption.setOnceLocation(true);
            //设置是否返回最新的位置信息
            mLocationOption.setOnceLocationLatest(true);
            mLocationOption.setMockEnable(true);
            //关闭缓存机制
            mLocationOption.setLocationCacheEnable(false);
            //给定位客户端对象传入定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();

            mlocationClient.setLocationListener(new AMapLocationListener() {

                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    double latitude = aMapLocation.getLatitude();//获取纬度
                    double longitude = aMapLocation.getLongitude();//获取经度
                    // Overwritten on every fix; the same value goes into the PositionVo saved
                    // below.
                    city = aMapLocation.getCity();

                    Log.d("gd_)纬度", "" + latitude);
                    Log.d("gd_)经度", "" + longitude);

                    if (HomeFragment.this.isAdded()) {
                        PositionVo positionVo = new PositionVo(city, latitude, longitude);
                        DataUtil.getInstance().addPosition(mActivity, positionVo);
                    }
                }
            });

        }
    }
}
