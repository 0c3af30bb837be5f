package com.tutk.libmediaconvert;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for TUTK's libmediaconvert VideoDecoder (native, not served): decodes one key frame
 * to RGB565 for snapshots by handing it to Android's MediaCodec. Where the host has no decoder
 * for the codec, decode returns false.
 */
public class VideoDecoder {

    public enum VideoCodec {
        H264("video/avc"), H265("video/hevc");

        final String mime;

        VideoCodec(String mime) {
            this.mime = mime;
        }

        /** 78 is H.264, 80 is H.265 (the FRAMEINFO codec ids); others give null. */
        public static VideoCodec getVideoCodec(int codecId) {
            return codecId == 78 ? H264 : codecId == 80 ? H265 : null;
        }
    }

    private VideoCodec codec;

    public void create(VideoCodec codec) {
        this.codec = codec;
    }

    public void release() {
        codec = null;
    }

    /**
     * Decodes an Annex-B key frame (parameter sets first) into RGB565 pixels in out; dims gets
     * {width, height}. Returns false when nothing could be decoded.
     */
    public boolean decode(byte[] in, int len, byte[] out, int[] dims, int outSize) {
        VideoCodec c = codec;
        if (c == null) return false;
        // A nominal size; the decoder's output format gives the real one.
        MediaFormat format = MediaFormat.createVideoFormat(c.mime, 1280, 720);
        String name = null;
        for (MediaCodecInfo ci : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (name == null && !ci.isEncoder() && Arrays.asList(ci.getSupportedTypes()).contains(c.mime)) {
                name = ci.getName();
            }
        }
        if (name == null) return false;
        MediaCodec mc = null;
        try {
            mc = MediaCodec.createByCodecName(name);
            mc.configure(format, null, null, 0);
            mc.start();
            int i = mc.dequeueInputBuffer(500000);
            if (i < 0) return false;
            ByteBuffer input = mc.getInputBuffer(i);
            input.clear();
            input.put(in, 0, len);
            mc.queueInputBuffer(i, 0, len, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int tries = 0; tries < 20; tries++) {
                int o = mc.dequeueOutputBuffer(info, 100000);
                if (o < 0 || info.size == 0) {
                    if (o >= 0) mc.releaseOutputBuffer(o, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return false;
                    continue;
                }
                boolean ok = toRgb565(mc, o, mc.getOutputFormat(), info, out, dims, outSize);
                mc.releaseOutputBuffer(o, false);
                return ok;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (mc != null) {
                try {
                    mc.stop();
                } catch (Exception ignored) {
                }
                mc.release();
            }
        }
    }

    /** YUV 4:2:0 output (an Image where the codec gives one, else planar or semi-planar bytes) to RGB565. */
    private static boolean toRgb565(MediaCodec mc, int index, MediaFormat f, MediaCodec.BufferInfo info,
                                    byte[] out, int[] dims, int outSize) {
        int w = f.getInteger(MediaFormat.KEY_WIDTH), h = f.getInteger(MediaFormat.KEY_HEIGHT);
        if (f.containsKey("crop-right")) {
            w = f.getInteger("crop-right") - f.getInteger("crop-left") + 1;
            h = f.getInteger("crop-bottom") - f.getInteger("crop-top") + 1;
        }
        if (w * h * 2 > Math.min(outSize, out.length)) return false;
        Image image = null;
        try {
            image = mc.getOutputImage(index);
        } catch (RuntimeException | UnsatisfiedLinkError ignored) {
        }
        ByteBuffer y, u, v;
        int yRow, cRow, cPix;
        if (image != null) {
            Image.Plane[] p = image.getPlanes();
            y = p[0].getBuffer();
            u = p[1].getBuffer();
            v = p[2].getBuffer();
            yRow = p[0].getRowStride();
            cRow = p[1].getRowStride();
            cPix = p[1].getPixelStride();
        } else {
            ByteBuffer b = mc.getOutputBuffer(index);
            b.position(info.offset);
            int stride = f.containsKey(MediaFormat.KEY_STRIDE) ? f.getInteger(MediaFormat.KEY_STRIDE) : w;
            int slice = f.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? f.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : h;
            boolean semiPlanar = f.containsKey(MediaFormat.KEY_COLOR_FORMAT)
                    && f.getInteger(MediaFormat.KEY_COLOR_FORMAT) == 21;
            int ySize = stride * slice;
            if (info.size < ySize * 3 / 2) return false;
            y = b.slice();
            b.position(info.offset + ySize);
            u = b.slice();
            b.position(info.offset + ySize + (semiPlanar ? 1 : ySize / 4));
            v = b.slice();
            yRow = stride;
            cRow = semiPlanar ? stride : stride / 2;
            cPix = semiPlanar ? 2 : 1;
        }
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int yy = (y.get(row * yRow + col) & 0xFF) - 16;
                int ci = (row / 2) * cRow + (col / 2) * cPix;
                int cb = (u.get(ci) & 0xFF) - 128, cr = (v.get(ci) & 0xFF) - 128;
                int r = clamp((298 * yy + 409 * cr + 128) >> 8);
                int g = clamp((298 * yy - 100 * cb - 208 * cr + 128) >> 8);
                int bl = clamp((298 * yy + 516 * cb + 128) >> 8);
                int px = ((r >> 3) << 11) | ((g >> 2) << 5) | (bl >> 3);
                int o = 2 * (row * w + col);
                out[o] = (byte) px;
                out[o + 1] = (byte) (px >> 8);
            }
        }
        if (image != null) image.close();
        dims[0] = w;
        dims[1] = h;
        return true;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
