/*
 * Keeps one Camera across calls. openDriver opens and configures it, startPreview starts it along
 * with the autofocus loop, and requestPreviewFrame sends one frame per call to a handler;
 * stopPreview and closeDriver undo these steps. The scan square is derived from the screen size
 * read at construction. It is used as-is for the viewfinder through getFramingRect and scaled into
 * frame pixels by buildLuminanceSource. Methods that touch camera state hold the instance lock,
 * which the focus loop also takes.
 */
package com.soltetor.camera.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for scanning: preview on the given surface (turned upright when the screen is
 * portrait), single preview frames on request, autofocus, the torch, and the square scan frame in
 * the middle of the screen, in screen and in frame coordinates.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    /**
     * Delay between autofocus passes in FOCUS_MODE_AUTO.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;
    /**
     * The screen size is read once, so later rotations are not seen by the frame maths.
     */
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Bound to the looper of the thread that builds the manager; the refocus posts run there.
     */
    private final Handler focusHandler = new Handler();
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * True between startPreview and stopPreview; frame requests and the focus loop check it.
     */
    private boolean previewing;
    /**
     * Built lazily and cleared by closeDriver.
     */
    private Rect framingRect;

    public CameraManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    private boolean portrait() {
        return screenHeight > screenWidth;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused, so a second openDriver only sets the surface and
        // parameters again.
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No back camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Camera.Parameters parameters = theCamera.getParameters();
        // If no supported size list is given, the camera's current preview size is kept.
        previewSize = bestPreviewSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        } else {
            previewSize = parameters.getPreviewSize();
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is preferred. Auto is the fallback and makes autoFocus loop;
        // with neither, the focus mode is left unchanged.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        theCamera.setParameters(parameters);
        // Turns the shown preview upright in portrait. Frames still arrive in sensor orientation,
        // which buildLuminanceSource deals with.
        theCamera.setDisplayOrientation(portrait() ? 90 : 0);
    }

    /** The supported size whose shape is nearest the screen's (as the sensor sees it), largest first. */
    private Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Long side over short side, to compare with sensor sizes, which are landscape; a
        // 1080x1920 screen gives 1.778.
        float screenRatio = (float) Math.max(screenWidth, screenHeight) / Math.min(screenWidth, screenHeight);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - screenRatio);
            // A size wins if its ratio is more than 0.01 closer, or within 0.01 of the best and
            // wider. The first size always passes the first test because bestDiff starts at
            // Float.MAX_VALUE, so best is set before its width is read. 1920x1080 and 1280x720
            // both differ by 0 from 1.778, so 1920x1080 wins in either order.
            if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // Stopping first also drops pending refocus posts before release.
            stopPreview();
            camera.release();
            camera = null;
            framingRect = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            autoFocus();
        }
    }

    public synchronized void stopPreview() {
        // Drops pending refocus posts even when the preview is not running.
        focusHandler.removeCallbacksAndMessages(null);
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /** Focus modes without continuous focus are refocused every 2 s. */
    private void autoFocus() {
        // Runs only in auto mode, since continuous picture focuses by itself.
        if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(camera.getParameters().getFocusMode())) {
            return;
        }
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera theCamera) {
                // The next pass is scheduled 2 s later whether or not focusing succeeded.
                focusHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Taking the lock and checking previewing ends the loop once stopPreview
                        // has run.
                        synchronized (CameraManager.this) {
                            if (previewing) {
                                autoFocus();
                            }
                        }
                    }
                }, AUTO_FOCUS_INTERVAL_MS);
            }
        });
    }

    /** The next preview frame goes to handler as message what: arg1 width, arg2 height, obj the bytes. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot, so each call delivers a single frame; CaptureActivityHandler asks again
            // after each failed decode.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera theCamera) {
                    // Uses the size chosen in openDriver; the bytes are in sensor orientation.
                    handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
                }
            });
        }
    }

    public synchronized void openLight() {
        torch(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void offLight() {
        torch(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void torch(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // A mode the camera does not support is skipped without any change.
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }

    /** The scan square in screen coordinates: 5/8 of the shorter side, centred. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            // On a 1080x1920 screen the side is 675, left 202 and top 622, which gives the rect
            // (202, 622, 877, 1297).
            int side = Math.min(screenWidth, screenHeight) * 5 / 8;
            int left = (screenWidth - side) / 2;
            int top = (screenHeight - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The scan square in the coordinates of an upright frame of frameWidth x frameHeight. */
    private Rect framingRectInFrame(int frameWidth, int frameHeight) {
        Rect rect = new Rect(getFramingRect());
        // Scales each edge by frame size over screen size. For an upright 720x1280 frame, the rect
        // above becomes (134, 414, 584, 864).
        rect.left = rect.left * frameWidth / screenWidth;
        rect.right = rect.right * frameWidth / screenWidth;
        rect.top = rect.top * frameHeight / screenHeight;
        rect.bottom = rect.bottom * frameHeight / screenHeight;
        return rect;
    }

    /**
     * The scan square of a preview frame (NV21, width x height as the sensor gives it) as a
     * luminance source, turned upright first when the screen is portrait.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (portrait()) {
            // Only the width x height luminance plane is copied; that plane is all
            // PlanarYUVLuminanceSource reads.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates 90 degrees clockwise: source pixel (x, y) goes to row x, column
                    // height - 1 - y, in a frame whose rows are height long. With width 4 and
                    // height 2, (0, 0) lands at index 1.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            data = rotated;
            // The upright frame is height wide and width tall.
            int swap = width;
            width = height;
            height = swap;
        }
        Rect rect = framingRectInFrame(width, height);
        // The crop is the scan square in upright-frame pixels, with no horizontal mirroring.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
