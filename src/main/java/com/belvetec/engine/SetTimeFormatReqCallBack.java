/*
 * Callback reporting the integer outcome of a request to set the time format.
 */
package com.belvetec.engine;

public interface SetTimeFormatReqCallBack {
    void setTimeFormatReqCallBack(int start);
}
