/*
 * Keeps the logged-in account, the login flag, the last account and login type, and unread counts
 * in a private preferences file. The account is cached in one shared object: getAccountInfo reads
 * it from JSON on first use or when asked through another application context, and saveAccountInfo
 * and logout update the file and the cache together. The camera create date is kept in
 * PreferencesUtil's file instead, so logout leaves it untouched.
 */
package com.syveren.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syveren.common.model.AccountInfo;

/**
 * The logged-in account, kept in SharedPreferences. getAccountInfo hands out one shared instance
 * per application; saveAccountInfo (called by the app's DataUtil.saveUserData) replaces it.
 */
public class AccountUtil {

    /**
     * Keys in the common_account file, except CREATE_DATE, which is a key in PreferencesUtil's
     * file.
     */
    private static final String ACCOUNT = "accountInfo";
    private static final String LOGIN = "login";
    private static final String HISTORY_ACCOUNT = "historyAccount";
    private static final String LOGIN_TYPE = "loginType";
    private static final String UNREAD_MSG = "unreadMsg";
    private static final String CREATE_DATE = "createDate";

    private static final AccountUtil INSTANCE = new AccountUtil();

    private AccountInfo accountInfo;

    /**
     * The application context the cached account was read or saved through; a different one makes
     * getAccountInfo reload.
     */
    private Context accountOf;

    public static AccountUtil getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("common_account", Context.MODE_PRIVATE);
    }

    /**
     * Never null: an empty AccountInfo when nothing is stored.
     */
    public synchronized AccountInfo getAccountInfo(Context context) {
        Context app = context.getApplicationContext();
        // Both sides are application contexts, so all screens of one app share the cache instead
        // of rereading it each time.
        if (accountInfo == null || accountOf != app) {
            // With no stored account, "{}" parses to an empty AccountInfo whose fields are null or
            // 0.
            accountInfo = new Gson().fromJson(prefs(context).getString(ACCOUNT, "{}"), AccountInfo.class);
            accountOf = app;
        }
        // Stored JSON can still parse to null, for example the text "null" that Gson writes when
        // saveAccountInfo is given null.
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        }
        return accountInfo;
    }

    public synchronized void saveAccountInfo(Context context, AccountInfo info) {
        // apply writes in the background, but the cache is set at once, so the next getAccountInfo
        // already returns this object. Later changes to the caller's object show through the cache
        // without being saved.
        prefs(context).edit().putString(ACCOUNT, new Gson().toJson(info)).apply();
        accountInfo = info;
        accountOf = context.getApplicationContext();
    }

    public String getToken(Context context) {
        return getAccountInfo(context).getToken();
    }

    public void login(Context context) {
        prefs(context).edit().putBoolean(LOGIN, true).apply();
    }

    public boolean isLogin(Context context) {
        return prefs(context).getBoolean(LOGIN, false);
    }

    /**
     * Forgets the account and its token; the history account and login type stay.
     */
    public synchronized void logout(Context context) {
        prefs(context).edit().remove(LOGIN).remove(ACCOUNT).apply();
        // Once the cache is cleared, the next getAccountInfo reads the file again; ACCOUNT is
        // gone, so it gets an empty account.
        accountInfo = null;
    }

    public String getHistoryAccount(Context context) {
        return prefs(context).getString(HISTORY_ACCOUNT, "");
    }

    public void saveHistoryAccount(Context context, String account) {
        prefs(context).edit().putString(HISTORY_ACCOUNT, account).apply();
    }

    public String getLoginType(Context context) {
        return prefs(context).getString(LOGIN_TYPE, "");
    }

    public void saveLoginType(Context context, String loginType) {
        prefs(context).edit().putString(LOGIN_TYPE, loginType).apply();
    }

    /**
     * The last unread-message counts as JSON, or "".
     */
    public String getUnreadMsg(Context context) {
        return prefs(context).getString(UNREAD_MSG, "");
    }

    public void saveUnreadMsg(Context context, String json) {
        prefs(context).edit().putString(UNREAD_MSG, json).apply();
    }

    /**
     * The stored camera create date, 0 when none.
     */
    public static Long getCreateDate(Context context) {
        // Autoboxed from a primitive long, so it is never null; saveCreateDate unboxes its
        // argument, which therefore must not be null.
        return PreferencesUtil.getLong(context, CREATE_DATE);
    }

    public static void saveCreateDate(Context context, Long createDate) {
        PreferencesUtil.putLong(context, CREATE_DATE, createDate);
    }
}
