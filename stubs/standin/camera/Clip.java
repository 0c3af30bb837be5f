package standin.camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the simulated camera (stand-in for a real camera's sensor and encoder): the H.264 frames
 * it sends, read from clip.h264 (ffmpeg testsrc, 320x240, 10 fps, baseline, a key frame every 20
 * frames, SPS and PPS before each IDR). Each frame is one access unit in Annex-B form with 4-byte
 * start codes, so a key frame begins 00 00 00 01 67.
 */
final class Clip {
    static final int FPS = 10;
    private static final List<byte[]> FRAMES = new ArrayList<>();

    static {
        byte[] d;
        try (InputStream in = Clip.class.getResourceAsStream("clip.h264")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            d = out.toByteArray();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("clip.h264 missing", e);
        }
        ByteArrayOutputStream frame = null;
        boolean hasSlice = false;
        int start = next(d, 0);
        while (start >= 0) {
            int end = next(d, start);
            int nalEnd = end < 0 ? d.length : (d[end - 4] == 0 ? end - 4 : end - 3);
            int type = d[start] & 0x1F;
            boolean slice = type == 1 || type == 5;
            if (frame == null || type == 7 || (slice && hasSlice)) {
                add(frame);
                frame = new ByteArrayOutputStream();
                hasSlice = false;
            }
            hasSlice |= slice;
            frame.write(0); frame.write(0); frame.write(0); frame.write(1);
            frame.write(d, start, nalEnd - start);
            start = end;
        }
        add(frame);
    }

    /** Offset of the NAL unit after the next 00 00 01 at or after from, or -1. */
    private static int next(byte[] d, int from) {
        for (int i = from; i + 3 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) return i + 3;
        }
        return -1;
    }

    private static void add(ByteArrayOutputStream frame) {
        if (frame != null) FRAMES.add(frame.toByteArray());
    }

    static byte[] frame(int n) {
        return FRAMES.get(n % FRAMES.size());
    }

    /** A key frame begins with its SPS (NAL type 7). */
    static boolean isKey(int n) {
        return (frame(n)[4] & 0x1F) == 7;
    }
}
