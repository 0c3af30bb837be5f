/*
 * Callback returning a result, a sensitivity, integers x, y, z and a raw buffer.
 */
package com.belvetec.engine;

public interface GetMotionDetectionDensitivityCallBack {
    void getDensitivityCallBack(int result, int sensitivity, int x, int y, int z, byte[] buff);
}
