/*
 * Callback reporting a start code together with the video rotation direction.
 */
package com.belvetec.engine;

public interface GetVideoRotateCallBack {
    void getVideoRotateCallBack(int start,int dir);
}
