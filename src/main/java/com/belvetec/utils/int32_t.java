package com.belvetec.utils;

/**
 * Little-endian helpers for 32-bit values, e.g. bytes 78 56 34 12 give 0x12345678.
 */
public class int32_t {
    public static int toInteger(byte[] b, int offset) {
        return (b[offset] & 0xFF)
                | (b[offset + 1] & 0xFF) << 8
                | (b[offset + 2] & 0xFF) << 16
                | (b[offset + 3] & 0xFF) << 24;
    }
}
