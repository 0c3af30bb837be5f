package com.tutk.IOTC;

import standin.camera.Network;

/**
 * Stand-in for TUTK's AV API (native, not served): AV channels on an IOTC session, IOCTRLs, video
 * frames and audio, over the simulated cameras in this JVM (standin.camera). Return codes are the
 * SDK's.
 */
public class AVAPIs {
    public static final int AV_ER_INVALID_ARG = -20000;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;

    /** Starts an AV client on channel ch of session sid with the camera's account; returns its avIndex. */
    public static int avClientStart2(int sid, String account, String password, long timeoutMs, int[] servType,
                                     int ch, int[] resend) {
        return Network.clientStart(sid, account, password, ch);
    }

    public static int avClientStop(int avIndex) {
        return Network.stop(avIndex);
    }

    /** Starts the AV server the camera connects to for talk (channel 1 after IOCTRL 848). */
    public static int avServStart(int sid, String account, String password, int timeoutSec, int servType, int ch) {
        return Network.servStart(sid, ch);
    }

    public static int avServStop(int avIndex) {
        return Network.stop(avIndex);
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int len) {
        return Network.sendIOCtrl(avIndex, type, data, len);
    }

    /** Waits up to timeoutMs for an IOCTRL reply; returns its length with type[0] set, or an error. */
    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int max, int timeoutMs) {
        return Network.recvIOCtrl(avIndex, type, buf, max, timeoutMs);
    }

    /** The next video frame (or download chunk) with its 16-byte FRAMEINFO; AV_ER_DATA_NOREADY if none is due. */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize, int[] outFrmSize,
                                       byte[] frmInfo, int frmInfoSize, int[] outFrmInfoSize, int[] frmNo) {
        return Network.recvFrame(avIndex, buf, bufSize, frmInfo, frmNo);
    }

    /** Number of audio frames waiting on the channel. */
    public static int avCheckAudioBuf(int avIndex) {
        return Network.audioFrames(avIndex);
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int max, byte[] frmInfo, int frmInfoMax, int[] frmNo) {
        return Network.recvAudio(avIndex, buf, max, frmInfo, frmNo);
    }

    public static int avSendAudioData(int avIndex, byte[] data, int len, byte[] frmInfo, int frmInfoSize) {
        return Network.sendAudio(avIndex);
    }
}
