package com.soltetor.camera.login.model;

/**
 * The logged-in user as the server returns it (login, create, bind, update); DataUtil.saveUserData
 * stores it as the account.
 */
public class UserVo {

    private long tid;
    private long userId;
    private String token;
    private String loginName;
    private String userName;
    private String nickName;
    private String phone;
    private String countryCode;
    private String imageUrl;
    private String portrait;
    private int notice;
    private int noticeMode;
    private int loginType;

    public long getTid() {
        return tid;
    }

    public long getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getNotice() {
        return notice;
    }

    public int getNoticeMode() {
        return noticeMode;
    }

    public int getLoginType() {
        return loginType;
    }
}
