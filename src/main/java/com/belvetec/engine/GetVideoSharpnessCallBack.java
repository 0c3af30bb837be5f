/*
 * Callback reporting a start code together with the video clarity level.
 */
package com.belvetec.engine;

public interface GetVideoSharpnessCallBack {
    void getVideoSharpnessCallBack(int start,int clarity);
}
