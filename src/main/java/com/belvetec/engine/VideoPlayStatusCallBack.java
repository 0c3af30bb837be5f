/*
 * Callback delivering playback state, type, current play time and total play time.
 */
package com.belvetec.engine;

/**
 * 视频状态返回
 */

public interface VideoPlayStatusCallBack {
    void getVideoStatus(int state, int type, int playTm, int totalTm);

}
