/*
 * Declares the Java side of a native library. RTSP stream setup, play and stop, reading AVI files
 * packet by packet, JPEG snapshots from H.264 or AVI, and G.711 encoding are all native methods.
 * The library is loaded once, when the class is first initialized. The three static receive
 * callbacks have empty Java bodies, so anything passed to them is dropped.
 */
package com.tordarex.AlarmIPC.utils;

public class SafePlusJni {

    static {
        // Maps to libsafeplus.so on Android. If it cannot be found, class initialization fails
        // with UnsatisfiedLinkError and no method here can be used.
        System.loadLibrary("safeplus");
    }

    public native int initRtsp(String url, int type, String username, String pwd, int timeout);

    public native int getRtspVideoWidth();

    public native int getRtspVideoHeight();

    public native int startPlayRtsp();

    public native int stopRtsp();

    public static void receiveVideoCallback(byte[] data, int len, long ms) {
    }

    public static void receiveAudioCallback(byte[] data, int len, long ms) {
    }

    public static void receiveEventCallback(int eventType) {
    }

    public static native int startBackupThread();

    public static native int captureJpgFromH264(byte[] video, int width, int height, int format, String filename);

    public static native int g711encode(byte[] input, byte[] output, int size);

    public native int aviAudioFormat();

    public native int aviAudioChannels();

    public native int aviAudioRate();

    public native int aviAudioBits();

    public native int aviReadInit(String filename);

    public native int aviReadClose();

    public native int aviGetVideoWidth();

    public native int aviGetVideoHeight();

    public native int aviNextVideoPacket(byte[] data);

    public native int aviNextAudioPacket(byte[] data, int maxsize);

    public static native int saveJpgFromAvi(String aviFileName, String jpgFileName);


}
