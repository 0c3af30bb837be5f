/*
 * Callback delivering the current status of the power light as an integer.
 */
package com.belvetec.engine;

public interface GetPowerLightCallBack {
    void getPowerLightCallBack(int status);
}
