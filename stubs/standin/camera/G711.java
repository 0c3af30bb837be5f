package standin.camera;

/**
 * G.711 µ-law coding shared by the simulated camera and the com.tutk / com.audio stand-ins (the
 * SDK's own G.711 codec is native code that is not served). PCM is 16-bit little-endian.
 */
public final class G711 {
    private G711() {
    }

    public static byte encode(int pcm) {
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0) pcm = -pcm;
        if (pcm > 32635) pcm = 32635;
        pcm += 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (pcm >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    public static short decode(byte ulaw) {
        int u = ~ulaw & 0xFF;
        int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
        return (short) ((u & 0x80) != 0 ? 0x84 - t : t - 0x84);
    }

    /** Encodes len bytes of PCM16 LE from pcm into out; returns the number of bytes written. */
    public static int encode(byte[] pcm, int off, int len, byte[] out) {
        int n = Math.min(len / 2, out.length);
        for (int i = 0; i < n; i++) {
            out[i] = encode((short) ((pcm[off + 2 * i] & 0xFF) | (pcm[off + 2 * i + 1] << 8)));
        }
        return n;
    }

    /** Decodes len µ-law bytes to PCM16 LE. */
    public static byte[] decode(byte[] ulaw, int off, int len) {
        byte[] pcm = new byte[len * 2];
        for (int i = 0; i < len; i++) {
            short s = decode(ulaw[off + i]);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }
}
