package com.soltetor.camera.device.cloudcamera.bean;

import com.soltetor.camera.main.been.MotionDetectionVideoBean;

/**
 * A cloud recording (api/device/camera/all/playback/list): like a detection message, attach is its
 * thumbnail and createDate its start in ms; videoUrl is the recording to play.
 */
public class CloudHistoryPlayBackBean extends MotionDetectionVideoBean {

    /**
     * This is the only field beyond the detection message. attach and createDate come from the
     * parent's fields.
     */
    private String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }
}
