/*
 * Runs on the DecodeThread's looper. A DECODE message carries a preview frame, with the bytes in
 * obj, the width in arg1 and the height in arg2, as CameraManager.requestPreviewFrame sends them.
 * The frame is cropped to the scan square through the CameraManager, binarized and read. The
 * activity's handler then gets DECODE_SUCCEEDED with the Result or DECODE_FAILED, and QUIT stops
 * the looper.
 */
package com.soltetor.camera.zxing.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * On the decode thread: reads a code in the scan square of a preview frame and tells the
 * activity's handler whether one was found.
 */
final class DecodeHandler extends Handler {

    private final CaptureActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        this.activity = activity;
        // The hints come from DecodeThread and carry the allowed formats and the character set.
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureActivityHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == CaptureActivityHandler.QUIT) {
            // Ends Looper.loop in DecodeThread.run, so the thread ends and quitSynchronously's
            // join can return.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            // Clears the reader's state after every attempt, found or not, so the next frame
            // starts fresh.
            reader.reset();
        }
        Handler handler = activity.getHandler();
        // With no handler on the activity the result is dropped and no further frame is requested.
        if (handler == null) {
            return;
        }
        if (result != null) {
            Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
