/*
 * Callback reporting start, mode and state integers for a video mode query.
 */
package com.belvetec.engine;

public interface GetVideoModeReqCallBack {
    void getVideoModeReq(int start,int mode,int state);
}
