/*
 * Callback delivering the image quality setting as two separate byte values.
 */
package com.belvetec.engine;

public interface ImageQualityCallBack {
    void imageQuality(byte first, byte second);
}
