package com.tutk.IOTC;

import standin.camera.G711;

/**
 * Stand-in for TUTK's AudioProcess (native codecs, not served): the talk encoder mEncode. G.711
 * µ-law (codec 137) is encoded here; other codecs are not available and encode returns -1.
 */
public class AudioProcess {
    public final Encoder mEncode = new Encoder();

    public static class Encoder {
        private int codec = -1;
        private int pcmSize;

        /** PCM bytes taken per encode call (the output size follows from the codec). */
        public void setAudioSizePCM(int pcmSize, int outSize) {
            this.pcmSize = pcmSize;
        }

        public int init(int codec, int sampleRate, int channels, int bits) {
            this.codec = codec;
            return codec == 137 ? 0 : -1;
        }

        /** Encodes len bytes of PCM16 into out; returns the encoded length, or -1. */
        public int encode(byte[] pcm, int len, byte[] out) {
            if (codec != 137) return -1;
            int n = pcmSize > 0 ? Math.min(len, pcmSize) : len;
            return G711.encode(pcm, 0, n, out);
        }

        public void UnInit() {
            codec = -1;
        }
    }
}
