/*
 * Runs the P2P tool against a camera simulated in-process under Robolectric. setUp registers the
 * camera. Tools are opened through connect, which pumps the main looper until the connection
 * listener reports a non-zero state. Callback results gather in the shared got queue and are read
 * back in order with take. tearDown stops every opened tool and clears the cameras. The tests
 * cover connect results, setting round trips, the SD-card record list and its chunked download,
 * and live decoding with a snapshot and a recording.
 */
package com.belvetec.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.belvetec.domain.CameraInfo;
import com.belvetec.domain.St_SWifiAp;
import com.belvetec.domain.VideoInfo;
import com.belvetec.engine.PlayVideoCallBack;
import com.belvetec.engine.VideoDownloadReqCallBack;
import com.tutk.IOTC.LocalRecording;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.camera.SimulatedCamera;

/**
 * The camera P2P layer against the simulated camera: connecting, each reply family decoded into
 * its callback, SD-card list and download, live frames, a snapshot and a local recording.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PToolTest {
    private static final String UID = "SIMCAM0000000001TEST";
    /**
     * Holds every tool a test opens, so tearDown can stop them even after a failed assertion.
     */
    private final List<BelveTecP2PTool> tools = new ArrayList<>();
    /**
     * Holds results in arrival order; a result that is not taken is what the test's next take
     * returns.
     */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();
    private SimulatedCamera camera;

    @Before
    public void setUp() {
        // A fresh camera is made for each test, with password pw1. Records must be added before
        // connecting, as the SD test does.
        camera = SimulatedCamera.add(UID, "pw1", "0101a1b2c3d4e5f6", "00002109", false);
    }

    @After
    public void tearDown() {
        for (BelveTecP2PTool t : tools) t.Stop();
        SimulatedCamera.clear();
    }

    private int connect(BelveTecP2PTool t) throws InterruptedException {
        tools.add(t);
        final int[] state = new int[1];
        t.setClientP2pListener((uid, s) -> state[0] = s);
        t.Start();
        // Loops up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s in all,
        // so callbacks posted to the main thread get to run. A state still 0 after that is
        // returned as 0, which fails any expected value.
        for (int i = 0; i < 500 && state[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return state[0];
    }

    /**
     * Logs in with the password the camera was registered with and requires state 2, the same
     * value the first test expects for a good login.
     */
    private BelveTecP2PTool connected() throws InterruptedException {
        BelveTecP2PTool t = new BelveTecP2PTool(UID, "admin", "pw1", "camera");
        assertEquals(2, connect(t));
        return t;
    }

    private Object take() throws InterruptedException {
        // Allows five seconds per reply; a null poll means the callback never came.
        Object o = got.poll(5, TimeUnit.SECONDS);
        assertNotNull("no reply", o);
        return o;
    }

    @Test
    public void connectsAndReportsWrongPasswordAndUnknownUid() throws Exception {
        assertEquals(2, connect(new BelveTecP2PTool(UID, "admin", "pw1", "camera")));
        // Each case uses a fresh tool. A wrong password must give -6, and an unknown UID any
        // negative state.
        assertEquals(-6, connect(new BelveTecP2PTool(UID, "admin", "wrong", "camera")));
        assertTrue(connect(new BelveTecP2PTool("NOSUCHUID00000000000", "admin", "pw1", "camera")) < 0);
    }

    @Test
    public void repliesReachTheirCallbacksAndSettingsAreKept() throws Exception {
        BelveTecP2PTool t = connected();
        t.getDeviceInfoReq(got::add);
        CameraInfo info = (CameraInfo) take();
        assertEquals("1.1.0.6", info.getVersion());
        assertEquals(1, info.getFormat());
        assertTrue(info.getTotal() > 0 && info.getFree() <= info.getTotal());

        // Each setter's result 0 is taken before its getter runs, so the getter must read back the
        // value just set: quality 5, then rotate mode 2.
        t.SetIPNCStreamCtrl(0, (byte) 5, got::add);
        assertEquals(0, take());
        t.GetIPNCStreamCtrl((res, quality) -> got.add(quality));
        assertEquals(5, take());

        t.SetVideoRotateMode(2, got::add);
        assertEquals(0, take());
        t.GetVideoRotateMode((res, mode) -> got.add(mode));
        assertEquals(2, take());

        // Only the list is queued and the end flag is ignored, so this checks the first batch of
        // access points.
        t.setGetWifiCallBack((list, end) -> got.add(list));
        t.GetDeviceWifiList();
        @SuppressWarnings("unchecked") List<St_SWifiAp> aps = (List<St_SWifiAp>) take();
        assertEquals("HomeWiFi", aps.get(0).ssid);
        assertEquals(3, aps.get(0).enctype);
    }

    @Test
    public void sdRecordsAreListedOverSeveralPacketsAndDownloadedInOrder() throws Exception {
        int base = 1700000000;
        // Adds 130 records starting at base, base+100, up to base+12900, each with duration 35.
        // The first has type 2 and the rest type 1, so the decoded type can be checked.
        for (int i = 0; i < 130; i++) camera.addRecord(base + 100 * i, 35, i == 0 ? 2 : 1);
        BelveTecP2PTool t = connected();
        // The range base to base+20000 covers every record. The test takes a single callback and
        // expects all 130 records in it.
        t.getVideoListReq(base, base + 100 * 200, (total, list) -> got.add(list));
        @SuppressWarnings("unchecked") Vector<VideoInfo> records = (Vector<VideoInfo>) take();
        assertEquals(130, records.size());
        VideoInfo first = records.get(0);
        assertEquals("2023-11-14 22:13:20", first.getDateTime());
        assertEquals(35, first.getDuration());
        assertEquals(2, first.getType());
        // A record's id is its start value, so the last one is base + 100 × 129.
        assertEquals(base + 12900, records.get(129).getId());

        final List<byte[]> chunks = new ArrayList<>();
        VideoDownloadReqCallBack download = new VideoDownloadReqCallBack() {
            public void videoDownloadReqCallBack(int res, int flag) {
                got.add(res);
            }

            public void downloadDataCallBack(byte[] data) {
                chunks.add(data.clone());
                // As the test reads it, byte 14 of a chunk marks the last one.
                if (data[14] == 1) got.add("last");
            }

            public void downloadErrorCallBack(int err) {
                got.add("error " + err);
            }

            public void downloadSuccessCallBack(int res) {
            }
        };
        // The control connection asks for the first record on channel 23, and its request callback
        // must report 0 before the data connection opens.
        t.videoDownloadReq(first.getDateTime(), first.getByte_6(), first.getByte_7(), 23, 0, download);
        assertEquals(0, take());
        // The data comes over a second tool in playback mode on channel 23, reusing the first
        // tool's session id. It reports to the same callback object, so chunks and the "last"
        // marker land where the test reads them.
        BelveTecP2PTool d = new BelveTecP2PTool(UID, "admin", "pw1", "download");
        d.setChannelId(23);
        d.setPlayBack(true);
        d.setSid(t.getSid());
        d.setVideoDownloadReqCallBack(download);
        assertEquals(2, connect(d));
        d.startDownloadVideo();
        assertEquals("last", take());
        d.stopDownloadVideo();

        // Read little-endian, each chunk starts with a 16-byte header: the total file size at
        // offset 0 (taken from the first chunk), the chunk index at 4 and the payload length at 8.
        // The payload begins at byte 16.
        ByteBuffer file = ByteBuffer.allocate(ByteBuffer.wrap(chunks.get(0)).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(0));
        for (int i = 0; i < chunks.size(); i++) {
            ByteBuffer c = ByteBuffer.wrap(chunks.get(i)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // Indices must run 0, 1, 2 and on, with no gap and no reordering.
            assertEquals(i, c.getInt(4));
            file.put(chunks.get(i), 16, c.getInt(8));
        }
        assertTrue(chunks.size() > 1);
        // An exactly full buffer means the payloads add up to the stated size; overrunning it
        // would already have thrown in put.
        assertEquals(0, file.remaining());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOf(file.array(), 5));
    }

    /**
     * Native graphics mode makes Robolectric run real bitmap code, so the snapshot is written with
     * real image bytes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveFramesGiveASnapshotAndALocalRecording() throws Exception {
        // The host's H.264 decoder: Robolectric has none, so this one outputs a grey 320x240 frame.
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        // Registers a non-encoder video/avc codec with planar YUV output, so that codec-list
        // lookups for that type find a decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(false)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
                        .build()).build());
        // Input buffers are 65536 bytes. Output is 320 × 240 × 3 / 2 = 115200 bytes, one planar
        // 4:2:0 frame at that size, filled with 128s.
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(65536, 320 * 240 * 3 / 2,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        while (out.hasRemaining()) out.put((byte) 128);
                    }

                    public void onConfigured(MediaFormat f, android.view.Surface s, android.media.MediaCrypto c, int flags) {
                        // Reports 320x240 as the configured size, matching the output buffer,
                        // whatever size was asked for.
                        f.setInteger(MediaFormat.KEY_WIDTH, 320);
                        f.setInteger(MediaFormat.KEY_HEIGHT, 240);
                    }
                }));

        BelveTecP2PTool t = connected();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File recording = new File(dir, "rec.mp4");
        LocalRecording recorder = new LocalRecording();
        BlockingQueue<byte[]> heads = new LinkedBlockingQueue<>();
        VideoPlayTool player = new VideoPlayTool(new PlayVideoCallBack() {
            public void playVideo(byte[] data, byte[] info) {
                // As the live screens do: the key frame goes to the recorder, which then records.
                if ((info[2] & 1) == 1) recorder.setParserBuffer(data);
                // startRecording is tried on every frame until the recorder reports recording,
                // after the key frame has set the parser buffer. Each frame is then recorded with
                // its key-frame flag.
                if (!recorder.isRecording()) recorder.startRecording(info[0], recording.getPath(), true);
                if (recorder.isRecording()) recorder.recordVideoFrame(data, data.length, (info[2] & 1) == 1);
                // Two entries are queued per frame: the first five data bytes, then a copy of
                // info.
                heads.add(Arrays.copyOf(data, 5));
                heads.add(info.clone());
            }

            public void playAudio(byte[] data) {
            }

            public void timeoutConnection() {
            }

            public void playVideoFail() {
            }
        });
        // Plays using the connected tool's AV index, session id and UID; frames arrive through the
        // callback above.
        assertTrue(player.playVieo(t.getAvIndex(), t.getSid(), "", 0, t.getUid()));
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, heads.poll(5, TimeUnit.SECONDS));
        byte[] info = heads.poll(5, TimeUnit.SECONDS);
        // The first frame's info must hold 78 in byte 0 and only the key-frame bit in byte 2.
        assertEquals(78, info[0]);
        assertEquals(1, info[2]);
        for (int i = 0; i < 4; i++) assertNotNull(heads.poll(5, TimeUnit.SECONDS)); // two more frames

        // The callback's success flag and path are joined into one string so they can be compared
        // in a single check.
        player.Screenshots(dir.getPath(), "snap.jpg", (ok, path, name) -> got.add(ok + " " + path));
        assertEquals(true + " " + new File(dir, "snap.jpg").getPath(), take());
        assertTrue(new File(dir, "snap.jpg").length() > 0);

        // Playback stops before the recorder is closed. stopRecording must then report true and
        // leave a file larger than 3000 bytes.
        player.StopAll();
        assertTrue(recorder.stopRecording());
        assertTrue(recording.length() > 3000);
    }
}
