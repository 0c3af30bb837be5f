package com.soltetor.camera.device.sound.model;

import java.io.Serializable;

/**
 * A message from api/message/list. createDate is in ms; read above 0 means read; attach is an
 * image or video URL as attachType says; during is in seconds. isCheck marks the row in edit mode.
 */
public class MsgVo implements Serializable {

    private long tid;
    private String title;
    private String content;
    /**
     * Milliseconds, while Snapshot times are seconds. For example, 90000 here is 90 there.
     */
    private long createDate;
    /**
     * Any value above 0 counts as read, not just 1.
     */
    private int read;
    private String attach;
    private String attachType;
    private int during;
    private String deviceNo;

    public long getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getRead() {
        return read;
    }

    public String getAttach() {
        return attach;
    }

    public String getAttachType() {
        return attachType;
    }

    public int getDuring() {
        return during;
    }

    public void setDuring(int during) {
        this.during = during;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    /**
     * A public, non-transient field, so the edit-mode mark is serialized along with the message.
     */
    public boolean isCheck;
}
