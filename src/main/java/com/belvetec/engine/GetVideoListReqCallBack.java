/*
 * Callback returning a state code together with a Vector of VideoInfo entries.
 */
package com.belvetec.engine;

import com.belvetec.domain.VideoInfo;

import java.util.Vector;

public interface GetVideoListReqCallBack {
    void getVideoListReqCallBack(int state, Vector<VideoInfo> list);
}
