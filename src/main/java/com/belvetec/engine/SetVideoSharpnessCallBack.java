/*
 * Callback reporting the integer outcome of a request to set video sharpness.
 */
package com.belvetec.engine;

public interface SetVideoSharpnessCallBack {
    void setVideoSharpnessCallBack(int start);
}
