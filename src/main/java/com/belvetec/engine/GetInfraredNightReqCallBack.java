/*
 * Callback returning a result code plus infrared night mode, open and night values.
 */
package com.belvetec.engine;

public interface GetInfraredNightReqCallBack {
    void getInfraredNightReqCallBack(int result, int mode, int open, int night);
}
