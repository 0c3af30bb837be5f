/*
 * Holds a device's summary as plain fields; since the class is Serializable, the whole object can
 * be put in an Intent extra. All fields are Strings, ints, longs or booleans. The owning user's id
 * is a long here, while DeviceDetailVo keeps it as a String and converts it through
 * setAdminId(long). defaultPwd can be read but has no setter here.
 */
package com.soltetor.camera.device.sound.model;

import java.io.Serializable;

/**
 * A device in a room (FamilyVo.rooms[].devices) or in api/device/user/{userId}; passed to the
 * device screens as "EXTRA_DATA". online: 0 means online. type: 1 sound box, 2 card camera, 3 cloud
 * camera. ap (camera on its own Wi-Fi) and select (picked in a filter list) are set locally.
 */
public class DeviceVo implements Serializable {

    private String deviceNo;
    private String deviceName;
    private String sn;
    /**
     * Starts at 0 in an instance built without setType, which matches none of the types 1 to 3
     * listed in the class comment.
     */
    private int type;
    /**
     * Starts at 0 when never set, which the class comment reads as online, so an instance built
     * without setOnline counts as online.
     */
    private int online;
    private long tid;
    /**
     * A long; DeviceDetailVo.setAdminId(long) accepts this form and stores it as a string.
     */
    private long userId;
    private String pid;
    private String version;
    private String password;
    private String defaultPwd;
    private boolean ap;
    /**
     * Changed only through setSelect; a new instance starts unselected (false).
     */
    private boolean select;

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDefaultPwd() {
        return defaultPwd;
    }

    public boolean isAp() {
        return ap;
    }

    public void setAp(boolean ap) {
        this.ap = ap;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
