/*
 * Download listener receiving state and type reports, raw data chunks, error codes and a success
 * notice.
 */
package com.belvetec.engine;

public interface VideoDownloadReqCallBack {
    void videoDownloadReqCallBack(int state, int type);
    void downloadDataCallBack(byte[] data);
    void downloadErrorCallBack(int errType);
    void downloadSuccessCallBack(int errType);
}
