package com.soltetor.camera.main.been;

import java.io.Serializable;

/**
 * A detection message (api/message/list, type 3): attach is its image URL, createDate in ms,
 * remark the MotionDetectionImageContextBean JSON. checked and edit are list flags.
 */
public class MotionDetectionVideoBean implements Serializable {

    private long tid;
    private String title;
    private long createDate;
    private String attach;
    private String remark;
    /**
     * checked and edit are never filled from the server here. They are set by the list through the
     * setters below.
     */
    private boolean checked;
    private boolean edit;

    public long getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getAttach() {
        return attach;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * A row's selection lives on the bean, so it survives the row being rebound.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
