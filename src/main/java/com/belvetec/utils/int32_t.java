package com.belvetec.utils;

/**
 * Little-endian helpers for 32-bit values, e.g. bytes 78 56 34 12 give 0x12345678.
 */
public class int32_t {
    /**
     * E.g. bytes 01 00 00 00 at offset give 1.
     */
    public static int toInteger(byte[] b, int offset) {
        return Utils.byteToInt_HL(b, offset);
    }
}
