package com.audio;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.belvetec.engine.PlayVideoCallBack;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

import standin.camera.G711;

/**
 * Stand-in for the SDK's audio decoder wrapper com.audio.AudioDecoderUtil (not served): decodes
 * the camera's audio frames to PCM16, puts each PCM block in the queue and passes it to
 * playAudio. G.711 µ-law (codec 137) is decoded here; AAC (ADTS) goes to Android's MediaCodec
 * where the host has a decoder, otherwise decode throws.
 */
public class AudioDecoderUtil {
    private static final int[] RATES = {8000, 11025, 12000, 16000};
    private final int codec;
    private final int sampleRate;
    private MediaCodec aac;

    /** codec: FRAMEINFO codec id (low byte); rateIndex: the 2-bit sample-rate index of the audio flags. */
    public AudioDecoderUtil(int codec, byte rateIndex) {
        this.codec = codec;
        this.sampleRate = RATES[rateIndex & 3];
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void start() {
        if (codec == 137) return;
        MediaFormat f = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
        f.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        String name = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(f);
        try {
            if (name != null) {
                aac = MediaCodec.createByCodecName(name);
                aac.configure(f, null, null, 0);
                aac.start();
            }
        } catch (Exception e) {
            aac = null;
        }
    }

    public void stop() {
        if (aac != null) {
            aac.stop();
            aac.release();
            aac = null;
        }
    }

    public void decode(byte[] buf, int off, int len, BlockingQueue<byte[]> pcmOut, PlayVideoCallBack cb)
            throws InterruptedException {
        if (codec == 137) {
            emit(G711.decode(buf, off, len), pcmOut, cb);
            return;
        }
        if (aac == null) throw new IllegalStateException("no decoder for audio codec " + codec);
        int i = aac.dequeueInputBuffer(10000);
        if (i >= 0) {
            ByteBuffer in = aac.getInputBuffer(i);
            in.clear();
            in.put(buf, off, len);
            aac.queueInputBuffer(i, 0, len, 0, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int o; (o = aac.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER; ) {
            if (o < 0) continue;
            byte[] pcm = new byte[info.size];
            ByteBuffer out = aac.getOutputBuffer(o);
            out.position(info.offset);
            out.get(pcm);
            aac.releaseOutputBuffer(o, false);
            emit(pcm, pcmOut, cb);
        }
    }

    private static void emit(byte[] pcm, BlockingQueue<byte[]> pcmOut, PlayVideoCallBack cb) throws InterruptedException {
        pcmOut.put(pcm);
        if (cb != null) cb.playAudio(pcm);
    }
}
