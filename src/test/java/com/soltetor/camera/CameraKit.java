/*
 * Prepares each card-camera test the same way: the server and camera come up, the second seeded
 * device becomes card, and the storage statics are reset. A fake H.264 decoder is registered both
 * in the codec list and by type, so the app's decoding yields 320 by 240 grey frames and counts
 * them in decoded. Screens are opened through keep, which records their controllers in open.
 * closeAbove and close destroy them from the top down, and teardown destroys them all before
 * checking that no P2P tool is left. The other helpers tap texts, rows and dialog buttons, and
 * pass moves the looper clock and real time together.
 */
package com.soltetor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.Config;
import com.soltetor.camera.util.P2PUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import standin.server.StandInServer;

/**
 * Base of the card camera and media job tests: the stand-in server and camera, the host's H.264
 * decoder and surfaces (snapshots need native graphics), the home grid, and the screens a test
 * opened (destroyed at the end).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class CameraKit {
    /**
     * Static so the anonymous codec can reach it. It is reset in each setup, and openCard waits
     * for it to rise above zero as proof that video arrived.
     */
    protected static final AtomicInteger decoded = new AtomicInteger();
    protected AppHost host;
    /**
     * Index 1, the second seeded device.
     */
    protected StandInServer.DeviceInfo card;
    /**
     * Controllers in opening order; the last entry is the top screen, which close and closeAbove
     * remove first.
     */
    protected final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void setUpCamera() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        host = AppHost.start();
        card = host.server.seededDevices().get(1);
        // Statics that hold the storage, which is new in each test.
        Config.RECORD_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoltetorCamera";
        // Replacing FileProvider's cache with an empty map makes its roots be worked out again
        // against this test's storage.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Robolectric has no H.264 decoder: this one counts frames and gives grey pictures.
        decoded.set(0);
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // Lists the decoder as handling video/avc at 1280 by 720 in planar YUV 4:2:0, so lookups
        // through the codec list find it by name.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(false).setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
                        .build()).build());
        // Input buffers hold 512 KiB. Each output buffer holds one planar YUV 4:2:0 frame of 320
        // by 240: 76800 luma bytes plus half that for chroma, 76800 + 38400 = 115200.
        ShadowMediaCodec.CodecConfig grey = new ShadowMediaCodec.CodecConfig(512 * 1024, 320 * 240 * 3 / 2,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Each processed input buffer counts as one frame, and filling the whole
                        // output with 128 gives a flat mid-grey picture.
                        decoded.incrementAndGet();
                        while (out.hasRemaining()) out.put((byte) 128);
                    }

                    public void onConfigured(MediaFormat f, Surface s, MediaCrypto c, int flags) {
                        // Reports the size of the frames it produces, matching the output buffer
                        // size above, whatever size the app configured.
                        f.setInteger(MediaFormat.KEY_WIDTH, 320);
                        f.setInteger(MediaFormat.KEY_HEIGHT, 240);
                    }
                });
        // By name for snapshots (found through the codec list), by type for the live views.
        ShadowMediaCodec.addDecoder("test.avc.decoder", grey);
        ShadowMediaCodec.addDecoder("video/avc", grey);
    }

    @After
    public void tearDownCamera() {
        // Every screen is destroyed before the check, so a P2P tool still set afterwards was left
        // by some screen's own teardown, not held by one still open.
        closeAbove(0);
        assertNull(P2PUtil.p2PTool);
        host.stop();
    }

    /** Destroys the screens opened after the first n. */
    protected void closeAbove(int n) {
        while (open.size() > n) open.remove(open.size() - 1).pause().stop().destroy();
    }

    /**
     * A screen a test opens must pass through here, or teardown will not destroy it.
     */
    protected <T extends Activity> T keep(ActivityController<T> controller) {
        open.add(controller);
        return controller.get();
    }

    /** Logs in and opens the main screen once the home grid holds that many tiles. */
    protected MainActivity openHome(int tiles) throws Exception {
        // The seed user is logged in first. The grid is then polled until it holds exactly tiles
        // items, failing after AppHost.idleUntil's 2000 tries.
        AppHost.logIn();
        MainActivity main = keep(Robolectric.buildActivity(MainActivity.class).setup());
        RecyclerView grid = main.findViewById(R.id.gly_device);
        AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == tiles);
        return main;
    }

    protected static Intent tapTile(MainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.gly_device);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The intent is taken off the shadow's queue, so a later call will not see it; it is null
        // if the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens a live screen; the window gives it its surface as soon as it exists, before any frame. */
    protected <T extends Activity> T openLive(Class<T> type, Intent intent, int surfaceId) {
        // Only create runs at first. The surface callbacks the activity registered are then called
        // by hand with the view's holder, so the surface exists before start and resume can begin
        // feeding frames.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        SurfaceView view = controller.get().findViewById(surfaceId);
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(view.getHolder());
        }
        // postCreate gets null, as for a first start with no saved state.
        return keep(controller.start().postCreate(null).resume().visible());
    }

    protected <T extends Activity> T openCard(Class<T> type, int surfaceId) throws Exception {
        // Waits for three tiles on the home grid and taps tile 1. It returns only after the fake
        // decoder has seen at least one frame.
        T live = openLive(type, tapTile(openHome(3), 1), surfaceId);
        AppHost.idleUntil(() -> decoded.get() > 0);
        return live;
    }

    /** Opens the screen the activity started last, which must be of that type. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the started intent; a null one fails on the next line with an exception rather
        // than an assertion message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return keep(Robolectric.buildActivity(type, intent).setup());
    }

    protected <T extends Activity> T row(Activity from, String label, Class<T> type) {
        tap(from.getWindow(), label);
        return next(from, type);
    }

    /** Closes the top screen, handing its result to the one below. */
    protected void close(Activity parent) throws InterruptedException {
        Activity c = open.get(open.size() - 1).get();
        // Hands the top screen's result code and data to the parent as a finished child would,
        // before the child is destroyed.
        shadowOf(parent).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        open.remove(open.size() - 1).pause().stop().destroy();
        // Gives the parent 200 ms, ten 20 ms steps, to act on the result.
        pass(200);
    }

    /** Taps the view (or list row) of a window that shows this text. */
    protected static void tap(Window window, String text) {
        View v = find(window.getDecorView(), text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // Only shown TextViews with exactly this text match, and the first in depth-first order
        // wins.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    protected static void confirm() {
        // Works for both the support and the platform AlertDialog; idling afterwards runs what the
        // click posted.
        Dialog d = dialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the camera something over the app's P2P tool and waits for the answer. */
    @SuppressWarnings("unchecked")
    protected static <T> T ask(Consumer<Consumer<T>> request) throws InterruptedException {
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // The request gets a callback that queues each answer. It may be called on another thread,
        // and the queue hands the first answer back to this one.
        request.accept(answers::add);
        // Waits at most five seconds; no answer in that time fails the test.
        Object answer = answers.poll(5, TimeUnit.SECONDS);
        if (answer == null) throw new AssertionError("the camera did not answer");
        return (T) answer;
    }

    protected static View cell(RecyclerView list, int position, int id) throws InterruptedException {
        // Scrolling alone does not bind the row. pass(40) runs two 20 ms steps so layout can
        // create the holder before it is looked up.
        list.scrollToPosition(position);
        pass(40);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    protected static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    protected static String str(int id) {
        return app().getString(id);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Gives the seed user a package bound to the card camera: 0 cloud storage, 1 human detection. */
    protected void grant(int serviceType) {
        // For cloud storage, type 0, the fourth argument is "0"; for any other type it is empty.
        host.server.grantPackage(StandInServer.SEED_LOGIN, serviceType, 1, serviceType == 0 ? "0" : "", 7, card.deviceNo);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppHost.idleUntil(condition);
    }

    protected static String toast() {
        return AppHost.latestToast();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void pass(long millis) throws InterruptedException {
        // Works in 20 ms steps, each advancing the looper clock and then sleeping as long in real
        // time so other threads can post their replies. A length that is not a multiple of 20
        // rounds up: pass(50) runs three steps.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
