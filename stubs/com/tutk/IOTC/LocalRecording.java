package com.tutk.IOTC;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for TUTK's LocalRecording (native muxer, not served). It writes the video frames it
 * gets to the file as a raw H.264/H.265 Annex-B stream, starting at a key frame (players open it
 * as raw h264/hevc). A raw video stream has no audio track, so audio frames are not written.
 */
public class LocalRecording {
    private FileOutputStream out;
    /** Whether setParserBuffer has had a key frame: the stream is known and a recording may start. */
    private boolean streamKnown;
    private boolean keyFrameSeen;

    /** Starts writing to path; needs a known codec (78 H.264, 80 H.265) and a key frame given to setParserBuffer. */
    public synchronized boolean startRecording(int codec, String path, boolean videoOnly) {
        if (out != null || (codec != 78 && codec != 80) || !streamKnown) return false;
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            return false;
        }
        keyFrameSeen = false;
        return true;
    }

    public synchronized boolean stopRecording() {
        if (out == null) return false;
        try {
            out.close();
        } catch (IOException ignored) {
        }
        out = null;
        return true;
    }

    public synchronized boolean isRecording() {
        return out != null;
    }

    /** Told of each key frame; the bytes are not kept (a recording writes from the next key frame it gets). */
    public synchronized void setParserBuffer(byte[] keyFrame) {
        streamKnown = true;
    }

    public synchronized void recordVideoFrame(byte[] data, int len, boolean isIFrame) {
        if (out == null || !(keyFrameSeen |= isIFrame)) return;
        try {
            out.write(data, 0, len);
        } catch (IOException e) {
            stopRecording();
        }
    }

    public void setAudioEnvironment(int sampleRate, int channels, int bits) {
    }

    public void recodeAudioFrame(byte[] data, int len, int duration) {
    }
}
