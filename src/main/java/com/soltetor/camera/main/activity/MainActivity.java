/*
 * Hosts the app's bottom-tab shell and an in-app update panel. onCreate restores the selected tab,
 * asks the server for the latest version, registers an event listener and binds the views. Tab
 * clicks go through setCurrentItem, which marks the tab selected and shows or adds a fragment
 * tagged with the tab's index. When the version reply meets every condition, it fills the update
 * panel, shows it and attaches a progress listener that redraws the bar while UpdateAgent
 * downloads. An "appExit" event, a logout intent or a missing token leads back to the login
 * screen.
 */
package com.soltetor.camera.main.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetor.camera.R;
import com.soltetor.camera.device.DeviceAddActivity;
import com.soltetor.camera.login.activity.LoginActivity;
import com.soltetor.camera.main.fragment.HomeFragment;
import com.soltetor.camera.main.fragment.LinkageFragment;
import com.soltetor.camera.main.fragment.MyFragment;
import com.soltetor.camera.main.fragment.SceneFragment;
import com.soltetor.camera.util.CustomToast;
import com.soltetor.camera.util.DataUtil;
import com.soltetor.camera.util.PermissionsUtils;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.fragment.base.BaseFragment;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.LocaleUtils;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.util.string.StringUtil;
import com.syveren.common.vo.BaseVo;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.wenju.inappupdatemodule.bean.UpdateEntity;
import com.wenju.inappupdatemodule.net.UpdateAgent;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    private int currentIndex;
    private final String TAB_INDEX = "currentIndex";
    private RelativeLayout wRlGuide;
    private RelativeLayout wRlDownload;
    private TextView wTvDownlaodVersion;
    private TextView wTvDownloadContext;
    private RelativeLayout wRlDownloaProgress;
    private ProgressBar wDownloadProgress;
    private TextView wTvProgress;
    private TextView wImDownliadFire;
    private LinearLayout wLyDownlaodBtn;
    /**
     * Tab view ids in index order. The position in this array is the index passed to
     * setCurrentItem and used as the fragment tag. Index 2 is the add button, which opens another
     * screen instead of a fragment.
     */
    private int[] tabs = {R.id.lly_home, R.id.lly_scene, R.id.lly_add, R.id.lly_linkage, R.id.rly_my};
    private String downloadUrl;
    private ImageView wImDownloadCancelBtn;
    private String dialogContext;
    private int mDownloadProgressWidth;
    private int mDownliadFireMeasuredWidth;
    private String mStatusStr = "";
    private Locale _UserLocale;
    private int mIsUpdate;
    private int mVersionCode;
    private int mIsForcibly;
    private UpdateEntity updateEntity;
    private String versionName;
    /**
     * Set when downLoadApk starts a download and cleared when the progress listener sees the last
     * byte. The cancel button reads it to tell the user the download keeps running.
     */
    private boolean isStartDownload;
    private EventManager.OnNotifyListener onNotifyListener;
    /**
     * Time in ms of the last back press that showed the exit toast; 0 means there has been none
     * yet.
     */
    private long exitTime = 0;
    /**
     * Guards a one-time capture of the fire view's measured width for each download. It is reset
     * to true when a download completes, so the next download measures again.
     */
    boolean firstDownliadFireMeasuredWidth = true;

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Puts the tab index in EXTRA_DATA, which onNewIntent reads to select that tab.
     */
    public static void start(Context context, int data) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DATA", data);
        start(context, intent);
    }

    public static void start(Context context, Intent intent) {
        Intent intent1 = new Intent(context, MainActivity.class);
        if (intent != null) {
            intent1.putExtras(intent);
        }
        context.startActivity(intent1);
    }

    /**
     * Clears the account, then starts this activity with EXTRA_APP_QUIT. onNewIntent checks only
     * that the extra is present, so passing false leads to logout just as true does.
     */
    public static void logout(Context context, boolean isAppQuit) {
        AccountUtil.getInstance().logout(context);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_APP_QUIT", isAppQuit);
        start(context, intent);
    }

    private void initOnNotifyListener() {
        onNotifyListener = new EventManager.OnNotifyListener() {
            @Override
            public void onNotify(Object sender, String key) {
                // Only "appExit" is handled. It logs out only while the account is still logged
                // in, so a repeated event after logout does nothing.
                switch (key) {
                    case "appExit":
                        if (AccountUtil.getInstance().isLogin(MainActivity.this)) {
                            logout(MainActivity.this, true);
                        }
                        break;
                }
            }
        };
        // Paired with the unregister call in onDestroy; without that call the listener would stay
        // registered after the activity is gone.
        EventManager.getInstance().registerListener(onNotifyListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.addActivity(this);


        long mTimeMillis = System.currentTimeMillis();
        long mOldSophixTime = DataUtil.getSophixTime(this);
        Log.d("mTimeMillis------->" ,"" + mTimeMillis);
        Log.d("mOldSophixTime------->" ,"" + mOldSophixTime);

        // Restores the tab saved by onSaveInstanceState. It must be read before initView, which
        // selects currentIndex. On a fresh start it stays 0, the home tab.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(TAB_INDEX);
        }
        // loadAppVersion calls setLanguage first, so _UserLocale is set before the reply's
        // language check reads it.
        loadAppVersion();
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //设置 返回键， 两次点击 退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 10000 ms shows the toast and stores 10000. A second press at 11500
        // is 1500 ms later, within 2000, so the activity finishes. A press at 12500 instead would
        // show the toast again. The back event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.str_sys_exit_notice), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(TAB_INDEX, currentIndex);

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView() {
        wRlDownload = findView(R.id.rl_download);
        wTvDownloadContext = findView(R.id.tv_download_context);
        wImDownloadCancelBtn = findView(R.id.im_download_cancel_btn);
        wImDownloadCancelBtn.setOnClickListener(onClickListener);
        wRlDownloaProgress = findView(R.id.rl_download_progress);
        wDownloadProgress = findView(R.id.download_progress);
        wImDownliadFire = findView(R.id.im_downliad_fire);
        wTvProgress = findView(R.id.tv_progress);
        wTvDownlaodVersion = findView(R.id.tv_downlaod_version);
        wLyDownlaodBtn = findView(R.id.ly_downlaod_btn);
        wLyDownlaodBtn.setOnClickListener(onClickListener);
        // Every tab shares one listener, which routes the click by view id.
        for (int i = 0; i < tabs.length; i++) {
            findViewById(tabs[i]).setOnClickListener(onClickListener);
        }
        setCurrentItem(currentIndex);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lly_home:
                    setCurrentItem(0);
                    break;
                case R.id.lly_scene:
                    setCurrentItem(1);
                    break;
                case R.id.lly_add:
                    toDeviceAddActivity();
                    break;
                case R.id.lly_linkage:
                    setCurrentItem(3);
                    break;
                case R.id.rly_my:
                    setCurrentItem(4);
                    break;
                case R.id.ly_downlaod_btn:
                    // On Android O and later, the app needs the install-unknown-apps permission
                    // before it can install a downloaded APK. Without it the user is sent to the
                    // settings page and must press download again on return.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        boolean b = getPackageManager().canRequestPackageInstalls();
                        if (b) {
                            downLoadApk();

                        } else {
                            toInstallPermissionSettingIntent();
                        }
                    } else {
                        downLoadApk();
                    }
                    break;
                case R.id.im_download_cancel_btn:
                    // Hiding the panel does not stop a running download; the toast tells the user
                    // it continues in the background.
                    wRlDownload.setVisibility(View.GONE);
                    if (isStartDownload) {
                        CustomToast.showToast(MainActivity.this, getString(R.string.backstage_download));
                    }
                    break;
                default:
                    break;
            }
        }
    };



    @Override
    public void initData() {
        initOnNotifyListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // EXTRA_APP_QUIT takes priority over EXTRA_DATA. If EXTRA_DATA is present but holds no
        // int, the tab falls back to index 0.
        if (intent.hasExtra("EXTRA_APP_QUIT")) {
            logout();
        } else if (intent.hasExtra("EXTRA_DATA")) {
            setCurrentItem(intent.getIntExtra("EXTRA_DATA", 0));
        }
    }

    private void setCurrentItem(int index) {
        for (int i = 0; i < tabs.length; i++) {
            findView(tabs[i]).setSelected(index == i);
        }
        switchFragment(index);
    }

    /**
     * Index 2 and any index outside 0–4 have no case, so they return null.
     */
    private BaseFragment createFragment(int index) {
        BaseFragment fragment = null;
        switch (index) {
            case 0:
                fragment = HomeFragment.newInstance();
                break;
            case 1:
                fragment = SceneFragment.newInstance();
                break;
            case 3:
                fragment = LinkageFragment.newInstance();
                break;
            case 4:
                fragment = MyFragment.newInstance();
                break;

        }
        return fragment;
    }

    /**
     * Looks up the fragment by its index tag first, so each tab's fragment is created once and
     * then reused with its state. All tabs are hidden in the same transaction before the target is
     * shown or added, so only one tab shows at a time. commitAllowingStateLoss lets the switch run
     * even after state has been saved, but that change can be lost if the activity is then
     * recreated.
     */
    private void switchFragment(int toFragmentId) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment toFragment = fm.findFragmentByTag(String.valueOf(toFragmentId));
        if (toFragment == null) {
            toFragment = createFragment(toFragmentId);
        }
        if (toFragment.isAdded()) {
            hideFragment(fm, ft);
            ft.show(toFragment).commitAllowingStateLoss();
        } else {
            hideFragment(fm, ft);
            ft.add(R.id.viewPager, toFragment, String.valueOf(toFragmentId)).commitAllowingStateLoss();
        }
        // Recorded here so onSaveInstanceState can store the visible tab.
        this.currentIndex = toFragmentId;
    }

    private void hideFragment(FragmentManager fm, FragmentTransaction ft) {
        // Checks the tags "0" to "4"; tags that are missing or not added are skipped.
        for (int i = 0; i < tabs.length; i++) {
            Fragment fragment = fm.findFragmentByTag(String.valueOf(i));
            if (fragment != null && fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
    }

    private void logout() {
        LoginActivity.start(this);
        finish();
    }

    private void toDeviceAddActivity() {
        // An empty token posts "appExit" through EventManager. This activity's own listener then
        // logs out only if isLogin still reports a session.
        if (!StringUtil.isEmpty(AccountUtil.getInstance().getToken(MainActivity.this))) {
            DeviceAddActivity.start(this);
        } else {
            Log.e(TAG, "未登录");
            ToastUtil.showToast(this, "配网请登录");
            EventManager.getInstance().notify(null, "appExit");

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unRegisterListener(onNotifyListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void loadAppVersion() {
        setLanguage();
        Type type = new TypeToken<BaseVo<JsonObject>>() {
        }.getType();
        RequestDataBase dataBase = new RequestDataBase(this);
        dataBase.put("type", "android");
        // The reply is parsed into a BaseVo that wraps a raw JsonObject. download_url is the only
        // field read here as optional; is_update, code, is_forcibly, content and version are read
        // directly.
        HttpUtil.getInstance().post("https://api.vendor.example/api/app/inquiry/version", dataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object result) {
                if (result == null) {
                    return;
                }

                BaseVo<JsonObject> baseVo = (BaseVo<JsonObject>) result;
                if (200 == baseVo.getCode() && baseVo.getResult() != null && 200 == baseVo.getCode()) {
                    JsonObject result1 = baseVo.getResult();
                    mIsUpdate = result1.get("is_update").getAsInt();
                    mVersionCode = result1.get("code").getAsInt();
                    mIsForcibly = result1.get("is_forcibly").getAsInt();

                    if (result1.get("download_url") != null) {
                        downloadUrl = result1.get("download_url").getAsString();
                    }
                    dialogContext = result1.get("content").getAsString();
                    versionName = result1.get("version").getAsString();

                    // The panel shows only when all of these hold: a non-empty download URL,
                    // is_update equal to 1, a server code above the installed versionCode, the
                    // device time zone Asia/Shanghai and a "zh" user language. getVersion returns
                    // 0 on failure, so in that case any positive server code counts as newer.
                    if (downloadUrl != null && mIsUpdate == 1 && mVersionCode > getVersion(MainActivity.this) && !downloadUrl.equals("")) {
                        String mDefaultID = TimeZone.getDefault().getID();
                        if (!mDefaultID.equals("Asia/Shanghai")) {
                            return;
                        } else {
                            //判断语言
                            if (!_UserLocale.getLanguage().equals("zh") ) {
                                return;
                            }
                            updateEntity = new UpdateEntity();
                            //更新时候需要
                            updateEntity.setAppName(getString(R.string.app_name));
                            updateEntity.setContent(dialogContext);
                            updateEntity.setUpdateUrl(downloadUrl);
                            //是否强制更新
                            if (mIsForcibly == 0) {
                                wImDownloadCancelBtn.setVisibility(View.VISIBLE);
                            } else {
                                wImDownloadCancelBtn.setVisibility(View.GONE);
                            }
                            wRlDownload.setVisibility(View.VISIBLE);
                            wTvDownlaodVersion.setText("V" + versionName);
                            // Turns literal backslash-n sequences in the content into real line
                            // breaks.
                            wTvDownloadContext.setText(dialogContext.replace("\\n", "\n"));

                            // para is captured once and changed on every progress call.
                            ViewGroup.LayoutParams para = wImDownliadFire.getLayoutParams();
                            UpdateAgent.setOnProgressChangedListener(new UpdateAgent.onProgressChangedListener() {
                                @Override
                                public void onProgressChangedListenerChanged(int mDowanloadPosition, int mDownloadTotalSize) {
                                    mDownloadProgressWidth = wDownloadProgress.getMeasuredWidth();
                                    // The measured width is 0 until layout has run, so the capture
                                    // is retried on each callback until it is nonzero. The stored
                                    // value is the fire view's starting width, and the growth
                                    // below is added to it.
                                    if (firstDownliadFireMeasuredWidth) {
                                        if (wImDownliadFire.getMeasuredWidth() != 0) {
                                            firstDownliadFireMeasuredWidth = false;
                                            mDownliadFireMeasuredWidth = wImDownliadFire.getMeasuredWidth();
                                        }
                                    }

                                    if (mDownloadProgressWidth != 0 && mDownliadFireMeasuredWidth != 0) {
                                        // Example: fire width 40 px, bar width 600 px and 512 of
                                        // 1024 bytes. div gives 0.50, so width = 40 + 600 × 0.50 =
                                        // 340 px. div rounds to two decimals, so the width grows
                                        // in whole-percent steps.
                                        para.width = (int) (mDownliadFireMeasuredWidth + mDownloadProgressWidth * div(mDowanloadPosition, mDownloadTotalSize, 2));
                                        para.height = wImDownliadFire.getMeasuredHeight();
                                        wImDownliadFire.setLayoutParams(para);
                                    }
                                    // The same ratio times 100, cut to an int: 0.50 gives 50.
                                    wDownloadProgress.setProgress((int) (div(mDowanloadPosition, mDownloadTotalSize, 2) * 100));
                                    wTvProgress.setText((int) (div(mDowanloadPosition, mDownloadTotalSize, 2) * 100) + "%");
                                    // On completion the panel is hidden, and the width capture and
                                    // download flag are reset for a later download.
                                    if (mDowanloadPosition == mDownloadTotalSize) {
                                        wRlDownload.setVisibility(View.GONE);
                                        firstDownliadFireMeasuredWidth = true;
                                        isStartDownload = false;
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onError(String url, Exception e) {

            }
        });
    }

    /**
     * 两个Double数相除
     *
     * @param v1
     * @param v2
     * @param scale
     * @return Double
     */
    public static double div(double v1, double v2, int scale) {
        // Computes v1 / v2 with BigDecimals built from each double's decimal string, rounded
        // HALF_UP to scale decimals. Example: div(1, 3, 2) = 0.33 and div(2, 3, 2) = 0.67. A
        // negative scale is rejected here. A v2 of 0 makes divide throw ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 获取应用版本号
     *
     * @return
     */
    public static int getVersion(Context context) {
        PackageInfo info;
        String versionName;
        int versionCode;
        try {
            // Reads the versionCode of this package; any failure returns 0.
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void setLanguage() {
        // Uses the stored user locale, or the configuration's first locale when none is stored.
        // Any language other than en, zh or ja becomes English. The result is applied to the
        // resources, saved through LocaleUtils.updateLocale and kept in _UserLocale for the
        // version check.
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        _UserLocale = LocaleUtils.getUserLocale(this);

        if (_UserLocale == null) {// 设置默认值
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                _UserLocale = getResources().getConfiguration().getLocales().get(0);
            } else {
                _UserLocale = getResources().getConfiguration().locale;
            }
        } else {
            // The setLocale call after the language check replaces whatever this branch sets.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(_UserLocale);
            } else {
                conf.locale = Locale.ENGLISH;
            }
        }

        if (!_UserLocale.getLanguage().equals("en")
                && !_UserLocale.getLanguage().equals("zh")
                && !_UserLocale.getLanguage().equals("ja")) {
            _UserLocale = LocaleUtils.LOCALE_ENGLISH;
        }
        conf.setLocale(_UserLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        LocaleUtils.updateLocale(this, _UserLocale);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request code 9401 comes back with RESULT_CANCELED, the download starts again with
        // the same updateEntity.
        if (requestCode == 9401 && resultCode == RESULT_CANCELED) {
            UpdateAgent.getInstance().downloadApp(this, updateEntity);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        // Opens the unknown-sources settings page for this package only.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivity(intent);
    }


    private void downLoadApk() {
        // The flag is set first, so pressing cancel during the download shows the background
        // toast. The download button is then swapped for the progress bar.
        isStartDownload = true;
        wLyDownlaodBtn.setVisibility(View.GONE);
        wRlDownloaProgress.setVisibility(View.VISIBLE);
        wImDownliadFire.setVisibility(View.VISIBLE);
        UpdateAgent.getInstance().downloadApp(this, updateEntity);
    }
}
