/*
 * Holds one device's details as plain fields with getters and setters, so a whole instance can
 * travel in an Intent extra because the class is Serializable. Every field is a String, a boolean,
 * an int or a long, so Java serialization of the object needs nothing beyond this class. Some
 * values can be read but have no setter here, and others can be set but have no getter. adminId
 * has no String setter and is written only through setAdminId(long), which turns the number into
 * its decimal string.
 */
package com.soltetor.camera.device.sound.model;

import java.io.Serializable;

/**
 * A device's details from api/device/info, also built locally for AP-mode devices and passed
 * between screens as "EXTRA_DATA". online: 1 means offline. adminId is the binding user's id as a
 * string, the form AccountInfo.getUserId() has.
 */
public class DeviceDetailVo implements Serializable {

    private String deviceNo;
    private String deviceName;
    private String sn;
    private String number;
    private String version;
    private String model;
    private String password;
    private String defaultPwd;
    private String networkName;
    private boolean ap;
    /**
     * Null until setAdminId(long) runs or the object arrives already filled; once set, it always
     * holds a decimal string such as "1005".
     */
    private String adminId;
    /**
     * An int that starts at 0 in any instance built without setOnline; by the class comment only
     * the value 1 means offline.
     */
    private int online;
    private int type;
    private int avMode;
    private int videoLength;
    private int sensitivity;
    private int reminderSound;
    private int nightMode;
    private int powerLight;
    private int infrared;
    private int networkType;
    private int isUpdate;
    private int updateStatus;
    private int storageType;
    private int cameraStatus;
    /**
     * Read through getIsCloudSaveStatus rather than an isX getter, so the bean property name seen
     * by tools that follow JavaBeans naming is isCloudSaveStatus.
     */
    private boolean isCloudSaveStatus;
    private String startTime;
    private String endTime;
    private String pid;
    private long tid;
    private long createDate;
    private int pushFrequency;
    private String quality;
    private String rssi;
    private int wholeSpace;
    /**
     * Has a setter but no getter here, like wholeSpace, defaultPwd and infrared.
     */
    private int freeSpace;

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Has no setter here, so an instance built locally by calling setters returns null.
     */
    public String getModel() {
        return model;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDefaultPwd(String defaultPwd) {
        this.defaultPwd = defaultPwd;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public boolean isAp() {
        return ap;
    }

    public void setAp(boolean ap) {
        this.ap = ap;
    }

    public String getAdminId() {
        return adminId;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAvMode() {
        return avMode;
    }

    public void setAvMode(int avMode) {
        this.avMode = avMode;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getReminderSound() {
        return reminderSound;
    }

    public void setReminderSound(int reminderSound) {
        this.reminderSound = reminderSound;
    }

    public int getNightMode() {
        return nightMode;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }

    public int getPowerLight() {
        return powerLight;
    }

    public void setPowerLight(int powerLight) {
        this.powerLight = powerLight;
    }

    public void setInfrared(int infrared) {
        this.infrared = infrared;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    /**
     * Has no setter here; an instance built by hand returns 0, as getUpdateStatus does.
     */
    public int getIsUpdate() {
        return isUpdate;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public boolean getIsCloudSaveStatus() {
        return isCloudSaveStatus;
    }

    public void setIsCloudSaveStatus(boolean isCloudSaveStatus) {
        this.isCloudSaveStatus = isCloudSaveStatus;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    /**
     * No setter here; a locally built instance reports 0.
     */
    public long getCreateDate() {
        return createDate;
    }

    public int getPushFrequency() {
        return pushFrequency;
    }

    public void setPushFrequency(int pushFrequency) {
        this.pushFrequency = pushFrequency;
    }

    public String getQuality() {
        return quality;
    }

    /**
     * Read-only here, like getQuality; both return null on a locally built instance.
     */
    public String getRssi() {
        return rssi;
    }

    public void setWholeSpace(int wholeSpace) {
        this.wholeSpace = wholeSpace;
    }

    public void setFreeSpace(int freeSpace) {
        this.freeSpace = freeSpace;
    }

    /**
     * DeviceVo carries the binding user's id as a long.
     */
    public void setAdminId(long adminId) {
        // String.valueOf gives the plain decimal form: 1005L becomes "1005" and -1L becomes "-1".
        // Because there is no String overload, a caller holding the id as a string cannot pass it
        // here directly.
        this.adminId = String.valueOf(adminId);
    }
}
