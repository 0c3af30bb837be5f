package com.tutk.IOTC;

/**
 * Stand-in for TUTK's session info (not served): only the connection mode the app reads
 * (0 P2P, 1 relay, 2 LAN).
 */
public class St_SInfo {
    public int Mode;
}
