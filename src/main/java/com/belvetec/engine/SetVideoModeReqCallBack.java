/*
 * Callback reporting the integer outcome of a request to set the video mode.
 */
package com.belvetec.engine;

public interface SetVideoModeReqCallBack {
    void setVideoModeReq(int start);
}
