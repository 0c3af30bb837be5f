/*
 * Callback contract that receives an infrared night mode as an integer.
 */
package com.belvetec.domain;

public interface SetInfraredNightReqCallBack {
    public void setInfraredNightReqCallBack(int mode);
}
