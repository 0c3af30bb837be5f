package com.soltetor.camera.zxing.android;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.soltetor.camera.zxing.camera.CameraManager;

/**
 * Runs a scan on the main thread: starts the preview and the decode thread, hands each frame to
 * the decoder, and a decoded code to CaptureActivity.handleDecode. After a frame without a code
 * the next frame is decoded.
 */
public final class CaptureActivityHandler extends Handler {

    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;
    static final int QUIT = 4;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private State state;

    /** decodeMode: DecodeThread's BARCODE_MODE, QRCODE_MODE or both (768). */
    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        // Messages run on the looper of the thread that builds this handler.
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(activity, decodeMode);
        decodeThread.start();
        // SUCCESS is what lets restartPreviewAndDecode request the first frame.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                // No new frame is asked for; scanning waits for restartPreviewAndDecode.
                state = State.SUCCESS;
                // handleDecode reads only the result.
                activity.handleDecode((Result) message.obj, null, 1f);
                break;
            case DECODE_FAILED:
                state = State.PREVIEW;
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
        }
    }

    /** Stops decoding and the preview, waiting up to half a second for the decode thread. */
    public void quitSynchronously() {
        state = State.DONE;
        // The preview stops first so no more frames go to the decode thread.
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            // If the thread takes longer than 500 ms, closing goes on without it.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Closing anyway.
        }
        // Drops results already queued so none reach the activity after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /** Decodes preview frames again after a result, e.g. one the activity rejected. */
    public void restartPreviewAndDecode() {
        // Acts only at start or after a result, so no second frame is requested while one is being
        // decoded.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), DECODE);
            activity.drawViewfinder();
        }
    }
}
