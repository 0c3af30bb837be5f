/*
 * Holds one video for both kinds; the local fields are public and also have accessors, so direct
 * writes and setters change the same values, and the SD card fields are private.
 */
package com.belvetec.domain;

import java.io.Serializable;

/**
 * A video: a local recording (path, image, duration in seconds) or a record of the camera's SD
 * card (id is its start time, size, type, and bytes 6 and 7 of the record, which the playback and
 * download requests send back).
 */
public class VideoInfo implements Serializable {
    /**
     * For an SD card record this is its start time, which the delete request sends back.
     */
    public int id;
    public String path;
    public String dateTime;
    public String deviceUuid;
    public String fileName;
    public int duration;
    public String imageFilePath;
    /**
     * Has a setter but no getter, so nothing outside reads the size back.
     */
    private int size;
    private int type;
    /**
     * Kept as read from the record, not interpreted here.
     */
    private byte byte_6;
    private byte byte_7;

    /**
     * Leaves every int at 0 and every string null.
     */
    public VideoInfo() {

    }

    /**
     * duration, size, type and the two bytes are not set here and stay 0.
     */
    public VideoInfo(int id, String path, String dateTime, String deviceUuid, String fileName, String imageFilePath) {
        this.id = id;
        this.path = path;
        this.dateTime = dateTime;
        this.deviceUuid = deviceUuid;
        this.fileName = fileName;
        this.imageFilePath = imageFilePath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte getByte_6() {
        return byte_6;
    }

    public void setByte_6(byte byte_6) {
        this.byte_6 = byte_6;
    }

    public byte getByte_7() {
        return byte_7;
    }

    public void setByte_7(byte byte_7) {
        this.byte_7 = byte_7;
    }
}
