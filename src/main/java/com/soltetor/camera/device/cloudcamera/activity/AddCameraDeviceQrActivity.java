/*
 * Shows a QR code that carries the phone's Wi-Fi name, password, IP address and a random port, so
 * a camera can scan it, then waits for the camera to answer and binds it to the user's account.
 * initData builds the payload, draws it at two sizes and starts a background UDP listener on that
 * port. Either the listener or the next-step button switches the screen to a 180-second countdown.
 * Once UDP has supplied a device number and uid, the countdown polls the cloud connection status;
 * a connected result stops the timer and socket, loads the rooms and posts the bind request. The
 * countdown running out, or confirming the exit dialog, ends the flow.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.family.model.RoomVo;
import com.soltetor.camera.login.model.PositionVo;
import com.soltetor.camera.util.CustomDialogUtil;
import com.soltetor.camera.util.DataUtil;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.belvetec.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

/**
 * @ Describle添加设备二维码页面
 */

public class AddCameraDeviceQrActivity extends BaseActivity {
    /**
     * wRlQr holds the enlarged QR (wRlImQr) and wLyAddDevcieQr the normal layout (wImQr); tapping
     * either image swaps which container is visible.
     */
    private TextView wTvTitle, wTvBack;
    private ImageView wRlImQr;
    private RelativeLayout wRlQr;
    private ImageView wImQr;//二维码图片
    /**
     * The Wi-Fi credentials are kept after the QR is built, because a successful bind saves them
     * for later use.
     */
    private String mWifiName;
    private String mWifiPassword;
    /**
     * Countdown panel; onBackPressed uses its visibility to tell that a connection attempt is
     * running.
     */
    private RelativeLayout wLyInquireNet;

    private TextView wTvQr;
    private TextView wTvQr1;
    private LinearLayout wLyAddDevcieQr;

    /**
     * Written by the listener thread and closed from stopSend on the UI thread; closing it is what
     * unblocks a pending receive.
     */
    private DatagramSocket udpServerSocket;
    private CountDownTimer wCountDownTimer;
    private TextView wTvSecond;
    /**
     * Five matching packets must arrive before the device data is accepted, so one stray packet
     * does not end the wait.
     */
    private static final int REPLY_BYTE_CONFIRM_TIMES = 5;//UDP接收确认次数
    private boolean isSelect = false;
    private String mDeviceType;
    private List<RoomVo> mRoomVoList;

    private Long mRoomId;
    private String mDeviceNo;
    /**
     * Stays false for the first 5 seconds of the countdown, so status polling only starts after
     * that delay.
     */
    private boolean isRequest = false;
    /**
     * Counts countdown ticks between status polls; it is reset to zero at 3, so a poll goes out
     * about every 3 seconds.
     */
    private int requestCount;
    /**
     * mDeviceNo and mUid are filled by the UDP thread; until both are non-null the countdown sends
     * no status request.
     */
    private String mUid;
    private TextView wTvNetworkConnectionHint;
    /**
     * Makes CountDownTimerPage run once, even though both the next-step button and a UDP success
     * call it.
     */
    private boolean isStartCountdown = false;
    private String mConfigType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_device_qr);
        // The screen is kept on so the QR stays visible while the camera scans it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();

    }

    @Override
    public void initView() {
        wTvBack = (TextView) findViewById(R.id.tv_left);
        wTvBack.setOnClickListener(onClickListener);
        wTvTitle = (TextView) findViewById(R.id.tv_title);
        wTvTitle.setText(getString(R.string.my_qr));

        wRlQr = (RelativeLayout) findViewById(R.id.rl_qr);
        wRlImQr = (ImageView) findViewById(R.id.rl_im_qr);
        wRlImQr.setOnClickListener(onClickListener);
        wImQr = (ImageView) findViewById(R.id.im_qr);
        wImQr.setOnClickListener(onClickListener);
        Button btnNextStep = (Button) findViewById(R.id.btn_next_step);
        btnNextStep.setOnClickListener(onClickListener);
        TextView tvOperationTips = (TextView) findViewById(R.id.tv_operation_tips);
        tvOperationTips.setOnClickListener(onClickListener);
        wTvNetworkConnectionHint = (TextView) findViewById(R.id.tv_network_connection_hint);
        wTvNetworkConnectionHint.setText(getString(R.string.networing_context_prompt2));
        wLyAddDevcieQr = (LinearLayout) findViewById(R.id.ly_add_devcie_qr);

        wLyInquireNet = (RelativeLayout) findViewById(R.id.ly_inquire_net);

        wTvQr = (TextView) findViewById(R.id.tv_qr);
        wTvQr1 = (TextView) findViewById(R.id.tv_qr1);

        Button btnCancelConnections = (Button) findViewById(R.id.btn_cancel_connections);
        wTvSecond = (TextView) findViewById(R.id.tv_second);

        btnCancelConnections.setOnClickListener(onClickListener);

        // Called last, because initData writes into views found above.
        initData();

    }


    @Override
    public void initData() {
        // The display width sizes both QR bitmaps. For example, a width of 1080 gives 914 px for
        // the inline code and 1030 px for the enlarged one.
        int width = getWindowManager().getDefaultDisplay().getWidth();

        mWifiName = getIntent().getStringExtra("SYSTEM_CONNECT_WIFI_NAME");
        mWifiPassword = getIntent().getStringExtra("SYSTEM_WIFI_PASSWORD");
        // Only an empty string is swapped for the fixed default password; a null extra is left as
        // null. The bind step later checks for this default and saves an empty password in its
        // place.
        if ("".equals(mWifiPassword)) {
            mWifiPassword = "camera123456789a";
        }
        String ipAddress = getIntent().getStringExtra("SYSTEM_WIFI_IPADDRESS");
        mDeviceType = getIntent().getStringExtra("DEVICE_TYPE");
        mConfigType = getIntent().getStringExtra("CONFIG_TYPE");
        // The random part is an int from 81 to 99, and it is appended to the text "80". The port
        // is therefore a string from "8081" to "8099", which is both written into the QR and used
        // for the UDP listener.
        String port = 80 + ("" + (int) (Math.random() * 19 + 81));
        // The payload follows the Wi-Fi QR style (T, S, P fields) and adds the phone's IP and the
        // listening port, so the camera knows where to send its reply.
        String str = String.format("WIFI:T:WPA;S:%s;P:%s;IP:%s;PORT:%s;", mWifiName, mWifiPassword, ipAddress, port);
        // The listener starts before the QR is shown, so replies from a camera that scans the code
        // quickly are not missed.
        startUdpServerSocket(port);

        wImQr.setImageBitmap(createQRCode(str, width - 166, width - 166, null));
        wRlImQr.setImageBitmap(createQRCode(str, width - 50, width - 50, null));

        // Device types containing "t1" or "s20" get different instruction text; every other type
        // keeps the layout's default text.
        if (mDeviceType.contains("t1") || mDeviceType.contains("s20")) {
            wTvQr.setText(getString(R.string.add_device_qr_context3));
            wTvQr1.setText(getString(R.string.add_device_qr_context4));
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen. CLEAR_TOP together
     * with SINGLE_TOP reuses an existing instance instead of stacking a new one.
     */
    public static void start(Context context, String strWifi, String strWifiPassword, String strIpAddress, String deviceType, String configType) {
        Intent intent = new Intent(context, AddCameraDeviceQrActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("SYSTEM_CONNECT_WIFI_NAME", strWifi);
        intent.putExtra("SYSTEM_WIFI_PASSWORD", strWifiPassword);
        intent.putExtra("SYSTEM_WIFI_IPADDRESS", strIpAddress);
        intent.putExtra("DEVICE_TYPE", deviceType);
        intent.putExtra("CONFIG_TYPE", configType);
        context.startActivity(intent);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_left:
                case //返回退出
                        R.id.btn_cancel_connections:
                    onBackPressed();
                    break;
                case R.id.im_qr:
                    // Tapping the small code shows the enlarged one full width; tapping the
                    // enlarged one (case below) restores the normal layout.
                    wRlQr.setVisibility(View.VISIBLE);
                    wLyAddDevcieQr.setVisibility(View.GONE);
                    break;
                case R.id.rl_im_qr:
                    wRlQr.setVisibility(View.GONE);
                    wLyAddDevcieQr.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_next_step:
                    // Lets the user start the countdown by hand before any UDP reply has arrived.
                    CountDownTimerPage();
                    break;
                case R.id.tv_operation_tips:
                    CustomDialogUtil.customDialog(AddCameraDeviceQrActivity.this, getString(R.string.router_to_power) + "\n\n" + getString(R.string.rest_device), getString(R.string.indicator_light_red_and_blue));
                    break;
            }
        }
    };


    /**
     * 生成二维码
     * source 源字符串
     * widthPix 二维码宽度px
     * heightPix 二维码高度px
     *
     * @return Bitmap 返回二维码
     */
    public static Bitmap createQRCode(String source, int widthPix, int heightPix, Bitmap logoBm) {

        // Returns null for a null or empty source, so callers set a null bitmap on the ImageView.
        if (TextUtils.isEmpty(source))
            return null;
        // With no logo these stay zero, so the logo-area test below never matches and every pixel
        // comes from the QR matrix.
        int logoBmWidth = 0;
        int logoBmHeight = 0;
        int offsetX = widthPix / 2;
        int offsetY = heightPix / 2;
        Bitmap thumb = null;
        if (logoBm != null) {
            //显示Logo
            //矩阵变换
            Matrix matrix = new Matrix();
            // The logo is scaled to at most one fifth of each side. Example: a 500×500 code with a
            // 200×200 logo gives min(100/200, 100/200) = 0.5, a 100×100 thumb, and offsets (200,
            // 200) that center it.
            float scaleFactor = Math.min(widthPix * 1.0f / 5 / logoBm.getWidth(), heightPix * 1.0f / 5 / logoBm.getHeight());
            //缩小Logo图片
            matrix.postScale(scaleFactor, scaleFactor);
            thumb = Bitmap.createBitmap(logoBm, 0, 0, logoBm.getWidth(), logoBm.getHeight(), matrix, true);
        }

        //缩放后的图片宽高，一般以logo图片的大小为准
        if (thumb != null) {
            logoBmWidth = thumb.getWidth();
            logoBmHeight = thumb.getHeight();
            offsetX = (widthPix - logoBmWidth) / 2;
            offsetY = (heightPix - logoBmHeight) / 2;
        }

        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 编码

        //二维码的纠错级别(排错率),4个级别：
        //L (7%)、M (15%)、Q (25%)、H (30%)
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        // A zero margin makes the code fill the whole bitmap without the usual quiet zone.
        hst.put(EncodeHintType.MARGIN, 0);
        try {
            // The BitMatrix is requested at the exact pixel size, so matrix.get(x, y) maps one to
            // one onto bitmap pixels.
            BitMatrix matrix = new MultiFormatWriter().encode(source,
                    BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    //在二维码中间显示logo
                    if (x >= offsetX && x < offsetX + logoBmWidth
                            && y >= offsetY && y < offsetY + logoBmHeight) {
                        int pixel = thumb.getPixel(x - offsetX, y - offsetY);
                        // A logo pixel equal to 0 (fully transparent) lets the QR module show
                        // through; any other logo pixel is drawn over the code.
                        if (pixel == 0) {
                            if (matrix.get(x, y)) {
                                pixel = 0xff000000; //此处为fg,可以设置你的前景色
                            } else {
                                pixel = 0xffffffff; //此处为bg
                            }
                        }
                        // Pixels are stored row by row, so index y * widthPix + x matches the
                        // stride passed to setPixels below.
                        pixels[y * widthPix + x] = pixel;
                    } else {
                        if (matrix.get(x, y)) {
                            pixels[y * widthPix + x] = 0xff000000; //此处为fg,可以设置你的前景色
                        } else {
                            pixels[y * widthPix + x] = 0xffffffff; //此处为bg
                        }
                    }

                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            System.out.print(e);
        }
        // An encoding failure is only printed, and the caller gets null just as with an empty
        // source.
        return null;
    }

    /**
     * Loop flag for the UDP thread; stopSend clears it so the loop exits after its next receive
     * returns or fails.
     */
    private boolean isReceive = false;

    private void startUdpServerSocket(final String port) {
        isReceive = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One receive buffer and one packet object are reused for every datagram.
                final byte[] buf = new byte[15000];
                try {
                    // Binding can fail, for example if the port is already in use. The
                    // SocketException is then caught at the bottom, the thread ends, and no UDP
                    // reply can be received.
                    udpServerSocket = new DatagramSocket(Integer.parseInt(port));
                    DatagramPacket dp = new DatagramPacket(buf, buf.length);
                    String ip = null;
                    String uid = null;
                    String deviceNo = null;
                    int receiveCount = 0;
                    while (isReceive) {
                        try {
                            udpServerSocket.receive(dp);
                            byte[] data = dp.getData();

                            // Accepted replies start with a zero byte. Bytes 1–16 hold the IP
                            // text, bytes 17–24 the device number (turned into hex text) and bytes
                            // 25–44 the uid.
                            if (data[0] == 0 && data.length >= 40) {
                                Log.e("data", Utils.byteToHexString(data, " "));
                                byte buf1[] = new byte[16];
                                System.arraycopy(data, 1, buf1, 0, buf1.length);

                                byte buf2[] = new byte[8];
                                System.arraycopy(data, 17, buf2, 0, buf2.length);

                                byte buf3[] = new byte[20];
                                System.arraycopy(data, 25, buf3, 0, buf3.length);

                                deviceNo = Utils.bytesToHexString(buf2);
                                ip = Utils.toString(buf1);
                                uid = new String(buf3);
                                Log.e(" ip:", ip + " deviceNo:" + deviceNo + " uid:" + uid);
                                // The count only grows on matching packets, and the values kept
                                // are those from the latest matching packet.
                                receiveCount++;
                            }
                            if (receiveCount >= REPLY_BYTE_CONFIRM_TIMES) {
                                //接收成功处理
                                Log.d("接收成功", "" + deviceNo + "/" + uid + "/" + ip);
                                mDeviceNo = deviceNo;
                                mUid = uid;
                                // UI changes and the countdown's Handler and CountDownTimer must
                                // be created on the main thread, so the success is passed to it
                                // here.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wTvNetworkConnectionHint.setText(getString(R.string.networing_context_prompt));
                                        CountDownTimerPage();
                                    }
                                });
                                // Leaves the loop once the device data has been captured; the
                                // socket is then closed below.
                                break;
                            }
                        } catch (IOException e) {
                            // A receive failure does not end the loop. Closing the socket from
                            // stopSend makes receive throw a SocketException, which is an
                            // IOException; it is caught here, and the loop then sees isReceive is
                            // false and stops.
                            e.printStackTrace();
                        }
                    }
                    udpServerSocket.close();
                    udpServerSocket = null;
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled here so it cannot finish later and open the failure screen after
        // this activity is gone.
        super.onDestroy();
        if (wCountDownTimer != null) {
            wCountDownTimer.cancel();
        }
        stopSend();
    }

    /**
     * Closing the socket from outside unblocks the listener thread, which would otherwise wait in
     * receive forever.
     */
    public void stopSend() {
        isReceive = false;
        if (udpServerSocket != null) {
            udpServerSocket.close();
        }

    }


    /**
     * The server's result 0 means the camera is online. Only then are the timer and listener
     * stopped and the room lookup started; any other result does nothing, and the next tick polls
     * again.
     */
    private void deviceConnectStatus(final String deviceNo, final String uid) {
        Type type = new TypeToken<BaseVo<Integer>>() {
        }.getType();
        // The device number is sent in lower case.
        HttpUtil.getInstance().get(String.format("https://api.device-cloud.example/api/device/connection/status/%s", deviceNo.toLowerCase()), type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                BaseVo<Integer> baseVo = (BaseVo<Integer>) obj;
                if (baseVo.getResult() != null && baseVo.getResult() == 0) {
                    if (wCountDownTimer != null) {
                        wCountDownTimer.cancel();
                    }
                    stopSend();
                    loadRoom(deviceNo, uid);
                    Log.d("连接连接上网络------》", "连接上网络");
                }
            }

            @Override
            public void onError(String url, Exception e) {
                // A failed poll only shows a toast; the countdown keeps running and polls again 3
                // ticks later.
                ToastUtil.showToast(AddCameraDeviceQrActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }


    /**
     * Finds the room to bind into and then calls bindDevice. The progress dialog shown here is
     * dismissed in both callbacks.
     */
    public void loadRoom(final String deviceNo, final String uid) {
        DialogMaker.showProgressDialog(this, getString(R.string.str_searching));

        Type type = new TypeToken<BaseVo<List<RoomVo>>>() {
        }.getType();
        String url = "https://api.device-cloud.example/api/user/room/list";
        HttpUtil.getInstance().get(url, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                if (obj == null) {
                    return;
                }
                BaseVo<List<RoomVo>> baseVo = (BaseVo<List<RoomVo>>) obj;
                // Uses the first room where the user is admin and defaultRoom is 0. If no room
                // matches, or the code is not 200, the flow stops silently with the dialog closed.
                if (200 == baseVo.getCode() && baseVo.getResult() != null) {
                    mRoomVoList = baseVo.getResult();
                    for (int j = 0; j < mRoomVoList.size(); j++) {
                        if ("true".equals(mRoomVoList.get(j).getIsAdmin()) && mRoomVoList.get(j).getDefaultRoom() == 0) {
                            mRoomId = mRoomVoList.get(j).getTid();
                            bindDevice(deviceNo, uid, mRoomId, mRoomVoList.get(j).getName(), mRoomVoList.get(j).getHomeName());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(AddCameraDeviceQrActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * Posts the bind request with the captured device number and uid. Its response code decides
     * whether the success screen, the failure screen or only a toast follows.
     */
    private void bindDevice(final String deviceNo, final String uidId, final Long roomId, final String roomName, String location) {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        String url = "https://api.device-cloud.example/api/device/bind";
        String deviceName = null;
        // Only the exact type "s82" gets the "(4G)" suffix; the name is the localized camera label
        // plus the upper-cased type.
        if ("s82".equals(mDeviceType)) {
            deviceName = getString(R.string.network_camera) + mDeviceType.toUpperCase() + "(4G)";
        } else {
            deviceName = getString(R.string.network_camera) + mDeviceType.toUpperCase();
        }
        RequestDataBase parameters = new RequestDataBase(this);
        parameters.put("deviceId", deviceNo);
        parameters.put("deviceNo", deviceNo);
        parameters.put("uid", uidId);
        parameters.put("timeZone", TimeZone.getDefault().getID());
        parameters.put("deviceName", deviceName);
        parameters.put("roomId", roomId);
        // Unknown-city and zero coordinates are placeholders; they are replaced only when a stored
        // position exists.
        parameters.put("city", "未知");
        parameters.put("lat", "0");
        parameters.put("lon", "0");
        parameters.put("homeName", location);
        PositionVo position = DataUtil.getInstance().getPosition(this);
        if (position != null) {
            parameters.put("city", position.getCity());
            parameters.put("lat", position.getLatitude());
            parameters.put("lon", position.getLongitude());
        }
        parameters.put("configType", 4);
        DialogMaker.showProgressDialog(this, getString(R.string.str_submitting));
        HttpUtil.getInstance().post(url, parameters, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo baseVo = (BaseVo) obj;
                if (200 == baseVo.getCode()) {
                    ToastUtil.showToast(AddCameraDeviceQrActivity.this, R.string.str_add_success);
                    //保存WiFi
                    if (mWifiPassword.equals("camera123456789a")) {
                        DataUtil.saveWifiPassword(AddCameraDeviceQrActivity.this, mWifiName, "");
                    } else {
                        DataUtil.saveWifiPassword(AddCameraDeviceQrActivity.this, mWifiName, mWifiPassword);
                    }
                    CloudCameraConnectionSucceedActivity.start(AddCameraDeviceQrActivity.this, deviceNo, roomName, roomId, mDeviceType);
                } else if (1008 == baseVo.getCode()) {
                    finish();
                    CloudCameraAddDeviceFailActivity.start(AddCameraDeviceQrActivity.this, deviceNo, baseVo.getMessage(), mDeviceType, mConfigType);
                } else {
                    ToastUtil.showToast(AddCameraDeviceQrActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String url, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(AddCameraDeviceQrActivity.this, R.string.str_submit_failure);
            }
        });
    }

 /*
 <!--提示退出-->
 */

    public void backDialog() {
        // Asked while the countdown is visible, so the user can confirm leaving an attempt that is
        // still running.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_prompt)
                .setMessage(R.string.networing_exit_prompt_context)
                .setNegativeButton(R.string.str_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                        // Stopping the timer and the UDP listener before opening the setup screen
                        // means no late poll or timeout fires from this activity.
                        if (wCountDownTimer != null) {
                            wCountDownTimer.cancel();
                        }
                        stopSend();
                        CloudCameraSetoutActivity.start(AddCameraDeviceQrActivity.this, mDeviceType, "4");
                    }
                })
                .show();
    }

    /**
     * Switches the UI from the QR to the countdown panel and hides the back button, so the dialog
     * path in onBackPressed is the only way out.
     */
    private void CountDownTimerPage() {
        if (!isStartCountdown) {
            isStartCountdown = true;
            wLyAddDevcieQr.setVisibility(View.GONE);
            wTvBack.setVisibility(View.GONE);
            wTvTitle.setText(getString(R.string.connecting_device));
            wLyInquireNet.setVisibility(View.VISIBLE);
            // This Handler belongs to the main thread, so the flag is set 5 seconds later on that
            // thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isRequest = true;
                }

            }, 5000);
            // 180000 ms with 1000 ms ticks counts 180 seconds down; the seconds left are shown on
            // every tick.
            wCountDownTimer = new CountDownTimer(180000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    wTvSecond.setText(String.format(getString(R.string.connection_timing), millisUntilFinished / 1000 + ""));
                    if (isRequest) {
                        requestCount++;
                        if (requestCount >= 3) {
                            requestCount = 0;
                            if (mDeviceNo != null && mUid != null) {
                                deviceConnectStatus(mDeviceNo, mUid);
                            }

                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Timing out closes this screen and opens the failure screen with no device
                    // number.
                    finish();
                    CloudCameraAddDeviceFailActivity.start(AddCameraDeviceQrActivity.this, null, getString(R.string.str_configure_internet_failure), mDeviceType, mConfigType);
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts in three ways: during the countdown it asks for confirmation, from the
        // enlarged QR it returns to the normal layout, and otherwise it closes the screen.
        if (wLyInquireNet.getVisibility() == View.VISIBLE) {
            backDialog();
        } else if (wRlQr.getVisibility() == View.VISIBLE) {
            wRlQr.setVisibility(View.GONE);
            wLyAddDevcieQr.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }
}
