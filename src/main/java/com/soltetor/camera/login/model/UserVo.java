package com.soltetor.camera.login.model;

/**
 * The logged-in user as the server returns it (login, create, bind, update); DataUtil.saveUserData
 * stores it as the account. tid is the user's id, loginName the account name, userName the
 * nickname and imageUrl the portrait, the names the app sends and a home's members carry.
 */
public class UserVo {

    /**
     * The fields are read-only after parsing, since this class has no setters.
     */
    private long tid;
    private String token;
    private String loginName;
    private String userName;
    private String phone;
    private String countryCode;
    private String imageUrl;
    private int notice;
    private int noticeMode;
    private int loginType;

    /**
     * The id is a long, so matching it against a String id needs a conversion, as FamilyHelper
     * does with String.valueOf.
     */
    public long getTid() {
        return tid;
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

    public String getPhone() {
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getImageUrl() {
        return imageUrl;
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
