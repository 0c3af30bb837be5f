package com.soltetor.camera.util;

import com.belvetec.camera.BelveTecP2PTool;

/**
 * Holds the camera connection the live screens open, for the settings screens they lead to.
 */
public class P2PUtil {
    /**
     * Static and null until a live screen sets it. Only one connection is held at a time, and a
     * new one replaces the old.
     */
    public static BelveTecP2PTool p2PTool;
}
