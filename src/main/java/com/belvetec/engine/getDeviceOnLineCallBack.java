/*
 * Callback returning an online query state together with a raw byte array of online states.
 */
package com.belvetec.engine;

public interface getDeviceOnLineCallBack {
    void getOnLineResult(int state, byte[] onlineState);
}
