/*
 * Holds the logged-in account, which AccountUtil turns into JSON and back with Gson. Gson matches
 * JSON keys to these field names, so renaming a field stops it from reading back data stored under
 * the old name.
 */
package com.syveren.common.model;

/**
 * The logged-in user as AccountUtil keeps it. loginType: 0 phone, 1 email, 2 WeChat, 3 Facebook.
 */
public class AccountInfo {

    private String userId;

    /**
     * Read by AccountUtil.getToken; null when nothing is stored, since getAccountInfo then returns
     * an empty instance.
     */
    private String token;

    private String userName;

    private String nickName;

    private String phone;

    private String countryCode;

    private String portrait;

    /**
     * A primitive, so JSON without this key reads as 0, which is the phone login.
     */
    private int loginType;

    private int notice;

    /**
     * A primitive like notice, so it is 0 whenever the stored JSON lacks it.
     */
    private int noticeMode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getNoticeMode() {
        return noticeMode;
    }

    public void setNoticeMode(int noticeMode) {
        this.noticeMode = noticeMode;
    }
}
