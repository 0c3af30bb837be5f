/*
 * Listener notified with a device uid and its integer P2P connection state.
 */
package com.belvetec.engine;

public interface ClientP2pListener {
    void P2pState(String uid, int state);
}
