/*
 * Callback reporting the integer outcome of a request to set the device time.
 */
package com.belvetec.engine;

public interface SetTimeReqCallBack {
    void setTimeReqCallBack(int start);
}
