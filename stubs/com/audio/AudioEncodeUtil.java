package com.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Stand-in for the SDK's AAC talk encoder com.audio.AudioEncodeUtil (not served): encodes 8 kHz
 * mono PCM16 to AAC-LC ADTS frames with Android's MediaCodec where the host has an encoder;
 * without one, encode returns no bytes (and the caller sends nothing).
 */
public class AudioEncodeUtil {
    private MediaCodec aac;

    public void start() {
        MediaFormat f = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1);
        f.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        f.setInteger(MediaFormat.KEY_BIT_RATE, 16000);
        String name = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(f);
        try {
            if (name != null) {
                aac = MediaCodec.createByCodecName(name);
                aac.configure(f, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                aac.start();
            }
        } catch (Exception e) {
            aac = null;
        }
    }

    public void close() {
        if (aac != null) {
            aac.stop();
            aac.release();
            aac = null;
        }
    }

    public byte[] encode(byte[] pcm, int off, int len) {
        MediaCodec c = aac;
        if (c == null) return new byte[0];
        int i = c.dequeueInputBuffer(10000);
        if (i >= 0) {
            ByteBuffer in = c.getInputBuffer(i);
            in.clear();
            in.put(pcm, off, len);
            c.queueInputBuffer(i, 0, len, 0, 0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int o; (o = c.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
            if (o < 0) continue;
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                int n = info.size + 7;
                // ADTS header: AAC-LC, 8 kHz (index 11), mono, no CRC.
                out.write(0xFF);
                out.write(0xF1);
                out.write((1 << 6) | (11 << 2));
                out.write((1 << 6) | (n >> 11));
                out.write((n >> 3) & 0xFF);
                out.write(((n & 7) << 5) | 0x1F);
                out.write(0xFC);
                byte[] frame = new byte[info.size];
                ByteBuffer b = c.getOutputBuffer(o);
                b.position(info.offset);
                b.get(frame);
                out.write(frame, 0, frame.length);
            }
            c.releaseOutputBuffer(o, false);
        }
        return out.toByteArray();
    }
}
