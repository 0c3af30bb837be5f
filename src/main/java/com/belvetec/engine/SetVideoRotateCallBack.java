/*
 * Callback reporting the integer outcome of a request to set video rotation.
 */
package com.belvetec.engine;

public interface SetVideoRotateCallBack {
    void setVideoRotateCallBack(int start);
}
