/*
 * Callback reporting the integer result of deleting a remote recording.
 */
package com.belvetec.engine;

public interface DelRemoteRecordingCallBack {
    void delRemoteRecordingCallBack(int result);
}
