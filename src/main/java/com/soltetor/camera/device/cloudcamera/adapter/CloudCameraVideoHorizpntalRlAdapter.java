package com.soltetor.camera.device.cloudcamera.adapter;

import android.content.Context;

import com.soltetor.camera.device.cloudcamera.bean.CloudHistoryPlayBackBean;
import com.soltetor.camera.main.adapter.MotionDetectionRlAdapter;
import com.soltetor.camera.main.been.MotionDetectionVideoBean;

import java.util.Collections;
import java.util.List;

/**
 * The strip of a camera's latest cloud recordings: MotionDetectionRlAdapter's thumbnails with their
 * start time, over the recordings list (a read-only view of it, so later changes show).
 */
public class CloudCameraVideoHorizpntalRlAdapter extends MotionDetectionRlAdapter {

    public CloudCameraVideoHorizpntalRlAdapter(Context context, List<CloudHistoryPlayBackBean> videoList) {
        // The explicit type argument lets the list of subclass beans pass as the parent's element
        // type. The view is read-only, so the parent can never put a plain detection bean into the
        // recordings list.
        super(context, Collections.<MotionDetectionVideoBean>unmodifiableList(videoList));
    }
}
