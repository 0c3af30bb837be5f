package com.soltetor.camera.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.soltetor.camera.family.model.FamilyVo;
import com.soltetor.camera.login.model.PositionVo;
import com.soltetor.camera.login.model.UserVo;
import com.syveren.common.model.AccountInfo;
import com.syveren.common.util.AccountUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own stored data: the logged-in user (handed to AccountUtil), per-device P2P passwords,
 * the last location, saved Wi-Fi passwords, a few flags and preferences (SharedPreferences), and
 * the current home (memory only).
 */
public class DataUtil {

    private static final String PREFS = "app_data";
    private static final String KEY_POSITION = "position";
    private static final String KEY_VIDEO_SOUND = "video_sound";
    private static final String KEY_OLD_DAY_TIME = "gps_prompt_time";
    private static final String KEY_LAST_WIFI_SSID = "last_wifi_ssid";
    /**
     * Prefixes keep an SSID or device key from clashing with fixed keys. A Wi-Fi named "position"
     * is stored as "wifi_position".
     */
    private static final String PREFIX_WIFI = "wifi_";
    private static final String PREFIX_DEVICE = "device_";
    private static final String KEY_PRIVACY = "privacy_agreed";
    private static final String KEY_ONCE_GUIDE = "once_guide";
    /** The IOTC channel a camera opens for SD-card playback (downloads use 23). */
    private static final int PLAY_BACK_CHANNEL = 22;

    private static final DataUtil INSTANCE = new DataUtil();
    /**
     * Memory only. It is null until set and gone when the process ends.
     */
    private FamilyVo currentFamily;

    public static DataUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The application context gives the same prefs file whichever context is passed.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores the user the server returned as the account: the account's userName is the login
     * name, its nickName the user's userName. A reply without a token keeps the session's token.
     */
    public void saveUserData(Context context, UserVo userVo) {
        AccountInfo info = new AccountInfo();
        info.setUserId(String.valueOf(userVo.getTid()));
        // setToken gets the reply's token if there is one, otherwise the stored one, so refreshing
        // the profile does not log the user out.
        info.setToken(userVo.getToken() != null ? userVo.getToken() : AccountUtil.getInstance().getToken(context));
        info.setUserName(userVo.getLoginName());
        info.setNickName(userVo.getUserName());
        info.setPhone(userVo.getPhone());
        info.setCountryCode(userVo.getCountryCode());
        info.setPortrait(userVo.getImageUrl());
        info.setLoginType(userVo.getLoginType());
        info.setNotice(userVo.getNotice());
        info.setNoticeMode(userVo.getNoticeMode());
        AccountUtil.getInstance().saveAccountInfo(context, info);
    }

    /** The P2P password a device last connected with, under deviceNo + "_" + tid; "" if none. */
    public String getDeviceCache(Context context, String key) {
        return prefs(context).getString(PREFIX_DEVICE + key, "");
    }

    public void addDeviceCache(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk later.
        prefs(context).edit().putString(PREFIX_DEVICE + key, value).apply();
    }

    /** The last location, or null before the first fix. */
    public PositionVo getPosition(Context context) {
        String json = prefs(context).getString(KEY_POSITION, null);
        // This needs the stored JSON to still match PositionVo's fields.
        return json == null ? null : new Gson().fromJson(json, PositionVo.class);
    }

    public void addPosition(Context context, PositionVo positionVo) {
        prefs(context).edit().putString(KEY_POSITION, new Gson().toJson(positionVo)).apply();
    }

    public FamilyVo getCurrentFamily() {
        return currentFamily;
    }

    public void setCurrentFamily(FamilyVo familyVo) {
        currentFamily = familyVo;
    }

    /** Non-empty while live-view sound is on. */
    public String getVideoSound(Context context) {
        return prefs(context).getString(KEY_VIDEO_SOUND, "");
    }

    public void openVideoSound(Context context, String value) {
        prefs(context).edit().putString(KEY_VIDEO_SOUND, value).apply();
    }

    public void removeVideoSound(Context context) {
        prefs(context).edit().remove(KEY_VIDEO_SOUND).apply();
    }

    /** When the "turn on GPS" prompt was last shown, in ms; 0 if never. */
    public long getOldDayTime(Context context) {
        return prefs(context).getLong(KEY_OLD_DAY_TIME, 0L);
    }

    public void saveOldDayTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_OLD_DAY_TIME, time).apply();
    }

    /** The Wi-Fi last saved with saveWifiPassword, as "ssid" and "password"; null if none. */
    public Map<String, String> getWifi(Context context) {
        SharedPreferences prefs = prefs(context);
        String ssid = prefs.getString(KEY_LAST_WIFI_SSID, null);
        // No SSID has been saved yet, so there is no Wi-Fi to return.
        if (ssid == null) {
            return null;
        }
        Map<String, String> wifi = new HashMap<>();
        wifi.put("ssid", ssid);
        // The password is looked up under the last SSID. saveWifiPassword writes both in the same
        // edit, so they stay in step.
        wifi.put("password", getWifiPassword(context, ssid));
        return wifi;
    }

    /** The password saved for ssid; "" if none. */
    public static String getWifiPassword(Context context, String ssid) {
        return prefs(context).getString(PREFIX_WIFI + ssid, "");
    }

    public static void saveWifiPassword(Context context, String ssid, String password) {
        // Saving a password also makes this SSID the one getWifi returns.
        prefs(context).edit()
                .putString(PREFIX_WIFI + ssid, password)
                .putString(KEY_LAST_WIFI_SSID, ssid)
                .apply();
    }

    /**
     * Always the same fixed channel, whatever device is playing.
     */
    public int getPlayBackId() {
        return PLAY_BACK_CHANNEL;
    }

    public static boolean isAgreePrivacyAgreement(Context context) {
        return prefs(context).getBoolean(KEY_PRIVACY, false);
    }

    public static void agreePrivacyAgreement(Context context, boolean agree) {
        prefs(context).edit().putBoolean(KEY_PRIVACY, agree).apply();
    }

    /** Whether the guide shows at start; true until the guide has been left once. */
    public static boolean getOnceGudie(Context context) {
        return prefs(context).getBoolean(KEY_ONCE_GUIDE, true);
    }

    /**
     * Pass false once the guide has been left, so it does not show again.
     */
    public static void saveOnceGudie(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_ONCE_GUIDE, show).apply();
    }

    /** When hot-fix patches were last queried, in ms; 0 as no patch service runs here. */
    public static long getSophixTime(Context context) {
        return 0L;
    }
}
