/*
 * Callback reporting whether a screenshot succeeded, with the device uid and the file name.
 */
package com.belvetec.engine;

public interface ScreenshotsCallBack {
    void screenshotsCallBack(boolean isTrue, String uid,String fileName);
}
