package com.soltetor.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.soltetor.camera.main.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** What the camera and media job tests share: the host's H.264 decoder, the surface, the home grid. */
public final class CameraKit {
    /** Frames the host's decoder has taken. */
    public static final AtomicInteger decoded = new AtomicInteger();

    private CameraKit() {
    }

    /**
     * Robolectric has no H.264 decoder: this one takes each frame and gives a grey 320x240 picture.
     * Also points the album folder and the FileProvider at this test's external storage (both are
     * kept in statics, and each test has its own storage).
     */
    public static void installDecoder() {
        decoded.set(0);
        com.soltetor.camera.util.Config.RECORD_FILE_PATH =
                android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoltetorCamera";
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache",
                new java.util.HashMap<>());
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
                        .build()).build());
        ShadowMediaCodec.CodecConfig grey = new ShadowMediaCodec.CodecConfig(512 * 1024, 320 * 240 * 3 / 2,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        decoded.incrementAndGet();
                        while (out.hasRemaining()) out.put((byte) 128);
                    }

                    public void onConfigured(MediaFormat f, Surface s, MediaCrypto c, int flags) {
                        f.setInteger(MediaFormat.KEY_WIDTH, 320);
                        f.setInteger(MediaFormat.KEY_HEIGHT, 240);
                    }
                });
        // By name for the snapshot decoder (found through the codec list), by type for the live views.
        ShadowMediaCodec.addDecoder("test.avc.decoder", grey);
        ShadowMediaCodec.addDecoder("video/avc", grey);
    }

    /** The window gives the surface view its surface, as the host does once the screen shows. */
    public static void createSurface(Activity activity, int id) {
        SurfaceView view = activity.findViewById(id);
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(view.getHolder());
        }
    }

    /** Opens a live screen, its surface given as soon as it is created (before any frame can come). */
    public static <T extends Activity> ActivityController<T> openLive(Class<T> type, Intent intent, int surfaceId) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        createSurface(controller.get(), surfaceId);
        return controller.start().postCreate(null).resume().visible();
    }

    /** Logs in and opens the main screen with the home grid loaded (the seed's three devices). */
    public static ActivityController<MainActivity> openHome() throws Exception {
        return openHome(3);
    }

    /** Logs in and opens the main screen once the home grid holds that many tiles. */
    public static ActivityController<MainActivity> openHome(int tiles) throws Exception {
        AppHost.logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.gly_device);
        AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == tiles);
        return controller;
    }

    /** Taps a tile of the home grid and gives the screen it starts. */
    public static Intent tapTile(MainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.gly_device);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the list row (or any view) that shows this text. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow(), text);
    }

    /** Taps the entry of a dialog that shows this text. */
    public static void tap(android.app.Dialog dialog, String text) {
        tap(dialog.getWindow(), text);
    }

    private static void tap(android.view.Window window, String text) {
        View v = find(window.getDecorView(), text);
        if (v == null) throw new AssertionError("no view shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown()
                && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Opens the screen the activity started last. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands a finished screen's result to the one that started it, then destroys it. */
    public static void back(ActivityController<? extends Activity> child, Activity parent) {
        Activity c = child.get();
        shadowOf(parent).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        child.pause().stop().destroy();
    }

    /** Presses the positive button of the dialog on show. */
    public static void confirm() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the camera something over the app's P2P tool and waits for the answer. */
    @SuppressWarnings("unchecked")
    public static <T> T ask(java.util.function.Consumer<java.util.function.Consumer<T>> request) throws InterruptedException {
        java.util.concurrent.BlockingQueue<Object> answers = new java.util.concurrent.LinkedBlockingQueue<>();
        request.accept(answers::add);
        Object answer = answers.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        if (answer == null) throw new AssertionError("the camera did not answer");
        return (T) answer;
    }

    /** Lets time pass on the main looper (timers) while other threads work. */
    public static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
