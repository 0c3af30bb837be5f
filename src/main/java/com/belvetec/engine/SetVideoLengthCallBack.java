/*
 * Callback reporting the integer outcome of a request to set the video length.
 */
package com.belvetec.engine;

public interface SetVideoLengthCallBack {
    void setVideoLengthCallBack(int start);
}
