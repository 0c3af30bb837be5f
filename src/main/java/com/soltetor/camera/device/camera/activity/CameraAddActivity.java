/*
 * Walks the user through adding a camera in four steps held in `step`: an intro screen (0),
 * joining the camera's own hotspot and finding it on the LAN (1), picking a Wi-Fi network and
 * sending its credentials to the camera (2), and naming and binding the device to a room on the
 * server (3). LAN search, P2P calls and HTTP callbacks run off the UI thread and report back by
 * posting numbered messages to `MyHandler`, which calls the next step on the main thread. The
 * found `uuid` feeds `connect()`. The P2P client `nClientP2P` yields `deviceNo`, and the Wi-Fi
 * list fills `wifis`, `oldSSID` and `enctype`. `setWifi()` then starts a 180-second countdown that
 * polls the server until the camera reports in, after which `bindDevice()` posts the stored
 * values. The connectivity receiver is registered in `initView()` and unregistered in
 * `onDestroy()`, and the P2P client is stopped whenever step 3 is reached or the activity is
 * destroyed.
 */
package com.soltetor.camera.device.camera.activity;

import android.Manifest;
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
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraAddDeviceFailActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraHelpActivity;
import com.soltetor.camera.device.DeviceAddActivity;
import com.soltetor.camera.family.model.FamilyVo;
import com.soltetor.camera.family.model.RoomVo;
import com.soltetor.camera.login.model.PositionVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.CustomDialogUtil;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.util.WifiUtil;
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
import java.util.TimeZone;

/**
 * Ai摄像头添加
 */
public class CameraAddActivity extends BaseActivity {
	private static final String TAG = CameraAddActivity.class.getSimpleName();
	/**
	 * Opens this screen with the device type and config type extras that `initData()` reads back
	 * and that are forwarded to the failure screen. The clear-top and single-top flags reuse an
	 * instance already on the back stack instead of stacking a second one.
	 */
	public static void start(Context context, String deviceType, String configType) {
		Intent intent = new Intent(context, CameraAddActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("DEVICE_TYPE", deviceType);
		intent.putExtra("CONFIG_TYPE", configType);
		context.startActivity(intent);
	}

	private CameraAddActivity activity;

	private TextView tvTitle, tvBack, tvWifis, tvRefresh, tvSelectRoom, tvSubmit4;
	private Button tvSubmit, tvSubmit2, tvSubmit3;
	private RelativeLayout rlyContent;
	private LinearLayout llyWifi;
	private View step1View, step2View, step3View, step4View;
	private ImageView ivSoundLight;
	private EditText etAccount,etPwd, etDeviceName;
	private ListView listView;

	// 用户端修改 倒计时
	private RelativeLayout wLlyStep3_1;
	private TextView wTvSecond;
	private Button wBtnCancelConnections;

	/**
	 * Current wizard step, 0 to 3, which `changeStep()` turns into which of the four step views is
	 * visible.
	 */
	private int step;
	private String account, pwd;
	private CustomListAdapter adapter;

	/**
	 * Access points reported by the camera, filtered to non-empty SSIDs. They back both the list
	 * adapter and the item click handler, so positions in the list map straight to indexes here.
	 */
	private ArrayList<St_SWifiAp> wifis;
	/**
	 * `uuid` comes from the LAN search and is used for the P2P connection and as `uid` when
	 * binding. `deviceNo` comes from the P2P client and is used for status polling and binding.
	 */
	private String uuid, deviceNo;
	/**
	 * Live P2P session with the camera, non-null only between `connect()` and a negative state,
	 * step 3, or `onDestroy()`.
	 */
	private BelveTecP2PTool nClientP2P = null;
	private List<RoomVo> roomVoList;
	private long roomId;
	private String homeName;
	private String[] titles;
	private String mDeviceType,mConfigType;

	public final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private ConnectivityInfoReceiver connectivityInfoReceiver;

	private CountDownTimer wCountDownTimer;
	/**
	 * `isSearchUuid` blocks overlapping LAN searches, `isConfigInternet` marks a running
	 * countdown, and `isPresent` makes sure the device number is fetched once per connection.
	 */
	private boolean isSearchUuid = false, isSearchSuccess = false,isConfigInternet = false, isPresent = false;
	private int currState = -1;

	private byte mode = 1;
	private byte enctype = 1;// 加密类型。1：无加密，2：WEP，3：WPA
	/**
	 * Byte form of the SSID chosen from the list, passed unchanged to `SetIPNCWifiInfo`. While it
	 * is null, `showConnAlert()` refuses to send anything, so a typed-in name alone is not enough.
	 */
	private byte[] oldSSID;
	/**
	 * SSID the phone was on when the credentials were sent, compared by the connectivity receiver
	 * to see whether the phone has since dropped that network.
	 */
	private String saveSSid;
	/**
	 * Set once credentials have been sent. Until then the connectivity receiver ignores
	 * broadcasts, including the one delivered right after registration.
	 */
	private boolean isSendWifi = false;
	private Boolean isReceiveWifiRes = false; // 判断Android手机的系统连接wifi有无返回, 一旦有返回, 则不再发送用户端wifi信息
	private String defaultUser = "admin", defaultPwd = "DEVICE_DEFAULT_PASSWORD";
	private final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_add);
		// Keeps the screen on, since configuration can wait up to the full 180-second countdown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initData();
		initView();

		activity = this;
		final EditText safeEdit = findViewById(R.id.et_pwd);
		LinearLayout llyContainer = findViewById(R.id.keyboardViewPlace);
		View coverView = LayoutInflater.from(this).inflate(R.layout.layout_keyboard_containor, null);
		// Attaches the custom on-screen keyboard to the password field, showing its keys in the
		// `keyboardViewPlace` container. `onKeyDown` and `submit()` ask it whether it is showing.
		safeKeyboard = new SafeKeyboard(getApplicationContext(), llyContainer, safeEdit, R.layout.layout_keyboard_containor,coverView.findViewById(R.id.safeKeyboardLetter).getId());
		safeKeyboard.setDelDrawable(getResources().getDrawable(R.drawable.icon_del));
		safeKeyboard.setLowDrawable(getResources().getDrawable(R.drawable.icon_capital_default));
		safeKeyboard.setUpDrawable(getResources().getDrawable(R.drawable.icon_capital_selected));

		final CheckBox imPsw = (CheckBox)findViewById(R.id.im_psw_status);
		imPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					//如果选中，显示密码
					safeEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					imPsw.setButtonDrawable(getResources().getDrawable(R.mipmap.im_psw_open));
				} else {
					//否则隐藏密码
					safeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					imPsw.setButtonDrawable(getResources().getDrawable(R.mipmap.im_psw_close));
				}
                //密码显示切换之后，把光标移到末尾
                Editable etext = safeEdit.getText();
                // Switching the transformation method resets the cursor, so it is moved back to
                // the end of the current text.
                int position = etext.toString().length();
                Selection.setSelection(etext, position);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At step 3 the device is already configured, so the back key is consumed and only a toast
		// is shown; other keys still reach the default handling.
		if (step == 3){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				ToastUtil.showToast(this, getString(R.string.back_monitor_context));
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}else {
			// 后退键
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				//判断软键盘是否正在显示，
				if (safeKeyboard.isShow()) {
					//隐藏软键盘
					safeKeyboard.hideKeyboard();
				} else {
					return super.onKeyDown(keyCode, event);
				}
				// Returning false after hiding the keyboard means this press only closes the
				// keyboard and does not also leave the step.
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	@Override
	public void initView() {
		tvTitle = findView(R.id.tv_title);
		tvTitle.setText(R.string.add_smart_camera);
		((ImageView) findView(R.id.iv_icon2)).setImageResource(R.mipmap.ic_camera_network_config);

		tvBack = findView(R.id.tv_left);
		tvBack.setOnClickListener(onClickListener);
		rlyContent = findView(R.id.rly_content);
		rlyContent.setOnClickListener(onClickListener);

		step1View = findView(R.id.lly_step1);
		step2View = findView(R.id.lly_step2);
		step3View = findView(R.id.lly_step3);
		step4View = findView(R.id.lly_step4);

		wLlyStep3_1 = findView(R.id.lly_step3_1);
		wTvSecond = findViewById(R.id.tv_second);
		wBtnCancelConnections = findViewById(R.id.btn_cancel_connections);
		wBtnCancelConnections.setOnClickListener(onClickListener);

		ivSoundLight = step1View.findViewById(R.id.iv_sound_light);

		etAccount = step3View.findViewById(R.id.et_account);
		etAccount.addTextChangedListener(textWatcher);
		etAccount.setCursorVisible(false);
		etAccount.setFocusable(false);
		etAccount.setFocusableInTouchMode(false);

		etPwd = step3View.findViewById(R.id.et_pwd);
		etPwd.addTextChangedListener(textWatcher);

		tvWifis = step3View.findViewById(R.id.tv_wifis);
		tvWifis.setOnClickListener(onClickListener);

		etDeviceName = step4View.findViewById(R.id.et_device_name);
		tvSelectRoom = step4View.findViewById(R.id.tv_select_room);
		tvSelectRoom.setOnClickListener(onClickListener);

		tvSubmit = findView(R.id.tv_submit);
		tvSubmit.setOnClickListener(onClickListener);
		tvSubmit2 = findView(R.id.tv_submit2);
		tvSubmit2.setOnClickListener(onClickListener);
		tvSubmit3 = findView(R.id.tv_submit3);
		tvSubmit3.setOnClickListener(onClickListener);
		tvSubmit3.setEnabled(false); // 默认不可点击
		((TextView) findViewById(R.id.tv_view_help)).setOnClickListener(onClickListener);
		
		tvSubmit4 = findView(R.id.tv_submit4);
		tvSubmit4.setOnClickListener(onClickListener);

		llyWifi = findView(R.id.lly_wifi);
		tvRefresh = findView(R.id.tv_refresh);
		tvRefresh.setOnClickListener(onClickListener);
		listView = findView(R.id.listView);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setAdapter(adapter);

		((TextView) findViewById(R.id.tv_operation_tips)).setOnClickListener(onClickListener);


		startSoundLight(ivSoundLight);
		registerConnectivityInfoReceiver();
	}

	@Override
	public void initData() {
		mDeviceType = getIntent().getStringExtra("DEVICE_TYPE");
		mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
		wifis = new ArrayList<>();
		adapter = new CustomListAdapter();

		// 获取用户信息中,已有的位置房间列表
		FamilyVo currentFamily = DataUtil.getInstance().getCurrentFamily();
		if (currentFamily != null && currentFamily.getRooms() != null && currentFamily.getRooms().size() != 0) {
			return;
		}
	}

	@Override
	public void onResume() {
		Log.d("wifiname---->", WifiUtil.getInfo(this, "SYSTEM_CONNECT_WIFI_NAME"));
		etPwd.setText(DataUtil.getWifiPassword(this,etAccount.getText().toString()));
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Once configuration has started, or at the first step, Back opens
		// DeviceAddActivity and closes this one. Otherwise it moves back one step,
		// hiding the Wi-Fi list when leaving step 2.
		if (isConfigInternet || step <= 0) {
			DeviceAddActivity.start(this);
			super.onBackPressed();
			return;
		}
		if (step == 2) llyWifi.setVisibility(View.GONE);
		step--;
		changeStep();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.tv_left:
					onBackPressed();
					break;
				case R.id.rly_content:
					// Tapping the content area outside the list closes the Wi-Fi dropdown.
					llyWifi.setVisibility(View.GONE);
					break;
				case R.id.tv_submit:
					step = 1;
					changeStep();
					break;
				case R.id.tv_submit2:
					Log.d("wifiname------>", WifiUtil.getInfo(CameraAddActivity.this, "SYSTEM_CONNECT_WIFI_NAME"));
					// Searching is allowed only when the phone's current Wi-Fi name contains
					// "AI-M". Otherwise a dialog offers to open the system Wi-Fi settings so the
					// user can join that network first.
					if(WifiUtil.getInfo(CameraAddActivity.this,"SYSTEM_CONNECT_WIFI_NAME").contains("AI-M")){
						search();
					}else{
						new AlertDialog.Builder(CameraAddActivity.this).setTitle(R.string.str_tip).setMessage(R.string.ap_connection_device_wifi)
								.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
										startActivity(intent);
									}
								}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
					break;
				case R.id.tv_submit3: // 配网
					submit();
					break;
				case R.id.tv_select_room:
					selectRoom();
					break;
					case R.id.tv_submit4: // 绑定设备
					bindDevice();
					break;
				case R.id.tv_refresh:
					refreshWifi();
					break;
				case R.id.btn_cancel_connections:
					new AlertDialog.Builder(CameraAddActivity.this).setTitle(R.string.str_tip)
							.setMessage(R.string.networing_exit_prompt_context)
							.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									wCountDownTimer.cancel();
									toMainActivity();
									finish();
								}
							}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
					break;
				case R.id.tv_view_help:
					CloudCameraHelpActivity.start(CameraAddActivity.this);
					break;
				case R.id.tv_operation_tips:
					CustomDialogUtil.customDialog(CameraAddActivity.this,getString(R.string.device_setout_context_fail_dialog1)
							+ "\n\n" + getString(R.string.device_setout_context_fail_dialog3),
							getString(R.string.indicator_light_not_flashing));
					break;
				case R.id.tv_wifis:
					showWifis();
					break;
			}
		}
	};

	private SafeKeyboard safeKeyboard;

	// Wifi列表
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracting the header count turns a list row position into an index in `wifis`. The
			// chosen network's encryption type and SSID bytes are copied for `setWifi()`, and any
			// password saved earlier for that name is filled in.
			St_SWifiAp wifiAp = wifis.get(position - listView.getHeaderViewsCount());
			enctype = wifiAp.enctype;
			oldSSID = wifiAp.oldSSID;
			etAccount.setText(wifiAp.ssid);
			etPwd.setText(DataUtil.getWifiPassword(CameraAddActivity.this,etAccount.getText().toString()));
			llyWifi.setVisibility(View.GONE);
		}

	};

	/**
	 * Reached through handler message 3 once the device number is known. It moves to the Wi-Fi
	 * step, registers the list and set callbacks on the live client, and then requests the
	 * camera's network list, which arrives in `getWifiCallBack`.
	 */
	private void configureSuccess() {
		step = 2;
		changeStep();
		nClientP2P.setGetWifiCallBack(getWifiCallBack);
		nClientP2P.setSetWifiCallBack(setWifiCallBack);
		refreshWifi();
	}

	/**
	 * Reached through handler message 7 when polling reports success. It stops the countdown
	 * before moving to step 3 so `onFinish` cannot send failure message 4, then fetches rooms for
	 * the binding form.
	 */
	private void setWifiSuccess(){
		stopConfigCountDown();
		step = 3;
		changeStep();
		loadRoom(); // 加载房间列表
	}

	private void submit() {
		if (safeKeyboard.isShow()) {
			safeKeyboard.hideKeyboard();
		}
		account = etAccount.getEditableText().toString();
		 pwd = etPwd.getEditableText().toString();
		// Both the SSID and the password are capped at 31 characters, the same bound the text
		// watcher uses, before the confirmation dialog is shown.
		if (account.length() > 31) {
			ToastUtil.showToast(this, R.string.str_wifi_name_31);
			return;
		}
		if (pwd.length() > 31) {
			ToastUtil.showToast(this, R.string.str_wifi_password_31);
			return;
		}
		showConnAlert();
	}

	/**
	 * Shows exactly one step view for the current `step`. Entering step 1 clears `isPresent`, so a
	 * new connection may fetch the device number again.
	 */
	private void changeStep() {
		if (step == 0) {
			tvTitle.setText(R.string.str_ai_camera);
			step1View.setVisibility(View.VISIBLE);
			step2View.setVisibility(View.GONE);
			step3View.setVisibility(View.GONE);
			step4View.setVisibility(View.GONE);
		} else if (step == 1) {
			isPresent = false;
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
			// Step 3 is only reached after the camera joined the network, so the password is saved
			// under the SSID then. `onResume` and list clicks later prefill it from there.
			DataUtil.saveWifiPassword(this,account,pwd);
			tvTitle.setText(R.string.successful_configuration);
			step1View.setVisibility(View.GONE);
			step2View.setVisibility(View.GONE);
			step3View.setVisibility(View.GONE);
			tvBack.setVisibility(View.GONE);
			step4View.setVisibility(View.VISIBLE);
			// The listener is cleared before stopping so that shutting down the session does not
			// trigger `P2pState` callbacks on this activity.
			if (nClientP2P != null) {
				nClientP2P.setClientP2pListener(null);
				nClientP2P.Stop();
				nClientP2P = null;
			}
		}
	}

	private static class MyHandler extends HandlerUtil<CameraAddActivity> {

		public MyHandler(CameraAddActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(CameraAddActivity activity, Message message) {
			// Messages can arrive after the user has left the screen, so a missing or finishing
			// activity ends handling.
			if (activity == null || activity.isFinishing()) return;
			// Codes: 1 means a camera was found, so connect. 2 means none was found. 3 means the
			// device number was received. 4 means the countdown expired. 5 means the found device
			// is not a camera. 6 means the Wi-Fi list is ready. 7 means the server reports the
			// device online.
			switch (message.what) {
				case 1: // 连接设备
					activity.connect();
					break;
				case 2:
					DialogMaker.dismissProgressDialog();
					activity.showAlertDialog(R.string.str_no_search_device, null);
					break;
				case 3: // 操作成功
					DialogMaker.dismissProgressDialog();
					activity.configureSuccess();
					break;
				case 4: // 操作失败
					activity.stopConfigCountDown();
					activity.finish();
					CloudCameraAddDeviceFailActivity.start(activity,null,activity.getString(R.string.str_configure_internet_failure),activity.mDeviceType,activity.mConfigType);
					break;
				case 5: // 枚举到的不是摄像头
					DialogMaker.dismissProgressDialog();
					activity.showAlertDialog(activity.getString(R.string.no_device_type), null);
					break;
				case 6:
					activity.showWifiAlert();
					break;
				case 7:
					activity.setWifiSuccess();
					break;
				default:
					break;
			}

		}
	}

	private MyHandler handlerUtil = new MyHandler(this);

	/**
	 * Runs the LAN search on the thread pool behind a progress dialog. `isSearchUuid` stays true
	 * until the search-finished callback, so repeated taps while it runs are ignored.
	 */
	private void search() {
		if (isSearchUuid) {
			LogUtil.e(TAG, "已经在扫描 ");
			return;
		}
		isSearchUuid = true;
		isSearchSuccess = false;
		DialogMaker.showProgressDialog(this, getString(R.string.str_searching));
		ThreadPoolUtil.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				searchUuid();
			}
		});
	}

	/**
	 * The search reports the first listed device as the candidate. The search-finished callback
	 * then sends message 2 unless `mLanSearchDeviceList` left `isSearchSuccess` true.
	 */
	private void searchUuid() {
		BelveTecP2PTool.mLanSearch(new LanSearchCallBack() {
			@Override
			public void mLanSearchDeviceList(List<DeviceInfo> list) {
				DeviceInfo deviceInfo = list.get(0);
				isSearchSuccess = true;
				String pid = deviceInfo.getPid();
				// Only a device whose IP contains "192.168.255." or "192.168.253." is accepted.
				// Any other address clears `isSearchSuccess` and returns, so the finish callback
				// reports that no device was found.
				if (!deviceInfo.getIp().contains("192.168.255.")
						&& !deviceInfo.getIp().contains("192.168.253.")) {
					isSearchSuccess = false;
					return;
				}
				isSearchSuccess = true;
				uuid = deviceInfo.getUuId();
				if (!StringUtil.isEmpty(deviceInfo.getDeviceNo())) {
					// A device number starting with 0101, 0102 or 0103 is handled as a camera, and
					// any other non-empty number gives message 2. An empty device number connects
					// straight away with message 1.
					if ("0101".equals(deviceInfo.getDeviceNo().substring(0, 4))
							|| "0103".equals(deviceInfo.getDeviceNo().substring(0, 4))
							|| "0102".equals(deviceInfo.getDeviceNo().substring(0, 4))) { // 摄像头
						if (!StringUtil.isEmpty(pid)){
							// Among cameras, a pid starting with "6500" or equal to "00002107" is
							// rejected with message 5. Any other pid, or an empty one, proceeds to
							// connect.
							if ("6500".equals(pid.substring(0,4)) || "00002107".equals(pid)){
								handlerUtil.sendEmptyMessage(5);
							}else {
								handlerUtil.sendEmptyMessage(1);
							}
						}else {
							handlerUtil.sendEmptyMessage(1);
						}
					} else {
						handlerUtil.sendEmptyMessage(2);
					}
				} else {
					handlerUtil.sendEmptyMessage(1);
				}
			}

			@Override
			public void mLanSearchFinsh() {
				// Clearing the flag here, not when the search starts, is what re-enables
				// `search()` for the next attempt.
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

	/**
	 * Asks the camera for its visible networks on a worker thread. The result comes back through
	 * `getWifiCallBack`, which also closes the progress dialog that `refreshWifi()` opened.
	 */
	private void searchWifi() {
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

	/**
	 * Reuses the list already fetched if it has entries; otherwise it fetches a new one, and
	 * message 6 shows it when it arrives.
	 */
	private void showWifis() {
		showKeyboard(false);
		if (wifis.size() > 0) {
			showWifiAlert();
		}else {
			refreshWifi();
		}
	}

	private void showWifiAlert() {
		// The dropdown is only made visible on the Wi-Fi step, but the adapter is refreshed in any
		// case so the data stays current.
		if (step == 2)llyWifi.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Renders `wifis` as plain rows, reusing each row's holder through the view tag.
	 */
	public  class CustomListAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(CameraAddActivity.this);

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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.item_wifi, null);
				viewHolder.tvTitle = view.findViewById(R.id.tv_title);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}

			St_SWifiAp wifiAp = wifis.get(position);
			String ssid = StrUtil.nullToStr(wifiAp.ssid);

			// Appends a label from the encryption code, using the meanings given on the `enctype`
			// field. For example an SSID "home" with code 3 shows as "home  (WPA)". Other codes
			// add no label.
			byte enctype = wifiAp.enctype;
			if (enctype == 1)ssid += "  (open)";
			if (enctype == 2)ssid += "  (WEP)";
			if (enctype == 3)ssid += "  (WPA)";
			viewHolder.tvTitle.setText(ssid);

			return view;
		}
	}

	/**
	 * Runs once per connection, gated by `isPresent` in `P2pState`. It asks the connected client
	 * for the device number, stores it, and posts message 3 so the Wi-Fi step opens on the main
	 * thread.
	 */
	private void getDeviceId_2() {
		DialogMaker.showProgressDialog(this, getString(R.string.str_processing));
		ThreadPoolUtil.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				// 获取设备ID，走getDeviceNo 方法
				nClientP2P.getDeviceNo(new GetDeviceNoCallback() {
					@Override
					public void DeviceNo(String deviceNo) {
						CameraAddActivity.this.deviceNo = deviceNo;
						handlerUtil.sendEmptyMessage(3);
					}
				});
			}
		});

	}

	/**
	 * Removes repeated strings in place while keeping the first occurrence order. For example
	 * ["a","b","a"] becomes ["a","b"].
	 */
	private static void removeDuplicate(List<String> list) {
		LinkedHashSet<String> newHashSet = new LinkedHashSet<String>(list.size());
		newHashSet.addAll(list);
		list.clear();
		list.addAll(newHashSet);
	}

	/**
	 * 180000 ms with a 1000 ms interval gives about 180 ticks. Each tick shows the remaining
	 * seconds, and every third tick polls the server, so about 60 status requests are made in all.
	 */
	private void startConfigCountDown(){
		isConfigInternet = true;
		step3View.setVisibility(View.GONE);
		wLlyStep3_1.setVisibility(View.VISIBLE);
		wCountDownTimer = new CountDownTimer (180*1000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				wTvSecond.setText(String.format(getString(R.string.connection_timing),millisUntilFinished/1000 + ""));
				// `anInt` counts ticks since the last poll and is reset to 0 when it reaches 3.
				anInt++;
				if (anInt >= 3){
					anInt = 0;
					loadDataDevice();
				}
			}

			@Override
			public void onFinish() {
				// If the step has not yet reached 3, message 4 closes this screen and opens the
				// failure screen.
				if (step != 3){
					handlerUtil.sendEmptyMessage(4); // 倒计时结束仍未配网成功
					isConfigInternet = false;
				}
			}
		}.start();
	}
	/**
	 * Also runs from `onDestroy()` and on success. The timer is null if configuration never
	 * started, hence the null check.
	 */
	private void stopConfigCountDown(){
		isConfigInternet = false;
		wLlyStep3_1.setVisibility(View.GONE);
		if (wCountDownTimer != null)wCountDownTimer.cancel();
	}

	/**
	 * Starts the countdown first, then on a worker thread records the phone's current SSID and
	 * sets `isSendWifi` before sending the credentials. From that point the connectivity receiver
	 * reacts to network changes.
	 */
	private void setWifi(){
		startConfigCountDown();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
				saveSSid = mWifiInfo.getSSID();
				isSendWifi =  true;
				// Sends the chosen network's SSID bytes, the typed password, `mode` and `enctype`
				// to the camera. The return value is only logged; success is judged by the server
				// polling in `loadDataDevice()`.
				Log.e("mark", String.valueOf(nClientP2P.SetIPNCWifiInfo(oldSSID, pwd, mode, enctype, (byte)0)));
			}
		});
	}

	/**
	 * Wifi连接提示
	 */
	private void showConnAlert() {
		// A missing P2P session means the device connection was lost. The dialog's button returns
		// to the main screen.
		if (nClientP2P == null) {
			showAlertDialog(R.string.str_configuration_exception, dialogOnClickListener);
			return;
		}
		if (oldSSID == null) {
			ToastUtil.showToast(this, R.string.str_manual_wifi_tips);
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(R.string.str_device_conn_tips)
				.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setWifi();
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}

	/**
	 * 连接摄像机
	 */
	public void connect() {
		// Any earlier session is stopped first so only one client exists. The new one logs in to
		// the found `uuid` with the default account fields and reports through `listener`.
		if (nClientP2P != null) {
			nClientP2P.Stop();
			nClientP2P = null;
		}
		nClientP2P = new BelveTecP2PTool(uuid, defaultUser, defaultPwd, "摄像机");
		nClientP2P.setClientP2pListener(listener);
		nClientP2P.Start();
	}

	/**
	 * p2p连接状态回调
	 */
	ClientP2pListener listener = new ClientP2pListener() {
		@Override
		public void P2pState(String uuid, int state) {
			currState = state;
			// State 2 triggers the device number request. `isPresent` makes sure repeated state-2
			// callbacks do not fetch it twice.
			if(state == 2){
				if (!isPresent) {
					isPresent = true;
					getDeviceId_2();
				}
			} else {
				LogUtil.e(TAG,"当前状态" + state);
				// State -6 shows a password error unless the Wi-Fi step is already showing.
				if (state == -6){ // 密码错误
					if(step != 2){
						DialogMaker.dismissProgressDialog();
						showAlertDialog(R.string.str_device_pwd_error, null);
					}
				}else if(state < 0){
					DialogMaker.dismissProgressDialog();
					nClientP2P.Stop();
					nClientP2P = null;
				}
			}
		}
	};

	/**
	 * Wifi回调
	 */
	GetWifiCallBack getWifiCallBack = new GetWifiCallBack() {
		public void wifiInfo(List<St_SWifiAp> list, boolean isCurrentDeviceWifi) {
			// A null list keeps the previous entries. Otherwise entries with empty SSIDs are
			// dropped and message 6 refreshes the dropdown on the main thread. The progress dialog
			// is closed in both cases.
			if(list != null){
				wifis.clear();
				for (St_SWifiAp wifiAp : list) {
					if(!TextUtils.isEmpty(wifiAp.ssid)) wifis.add(wifiAp);
				}
				handlerUtil.sendEmptyMessage(6);
			}
			DialogMaker.dismissProgressDialog();
		}
	};

	SetWifiCallBack setWifiCallBack = new SetWifiCallBack() {
		public void setWifiRes(int res) {
			LogUtil.e("设置wifi结果：" + res);

			// Only the first result flips `isReceiveWifiRes`. After that, the connectivity
			// receiver also stops calling this.
			if(isReceiveWifiRes) return;
			isReceiveWifiRes = true;
		}

	};
	/**
	 * 释放设备连接
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The P2P session is released here as well, for an exit before step 3. The receiver
		// registered in `initView()` is unregistered last.
		if (nClientP2P != null) {
			nClientP2P.setClientP2pListener(null);
			nClientP2P.Stop();
			nClientP2P = null;
		}
		stopConfigCountDown();
		unregisterConnectivityInfoReceiver();
	}

	DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			toMainActivity();
		}
	};

	/**
	 * Shows a non-cancelable tip whose only button runs `listener`, or simply closes if it is
	 * null. Exceptions from `show()` are ignored.
	 */
	public void showAlertDialog(int message, DialogInterface.OnClickListener listener) {
		try {
			new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(message).setCancelable(false)
					.setPositiveButton(R.string.str_confirm, listener).show();
		} catch (Exception e) {
		}
	}
	public void showAlertDialog(String message, DialogInterface.OnClickListener listener) {
		try {
			new AlertDialog.Builder(this).setTitle(R.string.str_tip).setMessage(message).setCancelable(false)
					.setPositiveButton(R.string.str_confirm, listener).show();
		} catch (Exception e) {
		}
	}

	public void selectRoom() { // 选择房间
		// With no rooms loaded yet, tapping loads them and preselects the first instead of opening
		// the picker.
		if (roomVoList == null || roomVoList.size() == 0){
			loadRoom();
		}else{
			new AlertDialog.Builder(activity).setTitle(R.string.str_select_room_tips)
					.setItems(titles, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// `titles` was built from `roomVoList` in the same order, so the
							// picked index selects the matching room id and home name.
							roomId = roomVoList.get(which).getTid();
							homeName = roomVoList.get(which).getHomeName();
							tvSelectRoom.setText(titles[which]);
						}
					}).show();
		}
	}

	public void loadRoom(){
		DialogMaker.showProgressDialog(this, getString(R.string.str_searching));
		Type type = new TypeToken<BaseVo<List<RoomVo>>>(){}.getType();
		HttpUtil.getInstance().get("https://api.home-service.example/api/user/room/list", type, new HttpCallback() {
			@Override
			public void onSuccess(String url, Object result) {
				DialogMaker.dismissProgressDialog();
				if (result == null) return;

				BaseVo<List<RoomVo>> baseVo = (BaseVo<List<RoomVo>>) result;
				// Anything but code 200 with a non-null list leaves the previous rooms and
				// selection unchanged.
				if (200 != baseVo.getCode() || baseVo.getResult() == null) return;

				roomVoList = baseVo.getResult();
				titles = new String[roomVoList.size()];
				for (int i = 0; i < roomVoList.size(); i++)titles[i] = roomVoList.get(i).getName();
				// The first room is preselected, so `roomId` is positive before `bindDevice()`
				// checks it. An empty list leaves the selection as it was.
				if (roomVoList != null && roomVoList.size() > 0) {
					roomId = roomVoList.get(0).getTid();
					homeName = roomVoList.get(0).getHomeName();
					tvSelectRoom.setText(titles[0]);
				}

			}

			@Override
			public void onError(String url, Exception e) {
				DialogMaker.dismissProgressDialog();
				ToastUtil.showToast(CameraAddActivity.this, getResources().getString(R.string.str_phone_connection_failed));
			}
		});
	}

	static class ViewHolder {
		TextView tvTitle;
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// True only when there is an active network and its type is Wi-Fi.
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	private class ConnectivityInfoReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CONNECTIVITY_CHANGE_ACTION)) {
				// Ignored before credentials are sent and after a result has been recorded.
				if(!isSendWifi || isReceiveWifiRes) return;// 避免初始打开app就调用此广播
				if(isWifi(CameraAddActivity.this)){ // 手机仍连着发送配置时的wifi则不处理

					WifiManager mWifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
					String wifiSSID = mWifiInfo.getSSID();// 获取当前连接的SSID

					// Still on the same SSID as when sending means nothing has changed yet. A
					// different SSID, or no Wi-Fi at all, records result 0 through the set
					// callback.
					if(!TextUtils.isEmpty(wifiSSID) && wifiSSID.equals(saveSSid)){

					}else{
						setWifiCallBack.setWifiRes(0);
					}
				}else{
					setWifiCallBack.setWifiRes(0);
				}
			}
		}
	}

	private void registerConnectivityInfoReceiver() {
		connectivityInfoReceiver = new ConnectivityInfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		// Priority 1000 is the top of the normal priority range for receiving this action.
		filter.setPriority(1000);
		registerReceiver(connectivityInfoReceiver, filter);
	}

	private void unregisterConnectivityInfoReceiver() {
		unregisterReceiver(connectivityInfoReceiver);
	}
	/**
	 * Fades the view from fully visible to invisible over one second and back, repeating forever.
	 * This gives a blink every two seconds.
	 */
	private void startSoundLight(View view) {
		if (view == null)return;
		Animation alpha = new AlphaAnimation(1.0f,0.0f);
		alpha.setDuration(1000);
		alpha.setInterpolator(new LinearInterpolator());
		alpha.setRepeatCount(Animation.INFINITE);
		alpha.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alpha);
	}


	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			int length = etAccount.getText().length();
			int pwdlength = etPwd.getText().length();
			// The result depends on `enctype`. By default only the SSID length is checked (at most
			// 31). For WPA (3) the password alone decides and must be 8 to 31 characters, so a
			// 7-character password leaves the button disabled. For open networks (1) the button is
			// always enabled.
			boolean canClick = length <= 31;
			if (enctype == 3){
				canClick = pwdlength >= 8;
				if (pwdlength > 31)canClick = false;
			}
			if(enctype == 1)canClick = true;
			tvSubmit3.setEnabled(canClick);
		}

	};

	/**
	 * 跳转到主页面
	 */
	private void toMainActivity(){
		// Opens the main screen and closes this wizard; this is used after cancelling, after a
		// configuration error and after a successful bind.
		MainActivity.start(this, 0);
		finish();
	}

	private void bindDevice() {
		String deviceName = etDeviceName.getText().toString();
		if (TextUtils.isEmpty(deviceName)) {
			ToastUtil.showToast(this, R.string.str_please_input_device_name);
			return;
		}
		// `roomId` stays 0 until a room is loaded or picked, which is what this check rejects.
		if (roomId <= 0) {
			ToastUtil.showToast(this, R.string.str_please_select_room);
			return;
		}
		// Device names are limited to 10 characters.
		if (deviceName.length() > 10){
			ToastUtil.showToast(this, R.string.str_input_device_name_max_length);
			return;
		}

		Type type = new TypeToken<BaseVo>() {
		}.getType();
		RequestDataBase requestDataBase = new RequestDataBase(this);
		// The device number is sent as both `deviceId` and `deviceNo`, and the LAN search `uuid`
		// as `uid`. City, latitude and longitude start as placeholders.
		requestDataBase.put("deviceId", deviceNo);
		requestDataBase.put("deviceNo", deviceNo);
		requestDataBase.put("uid", uuid);
		requestDataBase.put("timeZone", TimeZone.getDefault().getID());
		requestDataBase.put("deviceName", deviceName);
		requestDataBase.put("roomId", roomId);
		requestDataBase.put("city", "未知");
		requestDataBase.put("lat", "0");
		requestDataBase.put("lon", "0");
		requestDataBase.put("homeName",homeName);
		requestDataBase.put("configType",1);

		PositionVo positionVo = DataUtil.getInstance().getPosition(this);
		// A stored position replaces the placeholder city and coordinates.
		if (positionVo != null) {
			requestDataBase.put("city", positionVo.getCity());
			requestDataBase.put("lat", positionVo.getLatitude());
			requestDataBase.put("lon", positionVo.getLongitude());
		}
		DialogMaker.showProgressDialog(this, getString(R.string.str_submitting), false);

		HttpUtil.getInstance().post("https://api.home-service.example/api/device/bind", requestDataBase, type, new HttpCallback() {
			@Override
			public void onSuccess(String url, Object result) {
				BaseVo vo = (BaseVo) result;
				DialogMaker.dismissProgressDialog();
				// Code 200 ends at the main screen. Codes 1008 and 500 open the failure screen
				// with the server message and device number. Any other code only shows the
				// message, so the user can retry.
				if (200 == vo.getCode()) {
					toMainActivity(); // 添加成功跳转首页
					ToastUtil.showToast(CameraAddActivity.this, R.string.str_add_success);
				}else if(1008 == vo.getCode() || 500 == vo.getCode()) {
					finish();
					CloudCameraAddDeviceFailActivity.start(CameraAddActivity.this, deviceNo, vo.getMessage(),mDeviceType,mConfigType);
				}else {
					ToastUtil.showToast(CameraAddActivity.this, vo.getMessage());
				}
			}

			@Override
			public void onError(String url, Exception e) {
				DialogMaker.dismissProgressDialog();
				ToastUtil.showToast(CameraAddActivity.this, R.string.str_submit_failure);
			}
		});
	}

	int anInt; // 倒计时每3次tick轮询一次
	// 轮询设备是否成功
	private void loadDataDevice(){

		Type type = new TypeToken<BaseVo<Integer>>(){}.getType();
		// The device number is lowercased before it goes into the status request path.
		HttpUtil.getInstance().get(String.format("https://api.home-service.example/api/device/connection/status/%s",deviceNo.toLowerCase()), type, new HttpCallback() {
			@Override
			public void onSuccess(String url, Object result) {
				BaseVo<Integer> vo = (BaseVo<Integer>) result;
				if (vo == null || vo.getResult() == null) return;
				int connectionStatus = vo.getResult();
				// A successful reply resets the error counter. Any status other than 1 counts as
				// connected and posts message 7.
				count = 0;
				if (connectionStatus != 1) handlerUtil.sendEmptyMessage(7); // 成功走到已配置界面
			}

			@Override
			public void onError(String url, Exception e) {
				count++;
				// Errors are counted across polls. From the 10th error in a row, each further
				// error also shows a toast, until a successful reply resets `count`.
				if (count >= 10) {
					ToastUtil.showToast(CameraAddActivity.this, getResources().getString(R.string.str_phone_connection_failed));
				}
			}
		});
	}
	/**
	 * Consecutive failed status polls, reset to 0 on any successful reply.
	 */
	int count = 0;
}
