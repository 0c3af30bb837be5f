/*
 * Callback returning a result code with SD card total, used, unused space and usage percentage.
 */
package com.belvetec.engine;

public interface GetSdCardCallBack {
    void getSdCardCallBack(int result,double total,double used, double noUse,double userPercent);
}
