/*
 * Turns a decode-mode bit mask into ZXing hints, then runs a looper on this thread with a
 * DecodeHandler. getHandler blocks until run has created the handler, so a caller can start the
 * thread and send to it at once without racing the looper setup.
 */
package com.soltetor.camera.zxing.android;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, with the formats of the decode mode.
 */
final class DecodeThread extends Thread {

    /**
     * Bits of decodeMode. Both set (0x300, 768) allows every format listed below; neither set
     * gives an empty format list.
     */
    static final int BARCODE_MODE = 0x100;
    static final int QRCODE_MODE = 0x200;

    private final CaptureActivity activity;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    /**
     * Counted down once by run after the handler is assigned; await in getHandler then sees the
     * assigned value.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivity activity, int decodeMode) {
        this.activity = activity;
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.ITF);
            formats.add(BarcodeFormat.CODABAR);
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
            formats.add(BarcodeFormat.DATA_MATRIX);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // Text in the codes is read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    Handler getHandler() {
        try {
            // If interrupted before run has set the handler, this returns null.
            handlerReady.await();
        } catch (InterruptedException e) {
            // Returns what there is.
        }
        return handler;
    }

    @Override
    public void run() {
        // The looper must exist before the handler is created, because a Handler binds to the
        // current thread's looper.
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        handlerReady.countDown();
        Looper.loop();
    }
}
