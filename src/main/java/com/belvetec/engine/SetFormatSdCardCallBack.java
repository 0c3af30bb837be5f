/*
 * Callback reporting the integer result of a request to format the SD card.
 */
package com.belvetec.engine;

public interface SetFormatSdCardCallBack {
    void setFormatSdCardCallBack(int result);
}
