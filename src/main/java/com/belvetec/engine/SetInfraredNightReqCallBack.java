/*
 * Callback reporting the integer outcome of a request to set infrared night mode.
 */
package com.belvetec.engine;

public interface SetInfraredNightReqCallBack {
    void setInfraredNightReqCallBack(int start);
}
