/*
 * Callback reporting the type and operation codes of a remote playback request.
 */
package com.belvetec.engine;

public interface RemotePlayBackReqCallBack {
    void remotePlayBackReqCallBack(int type,int operate);
}
