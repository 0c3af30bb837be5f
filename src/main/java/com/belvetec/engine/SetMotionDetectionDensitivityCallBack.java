/*
 * Callback reporting the integer result of setting motion detection sensitivity.
 */
package com.belvetec.engine;

public interface SetMotionDetectionDensitivityCallBack {
    void setDensitivityCallBack(int result);
}
