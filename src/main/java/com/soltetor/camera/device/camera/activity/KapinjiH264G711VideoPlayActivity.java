package com.soltetor.camera.device.camera.activity;

import android.app.Activity;

import com.soltetor.camera.device.cloudcamera.activity.CloudCameraCloudVideoPlayActivity;
import com.soltetor.camera.device.cloudcamera.bean.CloudHistoryPlayBackBean;

/**
 * Plays a card camera's (type 2) cloud recording. The server hands these out as playable video
 * files like the cloud camera's, so the cloud player does the work, delete and result 17 included.
 */
public class KapinjiH264G711VideoPlayActivity extends CloudCameraCloudVideoPlayActivity {

    /**
     * Passing this class to intent starts the subclass. The player's result, such as a deletion,
     * returns under requestCode.
     */
    public static void start(Activity activity, CloudHistoryPlayBackBean bean, String title, int requestCode) {
        activity.startActivityForResult(intent(activity, KapinjiH264G711VideoPlayActivity.class, bean, title), requestCode);
    }
}
