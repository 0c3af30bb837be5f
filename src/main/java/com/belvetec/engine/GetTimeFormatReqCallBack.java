/*
 * Callback delivering the device's current time format as an integer code.
 */
package com.belvetec.engine;

public interface GetTimeFormatReqCallBack {
    void getTimeFormatReqCallBack(int timeFormat);
}
