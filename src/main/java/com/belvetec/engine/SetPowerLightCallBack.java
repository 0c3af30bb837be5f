/*
 * Callback reporting the integer result of a request to set the power light.
 */
package com.belvetec.engine;

public interface SetPowerLightCallBack {
    void setPowerLightCallBack(int result);
}
