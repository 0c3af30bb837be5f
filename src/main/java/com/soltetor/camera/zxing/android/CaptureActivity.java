/*
 * Runs the barcode-scanning screen, which reads a code from the live camera preview or from a
 * gallery picture and uses the decoded text in one of two modes chosen by the "FAMILYVO" extra.
 * With a family the text is posted as a home invitation. Without one, a 13-character text is
 * looked up on the server, and the response either opens a follow-up screen or leads through a
 * room-list request to a device bind request. Camera work follows the activity lifecycle: onResume
 * builds a fresh CameraManager and opens it once a surface exists, and onPause stops decoding and
 * closes the driver. Gallery pictures are decoded off the UI thread by a static task that holds
 * the activity only weakly.
 */
package com.soltetor.camera.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soltetor.camera.R;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraAddDeviceFailActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraConnectionDeviceActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraConnectionSucceedActivity;
import com.soltetor.camera.device.cloudcamera.activity.CloudCameraEnterDeviceSerialNumberActivity;
import com.soltetor.camera.device.cloudcamera.bean.QRCodeNetworkingBean;
import com.soltetor.camera.family.activity.FamilyActivity;
import com.soltetor.camera.family.model.FamilyVo;
import com.soltetor.camera.family.model.RoomVo;
import com.soltetor.camera.login.model.PositionVo;
import com.soltetor.camera.util.CustomToast;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.zxing.camera.CameraManager;
import com.soltetor.camera.zxing.view.ViewfinderView;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

// 二维码扫描界面
public class CaptureActivity extends AppCompatActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = CaptureActivity.class.getSimpleName();
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to open the camera at
	 * once instead of waiting for the surface callback, and onPause uses it to decide whether the
	 * callback must be removed.
	 */
	private boolean hasSurface = false;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;

	/**
	 * Replaced with a new instance on every onResume, so nothing about the camera's state carries
	 * over from an earlier resume.
	 */
	private CameraManager cameraManager;
	private ViewfinderView viewfinderView;
	/**
	 * Created only by initCamera after the driver opens, and set back to null in onPause and
	 * onResume, so a null value means no decoding is running.
	 */
	private CaptureActivityHandler handler;
	private LinearLayout wEnterCodeScan;// 输入编码

	/**
	 * Non-null switches the screen into invitation mode: scanned text goes to memberInvitation,
	 * the manual-entry button is hidden and the viewfinder status text is blank.
	 */
	private FamilyVo familyVo;
	private String mDeviceType,mConfigType;
	/**
	 * Filled by loadRoom from the room-list response; mRoomId holds the id of the room chosen
	 * there.
	 */
	private List<RoomVo> mRoomVoList;
	private Long mRoomId;
	/**
	 * Torch state for light(): true means the next tap turns the light on, false means it turns it
	 * off.
	 */
	private boolean flag = true;
	/**
	 * Registered for ACTION_SCREEN_OFF in initView and unregistered in onDestroy, so the two calls
	 * must stay paired.
	 */
	private ScreenOffReceiver mScreenOffReceiver = new ScreenOffReceiver();
	/**
	 * Request code for the camera permission; it has the same value, 1, as PERMISSIONS_DENIED
	 * below, which is a result code and not a request code.
	 */
	public static final int REQUEST_CODE_ASK_CARMER = 1; // 相机权限

	public static final int PERMISSIONS_DENIED = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initView();
	}

	/**
	 * Asks for the camera permission before anything else, then builds the timer and beep helpers
	 * that handleDecode and the lifecycle methods rely on being non-null.
	 */
	public void initView() {
		onCamera();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);

		IntentFilter offfilter = new IntentFilter();
		offfilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOffReceiver, offfilter);
		ImageView accountBaca = findViewById(R.id.zxing_finish);
		wEnterCodeScan = findViewById(R.id.enter_code_scan);
		LinearLayout lampLight = findViewById(R.id.electric_lamp);
		LinearLayout picturQR = findViewById(R.id.picture_qr_selector);
		accountBaca.setOnClickListener(this);
		wEnterCodeScan.setOnClickListener(this);
		lampLight.setOnClickListener(this);
		picturQR.setOnClickListener(this);

		initData();

	}

	/**
	 * Reads the extras written by start(); must run after wEnterCodeScan is looked up, because it
	 * may hide that view.
	 */
	public void initData(){
		familyVo = (FamilyVo) getIntent().getSerializableExtra("FAMILYVO");
		mDeviceType = getIntent().getStringExtra("DEVICE_TYPE");
		mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
		if (familyVo != null)
			wEnterCodeScan.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.zxing_finish:// 返回按钮
				finish();
				break;
			case R.id.enter_code_scan: // 手动输入
				CloudCameraEnterDeviceSerialNumberActivity.start(this,mDeviceType,mConfigType);
				break;
			case R.id.electric_lamp: // 开启手电筒
				light();
				break;
			case R.id.picture_qr_selector: // 二维码图片识别
				album();
				break;
		}
	}

	/**
	 * 开启或关闭手电筒
	 */
	public void light() {
		// Example: the first tap sees flag true, turns the light on and stores false, so the
		// second tap turns it off again.
		if (flag) {
			cameraManager.openLight();
			flag = false;
		} else {
			cameraManager.offLight();
			flag = true;
		}
	}

	/**
	 * Exposed so the decoding handler and viewfinder code can reach the activity's handler, camera
	 * and redraw call.
	 */
	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Marks the surface as present before opening the camera; initCamera throws if the holder is
	 * null, so the null case is only logged here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG,
					"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		hasSurface = true;
		initCamera(holder);
	}

	/**
	 * Only clears the flag; the camera itself is closed in onPause.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Called with each decoded preview result; a null result is ignored. Example: in device mode a
	 * 12-character text shows qr_error and restarts preview decoding, while a 13-character text
	 * starts the server lookup and leaves decoding paused.
	 */
	public void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
		if (result != null) {
			inactivityTimer.onActivity();
			beepManager.playBeepSoundAndVibrate();

			if (familyVo != null) {
				memberInvitation(result.getText());
			} else {
				if (result.getText().length() == 13) {
					requestQRCodeNetworkingFind(result.getText());
				} else {
					CustomToast.showToast(this,getString(R.string.qr_error));
					if (handler != null) {
						handler.restartPreviewAndDecode();
					}
				}
			}
		}

	}

	/**
	 * Rebuilds the camera manager and viewfinder wiring on every resume and clears handler so that
	 * initCamera creates a fresh one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		cameraManager = new CameraManager(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		if (familyVo != null)
			viewfinderView.setmStatusText("");
		else
			viewfinderView.setmStatusText(getResources().getString(R.string.viewfinderview_text));
		viewfinderView.setCameraManager(cameraManager);
		handler = null;
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause it can be used now; otherwise this activity registers
		// as the holder callback and the camera opens later from surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			if (inactivityTimer != null) {
				inactivityTimer.onResume();
			}
		}
		// Reloads beep settings each time the screen comes back to the front.
		beepManager.updatePrefs();

		inactivityTimer.onResume();
	}

	/**
	 * Stops decoding first, then the timer and beeper, then closes the camera driver, so the
	 * handler is already gone when the camera is released.
	 */
	@Override
	protected void onPause() {

		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}

		inactivityTimer.onPause();
		beepManager.close();
		cameraManager.closeDriver();

		// Without a surface the callback registered in onResume is removed, so a surface created
		// while paused does not open the camera.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();

	}

	/**
	 * Opens the camera on the given surface and starts the decoding handler; on IOException or
	 * RuntimeException it only logs, so no handler exists and nothing is decoded until the next
	 * resume.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// cameraManager is still null if a surface arrives before the first onResume, so this
		// returns without doing anything.
		if (cameraManager == null)
		 {
			return;
		}

		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A second open request for the same manager, such as from a late surfaceCreated, is
		// ignored.
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			// The handler is only built when none exists; onPause and onResume both clear it so
			// each resume gets a new one.
			if (handler == null) {
				Log.d("handler1",handler+"");
				handler = new CaptureActivityHandler(this, cameraManager,768);
			}
		} catch (IOException ioe) {
			Log.w(TAG, "Unexpected error initializing camera", ioe);
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
		}
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		unregisterReceiver(mScreenOffReceiver);
		super.onDestroy();
	}

	/**
	 * On API 23 and later, checks the camera permission and, if it is missing, requests it; the
	 * answer arrives in onRequestPermissionsResult. If the check itself throws, the exception
	 * message is shown as a toast and no request is made. Below API 23 nothing happens.
	 */
	public void onCamera() {
		//判断当前的版本问题
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//检查是否拥有相机权限，没有则申请
			int hasWriteContactsPermission = 0;
			try {
				hasWriteContactsPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
						Manifest.permission.CAMERA);
			} catch (RuntimeException e) {
				CustomToast.showToast(getApplicationContext(),e.getMessage());
				return;
			}

			if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
						REQUEST_CODE_ASK_CARMER);
				return;
			}
		}
	}

	// 申请权限的回调
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		// Only the camera request is handled here; other codes, including 4 from
		// requestAlbumPermission, go to the superclass, so a storage grant does not open the album
		// and the user has to tap the picture button again.
		switch (requestCode) {
		  case REQUEST_CODE_ASK_CARMER:
			// grantResults is empty if the request was interrupted; nothing is done then.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				showMissingPermissionDialog();
			}
			break;
		  default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}
	// 弹出框
	private void showMissingPermissionDialog() {
		// Offers two ways out: exit sets result PERMISSIONS_DENIED (1) and finishes, while
		// settings opens the app details page and leaves this screen open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(R.string.permission_fail_context);

		builder.setNegativeButton(R.string.permission_exit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CaptureActivity.this.setResult(PERMISSIONS_DENIED);
						finish();
					}
				});

		builder.setPositiveButton(R.string.permission_setting,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAppSettings();
					}
				});

		builder.show();
	}
	// 跳转到应用详情设置页
	private void startAppSettings() {
		// Builds a "package:" URI with this app's package name so the system settings screen opens
		// on this app.
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
		startActivity(intent);
	}

	private static final String PACKAGE_URL_SCHEME = "package:";

	/**
	 * Its onReceive body is empty, so the registration has no effect on behaviour.
	 */
	private class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	// 开启相机 跳页面
	public static void start(Context context, String mDeviceType,String mConfigType, FamilyVo familyVo) {
		// CLEAR_TOP with SINGLE_TOP reuses an instance that is already on top of the task instead
		// of stacking a second one; a null familyVo starts device-binding mode.
		Intent intent = new Intent(context, CaptureActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("DEVICE_TYPE", mDeviceType);
		intent.putExtra("CONFIG_TYPE", mConfigType);
		intent.putExtra("FAMILYVO", familyVo);
		context.startActivity(intent);
	}

	/**
	 * Consumes the first back-key press (repeat count 0) and passes every other key event,
	 * including held back presses, on.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode==KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount()==0){
				//阻止按键，不进行处理
				return true;
			}else{
				return false;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 is the gallery request made by album(); code 1 only logs and then falls through
		// to default.
		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
					// Turns the picked content URI into a file path; on null a toast is shown and
					// nothing is decoded.
					String filePath = getRealFilePath(this, data.getData());
					if (filePath == null) {
						Toast.makeText(getApplicationContext(), R.string.get_path_fail, Toast.LENGTH_SHORT).show();
					} else {
						// The progress dialog stays up while the picture decodes; handleQrCode or
						// a later request dismisses it.
						DialogMaker.showProgressDialog(this,"解析中...");
						parsePhoto(filePath);
					}
				}
				break;
			case 1:
				Log.d("Cap","确定跳转");
			default:
				break;
		}
	}

	/**
	 * 获取相册图片的真实路径
	 */
	private String getRealFilePath(final Context context, final Uri uri) {
		// Reads the MediaStore DATA column for the URI. A null cursor falls back to the URI's own
		// path, and an empty cursor or a missing column returns null. The cursor is closed on
		// every non-null path.
		Cursor cursor = context.getContentResolver().query(uri, new String[] {
				MediaStore.Images.Media.DATA }, null, null, null);
		String data = null;
		if (cursor == null) {
			data = uri.getPath();
		} else {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex > -1) {
					data = cursor.getString(columnIndex);
				}
			}
			cursor.close();
		}
		return data;
	}

	// 相册访问
	private void album() {
		// On API 23 and later, write-storage permission is required first; if it is missing,
		// permission is requested with code 4 and the album is not opened in this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean hasWriteStoragePermission = AppUtil.selfPermissionGranted(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (!hasWriteStoragePermission) {
				requestAlbumPermission();
				return;
			}
		}
		// Opens the picker with request code 2, which onActivityResult matches.
		AppUtil.openAlbum(this, 2);
	}
	/**
	 * 请求动态权限
	 */
	private void requestAlbumPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 4);
	}

	/**
	 * 解析相册二维码图片
	 * @param path 图片路径
	 */
	private void parsePhoto(String path) {
		// The path is stored in the task and also passed to execute, but doInBackground reads only
		// the stored field.
		QrCodeAsyncTask asyncTask = new QrCodeAsyncTask(this,path);
		asyncTask.execute(path);
	}

	/**
	 * Static, and holding the activity through a WeakReference, so a running decode does not keep
	 * a closed screen in memory; if the activity has been collected, the result is dropped.
	 */
	static class QrCodeAsyncTask extends AsyncTask<String,Integer, String> {
		private WeakReference<Activity> mWeakReference;
		private String path;
		public QrCodeAsyncTask(Activity activity,String path) {
			mWeakReference = new WeakReference<>(activity);
			this.path = path;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; returns null when the file cannot be read or no code is
			// found.
			return QRCodeDecoder.syncDecodeQRCode(path);
		}

		@Override
		protected void onPostExecute(String content) {
			super.onPostExecute(content);
			// onPostExecute runs on the UI thread; the cast requires that the task was built with
			// a CaptureActivity.
			CaptureActivity activity = (CaptureActivity) mWeakReference.get();
			if (activity != null) {
				activity.handleQrCode(content);
			}

		}
	}


	/**
	 * Receives the result of a gallery decode. null means no code was found: the progress dialog
	 * is closed and an error toast is shown. Unlike handleDecode, no preview restart is requested.
	 */
	public void handleQrCode(String content){
		if (content == null) {
			DialogMaker.dismissProgressDialog();
			Toast.makeText(getApplicationContext(), R.string.picture_type_error, Toast.LENGTH_SHORT).show();
		} else {
			if (familyVo != null)
				memberInvitation(content);
			else {
				Log.d("二维码",content);
				// Same 13-character rule as for camera results; any other length closes the dialog
				// and shows qr_error.
				if (content.length() == 13)
					requestQRCodeNetworkingFind(content);
				else {
					DialogMaker.dismissProgressDialog();
					CustomToast.showToast(this,getString(R.string.qr_error));
				}
			}
		}
	}

	// 二维码查询设备
	private void requestQRCodeNetworkingFind(String qrCode){
		// Shows a loading dialog and posts the scanned text as serialNumber. On code 200 the
		// online flag picks the branch: online 1 opens the connection or failure screen depending
		// on whether sn is null, while offline devices go to loadRoom when isReset is 0 and to the
		// failure screen otherwise. Code 404 opens the failure screen, and any other code shows a
		// toast and restarts preview decoding. A network error only shows a toast, and decoding is
		// not restarted.
		DialogMaker.showProgressDialog(this,getString(R.string.str_video_loading_tips));
		Type baseType = new TypeToken<BaseVo<QRCodeNetworkingBean>>() {}.getType();
		RequestDataBase requestDataBase = new RequestDataBase(this);
		requestDataBase.put("serialNumber",qrCode);
		HttpUtil.getInstance().post("https://api.camera-service.example/api/device/serial/find",requestDataBase, baseType, new HttpCallback() {
			@Override
			public void onSuccess(String url, Object object) {
				BaseVo<QRCodeNetworkingBean> baseVo = (BaseVo<QRCodeNetworkingBean>) object;
				// The activity is finished before each follow-up screen is started, so back does
				// not return to the scanner.
				if (200 == baseVo.getCode()) {
					QRCodeNetworkingBean qrCodeNetworkingBean = baseVo.getResult();
							if (qrCodeNetworkingBean.getOnline() == 1) {
								if (qrCodeNetworkingBean.getSn() == null) {
									finish();
									CloudCameraAddDeviceFailActivity.start(CaptureActivity.this,null,getString(R.string.view_network_cable),mDeviceType,mConfigType);
								} else {
									finish();
									CloudCameraConnectionDeviceActivity.start(CaptureActivity.this,null,null,qrCodeNetworkingBean,mDeviceType,mConfigType);
								}
							} else {
								// In this branch the loading dialog is left open; the callback in
								// loadRoom dismisses it.
								if (qrCodeNetworkingBean.getIsReset() == 0) {
									loadRoom(qrCodeNetworkingBean.getDeviceNo(),qrCodeNetworkingBean.getSn());
								} else {
									DialogMaker.dismissProgressDialog();
									finish();
									CloudCameraAddDeviceFailActivity.start(CaptureActivity.this,null,baseVo.getMessage(),mDeviceType,mConfigType);
								}
							}
				} else if (baseVo.getCode() == 404) {
					finish();
					CloudCameraAddDeviceFailActivity.start(CaptureActivity.this,null,baseVo.getMessage(),mDeviceType,mConfigType);
				} else {
					DialogMaker.dismissProgressDialog();
					ToastUtil.showToast(CaptureActivity.this,getString(R.string.query_failed));
					if (handler != null) {
						handler.restartPreviewAndDecode();
					}
				}
			}

			@Override
			public void onError(String url, Exception e) {
				DialogMaker.dismissProgressDialog();
				ToastUtil.showToast(CaptureActivity.this,getString(R.string.query_failed));
			}
		});
	}

	/**
	 * Fetches the user's rooms and binds the device to one of them. A room qualifies when its
	 * isAdmin string equals "true" and defaultRoom is 0, and the first such room wins. Example:
	 * rooms A(isAdmin "false"), B("true", defaultRoom 1) and C("true", defaultRoom 0) give C. A
	 * null response or a null or empty list ends the flow with the dialog closed and nothing
	 * bound.
	 */
	public void loadRoom(String deviceNo,String uid) {
		Type baseType = new TypeToken<BaseVo<List<RoomVo>>>() {
		}.getType();
		HttpUtil.getInstance().get("https://api.camera-service.example/api/user/room/list", baseType, new HttpCallback() {
			@Override
			public void onSuccess(String url, Object o) {
				DialogMaker.dismissProgressDialog();
				if (o == null)
					return;
				BaseVo<List<RoomVo>> baseVo = (BaseVo<List<RoomVo>>) o;
				if (200 == baseVo.getCode()) {
					if (baseVo.getResult() != null && !baseVo.getResult().isEmpty()) {
						mRoomVoList = baseVo.getResult();
						// If the loop ends without a return, the first room in the list is used,
						// and its name is passed as both the room name and the home name.
						for (int i = 0; i < mRoomVoList.size(); i++) {
							if ("true".equals(mRoomVoList.get(i).getIsAdmin())) {
								if (mRoomVoList.get(i).getDefaultRoom() == 0) {
									mRoomId = mRoomVoList.get(i).getTid();
									bindDevice(deviceNo,uid,mRoomId,mRoomVoList.get(i).getName(),mRoomVoList.get(i).getHomeName());
									return;
								}
							}
						}
						// 没有符合条件的房间时使用第一个房间
						bindDevice(deviceNo,uid,mRoomVoList.get(0).getTid(),mRoomVoList.get(0).getName(),mRoomVoList.get(0).getName());
					}
				}
			}
			@Override
			public void onError(String url, Exception e) {
				DialogMaker.dismissProgressDialog();
				ToastUtil.showToast(CaptureActivity.this,getResources().getString(R.string.str_phone_connection_failed));
			}
		});

	}


	/**
	 * Builds the device name from the network_camera string plus the upper-cased type. Example:
	 * "s82" gives the prefix followed by "S82(4G)", and "c10" gives the prefix followed by "C10".
	 * City and coordinates start as the unknown string and "0", and are overwritten when DataUtil
	 * has a saved position.
	 */
	private void bindDevice(final String deviceId,final String uid,final Long roomId, final String roomName,String homeName) {
		Type baseType = new TypeToken<BaseVo>() {
		}.getType();

		String deviceName;
		if ("s82".equals(mDeviceType)) {
			deviceName = getString(R.string.network_camera) + mDeviceType.toUpperCase() + "(4G)";
		} else {
			deviceName = getString(R.string.network_camera) + mDeviceType.toUpperCase();
		}
		RequestDataBase requestDataBase = new RequestDataBase(this);
		requestDataBase.put("deviceId",deviceId);
		// The same value is sent under both deviceId and deviceNo.
		requestDataBase.put("deviceNo",deviceId);
		requestDataBase.put("uid",uid);
		requestDataBase.put("timeZone",TimeZone.getDefault().getID());
		requestDataBase.put("deviceName",deviceName);
		requestDataBase.put("roomId",roomId);
		requestDataBase.put("city",getString(R.string.str_unknown));
		requestDataBase.put("lat", "0");
		requestDataBase.put("lon", "0");
		requestDataBase.put("homeName", homeName);

		PositionVo positionVo = DataUtil.getInstance().getPosition(this);
		if (positionVo != null) {
			requestDataBase.put("city", positionVo.getCity());
			requestDataBase.put("lat", positionVo.getLatitude());
			requestDataBase.put("lon", positionVo.getLongitude());
		}
		// configType is always sent as 3, whatever mConfigType holds.
		requestDataBase.put("configType", 3);
		DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
		HttpUtil.getInstance().post("https://api.camera-service.example/api/device/bind", requestDataBase, baseType,
				new HttpCallback() {
					@Override
					public void onSuccess(String url, Object o) {
						DialogMaker.dismissProgressDialog();
						BaseVo baseVo = (BaseVo) o;
						// Code 200 opens the success screen without finishing this activity; code
						// 1008 finishes it and opens the failure screen; any other code only shows
						// the server message.
						if (200 == baseVo.getCode()) {
							ToastUtil.showToast(CaptureActivity.this,R.string.str_add_success);
							CloudCameraConnectionSucceedActivity.start(CaptureActivity.this,deviceId, roomName,roomId,mDeviceType);
						} else if (1008 == baseVo.getCode()) {
							finish();
							CloudCameraAddDeviceFailActivity.start(CaptureActivity.this,deviceId,baseVo.getMessage(),mDeviceType,mConfigType);
						} else {
							ToastUtil.showToast(CaptureActivity.this,baseVo.getMessage());
						}
					}

					@Override
					public void onError(String url, Exception e) {
						DialogMaker.dismissProgressDialog();
						ToastUtil.showToast(CaptureActivity.this,R.string.str_submit_failure);
					}
				});
	}

	// 成员邀请
	private void memberInvitation(String qRCode) {
		RequestDataBase dataBase = new RequestDataBase(this);
		dataBase.put("id", familyVo.getTid());
		dataBase.put("type", 2);
		dataBase.put("qRCode", qRCode);

		DialogMaker.showProgressDialog(this,getString(R.string.str_submitting));
		Type baseType = new TypeToken<BaseVo>() {}.getType();
		HttpUtil.getInstance().post("https://api.camera-service.example/api/home/invite",dataBase,baseType, new HttpCallback() {
			@Override
			public void onSuccess(String url, Object o) {
				DialogMaker.dismissProgressDialog();
				BaseVo vo = (BaseVo) o;
				if (vo.getCode() == 200) {
					finish();
					ToastUtil.showToast(CaptureActivity.this,R.string.str_invite_success);
					FamilyActivity.start(CaptureActivity.this, familyVo);
				} else {
					finish();
					ToastUtil.showToast(CaptureActivity.this,vo.getMessage());
				}
			}

			@Override
			public void onError(String url, Exception e) {
				DialogMaker.dismissProgressDialog();
				finish();
				ToastUtil.showToast(CaptureActivity.this,R.string.str_submit_failure);
			}
		});
	}



	/**
	 * 二维码解析
	 */
	public static class QRCodeDecoder {

		/**
		 * Shared by every decode call and filled once in the static block; it is a mutable public
		 * map.
		 */
		public static final Map<DecodeHintType,Object> HINTS = new EnumMap<>(DecodeHintType.class);
		static {
			// Lists 17 formats, so a gallery picture may carry any of these symbologies and not
			// only a QR code.
			List<BarcodeFormat> allFormats = new ArrayList<BarcodeFormat>();
			allFormats.add(BarcodeFormat.AZTEC);
			allFormats.add(BarcodeFormat.CODABAR);
			allFormats.add(BarcodeFormat.CODE_39);
			allFormats.add(BarcodeFormat.CODE_93);
			allFormats.add(BarcodeFormat.CODE_128);
			allFormats.add(BarcodeFormat.DATA_MATRIX);
			allFormats.add(BarcodeFormat.EAN_8);
			allFormats.add(BarcodeFormat.EAN_13);
			allFormats.add(BarcodeFormat.ITF);
			allFormats.add(BarcodeFormat.MAXICODE);
			allFormats.add(BarcodeFormat.PDF_417);
			allFormats.add(BarcodeFormat.QR_CODE);
			allFormats.add(BarcodeFormat.RSS_14);
			allFormats.add(BarcodeFormat.RSS_EXPANDED);
			allFormats.add(BarcodeFormat.UPC_A);
			allFormats.add(BarcodeFormat.UPC_E);
			allFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);

			// ZXing's MultiFormatReader checks TRY_HARDER by whether the key is present, so the
			// value stored with it is not read there.
			HINTS.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
			HINTS.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
			HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
		}

		private QRCodeDecoder() {}

		/**
		 * 同步解析本地图片二维码。该方法是耗时操作，请在子线程中调用。
		 *
		 * @param picturePath 要解析的二维码图片本地路径
		 * @return 返回二维码图片里的内容 或 null
		 */
		public static String syncDecodeQRCode(String picturePath) {
			// Loads a downsampled bitmap first; if loading fails, the null bitmap makes the
			// overload below return null.
			return syncDecodeQRCode(getDecodeAbleBitmap(picturePath));
		}

		/**
		 * 同步解析bitmap二维码。该方法是耗时操作，请在子线程中调用。
		 *
		 * @param bitmap 要解析的二维码图片
		 * @return 返回二维码图片里的内容 或 null
		 */
		public static String syncDecodeQRCode(Bitmap bitmap) {
			// Tries HybridBinarizer first and, if that throws, retries once with
			// GlobalHistogramBinarizer on the same luminance source. Any failure in both attempts,
			// including a null bitmap, ends in null rather than an exception.
			Result result = null;
			RGBLuminanceSource source = null;
			try {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// One int per pixel in ARGB form, as RGBLuminanceSource expects; the array size is
				// width times height.
				int[] pixels = new int[width * height];

				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

				source = new RGBLuminanceSource(width, height, pixels);
				BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
				MultiFormatReader reader = new MultiFormatReader();
				result = reader.decode(binaryBitmap, HINTS);

				return result.getText();
			} catch (Exception e) {
				e.printStackTrace();
				// source is still null when the failure happened before it was built, such as a
				// null bitmap, and then no retry is made.
				if (source != null) {
					try {
						BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
						MultiFormatReader reader = new MultiFormatReader();
						result = reader.decode(binaryBitmap, HINTS);

						return result.getText();
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
			}
			return null;
		}


		/**
		 * 获取可被解析的图片
		 */
		private static Bitmap getDecodeAbleBitmap(String picturePath) {
			// Reads only the bounds first, then decodes with a sample size of outHeight / 400,
			// raised to at least 1. Example: a height of 1200 gives 3, which the decoder rounds
			// down to the power of two 2, while 300 gives 0, raised to 1. An unreadable file makes
			// the second decodeFile return null.
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
				int sampleSize = options.outHeight / 400;
				if (sampleSize <= 0) {
					sampleSize = 1;
				}
				options.inSampleSize = sampleSize;
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(picturePath, options);
				return bitmap;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
