package com.soltetor.camera.device.sound.bean;

import java.io.Serializable;

/**
 * A picture for SnapshotLocalActivity: a local file or a detection image URL (path), its time in
 * seconds as a string, the device UID, and for server images the message tid and remark JSON.
 */
public class Snapshot implements Serializable {

    /**
     * id has a setter but no getter in this class.
     */
    private int id;
    private String path;
    /**
     * The value is seconds held as text. Parse it before comparing or sorting, because as strings
     * "100" sorts before "99".
     */
    private String dateTime;
    private String uid;
    private String fileName;
    private String remark;
    /**
     * tid stays 0 unless set, as it does for local files.
     */
    private long tid;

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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }
}
