/*
 * Callback delivering one integer result after an audio talk start attempt.
 */
package com.belvetec.engine;

public interface AudioTalkStartActionCallBack {
    void startRet(int result);
}
