/*
 * Callback delivering the configured video length to the implementer as an integer.
 */
package com.belvetec.engine;

public interface GetVideoLengthCallBack {
    void getVideoLengthCallBack(int len);
}
