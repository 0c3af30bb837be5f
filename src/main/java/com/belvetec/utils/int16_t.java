/*
 * Converts between a short and two bytes, low byte first; AVFrameHead reads its codec id this way.
 */
package com.belvetec.utils;

public class int16_t {
    public static byte[] toByteArray(short a){
        return new byte[]{(byte)a, (byte)(a >>> 8)};
    }
    public static short toShort(byte[] b){
        return toShort(b, 0);
    }
    public static short toShort(byte[] b, int i){
        int s = 0;
        s &= 0;
        s |= (b[i + 0] & 0xFF);
        s |= (b[i + 1] & 0xFF) << 8;
        return (short)s;
    }
}
