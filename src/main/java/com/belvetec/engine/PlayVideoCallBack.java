/*
 * Stream sink receiving video frames with info bytes, audio data, and timeout or failure notices.
 */
package com.belvetec.engine;

public interface PlayVideoCallBack {
    void playVideo(byte[] data, byte[] info);

    void playAudio(byte[] data);

    void timeoutConnection();

    void playVideoFail();
}
